package net.quaritor.mobicontrol.androidplus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service behind IAndroidPlusService: every bind gets the one AndroidPlusServiceImpl made
 * when the service is created.
 */
public class AndroidPlusService extends Service {

    /**
     * Set once in onCreate, which runs before any onBind, so every bind returns this same object.
     */
    private IBinder androidPlusServiceStub;

    @Override
    public void onCreate() {
        super.onCreate();
        androidPlusServiceStub = new AndroidPlusServiceImpl(this);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return androidPlusServiceStub;
    }
}

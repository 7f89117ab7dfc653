package net.quaritor.mobicontrol;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts a service of the agent and binds it, as Android does for a client's bindService. */
public final class Agent {
    /**
     * No instances; use bind.
     */
    private Agent() {
    }

    public static IBinder bind(final Class<? extends Service> serviceClass) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), serviceClass);
        // create() runs onCreate before onBind, as Android does. onBind gets the same intent that
        // built the service.
        return Robolectric.buildService(serviceClass, intent).create().get().onBind(intent);
    }
}

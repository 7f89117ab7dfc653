package net.quaritor.mobicontrol.androidplus.wifi;

import android.content.Context;

/**
 * Implementation of {@link WifiManager} for Android 8.0+ devices.
 */
public class WifiService80 extends WifiService50 {

    WifiService80(final Context context){
        super(context);
    }

    /**
     * Nothing is persisted here, so callers always get true on OREO and later.
     */
    @Override
    public boolean saveConfiguration() {
        return true;
    }

}

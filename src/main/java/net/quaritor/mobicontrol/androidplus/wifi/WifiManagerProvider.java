/*
 * Selects the Wi-Fi manager for the running SDK level, creating a new one per get call with the
 * stored Context.
 */
package net.quaritor.mobicontrol.androidplus.wifi;

import android.content.Context;
import android.os.Build;

import javax.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

/**
 * Provides actual {@link WifiManager} version of implementation based on Android OS version
 */
public class WifiManagerProvider implements Provider<WifiManager> {

    private final Context context;

    public WifiManagerProvider(final Context context){
        this.context = context;
    }

    @Override
    public WifiManager get() {
        // Newest first: OREO and above get WifiService80, whose saveConfiguration just returns
        // true; LOLLIPOP up to OREO get WifiService50 with IpConfiguration proxy handling; older
        // devices get WifiService40.
        if ( Build.VERSION.SDK_INT >=  AndroidVersionInfo.OREO.getApiLevel() ){
            return new WifiService80(context);
        } else if ( Build.VERSION.SDK_INT >=  AndroidVersionInfo.LOLLIPOP.getApiLevel() ){
            return new WifiService50(context);
        } else {
            return new WifiService40(context);
        }
    }
}

/*
 * Overrides both mobile data methods to pass straight through to the TelephonyManager obtained by
 * the parent constructor, so neither throws SotiMdmUnsupportedException.
 */
package net.quaritor.mobicontrol.androidplus.telephony;

import android.content.Context;

/**
 * Supports for Android 5.0+ devices.
 */

public class TelephonyServiceManager50 extends TelephonyServiceManager40 {

    TelephonyServiceManager50(Context context){
        super(context);
    }

    @Override
    public boolean getMobileDataEnabled() {
        return telephonyManager.getDataEnabled();
    }

    @Override
    public void setMobileDataEnabled(boolean enabled) {
        telephonyManager.setDataEnabled(enabled);
    }
}

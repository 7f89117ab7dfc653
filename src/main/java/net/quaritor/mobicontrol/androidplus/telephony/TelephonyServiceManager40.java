/*
 * Base telephony manager whose mobile data getter and setter both throw
 * SotiMdmUnsupportedException; it holds the TelephonyManager so subclasses can implement them.
 */
package net.quaritor.mobicontrol.androidplus.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;
import net.quaritor.mobicontrol.exceptions.SotiMdmUnsupportedException;

/**
 * Supports for Android 4.0+ devices.
 */

public class TelephonyServiceManager40 implements TelephonyServiceManager {

    /**
     * Protected so TelephonyServiceManager50 can call getDataEnabled and setDataEnabled on it.
     */
    protected final TelephonyManager telephonyManager;

    /**
     * Package-private, so only code in this package can construct it.
     */
    TelephonyServiceManager40(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public boolean getMobileDataEnabled() throws SotiMdmException {
        throw new SotiMdmUnsupportedException("This API does not exist in this Version of Android");
    }

    @Override
    public void setMobileDataEnabled(boolean enabled) throws SotiMdmException {
        throw new SotiMdmUnsupportedException("This API does not exist in this Version of Android");
    }
}

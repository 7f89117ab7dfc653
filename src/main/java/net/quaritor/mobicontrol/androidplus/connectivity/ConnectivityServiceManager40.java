/*
 * Reads and sets the cellular data flag through the system ConnectivityManager, fetched once in
 * the constructor. Each call turns a SecurityException into a debug log line plus a
 * SotiConnectivityException carrying it as cause, so callers handle one declared type. Other
 * runtime exceptions pass through unchanged.
 */
package net.quaritor.mobicontrol.androidplus.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import net.quaritor.mobicontrol.androidplus.exceptions.SotiConnectivityException;

/**
 * Compatibility layer for accessing ConnectivityManager.
 */
public class ConnectivityServiceManager40 implements ConnectivityServiceManager {

    /**
     * Resolved once at construction and never replaced; it holds whatever getSystemService
     * returned, null included.
     */
    private final ConnectivityManager connectivityManager;

    ConnectivityServiceManager40(final Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public boolean getCellularDataEnabled() throws SotiConnectivityException {
        try {
            return connectivityManager.getMobileDataEnabled();
        } catch (final SecurityException e) {
            Log.d("soti-mdm-service", String.format("[%s][getCellularDataEnabled] Err: %s", this.getClass(), e));
            throw new SotiConnectivityException(e);
        }
    }

    @Override
    public void setCellularDataEnabled(final boolean value) throws SotiConnectivityException {
        try {
            connectivityManager.setMobileDataEnabled(value);
        } catch (final SecurityException e) {
            Log.d("soti-mdm-service", String.format("[%s][setCellularDataEnabled] Err: %s", this.getClass(), e));
            throw new SotiConnectivityException(e);
        }
    }

}

/*
 * Reacts to the system's device-admin enable and disable broadcasts: each callback first runs
 * DeviceAdminReceiver's own handling, then notifies whichever listener AdminStateChangeRegister
 * holds, which is a no-op one if none was set.
 */
package net.quaritor.mobicontrol.sotiadmin.servicelib;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards admin enable/disable callbacks to the listener registered in AdminStateChangeRegister.
 *
 * {@link DeviceAdminReceiver}
 */
public class SotiAdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(final Context context, final Intent intent) {
        super.onEnabled(context, intent);
        AdminStateChangeRegister.getListener().adminEnabled();
    }

    @Override
    public void onDisabled(final Context context, final Intent intent) {
        super.onDisabled(context, intent);
        AdminStateChangeRegister.getListener().adminDisabled();
    }
}

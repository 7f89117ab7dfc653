/*
 * Forwards both admin methods to SotiDeviceAdminUtils along with the stored context. Neither
 * override declares the checked exception, so code holding the concrete type need not catch it.
 */
package net.quaritor.mobicontrol.androidplus.deviceadmin;

import android.content.ComponentName;
import android.content.Context;

import net.quaritor.mobicontrol.utils.SotiDeviceAdminUtils;

public class DeviceAdminManager40 implements DeviceAdminManager {
    private Context context;

    DeviceAdminManager40(final Context context) {
        this.context = context;
    }

    @Override
    public boolean isDeviceAdminEnabled(final ComponentName admin) {
        return SotiDeviceAdminUtils.isDeviceAdminEnabled(context, admin);
    }

    @Override
    public void setDeviceAdminEnabled(final ComponentName admin, final boolean enabled) {
        SotiDeviceAdminUtils.setDeviceAdminEnabled(context, admin, enabled);
    }
}

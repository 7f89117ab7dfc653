package net.quaritor.mobicontrol.androidplus.deviceadmin;

import android.content.ComponentName;
import android.content.Context;

import net.quaritor.mobicontrol.utils.SotiDeviceAdminUtils;

/**
 * Delegates every call to SotiDeviceAdminUtils using the Context given at construction, and throws
 * no SotiDeviceAdminException itself.
 */
public class DeviceAdminManager40 implements DeviceAdminManager {
    private Context context;

    DeviceAdminManager40(final Context context) {
        this.context = context;
    }

    @Override
    public boolean isDeviceAdminEnabled(final ComponentName who) {
        return SotiDeviceAdminUtils.isDeviceAdminEnabled(context, who);
    }

    @Override
    public void setDeviceAdminEnabled(final ComponentName cls, final boolean enabled) {
        SotiDeviceAdminUtils.setDeviceAdminEnabled(context, cls, enabled);
    }
}

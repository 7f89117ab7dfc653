/*
 * Declares checking and changing whether a given admin component is enabled; both methods declare
 * SotiDeviceAdminException.
 */
package net.quaritor.mobicontrol.androidplus.deviceadmin;

import android.content.ComponentName;

import net.quaritor.mobicontrol.androidplus.exceptions.SotiDeviceAdminException;

public interface DeviceAdminManager {

    boolean isDeviceAdminEnabled(final ComponentName admin) throws SotiDeviceAdminException;

    void setDeviceAdminEnabled(final ComponentName admin, final boolean enabled) throws SotiDeviceAdminException;

}

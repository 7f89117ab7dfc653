/*
 * Reads and changes whether a component is an active device admin through DevicePolicyManager.
 * Enabling is skipped when the admin is already active, and any exception from setActiveAdmin is
 * logged rather than thrown, so callers learn the outcome only by checking isDeviceAdminEnabled
 * afterwards.
 */
package net.quaritor.mobicontrol.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

/**
 * Device admin related util methods.
 */
public final class SotiDeviceAdminUtils {
	private SotiDeviceAdminUtils() {
	}

	public static boolean isDeviceAdminEnabled(final Context context, final ComponentName admin) {
		final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return devicePolicyManager.isAdminActive(admin);
	}

	public static void setDeviceAdminEnabled(final Context context, final ComponentName admin, final boolean activate) {
		final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (activate) {
			if (!devicePolicyManager.isAdminActive(admin)) {
				try {
					devicePolicyManager.setActiveAdmin(admin, true);
					Log.i("soti-mdm-service", "Making app for device admin through DPM");
				} catch (Exception ex) {
					Log.w("soti-mdm-service", "Failed making app for device admin through DPM, err=" + ex);
				}
			} else {
				Log.i("soti-mdm-service", "App is already device admin!");
			}
		} else {
            // Deactivation calls removeActiveAdmin without first checking whether the admin is
            // active, and nothing here catches what it throws.
            devicePolicyManager.removeActiveAdmin(admin);
        }
	}
}

package net.quaritor.mobicontrol.sotiadmin.servicelib;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import net.quaritor.mobicontrol.utils.SotiDeviceAdminUtils;

/**
 * Makes SotiAdminReceiver the device admin: directly through the device policy manager where the
 * agent may, otherwise by asking the user through the system's add-admin screen. Shows nothing of
 * its own and finishes at once.
 */
public class SotiAdminEnablerActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ComponentName adminReceiver = new ComponentName(this, SotiAdminReceiver.class);
        // The direct route is tried first, so the user is asked only when it leaves the admin off.
        SotiDeviceAdminUtils.setDeviceAdminEnabled(this, adminReceiver, true);
        // The direct call can fail without throwing, so the state is checked again.
        if (!SotiDeviceAdminUtils.isDeviceAdminEnabled(this, adminReceiver)) {
            // Falls back to the system's add-admin screen, which the user must accept.
            final Intent request = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            request.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
            // This text is shown on the system screen next to the request.
            request.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.service_device_admin_description));
            try {
                // Any failure to start the screen is only logged. The admin then stays off and the
                // activity still finishes.
                startActivity(request);
            } catch (final Exception e) {
                Log.e("soti-mdm-service", "Failed requesting device admin, err=" + e);
            }
        }
        // Finishing in every path keeps this activity invisible. A screen started above runs as
        // its own activity and stays open.
        finish();
    }
}

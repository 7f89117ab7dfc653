/*
 * Checks that the app-ops manager, built by AppOpsServiceProvider without Binder, throws
 * SotiAppOpsException for an unknown op name and for a package name no package has, whether
 * setting or reading a mode.
 */
package net.quaritor.mobicontrol.androidplus.ops;

import static org.junit.Assert.assertThrows;

import android.app.AppOpsManager;
import android.app.Application;

import net.quaritor.mobicontrol.androidplus.exceptions.SotiAppOpsException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppOpsServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppOpsServiceManager manager = new AppOpsServiceProvider(app).get();

    @Test
    public void unknownOpNameOrPackageIsRefused() {
        assertThrows(SotiAppOpsException.class, () -> manager.getAppOpsPackageList("android:no_such_op"));
        assertThrows(SotiAppOpsException.class,
                () -> manager.setAppOpsPermissionMode("android:camera", AppOpsManager.MODE_IGNORED, "com.example.missing"));
        // Appending .x to the agent's own package name gives a name for the read path that no
        // package has.
        assertThrows(SotiAppOpsException.class, () -> manager.getAppOpsPermissionMode("android:camera", app.getPackageName() + ".x"));
    }
}

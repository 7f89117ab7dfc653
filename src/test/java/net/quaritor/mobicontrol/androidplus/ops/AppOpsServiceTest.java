package net.quaritor.mobicontrol.androidplus.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    public void modeIsSetReadAndListed() throws Exception {
        manager.setAppOpsPermissionMode("android:camera", AppOpsManager.MODE_ERRORED, app.getPackageName());
        assertTrue(manager.getAppOpsPackageList("android:camera").contains(app.getPackageName()));
        assertEquals(AppOpsManager.MODE_ERRORED, manager.getAppOpsPermissionModeForAll("android:camera"));

        manager.setAppOpsPermissionModeForAll("android:camera", AppOpsManager.MODE_ALLOWED);
        assertEquals(AppOpsManager.MODE_ALLOWED, manager.getAppOpsPermissionModeForAll("android:camera"));
        // The app then uses the camera, so the system keeps an op entry for it.
        shadowOf(app.getSystemService(AppOpsManager.class)).noteOp(AppOpsManager.OP_CAMERA, app.getApplicationInfo().uid, app.getPackageName());
        assertEquals(AppOpsManager.MODE_ALLOWED, manager.getAppOpsPermissionMode("android:camera", app.getPackageName()));
    }

    @Test
    public void unknownOpNameOrPackageIsRefused() {
        assertThrows(SotiAppOpsException.class, () -> manager.getAppOpsPackageList("android:no_such_op"));
        assertThrows(SotiAppOpsException.class,
                () -> manager.setAppOpsPermissionMode("android:camera", AppOpsManager.MODE_IGNORED, "com.example.missing"));
        assertThrows(SotiAppOpsException.class, () -> manager.getAppOpsPermissionMode("android:camera", app.getPackageName() + ".x"));
    }
}

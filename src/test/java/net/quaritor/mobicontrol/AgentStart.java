/*
 * Smoke-runs the agent under Robolectric. It puts the process and the agent's package at the
 * system uid and makes the caller a platform-signed partner that also holds the enterprise
 * permission. It then binds six services in turn and prints one answer from each, plus one read
 * through AppPropertyDBUtils. The caller setup must come before every bind and call, and the
 * enterprise service needs its main-looper post run before it is used.
 */
package net.quaritor.mobicontrol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.nio.file.Files;

import net.quaritor.mobicontrol.androidplus.AndroidPlusService;
import net.quaritor.mobicontrol.androidplus.IAndroidPlusService;
import net.quaritor.mobicontrol.enterprise.IEnterpriseAppService;
import net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService;
import net.quaritor.mobicontrol.enterprise.IEnterpriseService;
import net.quaritor.mobicontrol.enterprise.IEnterpriseLogger;
import net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion;
import net.quaritor.mobicontrol.enterprise.SotiEnterpriseAppService;
import net.quaritor.mobicontrol.enterprise.SotiEnterpriseFileSystemService;
import net.quaritor.mobicontrol.enterprise.SotiEnterpriseInfoService;
import net.quaritor.mobicontrol.enterprise.SotiEnterpriseService;
import net.quaritor.mobicontrol.enterprise.SotiLogService;
import net.quaritor.mobicontrol.enterprise.appcontrol.database.AppPropertyDBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start: runs the agent in Robolectric, binds each of its services as Android does for a
 * partner app that holds the enterprise permission and is platform-signed, and prints what each
 * answers to a first call. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentStart {

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The agent runs as the system uid, which its manifest's shared user id gives it on a device.
        ShadowProcess.setUid(Process.SYSTEM_UID);
        // The package manager's record of the agent's own app gets the same uid, so checks that
        // read the uid from ApplicationInfo agree with the process.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.uid = Process.SYSTEM_UID;
        Callers.platformSignedPartner(app);
        // Granting to Callers.PID and UID ties the permission to the calling identity that
        // platformSignedPartner has just set on ShadowBinder.
        shadowOf(app).grantPermissions(Callers.PID, Callers.UID, Callers.MDM_PERMISSION);
        // A new temp directory holds the created directory and the log dump, so repeated runs
        // don't collide.
        final File work = Files.createTempDirectory("agent-start").toFile();

        final IEnterpriseService enterprise = IEnterpriseService.Stub.asInterface(Agent.bind(SotiEnterpriseService.class));
        // The service starts its managers by a post on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        print("SotiEnterpriseService.isAdminEnabled", enterprise.isAdminEnabled());
        print("SotiEnterpriseService.listVpnProfiles", enterprise.listVpnProfiles());

        final IEnterpriseServiceVersion info = IEnterpriseServiceVersion.Stub.asInterface(Agent.bind(SotiEnterpriseInfoService.class));
        print("SotiEnterpriseInfoService.getVersionInfo", info.getVersionInfo());

        final IEnterpriseFileSystemService files = IEnterpriseFileSystemService.Stub.asInterface(
                Agent.bind(SotiEnterpriseFileSystemService.class));
        print("SotiEnterpriseFileSystemService.createDirectory", files.createDirectory(new File(work, "dir").getPath()));

        final IEnterpriseLogger logger = IEnterpriseLogger.Stub.asInterface(Agent.bind(SotiLogService.class));
        final File dump = new File(work, "dump.log");
        // The dump goes to a file inside the temp directory; the print after it reports only
        // whether that file now exists.
        logger.dumpLog(dump.getPath(), "", false);
        print("SotiLogService.dumpLog", dump + " exists: " + dump.exists());

        final IEnterpriseAppService apps = IEnterpriseAppService.Stub.asInterface(Agent.bind(SotiEnterpriseAppService.class));
        print("SotiEnterpriseAppService.getInstalledApplications", apps.getInstalledApplications(true));

        // The Bluetooth permission is granted before AndroidPlusService is bound, as
        // AndroidPlusServiceTest does for the same service.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        final IAndroidPlusService device = IAndroidPlusService.Stub.asInterface(Agent.bind(AndroidPlusService.class));
        print("AndroidPlusService.isWifiEnabled", device.isWifiEnabled());

        // This read goes straight through AppPropertyDBUtils on the application, not through
        // Binder.
        print("AppPropertyContent via AppPropertyDBUtils.getAppStatus",
                AppPropertyDBUtils.getAppStatus(app, "com.example.app"));
    }

    /**
     * Prints one line per call in the form [agent] call -> answer; string concatenation turns a
     * null answer into the text null.
     */
    private static void print(final String call, final Object answer) {
        System.out.println("[agent] " + call + " -> " + answer);
    }
}

/*
 * Drives the application-control service through its AIDL interface, with the agent running under
 * the system uid. It also drives an ActivityController50 that judges activity starts, showing a
 * restriction toast on refusal. Restrictions set through the service must reach that controller.
 * The tests cover listing, enabling and disabling applications, launch, install and uninstall
 * blocks, property records and the install counts that package broadcasts produce. They also cover
 * a non-package file, permission refusal, uninstall through the platform's delete, and test
 * services that act only in a debuggable build. Broadcasts and toasts take effect only when a test
 * idles the main looper.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.quaritor.mobicontrol.Agent;
import net.quaritor.mobicontrol.Callers;
import net.quaritor.mobicontrol.enterprise.IEnterpriseAppService;
import net.quaritor.mobicontrol.enterprise.R;
import net.quaritor.mobicontrol.enterprise.SotiApplicationControlTestService;
import net.quaritor.mobicontrol.enterprise.SotiEnterpriseAppService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The agent runs as the system uid (its manifest's shared user id), as on a device. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseAppServiceTest {
    /**
     * Installed in setUp with no flags, so every test starts with one ordinary, non-system
     * application.
     */
    private static final String GAME = "com.example.game";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A single worker plays the binder thread, so a blocking service call can wait while the test
     * thread drives the package manager.
     */
    private final ExecutorService binderThread = Executors.newSingleThreadExecutor();
    private IEnterpriseAppService service;
    private ActivityController50 controller;

    @Before
    public void setUp() {
        // Clears the factory's static instance so each test builds its application manager against
        // the current test's application, not one left from an earlier test.
        ReflectionHelpers.setStaticField(ApplicationManagerFactory.class, "instance", null);
        ShadowProcess.setUid(Process.SYSTEM_UID);
        // The app's own package info gets the same system uid that the process was given just
        // before.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.uid = Process.SYSTEM_UID;
        install(GAME, 0);
        Callers.partnerWithPermission(app);
        service = IEnterpriseAppService.Stub.asInterface(Agent.bind(SotiEnterpriseAppService.class));
        // The controller is built here rather than taken from the service. The tests still expect
        // restrictions set through the service to govern its decisions.
        controller = new ActivityController50(new AppActivityGuard(app, new Handler(Looper.getMainLooper())));
    }

    @After
    public void stop() {
        // Interrupts a service call that is still blocked when the test ends.
        binderThread.shutdownNow();
    }

    private void install(final String packageName, final int flags) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void broadcast(final String action, final String packageName) {
        // Package broadcasts carry a package: URI naming the package. Idling delivers them to
        // receivers on the main looper.
        app.sendBroadcast(new Intent(action, Uri.fromParts("package", packageName, null)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * packageName is the package whose activity is starting, such as the package installer. The
     * answer is whether the controller allows that start. Idling then shows any toast the refusal
     * posted.
     */
    private boolean starts(final Intent intent, final String packageName) throws Exception {
        final boolean allowed = controller.activityStarting(intent, packageName);
        shadowOf(Looper.getMainLooper()).idle();
        return allowed;
    }

    @Test
    public void installedApplicationsWithAndWithoutSystemApps() throws Exception {
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        assertTrue(service.isApplicationInstalled(GAME));
        assertFalse(service.isApplicationInstalled("com.example.missing"));
        // With false, applications flagged FLAG_SYSTEM are left out. With true, they are listed
        // too.
        assertTrue(service.getInstalledApplications(false).contains(GAME));
        assertFalse(service.getInstalledApplications(false).contains("com.example.system"));
        assertTrue(service.getInstalledApplications(true).contains("com.example.system"));
    }

    @Test
    public void applicationIsDisabledAndEnabled() throws Exception {
        service.setEnabledApplication(GAME, false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getApplicationEnabledSetting(GAME));
        // Disabling through setEnabledApplication is reported as a hard disable.
        assertEquals(AppPropertyInfo.AppStatus.DISABLED_HARD, service.getApplicationPropertyInfo(GAME).appStatus);
        service.setEnabledApplication(GAME, true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getApplicationEnabledSetting(GAME));
    }

    @Test
    public void disabledLaunchIsRefusedWithTheRestrictionToast() throws Exception {
        final Intent launch = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(GAME, GAME + ".Main"));
        assertTrue(starts(launch, GAME));
        // Blocks the launch without disabling the package, so the same intent is refused only by
        // the controller.
        service.setEnabledApplicationLaunch(GAME, false);
        assertFalse(service.isEnabledApplicationLaunch(GAME));
        assertFalse(starts(launch, GAME));
        assertEquals(app.getString(R.string.restriction_message_arc_general), ShadowToast.getTextOfLatestToast());
        service.setEnabledApplicationLaunch(GAME, true);
        assertTrue(starts(launch, GAME));
    }

    @Test
    public void blockedInstallAndUninstallStopThePackageInstaller() throws Exception {
        service.setEnabledApplicationUninstall(GAME, false);
        assertFalse(service.isEnabledApplicationUninstall(GAME));
        // A delete intent started by the installer counts as an uninstall of the package in its
        // URI, so the block on GAME refuses it with the uninstalling message.
        assertFalse(starts(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", GAME, null)), "com.android.packageinstaller"));
        assertEquals(app.getString(R.string.restriction_message_arc_installer_uninstalling), ShadowToast.getTextOfLatestToast());

        // Reads the built APK from target/enterprise.ap_. The file must exist when the test runs.
        final File apk = new File("target/enterprise.ap_").getAbsoluteFile();
        final Intent installApk = new Intent(Intent.ACTION_VIEW, Uri.fromFile(apk));
        final byte[] apkBytes = Files.readAllBytes(apk.toPath());
        final Uri content = Uri.parse("content://downloads/enterprise.apk");
        // Serves the same APK bytes behind a content: URI, so install requests by file and by
        // content stream can both be checked.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(content, () -> new ByteArrayInputStream(apkBytes));
        final Intent installContent = new Intent(Intent.ACTION_VIEW, content);
        // Counts the asset APKs loaded now. The later comparison shows that inspecting the two
        // install requests left no extra APK loaded into the app's assets.
        final int apkAssets = app.getAssets().getApkAssets().length;
        assertTrue(starts(installApk, "com.android.packageinstaller"));
        assertTrue(starts(installContent, "com.android.packageinstaller"));
        assertEquals(apkAssets, app.getAssets().getApkAssets().length);
        // The block is set on the app's own package name, and both install requests are then
        // refused. The tests expect the controller to look up the package named inside the file.
        service.setEnabledApplicationInstall(app.getPackageName(), false);
        assertFalse(service.isEnabledApplicationInstall(app.getPackageName()));
        assertFalse(starts(installApk, "com.android.packageinstaller"));
        assertEquals(app.getString(R.string.restriction_message_arc_installer_installing), ShadowToast.getTextOfLatestToast());
        // The content: request is refused too, so the package is read from the stream as well as
        // from a file path.
        assertFalse(starts(installContent, "com.android.packageinstaller"));
    }

    @Test
    public void propertyInfoIsReadAndRemoved() throws Exception {
        // An application already present when the service binds starts with an install count of 1.
        assertEquals(1, service.getApplicationPropertyInfo(GAME).installCount);
        service.setEnabledApplicationInstall(GAME, false);
        assertFalse(service.getApplicationPropertyInfo(GAME).isEnabledInstall);
        // Removing the record brings back the defaults, so the install block set just before reads
        // as enabled again.
        service.removeApplicationPropertyInfo(GAME);
        assertTrue(service.getApplicationPropertyInfo(GAME).isEnabledInstall);
    }

    @Test
    public void installMonitorCountsPackageBroadcasts() throws Exception {
        // An update: the old version's removal is no uninstall.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", GAME, null))
                .putExtra(Intent.EXTRA_REPLACING, true));
        broadcast(Intent.ACTION_PACKAGE_ADDED, GAME);
        broadcast(Intent.ACTION_PACKAGE_REPLACED, GAME);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, GAME);
        final AppPropertyInfo info = service.getApplicationPropertyInfo(GAME);
        // From the starting count of 1, the three broadcasts leave two installs and one uninstall.
        // The replacing removal adds no uninstall.
        assertEquals(2, info.installCount);
        assertEquals(1, info.uninstallCount);
    }

    @Test
    public void fileThatIsNoPackageIsNotInstalled() throws Exception {
        // An empty file with an .apk suffix is not a package, so installation must answer false.
        final File notApk = File.createTempFile("notes", ".apk");
        notApk.deleteOnExit();
        assertFalse(service.installApplication(notApk.getPath(), false));
    }

    @Test
    public void callerWithoutThePermissionIsRefused() {
        shadowOf(app).denyPermissions(Callers.PID, Callers.UID, Callers.MDM_PERMISSION);
        assertThrows(SecurityException.class, () -> service.isApplicationInstalled(GAME));
        // Both calls must throw once the permission is withdrawn, including the foreground query.
        assertThrows(SecurityException.class, () -> service.isApplicationForeground(GAME));
    }

    @Test
    public void uninstallGoesThroughThePlatformDelete() throws Exception {
        // The uninstall call runs on the worker because it does not return on its own. The test
        // thread meanwhile runs the shadow's pending uninstall callbacks every 10 ms until the
        // package is gone or the call has returned.
        final Future<Boolean> result = binderThread.submit(() -> service.uninstallApplication(GAME));
        while (isInstalled(GAME) && !result.isDone()) {
            shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();
            Thread.sleep(10);
        }
        // The removal broadcast is sent by hand before the result is awaited.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, GAME);
        assertTrue(result.get());
        assertFalse(service.isApplicationInstalled(GAME));
    }

    /**
     * The package manager answers NameNotFoundException for a package it does not know, which
     * reads here as not installed.
     */
    private boolean isInstalled(final String packageName) {
        try {
            app.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Test
    public void debugServicesActOnlyInADebuggableBuild() throws Exception {
        // Asks the test service to soft-disable GAME's launch.
        final Intent disableLaunch = new Intent(SotiApplicationControlTestService.ACTION_APP_STATUS)
                .putExtra(SotiApplicationControlTestService.EXTRA_PARAM_APP, GAME)
                .putExtra(SotiApplicationControlTestService.EXTRA_PARAM_STATUS, AppPropertyInfo.AppStatus.DISABLED_SOFT.getStatus());
        // Asks the test service to add a property record for another package, which has no record
        // yet.
        final Intent addRecord = new Intent("net.quaritor.mobicontrol.enterprise.appcontrol.action.ADD_RECORD").putExtra("app", "com.example.other");
        final Intent blockCertInstall = new Intent(SotiApplicationControlTestService.ACTION_SYSTEM_CONFIG)
                .putExtra(SotiApplicationControlTestService.EXTRA_PARAM_ALLOW_INSTALL_CERTIFICATE, 0);
        final Intent certInstall = new Intent("android.credentials.INSTALL");
        // Sent from outside the app (am startservice), the intents reach exported services by their actions.
        for (final Intent intent : new Intent[] {disableLaunch, blockCertInstall, addRecord}) {
            final ServiceInfo target = app.getPackageManager().resolveService(intent, 0).serviceInfo;
            assertTrue(target.exported && target.name.endsWith("TestService"));
        }

        // In a build that is not debuggable, the services receive all three requests and change
        // nothing. GAME's launch stays enabled, certificate installs are allowed, and the other
        // package's install count stays at 0.
        Robolectric.buildIntentService(SotiApplicationControlTestService.class, disableLaunch).create().handleIntent();
        Robolectric.buildIntentService(SotiApplicationControlTestService.class, blockCertInstall).create().handleIntent();
        Robolectric.buildIntentService(AppPropertyDBTestService.class, addRecord).create().handleIntent();
        assertTrue(service.isEnabledApplicationLaunch(GAME));
        assertTrue(starts(certInstall, "com.android.certinstaller"));
        assertEquals(0, service.getApplicationPropertyInfo("com.example.other").installCount);

        // Marks the app's own package as debuggable. The same three requests, handled again, now
        // take effect.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.buildIntentService(SotiApplicationControlTestService.class, disableLaunch).create().handleIntent();
        Robolectric.buildIntentService(SotiApplicationControlTestService.class, blockCertInstall).create().handleIntent();
        Robolectric.buildIntentService(AppPropertyDBTestService.class, addRecord).create().handleIntent();
        assertFalse(service.isEnabledApplicationLaunch(GAME));
        assertFalse(starts(certInstall, "com.android.certinstaller"));
        // The added record shows the other package as enabled.
        assertEquals(AppPropertyInfo.AppStatus.ENABLED, service.getApplicationPropertyInfo("com.example.other").appStatus);
    }
}

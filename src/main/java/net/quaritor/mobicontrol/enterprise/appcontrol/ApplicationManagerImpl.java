/*
 * Implements ApplicationManager for an MDM service that must run as the system UID. Construction
 * refuses any other UID, then registers the injected activity controller with the activity manager
 * through reflection. Install and uninstall call hidden PackageManager methods on a new thread
 * while the caller waits up to five seconds on the guard's waitLock, then report the package's
 * installed state. Per-package policy (status, install and uninstall permission, MDM-install
 * marks) is kept through AppPropertyDBUtils, always under the guard's dbLock, which
 * AppActivityGuard also takes when it enforces that policy. Package broadcasts reach an
 * ApplicationInstallMonitor only between registerPackageReceiver and unregisterPackageReceiver,
 * and the latter also detaches the activity controller.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityController;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Slog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;
import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyInfo.AppStatus;
import net.quaritor.mobicontrol.enterprise.appcontrol.database.AppPropertyDBUtils;

class ApplicationManagerImpl implements ApplicationManager {
    private static final String TAG = "soti-mdm-service";

    private final Context context;
    private final AppActivityGuard guard;

    /**
     * Null until registerPackageReceiver runs and set back to null on unregister, so each register
     * and unregister pair adds and removes exactly one receiver.
     */
    private ApplicationInstallMonitor appInstallMonitor;

    /**
     * Throws SecurityException unless this app's UID is the system UID; only after that check is
     * the controller installed.
     */
    @Inject
    ApplicationManagerImpl(final Context context,
                           final IActivityController.Stub activityController,
                           final AppActivityGuard guard) {
        this.context = context;
        this.guard = guard;

        if (!isSystemApplication()) {
            throw new SecurityException("MDM service must be running as system user!");
        }

        setActivityController(activityController);
    }

    /**
     * Above Marshmallow the hidden method takes an extra boolean, passed as false; older releases
     * take only the controller. Reflection failures are logged and swallowed, so construction
     * still succeeds without a controller. Passing null clears the controller.
     */
    private void setActivityController(final IActivityController.Stub activityController) {
        try {
            Slog.d(TAG, ">>> Setting activity controller " + activityController);
            final IActivityManager am = ActivityManagerNative.getDefault();
            if (Build.VERSION.SDK_INT > AndroidVersionInfo.MARSHMALLOW.getApiLevel()) {
                final Method method = am.getClass().getMethod("setActivityController", IActivityController.class, boolean.class);
                method.invoke(am, activityController, false);
            } else {
                final Method method = am.getClass().getMethod("setActivityController", IActivityController.class);
                method.invoke(am, activityController);
            }
        } catch (Exception error) {
            Slog.e(TAG, "Error setting activity controller, err=" + error);
        }
    }

    @Override
    public void registerPackageReceiver() {
        // Repeated calls register at most one receiver. The filter covers added, replaced and
        // removed broadcasts. Their data URIs use the package scheme, and without addDataScheme
        // the filter would not match intents that carry data.
        if (appInstallMonitor == null) {
            appInstallMonitor = new ApplicationInstallMonitor(guard);
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            context.registerReceiver(appInstallMonitor, filter);
        }
    }

    @Override
    public void unregisterPackageReceiver() {
        if (appInstallMonitor != null) {
            context.unregisterReceiver(appInstallMonitor);
            appInstallMonitor = null;

            // Clears the activity controller by passing null, after repeating the UID check.
            if (isSystemApplication()) {
                setActivityController(null);
            }
        }
    }

    /**
     * Returns false without starting anything when the file is missing or cannot be parsed.
     * Otherwise the result is whether the package is installed when the wait ends, so an install
     * still pending after five seconds reports false.
     */
    @Override
    public boolean installApplication(final String apkFilePath, final boolean replaceExisting) {
        final String pkgName = resolveApkPackageName(apkFilePath);
        if (!TextUtils.isEmpty(pkgName)) {
            // Start installing
            new Thread(new Runnable() {
                @Override
                public void run() {
                    installApplicationInternal(toInstallFlags(replaceExisting), apkFilePath);
                }
            }).start();

            // Wait for "installation complete" event
            waitForPackageEvent();

            return isApplicationInstalled(pkgName);
        }
        return false;
    }

    /**
     * Starts the delete without validating the name. True means the package is absent after the
     * wait, which also holds for a name that was never installed.
     */
    @Override
    public boolean uninstallApplication(final String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                uninstallApplicationInternal(packageName);
            }
        }).start();

        // Wait for "uninstall complete" event
        waitForPackageEvent();

        return !isApplicationInstalled(packageName);
    }

    @Override
    public boolean isApplicationInstalled(final String packageName) {
        // A package that PackageManager cannot find throws NameNotFoundException, which maps to
        // false.
        try {
            final PackageManager pkgManager = context.getPackageManager();
            final PackageInfo packageInfo = pkgManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException err) {
            Slog.v(TAG, "[isApplicationInstalled], err=" + err);
        }

        return false;
    }

    /**
     * Looks only at the top task. The match is a substring test on its flattened top activity, so
     * com.example matches com.example/.Main.
     */
    @Override
    public boolean isApplicationForeground(final String packageName) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        return runningTasks != null && !runningTasks.isEmpty() &&
                runningTasks.get(0).topActivity.flattenToString().contains(packageName);
    }

    @Override
    public List<String> getInstalledApps(final boolean includeSystemApps) {
        final List<String> installedApps = new ArrayList<String>();

        final PackageManager pkgManager = context.getPackageManager();
        final List<ApplicationInfo> apps = pkgManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : apps) {
            // Keeps every app when includeSystemApps is set; otherwise drops those that carry
            // FLAG_SYSTEM.
            if (includeSystemApps || (app.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                installedApps.add(app.packageName);
            }
        }

        return installedApps;
    }

    /**
     * A stored property row is returned as it is. Without one, a fresh record is built from the
     * live status and installed state, with an install count of 1 if the package is installed and
     * 0 otherwise. The built record is not written back.
     */
    @Override
    public AppPropertyInfo getAppPropertyInfo(final String packageName) {
        AppPropertyInfo propertyInfo;
        synchronized (guard.getDbLock()) {
            propertyInfo = AppPropertyDBUtils.getPersistentAppProperty(context, packageName);
        }

        if (propertyInfo == null) {
            propertyInfo = AppPropertyInfo.newBuilder()
                    .withPackageName(packageName)
                    .withAppStatus(getAppStatus(packageName))
                    .withInstallCount(isApplicationInstalled(packageName) ? 1 : 0)
                    .build();
        }

        Slog.d(TAG, String.format("+++ App info for pkg {%s}: \n\t%s", packageName, propertyInfo));
        return propertyInfo;
    }

    @Override
    public void removeAppPropertyInfo(final String packageName) {
        synchronized (guard.getDbLock()) {
            AppPropertyDBUtils.deleteAppProperty(context, packageName);
        }
    }

    /**
     * A name with '/' after its first character is treated as a component, such as
     * com.example/.Main, and only that component is toggled; otherwise the whole package is. The
     * database then records ENABLED or DISABLED_HARD, which getAppStatus and AppActivityGuard both
     * read.
     */
    @Override
    @Deprecated
    public void setEnabledApplication(final String packageName, final boolean enabled) {
        final int enabledSetting = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        final int pos = packageName.indexOf('/');
        if (pos > 0 && pos < packageName.length()) {
            final PackageManager pkgManager = context.getPackageManager();
            pkgManager.setComponentEnabledSetting(toComponentName(packageName), enabledSetting, 0);
        } else {
            context.getPackageManager().setApplicationEnabledSetting(packageName, enabledSetting, 0);
        }

        synchronized (guard.getDbLock()) {
            AppPropertyDBUtils.setAppStatus(context, packageName, enabled ? AppStatus.ENABLED : AppStatus.DISABLED_HARD);
        }
    }

    @Override
    public void setEnabledApplicationLaunch(final String packageName, final boolean enabled) {
        AppPropertyInfo propertyInfo;
        synchronized (guard.getDbLock()) {
            propertyInfo = AppPropertyDBUtils.setAppStatus(context, packageName, enabled ? AppStatus.ENABLED : AppStatus.DISABLED_SOFT);
        }

        // Uses the status returned by the database write; enabling leaves running tasks alone.
        if (propertyInfo.appStatus == AppStatus.DISABLED_SOFT) {
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(20);
            if (runningTasks != null && !runningTasks.isEmpty()) {
                removeTasksForPackage(packageName, am, runningTasks);
            }
        }
    }

    /**
     * A stored status other than DEFAULT is returned as it is. For DEFAULT, the PackageManager
     * setting decides: COMPONENT_ENABLED_STATE_DISABLED and higher (disabled, disabled-user,
     * disabled-until-used) give DISABLED_HARD, while default and enabled give ENABLED. If the
     * lookup throws, for example for an unknown package, DEFAULT is returned.
     */
    @Override
    public AppStatus getAppStatus(final String packageName) {
        AppStatus appStatus;
        synchronized (guard.getDbLock()) {
            appStatus = AppPropertyDBUtils.getAppStatus(context, packageName);
        }

        if (appStatus == AppStatus.DEFAULT) {
            // App status is not recorded in DB, get status from PM.
            try {
                int nativeStatus = getNativeAppStatus(packageName);
                appStatus = nativeStatus >= PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? AppStatus.DISABLED_HARD : AppStatus.ENABLED;
            } catch (Exception err) {
                Slog.e(TAG, "[getAppStatus], err=" + err);
            }
        }

        return appStatus;
    }

    /**
     * Same '/' rule as setEnabledApplication: components are read with getComponentEnabledSetting
     * and packages with getApplicationEnabledSetting.
     */
    @Override
    public int getNativeAppStatus(final String packageName) {
        final int pos = packageName.indexOf('/');
        if (pos > 0 && pos < packageName.length()) {
            final PackageManager pkgManager = context.getPackageManager();
            return pkgManager.getComponentEnabledSetting(toComponentName(packageName));
        }

        return context.getPackageManager().getApplicationEnabledSetting(packageName);
    }

    /**
     * Only the database flag changes; AppActivityGuard reads it when an uninstall intent reaches
     * the package installer.
     */
    @Override
    public void setEnabledApplicationUninstall(final String packageName, final boolean enabled) {
        synchronized (guard.getDbLock()) {
            AppPropertyDBUtils.setEnabledUninstall(context, packageName, enabled);
        }
    }

    @Override
    public boolean isEnabledApplicationUninstall(final String packageName) {
        boolean isUninstallEnabled;
        synchronized (guard.getDbLock()) {
            isUninstallEnabled = AppPropertyDBUtils.isEnabledUninstall(context, packageName);
        }
        return isUninstallEnabled;
    }

    /**
     * Only the database flag changes; AppActivityGuard reads it for the package parsed from an APK
     * that the package installer is asked to install.
     */
    @Override
    public void setEnabledApplicationInstall(final String packageName, final boolean enabled) {
        synchronized (guard.getDbLock()) {
            AppPropertyDBUtils.setEnabledInstall(context, packageName, enabled);
        }
    }

    @Override
    public boolean isEnabledApplicationInstall(final String packageName) {
        boolean isInstallEnabled;
        synchronized (guard.getDbLock()) {
            isInstallEnabled = AppPropertyDBUtils.isEnabledInstall(context, packageName);
        }
        return isInstallEnabled;
    }

    /**
     * Blocks for at most 5000 ms, or until another thread notifies waitLock. An interrupt ends the
     * wait early and restores the interrupt flag. In every case the caller then goes on to check
     * the package state.
     */
    private void waitForPackageEvent() {
        synchronized (guard.getWaitLock()) {
            try {
                guard.getWaitLock().wait(5000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns null when the file is missing or PackageManager cannot parse it as an archive;
     * installApplication treats null as failure.
     */
    private String resolveApkPackageName(final String apkFilePath) {
        final File apkFile = new File(apkFilePath);
        if (apkFile.exists()) {
            final PackageManager pkgManager = context.getPackageManager();
            final PackageInfo archiveInfo = pkgManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_META_DATA);
            return archiveInfo != null ? archiveInfo.packageName : null;
        }
        Slog.e(TAG, String.format("APK file {%s} does not exists!", apkFilePath));
        return null;
    }

    /**
     * Calls PackageManager.installPackage(Uri, IPackageInstallObserver, int, String) by
     * reflection, with TAG as the string argument. Errors are only logged, so installApplication
     * waits out its timeout and reports from the installed state.
     */
    private void installApplicationInternal(final int installFlags, final String apkFilePath) {
        try {
            final PackageManager pkgManager = context.getPackageManager();
            final Method method = pkgManager.getClass().getMethod("installPackage",
                    new Class[]{Uri.class, IPackageInstallObserver.class, int.class, String.class});
            method.invoke(pkgManager,
                    Uri.fromFile(new File(apkFilePath)),
                    new IPackageInstallObserver.Stub() {
                        // Runs when the install finishes and marks the package as MDM-installed
                        // through the guard, which takes dbLock.
                        @Override
                        public void packageInstalled(final String packageName, final int errorCode) {
                            Slog.i(TAG, String.format("Pkg {%s} installed!", packageName));
                            guard.setMdmInstall(packageName, true);
                        }
                    }, installFlags, TAG);
        } catch (Exception ex) {
            Slog.e(TAG, "[installApplicationInternal], err=" + ex);
        }
    }

    /**
     * Calls the hidden deletePackage(String, IPackageDeleteObserver, int) by reflection with flags
     * 0; failures are only logged.
     */
    private void uninstallApplicationInternal(final String packageName) {
        try {
            final PackageManager pkgManager = context.getPackageManager();
            final Method method = pkgManager.getClass().getMethod("deletePackage",
                    new Class[]{String.class, IPackageDeleteObserver.class, int.class});

            method.invoke(pkgManager, packageName, new IPackageDeleteObserver.Stub() {
                // Clears the MDM-install mark once the delete completes.
                @Override
                public void packageDeleted(final String packageName, final int errorCode) {
                    Slog.i(TAG, String.format("Pkg {%s} uninstalled!", packageName));
                    guard.setMdmInstall(packageName, false);
                }
            }, 0);
        } catch (Exception ex) {
            Slog.e(TAG, "[uninstallApplicationInternal], err=" + ex);
        }
    }

    /**
     * From LOLLIPOP_MR1 on, the hidden removeTask takes only the task id; older releases take an
     * extra int, passed as 0. Any reflection failure yields false.
     */
    private boolean removeTask(final ActivityManager am, final ActivityManager.RunningTaskInfo runningTaskInfo) {
        boolean removed = false;
        try {
            if (Build.VERSION.SDK_INT >= AndroidVersionInfo.LOLLIPOP_MR1.getApiLevel()) {
                final Method method = am.getClass().getMethod("removeTask", Integer.TYPE);
                removed = (Boolean) method.invoke(am, runningTaskInfo.id);
            } else {
                final Method method = am.getClass().getMethod("removeTask", Integer.TYPE, Integer.TYPE);
                removed = (Boolean) method.invoke(am, runningTaskInfo.id, 0);
            }
        } catch (Exception ex) {
            Slog.e(TAG, "[removeTask], err=" + ex);
        }

        return removed;
    }

    /**
     * Removes every listed task whose top activity matches and counts the successes. If at least
     * one task was removed, the home screen is started as a new task so the user lands on the
     * launcher.
     */
    private void removeTasksForPackage(final String packageName, final ActivityManager am, final List<ActivityManager.RunningTaskInfo> runningTasks) {
        int taskRemovedCount = 0;
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
            if (isTaskMatching(packageName, runningTaskInfo)) {
                Log.i(TAG, "++++ Removing task " + runningTaskInfo.topActivity + " +++++");

                if (removeTask(am, runningTaskInfo)) {
                    ++taskRemovedCount;
                }
            }
        }
        if (taskRemovedCount > 0) {
            // Bring home app to top
            final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent);
        }
    }

    /**
     * A name with '/' compares short component forms ignoring case, so
     * com.example/com.example.Main and com.example/.Main match the same top activity. Otherwise,
     * any task whose top activity belongs to the package matches.
     */
    private boolean isTaskMatching(final String packageName, final ActivityManager.RunningTaskInfo runningTaskInfo) {
        if (packageName.contains("/")) {
            return runningTaskInfo.topActivity.flattenToShortString().equalsIgnoreCase(toComponentName(packageName).flattenToShortString());
        }
        // Activity tasks themselves
        return runningTaskInfo.topActivity.getPackageName().equalsIgnoreCase(packageName);
    }

    /**
     * True only when this app's own UID is Process.SYSTEM_UID; a lookup failure maps to false.
     */
    private boolean isSystemApplication() {
        try {
            final PackageManager pkgManager = context.getPackageManager();
            ApplicationInfo appInfo = pkgManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.uid == Process.SYSTEM_UID;
        } catch (PackageManager.NameNotFoundException err) {
            Slog.v(TAG, "[isSystemApplication], err=" + err);
        }

        return false;
    }

    /**
     * ComponentName.unflattenFromString returns null for text without '/'; the callers here only
     * pass names that contain one.
     */
    private static ComponentName toComponentName(final String componentName) {
        return ComponentName.unflattenFromString(componentName);
    }

    private int toInstallFlags(final boolean replaceExisting) {
        return replaceExisting ? 10 : 0;
    }
}

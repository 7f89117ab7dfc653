/*
 * Decides whether an app launch, install, uninstall or credential action may go ahead, and records
 * crash and ANR counts per package. isIntentAllowed sends package-installer intents through
 * checkPackageIntent and two credential actions through the UI restriction prefs. Every other
 * intent goes through isComponentAllowed, which reads per-package status from AppPropertyDBUtils.
 * Each refusal posts a toast through the supplied Handler. Every database call here holds dbLock,
 * which ApplicationManagerImpl also takes through getDbLock, so the two classes never use
 * AppPropertyDBUtils at the same time. waitLock is only exposed through getWaitLock, for callers
 * to wait on.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Slog;
import android.widget.Toast;

import com.google.common.base.Optional;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

import net.quaritor.mobicontrol.commons.utils.ApkFileParser;
import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyInfo.AppStatus;
import net.quaritor.mobicontrol.enterprise.appcontrol.database.AppPropertyDBUtils;
import net.quaritor.mobicontrol.enterprise.appcontrol.settings.SettingsUIRestrictionPrefs;
import net.quaritor.mobicontrol.enterprise.file.IOUtils;
import net.quaritor.mobicontrol.sotienterprisemdmcommon.R;

final class AppActivityGuard {

    private static final String TAG = "soti-mdm-service";

    private final Context context;
    private final Handler handler;

    /**
     * Monitor that ApplicationManagerImpl.waitForPackageEvent waits on after it starts an install
     * or uninstall.
     */
    private final Object waitLock = new Object();
    /**
     * Serializes every AppPropertyDBUtils call in this class; ApplicationManagerImpl takes this
     * same lock for its own reads and writes of app properties.
     */
    private final Object dbLock = new Object();

    AppActivityGuard(final Context context, final Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    Object getWaitLock() {
        return waitLock;
    }

    Object getDbLock() {
        return dbLock;
    }

    /**
     * Records whether the package was installed by the MDM. It is called from the install and
     * uninstall observer callbacks, which arrive on binder threads, so it takes the shared lock.
     */
    void setMdmInstall(final String packageName, final boolean mdmInstall) {
        synchronized (getDbLock()) {
            AppPropertyDBUtils.setMDMInstall(context, packageName, mdmInstall);
        }
    }

    /**
     * A null intent or an empty package name is refused outright. Package installer intents
     * without data are refused; with data, they are checked against the install and uninstall
     * rules. Only the credential reset action in Settings and the install action in certinstaller
     * consult the restriction prefs; other intents to those packages fall through to the component
     * check.
     */
    boolean isIntentAllowed(final Intent intent, final String packageName) throws RemoteException {
        Slog.v(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        Slog.i(TAG, String.format("Application starting {intent=%s}, pkg=%s", intent, packageName));
        Slog.v(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

        if (intent != null && !TextUtils.isEmpty(packageName)) {
            if ("com.android.packageinstaller".equals(packageName)) {
                return intent.getData() != null && checkPackageIntent(intent);
            }

            if ("com.android.settings".equals(packageName) && "com.android.credentials.RESET".equals(intent.getAction())) {
                return isCredentialsResetAllowed();
            }

            if ("com.android.certinstaller".equals(packageName) && "android.credentials.INSTALL".equals(intent.getAction())) {
                return isExternalCertInstallAllowed();
            }

            return isComponentAllowed(packageName, intent.getComponent());
        }
        return false;
    }

    /**
     * Only the restriction prefs decide here; the app status database is not consulted. A refusal
     * shows the general restriction toast.
     */
    private boolean isExternalCertInstallAllowed() {
        SettingsUIRestrictionPrefs allowedSettings = SettingsUIRestrictionPrefs.getInstance(context);
        boolean isAllowed =  allowedSettings.isAllowedExternalCertificateInstall();
        if (!isAllowed) {
            showBlockedToast(context.getString(R.string.restriction_message_arc_general));
        }
        return isAllowed;
    }

    /**
     * Same pattern as the certificate check, but it reads the credential store reset permission.
     */
    private boolean isCredentialsResetAllowed() {
        SettingsUIRestrictionPrefs allowedSettings = SettingsUIRestrictionPrefs.getInstance(context);
        boolean isAllowed =  allowedSettings.isAllowedCredentialsStoreReset();
        if (!isAllowed) {
            showBlockedToast(context.getString(R.string.restriction_message_arc_general));
        }
        return isAllowed;
    }

    /**
     * Delete and uninstall actions take the package name from the data URI's scheme-specific part,
     * so package:com.example gives com.example. Any other action counts as an install. There the
     * same part is a file path, or a content URI is first copied to the cache. The APK is then
     * parsed for its package name, and an empty name refuses the install.
     */
    private boolean checkPackageIntent(final Intent intent) {
        if (Intent.ACTION_DELETE.equals(intent.getAction()) || Intent.ACTION_UNINSTALL_PACKAGE.equals(intent.getAction())) {
            final String packageToUninstall = intent.getData().getSchemeSpecificPart();
            Slog.i(TAG, String.format("packageToUninstall=%s", packageToUninstall));
            return !TextUtils.isEmpty(packageToUninstall) && isUninstallEnabled(packageToUninstall);
        } else {
            // Trying to install package
            final String apkFileToInstall = intent.getData().getSchemeSpecificPart();
            Slog.i(TAG, String.format("apkFileToInstall=%s", apkFileToInstall));

            // A package handed over as content is read from a copy; one that can't be read can't
            // be checked, so its install does not go ahead.
            final boolean fromContent = ContentResolver.SCHEME_CONTENT.equals(intent.getData().getScheme());
            // A content URI is read through the ContentResolver into a temp copy; any other URI is
            // opened directly as a file path.
            final File fileToInstall = fromContent ? copyToCache(intent.getData()) : new File(apkFileToInstall);
            if (fileToInstall == null || !fileToInstall.exists() || !fileToInstall.canRead()) {
                return false;
            }

            final String packageToInstall = ApkFileParser.getPackageNameFromApk(context, fileToInstall.getPath());
            // The temporary copy is removed once its package name has been read; a file given by
            // path is left in place.
            if (fromContent) {
                fileToInstall.delete();
            }
            Slog.i(TAG, String.format("packageToInstall=%s", packageToInstall));
            return !TextUtils.isEmpty(packageToInstall) && isInstallEnabled(packageToInstall);
        }
    }

    /**
     * Copies the content into a new temp file named install*.apk in the app cache directory. Both
     * streams are closed by try-with-resources before the copy is returned. Any IO or runtime
     * failure returns null, which the caller treats as a refusal.
     */
    private File copyToCache(final Uri apkUri) {
        try (InputStream in = context.getContentResolver().openInputStream(apkUri)) {
            final File copy = File.createTempFile("install", ".apk", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(copy)) {
                IOUtils.copyStream(in, out);
            }
            return copy;
        } catch (IOException | RuntimeException e) {
            Slog.e(TAG, String.format("Cannot read the package to install, err=%s", e));
            return null;
        }
    }

    /**
     * Resuming apps are always allowed; the call is only logged.
     */
    boolean onApplicationResuming(final String appName) throws RemoteException {
        Slog.i(TAG, String.format("Application resuming, pkg=%s", appName));
        return true;
    }

    /**
     * Only logs the process and its annotation, then returns a fixed 0.
     */
    int onEarlyNotResponding(final String processName, final int pid, final String annotation) throws RemoteException {
        Slog.i(TAG, String.format("Application {pid=%d} '%s' early not responding ..", pid, processName));
        Slog.e(TAG, annotation);
        return 0;
    }

    /**
     * Logs the crash time, messages and stack trace, then maps the process back to a package to
     * bump its crash count. If no installed app has that process name, nothing is recorded. Always
     * returns false.
     */
    boolean onApplicationCrashed(final String processName, final int pid,
                                 final String shortMsg, final String longMsg,
                                 final long timeMillis, final String stackTrace) throws RemoteException {
        final Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(timeMillis);
        Slog.e(TAG, String.format("** Application {pid=%d} '%s' crashed @%s .. **", pid, processName, ca.getTime()));
        Slog.e(TAG, shortMsg + "\n" + longMsg);
        Slog.e(TAG, stackTrace);

        Optional<String> packageName = findPackageByProcessName(context, processName);
        if (packageName.isPresent()) {
            synchronized (getDbLock()) {
                AppPropertyDBUtils.incrementCrashedCount(context, packageName.get());
            }
        }

        return false;
    }

    /**
     * Same process-to-package lookup as the crash path, but it increments the ANR count instead;
     * returns a fixed -1.
     */
    int onApplicationNotResponding(final String processName, final int pid, final String annotation) throws RemoteException {
        Slog.i(TAG, String.format("Application {pid=%d} '%s' not responding ..", pid, processName));
        Slog.e(TAG, annotation);

        Optional<String> packageName = findPackageByProcessName(context, processName);
        if (packageName.isPresent()) {
            synchronized (getDbLock()) {
                AppPropertyDBUtils.incrementAnrCount(context, packageName.get());
            }
        }

        return -1;
    }

    /**
     * Only logs the message; returns 0.
     */
    int onSystemNotResponding(final String message) throws RemoteException {
        Slog.i(TAG, String.format("System not responding {%s} ..", message));
        return 0;
    }

    /**
     * Holds dbLock for all lookups. An implicit intent checks the caller-supplied package. An
     * explicit one checks the target's package, then its full and short flattened forms, so a
     * status stored under any of those keys blocks it. For example, com.example/com.example.Main
     * is looked up as com.example, com.example/com.example.Main and com.example/.Main.
     */
    private boolean isComponentAllowed(final String packageName, final ComponentName intentCN) {
        synchronized (getDbLock()) {
            if (intentCN == null) {
                return isAppStatusAllowed(packageName);
            } else {
                // explicit component verification
                boolean isAllowed = isAppStatusAllowed(intentCN.getPackageName());
                // The component keys are only consulted when the package itself is allowed.
                if (isAllowed) {
                    isAllowed &= isAppStatusAllowed(intentCN.flattenToString());
                    isAllowed &= isAppStatusAllowed(intentCN.flattenToShortString());
                }
                return isAllowed;
            }
        }
    }

    /**
     * The lock covers only the database read; the toast is posted after the lock is released.
     */
    private boolean isInstallEnabled(final String packageName) {
        boolean isEnabledInstall;
        synchronized (getDbLock()) {
            isEnabledInstall = AppPropertyDBUtils.isEnabledInstall(context, packageName);
        }
        if (!isEnabledInstall) {
            showBlockedToast(context.getString(R.string.restriction_message_arc_installer_installing, packageName));
        }
        return isEnabledInstall;
    }

    private boolean isUninstallEnabled(final String packageName) {
        boolean isEnabledUninstall;
        synchronized (getDbLock()) {
            isEnabledUninstall = AppPropertyDBUtils.isEnabledUninstall(context, packageName);
        }
        if (!isEnabledUninstall) {
            showBlockedToast(context.getString(R.string.restriction_message_arc_installer_uninstalling, packageName));
        }
        return isEnabledUninstall;
    }

    /**
     * Posts to the handler so the Toast is built and shown on the handler's thread rather than the
     * calling thread, since Toast needs a thread with a Looper.
     */
    private void showBlockedToast(final CharSequence message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Callers hold dbLock. Only DISABLED_HARD and DISABLED_SOFT refuse; any other status allows,
     * including DEFAULT for packages with no database entry. The argument may be a package name or
     * a flattened component name.
     */
    private boolean isAppStatusAllowed(final String packageName) {
        final AppStatus appStatus = AppPropertyDBUtils.getAppStatus(context, packageName);
        Slog.v(TAG, String.format("[doHandleAppActivation] pkg=%s, appStatus=%s",
                packageName, appStatus));
        if (AppStatus.DISABLED_HARD == appStatus || AppStatus.DISABLED_SOFT == appStatus) {
            showBlockedToast(context.getString(R.string.restriction_message_arc_general));
            return false;
        }

        return true;
    }

    /**
     * Scans all installed apps and returns the first whose processName equals the given one;
     * returns absent when none match.
     */
    private static Optional<String> findPackageByProcessName(final Context context, final String processName) {
        final PackageManager pm = context.getPackageManager();
        final List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : apps) {
            if (app.processName.equals(processName)) {
                return Optional.of(app.packageName);
            }
        }
        return Optional.absent();
    }
}

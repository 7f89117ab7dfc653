/*
 * Listens for package added, replaced and removed broadcasts and keeps each package's stored
 * install and uninstall counts current. Each database change runs while holding the guard's
 * database lock, so it does not interleave with the guard's own record updates. After any handled
 * event, it notifies everything waiting on the guard's wait lock so a pending install or uninstall
 * call can continue.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Slog;

import net.quaritor.mobicontrol.enterprise.appcontrol.database.AppPropertyDBUtils;

public class ApplicationInstallMonitor extends BroadcastReceiver {

	/**
	 * Supplies both shared monitors: the database lock and the wait lock.
	 */
	private final AppActivityGuard activityGuard;

	public ApplicationInstallMonitor(final AppActivityGuard activityGuard) {
		this.activityGuard = activityGuard;
	}

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Other actions are ignored completely, including the wait-lock notification.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ||
                Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) ||
                Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            Slog.i("soti-mdm-service", "[am] intent=" + intent);
			// The package name is the scheme-specific part of the package: data URI.
			final String pkg = intent.getData().getSchemeSpecificPart();
            
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // An update removes the old version first; that is no uninstall.
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    doHandlePackageRemoved(context,pkg);
                }
            } else {
                // Added and replaced both take this path and bump the install count.
                doHandlePackageAdded(context, pkg);
            }
            // Wakes an install or uninstall call that waits for this event.
            synchronized (activityGuard.getWaitLock()) {
                activityGuard.getWaitLock().notifyAll();
            }
        }
    }

    private void doHandlePackageAdded(final Context context, final String pkg) {
        // Holding the shared lock keeps the read-increment-write on the row whole.
        synchronized (activityGuard.getDbLock()) {
            AppPropertyDBUtils.incrementInstallCount(context, pkg);
        }
	}
	
	/**
	 * On a real uninstall, increments the uninstall count, then clears the crash and
	 * not-responding counts and the MDM flag and writes the whole record back. If
	 * incrementUninstallCount returns null, nothing more is written.
	 */
	private void doHandlePackageRemoved(final Context context, final String pkg) {
        synchronized (activityGuard.getDbLock()) {
            final AppPropertyInfo appPropertyInfo = AppPropertyDBUtils.incrementUninstallCount(context, pkg);
            if (null != appPropertyInfo) {
                appPropertyInfo.anrCount = 0;
                appPropertyInfo.crashedCount = 0;
                appPropertyInfo.isMDMInstall = false;
                AppPropertyDBUtils.updateExistingRecord(context, appPropertyInfo, AppPropertyDBUtils.toContentValues(appPropertyInfo));
            }
        }
    }

}

/*
 * Receives the same activity manager callbacks as ActivityController40 and forwards each to the
 * AppActivityGuard, adding the system-not-responding callback. ApplicationManagerFactory chooses
 * this variant on API levels above KitKat. Its only state is the guard, set once in the
 * constructor, which has no injection annotation.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.app.IActivityController;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Slog;

class ActivityController50 extends IActivityController.Stub  {

    /**
     * Assigned only in the constructor; every callback reads it, so it must be non-null before the
     * stub is registered with the system.
     */
    private AppActivityGuard activityGuard;

    @Override
    public boolean activityStarting(final Intent intent, final String pkg) throws RemoteException {
    	// The guard's answer is returned unchanged as the start verdict.
    	return activityGuard.isIntentAllowed(intent, pkg);
    }

    @Override
    public boolean activityResuming(final String pkg) throws RemoteException {
        return activityGuard.onApplicationResuming(pkg);
    }

    @Override
    public boolean appCrashed(final String processName, final int pid,
                              final String shortMsg, final String longMsg,
                              final long timeMillis, final String stackTrace) throws RemoteException {
        return activityGuard.onApplicationCrashed(processName, pid, shortMsg, longMsg, timeMillis, stackTrace);
    }

    @Override
    public int appEarlyNotResponding(final String processName, final int pid,
                                     final String annotation) throws RemoteException {
        return activityGuard.onEarlyNotResponding(processName, pid, annotation);
    }

    @Override
    public int appNotResponding(final String processName, final int pid,
                                final String processStats) throws RemoteException {
        return activityGuard.onApplicationNotResponding(processName, pid, processStats);
    }

    /**
     * Only this variant overrides systemNotResponding; the message is passed on untouched.
     */
    @Override
    public int systemNotResponding(final String message) throws RemoteException {
        return activityGuard.onSystemNotResponding(message);
    }

    /**
     * Has no injection annotation, so instances come only from explicit construction, as in the
     * factory.
     */
    ActivityController50(final AppActivityGuard activityGuard) {
        // Logs each time an instance is created, so the log shows which controller variant was
        // chosen.
        Slog.d("soti-mdm-service", "[ActivityController50]");
        this.activityGuard = activityGuard;
    }
}

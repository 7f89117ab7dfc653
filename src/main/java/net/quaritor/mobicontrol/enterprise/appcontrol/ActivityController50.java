package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.app.IActivityController;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Slog;

/**
 * Variant chosen for API levels above KitKat; differs from ActivityController40 by also forwarding
 * systemNotResponding.
 */
class ActivityController50 extends IActivityController.Stub  {

    private AppActivityGuard controllerHelper;

    @Override
    public boolean activityStarting(final Intent intent, final String pkg) throws RemoteException {
    	return controllerHelper.isIntentAllowed(intent, pkg);
    }

    @Override
    public boolean activityResuming(final String pkg) throws RemoteException {
        return controllerHelper.onApplicationResuming(pkg);
    }

    @Override
    public boolean appCrashed(final String processName, final int pid,
                              final String shortMsg, final String longMsg,
                              final long timeMillis, final String stackTrace) throws RemoteException {
        return controllerHelper.onApplicationCrashed(processName, pid, shortMsg, longMsg, timeMillis, stackTrace);
    }

    @Override
    public int appEarlyNotResponding(final String processName, final int pid,
                                     final String annotation) throws RemoteException {
        return controllerHelper.onEarlyNotResponding(processName, pid, annotation);
    }

    @Override
    public int appNotResponding(final String processName, final int pid,
                                final String processStats) throws RemoteException {
        return controllerHelper.onApplicationNotResponding(processName, pid, processStats);
    }

    /**
     * Only this variant overrides systemNotResponding; the string argument is passed on untouched.
     */
    @Override
    public int systemNotResponding(final String s) throws RemoteException {
        return controllerHelper.onSystemNotResponding(s);
    }

    /**
     * Not injected: the factory constructs this directly and passes the same guard shared with the
     * manager.
     */
    ActivityController50(final AppActivityGuard controllerHelper) {
        Slog.d("soti-mdm-service", "[ActivityController50]");
        this.controllerHelper = controllerHelper;
    }
}

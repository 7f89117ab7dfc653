/*
 * Receives the activity manager's controller callbacks for activity starts, resumes, crashes,
 * early not-responding and not-responding, and hands each one unchanged to the AppActivityGuard,
 * returning the guard's answer to the system. The guard is the only state, set once by the
 * constructor.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.app.IActivityController;
import android.content.Intent;
import android.os.RemoteException;

import com.google.inject.Inject;

class ActivityController40 extends IActivityController.Stub  {

    /**
     * Marked for Guice injection, but ApplicationManagerFactory builds it directly on API levels
     * up to KitKat.
     */
    @Inject
    ActivityController40(final AppActivityGuard activityGuard) {
        this.activityGuard = activityGuard;
    }

    private AppActivityGuard activityGuard;

    @Override
    public boolean activityStarting(final Intent intent, final String pkg) throws RemoteException {
    	// The boolean goes back to the activity manager as the verdict on this start, so the guard
    	// alone decides whether the intent may launch.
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


}

/*
 * Process-wide singleton that holds registered IEnterpriseCallback listeners and sends them
 * events: admin status changes, activity starts and application crashes. Registration, removal,
 * reset and delivery all synchronize on the single instance, so each delivery pass sees a stable
 * list. Each public async method starts a new thread that calls a synchronized private method, so
 * the caller never waits on clients. Listeners whose binder has died are skipped but stay
 * registered, and a RemoteException from one listener is logged while delivery to the rest
 * continues.
 */
package net.quaritor.mobicontrol.enterprise;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Slog;

import java.util.ArrayList;
import java.util.List;

final class SotiEnterpriseNotifier {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SotiEnterpriseNotifier instance;
    /**
     * Read and changed only while holding the instance lock.
     */
    private final List<IEnterpriseCallback> enterpriseCallbacks = new ArrayList<IEnterpriseCallback>();

    private SotiEnterpriseNotifier() {
    }

    /**
     * Static synchronization locks the class, so concurrent first calls still create exactly one
     * instance.
     */
    public synchronized static SotiEnterpriseNotifier getInstance() {
        if (instance == null)
            instance = new SotiEnterpriseNotifier();

        return instance;
    }

    synchronized void addEnterpriseCallback(IEnterpriseCallback enterpriseCallback) {
        // A callback whose binder is already registered is ignored, so repeated registration does
        // not cause duplicate deliveries.
        if (indexOfCallback(enterpriseCallback) < 0)
            enterpriseCallbacks.add(enterpriseCallback);
    }

    synchronized void removeEnterpriseCallback(IEnterpriseCallback enterpriseCallback) {
        int index = indexOfCallback(enterpriseCallback);
        // Removing a callback that was never registered is a no-op; removal goes by index because
        // the proxy object passed in may differ from the stored one.
        if (index >= 0)
            enterpriseCallbacks.remove(index);
    }

    /** A client's callback arrives as a new proxy on each call, so it is known by its binder. */
    private int indexOfCallback(IEnterpriseCallback enterpriseCallback) {
        for (int i = 0; i < enterpriseCallbacks.size(); i++) {
            // Reference comparison on binders matches the same client across separate proxies.
            if (enterpriseCallbacks.get(i).asBinder() == enterpriseCallback.asBinder())
                return i;
        }
        return -1;
    }

    synchronized void resetEnterpriseCallbacks() {
        enterpriseCallbacks.clear();
    }

    void notifyAdminChangedAsync(final String adminPackage, final int enterpriseState) {
        // Each event gets its own thread, so events sent close together may reach clients in a
        // different order than they were sent.
        Thread notifyAdminChangedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                notifyAdminChanged(adminPackage, enterpriseState);
            }
        });
        notifyAdminChangedThread.start();
    }

    public void notifyAppActiveAsync(final Intent intent, final String activeApp) {
        Thread notifyAppActiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                notifyAppActive(intent, activeApp);
            }
        });
        notifyAppActiveThread.start();
    }

    public void notifyAppCrashedAsync(final String crashedApp, final int crashPid, final String shortMsg,
                                      final String longMsg, final long timeMillis, final String stackTrace) {
        Thread notifyAppCrashedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                notifyAppCrashed(crashedApp, crashPid, shortMsg, longMsg, timeMillis, stackTrace);
            }
        });
        notifyAppCrashedThread.start();
    }

    private synchronized void notifyAdminChanged(String adminPackage, int enterpriseState) {
        // The lock is held during the remote calls, so a slow client delays registration changes
        // and every other notification.
        for (IEnterpriseCallback enterpriseCallback : enterpriseCallbacks) {
            // A dead binder is skipped, but its callback stays in the list until it is removed or
            // the list is reset.
            if (enterpriseCallback.asBinder().isBinderAlive()) {
                try {
                    enterpriseCallback.onAdminStatusChanged(adminPackage, enterpriseState);
                } catch (RemoteException error) {
                    Slog.e("soti-mdm-service", String.format("[SotiEnterpriseNotifier][notifyAdminChanged] Error handling client callback, err=%s", error));
                }
            }
        }
    }

    private synchronized void notifyAppCrashed(String app, int pid, String shortMsg, String longMsg, long timeMillis, String stackTrace) {
        for (IEnterpriseCallback enterpriseCallback : enterpriseCallbacks) {
            if (enterpriseCallback.asBinder().isBinderAlive()) {
                try {
                    enterpriseCallback.onApplicationCrashed(app, pid, shortMsg, longMsg, timeMillis, stackTrace);
                } catch (RemoteException error) {
                    Slog.e("soti-mdm-service", String.format("[SotiEnterpriseNotifier][notifyAppCrashed] Error handling client callback, err=%s", error));
                }
            }
        }
    }

    private synchronized void notifyAppActive(Intent intent, String componentName) {
        for (IEnterpriseCallback enterpriseCallback : enterpriseCallbacks) {
            if (enterpriseCallback.asBinder().isBinderAlive()) {
                try {
                    enterpriseCallback.onActivityStarting(intent, componentName);
                } catch (RemoteException error) {
                    Slog.e("soti-mdm-service", String.format("[SotiEnterpriseNotifier][notifyAppActive] Error handling client callback, err=%s", error));
                }
            }
        }
    }
}

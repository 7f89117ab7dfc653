package net.quaritor.mobicontrol.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;

/**
 * Base wrapper class that provides simplified access to external services.
 *
 * <p>
 * The wrapper itself is the {@link ServiceConnection} used for binding to the service.
 *
 * Binding may block the calling thread for up to {@link #SERVICE_BINDING_TIMEOUT} milliseconds
 * while waiting for the connection, so please don't call it from your UI thread, it may cause ANR.
 * </p>
 *
 */
public abstract class BaseExternalServiceWrapper<T> implements ServiceConnection {

    /**
     * Upper bound on how long bindService waits for onServiceConnected before giving up; the wait
     * is not retried.
     */
    private static final long SERVICE_BINDING_TIMEOUT = 5000L;
    private final Context context;
    /**
     * Guards externalService and is the monitor that onServiceConnected notifies and bindService
     * waits on.
     */
    private final Object serviceLock = new Object();

    private T externalService;

    /** Set while a bind the context accepted is registered, connected or not. */
    private boolean bound;

    /**
     * @param context - context to use when binding to remote service.
     */
    protected BaseExternalServiceWrapper(final Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        synchronized (serviceLock) {
            // Set under the lock before notifyAll so a thread woken from the wait sees the new
            // value.
            externalService = getFromBinder(service);
            serviceLock.notifyAll();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Only clears the cached interface; the binding stays registered until releaseService.
        releaseServiceInternal();
    }

    protected void onServiceRelease() {
    }

    /**
     * Unbinds from the remote service.
     */
    public void releaseService() {
        // A bind that timed out before connecting, or whose service disconnected, is unbound too.
        if (bound) {
            onServiceRelease();
            context.unbindService(this);
            bound = false;
            releaseServiceInternal();
        }
    }

    protected final T getRemoteServiceByIntentActionLookup(final String serviceType) throws RemoteException {
        Context callerContext = getContext();
        final Optional<ComponentName> componentOptional = SotiApiPackageUtil.getInstalledServiceComponentName(
                callerContext, serviceType);

        if (!componentOptional.isPresent()) {
            throw new RemoteException("Remote service package not installed!");
        }

        final Intent remoteServiceIntent = new Intent();
        remoteServiceIntent.setComponent(componentOptional.get());
        // The data URI carries the caller's package name and uid, e.g. "caller:
        // com.example.app;10123", so the service can identify who is binding.
        remoteServiceIntent.setData(Uri.parse("caller:" + " " + callerContext.getPackageName()
                + ";" + callerContext.getApplicationInfo().uid));

        return getService(remoteServiceIntent, Context.BIND_AUTO_CREATE);
    }

    /**
     * Binds the context to the service and returns the underlining source service.
     *
     * @param intent  the intent for the service to bind.
     * @param flags   the flags for service binding.
     * @return object to communicate with the external service.
     * @throws RemoteException when connection to the external service can't be established.
     */
    public T getService(final Intent intent, final int flags) throws RemoteException {
        // Blocks for up to the binding timeout and returns whatever interface was stored once the
        // connection arrived.
        if (!bindService(intent, flags)) {
            throw new RemoteException();
        }
        return externalService;
    }

    /**
     * If a service has already been bound on the current context, it will return the bound instance,
     * otherwise it binds to the service first.
     *
     * @return an object to communicate with the external service.
     * @throws RemoteException when connection to the external service can't be established.
     */
    public T getService(final Intent intent) throws RemoteException {
        // Reuses the cached interface and binds again only when none is held.
        if (externalService == null && !bindService(intent, 0)) {
            throw new RemoteException();
        }
        return externalService;
    }

    private boolean bindService(final Intent intent, final int flags) {
        return bindService(intent, flags, true);
    }

    public boolean bindService(final Intent intent, final int flags, final boolean needConnection) {
        // BIND_AUTO_CREATE is always added, so callers cannot bind without creating the service.
        int bindFlags = Context.BIND_AUTO_CREATE | flags;
        boolean success = context.bindService(intent, this, bindFlags);
        bound |= success;
        if (success && needConnection) {
            // Skips the wait when a connection already delivered the interface, including one that
            // arrived synchronously during bindService.
            if (externalService == null) {
                synchronized (serviceLock) {
                    try {
                        serviceLock.wait(SERVICE_BINDING_TIMEOUT);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early and is kept for the caller; the result
                        // then depends on whether the interface arrived.
                        Thread.currentThread().interrupt();
                        Log.w("sotienterprisemdm-sdk",
                                String.format("[%s][bindService] Exception: %s", getClass(), e));
                    }
                }
            }
        }
        // With needConnection the result reflects a received interface, so a successful bind that
        // never connects within the timeout reports false.
        if (needConnection) {
            success = externalService != null;
        }
        return success;
    }

    private void releaseServiceInternal() {
        synchronized (serviceLock) {
            externalService = null;
        }
    }


    /**
     * Extracts an IInterface binder for an external context provided by a binder.
     *
     * @param service the binder object to extract information from
     * @return an external application interface. Usually it is the AIDL interface definition that will be implemented
     * in the remote context.
     */
    protected abstract T getFromBinder(IBinder service);
}

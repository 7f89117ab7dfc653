package net.quaritor.mobicontrol.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.commons.SotiSignatureUtils;

/**
 * Base class implementation for any SOTI application service proxy.
 *
 * <p>
 * The remote service is addressed by the package returned from {@link #getServicePackageName()}
 * and the class named by the service class path and service class name.
 * </p>
 */
public abstract class BaseSotiBinderServiceProxy<T> extends BaseExternalServiceWrapper<T> {
    public static final String AP_CLASS_PATH_BASE = "net.quaritor.mobicontrol.androidplus";
    public static final String RC_CLASS_PATH_BASE = "net.quaritor.mobicontrol.remotecontrol";
    public static final String MDM_CLASS_PATH_BASE = "net.quaritor.mobicontrol.enterprise";

    private final Context callerContext;
    private final String serviceClassName;
    private final String serviceClassPath;

    // ------------------------------------------------------------------------
    // Abstract method
    // ------------------------------------------------------------------------

    protected abstract Optional<String> getServicePackageName();

    /**
     * Creates a service proxy specifying the service class name and service class path.
     *
     * @param callerContext    APK package context.
     * @param serviceClassName service class name.
     * @param serviceClassPath package path of the service class.
     */
    protected BaseSotiBinderServiceProxy(final Context callerContext,
                                         final String serviceClassName,
                                         final String serviceClassPath) {
        super(callerContext);
        this.callerContext = callerContext;
        this.serviceClassName = serviceClassName;
        this.serviceClassPath = serviceClassPath;
    }

    // ------------------------------------------------------------------------
    // Support methods
    // ------------------------------------------------------------------------

    /**
     * Returns a remote service instance or throws RemoteException in case package/service was not found.
     * Apply this method in overrides of this class with specific cast of the {@link IInterface}.
     * Binding may block, so avoid calling this method within your main thread.
     *
     * @return @AIDL interface instance.
     */
    protected IInterface getRemoteService(final BaseExternalServiceWrapper<?> serviceConnector) throws RemoteException {

        final Optional<String> optionalServicePackage = getServicePackageName();

        // Throws before any bind is attempted when no service package is available.
        if (!optionalServicePackage.isPresent()) {
            throw new RemoteException("Remote service package not installed!");
        }

        final Intent remoteServiceIntent = new Intent();
        // The component class is the service class path and service class name joined with a dot,
        // for example "net.quaritor.mobicontrol.enterprise" plus "Service".
        remoteServiceIntent.setClassName(optionalServicePackage.get(), serviceClassPath + "." + serviceClassName);
        // Identifies the caller to the remote service as "caller: <package>;<uid>".
        remoteServiceIntent.setData(Uri.parse("caller:" + " " + callerContext.getPackageName()
                + ";" + callerContext.getApplicationInfo().uid));

        // Binding goes through the supplied connector, not this proxy, so the connector owns the
        // binding and must be released itself. The cast assumes the connector's type is an
        // IInterface.
        return (IInterface) serviceConnector.getService(remoteServiceIntent, Context.BIND_AUTO_CREATE);
    }

    public Context getCallerContext() {
        return callerContext;
    }

    /**
     * Determines if the service package is installed and signed with the platform certificate.
     *
     * @return true if the installed package is platform signed.
     */
    public boolean isServiceApkPlatformSigned() {
        final Optional<String> servicePackageName = getServicePackageName();
        // An absent service package counts as not platform signed.
        if (!servicePackageName.isPresent()) {
            return false;
        }

        return SotiSignatureUtils.isPlatformSigned(getContext(), servicePackageName.get());
    }
}

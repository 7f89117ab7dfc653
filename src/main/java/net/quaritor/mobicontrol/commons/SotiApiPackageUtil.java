package net.quaritor.mobicontrol.commons;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.util.Log;

import com.google.common.base.Optional;

/**
 * Class contains helper methods related to extended services.
 */
@SuppressWarnings({"checkstyle:linelength", "checkstyle:finaLclass"})
public final class SotiApiPackageUtil {

    private interface Executor<T, S> {
        T execute(S input);
    }

    // Holds the pid of the most recent caller that passed checkCallerPermission. It stays -1 until
    // that happens; volatile, so that every binder thread reads the latest one.
    private static volatile int lastCallerPid = -1;

    private SotiApiPackageUtil() { }

    /**
     * find the package name of an installed mobicontrol service package.
     *
     * @param ctx AppContext of current application.
     * @param serviceType the service type identifier of the app.
     * @return Optional.absent, if no package was found, or the package name
     */
    public static Optional<String> getInstalledServicePackageName(final Context ctx, final String serviceType) {
        return queryInstalledService(ctx, serviceType,
                // installedPackageName:
                new Executor<String, ResolveInfo>() {
                    @Override
                    public String execute(final ResolveInfo input) {
                        return resolvePackageName(input);
                    }

                    @SuppressWarnings("checkstyle:FinalParameters")
                    public String resolvePackageName(ResolveInfo info) {
                        // Gives just the package name of the matched service.
                        return info.serviceInfo.packageName;
                    }
                }
        );
    }

    /**
     * find the componentName of an installed mobicontrol service package component.
     *
     * @param ctx         AppContext of current application.
     * @param serviceType the service type identifier of the app.
     * @return Optional.absent, if no package was found, or the componentName
     */
    public static Optional<ComponentName> getInstalledServiceComponentName(final Context ctx,
                                                                           final String serviceType) {
        return queryInstalledService(ctx, serviceType,
                // installedComponentName:
                new Executor<ComponentName, ResolveInfo>() {
                    @Override
                    public ComponentName execute(final ResolveInfo input) {
                        return resolveComponentName(input);
                    }

                    @SuppressWarnings("checkstyle:FinalParameters")
                    public ComponentName resolveComponentName(ResolveInfo info) {
                        // Builds the component from the service's package and its class name.
                        return new ComponentName(info.serviceInfo.applicationInfo.packageName, info.serviceInfo.name);
                    }
                }
        );
    }

    /**
     * find resolveInfo of an installed mobicontrol service package.
     *
     * @param ctx AppContext of current application.
     * @param serviceType  the service type identifier of the app.
     * @param infoExecutor converts the resolved service info into the result value.
     * @return Optional.absent, if no package was found, or the converted value
     */
    private static <T> Optional<T> queryInstalledService(final Context ctx,
                                                         final String serviceType,
                                                         final Executor<T, ResolveInfo> infoExecutor) {
        final PackageManager packageManager = ctx.getPackageManager();
        try {
            Optional<String> intentAction = SotiApiServiceType.getIntentAction(serviceType);
            if (intentAction.isPresent()) {
                // Resolves the single best service that matches the action mapped to this type.
                ResolveInfo info = packageManager.resolveService(new Intent(intentAction.get()), 0);
                if (info != null) {
                    return Optional.of(infoExecutor.execute(info));
                }
            }
        } catch (Exception e) {
            Log.e("soti-mdm-service", "[SotiApiPackageUtil][getInstalledServiceInfoFromIdentifier] Err=" + e);
        }

        return Optional.absent();
    }


    /**
     * Before calling secure methods, the calling processes Pid GID should be checked.
     * use this helper method.
     *
     * @param ctx AppContext of current application.
     * @param permission the permission a partner package may hold, or null
     */
    public static void checkCallerPermission(final Context ctx, final String permission) {
        // These identify the process on the other side of the current Binder call.
        int callerPid = Binder.getCallingPid();
        int callerUid = Binder.getCallingUid();

        final String callerDescription = "getCurrentUser() from pid=" + callerPid + ", uid=" + callerUid;
        final PackageManager pm = ctx.getPackageManager();
        // Only the first package for the uid is checked against trusted signatures, even when the
        // uid is shared by several packages.
        String[] pkgList = pm.getPackagesForUid(Binder.getCallingUid());

        // With no package for the uid there is nothing to verify, so the call is denied.
        if (pkgList == null || pkgList.length <= 0) {
            throw new SecurityException("Empty Package Name: " + callerDescription);
        }
        if (!SotiSignatureUtils.isSignatureTrusted(ctx, permission, pkgList[0], callerUid, callerPid)) {
            throw new SecurityException("Permission Denial: " + callerDescription);
        }
        // Recorded only after both checks pass.
        lastCallerPid = callerPid;
    }

    /**
     * determine if current package is foreseen for debug.
     *
     * @param ctx AppContext of current application. Used for package manager.
     * @return true if current package can be debugged
     */
    public static boolean isDebugVersion(final Context ctx) {
        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
            // True when the FLAG_DEBUGGABLE bit is set. A package that cannot be found counts as
            // not debuggable.
            return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.v("soti-mdm-service", "[isDebugVersion] Err=" + e);
            return false;
        }
    }

    /**
     * returns the pid of the last caller.
     *
     * @return Pid of last caller
     */
    public static int getLastCallerId() {
        return lastCallerPid;
    }
}

/*
 * Wraps the platform AppOpsManager. Each method first turns the op name into an integer code
 * through the injected OpCodeMap, so an unknown name throws before any system call is made.
 * Per-package calls look up the package's uid through PackageManager and turn a missing package
 * into SotiAppOpsException. The bulk setter lists every package that has an entry for the op and
 * then sets the mode on each one in turn, reusing the single-package setter.
 */
package net.quaritor.mobicontrol.androidplus.ops;

import android.app.AppOpsManager;
import android.app.AppOpsManager.PackageOps;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.androidplus.exceptions.SotiAppOpsException;

class AppOpsServiceImpl implements AppOpsServiceManager {

    private AppOpsManager appOpsManager;
    private PackageManager packageManager;

    private OpCodeMap opCodeMap;

    AppOpsServiceImpl(Context context, OpCodeMap codeMap) {
        this.appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        this.packageManager = context.getApplicationContext().getPackageManager();
        this.opCodeMap = codeMap;
    }


    @Override
    public void setAppOpsPermissionModeForAll(String appOpsPermission, int permissionMode) throws SotiAppOpsException {

        // Only packages already recorded for this op are changed, and packages with no entry keep
        // their mode. A failure part way through leaves the earlier packages already changed.
        List<String> packageNames = getAppOpsPackageList(appOpsPermission);

        for (String packageName : packageNames) {
            setAppOpsPermissionMode(appOpsPermission, permissionMode, packageName);
        }
    }

    @Override
    public int getAppOpsPermissionModeForAll(String appOpsPermission) throws SotiAppOpsException {

        List<PackageOps> ops = appOpsManager.getPackagesForOps(new int[] {opCodeMap.getOpCode(appOpsPermission)});

        if (ops != null) {
            for (PackageOps packageOp : ops) {
                // Any package whose first op entry is allowed counts as allowed for all
                if (packageOp.getOps().get(0).getMode() == AppOpsManager.MODE_ALLOWED) {
                    // A single allowed package makes the whole result allowed. A null or empty
                    // list, or no allowed package, gives MODE_ERRORED.
                    return AppOpsManager.MODE_ALLOWED;
                }
            }
        }

        return AppOpsManager.MODE_ERRORED;
    }

    @Override
    public int getAppOpsPermissionMode(String appOpsPermission, String packageName) throws SotiAppOpsException {

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            List<PackageOps> ops = appOpsManager.getOpsForPackage(applicationInfo.uid, packageName, new int[]{opCodeMap.getOpCode(appOpsPermission)});

            if (ops != null) {
                for (PackageOps packageOp : ops) {
                    if (packageName.equals(packageOp.getPackageName())) {
                        // The query filters on one op code, so a matching package's first op entry
                        // is the requested op.
                        return packageOp.getOps().get(0).getMode();
                    }
                }
            }
            // A package that has no entry for this op is reported like an unknown package: this
            // exception is caught just below and wrapped with the message "Package not found!".
            throw new PackageManager.NameNotFoundException(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new SotiAppOpsException("Package not found!", e);
        }
    }

    @Override
    public void setAppOpsPermissionMode(String appOpsPermission, int permissionMode, String packageName) throws SotiAppOpsException {

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            // setMode needs both the uid and the name. The uid comes from the installed package,
            // so a name that is not installed never reaches setMode.
            appOpsManager.setMode(opCodeMap.getOpCode(appOpsPermission), applicationInfo.uid, packageName, permissionMode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new SotiAppOpsException("Package not found!", e);
        }

    }

    @Override
    public List<String> getAppOpsPackageList(String appOpsPermission) throws SotiAppOpsException {

        List<PackageOps> packagesForOps = appOpsManager.getPackagesForOps(new int[]{opCodeMap.getOpCode(appOpsPermission)});
        // Always returns a list, empty when the service gives null or no packages. The order
        // follows the service's result.
        List<String> packageNames = new ArrayList<>();
        if (packagesForOps != null) {
            for (PackageOps packageOp : packagesForOps) {
                packageNames.add(packageOp.getPackageName());
            }
        }

        return packageNames;
    }
}

package net.quaritor.mobicontrol.androidplus.ops;

import java.util.List;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;

/**
 * This wrapper class around the AppOpsManager (https://developer.android.com/reference/android/app/AppOpsManager.html)
 * provides a set of methods for performing various Android-specific processes on several packages.
 * All of the calls in the wrapper class use the "op name" as defined internal to Android.
 * */
public interface AppOpsServiceManager {

    /**
     * Sets the specified AppOpsPermission for all the packages in the current user's APP_OPS database.
     *
     * @param appOpsPermission The String AppOpsPermission
     * @param permissionMode The integer mode
     *
     * @throws SotiMdmException*/
    void setAppOpsPermissionModeForAll(String appOpsPermission, int permissionMode) throws SotiMdmException;

    /**
     * Gets the specified AppOpsPermission for all the packages in the current user's APP_OPS database. Iterates through all packages;
     * if any package has a mode other than AppOpsManager.MODE_ERRORED, the method returns AppOpsManager.MODE_ALLOWED,
     * otherwise it returns AppOpsManager.MODE_ERRORED.
     *
     * @param appOpsPermission The String AppOpsPermission
     *
     * @throws SotiMdmException */
    int getAppOpsPermissionModeForAll(String appOpsPermission) throws SotiMdmException;

    /**
     * Gets the specified AppOpsPermission for the specified package in the current user's APP_OPS database. Possible AppOp Permission Modes
     * (https://developer.android.com/reference/android/app/AppOpsManager.html#constants_1) are: MODE_ALLOWED, MODE_DEFAULT, MODE_ERRORED, MODE_IGNORED
     *
     * @param appOpsPermission The String AppOpsPermission
     * @param packageName The String Package Name
     *
     * @throws SotiMdmException*/
    int getAppOpsPermissionMode(String appOpsPermission, String packageName) throws SotiMdmException;

    /**
     * Sets the specified AppOpsPermission for the specified package in the current user's APP_OPS database.
     *
     * @param appOpsPermission The String AppOpsPermission
     * @param permissionMode The integer mode
     * @param packageName The String Package Name
     *
     * @throws SotiMdmException*/
    void setAppOpsPermissionMode(String appOpsPermission, int permissionMode, String packageName) throws SotiMdmException;

    /**
     * Returns a List<String> of packages that have this specified AppOpsPermission
     *
     * @param appOpsPermission The String AppOpsPermission
     *
     * @throws SotiMdmException*/
    List<String> getAppOpsPackageList(String appOpsPermission) throws SotiMdmException;

}

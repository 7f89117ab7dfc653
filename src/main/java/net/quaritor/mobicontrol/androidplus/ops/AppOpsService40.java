/*
 * Stands in for the app-ops wrapper where the platform lacks the API. Each of the five interface
 * methods throws the unsupported exception with the same message, and nothing is read or changed.
 */
package net.quaritor.mobicontrol.androidplus.ops;

import java.util.List;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;
import net.quaritor.mobicontrol.exceptions.SotiMdmUnsupportedException;

/**
 * Fallback implementation for OS versions prior to Lollipop; every call throws SotiMdmUnsupportedException.*/
public class AppOpsService40 implements AppOpsServiceManager {

    @Override
    public void setAppOpsPermissionModeForAll(String appOpsPermission, int permissionMode) throws SotiMdmException {
        // The message is identical in every method, so the text alone does not show which
        // operation was attempted; callers know that only from their own context.
        throw new SotiMdmUnsupportedException("This API does not exist in this Version of Android");
    }

    @Override
    public int getAppOpsPermissionModeForAll(String appOpsPermission) throws SotiMdmException {
        throw new SotiMdmUnsupportedException("This API does not exist in this Version of Android");
    }

    @Override
    public int getAppOpsPermissionMode(String appOpsPermission, String packageName) throws SotiMdmException {
        throw new SotiMdmUnsupportedException("This API does not exist in this Version of Android");
    }

    @Override
    public void setAppOpsPermissionMode(String appOpsPermission, int permissionMode, String packageName) throws SotiMdmException {
        throw new SotiMdmUnsupportedException("This API does not exist in this Version of Android");
    }

    @Override
    public List<String> getAppOpsPackageList(String appOpsPermission) throws SotiMdmException {
        throw new SotiMdmUnsupportedException("This API does not exist in this Version of Android");
    }
}

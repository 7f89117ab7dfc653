/*
 * A bound service that exposes IEnterpriseAppService and forwards each call to one
 * ApplicationManager obtained in onCreate. Each stub method first runs the caller permission check
 * for MDM_USE_ENTERPRISE_MNGT. It then calls the manager while holding enterpriseServiceLock, so
 * calls arriving on different binder threads run one at a time. onCreate registers the manager's
 * package receiver. Both onDestroy and onTaskRemoved unregister it. Every onBind returns the same
 * stub instance.
 */
package net.quaritor.mobicontrol.enterprise;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Slog;

import java.util.List;

import net.quaritor.mobicontrol.ApiPermissions;
import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;
import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyInfo;
import net.quaritor.mobicontrol.enterprise.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.enterprise.appcontrol.ApplicationManagerFactory;

public class SotiEnterpriseAppService extends Service {

    /**
     * Binder calls can arrive on several threads at once. This single lock serializes every
     * manager call, across all stub methods.
     */
    private final Object enterpriseServiceLock = new Object();

    /**
     * Created once in onCreate and handed to every client that binds.
     */
    private IBinder enterpriseServiceStub;
    /**
     * Set in onCreate before the stub can be bound. Every stub method and both teardown callbacks
     * dereference it without a null check.
     */
    private ApplicationManager applicationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Slog.i("soti-mdm-service", "[onCreate] Creating App MDM service ..");
        // Must be assigned before registerPackageReceiver below and before any bind, since both
        // use it.
        applicationManager = ApplicationManagerFactory.getInstance(this);
        enterpriseServiceStub = new EnterpriseAppStub();
        // Paired with the unregister calls in onDestroy and onTaskRemoved.
        applicationManager.registerPackageReceiver();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // The intent is not inspected, so every binding client gets the same stub.
        return enterpriseServiceStub;
    }

    @Override
    public void onDestroy() {
        Slog.i("soti-mdm-service", "[onDestroy] Destroying App MDM service ..");
        // Unregisters before super.onDestroy so the receiver is removed while the service is still
        // alive.
        applicationManager.unregisterPackageReceiver();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(final Intent intent) {
        Slog.i("soti-mdm-service", "[onTaskRemoved] Removing Task App MDM service ..");
        // Also unregisters here, so removing the task stops package events even if onDestroy has
        // not run yet.
        applicationManager.unregisterPackageReceiver();
        super.onTaskRemoved(intent);
    }


    /**
     * A non-static inner class, so each method reaches the service's manager and lock through the
     * enclosing instance.
     */
    private class EnterpriseAppStub extends IEnterpriseAppService.Stub {

        /**
         * The check uses the service as its context. Every method calls it before taking the lock,
         * so a rejected call never waits on the lock or reaches the manager.
         */
        private void enforceCallerPermission(String permission) {
            SotiApiPackageUtil.checkCallerPermission(SotiEnterpriseAppService.this, permission);
        }

        @Override
        public boolean installApplication(final String apkPath, final boolean overwrite) throws RemoteException {
            // The permission check comes before the lock, so slow installs by other callers do not
            // delay the rejection of unpermitted ones.
            enforceCallerPermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return applicationManager.installApplication(apkPath, overwrite);
            }
        }

        @Override
        public boolean uninstallApplication(final String packageName) throws RemoteException {
            enforceCallerPermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return applicationManager.uninstallApplication(packageName);
            }
        }

        @Override
        public boolean isApplicationInstalled(final String packageName) throws RemoteException {
            enforceCallerPermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return applicationManager.isApplicationInstalled(packageName);
            }
        }

        @Override
        public boolean isApplicationForeground(String packageName) throws RemoteException {
            enforceCallerPermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return applicationManager.isApplicationForeground(packageName);
            }
        }

        @Override
        public void setEnabledApplication(final String packageName, final boolean enabled) throws RemoteException {
            enforceCallerPermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                applicationManager.setEnabledApplication(packageName, enabled);
            }
        }

        @Override
        public void setEnabledApplicationLaunch(final String packageName, final boolean enabled) throws RemoteException {
            enforceCallerPermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                applicationManager.setEnabledApplicationLaunch(packageName, enabled);
            }
        }

        @Override
        public boolean isEnabledApplicationLaunch(final String packageName) throws RemoteException {
            enforceCallerPermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                final AppPropertyInfo.AppStatus appStatus = applicationManager.getAppStatus(packageName);
                // Collapses the stored status into a boolean using the same rule as the debug
                // intent handler: only ENABLED and DEFAULT count as launch allowed.
                return appStatus == AppPropertyInfo.AppStatus.ENABLED || appStatus == AppPropertyInfo.AppStatus.DEFAULT;
            }
        }

        @Override
        public void setEnabledApplicationUninstall(final String packageName, final boolean enabled) throws RemoteException {
            enforceCallerPermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                applicationManager.setEnabledApplicationUninstall(packageName, enabled);
            }
        }

        @Override
        public boolean isEnabledApplicationUninstall(final String packageName) throws RemoteException {
            enforceCallerPermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return applicationManager.isEnabledApplicationUninstall(packageName);
            }
        }

        @Override
        public void setEnabledApplicationInstall(final String packageName, final boolean enabled) throws RemoteException {
            enforceCallerPermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                applicationManager.setEnabledApplicationInstall(packageName, enabled);
            }
        }

        @Override
        public boolean isEnabledApplicationInstall(final String packageName) throws RemoteException {
            enforceCallerPermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return applicationManager.isEnabledApplicationInstall(packageName);
            }
        }

        @Override
        public List<String> getInstalledApplications(final boolean iterateSystemPackages) throws RemoteException {
            enforceCallerPermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                // The flag is passed through unchanged and selects whether system packages are
                // included.
                return applicationManager.getInstalledApps(iterateSystemPackages);
            }
        }

        @Override
        public AppPropertyInfo getApplicationPropertyInfo(final String packageName) throws RemoteException {
            enforceCallerPermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                // The returned AppPropertyInfo is parceled back to the caller by the generated
                // Stub.
                return applicationManager.getAppPropertyInfo(packageName);
            }
        }

        @Override
        public void removeApplicationPropertyInfo(final String packageName) throws RemoteException {
            enforceCallerPermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                // Runs under the same lock as the reads, so a concurrent
                // getApplicationPropertyInfo sees the entry either before or after removal, never
                // during it.
                applicationManager.removeAppPropertyInfo(packageName);
            }
        }

    }

}

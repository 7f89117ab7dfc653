/*
 * Runs a bound Android service that hands every client the same IEnterpriseService binder and
 * routes each call to a manager for certificates, VPN profiles, email accounts or permissions.
 * onCreate builds the stub, fetches the process-wide controller, posts the controller start to the
 * main looper and installs a listener for device-admin state changes. Every stub method except
 * isAdminEnabled first checks the caller's permission, and every stub method then holds one shared
 * lock while it delegates, so calls from different binder threads run one at a time. The manager
 * getters are filled only once the posted start has run on the main thread, and onDestroy stops
 * the controller and clears the listener.
 */
package net.quaritor.mobicontrol.enterprise;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Slog;

import java.io.IOException;
import java.util.List;

import net.quaritor.mobicontrol.ApiPermissions;
import net.quaritor.mobicontrol.commons.AndroidVersionInfo;
import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;
import net.quaritor.mobicontrol.enterprise.cert.CertificateMetaInfo;
import net.quaritor.mobicontrol.enterprise.email.EasEmailAccountInfo;
import net.quaritor.mobicontrol.enterprise.email.PopImapEmailAccountInfo;
import net.quaritor.mobicontrol.enterprise.vpn.VpnProfileInfo;
import net.quaritor.mobicontrol.sotiadmin.servicelib.AdminStateChangeListener;
import net.quaritor.mobicontrol.sotiadmin.servicelib.AdminStateChangeRegister;
import net.quaritor.mobicontrol.sotiadmin.servicelib.SotiAdminEnablerActivity;
import net.quaritor.mobicontrol.sotiadmin.servicelib.SotiAdminReceiver;
import net.quaritor.mobicontrol.utils.SotiDeviceAdminUtils;

public class SotiEnterpriseService extends Service {

    /**
     * Account type that isAccountAvailable compares the caller's account type against before
     * delegating.
     */
    private static final String COM_ANDROID_EMAIL = "com.android.email";
    /**
     * Single monitor that every binder method takes, so manager calls from concurrent binder
     * threads never overlap.
     */
    private final Object enterpriseServiceLock = new Object();
    /**
     * Process-wide singleton fetched in onCreate; its managers stay null until startController
     * runs on the main thread.
     */
    private SotiEnterpriseServiceController enterpriseServiceController;
    /**
     * Main-thread handler, created in onCreate and passed to the controller so it can post
     * UI-thread work.
     */
    private Handler handler;
    /**
     * Built once in onCreate and returned by every onBind, so all clients share one stub and its
     * lock.
     */
    private IBinder enterpriseServiceStub;

    @Override
    public void onCreate() {
        super.onCreate();
        Slog.i("soti-mdm-service", "[onCreate] Creating MDM service ..");
        enterpriseServiceStub = new EnterpriseServiceStub();
        // Always the same instance, so a recreated service reuses the controller and replaces its
        // managers on the next start.
        enterpriseServiceController = SotiEnterpriseServiceController.getEnterpriseServiceController();
        Slog.i("soti-mdm-service", "[onCreate] Starting controller via handler ..");
        // The controller start is posted rather than called directly, so onCreate returns first
        // and the managers are built on the main looper; binder calls need that posted start to
        // have run before the getters return managers.
        handler = new Handler(getMainLooper());
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        enterpriseServiceController.startController(SotiEnterpriseService.this, handler);
                    }
                }
        );
        // Registered after the start is posted; AdminStateChangeRegister then routes admin enable
        // and disable events to AdminStateBroadcaster until onDestroy clears it.
        AdminStateChangeRegister.set(new AdminStateBroadcaster(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return enterpriseServiceStub;
    }

    @Override
    public void onDestroy() {
        Slog.i("soti-mdm-service", "[onDestroy] Destroying MDM service ..");
        // Drops all registered callbacks and unregisters the email receiver before the listener is
        // removed and the service ends.
        enterpriseServiceController.stopController();
        AdminStateChangeRegister.set(null);
        super.onDestroy();
    }

    /**
     * Binder implementation of IEnterpriseService; every method except isAdminEnabled checks
     * MDM_USE_ENTERPRISE_MNGT, then runs under enterpriseServiceLock and forwards to a manager
     * from the controller.
     */
    private class EnterpriseServiceStub extends IEnterpriseService.Stub {

        /**
         * Delegates the caller check to SotiApiPackageUtil; it runs before the lock is taken, so
         * rejected callers never wait on the lock.
         */
        private void requirePermission(String permission) {
            SotiApiPackageUtil.checkCallerPermission(SotiEnterpriseService.this, permission);
        }

        /**
         * Turns the admin off directly through SotiDeviceAdminUtils, with no user interaction.
         */
        private void deactivateAdmin(ComponentName componentName) {
            Slog.d("soti-mdm-service", "Deactivating admin for {" + componentName + "} ..");
            SotiDeviceAdminUtils.setDeviceAdminEnabled(SotiEnterpriseService.this, componentName, false);
        }

        /**
         * Activation is not done here: it launches SotiAdminEnablerActivity and returns at once,
         * so the admin becomes active only after that activity finishes.
         */
        private void activateAdmin(ComponentName componentName) {
            Slog.d("soti-mdm-service", "Activating admin for {" + componentName + "} ..");
            Intent adminActivationIntent = new Intent(SotiEnterpriseService.this, SotiAdminEnablerActivity.class);
            // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK; without
            // it the platform rejects the start.
            adminActivationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(adminActivationIntent);
        }

        @Override
        public void registerCallback(IEnterpriseCallback ibc) {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            // The notifier is a singleton; the lock keeps callback list changes from interleaving
            // with other stub calls.
            synchronized (enterpriseServiceLock) {
                SotiEnterpriseNotifier.getInstance().addEnterpriseCallback(ibc);
            }
        }

        @Override
        public void unregisterCallback(IEnterpriseCallback ibc) {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                SotiEnterpriseNotifier.getInstance().removeEnterpriseCallback(ibc);
            }
        }

        /**
         * Acts only when the wanted state differs from the current one: enable=true with the admin
         * inactive starts the enabler activity, enable=false with it active deactivates it, and
         * the other two cases do nothing.
         */
        @Override
        public void setAdminEnabled(boolean enable) throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                ComponentName adminComponentName = new ComponentName(SotiEnterpriseService.this, SotiAdminReceiver.class);
                // The current state is read inside the lock so the check and the action are not
                // split by another caller.
                final boolean isCurrentlyActive = SotiDeviceAdminUtils.isDeviceAdminEnabled(SotiEnterpriseService.this, adminComponentName);
                Slog.d("soti-mdm-service", String.format("[setAdminEnabled] enable=%s, isCurrentlyActive=%s", enable, isCurrentlyActive));
                if (enable && !isCurrentlyActive) {
                    activateAdmin(adminComponentName);
                } else if (!enable && isCurrentlyActive) {
                    deactivateAdmin(adminComponentName);
                }
            }
        }

        /**
         * Reads the admin state for SotiAdminReceiver under the lock.
         */
        @Override
        public boolean isAdminEnabled() {
            synchronized (enterpriseServiceLock) {
                ComponentName adminComponentName = new ComponentName(SotiEnterpriseService.this, SotiAdminReceiver.class);
                return SotiDeviceAdminUtils.isDeviceAdminEnabled(SotiEnterpriseService.this, adminComponentName);
            }
        }

        @Override
        public boolean installCertificate(String certType, byte[] certData, String alias, String storePassword) {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return enterpriseServiceController.getCertificateManager().installCertificate(certType, certData, alias, storePassword);
            }
        }

        @Override
        public boolean deleteCertificate(String certType, String alias) {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return enterpriseServiceController.getCertificateManager().deleteCertificate(certType, alias);
            }
        }

        @Override
        public boolean resetCertificates() {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return enterpriseServiceController.getCertificateManager().resetCertificates();
            }
        }

        @Override
        public boolean isCertificateInstalled(String alias) {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return enterpriseServiceController.getCertificateManager().isCertificateInstalled(alias);
            }
        }

        @Override
        public List<String> listCertificates() {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return enterpriseServiceController.getCertificateManager().listCertificates();
            }
        }

        /**
         * Any exception from the manager is logged and turned into a bare RemoteException, so the
         * client sees the failure but not its cause.
         */
        @Override
        public CertificateMetaInfo getCertificateMetaInfo(String alias) throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                try {
                    return enterpriseServiceController.getCertificateManager().getCertificateMetaInfo(alias);
                } catch (Exception e) {
                    Slog.w("soti-mdm-service", "Failed getting certificate meta info, err=" + e);
                    throw new RemoteException();
                }
            }
        }

        @Override
        public boolean setVpnProfile(VpnProfileInfo vpnProfileInfo) {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return enterpriseServiceController.getVpnProfileManager().setProfile(vpnProfileInfo);
            }
        }

        @Override
        public boolean deleteVpnProfile(String vpnProfileKey) {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return enterpriseServiceController.getVpnProfileManager().deleteProfile(vpnProfileKey);
            }
        }

        @Override
        public List<VpnProfileInfo> listVpnProfiles() {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return enterpriseServiceController.getVpnProfileManager().listProfiles();
            }
        }

        /**
         * An IOException from the email manager is logged and answered with an empty string
         * instead of an error.
         */
        @Override
        public String getDeviceExchangeId() throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                String exchangeId = "";
                try {
                    exchangeId = enterpriseServiceController.getEmailAccountManager().getExchangeId();
                } catch (IOException e) {
                    Slog.e("soti-mdm-service", "Failed reading exchange deviceID, err = " + e);
                    return exchangeId;
                }
                return exchangeId;
            }
        }

        /**
         * Create-or-update: if an account with this address and type already exists it is
         * modified, otherwise a new one is created; the manager's result is returned as is.
         */
        @Override
        public boolean setPOPIMAPEmailAccount(PopImapEmailAccountInfo emailAccountInfo) throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                if (enterpriseServiceController.getEmailAccountManager().isAccountAvailable(emailAccountInfo.emailAddress, emailAccountInfo.accountType)) {
                    return enterpriseServiceController.getEmailAccountManager().modifyAccount(emailAccountInfo);
                } else {
                    return enterpriseServiceController.getEmailAccountManager().createAccount(emailAccountInfo);
                }
            }
        }

        /**
         * Same create-or-update rule as setPOPIMAPEmailAccount, applied to an EAS account.
         */
        @Override
        public boolean setEASEmailAccount(EasEmailAccountInfo emailAccountInfo) throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                if (enterpriseServiceController.getEmailAccountManager().isAccountAvailable(emailAccountInfo.emailAddress, emailAccountInfo.accountType)) {
                    return enterpriseServiceController.getEmailAccountManager().modifyAccount(emailAccountInfo);
                } else {
                    return enterpriseServiceController.getEmailAccountManager().createAccount(emailAccountInfo);
                }
            }
        }

        /**
         * Both branches forward the same arguments to the email manager, so the result does not
         * depend on the type check; accountType must not be null, since equals is called on it.
         */
        @Override
        public boolean isAccountAvailable(String emailAddress, String accountType) throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                if (accountType.equals(COM_ANDROID_EMAIL)) {
                    return enterpriseServiceController.getEmailAccountManager().isAccountAvailable(emailAddress, accountType);
                } else {
                    return enterpriseServiceController.getEmailAccountManager().isAccountAvailable(emailAddress, accountType);
                }
            }
        }

        /**
         * Returns the email manager's account count under the lock.
         */
        @Override
        public int getEmailAccountsSize() throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return enterpriseServiceController.getEmailAccountManager().getAccountsCount();
            }
        }

        /**
         * Looks up the email manager's native account id for the address.
         */
        @Override
        public long getEmailAccountId(String emailAddress) throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return enterpriseServiceController.getEmailAccountManager().getNativeAccountId(emailAddress);
            }
        }

        @Override
        public void deleteEmailAccount(String emailAddress, String accountType) throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                enterpriseServiceController.getEmailAccountManager().deleteAccount(emailAddress, accountType);
            }
        }

        /**
         * Forwards to the permission manager and returns its result code unchanged.
         */
        @Override
        public int checkPermission(String packageName, String permission) throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                return enterpriseServiceController.getPermissionManager().checkPermission(packageName, permission);
            }
        }

        @Override
        public void grantPermission(String packageName, String permission) throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                enterpriseServiceController.getPermissionManager().grantPermission(packageName, permission);
            }
        }

        @Override
        public void revokePermission(String packageName, String permission) throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                enterpriseServiceController.getPermissionManager().revokePermission(packageName, permission);
            }
        }

        /**
         * The mask and flags pairs are passed through to the permission manager without change.
         */
        @Override
        public void setPermissionFlags(String packageName, String permission, int mask, int flags) throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                enterpriseServiceController.getPermissionManager().setPermissionFlags(packageName, permission, mask, flags);
            }
        }

        /**
         * Any exception while probing the key store is logged and reported as false, so callers
         * cannot tell a failure from an unusable store.
         */
        @Override
        public boolean isKeyStoreUsable() throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                try {
                    return enterpriseServiceController.getCertificateManager().isKeyStoreUsable();
                } catch (Exception e) {
                    Slog.w("soti-mdm-service", "err=" + e);
                    return false;
                }
            }
        }

        /**
         * As with isKeyStoreUsable, an exception during unlock is logged and returned as false.
         */
        @Override
        public boolean unlockKeyStore(String password) throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            synchronized (enterpriseServiceLock) {
                try {
                    return enterpriseServiceController.getCertificateManager().unlockKeyStore(password);
                } catch (Exception e) {
                    Slog.d("soti-mdm-service", "exception:" + e);
                    return false;
                }
            }
        }
    }

    /**
     * Static so it keeps only the Context it is given, not the outer service; each admin change is
     * sent both as a broadcast and to the registered binder callbacks.
     */
    private static class AdminStateBroadcaster implements AdminStateChangeListener {
        private final Context context;

        private AdminStateBroadcaster(Context context) {
            this.context = context;
        }

        /**
         * Status 1 marks the admin as enabled, both in the broadcast extra and in the callback
         * notification with this package name.
         */
        @Override
        public void adminEnabled() {
            sendAdminChangedBroadcast(this.context, 1);
            SotiEnterpriseNotifier.getInstance().notifyAdminChangedAsync(this.context.getPackageName(), 1);
        }

        /**
         * Status 0 marks the admin as disabled, mirroring adminEnabled.
         */
        @Override
        public void adminDisabled() {
            sendAdminChangedBroadcast(this.context, 0);
            SotiEnterpriseNotifier.getInstance().notifyAdminChangedAsync(this.context.getPackageName(), 0);
        }

        /**
         * The status goes into an int extra named after the action, so receivers read it with that
         * key.
         */
        private void sendAdminChangedBroadcast(Context context, int status) {
            Intent intent = new Intent("net.quaritor.mobicontrol.enterprise.ACTION_ENTERPRISE_ADMIN_CHANGED");
            intent.putExtra("net.quaritor.mobicontrol.enterprise.ACTION_ENTERPRISE_ADMIN_CHANGED.status", status);
            // On API levels above Marshmallow the broadcast goes only to one user, built from the
            // id SotiApiPackageUtil.getLastCallerId() returns; on Marshmallow and below it is a
            // plain sendBroadcast.
            if (Build.VERSION.SDK_INT > AndroidVersionInfo.MARSHMALLOW.getApiLevel()) {
                UserHandle currentUserHandle = new UserHandle(SotiApiPackageUtil.getLastCallerId());
                context.sendBroadcastAsUser(intent, currentUserHandle);
            } else {
                context.sendBroadcast(intent);
            }
        }
    }
}

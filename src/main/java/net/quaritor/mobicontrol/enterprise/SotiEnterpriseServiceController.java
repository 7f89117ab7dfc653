/*
 * Holds the service's four managers in one eagerly created singleton. startController builds them
 * through their providers, giving one KeyStoreHelper to both the VPN and certificate managers and
 * one KeyChainManager to both the email and certificate managers, and then registers the email
 * receiver. The getters return null until startController has run. stopController clears the
 * notifier's callbacks and unregisters the email receiver, so it needs startController to have run
 * first.
 */
package net.quaritor.mobicontrol.enterprise;

import android.content.Context;
import android.os.Handler;
import android.util.Slog;

import net.quaritor.mobicontrol.enterprise.cert.CertificateManager;
import net.quaritor.mobicontrol.enterprise.cert.CertificateServiceProvider;
import net.quaritor.mobicontrol.enterprise.cert.KeyChainManager;
import net.quaritor.mobicontrol.enterprise.cert.KeyChainManagerProvider;
import net.quaritor.mobicontrol.enterprise.cert.KeyStoreHelper;
import net.quaritor.mobicontrol.enterprise.cert.KeyStoreHelperProvider;
import net.quaritor.mobicontrol.enterprise.email.EmailAccountManager;
import net.quaritor.mobicontrol.enterprise.email.EmailServiceProvider;
import net.quaritor.mobicontrol.enterprise.permission.PermissionManager;
import net.quaritor.mobicontrol.enterprise.permission.PermissionServiceProvider;
import net.quaritor.mobicontrol.enterprise.vpn.VpnProfileManager;
import net.quaritor.mobicontrol.enterprise.vpn.VpnServiceProvider;

final class SotiEnterpriseServiceController {
    private CertificateManager certificateManager;
    private VpnProfileManager vpnProfileManager;
    private EmailAccountManager emailAccountManager;
    private PermissionManager permissionManager;

    /**
     * Created when the class loads and kept for the life of the process, so a later service
     * instance gets the same object.
     */
    private static final SotiEnterpriseServiceController SERVICE_CONTROLLER = new SotiEnterpriseServiceController();

    private SotiEnterpriseServiceController() {
    }

    static SotiEnterpriseServiceController getEnterpriseServiceController() {
        return SERVICE_CONTROLLER;
    }


    /**
     * Each call replaces all four managers with new ones; the email receiver is registered only
     * after every manager exists.
     */
    void startController(Context context, Handler uiHandler) {
        Slog.i("soti-mdm-service", "[startController] - begin");
        final KeyStoreHelper keyStoreHelper = new KeyStoreHelperProvider().get();
        final KeyChainManager keyChainManager = new KeyChainManagerProvider(context).get();
        emailAccountManager = new EmailServiceProvider(context, uiHandler, keyChainManager).get();
        vpnProfileManager = new VpnServiceProvider(keyStoreHelper).get();
        certificateManager = new CertificateServiceProvider(context, keyStoreHelper, keyChainManager).get();
        permissionManager = new PermissionServiceProvider(context).get();
        emailAccountManager.registerReceiver();
        Slog.i("soti-mdm-service", "[startController] - end");
    }

    void stopController() {
        Slog.i("soti-mdm-service", "[stopController] - begin");
        // Callbacks are cleared before the receiver is unregistered, so no client is notified
        // during shutdown.
        SotiEnterpriseNotifier.getInstance().resetEnterpriseCallbacks();
        emailAccountManager.unregisterReceiver();
        Slog.i("soti-mdm-service", "[stopController] - end");
    }

    EmailAccountManager getEmailAccountManager() {
        return emailAccountManager;
    }

    CertificateManager getCertificateManager() {
        return certificateManager;
    }

    VpnProfileManager getVpnProfileManager() {
        return vpnProfileManager;
    }

    PermissionManager getPermissionManager() {
        return permissionManager;
    }
}

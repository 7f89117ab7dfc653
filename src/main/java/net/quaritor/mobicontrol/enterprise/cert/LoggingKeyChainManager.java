/*
 * Overrides only the CA install, keeping the base class's bind, null check and release in finally.
 * The value the service call returns is written to the debug log instead of being discarded; all
 * other operations are inherited unchanged.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.content.Context;
import android.os.RemoteException;
import android.security.IKeyChainService;
import android.util.Slog;

/**
 * Logging version of KeyChainManager. Same as KeyChainManagerImpl but logs the CA install result.
 */
class LoggingKeyChainManager extends KeyChainManagerImpl {
    LoggingKeyChainManager(Context context) {
        super(context);
    }

    @Override
    public void installCaCertificate(byte[] caCert) throws RemoteException {
        try {
            final IKeyChainService keyChainService = getKeyChainService();
            if (keyChainService != null) {
                Slog.d("soti-mdm-service", "Installed CA cert: " + keyChainService.installCaCertificate(caCert));
            }
        } finally {
            releaseService();
        }
    }
}

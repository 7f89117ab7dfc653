/*
 * Forwards CA certificate and grant operations to a bound IKeyChainService. Each call binds
 * through the inherited bindService and runs one service call if a service was obtained. The
 * binding is released in a finally block, so release happens on success, on a RemoteException and
 * when binding failed. A missing service turns into a no-op for the void methods and false for the
 * boolean ones.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.content.Context;
import android.os.RemoteException;
import android.security.IKeyChainService;
import android.util.Slog;

import com.google.common.base.Optional;

class KeyChainManagerImpl extends KeyChainServiceConnector implements KeyChainManager {

    KeyChainManagerImpl(final Context context) {
        super(context);
    }

    /**
     * Returns null rather than throwing when binding yields nothing, and every caller null-checks
     * it. Subclasses pair it with releaseService.
     */
    protected IKeyChainService getKeyChainService() {
        Optional<IKeyChainService> keyChainService = bindService();
        if (keyChainService.isPresent())
            return keyChainService.get();
        else
            return null;
    }

    @Override
    public void installCaCertificate(byte[] caCert) throws RemoteException {
        try {
            final IKeyChainService keyChainService = getKeyChainService();
            if (keyChainService != null) {
                keyChainService.installCaCertificate(caCert);
            }
        } finally {
            releaseService();
        }
    }

    @Override
    public boolean deleteCaCertificate(String alias) throws RemoteException {
        try {
            final IKeyChainService keyChainService = getKeyChainService();
            if (keyChainService != null) {
                return keyChainService.deleteCaCertificate(alias);
            } else {
                // This is only logged at debug level; the method then falls through to return
                // false.
                Slog.d("soti-mdm-service", String.format("Failed deleting %s from trusted user CA - service not available", alias));
            }
        } finally {
            releaseService();
        }

        return false;
    }

    @Override
    public boolean reset() throws RemoteException {
        try {
            final IKeyChainService keyChainService = getKeyChainService();
            // The short-circuit && skips the service call when no service is bound.
            return keyChainService != null && keyChainService.reset();
        } finally {
            releaseService();
        }
    }

    @Override
    public void setGrant(int uid, String alias, boolean value) throws RemoteException {
        try {
            final IKeyChainService keyChainService = getKeyChainService();
            if(keyChainService != null) {
                // When the service could not be bound, nothing happens and the caller gets no sign
                // that the grant was not applied.
                keyChainService.setGrant(uid, alias, value);
            }
        } finally {
            releaseService();
        }
    }
}

/*
 * Manages the Android trusted CA store. Installs, deletes and resets go through the
 * KeyChainManager, while lookups read the AndroidCAStore provider through java.security.KeyStore.
 * Certificates are matched by serial number formatted as hex, and only aliases starting with user
 * can be returned.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.os.RemoteException;
import android.util.Slog;

import com.google.common.base.Optional;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import net.quaritor.mobicontrol.commons.CertificateUtils;

class TrustedCaStoreHelper implements TrustedStoreHelper {

    private final KeyChainManager keyChainManager;

    TrustedCaStoreHelper(KeyChainManager keyChainManager) {
        this.keyChainManager = keyChainManager;
    }

    @Override
    public boolean addToTrustedAndroidCAStore(X509Certificate certificate) throws RemoteException, CertificateEncodingException {
        keyChainManager.installCaCertificate(certificate.getEncoded());
        // Success is judged by finding the serial in the store after the install call, which
        // returns nothing. A certificate already present with the same serial also counts as
        // success.
        return findInTrustedAndroidCAStore(CertificateUtils.bigIntegerToHexString(certificate.getSerialNumber())).isPresent();
    }

    @Override
    public boolean removeFromTrustedAndroidCAStore(final String alias) throws RemoteException {
        return keyChainManager.deleteCaCertificate(alias);
    }

    @Override
    public boolean resetTrustedAndroidCAStore() throws RemoteException {
        return keyChainManager.reset();
    }

    @Override
    public Optional<String> findInTrustedAndroidCAStore(final String serial) {
        Optional<String> result = Optional.absent();
        try {
            KeyStore trustedCAStore = KeyStore.getInstance("AndroidCAStore");
            // The store must be loaded, here with null arguments, before aliases can be read. Any
            // failure is logged and yields absent.
            trustedCAStore.load(null, null);
            result = findAliasBySerial(serial, trustedCAStore);
        } catch (final Exception ex) {
            Slog.e("soti-mdm-service", String.format("Failed looking up CA certificate, err=%s", ex));
        }

        return result;
    }

    private Optional<String> findAliasBySerial(final String serial, final KeyStore trustedCAStore) throws KeyStoreException {
        Optional<String> result = Optional.absent();
        Enumeration<String> aliases = trustedCAStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            // Aliases without the user prefix are skipped.
            if (alias.startsWith("user")) {
                X509Certificate certificate = (X509Certificate) trustedCAStore.getCertificate(alias);
                String currentSerial = CertificateUtils.bigIntegerToHexString(certificate.getSerialNumber());
                // The comparison ignores case, so upper- and lower-case hex serials match; the
                // first match wins.
                if (currentSerial.equalsIgnoreCase(serial)) {
                    result = Optional.of(alias);
                    break;
                }
            }
        }

        return result;
    }
}

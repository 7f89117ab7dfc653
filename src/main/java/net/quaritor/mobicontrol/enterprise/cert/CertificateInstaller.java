package net.quaritor.mobicontrol.enterprise.cert;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.logging.Logger;

import net.quaritor.mobicontrol.commons.CertificateUtils;

/**
 * Stores certificates in the key store under the names that {@link CertificateDeleter} and the
 * readers of {@link CertificateManagerImpl} use: CACERT_, USRCERT_ and USRPKEY_ with the alias.
 */
final class CertificateInstaller {
    /** The key store's own uid and no flags, as the deleter removes key pairs. */
    private static final int UID_SELF = -1;
    /**
     * Every store call below passes these same values.
     */
    private static final int NO_FLAGS = 0;

    private final TrustedStoreHelper trustedStoreHelper;
    private final KeyStoreHelper keyStoreHelper;
    private final Logger logger;

    CertificateInstaller(final TrustedStoreHelper trustedStoreHelper, final KeyStoreHelper keyStoreHelper, final Logger logger) {
        this.trustedStoreHelper = trustedStoreHelper;
        this.keyStoreHelper = keyStoreHelper;
        this.logger = logger;
    }

    /**
     * Installs a CA certificate (DER or PEM) under its serial number as alias and adds it to the
     * trusted user CA store. No password protects a single certificate.
     */
    boolean install(final byte[] certData, final String storePassword) throws Exception {
        // The certificate's serial number, in hex, becomes the alias. Installing a second
        // certificate with the same serial uses the same alias.
        final X509Certificate certificate = CertificateUtils.getCertificateFromData(certData);
        final String alias = CertificateUtils.bigIntegerToHexString(certificate.getSerialNumber());
        final boolean isStored = keyStoreHelper.storeCACerts(alias, UID_SELF, NO_FLAGS, certificate);
        // The trusted store is only tried after the key store accepted the certificate. A failure
        // there is logged but does not change the result.
        if (isStored && !trustedStoreHelper.addToTrustedAndroidCAStore(certificate)) {
            logger.warning(String.format("[install] CA cert {alias=%s} not found in the trusted user CA store", alias));
        }
        logger.info(String.format("[install] CA cert {alias=%s} result=%s", alias, isStored));
        return isStored;
    }

    /**
     * Installs the private key, the user certificate and its CA chain of a PKCS#12 store under the
     * given alias.
     */
    boolean install(final byte[] certData, final String alias, final String storePassword) throws Exception {
        // A null password is treated as an empty one.
        final KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(
                storePassword == null ? new char[0] : storePassword.toCharArray());
        final KeyStore pkcs12 = CertificateUtils.getPrivateKeyStore(certData, protection);
        final Enumeration<String> entries = pkcs12.aliases();
        while (entries.hasMoreElements()) {
            final String entryAlias = entries.nextElement();
            // Entries that hold only certificates are skipped. The loop returns on the first key
            // entry, so any later key entries are not installed.
            if (!pkcs12.isKeyEntry(entryAlias)) {
                continue;
            }
            final KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) pkcs12.getEntry(entryAlias, protection);
            final X509Certificate userCertificate = (X509Certificate) entry.getCertificate();
            // The && makes sure the user certificate is only stored once the key pair has been
            // stored.
            boolean isStored = keyStoreHelper.storeKeyPairs(alias, entry.getPrivateKey(), userCertificate.getPublicKey(), UID_SELF, NO_FLAGS)
                    && keyStoreHelper.storeUserCertificate(alias, UID_SELF, NO_FLAGS, userCertificate);
            final Certificate[] chain = entry.getCertificateChain();
            // Element 0 of the chain is the user certificate itself, and the rest are its CAs. A
            // chain of 3 stores 2 CA certificates, while a chain of 1 stores none.
            if (isStored && chain != null && chain.length > 1) {
                // Every element copied must be an X509Certificate, or the copy throws
                // ArrayStoreException.
                final X509Certificate[] caCerts = Arrays.copyOfRange(chain, 1, chain.length, X509Certificate[].class);
                isStored = keyStoreHelper.storeCACerts(alias, UID_SELF, NO_FLAGS, caCerts);
            }
            logger.info(String.format("[install] Client cert {alias=%s} result=%s", alias, isStored));
            return isStored;
        }
        // Reached when the store holds no private key entry at all.
        logger.warning(String.format("[install] No private key in client cert {alias=%s}", alias));
        return false;
    }
}

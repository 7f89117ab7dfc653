/*
 * Removes certificates and their related key store entries. A CA certificate delete reads the
 * CACERT_ entry and removes it; on success it looks the certificate up by serial in the Android
 * trusted CA store and removes the matching entry there. A client certificate delete first checks
 * the alias among the names listed for USRPKEY_. It then removes the private key, the key pair
 * record derived from the stored user certificate, the USRCERT_ entry, and finally any CA
 * certificate under the same alias. Both operations treat an absent entry as success.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import com.google.common.base.Optional;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.logging.Logger;

import net.quaritor.mobicontrol.commons.CertificateUtils;

final class CertificateDeleter {
    private final TrustedStoreHelper trustedStoreHelper;
    private final KeyStoreHelper keyStoreHelper;
    private final Logger logger;

    CertificateDeleter(final TrustedStoreHelper trustedStoreHelper, final KeyStoreHelper keyStoreHelper, final Logger logger) {
        this.trustedStoreHelper = trustedStoreHelper;
        this.keyStoreHelper = keyStoreHelper;
        this.logger = logger;
    }

    boolean deleteClientCertificate(final String alias) {
        boolean isSuccessful = false;
        try {
            // The alias is compared against the names returned for the USRPKEY_ prefix; a null
            // list counts as not found.
            String[] userPrivateKeys = keyStoreHelper.peekKeysRaw("USRPKEY_");
            if (userPrivateKeys != null && Arrays.asList(userPrivateKeys).contains(alias)) {
                isSuccessful = keyStoreHelper.removePrivateKey(alias);
                if (isSuccessful) {
                    // Runs before the USRCERT_ entry is removed, because removeClientCertKeyPair
                    // reads that entry to get the public key; in the other order the key pair
                    // record would be left in place.
                    removeClientCertKeyPair(alias);
                    // The result reflects only the user certificate removal.
                    isSuccessful = keyStoreHelper.removeKeyRaw("USRCERT_" + alias);

                    // Any CA certificate stored under the same alias is removed too; its result is
                    // only logged inside that method.
                    deleteCaCertificate(alias);
                }
            } else {
                logger.warning(String.format("[deleteClientCertificate] ++ Cert [alias=%s] not found!", alias));
                isSuccessful = true; //even not found will be fine because of client cert is not found
            }
        } catch (final Exception ex) {
            // An exception keeps whatever result the last completed step set.
            logger.severe(String.format("Failed deleting certificate [alias=%s], err=%s", alias, ex));
        }

        logger.info(String.format("[deleteClientCertificate] Cert {alias=%s} result=%s", alias, isSuccessful));
        return isSuccessful;
    }

    boolean deleteCaCertificate(final String alias) {
        boolean isSuccessful = false;
        try {
            byte[] certData = keyStoreHelper.getKeyValueRaw("CACERT_" + alias);
            if (certData == null) {
                logger.warning(String.format("[deleteCaCertificate] ++ Cert {alias=%s} data not found!", alias));
                // This early return skips the result log at the end of the method.
                return true; //return true if the cert does not exist
            }

            // The certificate is parsed before its entry is removed, since its serial is needed
            // afterwards to find the trusted store copy.
            X509Certificate certificate = CertificateUtils.getCertificateFromData(certData);
            isSuccessful = keyStoreHelper.removeKeyRaw("CACERT_" + alias);
            if (isSuccessful) {
                // The serial is formatted with the same helper TrustedCaStoreHelper uses when it
                // compares serials, so the string match there lines up.
                String serial = CertificateUtils.bigIntegerToHexString(certificate.getSerialNumber());
                Optional<String> friendlyAlias = trustedStoreHelper.findInTrustedAndroidCAStore(serial);
                if (friendlyAlias.isPresent()) {
                    logger.info(String.format("deleting %s {friendly alias=%s} from trusted user CA list ..", friendlyAlias.get(), alias));
                    // The result of this removal is not used; the method returns the key store
                    // removal result.
                    trustedStoreHelper.removeFromTrustedAndroidCAStore(friendlyAlias.get());
                }
            }

        } catch (final Exception ex) {
            logger.severe(String.format("Failed deleting certificate [alias=%s], err=%s", alias, ex));
        }

        logger.info(String.format("[deleteCaCertificate] Cert {alias=%s} result=%s", alias, isSuccessful));
        return isSuccessful;
    }

    private void removeClientCertKeyPair(final String alias) throws CertificateException {
        byte[] certData = keyStoreHelper.getKeyValueRaw("USRCERT_" + alias);
        // A missing or empty user certificate leaves the key pair record untouched, without error.
        if (certData != null && certData.length > 0) {
            Certificate userCertificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certData));
            if (userCertificate != null) {
                // Uses uid -1 and flags 0, the same uid the one-argument removals in
                // DirectKeyStoreHelper pass.
                keyStoreHelper.removeKeyPair(userCertificate.getPublicKey(), -1, 0);
            }
        }
    }
}

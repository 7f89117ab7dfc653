/*
 * Provides the public certificate management operations by guarding each with a key store lock
 * check and then delegating to the key store and trusted CA store helpers. Install and delete pick
 * a path from certType: the value CERT selects the CA certificate path, and any other value
 * selects the client certificate path. Each call builds a fresh CertificateInstaller or
 * CertificateDeleter over the shared helpers and logger. Listing, existence checks and metadata
 * reads work from prefixed key store names: CACERT_ and USRPKEY_ for aliases, and CACERT_ then
 * USRCERT_ for certificate data. Reset clears both stores.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.content.Context;
import android.os.RemoteException;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.quaritor.mobicontrol.commons.AdbLogTag;
import net.quaritor.mobicontrol.commons.CertificateUtils;

class CertificateManagerImpl implements CertificateManager {
    private final TrustedStoreHelper trustedStoreHelper;
    private final KeyStoreHelper keyStoreHelper;
    private final Logger logger;

    /**
     * The logger comes from AdbLogTag for the given context; the context itself is not kept.
     */
    CertificateManagerImpl(final Context context, final TrustedStoreHelper trustedStoreHelper, final KeyStoreHelper keyStoreHelper) {
        this.trustedStoreHelper = trustedStoreHelper;
        this.keyStoreHelper = keyStoreHelper;
        this.logger = AdbLogTag.getLogger(context, "soti-mdm-service");
    }

    @Override
    public boolean isKeyStoreUsable() {
        // Unlike the operations below, this does not throw when the store is locked; it only
        // reports the state.
        return keyStoreHelper.isKeyStoreUnlocked();
    }

    @Override
    public boolean unlockKeyStore(final String password) {
        return keyStoreHelper.unlockKeyStore(password);
    }

    @Override
    public boolean installCertificate(final String certType, final byte[] certData, final String alias, final String storePassword) {
        // Throws IllegalStateException before anything is touched if the store is locked, so
        // callers should check isKeyStoreUsable or unlock first.
        ensureKeyStoreUnlocked();
        return installCertificateData(certType, certData, alias, storePassword);
    }

    @Override
    public boolean deleteCertificate(final String certType, final String alias) {
        ensureKeyStoreUnlocked();
        return deleteCertificateEntry(certType, alias);
    }

    @Override
    public boolean resetCertificates() {
        ensureKeyStoreUnlocked();
        return resetStores();
    }

    @Override
    public List<String> listCertificates() {
        ensureKeyStoreUnlocked();
        return listAliases();
    }

    @Override
    public CertificateMetaInfo getCertificateMetaInfo(final String alias) throws IOException, CertificateException {
        ensureKeyStoreUnlocked();
        return readCertificateMetaInfo(alias);
    }

    @Override
    public boolean isCertificateInstalled(final String alias) {
        ensureKeyStoreUnlocked();
        return hasStoredCertificate(alias);
    }

    private void ensureKeyStoreUnlocked() {
        // Every public operation except the state and unlock calls goes through here. A locked
        // store therefore surfaces as an unchecked exception, not as a false result.
        if (!keyStoreHelper.isKeyStoreUnlocked()) {
            logger.log(Level.WARNING, "KeyStore is not unlocked!");
            throw new IllegalStateException("KeyStore is not unlocked!");
        }
    }

    private boolean hasStoredCertificate(final String alias) {
        // The non-short-circuit | runs both lookups. The result is true if either a CA certificate
        // or a client private key is stored under the alias; a user certificate alone does not
        // count.
        return keyStoreHelper.getKeyValueRaw("CACERT_" + alias) != null |
                keyStoreHelper.getKeyValueRaw("USRPKEY_" + alias) != null;
    }

    private boolean installCertificateData(final String certType, final byte[] certData, final String alias, final String storePassword) {
        try {
            CertificateInstaller certificateInstaller = new CertificateInstaller(trustedStoreHelper, keyStoreHelper, logger);
            // CERT installs through the overload without the alias, while other types pass the
            // alias too. A null certType throws inside the try and ends as false.
            return certType.equals("CERT") ?
                    certificateInstaller.install(certData, storePassword) :
                    certificateInstaller.install(certData, alias, storePassword);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, String.format("Failed installing %s certificate", certType), ex);
            return false;
        }
    }

    private boolean deleteCertificateEntry(final String certType, final String alias) {
        CertificateDeleter certificateDeleter = new CertificateDeleter(trustedStoreHelper, keyStoreHelper, logger);
        logger.log(Level.WARNING, String.format("Deleting certificate {type=%s, name=%s} ..", certType, alias));
        // certType must be non-null here, since unlike the install path this call is not wrapped
        // in a try.
        return certType.equals("CERT") ? certificateDeleter.deleteCaCertificate(alias) :
                certificateDeleter.deleteClientCertificate(alias);
    }

    private boolean resetStores() {
        boolean result = false;
        try {
            // The trusted store is reset first. Because &= does not short-circuit, the key store
            // reset runs even if that returned false, and the result is true only if both succeed.
            // A RemoteException skips the key store reset and returns false.
            result = trustedStoreHelper.resetTrustedAndroidCAStore();
            result &= keyStoreHelper.resetKeyStore();
        } catch (final RemoteException ex) {
            logger.log(Level.SEVERE, "Failed erasing certs, err=" + ex);
        }

        return result;
    }

    private List<String> listAliases() {
        String[] caCertAliases = keyStoreHelper.peekKeysRaw("CACERT_");
        // A null listing is treated as empty. The set merges names, so an alias that is both a CA
        // certificate and a private key appears once.
        Set<String> knownAliases = new HashSet<String>(new ArrayList<String>(caCertAliases == null ? Collections.<String>emptyList() : Arrays.asList(caCertAliases)));
        String[] clientCertAliases = keyStoreHelper.peekKeysRaw("USRPKEY_");
        if (clientCertAliases != null && clientCertAliases.length > 0) {
            knownAliases.addAll(Arrays.asList(clientCertAliases));

        }
        // The returned order follows HashSet iteration and is not sorted.
        return knownAliases.isEmpty() ? Collections.<String>emptyList() : new ArrayList<String>(knownAliases);
    }

    private CertificateMetaInfo readCertificateMetaInfo(String alias) throws CertificateException, IOException {
        // CA certificate data takes precedence over user certificate data when both exist under
        // one alias.
        byte[] certData = keyStoreHelper.getKeyValueRaw("CACERT_" + alias);
        if (certData == null) {
            certData = keyStoreHelper.getKeyValueRaw("USRCERT_" + alias);
        }

        // Stays null when neither entry exists, so an unknown alias gives null rather than an
        // exception.
        CertificateMetaInfo certificateMetaInfo = null;
        if (certData != null) {
            X509Certificate certificate = CertificateUtils.getCertificateFromData(certData);
            String serial = CertificateUtils.bigIntegerToHexString(certificate.getSerialNumber());

            // Validity bounds are passed as epoch milliseconds from getTime.
            certificateMetaInfo = new CertificateMetaInfo(alias, serial, certificate.getSubjectDN().getName(), certificate.getIssuerDN().getName(),
                    Long.valueOf(certificate.getNotBefore().getTime()), Long.valueOf(certificate.getNotAfter().getTime()));
        }

        return certificateMetaInfo;
    }
}

/*
 * Declares the enterprise certificate operations: key store state and unlocking, install and
 * delete by type and alias, reset, listing, and per-alias metadata lookup and presence check.
 * Results are booleans, and only the metadata lookup declares checked exceptions.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.List;

/**
 * Certificate operations of the enterprise service.
 */
public interface CertificateManager {
    boolean isKeyStoreUsable();

    boolean unlockKeyStore(String password);

    boolean installCertificate(String certType, byte[] certData, String alias, String storePassword);

    boolean deleteCertificate(String certType, String alias);

    boolean resetCertificates();

    List<String> listCertificates();

    CertificateMetaInfo getCertificateMetaInfo(String alias) throws IOException, CertificateException;

    boolean isCertificateInstalled(String alias);
}

/*
 * Changes only how certificates are PEM-encoded before storage. The CA certificate array and the
 * single certificate are passed to Credentials.convertToPem directly instead of being copied into
 * Object arrays. Key handling and the raw store calls come from LegacyKeyStoreHelper.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.security.Credentials;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

class CertKeyStoreHelper extends LegacyKeyStoreHelper {

    @Override
    public boolean storeCACerts(final String alias, final int uid, final int flags, final X509Certificate... caCerts) throws IOException, CertificateEncodingException {
        // All given CA certificates end up in one PEM value under CACERT_ plus the alias.
        return insertKeyPairRaw("CACERT_" + alias, Credentials.convertToPem(caCerts), uid, flags);
    }

    @Override
    public boolean storeUserCertificate(final String alias, final int uid, final int flags, final X509Certificate certificate)
            throws IOException, CertificateEncodingException {
        return insertKeyPairRaw("USRCERT_" + alias, Credentials.convertToPem(certificate), uid, flags);
    }
}

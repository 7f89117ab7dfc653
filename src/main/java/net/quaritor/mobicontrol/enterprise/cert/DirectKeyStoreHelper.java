/*
 * Implements the key store helper contract by calling the platform KeyStore directly, with no
 * exception handling, so failures propagate to the caller instead of becoming false or null.
 * Entries use the same USRPKEY_, USRCERT_ and CACERT_ prefixes as the other helpers, and uid and
 * flags are forwarded to the store calls that take them. Overloads without a uid delegate to the
 * uid variants with -1. storeKeyPairs imports the private key and only then records the pair
 * through KeyPairHelper, and the certificate methods PEM-encode before going through
 * insertKeyPairRaw.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.security.Credentials;
import android.security.KeyStore;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

class DirectKeyStoreHelper implements KeyStoreHelper {


    @Override
    public boolean resetKeyStore() {
        return KeyStore.getInstance().reset();
    }

    @Override
    public boolean isKeyStoreUnlocked() {
        // Uses isUnlocked directly rather than comparing the state value.
        return KeyStore.getInstance().isUnlocked();
    }

    @Override
    public boolean unlockKeyStore(final String passwd) {
        return KeyStore.getInstance().unlock(passwd);
    }

    @Override
    public byte[] getKeyValueRaw(final String name) {
        return KeyStore.getInstance().get(name);
    }

    @Override
    public String[] peekKeysRaw(final String prefix) {
        return KeyStore.getInstance().list(prefix);
    }

    @Override
    public boolean importPrivateKey(final String alias, final PrivateKey key, final int uid, final int flags) {
        // The raw encoded key bytes are imported, not PEM, with the caller's uid and flags.
        return KeyStore.getInstance().importKey("USRPKEY_" + alias, key.getEncoded(), uid, flags);
    }

    @Override
    public boolean removePrivateKey(final String clientCertificateName) {
        // Passes -1 as the uid for the one-argument form; removeKeyRaw does the same.
        return removePrivateKey(clientCertificateName, -1);
    }

    @Override
    public boolean removePrivateKey(final String clientCertificateName, final int uid) {
        return KeyStore.getInstance().delete("USRPKEY_" + clientCertificateName, uid);
    }

    @Override
    public boolean insertKeyPairRaw(final String name, final byte[] data, final int uid, final int flags) {
        return KeyStore.getInstance().put(name, data, uid, flags);
    }

    @Override
    public boolean removeKeyRaw(String name) {
        return removeKeyRaw(name, -1);
    }

    @Override
    public boolean removeKeyRaw(String name, int uid) {
        return KeyStore.getInstance().delete(name, uid);
    }

    @Override
    public boolean storeKeyPairs(final String clientKeyName, final PrivateKey privateKey, final PublicKey publicKey, final int uid, final int flags) {
        // The return value reflects only the private key import; the pair record is stored only
        // when it succeeds.
        boolean isSuccessful = importPrivateKey(clientKeyName, privateKey, uid, flags);
        if (isSuccessful) {
            new KeyPairHelper(this, uid, flags).store(privateKey.getEncoded(), publicKey.getEncoded());
        }

        return isSuccessful;
    }

    @Override
    public void removeKeyPair(PublicKey publicKey, int uid, int flags) {
        new KeyPairHelper(this, uid, flags).remove(publicKey.getEncoded());
    }

    @Override
    public boolean storeCACerts(final String alias, final int uid, final int flags, final X509Certificate... caCerts) throws IOException, CertificateEncodingException {
        // The CA certificate array goes to convertToPem directly, producing one PEM value for all
        // of them.
        return insertKeyPairRaw("CACERT_" + alias, Credentials.convertToPem(caCerts), uid, flags);
    }

    @Override
    public boolean storeUserCertificate(final String alias, final int uid, final int flags, final X509Certificate certificate)
            throws IOException, CertificateEncodingException {
        return insertKeyPairRaw("USRCERT_" + alias, Credentials.convertToPem(certificate), uid, flags);
    }
}

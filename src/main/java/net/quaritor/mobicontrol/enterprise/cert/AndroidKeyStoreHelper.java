/*
 * Implements the key store helper contract over the platform android.security.KeyStore singleton.
 * It stores entries under name prefixes: USRPKEY_ for private keys, USRCERT_ for user certificates
 * and CACERT_ for CA certificates. Every direct store call is wrapped so that any exception is
 * logged and turned into false or null, and callers see failure only through the return value. The
 * compound methods build on the single ones. storeKeyPairs imports the private key first and only
 * then hands both encodings to KeyPairHelper. The certificate methods PEM-encode and then go
 * through insertKeyPairRaw, so subclasses that override the raw methods change these paths too.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.security.Credentials;
import android.security.KeyStore;
import android.util.Log;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

class AndroidKeyStoreHelper implements KeyStoreHelper {

    @Override
    public boolean isKeyStoreUnlocked() {
        // Starts false, so a failed state query reports the store as locked.
        boolean isUnlocked = false;
        try {
            // Only the UNLOCKED state counts; any other state returns false.
            isUnlocked = KeyStore.getInstance().state() == KeyStore.State.UNLOCKED;
        } catch (final Exception ex) {
            Log.wtf("soti-mdm-service", String.format("[%s][isKeyStoreUnlocked] Exception: %s", getClass(), ex));
        }

        return isUnlocked;
    }

    @Override
    public boolean unlockKeyStore(String passwd) {
        boolean unlockResult = false;
        try {
            unlockResult = KeyStore.getInstance().unlock(passwd);
        } catch (final Exception ex) {
            Log.wtf("soti-mdm-service", String.format("[%s][unlockKeyStore] Exception: %s", getClass(), ex));
        }

        return unlockResult;
    }

    @Override
    public boolean importPrivateKey(final String alias, final PrivateKey key, final int uid, final int flags) {
        boolean isSuccessful = false;
        try {
            // The uid and flags arguments are not passed on. The key is PEM-encoded and written
            // with the plain put call under the prefix, so alias "vpn" becomes "USRPKEY_vpn".
            isSuccessful = KeyStore.getInstance().put("USRPKEY_" + alias, Credentials.convertToPem(new Object[]{key}));
        } catch (final Exception ex) {
            Log.wtf("soti-mdm-service", String.format("[%s][importPrivateKey] Exception: %s", getClass(), ex));
        }

        return isSuccessful;
    }

    @Override
    public boolean removePrivateKey(final String clientCertificateName) {
        boolean isSuccessful = false;
        try {
            // Deletes by the same prefixed name importPrivateKey writes, so the alias must match
            // the one used at import.
            isSuccessful = KeyStore.getInstance().delete("USRPKEY_" + clientCertificateName);
        } catch (final Exception ex) {
            Log.wtf("soti-mdm-service", String.format("[%s][removePrivateKey] Exception: %s", getClass(), ex));
        }

        return isSuccessful;
    }

    @Override
    public boolean removePrivateKey(final String clientCertificateName, final int uid) {
        // The uid is dropped and removal goes through the one-argument overload, which a subclass
        // may override.
        return removePrivateKey(clientCertificateName);
    }

    @Override
    public byte[] getKeyValueRaw(final String name) {
        byte[] data = null;
        try {
            // Any exception leaves the result null, the same value callers treat as a missing
            // entry.
            data = KeyStore.getInstance().get(name);
        } catch (final Exception ex) {
            Log.wtf("soti-mdm-service", String.format("[%s][getKeyValueRaw] Exception: %s", getClass(), ex));
        }

        return data;
    }

    @Override
    public String[] peekKeysRaw(final String prefix) {
        String[] aliases = null;
        try {
            // A failure yields null rather than an empty array, so callers must null-check the
            // result.
            aliases = KeyStore.getInstance().saw(prefix);
        } catch (final Exception ex) {
            Log.wtf("soti-mdm-service", String.format("[%s][peekKeysRaw] Exception: %s", getClass(), ex));
        }

        return aliases;
    }

    @Override
    public boolean insertKeyPairRaw(final String name, final byte[] data, final int uid, final int flags) {
        boolean isSuccessful = false;
        try {
            // As in importPrivateKey, uid and flags are not forwarded to the store.
            isSuccessful = KeyStore.getInstance().put(name, data);
        } catch (final Exception ex) {
            Log.wtf("soti-mdm-service", String.format("[%s][insertKeyPairRaw] Exception: %s", getClass(), ex));
        }
        return isSuccessful;
    }

    @Override
    public boolean removeKeyRaw(String name) {
        boolean isSuccessful = false;
        try {
            isSuccessful = KeyStore.getInstance().delete(name);
        } catch (final Exception ex) {
            Log.wtf("soti-mdm-service", String.format("[%s][removeKeyRaw] Exception: %s", getClass(), ex));
        }
        return isSuccessful;
    }

    @Override
    public boolean removeKeyRaw(String name, int uid) {
        return removeKeyRaw(name);
    }

    @Override
    public boolean resetKeyStore() {
        boolean isSuccessful = false;
        try {
            // The reset result is returned as is; an exception gives false.
            isSuccessful = KeyStore.getInstance().reset();
        } catch (final Exception ex) {
            Log.wtf("soti-mdm-service", String.format("[%s][resetKeyStore] Exception: %s", getClass(), ex));
        }
        return isSuccessful;
    }

    @Override
    public boolean storeKeyPairs(final String clientKeyName, final PrivateKey privateKey, final PublicKey publicKey, final int uid, final int flags) {
        // The key pair record is written only after the private key import succeeds. The return
        // value reflects only that import, not the KeyPairHelper store.
        boolean isSuccessful = importPrivateKey(clientKeyName, privateKey, uid, flags);
        if (isSuccessful) {
            new KeyPairHelper(this, uid, flags).store(privateKey.getEncoded(), publicKey.getEncoded());
        }

        return isSuccessful;
    }

    @Override
    public void removeKeyPair(PublicKey publicKey, int uid, int flags) {
        // Removal is keyed by the public key's encoded bytes, the same value store receives in
        // storeKeyPairs.
        new KeyPairHelper(this, uid, flags).remove(publicKey.getEncoded());
    }

    @Override
    public boolean storeCACerts(final String alias, final int uid, final int flags, final X509Certificate... caCerts) throws IOException, CertificateEncodingException {
        // Copies the certificates into an Object array, the element type this class passes to
        // convertToPem. All certificates become one PEM value under a single CACERT_ entry, and an
        // empty varargs list gives an empty array.
        Object[] trustedCerts = new Object[caCerts.length];
        Arrays.asList(caCerts).toArray(trustedCerts);
        return insertKeyPairRaw("CACERT_" + alias, Credentials.convertToPem(trustedCerts), uid, flags);
    }

    @Override
    public boolean storeUserCertificate(final String alias, final int uid, final int flags, final X509Certificate certificate)
            throws IOException, CertificateEncodingException {
        // Goes through insertKeyPairRaw, so a subclass override of that method also applies to
        // user certificates.
        return insertKeyPairRaw("USRCERT_" + alias, Credentials.convertToPem(new Object[]{certificate}), uid, flags);
    }
}

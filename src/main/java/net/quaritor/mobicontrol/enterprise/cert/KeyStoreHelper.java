/*
 * Declares the key store operations the cert package calls: reset and unlock, raw named entries,
 * key pairs and certificates. KeyStoreHelperProvider returns one implementation of it chosen by
 * SDK level, and KeyPairHelper reaches raw entries through it.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Access to the platform key store; one implementation per set of key store calls an Android
 * version offers (see {@link KeyStoreHelperProvider}).
 */
public interface KeyStoreHelper {
    boolean resetKeyStore();

    boolean isKeyStoreUnlocked();

    boolean unlockKeyStore(String passwd);

    byte[] getKeyValueRaw(String name);

    String[] peekKeysRaw(String prefix);

    boolean importPrivateKey(String alias, PrivateKey key, int uid, int flags);

    boolean removePrivateKey(String clientCertificateName);

    boolean removePrivateKey(String clientCertificateName, int uid);

    /**
     * KeyPairHelper calls this with the name KEYPAIR_ plus the hex SHA-1 of the encoded public
     * key, with the encoded private key as data, and with its own uid and flags.
     */
    boolean insertKeyPairRaw(String name, byte[] data, int uid, int flags);

    boolean removeKeyRaw(String name);

    /**
     * KeyPairHelper.remove computes the same name from the same public key bytes, so it reaches
     * the entry that its store call wrote.
     */
    boolean removeKeyRaw(String name, int uid);

    boolean storeKeyPairs(String clientKeyName, PrivateKey privateKey, PublicKey publicKey, int uid, int flags);

    void removeKeyPair(PublicKey publicKey, int uid, int flags);

    boolean storeCACerts(String alias, int uid, int flags, X509Certificate... caCerts)
            throws IOException, CertificateEncodingException;

    boolean storeUserCertificate(String alias, int uid, int flags, X509Certificate certificate)
            throws IOException, CertificateEncodingException;
}

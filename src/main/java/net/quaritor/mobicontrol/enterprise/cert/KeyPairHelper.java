package net.quaritor.mobicontrol.enterprise.cert;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.quaritor.mobicontrol.commons.CertificateUtils;

/**
 * Keeps the record of a client key pair in the key store, under a name derived from its public
 * key, so that the pair can be found and removed again from the certificate alone.
 */
class KeyPairHelper {
    private static final String KEY_PAIR_PREFIX = "KEYPAIR_";

    private final KeyStoreHelper keyStoreHelper;
    private final int uid;
    private final int flags;

    KeyPairHelper(final KeyStoreHelper keyStoreHelper, final int uid, final int flags) {
        this.keyStoreHelper = keyStoreHelper;
        this.uid = uid;
        this.flags = flags;
    }

    /**
     * Only the private key bytes are stored; the public key only names the entry.
     */
    boolean store(final byte[] privateEncoded, final byte[] publicEncoded) {
        return keyStoreHelper.insertKeyPairRaw(nameOf(publicEncoded), privateEncoded, uid, flags);
    }

    boolean remove(final byte[] publicEncoded) {
        return keyStoreHelper.removeKeyRaw(nameOf(publicEncoded), uid);
    }

    /**
     * The name is "KEYPAIR_" plus the hex form of the 20-byte SHA-1 digest of the encoded public
     * key. So store and remove reach the same entry only when given the same public key bytes.
     */
    private static String nameOf(final byte[] publicEncoded) {
        try {
            return KEY_PAIR_PREFIX + CertificateUtils.bytesToHexString(MessageDigest.getInstance("SHA-1").digest(publicEncoded));
        } catch (final NoSuchAlgorithmException e) {
            // Every Java platform must offer SHA-1, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}

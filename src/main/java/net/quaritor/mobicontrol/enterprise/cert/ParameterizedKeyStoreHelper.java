/*
 * Adds uid and flags to the store calls of CertKeyStoreHelper. Private key import, private key
 * removal by uid, raw insertion and raw removal by uid go straight to KeyStore overloads that take
 * those values, with no exception handling. The one-argument removals are inherited and still call
 * the store methods without a uid.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.security.KeyStore;

import java.security.PrivateKey;

class ParameterizedKeyStoreHelper extends CertKeyStoreHelper {

    @Override
    public boolean importPrivateKey(final String alias, final PrivateKey key, final int uid, final int flags) {
        return KeyStore.getInstance().importKey("USRPKEY_" + alias, key.getEncoded(), uid, flags);
    }

    @Override
    public boolean removePrivateKey(final String clientCertificateName, final int uid) {
        return KeyStore.getInstance().delKey("USRPKEY_" + clientCertificateName, uid);
    }

    @Override
    public boolean insertKeyPairRaw(final String name, final byte[] data, final int uid, final int flags) {
        return KeyStore.getInstance().put(name, data, uid, flags);
    }

    @Override
    public boolean removeKeyRaw(final String name, final int uid) {
        return KeyStore.getInstance().delete(name, uid);
    }
}

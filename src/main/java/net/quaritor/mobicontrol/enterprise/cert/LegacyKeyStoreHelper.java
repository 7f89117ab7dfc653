/*
 * Replaces only the private key import and removal of AndroidKeyStoreHelper. The key's encoded
 * bytes are imported with importKey and removed with delKey under the USRPKEY_ prefix. The same
 * catch, log and return-false handling is kept, and uid and flags are still not forwarded.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.security.KeyStore;
import android.util.Log;

import java.security.PrivateKey;

class LegacyKeyStoreHelper extends AndroidKeyStoreHelper {

    @Override
    public boolean importPrivateKey(final String alias, final PrivateKey key, final int uid, final int flags) {
        boolean isSuccessful = false;
        try {
            // Encoded key bytes are imported directly instead of being PEM-converted and stored
            // with put.
            isSuccessful = KeyStore.getInstance().importKey("USRPKEY_" + alias, key.getEncoded());
        } catch (final Exception ex) {
            Log.wtf("soti-mdm-service", String.format("[%s][importPrivateKey] Exception: %s", getClass(), ex));
        }

        return isSuccessful;
    }

    @Override
    public boolean removePrivateKey(final String clientCertificateName) {
        boolean isSuccessful = false;
        try {
            // Uses delKey rather than delete. The inherited uid overload calls this method, so it
            // takes this path as well.
            isSuccessful = KeyStore.getInstance().delKey("USRPKEY_" + clientCertificateName);
        } catch (final Exception ex) {
            Log.wtf("soti-mdm-service", String.format("[%s][removePrivateKey] Exception: %s", getClass(), ex));
        }

        return isSuccessful;
    }
}

/*
 * Builds a new KeyStoreHelper on each get call, choosing the class by comparing the running SDK
 * level with a series of version thresholds.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.os.Build;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

/**
 * Picks the key store helper whose key store calls the running Android version offers.
 */
public class KeyStoreHelperProvider implements Provider<KeyStoreHelper> {

    @Override
    public KeyStoreHelper get() {
        final int sdk = Build.VERSION.SDK_INT;
        // The tests run from the newest threshold down and each uses >=, so the first match is the
        // highest threshold the device reaches; a level below JELLY_BEAN falls through to
        // AndroidKeyStoreHelper.
        if (sdk >= AndroidVersionInfo.MARSHMALLOW.getApiLevel()) {
            return new DirectKeyStoreHelper();
        } else if (sdk >= AndroidVersionInfo.JELLY_BEAN_MR2.getApiLevel()) {
            return new ParameterizedKeyStoreHelper();
        } else if (sdk >= AndroidVersionInfo.JELLY_BEAN_MR1.getApiLevel()) {
            return new CertKeyStoreHelper();
        } else if (sdk >= AndroidVersionInfo.JELLY_BEAN.getApiLevel()) {
            return new LegacyKeyStoreHelper();
        }
        return new AndroidKeyStoreHelper();
    }
}

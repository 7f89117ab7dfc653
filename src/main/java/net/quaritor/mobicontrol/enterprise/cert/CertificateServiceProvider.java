/*
 * Guice provider for CertificateManager. Each get builds a new CertificateManagerImpl over the key
 * store helper and a TrustedCaStoreHelper that wraps the KeyChain manager, both given at
 * construction.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.content.Context;

import com.google.inject.Provider;

/**
 * Builds the certificate manager over the key store and the trusted CA store of KeyChain.
 */
public class CertificateServiceProvider implements Provider<CertificateManager> {
    private final Context context;
    private final KeyStoreHelper keyStoreHelper;
    private final KeyChainManager keyChainManager;

    public CertificateServiceProvider(final Context context, final KeyStoreHelper keyStoreHelper, final KeyChainManager keyChainManager) {
        this.context = context;
        this.keyStoreHelper = keyStoreHelper;
        this.keyChainManager = keyChainManager;
    }

    @Override
    public CertificateManager get() {
        // All managers share the same helper and KeyChain manager objects; only the
        // TrustedCaStoreHelper is new on each call.
        return new CertificateManagerImpl(context, new TrustedCaStoreHelper(keyChainManager), keyStoreHelper);
    }
}

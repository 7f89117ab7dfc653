/*
 * Stand-in for the platform's "AndroidCAStore" key store type, the host's view of its trusted CA
 * store, which Robolectric lacks. Its entries are the user CA certificates of a KeyChain stand-in,
 * under the same "user:N" aliases; the system CAs are not rebuilt. A test registers it with
 * java.security.Security beside the KeyChain stand-in. Only load, aliases and getCertificate are
 * served; the other members throw UnsupportedOperationException.
 */
package com.android.keychain;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.ProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

/**
 * Each new KeyStore built through this service gets its own Store over the same KeyChainStandIn,
 * so two loaded stores can hold different copies of the user CAs.
 */
public final class AndroidCAStoreStandIn extends Provider {
    public static final String NAME = "AndroidCAStoreStandIn";

    public AndroidCAStoreStandIn(final KeyChainStandIn keyChain) {
        super(NAME, "1.0", "AndroidCAStore over the KeyChain stand-in's user CA certificates");
        putService(new Service(this, "KeyStore", "AndroidCAStore", Store.class.getName(), null, null) {
            @Override
            public Object newInstance(final Object constructorParameter) {
                return new Store(keyChain);
            }
        });
    }

    private static final class Store extends KeyStoreSpi {
        private final KeyChainStandIn keyChain;
        private Map<String, byte[]> entries = Collections.emptyMap();

        Store(final KeyChainStandIn keyChain) {
            this.keyChain = keyChain;
        }

        @Override
        public void engineLoad(final InputStream stream, final char[] password) {
            // The user CAs are copied when the store is loaded, so a certificate installed or
            // deleted afterwards shows only after another load; the platform's AndroidCAStore
            // reads its CA directories on every call.
            entries = keyChain.userCaCertificates();
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(entries.keySet());
        }

        @Override
        public Certificate engineGetCertificate(final String alias) {
            final byte[] encoded = entries.get(alias);
            try {
                return encoded == null ? null
                        : CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
            } catch (final CertificateException ex) {
                throw new ProviderException(ex);
            }
        }

        @Override
        public Key engineGetKey(String alias, char[] password) { throw new UnsupportedOperationException(); }
        @Override
        public Certificate[] engineGetCertificateChain(String alias) { throw new UnsupportedOperationException(); }
        @Override
        public Date engineGetCreationDate(String alias) { throw new UnsupportedOperationException(); }
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override
        public void engineDeleteEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override
        public boolean engineContainsAlias(String alias) { throw new UnsupportedOperationException(); }
        @Override
        public int engineSize() { throw new UnsupportedOperationException(); }
        @Override
        public boolean engineIsKeyEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override
        public boolean engineIsCertificateEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override
        public String engineGetCertificateAlias(Certificate cert) { throw new UnsupportedOperationException(); }
        @Override
        public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
    }
}

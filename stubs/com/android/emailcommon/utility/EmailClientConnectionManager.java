/*
 * Stand-in for the e-mail app's com.android.emailcommon.utility.EmailClientConnectionManager: an
 * httpclient connection manager whose schemes say how to reach an e-mail server: "http",
 * "https", "httpts" (https trusting any server certificate), and for a client certificate the
 * https scheme followed by "+" and the certificate's alias, registered by registerClientCert with
 * the key that KeyChain holds under that alias.
 */
package com.android.emailcommon.utility;

import android.content.Context;
import android.security.KeyChain;
import android.text.TextUtils;

import com.android.emailcommon.provider.HostAuth;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public class EmailClientConnectionManager extends ThreadSafeClientConnManager {

    private EmailClientConnectionManager(final HttpParams params, final SchemeRegistry registry) {
        super(params, registry);
    }

    public static EmailClientConnectionManager newInstance(final Context context, final HttpParams params, final HostAuth hostAuth) {
        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        try {
            registry.register(new Scheme("https", 443, socketFactory(null, false)));
            registry.register(new Scheme("httpts", 443, socketFactory(null, true)));
        } catch (final Exception e) {
            throw new IllegalStateException("No TLS on this platform", e);
        }
        return new EmailClientConnectionManager(params, registry);
    }

    public static String makeScheme(final boolean useSsl, final boolean trustAllServerCerts, final String clientCertAlias) {
        final String scheme = !useSsl ? "http" : trustAllServerCerts ? "httpts" : "https";
        return useSsl && !TextUtils.isEmpty(clientCertAlias) ? scheme + "+" + clientCertAlias.replaceAll("[^A-Za-z0-9]", "-") : scheme;
    }

    public void registerClientCert(final Context context, final HostAuth hostAuth) throws CertificateException {
        final String alias = hostAuth.mClientCertAlias;
        try {
            final PrivateKey key = KeyChain.getPrivateKey(context, alias);
            final X509Certificate[] chain = KeyChain.getCertificateChain(context, alias);
            if (key == null || chain == null) {
                throw new CertificateException("No client certificate " + alias);
            }
            final X509KeyManager keyManager = new X509KeyManager() {
                @Override
                public String chooseClientAlias(final String[] keyType, final Principal[] issuers, final Socket socket) {
                    return alias;
                }

                @Override
                public X509Certificate[] getCertificateChain(final String name) {
                    return chain;
                }

                @Override
                public PrivateKey getPrivateKey(final String name) {
                    return key;
                }

                @Override
                public String[] getClientAliases(final String keyType, final Principal[] issuers) {
                    return new String[] {alias};
                }

                @Override
                public String[] getServerAliases(final String keyType, final Principal[] issuers) {
                    return null;
                }

                @Override
                public String chooseServerAlias(final String keyType, final Principal[] issuers, final Socket socket) {
                    return null;
                }
            };
            final boolean trustAll = hostAuth.shouldTrustAllServerCerts();
            getSchemeRegistry().register(new Scheme(makeScheme(true, trustAll, alias), 443, socketFactory(keyManager, trustAll)));
        } catch (final CertificateException e) {
            throw e;
        } catch (final Exception e) {
            throw new CertificateException(e);
        }
    }

    private static SchemeLayeredSocketFactory socketFactory(final X509KeyManager keyManager, final boolean trustAll) throws Exception {
        final TrustManager trustManager;
        if (trustAll) {
            trustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
                }

                @Override
                public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
        } else {
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            trustManager = factory.getTrustManagers()[0];
        }
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManager == null ? null : new X509KeyManager[] {keyManager}, new TrustManager[] {trustManager}, null);
        return new TlsSocketFactory(sslContext.getSocketFactory(), !trustAll);
    }

    /** TLS sockets over a plain connection; the host name is checked unless any certificate is trusted. */
    private static final class TlsSocketFactory implements SchemeLayeredSocketFactory {
        private final SSLSocketFactory factory;
        private final boolean verifyHost;

        TlsSocketFactory(final SSLSocketFactory factory, final boolean verifyHost) {
            this.factory = factory;
            this.verifyHost = verifyHost;
        }

        @Override
        public Socket createSocket(final HttpParams params) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(final Socket socket, final InetSocketAddress remote, final InetSocketAddress local,
                                    final HttpParams params) throws IOException {
            final Socket plain = socket == null ? new Socket() : socket;
            if (local != null) {
                plain.bind(local);
            }
            plain.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
            plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            return createLayeredSocket(plain, remote.getHostName(), remote.getPort(), params);
        }

        @Override
        public Socket createLayeredSocket(final Socket socket, final String target, final int port, final HttpParams params)
                throws IOException {
            final SSLSocket tls = (SSLSocket) factory.createSocket(socket, target, port, true);
            if (verifyHost) {
                final SSLParameters parameters = tls.getSSLParameters();
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                tls.setSSLParameters(parameters);
            }
            tls.startHandshake();
            return tls;
        }

        @Override
        public boolean isSecure(final Socket socket) {
            return true;
        }
    }
}

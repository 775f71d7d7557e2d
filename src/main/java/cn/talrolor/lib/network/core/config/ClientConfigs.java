/*
 * Builds the TLS socket factory and its trust manager for OkHttp from optional pinned server
 * certificates and an optional PKCS12 client key. create loads the certificates into a fresh
 * in-memory trust store, or falls back to the system trust store. It then adds client key managers
 * when a key store is given. Both pieces are returned together because OkHttp needs the factory
 * and the matching X509TrustManager.
 */
package cn.talrolor.lib.network.core.config;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * OkHttp 的 SSL 配置
 */
public class ClientConfigs {

    /**
     * SSLSocketFactory 与 X509TrustManager 配对
     */
    public static class ClientConfigPair {
        /**
         * Fields are public and mutable; first is the socket factory from the same SSLContext that
         * uses second.
         */
        public SSLSocketFactory first;
        public X509TrustManager second;

        ClientConfigPair(SSLSocketFactory first, X509TrustManager second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * @param certificates 信任的服务端证书(X.509), 为null时使用系统信任的证书
     * @param clientKeyStore 客户端证书(PKCS12), 为null时不做双向认证
     * @param password 客户端证书密码
     */
    public static ClientConfigPair create(InputStream[] certificates, InputStream clientKeyStore, String password) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            if (certificates != null && certificates.length > 0) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store to fill with the given certificates.
                trustStore.load(null, null);
                int index = 0;
                for (InputStream is : certificates) {
                    Certificate cert = cf.generateCertificate(is);
                    // Aliases are the positions "0", "1" and so on, so each certificate gets its
                    // own entry.
                    trustStore.setCertificateEntry(String.valueOf(index++), cert);
                    // Each stream is closed once its certificate is parsed, so callers must not
                    // reuse these streams.
                    is.close();
                }
                tmf.init(trustStore);
            } else {
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                tmf.init((KeyStore) null);
            }
            TrustManager[] trustManagers = tmf.getTrustManagers();
            // Exactly one X509TrustManager is required, since it is returned for OkHttp to pair
            // with the factory.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            KeyManager[] keyManagers = null;
            if (clientKeyStore != null) {
                // A null password is treated as empty; the client key stream is read but not
                // closed here.
                char[] pwd = password == null ? new char[0] : password.toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(clientKeyStore, pwd);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, pwd);
                keyManagers = kmf.getKeyManagers();
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // With null key managers no client certificate is offered, so only the server is
            // authenticated.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, new SecureRandom());
            return new ClientConfigPair(sslContext.getSocketFactory(), trustManager);
        } catch (Exception e) {
            // Every failure, such as a bad certificate, a wrong password or the trust-manager
            // check above, surfaces as this unchecked exception with the cause kept.
            throw new IllegalStateException("SSL config failed", e);
        }
    }
}

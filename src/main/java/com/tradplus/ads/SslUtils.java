/*
 * Builds TLS pieces for HTTPS connections: a hostname verifier, and an SSLSocketFactory whose
 * trust manager checks server chains against the platform's default trust store. That trust
 * manager then rejects issuers listed in excludedHosts. The same excludedHosts array is matched
 * against both hostnames and issuer distinguished-name strings. It starts empty, so as initialised
 * it rejects nothing.
 */
package com.tradplus.ads;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SslUtils {
    private static String[] excludedHosts = new String[0]; // 不信任的证书


    /**
     * Rejects a null or empty hostname and any listed one, then defers to the default
     * HttpsURLConnection verifier, so the certificate must still match the host.
     */
    public static HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (TextUtils.isEmpty(hostname))
                    return false;
                if (Arrays.asList(excludedHosts).contains(hostname))
                    return false;
                // 证书还须与主机名匹配
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * Returns null if the "SSL" protocol lookup or the context init fails, so callers must check
     * the result before use.
     */
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            TrustManager[] trustManagers = new TrustManager[]{new TrustAllManager()};

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 系统默认的证书校验器
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }


    public static class TrustAllManager implements X509TrustManager {
        @SuppressLint("TrustAllX509TrustManager")
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Throws only when the auth type is empty or the chain is null; the certificates
            // themselves are not inspected.
            if (TextUtils.isEmpty(authType) || chain == null)
                throw new CertificateException();
        }

        @SuppressLint("TrustAllX509TrustManager")
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // For a chain of at least one certificate, the platform check runs first and throws on
            // an untrusted chain. Only after that is the issuer name compared with excludedHosts.
            if (null != chain && chain.length >= 1) {
                // 先按系统信任的根证书校验证书链
                platformTrustManager().checkServerTrusted(chain, authType);
                // Reads the issuer, not the subject, of the first certificate in the chain.
                Principal subjectDN = chain[0].getIssuerDN();
                if (null != subjectDN) {
                    final String subjectDNName = subjectDN.getName();
                    if (!TextUtils.isEmpty(subjectDNName) && Arrays.asList(excludedHosts).contains(subjectDNName)) {
                        throw new CertificateException();
                    }
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array names no specific accepted issuers.
            return new X509Certificate[0];
        }

    }

}

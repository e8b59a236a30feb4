package com.jalnefen.smcipmitool.kvm;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TLSConnection {

    private static final TrustAllManager trustAll = new TrustAllManager();

    public static void build() throws KeyManagementException, NoSuchAlgorithmException {
        final HostnameVerifier hostnameVerifier = (s, sslSession) -> true;
        TrustManager[] trustAllCerts = new TrustManager[]{trustAll};
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");

        SSLSessionContext sessionContext = sslContext.getServerSessionContext();
        sessionContext.setSessionTimeout(0); // 0 means no session timeout limit

        // Create an ssl socket factory with our all-trusting manager
        sslContext.init(null, trustAllCerts, new SecureRandom());
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

        HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
    }

    private static class TrustAllManager implements TrustManager, X509TrustManager {

        /**
         * Returns null; no accepted issuers are listed.
         */
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        /**
         * Don't throw exceptions to induce blindly trusting of all client chains.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) {
            // Do nothing, meaning we've blindly trusted. No exceptions.
        }

        /**
         * Don't throw exceptions to induce blindly trusting of all server chains.
         */
        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) {
            // Do nothing, meaning we've blindly trusted. No exceptions.
        }
    }
}

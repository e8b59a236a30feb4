/*
 * Builds a TLS SSLContext at construction and initialises it with a single X509TrustManager whose
 * two checks do nothing and whose issuer list is empty. Both createSocket overrides hand the work
 * to that context's socket factory instead of the Apache parent's. The truststore argument only
 * reaches the parent constructor; sockets made through the overrides use the private context.
 */
package com.jalnefen.smcipmitool.kvm;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A TLS socket factory that accepts any server certificate, for a BMC whose certificate is
 * self-signed.
 */
public class IPMISSLSocketFactory extends SSLSocketFactory {

	/**
	 * Created in the field initialiser, before the constructor body runs; getInstance can throw
	 * NoSuchAlgorithmException, which the constructor declares.
	 */
	private final SSLContext mSslContext = SSLContext.getInstance("TLS");

	public IPMISSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		TrustManager tm = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};

		// Null key managers mean no client certificate is offered, and a null SecureRandom lets
		// the provider choose its default source.
		mSslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return mSslContext.getSocketFactory().createSocket();
	}
}

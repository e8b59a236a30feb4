/*
 * Builds a new Apache HttpClient for each caller, with a custom TLS socket factory limited to the
 * TLSv1 and TLSv1.2 protocols, the default cookie spec, and a new empty cookie store. Subclasses
 * keep their connection settings in the protected config field and call one of the two builders
 * once per request, closing the client afterwards. The two builders differ only in whether
 * connect, connection-request and socket timeouts are set.
 */
package com.velvera.redfish;

import com.velvera.ipmi.IPMIInterfaceConfig;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import org.apache.http.client.CookieStore;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.TrustStrategy;

public class AuthClient {
	/**
	 * Connection settings filled in by subclasses; neither builder here reads it.
	 */
	protected IPMIInterfaceConfig config;
	
	public CloseableHttpClient prepareHttpClient() throws Exception {
		SSLConnectionSocketFactory sslsf = null;

		SSLContextBuilder builder = new SSLContextBuilder();
		builder.loadTrustMaterial(null, new TrustStrategy() {
			public boolean isTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
				return true;
			}
		});
		SSLContext sslContext = builder.build();
		SSLParameters sslParameters = sslContext.getSupportedSSLParameters();
		// No suite is filtered out: the factory below is offered every cipher suite this context
		// supports, within the two protocol versions it lists.
		String[] cypherSuites = sslParameters.getCipherSuites();

		// builder.build() runs a second time here, so the factory gets a separate SSLContext from
		// the one queried above; only the cipher list is carried over from it.
		sslsf = new SSLConnectionSocketFactory(builder.build(), new String[] { "TLSv1", "TLSv1.2" }, cypherSuites,
				SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

		RequestConfig reqConfig = RequestConfig.custom().setCookieSpec(CookieSpecs.DEFAULT).build();
		CookieStore cookieStore = new BasicCookieStore();
		HttpClientContext ctx = HttpClientContext.create();
		ctx.setAttribute(org.apache.http.client.protocol.HttpClientContext.COOKIE_STORE, cookieStore);

		// The cookie store belongs to the returned client only, so cookies do not carry over
		// between clients built by separate calls.
		return HttpClients.custom().setDefaultRequestConfig(reqConfig).setDefaultCookieStore(cookieStore)
				.setSSLSocketFactory(sslsf).build();
	}

	/**
	 * timeout is in seconds, and each of the three limits becomes timeout*1000 milliseconds, e.g.
	 * 120 gives 120000 ms; values above 2147483 overflow the int multiplication.
	 */
	public CloseableHttpClient prepareHttpClient(int timeout) throws Exception {
		SSLConnectionSocketFactory sslsf = null;

		SSLContextBuilder builder = new SSLContextBuilder();
		builder.loadTrustMaterial(null, new TrustStrategy() {
			public boolean isTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
				return true;
			}
		});
		SSLContext sslContext = builder.build();
		SSLParameters sslParameters = sslContext.getSupportedSSLParameters();
		String[] cypherSuites = sslParameters.getCipherSuites();

		sslsf = new SSLConnectionSocketFactory(builder.build(), new String[] { "TLSv1", "TLSv1.2" }, cypherSuites,
				SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

		RequestConfig reqConfig = RequestConfig.custom().setCookieSpec(CookieSpecs.DEFAULT).setConnectTimeout(timeout*1000).setConnectionRequestTimeout(timeout*1000).setSocketTimeout(timeout*1000).build();
		CookieStore cookieStore = new BasicCookieStore();
		HttpClientContext ctx = HttpClientContext.create();
		ctx.setAttribute(org.apache.http.client.protocol.HttpClientContext.COOKIE_STORE, cookieStore);

		return HttpClients.custom().setDefaultRequestConfig(reqConfig).setDefaultCookieStore(cookieStore)
				.setSSLSocketFactory(sslsf).build();
	}

	
}

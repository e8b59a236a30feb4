/*
 * Sends GET and PATCH requests through one OkHttp client built in the constructor, using the
 * socket factory, trust manager and hostname verifier from the parent class. Requests go out
 * without credentials. When the server answers 401, the authenticator adds a Basic header and
 * retries, stopping after two retries. Each call stores the body and status code in fields that
 * getResponseString and the return value expose.
 */
package com.velvera.redfish;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIInterfaceConfig;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Authenticator;
import okhttp3.ConnectionSpec;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

public class BasicAuthForAndroid extends AuthUtilsForAndroid{
	private String responseString;
	private int statusCode;
	private final OkHttpClient client;
	private String username;
	private String password;

	/**
	 * Counts the given response plus every earlier one in its priorResponse chain, e.g. 2 for a
	 * second 401 received after one retry.
	 */
	private int responseCount(Response response) {
		int result = 1;
		while ((response = response.priorResponse()) != null) {
			result++;
		}
		return result;
	}

	public BasicAuthForAndroid(IPMIInterfaceConfig config)
	{
		username=config.getUserName();
		password=config.getPassword();
		
		// createSSLSocketFactory assigns mTrustManager; Java evaluates arguments left to right, so
		// the field is already set when it is passed next to the factory.
		client = new OkHttpClient.Builder()
				.sslSocketFactory(createSSLSocketFactory(), mTrustManager)
				.hostnameVerifier(new AuthUtilsForAndroid.TrustAllVerifier())
				.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS))
				.authenticator(new Authenticator() {
					@Override
					public Request authenticate(Route route, Response response) {

						// The third consecutive 401 gets null, which ends the retries and returns
						// that 401 response to the caller.
						if (responseCount(response) >= 3) {
							return null; // If we've failed 3 times, give up.
						}
						String credential = Credentials.basic(username, password);
						return response.request().newBuilder().header("Authorization", credential).build();
					}
				})
				.build();
	}


	public int send_https_get(String urlMapping) throws Exception {

		Request request = new Request.Builder()
				.url(urlMapping)
				.build();

		try {
			Response response = client.newCall(request).execute();
			// string() reads the whole body into memory and closes it.
			responseString = response.body().string();
			statusCode = response.code();
			if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
				System.out.println("[ BMC -> YOU : " + statusCode + "  " + responseString + "]");
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return statusCode;
	}

	public String getResponseString() {
		return responseString;
	}
	public int send_https_patch(String urlMapping, String sPayload) throws Exception  {
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		// The charset in the media type makes the payload encode as UTF-8.
		RequestBody body = RequestBody.create(sPayload, JSON);

		Request request = new Request.Builder()
				.patch(body)
				.url(urlMapping)
				.addHeader("Accept", "application/json; */*")
				.build();

		try {
			Response response = client.newCall(request).execute();
			responseString = response.body().string();
			statusCode = response.code();
			if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
				System.out.println("[ BMC -> YOU : " + statusCode + "  " + responseString + "]");
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return statusCode;
	}

}

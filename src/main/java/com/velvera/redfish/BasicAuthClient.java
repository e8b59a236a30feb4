/*
 * Sends Redfish-style HTTPS requests (GET, POST, PATCH, DELETE, file upload and download) with a
 * Basic Authorization header built once from the configured user name and password. Each send
 * method builds a new client through the inherited builders and executes one request. It records
 * the status code, the response body and, for some methods, the headers in instance fields, then
 * closes response and client and returns the status code. Callers read the results through the
 * getters after a send, and the next send overwrites them, so one instance cannot serve concurrent
 * requests. The upload variants wrap their entity so that the bytes written to the socket drive a
 * percentage progress callback.
 */
package com.velvera.redfish;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public class BasicAuthClient extends AuthClient {

	/**
	 * Only the GET, probe, POST, download and multipart-update sends refresh this; after a PATCH,
	 * DELETE or octet-stream upload it still holds the headers of an earlier request.
	 */
	private Header[] responseHeaders;
	private String responseString;
	private int statusCode;
	/**
	 * Set only by resetURL and read only by printResult.
	 */
	private String currentURL;
	/**
	 * Base64 of "user:password", computed once in the constructor, e.g. user "a" and password "b"
	 * give "a:b" and then "YTpi"; later changes to the config are not seen.
	 */
	private String token;

	public BasicAuthClient(IPMIInterfaceConfig config) {
		this.config = config;
		// getBytes() uses the platform default charset, so non-ASCII credentials encode
		// differently depending on the platform.
		token = Base64.getEncoder().encodeToString((config.getUserName() + ":" + config.getPassword()).getBytes());
	}
	
	public int send_https_get(String urlMapping) throws Exception {
		// Defaults the timeout to 120 seconds.
		return send_https_get(urlMapping,120);
	}
	
	public int send_https_get(String urlMapping, int timeout) throws Exception {
		CloseableHttpClient httpClient = null;
		// A timeout of zero or less selects the builder without explicit timeouts, which leaves
		// the library defaults in place.
		if(timeout > 0)
			httpClient = prepareHttpClient(timeout);
		else
			httpClient= prepareHttpClient();
		// Clears the body and status before the request, so if execute throws, getResponseString
		// returns an empty string instead of the previous body.
		resetURL(urlMapping);
		HttpGet httpGet = new HttpGet(urlMapping);
		httpGet.setHeader("Authorization", "Basic " + token);
		CloseableHttpResponse httpResponse = null;
		if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
			System.out.println("[ YOU -> BMC : Sending http get " + httpGet.getURI() + "]");
		try {
			httpResponse = httpClient.execute(httpGet);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			responseHeaders = httpResponse.getAllHeaders();
			// The whole body is read into a String, using the entity's declared charset or the
			// library default; this has to happen before the response is closed in finally.
			responseString = EntityUtils.toString(httpResponse.getEntity());
			if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
				System.out.println("[ BMC -> YOU : " + statusCode + "  " + responseString + "]");
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if (httpClient != null)
				httpClient.close();
		}
		return statusCode;
	}

	/**
	 * Works like the one-argument GET, but sets no timeout and sets GlobalDefine.PAUSE_DEBUG to
	 * true without resetting it here. With ignoreExceptionEnabled, an I/O failure such as a
	 * refused connection yields status 400 instead of an exception.
	 */
	public int send_https_probe(String urlMapping, boolean ignoreExceptionEnabled) throws Exception {
		if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
			System.out.println("[ YOU -> BMC : Sending http get " + urlMapping + "]");
		CloseableHttpClient httpClient = prepareHttpClient();
		resetURL(urlMapping);
		HttpGet httpGet = new HttpGet(urlMapping);
		httpGet.setHeader("Authorization", "Basic " + token);
		GlobalDefine.PAUSE_DEBUG = true;
		CloseableHttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpGet);

			statusCode = httpResponse.getStatusLine().getStatusCode();
			responseHeaders = httpResponse.getAllHeaders();
			responseString = EntityUtils.toString(httpResponse.getEntity());
			if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
				System.out.println("[ BMC -> YOU : " + statusCode + "  " + responseString + "]");
		} catch (IOException ex) {
			// Only IOException is caught, so other exceptions propagate whatever the flag says.
			// When the exception is suppressed, the body stays empty from resetURL and
			// responseHeaders keeps its previous value.
			if (ignoreExceptionEnabled == false)
				throw ex;
			statusCode = 400;
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if (httpClient != null)
				httpClient.close();
		}

		return statusCode;
	}

	public int send_https_post(String urlMapping, String sPayload) throws Exception {
		// Defaults the Content-type to application/json.
		return send_https_post(urlMapping, sPayload, "application/json");
	}
	
	public int send_https_post(String urlMapping, String sPayload, String contentType) throws Exception {
		CloseableHttpClient httpClient = prepareHttpClient();
		resetURL(urlMapping);

		HttpPost httpPost = new HttpPost(urlMapping);
		httpPost.setHeader("Authorization", "Basic " + token);
		// An empty payload sends the POST with no entity and no Content-type header; a null
		// payload throws NullPointerException here.
		if (sPayload.length() != 0) {
			// StringEntity(String) encodes as ISO-8859-1, so characters outside that set do not
			// survive. The Content-type header set explicitly on the request is sent in place of
			// the entity's own text/plain type.
			StringEntity body = new StringEntity(sPayload);
			httpPost.setHeader("Content-type", contentType);
			httpPost.setEntity(body);
		}
		if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
			System.out.println("[ YOU -> BMC : Sending http post " + httpPost.getURI() + "]");
		CloseableHttpResponse httpResponse = null;

		try {
			httpResponse = httpClient.execute(httpPost);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			responseHeaders = httpResponse.getAllHeaders();
			responseString = EntityUtils.toString(httpResponse.getEntity());
			if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
				System.out.println("[ BMC -> YOU : " + statusCode + "  " + responseString + "]");
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if (httpClient != null)
				httpClient.close();
		}

		return statusCode;
	}
	
	/**
	 * POSTs with no body and streams a successful response body into the file at savePath,
	 * overwriting any existing file; responseString stays empty for this call.
	 */
	public int send_http_post_download(String urlMapping, String savePath) throws Exception {
		CloseableHttpClient httpClient = prepareHttpClient();
		resetURL(urlMapping);
		HttpPost httpPost = new HttpPost(urlMapping);
		httpPost.setHeader("Authorization", "Basic " + token);
		httpPost.setHeader("Content-type", "application/json");

		if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
			System.out.println("[ YOU -> BMC : Sending http post " + httpPost.getURI() + "]");
		CloseableHttpResponse httpResponse = null;

		try {
			httpResponse = httpClient.execute(httpPost);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			responseHeaders = httpResponse.getAllHeaders();
			HttpEntity entity = httpResponse.getEntity();
			if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
				System.out.println("[ BMC -> YOU : " + statusCode + "]");
			// Only statuses 200 to 210 inclusive count as success. For any other, e.g. 404, the
			// method returns before the file is created, and the outer finally still closes
			// response and client.
			if (statusCode < 200 || statusCode > 210) // check if it is "OK"
				return statusCode;
			InputStream inputStream = entity.getContent();
			FileOutputStream fileOutputStream = new FileOutputStream(new File(savePath));
			try {
				// Copies the body in 1 KB chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[1024];
				int num = 0;
				while ((num = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, num);
				}
			} catch (Exception e) {
				// A read or write failure is rethrown unchecked with the original exception
				// attached as the cause.
				throw new RuntimeException("error writing zip file, error message : " + e.getMessage(), e);
			} finally {
				try {
					fileOutputStream.close();
					inputStream.close();
				} catch (Exception e) {
				}
			}

		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if (httpClient != null)
				httpClient.close();
		}

		return statusCode;
	}
	/**
	 * Sends the raw file as an application/octet-stream body and reports upload percent to
	 * progress. It does not call resetURL: it clears statusCode and responseString itself, so
	 * currentURL keeps the URL of the previous request.
	 */
	public int send_https_post_uploadFile(String urlMapping, String uploadFilePath,IPMIDCMOEMCommand.Progress progress) throws Exception
	{
		statusCode=0;
		responseString="";
		CloseableHttpClient httpClient = prepareHttpClient();
		
		HttpPost httpPost = new HttpPost(urlMapping);
		httpPost.setHeader("Authorization", "Basic " + token);
		
		HttpEntity sourceEntity = new FileEntity(new File(uploadFilePath),ContentType.APPLICATION_OCTET_STREAM);
		ProgressListener listener=new BasicAuthClient.ProgressListener() {
			@Override
			public void progress(float percent) {
				// The float percent is truncated to int, e.g. 99.9 is reported as 99.
				progress.setValue((int)percent);
			}
		};
		ProgressEntityWrapper wrapper=new ProgressEntityWrapper(sourceEntity,listener);
		httpPost.setEntity(wrapper);
		
		if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
			System.out.println("[ YOU -> BMC : Sending http post " + httpPost.getURI() + "]");
		CloseableHttpResponse response = null;
		
		try {
			response = httpClient.execute(httpPost);
			statusCode = response.getStatusLine().getStatusCode();
			responseString = EntityUtils.toString(response.getEntity());
			if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
				System.out.println("[ BMC -> YOU : " + statusCode + "  " + responseString + "]");
		} finally {
			if (response != null)
				response.close();
			if (httpClient != null)
				httpClient.close();
		}		
		return statusCode;
	}
	
	/**
	 * Multipart POST with two parts: "UpdateParameters" carries jsonPayload as application/json
	 * and "UpdateFile" carries the file. This variant does no progress reporting.
	 */
	public int send_https_post_uploadFile(String urlMapping, String jsonPayload, String uploadFilePath) throws Exception
	{
		CloseableHttpClient httpClient = prepareHttpClient();
		resetURL(urlMapping);
		
		HttpPost httpPost = new HttpPost(urlMapping);
		httpPost.setHeader("Authorization", "Basic " + token);
		
		FileBody fileBody = new FileBody(new File(uploadFilePath));
		StringBody stringBody = new StringBody(jsonPayload,ContentType.APPLICATION_JSON);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE );
		builder.addPart("UpdateParameters", stringBody);
		builder.addPart("UpdateFile",fileBody);
		httpPost.setEntity(builder.build());	
		if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
			System.out.println("[ YOU -> BMC : Sending http post " + httpPost.getURI() + "]");
		CloseableHttpResponse response = null;
		
		try {
			response = httpClient.execute(httpPost);
			statusCode = response.getStatusLine().getStatusCode();
			responseString = EntityUtils.toString(response.getEntity());
			if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
				System.out.println("[ BMC -> YOU : " + statusCode + "  " + responseString + "]");
		} finally {
			if (response != null)
				response.close();
			if (httpClient != null)
				httpClient.close();
		}		
		return statusCode;
	}
	
	/**
	 * Multipart update with progress reporting. The "UpdateFile" part is always added, and
	 * "UpdateParameters" only when jsonPayload is non-null and non-empty. It does not call
	 * resetURL, so if execute fails the fields keep the previous request's values.
	 */
	public int post_https_Update_multipart(String sUrlMapping, String sUpdateFile, String jsonPayload, IPMIDCMOEMCommand.Progress progress) throws Exception
	{
		CloseableHttpClient httpclient = prepareHttpClient();
		HttpPost httppost = new HttpPost(sUrlMapping);
		httppost.setHeader("Authorization", "Basic " + token);
		
		FileBody fileBody = new FileBody(new File(sUpdateFile));
		HttpEntity sourceEntity = null;
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE );
		builder.addPart("UpdateFile",fileBody);
		if(!(jsonPayload==null||jsonPayload.isEmpty())){
			StringBody stringBody = new StringBody(jsonPayload,ContentType.APPLICATION_JSON);
			builder.addPart("UpdateParameters", stringBody);
		}
		sourceEntity = builder.build();
		ProgressListener listener=new BasicAuthClient.ProgressListener() {
			@Override
			public void progress(float percent) {
				progress.setValue((int)percent);	
			}
		};
		// The percentage is measured against the length of the whole multipart entity, boundaries
		// and the JSON part included, not against the file size alone.
		ProgressEntityWrapper wrapper = new ProgressEntityWrapper(sourceEntity,listener);
		httppost.setEntity(wrapper);	
		if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
			System.out.println("[ YOU -> BMC : Sending http post " + httppost.getURI() + "]");
		CloseableHttpResponse response = null;
		try {
			response =  httpclient.execute(httppost );
			statusCode = response.getStatusLine().getStatusCode();
			responseHeaders = response.getAllHeaders();
			responseString = EntityUtils.toString(response.getEntity());
			if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
				System.out.println("[ BMC -> YOU : " + statusCode+ "  "+responseString+ "]");
		} finally {
			if (response != null)
				response.close();
			// No null check is needed here: prepareHttpClient either returns a client or throws
			// before the try is entered.
			httpclient.close();
		}
		return statusCode;
	}
	
	/**
	 * Always sends application/json, with an ISO-8859-1 encoded entity when the payload is
	 * non-empty. Unlike GET and POST, it leaves responseHeaders untouched.
	 */
	public int send_https_patch(String urlMapping, String sPayload) throws Exception {
		CloseableHttpClient httpClient = prepareHttpClient();
		resetURL(urlMapping);

		HttpPatch httpPatch = new HttpPatch(urlMapping);
		httpPatch.setHeader("Authorization", "Basic " + token);
		if (sPayload.length() != 0) {
			StringEntity body = new StringEntity(sPayload);
			httpPatch.setHeader("Content-type", "application/json");
			httpPatch.setEntity(body);
		}
		if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
			System.out.println("[ YOU -> BMC : Sending http patch " + httpPatch.getURI() + "]");
		CloseableHttpResponse httpResponse = null;

		try {
			httpResponse = httpClient.execute(httpPatch);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			responseString = EntityUtils.toString(httpResponse.getEntity());
			if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
				System.out.println("[ BMC -> YOU : " + statusCode + "  " + responseString + "]");
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if (httpClient != null)
				httpClient.close();
		}

		return statusCode;
	}
	
	/**
	 * Same as the two-argument PATCH, but encodes the payload with the named charset, e.g.
	 * "UTF-8". An unknown name fails while the entity is built, before any request is sent.
	 */
	public int send_https_patch(String urlMapping, String sPayload, String encoding) throws Exception {
		CloseableHttpClient httpClient = prepareHttpClient();
		resetURL(urlMapping);

		HttpPatch httpPatch = new HttpPatch(urlMapping);
		httpPatch.setHeader("Authorization", "Basic " + token);
		if (sPayload.length() != 0) {
			StringEntity body = new StringEntity(sPayload, encoding);
			httpPatch.setHeader("Content-type", "application/json");
			httpPatch.setEntity(body);
		}
		if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
			System.out.println("[ YOU -> BMC : Sending http patch " + httpPatch.getURI() + "]");
		CloseableHttpResponse httpResponse = null;

		try {
			httpResponse = httpClient.execute(httpPatch);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			responseString = EntityUtils.toString(httpResponse.getEntity());
			if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
				System.out.println("[ BMC -> YOU : " + statusCode + "  " + responseString + "]");
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if (httpClient != null)
				httpClient.close();
		}

		return statusCode;
	}
	
	/**
	 * Sends no body; responseHeaders is not refreshed.
	 */
	public int send_https_delete(String urlMapping) throws Exception {
		CloseableHttpClient httpClient = prepareHttpClient();
		resetURL(urlMapping);
		HttpDelete httpDelete = new HttpDelete(urlMapping);
		httpDelete.setHeader("Authorization", "Basic " + token);
		if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
			System.out.println("[ YOU -> BMC : Sending http delete " + httpDelete.getURI() + "]");
		CloseableHttpResponse httpResponse = null;

		try {
			httpResponse = httpClient.execute(httpDelete);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			responseString = EntityUtils.toString(httpResponse.getEntity());
			if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
				System.out.println("[ BMC -> YOU : " + statusCode + "  " + responseString + "]");
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if (httpClient != null)
				httpClient.close();
		}
		return statusCode;
	}

	
	public String getResponseString() {
		return responseString;
	}

	public Header[] getResponseHeader() {
		return responseHeaders;
	}

	private void resetURL(String urlMapping) {
		this.responseString = "";
		this.currentURL = urlMapping;
		this.statusCode = 0;
	}

	public void printResult() {
		System.out.println("URL:" + currentURL);
		System.out.println("Redfish StatusCode:" + statusCode);
	}

	public static interface ProgressListener{
		  void progress(float percent);
		}

	/**
	 * Passes every write through to the wrapped stream and, after each write, reports the bytes
	 * transferred so far as a percentage of totalBytes.
	 */
	public static class CountingOutputStream extends FilterOutputStream
	{
	private final ProgressListener listener;
	private long transferred;
	private long totalBytes;
	public CountingOutputStream(final OutputStream out, final ProgressListener listener, long totalBytes)
	{
	super(out);
	this.listener = listener;
	transferred = 0;
	this.totalBytes = totalBytes;
	}

	/**
	 * Overridden so that an array goes to the underlying stream in one call rather than through
	 * FilterOutputStream's byte-by-byte loop, giving one callback per chunk instead of one per
	 * byte.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
	out.write(b, off, len);
	this.transferred += len;
	this.listener.progress(getCurrentProgress());
	}

	public void write(int b) throws IOException {
	out.write(b);
	this.transferred++;
	this.listener.progress(getCurrentProgress());
	}

	private float getCurrentProgress()
	{
	// Example: 512 of 2048 bytes gives 25.0. With totalBytes of 0, the float division gives NaN
	// before any byte is written and Infinity after; an unknown length of -1 gives negative
	// values.
	return ((float)this.transferred / this.totalBytes) * 100;
	}
	}

	/**
	 * Non-static inner class, so it is created through a BasicAuthClient instance. Content, length
	 * and type all come from the wrapped entity; only writeTo is intercepted.
	 */
	public class ProgressEntityWrapper extends HttpEntityWrapper
	{
	ProgressListener listener;
	public ProgressEntityWrapper(HttpEntity entity,ProgressListener listener)
	{
	super(entity);
	this.listener = listener;
	}

	public void writeTo(OutputStream out)throws IOException
	{
	// Each writeTo call creates a new counter, so writing the entity a second time starts again
	// from 0 percent.
	super.writeTo(new CountingOutputStream(out, this.listener, getContentLength()));
	}
	}
	
}

/*
 * Updates a BMC's firmware over its web interface and reads firmware versions out of image files.
 * The flash method picks a file parser from the system GUID fetched by IP. It compares the file's
 * version with the running one read over an IPMI session, then hands off to flashWorker.
 * flashWorker logs in over HTTP or HTTPS, uploads the image as a multipart form and polls update
 * progress until the BMC resets. Each checkFirmwareVersion variant scans the image for a fixed
 * marker block and formats two or three of its bytes as the version string. Progress and messages
 * flow back through Progress callbacks that this class implements itself and prints through its
 * MOut.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.TrustStrategy;
import org.apache.http.util.EntityUtils;

/**
 * Acts both as the updater and as its own Progress sink: flash wires a fresh instance to itself,
 * so flashWorker's progress calls land in setValue and message below and are printed through mout.
 */
public class ATENFlash implements IPMIDCMOEMCommand.Progress {
	public static final String FLASH_VERSION = "V2.0";
	/**
	 * Output sink for every progress arrow and message; defaults to MOut.G() and is replaced by
	 * setMOut, which flash uses to pass its own sink to the worker instance.
	 */
	MOut mout = MOut.G();
	/**
	 * Sent unchanged as the preserve_config form part of the upload; defaults to 1 and flash
	 * overwrites it with its preserveConfig argument.
	 */
	int preserveConfigFlag = 1;
	
	public int getPreserveConfigFlag() {
		return preserveConfigFlag;
	}

	public void setPreserveConfigFlag(int preserveConfigFlag) {
		this.preserveConfigFlag = preserveConfigFlag;
	}

	public void setMOut(MOut mout) {
		this.mout = mout;
	}

	/**
	 * Receiver of progress and messages during flashWorker; it must be set before flashWorker
	 * runs, since it is dereferenced there without a null check.
	 */
	IPMIDCMOEMCommand.Progress progress;

	/**
	 * Switches HttpClient wire and header logging on or off through java.util.logging levels and
	 * commons-logging SimpleLog system properties. Being static and process-wide, a call affects
	 * every HTTP client in the JVM, and flashWorker turns logging off at its start.
	 */
	public static void setEnableDebugMessage(boolean enableDebug){
		if(enableDebug){
			java.util.logging.Logger.getLogger("org.apache.http.wire").setLevel(java.util.logging.Level.FINEST);
			java.util.logging.Logger.getLogger("org.apache.http.headers").setLevel(java.util.logging.Level.FINEST);

			System.setProperty("org.apache.commons.logging.Log",
					"org.apache.commons.logging.impl.SimpleLog");
			System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
			System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "debug");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "debug");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers", "debug");
		}
		else{
			java.util.logging.Logger.getLogger("org.apache.http.wire").setLevel(java.util.logging.Level.OFF);
			java.util.logging.Logger.getLogger("org.apache.http.headers").setLevel(java.util.logging.Level.OFF);

			System.setProperty("org.apache.commons.logging.Log",
					"org.apache.commons.logging.impl.SimpleLog");
			System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "false");
			System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "ERROR");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "ERROR");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers", "ERROR");
		}
	}
	
	/**
	 * Runs the web update in fixed order: reachability check, root page, login, token fetch,
	 * entering update mode, upload, progress polling, then waiting for the BMC to come back. The
	 * cookie store picks up the session cookie at login and every later request relies on it, so
	 * the steps cannot be reordered. Failures before progress is reported throw; after that, poll
	 * failures are read as the BMC restarting.
	 */
	public void flashWorker(String ip, String userName, String password, String filePath, boolean useHttps) throws Exception
	{
		boolean isIPv6 = StunnelUtility.isIPv6(ip);

		setEnableDebugMessage(false);
		String protocol = "http";
		CloseableHttpClient httpclient;
		CloseableHttpResponse response;
		
		if(useHttps)
		{
			protocol = "https";
		}

		// accept any server certificate and host name
		SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
		sslContextBuilder.loadTrustMaterial(null, new TrustStrategy() {
			public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				return true;
			}
		});			
		// A first context is built only to read the supported cipher suites, so the socket factory
		// offers every suite the provider supports rather than its default enabled set.
		SSLParameters sslParameters = sslContextBuilder.build().getSupportedSSLParameters();
		String[] cs = sslParameters.getCipherSuites();			
		
		SSLContext sslContext = sslContextBuilder.build();
	 	// Only these two protocol versions are offered; a BMC that accepts neither fails the TLS
	 	// handshake whenever HTTPS is used.
	 	String[] supportedProtocols = {"TLSv1", "TLSv1.2"};
	 	String[] supportedCipherSuites = cs;
		SSLConnectionSocketFactory sf = new SSLConnectionSocketFactory(sslContext, supportedProtocols, supportedCipherSuites, SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

		RequestConfig requestConfig = RequestConfig
				.custom()
				.setCookieSpec(CookieSpecs.DEFAULT)
				.build();

	 	// The same store object is both the client's default store and the context attribute, so
	 	// cookies received by httpclient are visible through clientContext when the IPv6 branches
	 	// copy them into headers.
	 	BasicCookieStore cookieStore = new BasicCookieStore();
	 	HttpClientContext clientContext = HttpClientContext.create();
	 	clientContext.setAttribute(HttpClientContext.COOKIE_STORE, cookieStore);
		
	 	httpclient = HttpClients.custom()
	            .setDefaultRequestConfig(requestConfig)
	            .setDefaultCookieStore(cookieStore)
	            .setSSLSocketFactory(sf)
	            .build();

		// IPv6 literals need brackets inside URLs and Referer headers; an address that already
		// holds a bracket is left as is, so fe80::1 becomes [fe80::1].
		if(isIPv6 && !ip.contains("[")){
			ip = "[" + ip + "]";
		}

		// Value 0 is ignored by setValue, so this prints nothing and leaves valueBak at -1.
		progress.setValue(0);
		
		try{
			InetAddress inetAddr = null;
			inetAddr = InetAddress.getByName(ip);
			
			int i;
			// Up to ten attempts of up to 30 seconds each; i ends at 0 only when all ten fail, and
			// that case returns quietly after a message instead of throwing.
			for(i=10; i>0; i--)
			{
				if(inetAddr.isReachable(30000))
					break;
			}
			
			if(i==0)
			{
				progress.message("Connect Failed");
				return;
			}
			
			String cgiPath = protocol + "://" + RedfishHttpUtils.getUrlIP(ip) + "/";
			// Fetched before login; the body is discarded, but any cookie the BMC sets on this
			// reply stays in the store for the login post.
			HttpGet httpget = new HttpGet(cgiPath);
			response = httpclient.execute(httpget);
			try{
				HttpEntity entity = response.getEntity();
			} finally {
				response.close();
			}
						
			cgiPath = protocol + "://" + RedfishHttpUtils.getUrlIP(ip) + "/cgi/login.cgi";

			HttpPost httppost = new HttpPost(cgiPath);			
			// The same name and password list is reused if the login has to be repeated over
			// HTTPS.
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			nvps.add(new BasicNameValuePair("name", userName));	
			nvps.add(new BasicNameValuePair("pwd", password)); 
			httppost.setEntity(new UrlEncodedFormEntity(nvps));
			// The Referer uses the raw ip string, bracketed for IPv6, rather than the getUrlIP
			// form used in the URL.
			httppost.addHeader("Referer", protocol + "://" + ip);
	
			response = httpclient.execute(httppost);
			try{
				HttpEntity entity = response.getEntity();
				String str = EntityUtils.toString(entity);
				
				// a 301 reply means the BMC only accepts https: log in again over https
				if(response.getStatusLine().getStatusCode() == 301)
				{
					protocol = "https";
					cgiPath = protocol + "://" + RedfishHttpUtils.getUrlIP(ip) + "/cgi/login.cgi";
					httppost = new HttpPost(cgiPath);
					httppost.setEntity(new UrlEncodedFormEntity(nvps));
					httppost.addHeader("Referer", protocol + "://" + ip);					
					response = httpclient.execute(httppost);
					entity = response.getEntity();
					str = EntityUtils.toString(entity);
				}
				
				// Login counts as successful only when the reply body mentions url_name=mainmenu;
				// any other body raises "Authentication failed". After a 301 the body checked is
				// the HTTPS reply, and every later URL keeps the https protocol.
				if(str.indexOf("url_name=mainmenu") == -1)
					throw new Exception("Authentication failed");				
			} finally {
				response.close();
			}

			// This page is read only to find the CSRF token; if its body has no CSRF_TOKEN text
			// the token stays empty and the upload is sent without that header.
			cgiPath = protocol + "://" + RedfishHttpUtils.getUrlIP(ip) + "/cgi/url_redirect.cgi?url_name=sys_info";
			HttpGet httpget1 = new HttpGet(cgiPath);
			response = httpclient.execute(httpget1);

			HttpEntity entity;
			String str="";
			try {
			    entity = response.getEntity();
			    str = EntityUtils.toString(entity);
			} finally {
			    response.close();
			}
			
			String CSRF_TOKEN = "";
			if(str.indexOf("CSRF_TOKEN")!=-1)
			{
				// Skips the name plus two characters, then takes the text between the next pair of
				// double quotes. For a body holding ("CSRF_TOKEN", "abc123") the skip leaves
				// "abc123") and the token becomes abc123.
				String tmpResult = str.substring(str.indexOf("CSRF_TOKEN") + "CSRF_TOKEN".length() + 2);
				CSRF_TOKEN = tmpResult.substring(tmpResult.indexOf("\"") + 1, tmpResult.indexOf("\"",tmpResult.indexOf("\"") + 1));
			}
			
			
			progress.message("Entering update mode... ");
			
			// Requesting this page switches the BMC into update mode; its body is not read, and
			// the ten-second sleep below gives the BMC time before the upload starts.
			cgiPath = protocol + "://" + RedfishHttpUtils.getUrlIP(ip) + "/cgi/url_redirect.cgi?url_name=main_fw_upload";
			HttpGet httpget2 = new HttpGet(cgiPath);
			
			// For IPv6 targets each stored cookie whose name contains SID is also sent as an
			// explicit Cookie header, one header per cookie; the same copy is repeated for the
			// upload and for every poll.
			if(isIPv6)
				for (Cookie cookie : clientContext.getCookieStore().getCookies())  
				    if(cookie.getName().contains("SID"))
				    	httpget2.addHeader("Cookie", cookie.getName()+"="+cookie.getValue());

			response = httpclient.execute(httpget2);
			try {
			    entity = response.getEntity();
			} finally {
			    response.close();
			}
						
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {	}			

			// 9999 is the sentinel that makes setValue print "Done" without touching the arrow
			// count.
			progress.setValue(9999);

			progress.message("Uploading" + (protocol.equals("https") ? "[SSL|TLS]" : "") + "... ");

			cgiPath = protocol + "://" + RedfishHttpUtils.getUrlIP(ip) + "/cgi/firmware_upload.cgi";

			HttpPost httppost1 = new HttpPost(cgiPath);
			File fileupload = new File(filePath);
			FileBody bin = new FileBody(fileupload);		
			ContentType contentType = ContentType.MULTIPART_FORM_DATA;
			// The file type part is the fixed text "3" and the preserve part is preserveConfigFlag
			// as decimal text; both carry the multipart/form-data content type.
			StringBody stringbodyType = new StringBody("3", contentType);
			StringBody stringbodyPreserveConfig = new StringBody(""+preserveConfigFlag, contentType);				
			// Browser-compatible mode writes the parts the way a web form does; the image goes in
			// the part named FS_Whatever, with the local file's name as its file name.
			HttpEntity httpentity = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
				    .addPart("FileType", stringbodyType)
				    .addPart("preserve_config", stringbodyPreserveConfig)
				    .addPart("FS_Whatever", bin)
				    .build();
			
			httppost1.setEntity(httpentity);

			if(isIPv6)
				for (Cookie cookie : clientContext.getCookieStore().getCookies())  
				    if(cookie.getName().contains("SID"))
				    	httppost1.addHeader("Cookie", cookie.getName()+"="+cookie.getValue());

			httppost1.addHeader("Referer", protocol + "://" + ip);	
						
			// The header is added only when a token was found on the sys_info page.
			if(CSRF_TOKEN.length() != 0)
				httppost1.addHeader("CSRF_TOKEN", CSRF_TOKEN);

			response = httpclient.execute(httppost1);			

			// A 403 or 500 reply aborts before the body is read; any other status code falls
			// through to the body text checks below.
			if(response.getStatusLine().getStatusCode() == 403)
			{
				response.close();
				throw new Exception("CSRF authentification failed");
			}

			if(response.getStatusLine().getStatusCode() == 500)
			{
				response.close();
				throw new Exception("BMC internal server error");
			}
			
			try 
			{
			    entity = response.getEntity();
			    str = EntityUtils.toString(entity);
			} finally {
			    response.close();
			}
			
			// The BMC reports rejections in the reply body, so each known phrase is mapped to an
			// exception; a body with none of them is taken as an accepted upload.
			if(str.indexOf("Update package type mismatch!") != -1)
				throw new Exception("Update package type mismatch! Please select the correct type and try again!");

			if(str.indexOf("Another user is updating!") != -1)
				throw new Exception("Another user is updating! Please wait for the BMC to restart!");

			if(str.indexOf("This update package is not compatible") != -1)
				throw new Exception("This update package is not compatible with your system configuration.");

			if(str.indexOf("Update package verification failed!") != -1)
				throw new Exception("Update package verification failed!");

			if(str.indexOf("downgrade to this update package version!") != -1)
				throw new Exception("Can't downgrade to this update package version!");

			progress.setValue(9999);

			progress.message("Updating ");
			// percent holds the last reported progress, retryCount counts replies without a
			// percent element over the whole loop, and recvCount counts consecutive failures after
			// progress has started; a parsed reply resets recvCount only.
			int recvCount=0,retryCount=0,percent = 0;

			while(percent != 100)
			{
				Exception error;
				try
				{
					cgiPath = protocol + "://" + RedfishHttpUtils.getUrlIP(ip) + "/cgi/upgrade_process.cgi";
					HttpGet httpget4 = new HttpGet(cgiPath);
					if(isIPv6)
						for (Cookie cookie : clientContext.getCookieStore().getCookies())
						    if(cookie.getName().contains("SID"))
						    	httpget4.addHeader("Cookie", cookie.getName()+"="+cookie.getValue());					

					// Each poll reply is read straight to text; a connection failure here, as
					// while the BMC restarts, lands in the catch below like a parse error.
					str = EntityUtils.toString(httpclient.execute(httpget4).getEntity());
					
					// the reply carries the progress in a <percent> element
					if (str.indexOf("<percent") > 0 && str.indexOf("</percent>") > 0) {
						// The value is the trimmed text between the first '>' after <percent and
						// </percent>, so a reply holding <percent> 42 </percent> sets progress to
						// 42; non-numeric text throws NumberFormatException into the catch.
						String strSnippet = str.substring(str.indexOf("<percent"));
						percent = Integer.valueOf(strSnippet.substring(strSnippet.indexOf('>') + 1, strSnippet.indexOf("</percent>")).trim());
						progress.setValue(percent);					
						Thread.sleep(1000);
						recvCount = 0;
						continue;
					}

					// no progress in the reply: retry a few times before giving up
					if(retryCount++ <= 5)
					{
						Thread.sleep(1000);
						continue;
					}
					throw new Exception("Cannot get update progress. Please retry after 1 minute");
				}
				catch(Exception e)
				{
					error = e;
				}

				// failures before any progress was reported are fatal
				if(percent==0)
					throw error;

				// after repeated failures once the update has started, treat it as finished
				if(recvCount == 2)
				{
					progress.setValue(100);
					break;
				}
				recvCount++;
			}
		

			// percent is 100 only if the BMC itself reported it; leaving through the failure count
			// keeps the lower value and takes the else branch.
			if(percent == 100)
			{
				progress.message("Resetting BMC");
			}				
			else
			{
				progress.message("Wait for BMC reset[" + percent + "] ...");
				
				// Waits three seconds per missing percent, so a loop that stopped at 80 sleeps 3 *
				// 1000 * 20 = 60000 ms, on top of the fixed ten-second wait that follows.
				long t = 3 * 1000 * (100 - percent);
				try { Thread.sleep(t); } catch (InterruptedException e) {}				
			}
			
			try { Thread.sleep(10000); } catch (InterruptedException e) {}

			// Up to twenty reachability checks of 3 seconds each against the address resolved at
			// the start; if none answers, the method still returns normally and only the two
			// messages show it.
			for(i=20; i>0; i--)
			{
				if(inetAddr.isReachable(3000))
					break;
			}
			if(i==0)
			{
				progress.message("BMC IP is unavailable currently. Please check after 2 minutes later");
				progress.message("RoT devices will perform system backup, may need up to 8 minutes to recover.");				
			}
			else{
				progress.message("Done");
			}
		}	
		finally{
			// Runs on every exit, including the early return for an unreachable host and every
			// thrown exception.
			httpclient.close();
		}	

	}

	/**
	 * Passes a null GUID; for files of exactly 16777216 bytes the GUID is not consulted at all.
	 */
	public String checkFirmwareVersion(String filePath) throws Exception
	{
		return checkFirmwareVersion(filePath, null);
	}
	
	/**
	 * Chooses a parser first by file size, then by the GUID checks in order, where the first match
	 * wins. Files of exactly 16777216 bytes go to the X9 parser whatever the GUID; larger files
	 * are dispatched by GUID and throw "Target BMC type error" when nothing matches; smaller files
	 * throw "Invalid firmware".
	 */
	public String checkFirmwareVersion(String filePath, byte[] systemGUID) throws Exception
	{
		File f = new File(filePath);
		
		if(f.length() == 16777216)
		{
			return checkFirmwareVersionX9(filePath);
		}
		else
		{
            if (f.length() > 16777216)
            {
                if(IPMIMessagingCommand.isATENGUID(systemGUID))
                    return checkFirmwareVersionX9(filePath);
                if(IPMIMessagingCommand.isATENAspeedGUID(systemGUID))
                    return checkFirmwareVersionX10(filePath);

                if(IPMIMessagingCommand.isMicroBladeCMMGUID(systemGUID))
                    return checkFirmwareVersionMicroCMM(filePath);
                if(IPMIMessagingCommand.isMicroBladeCMM64MBGUID(systemGUID))
                    return checkFirmwareVersionMicroCMM(filePath);

                if(IPMIMessagingCommand.isMicroBladeNodeGUID(systemGUID))
                    return checkFirmwareVersionMicroBladeNode(filePath);
                if(IPMIMessagingCommand.isATENSuperBladeGUID(systemGUID))
                    return checkFirmwareVersionMicroBladeNode(filePath);

                if(IPMIMessagingCommand.isATENSuperBladeGUID(systemGUID))
                    return checkFirmwareVersionMicroBladeNode(filePath);

                if(IPMIMessagingCommand.isSAS3_946E90GUID(systemGUID))
                    return checkFirmwareVersionSAS_946E90(filePath);

                if(IPMIMessagingCommand.isAST2400GUID(systemGUID))
                    return checkFirmwareVersionAST2400(filePath);

                if(IPMIMessagingCommand.isCB3GUID(systemGUID))
                    return checkFirmwareVersionX10(filePath);

                if(IPMIMessagingCommand.isAST2500GUID(systemGUID))
                    return checkFirmwareVersionAST2500(filePath);

                if(IPMIMessagingCommand.isP8DTUGUID(systemGUID))
                    return checkFirmwareVersionP8(filePath);

                if(IPMIMessagingCommand.is8USuperBladeGUID(systemGUID))
                    return checkFirmwareVersion8USuperBlade(filePath);

                if(IPMIMessagingCommand.isAST2500HW1GUID(systemGUID))
                    return checkFirmwareVersionAST2500HW1(filePath);

                if(IPMIMessagingCommand.isH11GUID(systemGUID))
                    return checkFirmwareVersionH11(filePath);

                if(IPMIMessagingCommand.isPOWER9GUID(systemGUID))
                    return checkFirmwareVersionP9(filePath);

                if(IPMIMessagingCommand.isH12GUID(systemGUID))
                    return checkFirmwareVersionH12(filePath);

                if(IPMIMessagingCommand.isH12RoTGUID(systemGUID))
                	return checkFirmwareVersionH12RoT(filePath);

                if(IPMIMessagingCommand.isNuvotonGUID(systemGUID))
                	return checkFirmwareVersionNuvoton(filePath);

                if(IPMIMessagingCommand.isX11RotGUID(systemGUID))
                	return checkFirmwareVersionX11Rot(filePath);
                
                if(IPMIMessagingCommand.isX12GUID(systemGUID))
                	return checkFirmwareVersionX12(filePath);
                
                if(IPMIMessagingCommand.isX12RoTGUID(systemGUID))
                	return checkFirmwareVersionX12RoT(filePath);
                
                if(IPMIMessagingCommand.isX12RoTHW1GUID(systemGUID))
                	return checkFirmwareVersionX12RoTHW1(filePath);
                
                if (IPMIMessagingCommand.isJBOF2500GUID(systemGUID))
                    return checkFirmwareVersionJBOF2500(filePath);
                
				if (IPMIMessagingCommand.isJBOD2500GUID(systemGUID))
					return checkFirmwareVersionJBOD2500(filePath);

				throw new Exception("Target BMC type error");
            }
		}
		
		throw new Exception("Invalid firmware");
	}	
	
	/**
	 * Reads a 16-byte window 80 bytes before the end of every 64 KiB block and keeps the version
	 * from the last window whose bytes 3 to 6 match, since the loop does not stop at a hit. A
	 * 16777216-byte file gives 256 windows, the first at 65536 - 80 = 65456. The version is
	 * sign[11] as signed decimal, a dot, and sign[12] through ByteUtility.byteToHex.
	 */
	public String checkFirmwareVersionX9(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[16];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		for(int i=0; i < f.length()/65536; )
		{
			in.seek(65536 *(++i) -80);
			if(in.read(sign) != 16)
			{
				in.close();
				throw new Exception("File error");
			}
			
			if( (sign[3] == 'A') &&
				(sign[4] == 'T') &&
				(sign[5] == 'E') &&
				(sign[6] == 'N'))
					ver = (int)sign[11] + "."  + ByteUtility.byteToHex(sign[12]);
		}
		in.close();
		
		if(ver==null)
			throw new Exception("invalid file (X8,X9 BMC *.bin required)");
		
		// The parsed value 30.30 is reported as 00.00, and that is the string flash later compares
		// with the running version.
		if(ver.equals("30.30"))
			ver = "00.00";
		return ver;
	}

	/**
	 * Searches the upper half of the image for a 16-byte window starting with the marker, first at
	 * 4096-byte steps, then 2048, 1024 and so on down to 64, stopping at the first hit. The
	 * version is sign[8] as signed decimal, a dot, and sign[9] through ByteUtility.byteToHex. Most
	 * parsers below reuse this search with a 32-byte window and other marker and version bytes.
	 */
	public String checkFirmwareVersionX10(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[16];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			// For a 33554432-byte file at step 4096, length/loop is 8192, so i starts at 4096 and
			// the pre-increment seeks 4096 * 4097 up to 4096 * 8191 = 33550336. The last window
			// starts at least one step before the end, so a full read fits. Finer passes revisit
			// coarser offsets, since every multiple of 4096 is also a multiple of 2048.
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 16)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'A') &&
					(sign[1] == 'T') &&
					(sign[2] == 'E') &&
					(sign[3] == 'N'))
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (X10 ASPEED BMC *.bin required)");
		
		return ver;
	}  
	
	/**
	 * Same halving search as checkFirmwareVersionX10 with a 32-byte window; a match needs the
	 * eight marker bytes plus fixed values at sign[18] and sign[27], and the version comes from
	 * sign[8] and sign[9].
	 */
	public String checkFirmwareVersionP8(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'A') &&
					(sign[1] == 'T') &&
					(sign[2] == 'E') &&
					(sign[3] == 'N') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					(sign[18] == 0x71) &&
					(sign[27] == 0x18)
				)
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (P8 ASPEED BMC *.bin required)");
		
		return ver;
	}    
	
	/**
	 * Same halving search with a 32-byte window; the marker spans sign[0] through sign[16], and
	 * the version is read from sign[17] and sign[18] right after it.
	 */
	public String checkFirmwareVersionMicroCMM(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'A') &&
					(sign[1] == 'T') &&
					(sign[2] == 'E') &&
					(sign[3] == 'N') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					(sign[8] == '_') &&
					(sign[9] == 'M') &&
					(sign[10] == 'i') &&
					(sign[11] == 'c') &&
					(sign[12] == 'r') &&
					(sign[13] == 'o') &&
					(sign[14] == 'C') &&
					(sign[15] == 'M') &&
					(sign[16] == 'M')
				)
				{
					ver = (int)sign[17] + "."  + ByteUtility.byteToHex(sign[18]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (MicroCMM *.bin required)");
		
		return ver;
	}    

	/**
	 * Same halving search, except the file length is re-read at the start of each pass; the marker
	 * spans sign[0] through sign[18] and the version comes from sign[19] and sign[20].
	 */
	public String checkFirmwareVersionMicroBladeNode(String filePath) throws Exception
	{
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		long filelen=0;
		File f = new File(filePath);
		
		do{
			filelen = f.length();
			for(i=(int)(filelen/loop/2); i < filelen/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'A') &&
					(sign[1] == 'T') &&
					(sign[2] == 'E') &&
					(sign[3] == 'N') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					(sign[8] == '_') &&
					(sign[9] == 'M') &&
					(sign[10] == 'i') &&
					(sign[11] == 'c') &&
					(sign[12] == 'r') &&
					(sign[13] == 'o') &&
					(sign[14] == 'B') &&
					(sign[15] == 'l') &&
					(sign[16] == 'a') &&
					(sign[17] == 'd') &&
					(sign[18] == 'e')
				)
				{
					ver = (int)sign[19] + "."  + ByteUtility.byteToHex(sign[20]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (MicroBlade *.bin required)");

		// sign still holds the matched window because the search breaks right after a hit; a byte
		// other than 0xff at sign[29] is appended as a third part through byteToHex, while 0xff
		// leaves the two-part form.
		if(sign[29] != (byte)0xff)
			ver += "." + ByteUtility.byteToHex(sign[29]);
		
		return ver;
	}    
	
	/**
	 * Same halving search with a 32-byte window; the marker spans sign[0] through sign[14], the
	 * version comes from sign[15] and sign[16], and no third part is added.
	 */
	public String checkFirmwareVersionSAS_946E90(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'A') &&
					(sign[1] == 'T') &&
					(sign[2] == 'E') &&
					(sign[3] == 'N') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					(sign[8] == '_') &&
					(sign[9] == '9') &&
					(sign[10] == '4') &&
					(sign[11] == '6') &&
					(sign[12] == 'E') &&
					(sign[13] == '9') &&
					(sign[14] == '0')
				)
				{
					ver = (int)sign[15] + "."  + ByteUtility.byteToHex(sign[16]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (SAS BMC *.bin required)");
		
		return ver;
	}    	
	
	/**
	 * Same halving search; a match needs the eight marker bytes and fixed values at sign[30] and
	 * sign[31], both below 0x80 so they compare without masking, and the version is sign[8] and
	 * sign[9] with no third part.
	 */
	public String checkFirmwareVersionAST2400(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'A') &&
					(sign[1] == 'T') &&
					(sign[2] == 'E') &&
					(sign[3] == 'N') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					(sign[30] == 0x31) &&
					(sign[31] == 0x01)
				)
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (X11 AST2400 BMC *.bin required)");
		
		return ver;
	}	

	/**
	 * Same layout as checkFirmwareVersionAST2400 but with a different eight-byte marker and
	 * sign[30] value, and a third version part from sign[29] unless it holds 0xff.
	 */
	public String checkFirmwareVersionAST2500(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'S') &&
					(sign[1] == 'M') &&
					(sign[2] == 'C') &&
					(sign[3] == 'I') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					(sign[30] == 0x41) &&
					(sign[31] == 0x01)
				)
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (X11 AST2500 BMC *.bin required)");

		if(sign[29] != (byte)0xff)
			ver += "." + ByteUtility.byteToHex(sign[29]);
		
		return ver;
	}

	/**
	 * Same layout as checkFirmwareVersionAST2500 except for the value expected at sign[30], and no
	 * third version part is added.
	 */
	public String checkFirmwareVersionH11(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'S') &&
					(sign[1] == 'M') &&
					(sign[2] == 'C') &&
					(sign[3] == 'I') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					(sign[30] == 0x61) &&
					(sign[31] == 0x01)
				)
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (H11 BMC *.bin required)");
		
		return ver;
	}
	
	/**
	 * Identical to checkFirmwareVersionP8 except for the value expected at sign[27].
	 */
	public String checkFirmwareVersionP9(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'A') && 
					(sign[1] == 'T') &&
					(sign[2] == 'E') &&
					(sign[3] == 'N') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					(sign[18] == 0x71) &&
					(sign[27] == 0x19)
				)
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (P9 ASPEED BMC *.bin required)");
		
		return ver;
	}  	
	
	/**
	 * Same halving search with a 48-byte window; the marker spans sign[0] through sign[18], the
	 * version comes from sign[21] and sign[22], and sign[42] supplies the optional third part.
	 */
	public String checkFirmwareVersion8USuperBlade(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[48];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 48)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'A') &&
					(sign[1] == 'T') &&
					(sign[2] == 'E') &&
					(sign[3] == 'N') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					(sign[8] == '_') &&
					(sign[9] == 'S') &&
					(sign[10] == 'u') &&
					(sign[11] == 'p') &&
					(sign[12] == 'e') &&
					(sign[13] == 'r') &&
					(sign[14] == 'B') &&
					(sign[15] == 'l') &&
					(sign[16] == 'a') &&
					(sign[17] == 'd') &&
					(sign[18] == 'e')
				)
				{
					ver = (int)sign[21] + "."  + ByteUtility.byteToHex(sign[22]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (B11IPMI *.bin required)");
		
		if(sign[42] != (byte)0xff)
			ver += "." + ByteUtility.byteToHex(sign[42]);
		
		return ver;
	}   
	
	/**
	 * Java bytes are signed, so sign[30] is masked with 0xff before comparing with a value above
	 * 0x7f; unmasked, a byte holding 0xb1 reads as -79 and never matches. Otherwise the layout
	 * follows checkFirmwareVersionAST2500, including the sign[29] third part.
	 */
	public String checkFirmwareVersionH12(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'S') &&
					(sign[1] == 'M') &&
					(sign[2] == 'C') &&
					(sign[3] == 'I') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					((sign[30] & 0xff) == 0xb1) &&
					(sign[31] == 0x01)
				)
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (H12 BMC *.bin required)");

		if(sign[29] != (byte)0xff)
			ver += "." + ByteUtility.byteToHex(sign[29]);
		
		return ver;
	}    	

	/**
	 * Same layout as checkFirmwareVersionH12 with a different masked value at sign[30].
	 */
	public String checkFirmwareVersionH12RoT(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'S') &&
					(sign[1] == 'M') &&
					(sign[2] == 'C') &&
					(sign[3] == 'I') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					((sign[30] & 0xff) == 0x22) &&
					(sign[31] == 0x01)
				)
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (H12RoT BMC *.bin required)");

		if(sign[29] != (byte)0xff)
			ver += "." + ByteUtility.byteToHex(sign[29]);
		
		return ver;
	}

	/**
	 * Same layout as checkFirmwareVersionH12 with its own masked sign[30] value; its error text is
	 * the same as checkFirmwareVersionAST2500's, so the message alone does not tell the two apart.
	 */
	public String checkFirmwareVersionAST2500HW1(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'S') &&
					(sign[1] == 'M') &&
					(sign[2] == 'C') &&
					(sign[3] == 'I') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					((sign[30] & 0xff) == 0x91) &&
					(sign[31] == 0x01)
				)
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (X11 AST2500 BMC *.bin required)");

		if(sign[29] != (byte)0xff)
			ver += "." + ByteUtility.byteToHex(sign[29]);
		
		return ver;
	}

	/**
	 * Same layout as checkFirmwareVersionH12 with its own sign[30] value, but no third version
	 * part is added.
	 */
	public String checkFirmwareVersionNuvoton(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'S') &&
					(sign[1] == 'M') &&
					(sign[2] == 'C') &&
					(sign[3] == 'I') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					((sign[30] & 0xff) == 0xe1) &&
					(sign[31] == 0x01)
				)
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (X11 Nuvoton BMC *.bin required)");
		
		return ver;
	}
	
	/**
	 * Same layout as checkFirmwareVersionH12, including the sign[29] third part, with its own
	 * sign[30] value.
	 */
	public String checkFirmwareVersionX11Rot(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'S') &&
					(sign[1] == 'M') &&
					(sign[2] == 'C') &&
					(sign[3] == 'I') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					((sign[30] & 0xff) == 0xd1) &&
					(sign[31] == 0x01)
				)
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (X11 Rot BMC *.bin required)");

		if(sign[29] != (byte)0xff)
			ver += "." + ByteUtility.byteToHex(sign[29]);
		
		return ver;
	}    
	
	/**
	 * Same layout as checkFirmwareVersionH12, including the sign[29] third part, with its own
	 * sign[30] value.
	 */
	public String checkFirmwareVersionX12RoT(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'S') &&
					(sign[1] == 'M') &&
					(sign[2] == 'C') &&
					(sign[3] == 'I') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					((sign[30] & 0xff) == 0xf1) &&
					(sign[31] == 0x01)
				)
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (X12 RoT BMC *.bin required)");

		if(sign[29] != (byte)0xff)
			ver += "." + ByteUtility.byteToHex(sign[29]);
		
		return ver;
	}
	
	/**
	 * Same layout as checkFirmwareVersionH12; the sign[30] value is below 0x80, so it compares
	 * correctly without masking.
	 */
	public String checkFirmwareVersionX12RoTHW1(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'S') &&
					(sign[1] == 'M') &&
					(sign[2] == 'C') &&
					(sign[3] == 'I') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					(sign[30] == 0x02) &&
					(sign[31] == 0x01)
				)
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (X12 RoT HW1 BMC *.bin required)");
		
		if(sign[29] != (byte)0xff)
			ver += "." + ByteUtility.byteToHex(sign[29]);
		
		return ver;
	}
	
	/**
	 * Same layout as checkFirmwareVersionH12, including the sign[29] third part, with an unmasked
	 * sign[30] value below 0x80.
	 */
	public String checkFirmwareVersionX12(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'S') &&
					(sign[1] == 'M') &&
					(sign[2] == 'C') &&
					(sign[3] == 'I') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					(sign[30] == 0x32) &&
					(sign[31] == 0x01)
				)
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (X12 BMC *.bin required)");

		if(sign[29] != (byte)0xff)
			ver += "." + ByteUtility.byteToHex(sign[29]);
		
		return ver;
	}

	/**
	 * Same layout as checkFirmwareVersionH12, including the sign[29] third part, with its own
	 * masked sign[30] value.
	 */
	public String checkFirmwareVersionJBOF2500(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'S') &&
					(sign[1] == 'M') &&
					(sign[2] == 'C') &&
					(sign[3] == 'I') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					((sign[30] & 0xff) == 0x82) &&
					(sign[31] == 0x01)
				)
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (JBOF AST2500 BMC *.bin required)");

		if(sign[29] != (byte)0xff)
			ver += "." + ByteUtility.byteToHex(sign[29]);
		
		return ver;
	}

	/**
	 * Same layout as checkFirmwareVersionH12, including the sign[29] third part, with its own
	 * masked sign[30] value.
	 */
	public String checkFirmwareVersionJBOD2500(String filePath) throws Exception
	{
		File f = new File(filePath);
		byte[] sign = new byte[32];
		String ver = null;
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		int loop=4096,i;
		do{
			for(i=(int)(f.length()/loop/2); i < f.length()/loop-1;)
			{
				in.seek(loop *(++i));
				if(in.read(sign) != 32)
				{
					in.close();
					throw new Exception("File error");
				}
				
				if( (sign[0] == 'S') &&
					(sign[1] == 'M') &&
					(sign[2] == 'C') &&
					(sign[3] == 'I') &&
					(sign[4] == 's') &&
					(sign[5] == '_') &&					
					(sign[6] == 'F') &&
					(sign[7] == 'W') &&
					((sign[30] & 0xff) == 0xa2) &&
					(sign[31] == 0x01)
				)
				{
					ver = (int)sign[8] + "."  + ByteUtility.byteToHex(sign[9]);
					break;
				}
			}
			if(ver!=null)
				break;
			loop = loop/2;
		}while(loop>=64);
		in.close();
		
		if(ver==null)
			throw new Exception("Invalid file (JBOD AST2500 BMC *.bin required)");

		if(sign[29] != (byte)0xff)
			ver += "." + ByteUtility.byteToHex(sign[29]);
		
		return ver;
	}

	/**
	 * Highest progress value already drawn; it starts at -1 so the first real value draws from
	 * zero, and nothing resets it, so each instance draws a single update's bar.
	 */
	int valueBak = -1;
	/**
	 * Draws about one '>' per two percent gained. 9999 prints "Done" and 0 is ignored; values not
	 * above valueBak print nothing, so repeated or falling values are dropped. At 100 the text
	 * 100% follows the arrows.
	 */
	@Override
	public void setValue(int value) {
		if(value == 9999){
			mout.print("Done");
			return;
		}
		else if(value==0)
		{
			return;
		}

		if(value > valueBak){
			// From valueBak -1 to value 10 the loop runs i = 0 to 10 and prints on even i + 10,
			// six arrows; a following 20 runs i = 0 to 9 and prints five more.
			for(int i=0;i<(value-valueBak);i++){
				if((i+value)%2==0)
					mout.print(">");
			}

			if(value ==100)
			{
				mout.print("100%");
			}

			valueBak = value;
		}
	}

	/**
	 * Each message starts on a new line, so arrows drawn by setValue continue on the line of the
	 * message printed before them.
	 */
	@Override
	public void message(String msg) {
		mout.print("\n"+msg);
	}

	/**
	 * Opens an IPMI session with the given credentials and privilege byte, reads the device info,
	 * closes the session and formats the revision the same way the file parsers do, so flash can
	 * compare the two strings directly.
	 */
	public String getCurrentFWVersion(String ip, String userName, String password)throws Exception
	{
		IPMIInterfaceConfig ifConfig = new IPMIInterfaceConfig();
		ifConfig.setIp(ip);
		ifConfig.setUserName(userName);
		ifConfig.setPassword(password);
		ifConfig.setPrivilege((byte) 0x04);

		IPMIGlobalCommand gCmd = new IPMIGlobalCommand(null);
		ISessionController session = SessionControllerFactory.createSessionController(ifConfig, gCmd);
		if (session == null) throw new Exception("Connect failed");
		DeviceInfo devInfo = gCmd.getDevice();
		session.closeSession();
		
		String version;
		// When the device reports an auxiliary revision, its first byte becomes a third hex part,
		// matching the sign[29] suffix some parsers add.
		if(devInfo.usingAuxiliaryFWVesion)
		{
			version = (int)devInfo.firmwareRevision1 + "."  + ByteUtility.byteToHex(devInfo.firmwareRevision2) 
				+ "." + ByteUtility.byteToHex(devInfo.auxiliaryFirmwareRevisionInfo[0]);
		}
		else
		{
			version = (int)devInfo.firmwareRevision1 + "."  + ByteUtility.byteToHex(devInfo.firmwareRevision2);
		}
		
		return version;
	}
	
	/**
	 * Splits milliseconds into days, hours, minutes and seconds by successive division and
	 * remainder. Days appear only when non-zero, and hours when they or the days are non-zero; 0
	 * ms prints nothing.
	 */
	public void printTimeString(String prefix, long elapsedTime)
	{
		if(elapsedTime == 0)
			return;

		// For 3723000 ms: days 0, hours 1 with 123000 left, minutes 2 with 3000 left, seconds 3,
		// printed as prefix: 1 hr(s) 2 min 3 sec(s); any leftover under a second is dropped.
		long days = elapsedTime / (long)((1000 * 60 * 60 * 24)); 
		elapsedTime = elapsedTime % (long)((1000 * 60 * 60 * 24));
		long hours = elapsedTime / (long)((1000 * 60 * 60)); 
		elapsedTime = elapsedTime % (long)((1000 * 60 * 60));
		long minutes = elapsedTime / (long)((1000 * 60)); 
		elapsedTime = elapsedTime % (long)((1000 * 60));
		long seconds = elapsedTime / (long)((1000));

		mout.println(prefix+": " + (days > 0 ? days + " day(s) " : "") + (days > 0 || hours > 0 ? hours + " hr(s) " : "") + minutes + " min " + seconds + " sec(s)");
	}

	/**
	 * Defaults: preserve configuration 1, no version skip, no extra wait, plain HTTP first.
	 */
	public boolean flash(String ip, String userName, String password, String filePath)
	{
		return flash(ip, userName, password, filePath, 1, false, 0, false);
	}
		
	/**
	 * Validates the image against the target's GUID, reads the running version, optionally skips
	 * an equal version, runs flashWorker and prints the elapsed time. Every failure is printed
	 * through mout and turned into false. A return from flashWorker after its "Connect Failed"
	 * message also counts as true.
	 */
	public boolean flash(String ip, String userName, String password, String filePath, int preserveConfig, boolean checkFWExist, int secondWait, boolean useHttps)
	{
		long startTime = System.currentTimeMillis();

		// The work runs on a new instance wired to itself for progress and sharing this instance's
		// mout, so this instance's valueBak and preserve flag are left untouched.
		ATENFlash updater = new ATENFlash();
		updater.setProgress(updater);
		updater.setMOut(mout);
		updater.setPreserveConfigFlag(preserveConfig);
		
		// The GUID selects the parser below; unlike checkFirmwareVersion(String, byte[]), this
		// chain does not look at the file size.
		byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(ip);

		mout.print("Check firmware file...");
		String newVer;
		try {
			// The checks run in order and the first match wins; a GUID that matches none throws
			// "Target BMC type error", which is printed and returns false.
			if(IPMIMessagingCommand.isATENGUID(systemGUID))
				newVer = updater.checkFirmwareVersionX9(filePath);
			else if(IPMIMessagingCommand.isATENAspeedGUID(systemGUID))
				newVer = updater.checkFirmwareVersionX10(filePath);
			else if(IPMIMessagingCommand.isMicroBladeCMMGUID(systemGUID)
					|| IPMIMessagingCommand.isMicroBladeCMM64MBGUID(systemGUID))
				newVer = updater.checkFirmwareVersionMicroCMM(filePath);
			else if(IPMIMessagingCommand.isMicroBladeNodeGUID(systemGUID)
					|| IPMIMessagingCommand.isATENSuperBladeGUID(systemGUID))
				newVer = updater.checkFirmwareVersionMicroBladeNode(filePath);
			else if(IPMIMessagingCommand.isATENSuperBladeGUID(systemGUID))
				newVer = updater.checkFirmwareVersionMicroBladeNode(filePath);
			else if(IPMIMessagingCommand.isSAS3_946E90GUID(systemGUID))
				newVer = updater.checkFirmwareVersionSAS_946E90(filePath);
			else if(IPMIMessagingCommand.isAST2400GUID(systemGUID))
				newVer = updater.checkFirmwareVersionAST2400(filePath);
			else if(IPMIMessagingCommand.isCB3GUID(systemGUID))
				newVer = updater.checkFirmwareVersionX10(filePath);
			else if(IPMIMessagingCommand.isAST2500GUID(systemGUID))
				newVer = updater.checkFirmwareVersionAST2500(filePath);
			else if(IPMIMessagingCommand.isP8DTUGUID(systemGUID))
				newVer = updater.checkFirmwareVersionP8(filePath);
			else if(IPMIMessagingCommand.is8USuperBladeGUID(systemGUID))
				newVer = updater.checkFirmwareVersion8USuperBlade(filePath);
			else if(IPMIMessagingCommand.isAST2500HW1GUID(systemGUID))
				newVer = updater.checkFirmwareVersionAST2500HW1(filePath);
			else if(IPMIMessagingCommand.isH11GUID(systemGUID))
				newVer = updater.checkFirmwareVersionH11(filePath);
			else if(IPMIMessagingCommand.isPOWER9GUID(systemGUID))
				newVer = updater.checkFirmwareVersionP9(filePath);
			else if(IPMIMessagingCommand.isH12GUID(systemGUID))
				newVer = updater.checkFirmwareVersionH12(filePath);
			else if(IPMIMessagingCommand.isH12RoTGUID(systemGUID))
				newVer = updater.checkFirmwareVersionH12RoT(filePath);
			else if(IPMIMessagingCommand.isNuvotonGUID(systemGUID))
				newVer = updater.checkFirmwareVersionNuvoton(filePath);
			else if(IPMIMessagingCommand.isX11RotGUID(systemGUID))
				newVer = updater.checkFirmwareVersionX11Rot(filePath);
			else if(IPMIMessagingCommand.isX12GUID(systemGUID))
				newVer = updater.checkFirmwareVersionX12(filePath);
			else if(IPMIMessagingCommand.isX12RoTGUID(systemGUID))
				newVer = updater.checkFirmwareVersionX12RoT(filePath);
			else if(IPMIMessagingCommand.isX12RoTHW1GUID(systemGUID))
				newVer = updater.checkFirmwareVersionX12RoTHW1(filePath);
			else if(IPMIMessagingCommand.isJBOF2500GUID(systemGUID))
				newVer = updater.checkFirmwareVersionJBOF2500(filePath);
			else if(IPMIMessagingCommand.isJBOD2500GUID(systemGUID))
				newVer = updater.checkFirmwareVersionJBOD2500(filePath);
			else
				throw new Exception("Target BMC type error");
		} catch (Exception e) {
			mout.println(e.getMessage());
			return false;
		}
		mout.println(" Done (ver:" + newVer + ")");

		mout.print("Check BMC status...");
		String curVer;
		try {
			curVer = updater.getCurrentFWVersion(ip, userName, password);
		} catch (Exception e) {
			mout.println(e.getMessage());
			return false;
		}
		mout.print(" Done (ver:" + curVer + ")");
		
		// With checkFWExist, equal version strings end the run as a success without contacting the
		// web interface; the strings must match exactly, including any third part.
		if(checkFWExist)
			if(newVer.equals(curVer))
			{
				mout.println("\nThe BMC version is equal to BMC firmware file. Ignore update");
				return true;
			}

		try {
			updater.flashWorker(ip, userName, password, filePath, useHttps);
		} catch (Exception e) {
			mout.println(e.getMessage());

			// Only after a verification failure on a MicroBladeCMM target is the BMC cold-reset
			// over a fresh IPMI session; if that session cannot be opened, false is returned
			// without a reset.
			if(e.getMessage().contains("Update package verification failed"))
			{
				if(IPMIMessagingCommand.isMicroBladeCMMGUID(systemGUID))
				{
					IPMIInterfaceConfig ifConfig = new IPMIInterfaceConfig();
					ifConfig.setIp(ip);
					ifConfig.setUserName(userName);
					ifConfig.setPassword(password);
					ifConfig.setPrivilege((byte) 0x04);

					IPMIGlobalCommand gCmd = new IPMIGlobalCommand(null);
					ISessionController session = SessionControllerFactory.createSessionController(ifConfig, gCmd);
					if (session == null) return false;
					mout.println("\nPerform BMC reset..");
					gCmd.coldReset();
					session.closeSession();
				}
			}

			return false;
		}

		long endTime = System.currentTimeMillis();
		printTimeString("\nTotal Elapsed Time", (endTime-startTime));

		// The extra wait happens only after a completed flash, never after a skipped update or a
		// failure, since those return earlier.
		if(secondWait!=0)
		{
			mout.println("Wait " + secondWait + " sec(s)");

			long waitMillis = secondWait * 1000;
			try { Thread.sleep(waitMillis); } catch (InterruptedException e) {}
		}

		return true;
	}
	
	/**
	 * Clears the MessageCenter observers, then runs one flash against a fixed address and image
	 * path, with both user name and password taken from StunnelUtility.testADMIN().
	 */
	public static void main(String[] args) throws Exception
	{
		MessageCenter.getInstance().deleteObservers();
        ATENFlash updater = new ATENFlash();
        updater.setProgress(updater);
        updater.flash( "203.0.113.2", StunnelUtility.testADMIN(), StunnelUtility.testADMIN(), "c:\\REDFISH_X10_311.bin", 1, false, 0 ,false);
	}

	public IPMIDCMOEMCommand.Progress getProgress() {
		return progress;
	}

	/**
	 * Sets the receiver flashWorker reports to; flash and main both pass the instance itself.
	 */
	public void setProgress(IPMIDCMOEMCommand.Progress progress) {
		this.progress = progress;
	}

	/**
	 * Remaining-time callbacks are ignored; this sink prints only what setValue and message
	 * receive.
	 */
	@Override
	public void left(long secondLeft) {
	}

	private void apiSection(){ }
}

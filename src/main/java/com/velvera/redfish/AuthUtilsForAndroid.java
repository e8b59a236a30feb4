/*
 * Produces an SSLSocketFactory from a TLS SSLContext initialised with the inner X509TrustManager,
 * and defines a HostnameVerifier; a subclass passes the factory, the mTrustManager field and the
 * verifier to its HTTP client builder.
 */
package com.velvera.redfish;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class AuthUtilsForAndroid {

	 /**
	  * Assigns mTrustManager as a side effect, so it must run before that field is read. If the
	  * context cannot be obtained or initialised, the exception is printed and null is returned.
	  */
	 protected SSLSocketFactory createSSLSocketFactory() { 
	        SSLSocketFactory ssfFactory = null; 
	        try { 
	        	 mTrustManager = new TrustManager();
	             SSLContext sslContext = SSLContext.getInstance("TLS");
	             sslContext.init(null, new javax.net.ssl.TrustManager[]{mTrustManager}, new SecureRandom());
	                 // 创建一个不验证证书链的证书信任管理器。
	                 
	             ssfFactory = sslContext.getSocketFactory();
	          
	        } catch (Exception e) { 
	        	
	        	 e.printStackTrace(); 
	        } 
	        return ssfFactory; 
	 	}
	 
	 protected TrustManager mTrustManager;

	 private class TrustManager implements X509TrustManager {

         @Override
         public void checkClientTrusted(X509Certificate[] chain, String authType) {
         }

         @Override
         public void checkServerTrusted(X509Certificate[] chain, String authType) {
         }

         @Override
         public X509Certificate[] getAcceptedIssuers() {
        	 // An empty array rather than null, as the X509TrustManager contract expects.
        	 X509Certificate[] x509Certificates = new X509Certificate[0];
        
     		return x509Certificates;
         }
    }
	 
	 class TrustAllVerifier implements HostnameVerifier {  
		    @Override  
		    public boolean verify(String hostname, SSLSession session) {  
		        return true;  
		    }  
		}  
}

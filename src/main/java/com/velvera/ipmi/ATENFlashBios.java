/*
 * Runs a BIOS image update on a BMC through its HTTPS web interface and shows the progress as
 * console text. flashWorker logs in with form fields, scrapes a CSRF token and steps the BMC
 * through a fixed series of ipmi.cgi operations. It then uploads the image as multipart and starts
 * a background thread that triggers the update and polls for completion, while the calling thread
 * polls the percentage and waits for the BMC to answer again. Every request shares one HttpClient
 * and one cookie store, so the login session carries across them, and the client is closed however
 * flashWorker exits. The class also implements Progress itself, turning setValue and message calls
 * into chevrons and lines on an MOut.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;
import com.velvera.ipmi.text.MOut;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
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
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.FormBodyPartBuilder;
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
 * Serves both as the flashing driver and, when passed to setProgress, as its own progress sink.
 */
public class ATENFlashBios implements IPMIDCMOEMCommand.Progress {
    public static final String FLASH_VERSION = "V2.0";
    /**
     * Where flashWorker reports status. It stays null until setProgress is called, so flashWorker
     * throws NullPointerException at its first setValue(0) if it is unset.
     */
    IPMIDCMOEMCommand.Progress progress;
    /**
     * Output target for setValue and message. It starts as MOut.G() and can be replaced with
     * setMOut.
     */
    MOut mout = MOut.G();
    /**
     * Defaults to 1. In this class it is only read and written through its getter and setter.
     */
    int preserveConfigFlag = 1;
    /**
     * The highest percentage already drawn by setValue. It starts at -1 so that the first nonzero
     * value draws chevrons.
     */
    int valueBak = -1;

    public int getPreserveConfigFlag() {
        return preserveConfigFlag;
    }

    public void setPreserveConfigFlag(int pc) {
        preserveConfigFlag = pc;
    }

    public void setMOut(MOut mout) {
        this.mout = mout;
    }

    /**
     * Switches HttpClient wire and header logging between full debug and errors only. It sets
     * java.util.logging levels and commons-logging system properties, and those properties are
     * JVM-wide, so they affect every HttpClient in the process, not only this flasher.
     */
    public static void setEnableDebugMessage(boolean enable) {
        if (enable) {
            Logger.getLogger("org.apache.http.wire").setLevel(Level.FINEST);
            Logger.getLogger("org.apache.http.headers").setLevel(Level.FINEST);

            System.setProperty("org.apache.commons.logging.Log",
                    "org.apache.commons.logging.impl.SimpleLog");
            System.setProperty("org.apache.commons.logging.simplelog.showdatetime",
                    "true");
            System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire",
                    "debug");
            System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http",
                    "debug");
            System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers",
                    "debug");
        } else {
            Logger.getLogger("org.apache.http.wire").setLevel(Level.OFF);
            Logger.getLogger("org.apache.http.headers").setLevel(Level.OFF);

            System.setProperty("org.apache.commons.logging.Log",
                    "org.apache.commons.logging.impl.SimpleLog");
            System.setProperty("org.apache.commons.logging.simplelog.showdatetime",
                    "false");
            System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire",
                    "ERROR");
            System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http",
                    "ERROR");
            System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers",
                    "ERROR");
        }
    }

    /**
     * Performs the whole update against intfCfg's address with its user name and password. It
     * returns quietly after the message "Connect Failed" if the host never answers a ping. It
     * throws on a failed login, a rejected upload, or a failure to read progress before any
     * percentage arrives. isNve and isPreserveSmbios only change the BIOS_OPTION request.
     */
    public void flashWorker(IPMIInterfaceConfig intfCfg, String flashBiosFile, boolean isEncrpytion, boolean isNve, boolean isPreserveSmbios) throws Exception {
        String ip = intfCfg.getIp();
        String user = intfCfg.getUserName();
        String password = intfCfg.getPassword();
        CloseableHttpResponse response;

        // Checked on the raw address, before brackets are added further down.
        boolean isIPv6 = StunnelUtility.isIPv6(ip);

        // Always silences wire logging for the flash, whatever was set before.
        setEnableDebugMessage(false);

        //setup secure connection
        SSLContextBuilder sslBuilder = new SSLContextBuilder();
        SSLContext sslContext = null;
        // The strategy returns true for every chain, so any certificate the BMC presents is
        // accepted without checking it against a trust store.
        sslBuilder.loadTrustMaterial(null, new TrustStrategy() {
            @Override
            public boolean isTrusted(X509Certificate[] arg0, String arg1)
                    throws CertificateException {
                return true;
            }
        });
        // Passes every cipher suite this JVM's default-built context supports, so only the
        // protocol list below narrows the handshake.
        String[] cipherSuites = sslBuilder.build().getSupportedSSLParameters().getCipherSuites();

        sslContext = sslBuilder.build();
        // Limits the handshake to TLSv1 and TLSv1.2. ALLOW_ALL_HOSTNAME_VERIFIER skips host name
        // matching as well.
        String[] supportedProtocols = new String[]{"TLSv1", "TLSv1.2"};
        SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext,
                supportedProtocols,
                cipherSuites,
                SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

        RequestConfig requestConfig = RequestConfig.custom()
                .setCookieSpec(CookieSpecs.DEFAULT)
                .build();

        // The same store goes to the client and to ctx. ctx is never passed to execute, but
        // reading ctx.getCookieStore() still sees every cookie the client has stored, which the
        // IPv6 branches rely on.
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpClientContext ctx = HttpClientContext.create();
        ctx.setAttribute(HttpClientContext.COOKIE_STORE, cookieStore);
        CloseableHttpClient httpclient = HttpClients
                .custom()
                .setDefaultRequestConfig(requestConfig)
                .setDefaultCookieStore(cookieStore)
                .setSSLSocketFactory(sslSocketFactory)
                .build();
        // IPv6 literals need brackets inside the URLs built below, for example fe80::1 becomes
        // [fe80::1].
        if (isIPv6) {
            if (!ip.contains("[")) {
                ip = "[" + ip + "]";
            }
        }

        progress.setValue(0);
        try {
            InetAddress inet = InetAddress.getByName(ip);
            // Up to 10 reachability probes with a 30 second timeout each, so an unreachable host
            // can hold this loop for about five minutes.
            int PingTry = 10;
            //ping the bmc
            while (PingTry > 0 && !inet.isReachable(30000)) {
                PingTry--;
            }

            // PingTry reaches 0 only when all 10 probes failed; a success on the last probe leaves
            // it at 1.
            if (PingTry == 0) {
                progress.message("Connect Failed");
                return;
            }


            HttpGet httpGet = null;
            String url = "https";
            url += "://" + ip + "/";
            httpGet = new HttpGet(url);
            // Fetches the root page and closes it without reading. Any cookies it sets land in the
            // shared store before login.
            response = httpclient.execute(httpGet);
            try {
                HttpEntity entity = response.getEntity();
            } finally {
                response.close();
            }

            //login to BMC
            url = "https";
            url += "://" + ip + "/cgi/login.cgi";
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("name", user));
            nvps.add(new BasicNameValuePair("pwd", password));
            // The credentials go as form fields name and pwd, with a Referer header naming the BMC
            // root.
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            httpPost.addHeader("Referer", "https" + "://" + ip);
            response = httpclient.execute(httpPost);

            HttpEntity entity = null;

            try {
                entity = response.getEntity();
                String responseString = EntityUtils.toString(entity);
                // On a 301 status the same login POST is sent once more and its body replaces the
                // first one. No further redirect is followed.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY) {
                    url = "https" + "://" + ip + "/cgi/login.cgi";
                    httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(nvps));
                    httpPost.addHeader("Referer", "https" + "://" + ip);
                    response = httpclient.execute(httpPost);

                    entity = response.getEntity();
                    responseString = EntityUtils.toString(entity);
                }
                // Login counts as successful only if the body contains url_name=mainmenu; any
                // other page, including an error page, raises "Authentication failed".
                if (responseString.indexOf("url_name=mainmenu") == -1) {
                    throw new Exception("Authentication failed");
                }
            } finally {
                response.close();
            }


            //get CSRF token
            url = "https";
            // The sys_info page is fetched only to scrape the CSRF token from its HTML.
            url += "://" + ip + "/cgi/url_redirect.cgi?url_name=sys_info";
            httpGet = new HttpGet(url);
            response = httpclient.execute(httpGet);

            String responseString;
            try {
                entity = response.getEntity();
                responseString = EntityUtils.toString(entity);
            } finally {
                response.close();
            }
            String CSRF_Token = "";

            if (responseString.indexOf("CSRF_TOKEN") != -1) {
                // Skips 12 characters from the start of CSRF_TOKEN, two past the end of the name,
                // then keeps the text between the next two double quotes. For example,
                // `CSRF_TOKEN", "ab12");` gives ab12.
                CSRF_Token = responseString.substring(responseString.indexOf("CSRF_TOKEN") + 12);
                CSRF_Token = CSRF_Token.substring(CSRF_Token.indexOf("\"") + 1, CSRF_Token.indexOf("\"", CSRF_Token.indexOf("\"") + 1));
            } else {
                // An empty token makes every later request omit the CSRF_TOKEN header and
                // multipart field.
                CSRF_Token = "";
            }
            //get bios update  menu
            progress.message("Entering update mode... ");
            url = "https";
            url += "://" + ip + "/cgi/url_redirect.cgi?url_name=main_bios_upload";
            httpGet = new HttpGet(url);
            // For IPv6 hosts, each stored cookie whose name contains SID is also added as an
            // explicit Cookie header, on top of what the cookie store sends. This pattern repeats
            // before each page GET, the upload and every progress poll.
            if (isIPv6) {
                List<Cookie> cookies = ctx.getCookieStore().getCookies();
                int i = 0;
                while (i < cookies.size()) {
                    Cookie cookie = cookies.get(i);
                    if (cookie.getName().contains("SID"))
                        httpGet.addHeader("Cookie", cookie.getName() + "=" + cookie.getValue());
                    i++;
                }
            }
            response = httpclient.execute(httpGet);
            try {
                entity = response.getEntity();
            } finally {
                response.close();
            }

            url = "https";
            url += "://" + ip + "/cgi/ipmi.cgi";
            httpPost = new HttpPost(url);
            nvps = new ArrayList<NameValuePair>();
            // These ipmi.cgi operations run in a fixed order before the upload. Apart from the
            // upload, no response in this sequence is checked for status or content.
            nvps.add(new BasicNameValuePair("op", "COMPONENT_UPDATE_MISC.XML"));
            nvps.add(new BasicNameValuePair("r", "(0,0)"));
            nvps.add(new BasicNameValuePair("_", ""));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            if (!CSRF_Token.isEmpty())
                httpPost.addHeader("CSRF_TOKEN", CSRF_Token);
            response = httpclient.execute(httpPost);
            try {
                entity = response.getEntity();
            } finally {
                response.close();
            }


            url = "https";
            url += "://" + ip + "/cgi/ipmi.cgi";
            httpPost = new HttpPost(url);
            nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("op", "BIOS_UPLOAD.XML"));
            nvps.add(new BasicNameValuePair("r", "(0,0)"));
            nvps.add(new BasicNameValuePair("_", ""));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            if (!CSRF_Token.isEmpty())
                httpPost.addHeader("CSRF_TOKEN", CSRF_Token);
            response = httpclient.execute(httpPost);
            try {
                entity = response.getEntity();
                EntityUtils.toString(entity);
            } finally {
                response.close();
            }

            url = "https";
            url += "://" + ip + "/cgi/ipmi.cgi";
            httpPost = new HttpPost(url);
            nvps = new ArrayList<NameValuePair>();
            // BIOS_UPDATE_START is the last step before the upload and is followed by a fixed 10
            // second pause.
            nvps.add(new BasicNameValuePair("op", "BIOS_UPDATE_START.XML"));
            nvps.add(new BasicNameValuePair("r", "(1,0)"));
            nvps.add(new BasicNameValuePair("_", ""));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            if (!CSRF_Token.isEmpty())
                httpPost.addHeader("CSRF_TOKEN", CSRF_Token);
            response = httpclient.execute(httpPost);
            try {
                entity = response.getEntity();
                responseString = EntityUtils.toString(entity);

            } finally {
                response.close();
            }

            try {
                // An interrupt during this pause is swallowed and the flash goes on.
                Thread.sleep(10000);
            } catch (InterruptedException ex) {
            }

            //upload bios
            String protocolName = "https";
            // 9999 is a sentinel value rather than a percentage; when this instance is the
            // progress sink, setValue prints "Done" for it.
            progress.setValue(9999);
            // protocolName is always "https" here, so the message always includes [SSL|TLS].
            String isSW = protocolName.equals("https") ? "[SSL|TLS]" : "";
            progress.message("Uploading" + isSW + "... ");
            url = "https";
            url += "://" + ip + "/cgi/bios_upload.cgi";
            httpPost = new HttpPost(url);
            String filename = flashBiosFile;
            // Keeps only the last backslash-separated segment for the form's file name, so
            // C:\fw\X.bin becomes X.bin. A path using forward slashes is kept whole.
            if (filename.contains("\\")) {
                String[] tempstr = filename.split("\\\\");
                filename = tempstr[tempstr.length - 1];
            }
            File f = new File(flashBiosFile);
            // The file is read when the request body is written during execute, so a missing file
            // fails at that point rather than here.
            FileBody fb = new FileBody(f);
            StringBody biosrom = new StringBody("filename=\"" + filename + "\"\\r\\n", ContentType.MULTIPART_FORM_DATA);
            StringBody CSRFBody = new StringBody(CSRF_Token, ContentType.MULTIPART_FORM_DATA);
            MultipartEntityBuilder MultipartEntityBuilder = org.apache.http.entity.mime.MultipartEntityBuilder.create();

            MultipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            MultipartEntityBuilder.addPart("bios_rom", biosrom);
            if (!CSRF_Token.isEmpty())
                MultipartEntityBuilder.addPart("CSRF_TOKEN", CSRFBody);
            MultipartEntityBuilder.addPart("FS_Whatever", fb);
            MultipartEntityBuilder.setContentType(ContentType.APPLICATION_OCTET_STREAM);
            HttpEntity reqEntity = MultipartEntityBuilder.build();
            // A single part whose explicit Content-Disposition names the field bios_rom and
            // carries the short file name, with the image file as its body.
            FormBodyPart formPart = FormBodyPartBuilder.create()
                    .addField("Content-Disposition", "form-data;name=\"bios_rom\";filename=\"" + filename + "\"\\r\\n")
                    .addField("Content-Type", "application/octet-stream\\r\\n\\r\\n")
                    .setName("Test")
                    .setBody(fb)
                    .build();
            // Only formPart goes into the request; the builder assembled just above never reaches
            // httpPost.
            httpPost.setEntity(org.apache.http.entity.mime.MultipartEntityBuilder
                    .create()
                    .addPart(formPart)
                    .build());
            if (isIPv6) {
                List<Cookie> cookies = ctx.getCookieStore().getCookies();
                int i = 0;
                while (i < cookies.size()) {
                    Cookie cookie = cookies.get(i);
                    if (cookie.getName().contains("SID"))
                        httpPost.addHeader("Cookie", cookie.getName() + "=" + cookie.getValue());
                    i++;
                }
            }
            response = httpclient.execute(httpPost);

            // 403 and 500 are turned into specific errors before the body is read. Every other
            // status, including errors, falls through to the text checks below.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                response.close();
                throw new Exception("CSRF authentification failed");
            } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                response.close();
                throw new Exception("BMC internal server error");
            }

            try {
                entity = response.getEntity();
                responseString = EntityUtils.toString(entity);
            } finally {
                response.close();
            }

            // The BMC reports rejected packages in the body. Each known phrase becomes an
            // exception with a matching message, and a body with none of them is treated as
            // accepted.
            if (responseString.indexOf("Update package type mismatch!") != -1) {
                throw new Exception("Update package type mismatch! Please select the correct type and try again!");
            } else if (responseString.indexOf("Another user is updating!") != -1) {
                throw new Exception("Another user is updating! Please wait for the BMC to restart!");
            } else if (responseString.indexOf("This update package is not compatible") != -1) {
                throw new Exception("This update package is not compatible with your system configuration.");
            } else if (responseString.indexOf("Update package verification failed!") != -1) {
                throw new Exception("Update package verification failed!");
            } else if (responseString.indexOf("downgrade to this update package version!") != -1) {
                throw new Exception("Can't downgrade to this update package version!");
            }

            // Again prints "Done" through the 9999 sentinel, marking the end of the upload.
            progress.setValue(9999);

            url = "https";
            url += "://" + ip + "/cgi/ipmi.cgi";
            httpPost = new HttpPost(url);
            nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("op", "BIOS_UPDATE_CHECK.XML"));
            nvps.add(new BasicNameValuePair("r", "(0,0)"));
            nvps.add(new BasicNameValuePair("_", ""));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            if (!CSRF_Token.isEmpty())
                httpPost.addHeader("CSRF_TOKEN", CSRF_Token);
            response = httpclient.execute(httpPost);
            try {
                entity = response.getEntity();
                responseString = EntityUtils.toString(entity);
            } finally {
                response.close();
            }

            url = "https";
            url += "://" + ip + "/cgi/ipmi.cgi";
            httpPost = new HttpPost(url);
            nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("op", "Is_AMD_Platform.XML"));
            nvps.add(new BasicNameValuePair("r", "(0,0)"));
            nvps.add(new BasicNameValuePair("_", ""));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            if (!CSRF_Token.isEmpty())
                httpPost.addHeader("CSRF_TOKEN", CSRF_Token);
            response = httpclient.execute(httpPost);
            try {
                entity = response.getEntity();
                responseString = EntityUtils.toString(entity);
            } finally {
                response.close();
            }

            url = "https";
            url += "://" + ip + "/cgi/ipmi.cgi";
            httpPost = new HttpPost(url);
            nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("op", "BIOS_REV.XML"));
            nvps.add(new BasicNameValuePair("_", ""));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            if (!CSRF_Token.isEmpty())
                httpPost.addHeader("CSRF_TOKEN", CSRF_Token);
            response = httpclient.execute(httpPost);
            try {
                entity = response.getEntity();
                responseString = EntityUtils.toString(entity);
            } finally {
                response.close();
            }

            url = "https";
            url += "://" + ip + "/cgi/ipmi.cgi";
            httpPost = new HttpPost(url);
            nvps = new ArrayList<NameValuePair>();
            // The flags are sent only when true. When a flag is false its field is left out rather
            // than sent as 0.
            nvps.add(new BasicNameValuePair("op", "BIOS_OPTION.XML"));
            if (isNve)
                nvps.add(new BasicNameValuePair("nve_en", "1"));
            if (isPreserveSmbios)
                nvps.add(new BasicNameValuePair("smbios_en", "1"));
            nvps.add(new BasicNameValuePair("_", ""));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            if (!CSRF_Token.isEmpty())
                httpPost.addHeader("CSRF_TOKEN", CSRF_Token);
            response = httpclient.execute(httpPost);
            try {
                entity = response.getEntity();
                responseString = EntityUtils.toString(entity);
            } finally {
                response.close();
            }

            url = "https";
            url += "://" + ip + "/cgi/url_redirect.cgi?url_name=main_bios_update";
            httpGet = new HttpGet(url);
            if (isIPv6) {
                List<Cookie> cookies = ctx.getCookieStore().getCookies();
                int i = 0;
                while (i < cookies.size()) {
                    Cookie cookie = cookies.get(i);
                    if (cookie.getName().contains("SID"))
                        httpGet.addHeader("Cookie", cookie.getName() + "=" + cookie.getValue());
                    i++;
                }
            }
            response = httpclient.execute(httpGet);
            try {
                entity = response.getEntity();
            } finally {
                response.close();
            }

            url = "https";
            url += "://" + ip + "/cgi/ipmi.cgi";
            httpPost = new HttpPost(url);
            nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("op", "COMPONENT_UPDATE_MISC.XML"));
            nvps.add(new BasicNameValuePair("r", "(0,0)"));
            nvps.add(new BasicNameValuePair("_", ""));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            if (!CSRF_Token.isEmpty())
                httpPost.addHeader("CSRF_TOKEN", CSRF_Token);
            response = httpclient.execute(httpPost);
            try {
                entity = response.getEntity();
                EntityUtils.toString(entity);
            } finally {
                response.close();
            }

            // The lambda needs effectively final copies, and ip and CSRF_Token are reassigned
            // earlier.
            final String hostip = ip;
            final String CSRF_token = CSRF_Token;
            final CloseableHttpClient client = httpclient;
            // Runs on its own thread so that the request starting the update can block while the
            // main thread polls upgrade_process.cgi for percentages on the same client.
            Runnable r = () -> {
                HttpPost httpPost1 = new HttpPost(protocolName + "://" + hostip + "/cgi/op.cgi");
                List<NameValuePair> nvps1 = new ArrayList<NameValuePair>();
                CloseableHttpResponse resp = null;
                // Starts the update. An IOException here is only printed, and polling begins
                // anyway.
                nvps1.add(new BasicNameValuePair("op", "main_biosupdate"));
                nvps1.add(new BasicNameValuePair("_", ""));
                try {
                    httpPost1.setEntity(new UrlEncodedFormEntity(nvps1));
                    if (!CSRF_token.isEmpty())
                        httpPost1.addHeader("CSRF_TOKEN", CSRF_token);
                    resp = client.execute(httpPost1);
                    EntityUtils.toString(resp.getEntity());

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (resp != null) try {
                    resp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Polls BIOS_UPDATE_DONE.XML once a second with no upper limit. A non-200 status
                // or an ordinary exception just leads to the next round.
                for (; ; ) {
                    HttpPost httpPost2 = new HttpPost(protocolName + "://" + hostip + "/cgi/ipmi.cgi");
                    List<NameValuePair> nvps2 = new ArrayList<NameValuePair>();
                    nvps2.add(new BasicNameValuePair("op", "BIOS_UPDATE_DONE.XML"));
                    nvps2.add(new BasicNameValuePair("r", "(1,0)"));
                    nvps2.add(new BasicNameValuePair("_", ""));
                    CloseableHttpResponse resp1 = null;
                    try {
                        httpPost2.setEntity(new UrlEncodedFormEntity(nvps2));
                        if (!CSRF_token.isEmpty())
                            httpPost2.addHeader("CSRF_TOKEN", CSRF_token);
                        resp1 = client.execute(httpPost2);
                        EntityUtils.toString(resp1.getEntity());
                        int responseCode = resp1.getStatusLine().getStatusCode();
                        if (resp1 != null) try {
                            resp1.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A 200 status is the only normal way out of the polling loop.
                        if (responseCode == HttpStatus.SC_OK) return;
                    } catch (IllegalStateException e) {
                        // client has been shut down, stop polling
                        return;
                    } catch (Exception e) {
                        // keep polling until the BMC reports completion
                    } finally {
                        if (resp1 != null) try {
                            resp1.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            // The thread is never joined. Besides a 200, it ends when the outer finally closes the
            // shared client and the next execute throws IllegalStateException.
            new Thread(r).start();
            int value = 0;
            int sameValCount = 0;
            int errorCount = 0;
            //sleep and update progress
            progress.message("Updating ");
            // Loops until the BMC reports 100, or until failures after some progress make it give
            // up.
            while (value != 100) {
                try {
                    httpPost = new HttpPost(protocolName + "://" + ip + "/cgi/upgrade_process.cgi");
                    if (isIPv6) {
                        List<Cookie> cookies = ctx.getCookieStore().getCookies();
                        int i = 0;
                        while (i < cookies.size()) {
                            Cookie cookie = cookies.get(i);
                            if (cookie.getName().contains("SID"))
                                httpPost.addHeader("Cookie", cookie.getName() + "=" + cookie.getValue());
                            i++;
                        }
                    }
                    nvps = new ArrayList<NameValuePair>();
                    nvps.add(new BasicNameValuePair("fwtype", "1"));
                    nvps.add(new BasicNameValuePair("_", ""));
                    httpPost.setEntity(new UrlEncodedFormEntity(nvps));
                    if (!CSRF_Token.isEmpty())
                        httpPost.addHeader("CSRF_TOKEN", CSRF_Token);
                    response = httpclient.execute(httpPost);
                    entity = response.getEntity();

                    responseString = EntityUtils.toString(entity);
                    // The text between the first '>' after <percent and </percent> is the
                    // percentage; for example ...<percent>45</percent>... gives 45. The tag must
                    // not start at index 0 for this branch to match.
                    if (responseString.indexOf("<percent") > 0 && responseString.indexOf("</percent>") > 0) {
                        responseString = responseString.substring(responseString.indexOf("<percent"));
                        String tempStr = responseString.substring(responseString.indexOf('>') + 1, responseString.indexOf("</percent>"));
                        // A non-numeric value throws NumberFormatException, which the catch below
                        // handles like any other poll failure.
                        value = Integer.valueOf(tempStr.trim());
                        progress.setValue(value);
                        Thread.sleep(1000);
                        sameValCount = 0;
                    } else {
                        // errorCount is never reset, so the seventh poll without a percentage
                        // throws, even if good polls came in between.
                        errorCount++;
                        if (errorCount > 6) {
                            throw new Exception("Cannot get update progress. Please retry after 1 minute");
                        } else {
                            Thread.sleep(1000);
                        }
                    }
                } catch (Exception e) {
                    // With no progress seen yet, any failure, including the "Cannot get update
                    // progress" exception above, leaves flashWorker. Once progress has been
                    // reported, three failures in a row with no good poll between them force the
                    // display to 100 and stop polling. For example, at 60%, the failures set
                    // sameValCount to 1, then 2, then break.
                    if (value == 0)
                        throw e;
                    if (sameValCount == 2) {
                        progress.setValue(100);
                        break;
                    } else
                        sameValCount++;
                }
            }
            // value is exactly 100 only when the BMC reported it. A forced exit keeps the last
            // real percentage.
            if (value == 100) {
                progress.message("Resetting BMC");
            } else {
                progress.message("Wait for BMC reset[" + value + "] ...");
                // Waits 3 seconds for each remaining percent. For example, stopping at 60 sleeps
                // (100 - 60) * 3 * 1000 = 120000 ms, or two minutes.
                int sleeplen = (100 - value) * 3 * 1000;
                try {
                    Thread.sleep(sleeplen);
                } catch (InterruptedException ex) {
                }
            }
            //waiting bmc reset
            try {
                // A further fixed 10 second pause before the reset is checked, on both paths.
                Thread.sleep(10 * 1000);
            } catch (InterruptedException ex) {
            }
            // Up to 20 probes of 3 seconds each, about one minute, for the BMC to come back after
            // its reset.
            int pingtry = 20;
            while (pingtry > 0 && !inet.isReachable(3000)) {
                pingtry--;
            }
            // An unreachable BMC is only reported with messages; flashWorker still returns
            // normally.
            if (pingtry == 0) {
                progress.message("BMC IP is unavailable currently. Please check after 2 minutes later");
                progress.message("RoT devices will perform system backup, may need up to 8 minutes to recover.");
            } else {
                progress.message("Done");
                // Once the BMC answers again, one more COMPONENT_UPDATE_MISC request is sent with
                // r=(1,0), and its response is not read.
                url = "https";
                url += "://" + ip + "/cgi/ipmi.cgi";
                httpPost = new HttpPost(url);
                nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("op", "COMPONENT_UPDATE_MISC.XML"));
                nvps.add(new BasicNameValuePair("r", "(1,0)"));
                nvps.add(new BasicNameValuePair("_", ""));
                httpPost.setEntity(new UrlEncodedFormEntity(nvps));
                httpPost.addHeader("Referer", "https" + "://" + ip);
                if (!CSRF_Token.isEmpty())
                    httpPost.addHeader("CSRF_TOKEN", CSRF_Token);
                response = httpclient.execute(httpPost);
                try {
                    entity = response.getEntity();
                } finally {
                    response.close();
                }

            }
        } finally {
            // Closing here also stops the background polling thread through the
            // IllegalStateException path.
            httpclient.close();
        }
    }

    @Override
    public void setValue(int value) {
        if (value == 9999) {
            mout.print("Done");
            return;
        }
        if (value == 0)
            return;
        if (value > valueBak) {
            // Runs value - valueBak times and prints '>' when i + value is even, about one chevron
            // per two percent. From -1 to 10 that is 11 passes with i = 0, 2, ..., 10, so 6
            // chevrons; from 10 to 14 it is i = 0 and 2, so 2 chevrons.
            for (int i = 0; i < (value - valueBak); i++) {
                if ((i + value) % 2 == 0) {
                    mout.print(">");
                }
            }
            if (value == 100)
                mout.print("100%");
            valueBak = value;
        }
    }

    @Override
    public void message(String mess) {
        // The leading newline puts each message on its own line, after any chevrons already
        // printed.
        mout.print("\n" + mess);
    }

    public IPMIDCMOEMCommand.Progress getProgress() {
        return progress;
    }

    public void setProgress(IPMIDCMOEMCommand.Progress prog) {
        progress = prog;
    }

    @Override
    public void left(long expectTime) {
    }

    private void API____________() {
    }
}

/*
 * Wraps one Redfish session against the BMC named in the config. The constructor logs in by
 * posting the credentials, keeping the X-Auth-Token reply header and the session Id from the reply
 * body; closeSession later deletes that session. Each request method builds a new HTTP client
 * through prepareHttpClient, sends the token header, records the status and body in shared fields,
 * and closes the response and client before returning. Because statusCode, responseString and
 * currentURL are overwritten on each request, getResponseString and printResult describe only the
 * latest one.
 */
package com.velvera.redfish;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.stunnel.StunnelUtility;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public class SessionLoginClient extends AuthClient {
    /**
     * Set only by getToken from the login reply header; it stays null if login failed early, and
     * is sent as is on every request.
     */
    private String token;
    /**
     * -1 means no session was recorded, which makes closeSession a no-op; setSessionID overwrites
     * it, and an absent Id turns into 0 through asInt.
     */
    private int sessionID = -1;
    /**
     * Status of the most recent request method call; resetURL sets it to 0 before each one.
     */
    private int statusCode;
    private String responseString;
    private String currentURL;

    /**
     * Logging in happens here, so creating the object costs a network round trip. "Get token
     * failed" prints when the status is not 201 or the Id could not be parsed; any exception, such
     * as an unreachable host or a reply without the token header, is dropped silently, leaving
     * token and sessionID at their defaults.
     */
    public SessionLoginClient(IPMIInterfaceConfig config) {
        this.config = config;
        try {
            if (getToken() == false) {
                System.out.println("Get token failed");
            }
        } catch (Exception e) {
        }
    }

    // Closes the per-call client when the request itself throws, as no response is left to close.
    private static CloseableHttpResponse execute(CloseableHttpClient httpclient, HttpUriRequest request) throws Exception {
        try {
            return httpclient.execute(request);
        } catch (Exception e) {
            httpclient.close();
            throw e;
        }
    }

    /**
     * Returns the HTTP status and stores it together with the body; non-2xx codes are returned,
     * not thrown. The body is read fully before the response and the client are closed.
     */
    public int send_https_get(String url) throws Exception {
        CloseableHttpClient httpclient = prepareHttpClient();
        resetURL(url);
        HttpGet
                httpGet = new HttpGet(url);
        httpGet.setHeader("x-auth-token", token);
        if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
            System.out.println("[ YOU -> BMC : Sending http get " + httpGet.getURI() + "]");
        }
        // When the request fails, the client is closed here and the exception propagates, so the
        // try block below never runs.
        CloseableHttpResponse httpResponse = execute(httpclient, httpGet);

        try {
            statusCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            responseString = EntityUtils.toString(entity);
            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                System.out.println("[ BMC -> YOU : " + statusCode + "  " + responseString + "]");
            }
            return statusCode;
        } finally {
            httpResponse.close();
            httpclient.close();
        }
    }

    /**
     * content must be non-null; an empty string sends the POST with no body and no JSON content
     * type.
     */
    public int send_https_post(String url, String content) throws Exception {
        CloseableHttpClient httpclient = prepareHttpClient();
        resetURL(url);
        HttpPost
                httpPost = new HttpPost(url);
        httpPost.setHeader("x-auth-token", token);
        if (content.length() != 0) {
            StringEntity stringEntity = new StringEntity(content);
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setEntity(stringEntity);
        }

        if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
            System.out.println("[ YOU -> BMC : Sending http post " + httpPost.getURI() + "]");
        }
        CloseableHttpResponse httpResponse = execute(httpclient, httpPost);

        try {
            statusCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            responseString = EntityUtils.toString(entity);
            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                System.out.println("[ BMC -> YOU : " + statusCode + "  " + responseString + "]");
            }
        } finally {
            httpResponse.close();
            httpclient.close();
        }
        return statusCode;
    }

    /**
     * Sends UpdateParameters as a JSON part and then UpdateFile as the file part, in
     * browser-compatible multipart mode, with no debug output.
     */
    public int post_https_Update_multipart(String url, String filepath, String parameters) throws Exception {
        CloseableHttpClient httpclient = prepareHttpClient();
        HttpPost
                httpPost = new HttpPost(url);
        resetURL(url);
        httpPost.setHeader("x-auth-token", token);

        FileBody fileBody = new FileBody(new File(filepath));
        StringBody stringBody = new StringBody(parameters, ContentType.APPLICATION_JSON);

        HttpEntity entity = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                .addPart("UpdateParameters", stringBody)
                .addPart("UpdateFile", fileBody)
                .build();
        httpPost.setEntity(entity);

        CloseableHttpResponse httpResponse = execute(httpclient, httpPost);
        // The response string keeps the reset value "". The reply body is never read.
        statusCode = httpResponse.getStatusLine().getStatusCode();
        // If execute throws, execute closes the client before the exception propagates.
        httpResponse.close();
        httpclient.close();
        return statusCode;
    }

    /**
     * Same flow as send_https_post but with PATCH, including the rule that empty content sends no
     * body.
     */
    public int send_https_patch(String url, String content) throws Exception {
        CloseableHttpClient httpclient = prepareHttpClient();
        resetURL(url);
        HttpPatch
                httpPatch = new HttpPatch(url);
        httpPatch.setHeader("x-auth-token", token);
        if (content.length() != 0) {
            StringEntity stringEntity = new StringEntity(content);
            httpPatch.setHeader("Content-type", "application/json");
            httpPatch.setEntity(stringEntity);
        }
        if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
            System.out.println("[ YOU -> BMC : Sending http patch " + httpPatch.getURI() + "]");
        }
        CloseableHttpResponse httpResponse = execute(httpclient, httpPatch);

        try {
            statusCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            responseString = EntityUtils.toString(entity);
            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                System.out.println("[ BMC -> YOU : " + statusCode + "  " + responseString + "]");
            }
        } finally {
            httpResponse.close();
            httpclient.close();
        }
        return statusCode;
    }

    /**
     * Sends no body, but the reply body is still stored in responseString.
     */
    public int send_https_delete(String url) throws Exception {
        CloseableHttpClient httpclient = prepareHttpClient();
        resetURL(url);
        HttpDelete
                httpDelete = new HttpDelete(url);
        httpDelete.setHeader("x-auth-token", token);

        if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
            System.out.println("[ YOU -> BMC : Sending http delete " + httpDelete.getURI() + "]");
        }
        CloseableHttpResponse httpResponse = execute(httpclient, httpDelete);

        try {
            statusCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            responseString = EntityUtils.toString(entity);
            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                System.out.println("[ BMC -> YOU : " + statusCode + "  " + responseString + "]");
            }
        } finally {
            httpResponse.close();
            httpclient.close();
        }
        return statusCode;
    }

    /**
     * Posts the credentials to the sessions collection. The token header is read before the status
     * is checked, so any reply without X-Auth-Token throws a NullPointerException here. Returns
     * true only for status 201 with a parsable body: for example 201 with {"Id":7} sets sessionID
     * to 7 and returns true, while an unparsable body forces the local status to 99 and returns
     * false.
     */
    public boolean getToken() throws Exception {
        CloseableHttpClient httpclient = prepareHttpClient();
        HttpPost
                httpPost = new HttpPost("https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/SessionService/Sessions/");
        // Build the body with a JSON writer so quotes or backslashes in the credentials are escaped
        ObjectMapper jsonMapper = new ObjectMapper();
        String json = jsonMapper.writeValueAsString(jsonMapper.createObjectNode()
                .put("UserName", config.getUserName())
                .put("Password", config.getPassword()));
        StringEntity stringEntity = new StringEntity(json);
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setEntity(stringEntity);

        if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
            System.out.println("[ YOU -> BMC : Sending http post " + httpPost.getURI() + "]");
        }
        CloseableHttpResponse httpResponse = execute(httpclient, httpPost);

        // Kept local, so login does not change the statusCode field that printResult reports.
        int statusCode;
        try {
            statusCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            token = httpResponse.getFirstHeader("X-Auth-Token").getValue();
            String tmpResponse = EntityUtils.toString(entity);
            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                System.out.println("[ BMC -> YOU : " + statusCode + "  " + tmpResponse + "]");
            }
            try {
                setSessionID(tmpResponse);
            } catch (Exception ex) {
                System.out.println("Exception: SessionID not found");
                statusCode = 99;
            }
        } finally {
            httpResponse.close();
            httpclient.close();
        }

        return statusCode == 201;
    }

    /**
     * Deletes /redfish/v1/SessionService/Sessions/{sessionID} using the session token. The status
     * is ignored and the body is read only in debug mode; sessionID is not reset, so a second call
     * sends another delete.
     */
    public void closeSession() throws Exception {
        if (sessionID == -1) {
            return;
        }
        CloseableHttpClient httpclient = prepareHttpClient();

        HttpDelete
                httpDelete = new HttpDelete("https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/SessionService/Sessions/" + sessionID);
        httpDelete.setHeader("Content-type", "application/json");
        httpDelete.setHeader("x-auth-token", token);

        if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
            System.out.println("[ YOU -> BMC : Sending http delete " + httpDelete.getURI() + "]");
        }
        CloseableHttpResponse httpResponse = execute(httpclient, httpDelete);

        int statusCode = httpResponse.getStatusLine().getStatusCode();
        if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
            HttpEntity entity = httpResponse.getEntity();
            String deleteResponse = EntityUtils.toString(entity);

            System.out.println("[ BMC -> YOU : " + statusCode + "  " + deleteResponse + "]");
        }

        httpResponse.close();
        httpclient.close();
    }

    /**
     * Both a numeric and a numeric-string Id become an int, for example {"Id":"3"} gives 3;
     * malformed JSON throws, which getToken turns into status 99.
     */
    public void setSessionID(String Message) throws JsonProcessingException, IOException {
        ObjectMapper objMapper = new ObjectMapper();
        JsonNode rootNode;
        rootNode = objMapper.readTree(Message);
        sessionID = rootNode.path("Id").asInt();
    }

    public String getResponseString() {
        return responseString;
    }

    /**
     * Called at the start of every request method except getToken and closeSession, so values from
     * an earlier request never mix with the new one.
     */
    private void resetURL(String url) {
        responseString = "";
        currentURL = url;

        statusCode = 0;
    }

    /**
     * Shows the URL and status of the last request method call; both are still empty or 0 when
     * none has run.
     */
    public void printResult() {
        System.out.println("URL:" + currentURL);
        System.out.println("Redfish StatusCode:" + statusCode);
    }

    /**
     * Manual run: with debug level 1 each request and reply is printed while it logs in, sends one
     * GET, and deletes the session.
     */
    public static void main(String[] args) {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp("203.0.113.2");
        config.setUserName(StunnelUtility.testADMIN());
        config.setPassword(StunnelUtility.testADMIN());
        GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL = 1;
        SessionLoginClient sessionLoginClient = new SessionLoginClient(config);
        System.out.println(sessionLoginClient.token + "  " + sessionLoginClient.sessionID);
        try {
            sessionLoginClient.send_https_get("https://203.0.113.3/redfish/v1/Systems/1/");

            sessionLoginClient.closeSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

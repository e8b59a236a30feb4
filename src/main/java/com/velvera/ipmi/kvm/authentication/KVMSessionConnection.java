package com.velvera.ipmi.kvm.authentication;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.redfish.AuthUtilsForAndroid;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The BMC web login that yields the KVM user. It opens a session on the BMC's Redfish service
 * (HTTPS, the tool's https_port when set, else the BMC's web SSL port, else 443); the session
 * token is the KVM password of the returned KVMUser, and the BMC's certificate its server
 * certificate. The manager's IKVM resource gives the KVM interface (0 Java plug-in, 1 HTML5),
 * which switchKVMInterface changes. Built on okhttp, so the app runs it too.
 */
public class KVMSessionConnection extends AuthUtilsForAndroid {

    static final String[] INTERFACE_NAMES = { "JavaPlugIn", "HTML5" };

    private final String bmcIP;
    private final String username;
    private final String password;
    private final String sslWebPort;
    private String token;
    private String serverCertificate = "";
    private KVMRedfishState kvmRedfishState;
    private OkHttpClient client;

    public KVMSessionConnection(String bmcIP, String username, String password, byte[] guid) {
        this(bmcIP, username, password, null, null, guid);
    }

    /**
     * webPort (the BMC's plain web port) and guid are not used: the login always goes over HTTPS,
     * the same way for every board.
     */
    public KVMSessionConnection(String bmcIP, String username, String password, String webPort, String sslWebPort, byte[] guid) {
        this.bmcIP = bmcIP;
        this.username = username;
        this.password = password;
        this.sslWebPort = sslWebPort;
    }

    /**
     * Logs in and returns the KVM user, or null when the BMC can't be reached or refuses the login.
     */
    public KVMUser getLoginUser() {
        if (!login()) {
            return null;
        }
        KVMUser user = new KVMUser();
        user.setUsername(username);
        user.setPassword(token);
        user.setServerCertificate(serverCertificate);
        JsonNode ikvm = readIKVM();
        user.setKVMSessionConnected(ikvm != null && ikvm.path("SessionConnected").asBoolean(false));
        return user;
    }

    /**
     * The app's form of getLoginUser.
     */
    public static KVMUser getLoginUser(KVMSessionConnection connection) {
        return connection.getLoginUser();
    }

    /**
     * 0 Java plug-in, 1 HTML5, -1 when it can't be read.
     */
    public int getKVMInterface() {
        if (!login()) {
            return -1;
        }
        readIKVM();
        return kvmRedfishState == null ? -1 : kvmRedfishState.getCurrentInterface();
    }

    /**
     * True when the BMC reports the given interface after the change.
     */
    public boolean switchKVMInterface(int kvmInterface) {
        if (kvmInterface < 0 || kvmInterface >= INTERFACE_NAMES.length || !login()) {
            return false;
        }
        String ikvmPath = getIKVMPath();
        if (ikvmPath == null) {
            return false;
        }
        String body = "{\"CurrentInterface\":\"" + INTERFACE_NAMES[kvmInterface] + "\"}";
        int code = request("PATCH", ikvmPath, body, null);
        if (code < 200 || code > 210) {
            return false;
        }
        readIKVM();
        return kvmRedfishState != null && kvmRedfishState.getCurrentInterface() == kvmInterface;
    }

    /**
     * The state read by the last getKVMInterface, switchKVMInterface or getLoginUser; null before.
     */
    public KVMRedfishState getKvmRedfishState() {
        return kvmRedfishState;
    }

    private boolean login() {
        if (token != null) {
            return true;
        }
        String body = "{\"UserName\":" + quote(username) + ",\"Password\":" + quote(password) + "}";
        int code = request("POST", "/redfish/v1/SessionService/Sessions", body, null);
        return code == 201 && token != null;
    }

    private String getIKVMPath() {
        StringBuilder reply = new StringBuilder();
        if (request("GET", "/redfish/v1/Managers/1", null, reply) != 200) {
            return null;
        }
        try {
            return new ObjectMapper().readTree(reply.toString()).path("Oem").path("Velvera").path("IKVM").path("@odata.id").textValue();
        } catch (Exception e) {
            return null;
        }
    }

    private JsonNode readIKVM() {
        String ikvmPath = getIKVMPath();
        StringBuilder reply = new StringBuilder();
        if (ikvmPath == null || request("GET", ikvmPath, null, reply) != 200) {
            return null;
        }
        try {
            JsonNode ikvm = new ObjectMapper().readTree(reply.toString());
            String current = ikvm.path("CurrentInterface").asText("");
            int currentInterface = -1;
            for (int i = 0; i < INTERFACE_NAMES.length; i++) {
                if (INTERFACE_NAMES[i].equalsIgnoreCase(current)) {
                    currentInterface = i;
                }
            }
            kvmRedfishState = new KVMRedfishState(currentInterface, ikvm.path("URI").textValue());
            return ikvm;
        } catch (Exception e) {
            return null;
        }
    }

    private String getBaseUrl() {
        String host = (bmcIP != null && bmcIP.contains(":")) ? "[" + bmcIP + "]" : bmcIP;
        String port = "";
        if (GlobalDefine.HTTPSPort > 0) {
            port = ":" + GlobalDefine.HTTPSPort;
        } else if (sslWebPort != null && sslWebPort.matches("\\d+") && !"443".equals(sslWebPort)) {
            port = ":" + sslWebPort;
        }
        return "https://" + host + port;
    }

    /**
     * Sends one request with the session token (once there is one) and returns the HTTP status, or
     * -1 when the BMC can't be reached. The login's reply sets the token and the certificate.
     */
    private int request(String method, String path, String body, StringBuilder reply) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(createSSLSocketFactory(), mTrustManager)
                    .hostnameVerifier((hostname, session) -> true)
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS))
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        Request.Builder builder = new Request.Builder().url(getBaseUrl() + path);
        builder.method(method, body == null ? null : RequestBody.create(body, MediaType.parse("application/json; charset=utf-8")));
        if (token != null) {
            builder.header("X-Auth-Token", token);
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            int code = response.code();
            if (token == null && code == 201) {
                token = response.header("X-Auth-Token");
                if (response.handshake() != null && !response.handshake().peerCertificates().isEmpty()) {
                    serverCertificate = "-----BEGIN CERTIFICATE-----\n"
                            + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                                    .encodeToString(response.handshake().peerCertificates().get(0).getEncoded())
                            + "\n-----END CERTIFICATE-----\n";
                }
            }
            if (reply != null && response.body() != null) {
                reply.append(response.body().string());
            }
            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                System.out.println("[ BMC -> YOU : " + method + " " + path + " " + code + "]");
            }
            return code;
        } catch (Exception e) {
            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                System.out.println("KVM session " + method + " " + path + ": " + e);
            }
            return -1;
        }
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\');
            }
            b.append(c);
        }
        return b.append('"').toString();
    }
}

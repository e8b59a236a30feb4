/*
 * Static helpers for the SMTP commands that work on a device's Redfish EventService. One call
 * checks the device's service root to see whether its Redfish version is new enough. The other
 * members check user input (port, server address, e-mail, protocol codes) and convert between
 * small integer codes and the protocol names stored under the SMTP node. The conversions run both
 * ways, with -1 or null for an unknown value. The numeric-string validators reuse the int-to-name
 * lookups, so a code is valid exactly when it has a name. No state is held, and every member is
 * static.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMTPRedfishHelper {
    public static final String URI_SUFFIX                           = "/redfish/v1/EventService";
    public static final String SMTP_AUTH_AUTO                       = "AutoDetect";
    public static final String SMTP_AUTH_CRAM_MD5                   = "CRAM_MD5";
    public static final String SMTP_AUTH_LOGIN                      = "Login";
    public static final String SMTP_AUTH_NONE                       = "None";
    public static final String SMTP_AUTH_PLAIN                      = "Plain";
    public static final String SMTP_CONNECTION_AUTO                 = "AutoDetect";
    public static final String SMTP_CONNECTION_NONE                 = "None";
    public static final String SMTP_CONNECTION_START_TLS            = "StartTLS";
    public static final String SMTP_CONNECTION_TLS_SSL              = "TLS_SSL";
    /**
     * Integer codes paired with the names above; the *Enum and *Str methods convert between them,
     * so a new protocol needs a branch in both directions.
     */
    public static final int SMTP_AUTH_ENUM_NONE                     = 0;
    public static final int SMTP_AUTH_ENUM_AUTO                     = 1;
    public static final int SMTP_AUTH_ENUM_CRAM_MD5                 = 2;
    public static final int SMTP_AUTH_ENUM_LOGIN                    = 3;
    public static final int SMTP_AUTH_ENUM_PLAIN                    = 4;
    public static final int SMTP_CONNECTION_ENUM_NONE               = 0;
    public static final int SMTP_CONNECTION_ENUM_AUTO               = 1;
    public static final int SMTP_CONNECTION_ENUM_START_TLS          = 2;
    public static final int SMTP_CONNECTION_ENUM_TLS_SSL            = 3;

    /**
     * Slash-separated paths (SMTP node, then child key) used as keys into the entry map that
     * RedfishHttpUtils builds from a response, and into the PATCH body.
     */
    public static final String SMTP_NODE_AUTHENTICATION_PROTOCOL    = "SMTP/Authentication";
    public static final String SMTP_NODE_CONNECTION_PROTOCOL        = "SMTP/ConnectionProtocol";
    public static final String SMTP_NODE_PASSWORD                   = "SMTP/Password";
    public static final String SMTP_NODE_PORT                       = "SMTP/Port";
    public static final String SMTP_NODE_SENDER_ADDRESS             = "SMTP/FromAddress";
    public static final String SMTP_NODE_SERVER_ADDRESS             = "SMTP/ServerAddress";
    public static final String SMTP_NODE_USERNAME                   = "SMTP/Username";


    /**
     * Returns true only for a response code from 200 to 210 whose RedfishVersion has at least
     * three dot-separated parts and is 1.9 or above. For example, "1.9.0" gives major 1, minor 9,
     * so true; "1.8.1" gives false; "2.0" has only two parts, so false. A non-numeric major or
     * minor makes Integer.valueOf throw NumberFormatException, which reaches the caller.
     */
    public static boolean isSupportedRedfishSMTP(IPMIInterfaceConfig ipmiConfig) throws Exception {
        String uri = "https://" + RedfishHttpUtils.getUrlIP(ipmiConfig.getIp()) + "/redfish/v1/";
        BasicAuthClient client = new BasicAuthClient(ipmiConfig);
        int responseCode = client.send_https_get(uri);
        
        if (200 <= responseCode && responseCode <= 210) {
            JsonNode jsonRoot = new ObjectMapper().readTree(client.getResponseString());
            String version = jsonRoot.path("RedfishVersion").asText();
            // A missing RedfishVersion gives "" from asText, which splits into one element and so
            // yields false.
            String [] values = version.split("\\.");

            if (values.length >= 3) {
                int major = Integer.valueOf(values[0]);
                int minor = Integer.valueOf(values[1]);
                
                if (major > 1 || (major == 1 && minor >= 9)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Accepts decimal 1 to 65535: "25" is true, while "0" and "65536" are false; null or
     * non-numeric text throws NumberFormatException inside, which is caught and returns false.
     */
    public static boolean isValidPort(String port) {
        try {
            int p = Integer.valueOf(port);
            
            return (1 <= p && p <= 65535);
        }
        catch(NumberFormatException e) {
            return false;
        }
    }

    /**
     * Accepts IP literals only; hostnames are rejected here, so callers wanting names must check
     * them separately.
     */
    public static boolean isValidServerAddress(String address) {
        return (isValidIPv4(address) || isValidIPv6(address));
    }
    /**
     * Only checks that '@' and '.' each appear somewhere, in any order, so "a.b@c" passes; a null
     * address throws NullPointerException.
     */
    public static boolean isValidEMailAddress(String address) {
        return address.contains("@") && address.contains(".");
    }

    /**
     * Takes the numeric code as text; it is valid only when getConnectionStr finds a name, so "0"
     * to "3" pass and "4" or "x" fail.
     */
    public static boolean isValidConnectionProtocol(String value) {
        try {
        	return getConnectionStr(Integer.valueOf(value)) != null;
        }
        catch(NumberFormatException e) {
            return false;
        }
    }
    
    /**
     * Same scheme for authentication codes, so "0" to "4" pass.
     */
    public static boolean isValidAuthenticationProtocol(String value) {
    	try {
        	return getAuthenticationStr(Integer.valueOf(value)) != null;
        }
        catch(NumberFormatException e) {
            return false;
        }
    }
    
    public static boolean isValidIPv4(String ipv4) {
        Pattern ptn_ipv4 = Pattern.compile("^(([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])$");
        Matcher m_ipv4 = ptn_ipv4.matcher(ipv4);
        if (m_ipv4.matches()) {
            return true;
        }
        return false;
    }
    public static boolean isValidIPv6(String ipv6) {
        String ipv6_addr = ipv6;

        /* 
         * If there is a '/' in ipv6_addr, get the first string before it.
         * Ex. "2020::2/128" would get "2020::2" as ipv6_addr
         */
        if (ipv6.contains("/")) {
            // Only the part before the first '/' is tested; the prefix length itself is not
            // checked.
            ipv6_addr = ipv6.split("/")[0];
        }

        /*
         * Check all possible IPv6 patterns.
         */
        Pattern ptn_ipv6_full = Pattern.compile("^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$");
        // Matches one "::" with optional hex groups on either side, e.g. "fe80::1", "2020::" or
        // "::" itself.
        Pattern ptn_ipv6_prefix = Pattern.compile("^((?:[0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4})*)?)::((?:([0-9a-fA-F]{1,4}:)*[0-9a-fA-F]{1,4})?)$");
        // Matches "::" followed by six groups, or six groups followed by "::".
        Pattern ptn_ipv6_embeded = Pattern.compile("^(::(?:[0-9a-fA-F]{1,4})(?::[0-9a-fA-F]{1,4}){5})|((?:[0-9a-fA-F]{1,4})(?::[0-9a-fA-F]{1,4}){5}::)$");
        Matcher m_ipv6_full = ptn_ipv6_full.matcher(ipv6_addr);
        Matcher m_ipv6_prefix = ptn_ipv6_prefix.matcher(ipv6_addr);
        Matcher m_ipv6_embeded = ptn_ipv6_embeded.matcher(ipv6_addr);
        
        if (m_ipv6_full.matches() || m_ipv6_prefix.matches() || m_ipv6_embeded.matches()) {
            return true;
        }
        return false;
    }
    
    /**
     * Exact, case-sensitive match of a connection name to its code; unknown names give -1, and
     * null throws NullPointerException.
     */
    public static int getConnectionEnum(String value) {
    	if (value.equals(SMTP_CONNECTION_NONE))    return SMTP_CONNECTION_ENUM_NONE;
    	if (value.equals(SMTP_CONNECTION_AUTO))    return SMTP_CONNECTION_ENUM_AUTO;
    	if (value.equals(SMTP_CONNECTION_START_TLS)) return SMTP_CONNECTION_ENUM_START_TLS;
    	if (value.equals(SMTP_CONNECTION_TLS_SSL)) return SMTP_CONNECTION_ENUM_TLS_SSL;
    	
    	return -1;
    }
    /**
     * Exact, case-sensitive match of an authentication name to its code; "AutoDetect" gives 1, and
     * unknown names give -1.
     */
    public static int getAuthenticationEnum(String value) {
    	if (value.equals(SMTP_AUTH_NONE))       return SMTP_AUTH_ENUM_NONE;
    	if (value.equals(SMTP_AUTH_AUTO))       return SMTP_AUTH_ENUM_AUTO;
    	if (value.equals(SMTP_AUTH_CRAM_MD5))   return SMTP_AUTH_ENUM_CRAM_MD5;
    	if (value.equals(SMTP_AUTH_LOGIN))      return SMTP_AUTH_ENUM_LOGIN;
    	if (value.equals(SMTP_AUTH_PLAIN))      return SMTP_AUTH_ENUM_PLAIN;
    	
    	return -1;
    }

    /**
     * Parses decimal text and then delegates, so bad text and an unknown code both come back as
     * null.
     */
    public static String getConnectionStr(String value) {
        try {
            return getConnectionStr(Integer.valueOf(value));
        }
        catch(NumberFormatException e) {
            return null;
        }
    }
    /**
     * For example, 2 gives "StartTLS", and 7 or -1 gives null.
     */
    public static String getConnectionStr(int value) {
        if (value == SMTP_CONNECTION_ENUM_NONE)        return SMTP_CONNECTION_NONE;
        if (value == SMTP_CONNECTION_ENUM_AUTO)        return SMTP_CONNECTION_AUTO;
        if (value == SMTP_CONNECTION_ENUM_START_TLS)   return SMTP_CONNECTION_START_TLS;
        if (value == SMTP_CONNECTION_ENUM_TLS_SSL)     return SMTP_CONNECTION_TLS_SSL;
        
        return null;
    }

    /**
     * Parses decimal text and then delegates; non-numeric text gives null, just as an unknown code
     * does.
     */
    public static String getAuthenticationStr(String value) {
    	try {
            return getAuthenticationStr(Integer.valueOf(value));
        }
        catch(NumberFormatException e) {
            return null;
        }
    }
    /**
     * For example, 4 gives "Plain", and 5 gives null.
     */
    public static String getAuthenticationStr(int value) {
        if (value == SMTP_AUTH_ENUM_NONE)       return SMTP_AUTH_NONE;
        if (value == SMTP_AUTH_ENUM_AUTO)       return SMTP_AUTH_AUTO;
        if (value == SMTP_AUTH_ENUM_CRAM_MD5)   return SMTP_AUTH_CRAM_MD5;
        if (value == SMTP_AUTH_ENUM_LOGIN)      return SMTP_AUTH_LOGIN;
        if (value == SMTP_AUTH_ENUM_PLAIN)      return SMTP_AUTH_PLAIN;

        return null;
    }
}

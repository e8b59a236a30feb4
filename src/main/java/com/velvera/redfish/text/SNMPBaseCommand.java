/*
 * Shared base for SNMP commands that work on the Redfish NetworkProtocol resource. It holds
 * code-to-name tables for SNMP authentication and privacy protocols with short labels, and key
 * paths into the entry map built from responses. It also provides helpers: a community-entry JSON
 * builder, a device gate based on the system GUID read over IPMI, and a GET-based check of the
 * enable flags. When a gate fails, it prints a message and sets statusCode (153 for unsupported,
 * 149 for unreadable status), so a subclass can return straight away.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.HashMap;

public abstract class SNMPBaseCommand extends RedfishCommand {
    public static final int SNMP_STATUS_DISABLE = 0;
    public static final int SNMP_STATUS_ENABLE = 1;
    
    public static final int SNMP_AUTH_ENUM_MD5 = 0;
    public static final int SNMP_AUTH_ENUM_SHA = 1;
    public static final String SNMP_AUTH_PROTOCOL_MD5 = "HMAC_MD5";
    public static final String SNMP_AUTH_PROTOCOL_SHA = "HMAC_SHA96";
    /**
     * Not final: the constructor replaces the SHA and AES labels when GlobalDefine's project flag
     * is set. Because they are static, the change applies to static callers and every instance
     * after the first construction.
     */
    public static String SNMP_AUTH_PROTOCOL_ABBR_MD5 = "MD5";
    public static String SNMP_AUTH_PROTOCOL_ABBR_SHA = "SHA";
    
    public static final int SNMP_PRIV_ENUM_DES = 0;
    public static final int SNMP_PRIV_ENUM_AES = 1;
    public static final String SNMP_PRIV_PROTOCOL_NONE = "None";    
    public static final String SNMP_PRIV_PROTOCOL_DES = "CBC_DES";
    public static final String SNMP_PRIV_PROTOCOL_AES = "CFB128_AES128";
    public static String SNMP_PRIV_PROTOCOL_ABBR_DES = "DES";
    public static String SNMP_PRIV_PROTOCOL_ABBR_AES = "AES";
    
    public static final String REDFISH_MANAGERS_NETWORK_PROTOCOL_URL = "/redfish/v1/Managers/1/NetworkProtocol";

    // Service node
    public static final String REDFISH_SNMP_PROTOCOL_ROOT = "SNMP";

    // Account service nodes
    public static final String REDFISH_SNMP_PROTOCOL_ACCESS_MODE = "AccessMode";
    public static final String REDFISH_SNMP_PROTOCOL_COMM        = "CommunityString";
    public static final String REDFISH_SNMP_PROTOCOL_NAME        = "Name";

    /**
     * Slash-joined paths under the SNMP root, matching the keys that redfish.getEntry() returns
     * for this resource.
     */
    public static final String REDFISH_SNMP_PROTOCOL_ENABLED     = REDFISH_SNMP_PROTOCOL_ROOT + "/" + "ProtocolEnabled";
    public static final String REDFISH_SNMP_PROTOCOL_ENABLED_V2  = REDFISH_SNMP_PROTOCOL_ROOT + "/" + "EnableSNMPv2c";
    public static final String REDFISH_SNMP_PROTOCOL_ENABLED_V3  = REDFISH_SNMP_PROTOCOL_ROOT + "/" + "EnableSNMPv3";
    public static final String REDFISH_SNMP_PROTOCOL_HIDE_COMMUNITY = REDFISH_SNMP_PROTOCOL_ROOT + "/" + "HideCommunityStrings";
    public static final String REDFISH_SNMP_PROTOCOL_AUTH        = REDFISH_SNMP_PROTOCOL_ROOT + "/" + "AuthenticationProtocol";
    public static final String REDFISH_SNMP_PROTOCOL_PRIV        = REDFISH_SNMP_PROTOCOL_ROOT + "/" + "EncryptionProtocol";

    public static String SNMP_COMMONE_PROTOCOL_ACCOUNT = "Account";
    
    /**
     * The %s receives the contents of the CommunityStrings array inside the SNMP object.
     */
    public static final String REDFISH_SNMP_COMMUNITY_TEMPLATE = "{\"SNMP\": {\"CommunityStrings\": [%s]}}";

    public static final String REDFISH_SNMP_PROTOCOL_ACCESS_LIMIT    = "Limited";
    public static final String REDFISH_SNMP_PROTOCOL_ACCESS_FULL     = "Full";
    public static final String REDFISH_SNMP_PROTOCOL_READ_ONLY       = "ReadOnly";
    public static final String REDFISH_SNMP_PROTOCOL_READ_WRITE      = "ReadWrite";
    
    /**
     * Checked on every construction; once the flag has changed the static labels, they stay
     * changed for the rest of the process.
     */
    public SNMPBaseCommand() {
        if (GlobalDefine.THALES_PROJECT) {
        	SNMP_AUTH_PROTOCOL_ABBR_SHA = "SHA96";
        	SNMP_PRIV_PROTOCOL_ABBR_AES = "AES128";
        }
    }
    
    /**
     * abbr chooses the short label over the Redfish name. For example, (1, true) gives "SHA", or
     * "SHA96" under the project flag, while (1, false) gives "HMAC_SHA96"; other codes give null.
     */
    public static String getAuthProtocol(int value, boolean abbr) {
        if (value == SNMP_AUTH_ENUM_MD5) return (abbr ? SNMP_AUTH_PROTOCOL_ABBR_MD5 : SNMP_AUTH_PROTOCOL_MD5);
        if (value == SNMP_AUTH_ENUM_SHA) return (abbr ? SNMP_AUTH_PROTOCOL_ABBR_SHA : SNMP_AUTH_PROTOCOL_SHA);

        return null;
    }

    /**
     * Same scheme for privacy: (1, true) gives "AES", or "AES128" under the flag, and (0, false)
     * gives "CBC_DES".
     */
    public static String getPrivProtocol(int value, boolean abbr) {
        if (value == SNMP_PRIV_ENUM_DES) return (abbr ? SNMP_PRIV_PROTOCOL_ABBR_DES : SNMP_PRIV_PROTOCOL_DES);
        if (value == SNMP_PRIV_ENUM_AES) return (abbr ? SNMP_PRIV_PROTOCOL_ABBR_AES : SNMP_PRIV_PROTOCOL_AES);

        return null;
    }
    
    /**
     * Turns either an authentication or a privacy name into its short label for display. Null
     * gives "", and unlisted names such as "None" come back unchanged.
     */
    protected String getProtocolAbbr(String value) {
        if (value == null) {
            return "";
        }
        
        if (value.equals(SNMP_AUTH_PROTOCOL_MD5))    return SNMP_AUTH_PROTOCOL_ABBR_MD5;
        if (value.equals(SNMP_AUTH_PROTOCOL_SHA))    return SNMP_AUTH_PROTOCOL_ABBR_SHA;
        if (value.equals(SNMP_PRIV_PROTOCOL_DES))    return SNMP_PRIV_PROTOCOL_ABBR_DES;
        if (value.equals(SNMP_PRIV_PROTOCOL_AES))    return SNMP_PRIV_PROTOCOL_ABBR_AES;
        
        return value;
    }

    /**
     * Builds the JSON by string joining; for example, ("pub", "public", "Limited") gives
     * {"AccessMode": "Limited", "CommunityString": "public", "Name": "pub"}.
     */
    protected String getSettingBody(String name, String community, String accessMode) {
        String field =  "{\"" + REDFISH_SNMP_PROTOCOL_ACCESS_MODE + "\": " + "\"" + accessMode + "\"" + ", ";
        field += "\"" + REDFISH_SNMP_PROTOCOL_COMM + "\": " + "\"" + community + "\"" + ", "; 
        field += "\"" + REDFISH_SNMP_PROTOCOL_NAME + "\": " + "\"" + name + "\"" + "}";
        return field;
    }

    protected boolean isProtocolSupported() {
        return isProtocolSupported(true);
    }

    /**
     * Looks up the system GUID over IPMI by the configured IP. A device judged to be before X12 is
     * rejected unless the GUID also passes isB3ST1GUID. Rejection always sets statusCode to 153,
     * but prints only when printMessage is true.
     */
    protected boolean isProtocolSupported(boolean printMessage) {
        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(super.getConfig().getIp());

        if ((IPMIMessagingCommand.isBeforeX12(guid)) && (IPMIMessagingCommand.isB3ST1GUID(guid) == false)) {
            if (printMessage == true) {
                MOut.getForCommand(this).println("This device is not supported");
            }
            statusCode = 153;
            return false;
        }

        return true;
    }

    /**
     * Returns true only when the GET succeeds (200 to 210) and the given flag's value is exactly
     * "true". A present non-"true" value prints a disabled message for the three enable paths and
     * returns false, leaving statusCode alone.
     */
    protected boolean isProtocolEnabled(RedfishHttpUtils redfish, String protocol) {   
        String uri = "https://" + RedfishHttpUtils.getUrlIP(super.getConfig().getIp()) + REDFISH_MANAGERS_NETWORK_PROTOCOL_URL;
        
        try {
            int responseCode = redfish.sendRedfishGet(super.getConfig(), uri);
            if (200 <= responseCode && responseCode <= 210) {
                HashMap<String, String> entry = redfish.getEntry();
                String status = entry.get(protocol);

                if ( status != null ) {
                    if (status.equals("true") == true) {
                        return true;
                    }
                    else {
                        if (protocol.equals(REDFISH_SNMP_PROTOCOL_ENABLED) == true) {
                            MOut.getForCommand(this).println("SNMP is disabled");
                        }
                        else if (protocol.equals(REDFISH_SNMP_PROTOCOL_ENABLED_V2) == true) {
                            MOut.getForCommand(this).println("SNMPv2 is disabled");
                        }
                        else if (protocol.equals(REDFISH_SNMP_PROTOCOL_ENABLED_V3) == true) {
                            MOut.getForCommand(this).println("SNMPv3 is disabled");
                        }
                        return false;
                    }
                } 
            }
        }
        catch (Exception e) {
        }

        // Reached when the flag is missing, the response code is outside 200 to 210, or any
        // exception was swallowed above.
        MOut.getForCommand(this).println("Failed to get SNMP status");
        statusCode = 149;    
        return false;
    }
}

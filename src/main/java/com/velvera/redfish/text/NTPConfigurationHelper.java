/*
 * Most public methods build a fresh HTTP client for a single request against the BMC address in
 * the interface config. They count only a status from 200 to 206 as success, and they catch
 * transport and parse errors, turning them into false, null, a return code or an IPMIException
 * depending on the method. getConfiguration and setConfiguration first call isMethodSupported,
 * which probes the NTP resource once and caches the answer in supportType. The read path merges
 * two GETs into one NTPAttributes, and the write path sends that object back as two hand-built
 * PATCH bodies.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishHttpUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Reads and writes BMC time settings over Redfish: the NTP fields under the Velvera OEM NTP
 * resource, and the time zone, DST and clock fields on Managers/1. Each call opens its own client,
 * so only the support probe result is kept between calls.
 */
public class NTPConfigurationHelper {
    /**
     * Supplies the BMC address for every URL and is handed to each client; when it is null,
     * isMethodSupported answers false without probing.
     */
    private IPMIInterfaceConfig ipmiCfg;
    /**
     * Cached probe result: starts at REDFISH_METHOD_UNKNOWN and, after the first isMethodSupported
     * call with a config, holds SUPPORT or NOT_SUPPORT for the rest of this object's life.
     */
    private int supportType;
    /**
     * The three states of supportType; only UNKNOWN lets isMethodSupported send its probe.
     */
    public final static int REDFISH_METHOD_UNKNOWN = -1;
    public final static int REDFISH_METHOD_NOT_SUPPORT = 0;
    public final static int REDFISH_METHOD_SUPPORT = 1;

    /**
     * Service-root field that isTimeZoneNameSupported compares against version 1.11.
     */
    public static final String ROOT_REDFISH_VERSION = "RedfishVersion";

    /**
     * NTP resource property names; getConfiguration reads them from the GET entry map and
     * getNTPRequestBody writes them in this same order.
     */
    public final static String NTP_NODE_ENABLE_STATUS = "NTPEnable";
    public final static String NTP_NODE_DAYLIGHT_SAVE_TIME = "DaylightSavingTime";
    public final static String NTP_NODE_PRIMARY_SERVER = "PrimaryNTPServer";
    public final static String NTP_NODE_SECONDARY_SERVER = "SecondaryNTPServer";

    public final static String MANAGER_NODE_DATE_TIME = "DateTime";
    public final static String MANAGER_NODE_TIME_ZONE = "DateTimeLocalOffset";
    public final static String MANAGER_NODE_TIME_ZONE_NAME = "TimeZoneName";
    public final static String MANAGER_NODE_AUTO_DST = "AutoDSTEnabled";
    public final static String MANAGER_NODE_ODATA_TYPE = "@odata.type";

    public NTPConfigurationHelper(IPMIInterfaceConfig cfg) {
        this.ipmiCfg = cfg;
        supportType = REDFISH_METHOD_UNKNOWN;
    }

    /**
     * Reads RedfishVersion from the service root and uses its first two dot-separated parts as
     * major and minor numbers. Every failure ends in the IPMIException rather than false: a
     * non-2xx status, a missing field (Jackson's path gives empty text that fails to parse), or a
     * version with no minor part (parseInt receives null).
     */
    public boolean isTimeZoneNameSupported() throws IPMIException {
        String url = null;
        BasicAuthClient basicHttpClient = new BasicAuthClient(this.ipmiCfg);
        int code = HttpURLConnection.HTTP_INTERNAL_ERROR;
        try {
            url = getRedfishRootUrl();
            code = basicHttpClient.send_https_get(url);
            if (HttpURLConnection.HTTP_OK <= code && code <= HttpURLConnection.HTTP_PARTIAL) {
                ObjectMapper om = new ObjectMapper();
                JsonNode jsonTree = om.readTree(basicHttpClient.getResponseString());
                String redfishVersion = null;
                String[] redfishVersionRaw = null;
                String majorVersion = null;
                String minorVersion = null;
                int major = 0, minor = 0;

                JsonNode jsonNode = jsonTree.path(ROOT_REDFISH_VERSION);
                if (jsonNode != null) {
                    redfishVersion = jsonNode.asText();
                }
                if (redfishVersion != null) {
                    // The dot is a regex metacharacter, so the pattern escapes it; "1.15.0" splits
                    // into "1", "15", "0", which gives major 1, minor 15 and a true result.
                    redfishVersionRaw = redfishVersion.split("\\.");
                }
                if (redfishVersionRaw != null) {
                    if (redfishVersionRaw.length > 0) {
                        majorVersion = redfishVersionRaw[0];
                    }
                    if (redfishVersionRaw.length > 1) {
                        minorVersion = redfishVersionRaw[1];
                    }
                    major = Integer.parseInt(majorVersion);
                    minor = Integer.parseInt(minorVersion);
                    // A major of 1 needs minor 11 or more, so "1.9" gives minor 9 and returns
                    // false.
                    return major > 1 || (major == 1 && minor >= 11);
                }
            }
        } catch (Exception e) {
        }
        throw new IPMIException("Failed to get redfish version");
    }

    public boolean isAutoDstSupported() throws IPMIException {
        String url = null;
        BasicAuthClient basicHttpClient = new BasicAuthClient(this.ipmiCfg);
        int code = HttpURLConnection.HTTP_INTERNAL_ERROR;
        try {
            url = getDateTimeUrl();
            code = basicHttpClient.send_https_get(url);
            if (200 <= code && code <= 206) {
                ObjectMapper om = new ObjectMapper();
                JsonNode jsonTree = om.readTree(basicHttpClient.getResponseString());
                String redfishVersion = null;
                String[] redfishVersionRaw = null;
                String majorVersion = null;
                String minorVersion = null;
                int major = 0, minor = 0;

                JsonNode jsonNode = jsonTree.path(MANAGER_NODE_ODATA_TYPE);
                if (jsonNode != null) {
                    redfishVersion = jsonNode.asText();
                }
                if (redfishVersion != null) {
                    redfishVersionRaw = redfishVersion.split("\\.");
                }
                if (redfishVersionRaw != null) {
                    // With two or fewer dot parts majorVersion stays null, so the substring call
                    // throws and the method ends in the IPMIException.
                    if (redfishVersionRaw.length > 2) {
                        majorVersion = redfishVersionRaw[1];
                    }
                    // Drops the first character, the letter in front of the version digits.
                    majorVersion = majorVersion.substring(1);
                    if (majorVersion != null) {
                        String[] tmp = majorVersion.split("_");
                        majorVersion = null;
                        if (tmp != null) {
                            if (tmp.length > 0) {
                                majorVersion = tmp[0];
                            }
                            if (tmp.length > 1) {
                                minorVersion = tmp[1];
                            }
                            major = Integer.parseInt(majorVersion);
                            minor = Integer.parseInt(minorVersion);
                            return major > 1 || (major == 1 && minor >= 11);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        throw new IPMIException("Failed to get redfish manager version");
    }

    /*************************************
     * Check the firmware support the NTP (redfish)
     *************************************/
    public boolean isMethodSupported() {
        // With a null config every call answers false and the cache is left untouched.
        if (this.ipmiCfg != null) {
            // Once a probe has run, its cached answer is returned with no new request, so a BMC
            // that was unreachable on the first call stays unsupported for this object.
            if (this.supportType != REDFISH_METHOD_UNKNOWN) {
                return (this.supportType == REDFISH_METHOD_SUPPORT);
            }
            String url;
            BasicAuthClient basicHttpClient;
            int code;

            // Set before the request so that an exception or a non-2xx status leaves "not
            // supported" cached.
            supportType = REDFISH_METHOD_NOT_SUPPORT;
            basicHttpClient = new BasicAuthClient(this.ipmiCfg);
            code = HttpURLConnection.HTTP_INTERNAL_ERROR;
            try {
                url = getNTPConfigurationUrl();
                // Only the status of this GET decides support; the body is never read.
                code = basicHttpClient.send_https_get(url);
                if (200 <= code && code <= 206) {
                    supportType = REDFISH_METHOD_SUPPORT;
                }
            } catch (Exception e) {
            }

            return (supportType == REDFISH_METHOD_SUPPORT);
        }

        return false;
    }

    /**
     * Returns the manager's TimeZoneName text, or null on a non-2xx status or any error; when the
     * field is absent, Jackson's path yields an empty string rather than null.
     */
    public String getTimeZoneName() {
        BasicAuthClient basicHttpClient = new BasicAuthClient(this.ipmiCfg);
        String url = null;

        try {
            url = getDateTimeUrl();
            int code = basicHttpClient.send_https_get(url);
            if (HttpURLConnection.HTTP_OK <= code && code <= HttpURLConnection.HTTP_PARTIAL) {
                ObjectMapper om = new ObjectMapper();
                JsonNode jsonTree = om.readTree(basicHttpClient.getResponseString());
                JsonNode jsonNode = jsonTree.path(MANAGER_NODE_TIME_ZONE_NAME);
                if (jsonNode != null) {
                    return jsonNode.asText();
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Patches TimeZoneName and returns true on a 2xx status. If the PATCH gets 400, or the
     * response mentions PropertyValueConflict under any status, it rereads the name. It still
     * returns true when the BMC already holds the requested value, so requesting the current zone
     * counts as success.
     */
    public boolean setTimeZoneName(String timeZoneName) {
        BasicAuthClient basicHttpClient = new BasicAuthClient(this.ipmiCfg);
        String url = null;

        try {
            url = getDateTimeUrl();
            int code = basicHttpClient.send_https_patch(url, getTimeZoneNameRequestBody(timeZoneName));
            if (HttpURLConnection.HTTP_OK <= code && code <= HttpURLConnection.HTTP_PARTIAL) {
                return true;
            } else {
                if (HttpURLConnection.HTTP_BAD_REQUEST == code || basicHttpClient.getResponseString().contains("PropertyValueConflict")) {
                    String value = getTimeZoneName();
                    if (value != null && value.equals(timeZoneName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Reads AutoDSTEnabled from the RedfishHttpUtils entry map, where the text "true" in any
     * letter case gives true and any other text gives false. A missing key, a non-2xx status or an
     * error raises the IPMIException.
     */
    public boolean isAutoDstEnabled() throws IPMIException {
        RedfishHttpUtils redfishHttp = new RedfishHttpUtils();

        try {
            int code = redfishHttp.sendRedfishGet(this.ipmiCfg, getDateTimeUrl());
            if (HttpURLConnection.HTTP_OK <= code && code <= HttpURLConnection.HTTP_PARTIAL) {
                String autoDstStatus = redfishHttp.getEntry().get(MANAGER_NODE_AUTO_DST);
                if (autoDstStatus != null) {
                    return Boolean.parseBoolean(autoDstStatus);
                }
            }
        } catch (Exception e) {
        }
        throw new IPMIException("Auto DST state retrieval failed");
    }

    /*************************************
     * 
     * @return 0 - succeed 1 - do not support 2 - fail
     *************************************/
    public int setAutoDstEnable(boolean isEnabled) {
        // Code 1 comes only from a 400 status whose body contains PropertyValueConflict. Any other
        // non-2xx status and any exception yield 2, which keeps a refused property apart from a
        // failed call.
        BasicAuthClient basicHttpClient = new BasicAuthClient(this.ipmiCfg);
        String url = null;

        try {
            url = getDateTimeUrl();
            int code = basicHttpClient.send_https_patch(url, getAutoDstRequestBody(isEnabled));
            if (HttpURLConnection.HTTP_OK <= code && code <= HttpURLConnection.HTTP_PARTIAL) {
                return 0;
            } else {
                if (HttpURLConnection.HTTP_BAD_REQUEST == code && basicHttpClient.getResponseString().contains("PropertyValueConflict")) {
                    return 1;
                }
            }
        } catch (Exception e) {
        }
        return 2;
    }

    /**
     * Patches NTPEnable alone, e.g. {"NTPEnable":true}; unlike setConfiguration it skips the
     * support probe, and any error returns false.
     */
    public boolean setNTPState(boolean isEnabled) {
        BasicAuthClient basicHttpClient = new BasicAuthClient(this.ipmiCfg);
        String url = null;

        try {
            url = getNTPConfigurationUrl();
            int code = basicHttpClient.send_https_patch(url, getNTPStateRequestBody(isEnabled));
            if (HttpURLConnection.HTTP_OK <= code && code <= HttpURLConnection.HTTP_PARTIAL) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Returns an empty attribute set with all flags false and all strings null; because
     * NTPAttributes is an inner class, it can only be created through a helper instance.
     */
    public NTPAttributes getConfigurationInstance() {
        NTPAttributes ntpAttr = new NTPAttributes();

        return ntpAttr;
    }

    /**
     * Returns null when the probe fails. Otherwise it fills one NTPAttributes from two GETs that
     * succeed or fail independently. A failed NTP read still lets the offset and date be filled,
     * and any field left unread keeps its default.
     */
    public NTPAttributes getConfiguration() {
        NTPAttributes ntpAttr = null;

        if (!isMethodSupported()) {
            return ntpAttr;
        }

        ntpAttr = new NTPAttributes();
        // NTP settings
        RedfishHttpUtils redfishHttp = new RedfishHttpUtils();
        try {
            int code = redfishHttp.sendRedfishGet(this.ipmiCfg, getNTPConfigurationUrl());
            if (200 <= code && code <= 206) {
                // The entry map is taken right after each GET, because the second request reuses
                // the same RedfishHttpUtils object.
                HashMap<String, String> hashMap = redfishHttp.getEntry();
                boolean isEnabled = false;
                boolean isDaylightSavingTimeEnable = false;
                String ntpEnabled = hashMap.get(NTP_NODE_ENABLE_STATUS);

                String daylightSavingTime = hashMap.get(NTP_NODE_DAYLIGHT_SAVE_TIME);

                if (ntpEnabled != null) {
                    // Only the text true, in any case, counts as enabled; a missing or different
                    // value leaves the flag false.
                    isEnabled = ntpEnabled.equalsIgnoreCase("true") ? true : false;
                }
                if (daylightSavingTime != null) {
                    isDaylightSavingTimeEnable = daylightSavingTime.equalsIgnoreCase("true") ? true : false;
                }
                ntpAttr.setNTPEnable(isEnabled);
                ntpAttr.setDaylightSavingTimeEnable(isDaylightSavingTimeEnable);
                ntpAttr.setPrimaryNTPServer(hashMap.get(NTP_NODE_PRIMARY_SERVER));
                ntpAttr.setSecondaryNTPServer(hashMap.get(NTP_NODE_SECONDARY_SERVER));
            }
        } catch (Exception e) {
        }

        try {
            int code = redfishHttp.sendRedfishGet(this.ipmiCfg, getDateTimeUrl());
            if (HttpURLConnection.HTTP_OK <= code && code <= HttpURLConnection.HTTP_PARTIAL) {
                HashMap<String, String> hashMap = redfishHttp.getEntry();
                // Offset and date time are copied as raw strings and stay null when absent from
                // the entry.
                ntpAttr.setTimeZoneOffset(hashMap.get(MANAGER_NODE_TIME_ZONE));
                ntpAttr.setDateTime(hashMap.get(MANAGER_NODE_DATE_TIME));
            }
        } catch (Exception e) {
        }

        return ntpAttr;
    }

    /**
     * Sends the NTP fields and then the time zone offset as two PATCHes and returns true only if
     * both get a 2xx status. The second PATCH is sent even after the first fails, so one half may
     * be applied alone. An exception thrown by the first request skips the second.
     */
    public boolean setConfiguration(NTPAttributes ntpAttr) {
        if (!isMethodSupported()) {
            return false;
        }

        boolean ret = true;
        RedfishHttpUtils redfishHttp = new RedfishHttpUtils();
        try {
            int code = redfishHttp.sendRedfishPatch(this.ipmiCfg, getNTPConfigurationUrl(), getNTPRequestBody(ntpAttr));
            if (HttpURLConnection.HTTP_OK <= code && code <= HttpURLConnection.HTTP_PARTIAL) {

            } else {
                ret = false;
            }

            code = redfishHttp.sendRedfishPatch(this.ipmiCfg, getDateTimeUrl(), getTimeZoneRequestBody(ntpAttr));
            if (HttpURLConnection.HTTP_OK <= code && code <= HttpURLConnection.HTTP_PARTIAL) {

            } else {
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    /**
     * Service root with a trailing slash, used only by the version check.
     */
    private String getRedfishRootUrl() {
        return "https://" + RedfishHttpUtils.getUrlIP(ipmiCfg.getIp()) + "/redfish/v1/";
    }

    private String getNTPConfigurationUrl() {
        // The NTP settings sit under the Velvera OEM extension of Managers/1.
        return "https://" + RedfishHttpUtils.getUrlIP(ipmiCfg.getIp()) + "/redfish/v1/Managers/1/Oem/Supermicro/NTP";
    }

    /**
     * Manager resource that serves as both the GET source and the PATCH target for time zone, DST
     * and date fields.
     */
    private String getDateTimeUrl() {
        return "https://" + RedfishHttpUtils.getUrlIP(ipmiCfg.getIp()) + "/redfish/v1/Managers/1/";
    }

    /**
     * Produces {"NTPEnable":true} or {"NTPEnable":false}.
     */
    private String getNTPStateRequestBody(boolean state) {
        StringBuilder requestBody = new StringBuilder();

        requestBody.append("{").append("\"").append(NTP_NODE_ENABLE_STATUS).append("\"").append(":");
        requestBody.append(state ? "true" : "false");
        requestBody.append("}");

        return requestBody.toString();
    }

    /**
     * The name is placed between quotes exactly as given, so it must contain no quote or backslash
     * for the body to stay valid JSON; e.g. "UTC" gives {"TimeZoneName":"UTC"}.
     */
    private String getTimeZoneNameRequestBody(String timeZoneName) {
        StringBuilder requestBody = new StringBuilder();

        requestBody.append("{").append("\"").append(MANAGER_NODE_TIME_ZONE_NAME).append("\"").append(":");
        requestBody.append('"').append(timeZoneName).append('"');
        requestBody.append("}");

        return requestBody.toString();
    }

    /**
     * Same shape as the NTP state body, keyed by AutoDSTEnabled.
     */
    private String getAutoDstRequestBody(boolean state) {
        StringBuilder requestBody = new StringBuilder();

        requestBody.append("{").append("\"").append(MANAGER_NODE_AUTO_DST).append("\"").append(":");
        requestBody.append(state ? "true" : "false");
        requestBody.append("}");

        return requestBody.toString();
    }

    /**
     * Wraps the offset as a JSON string, e.g. "+08:00" gives {"DateTimeLocalOffset":"+08:00"}; the
     * body is also printed to standard output.
     */
    private String getTimeZoneRequestBody(NTPAttributes ntpAttr) {
        StringBuilder requestBody = new StringBuilder();

        requestBody.append("{").append("\"").append(MANAGER_NODE_TIME_ZONE).append("\"").append(":");
        requestBody.append('"').append(ntpAttr.getTimeZoneOffset()).append('"');
        requestBody.append("}");
        System.out.println(requestBody.toString());
        return requestBody.toString();
    }

    /**
     * Writes all four NTP fields in one object, with the flags as bare JSON booleans and the
     * servers as strings, e.g.
     * {"NTPEnable":true,"DaylightSavingTime":false,"PrimaryNTPServer":"ntp1","SecondaryNTPServer":""}.
     * The flags are read straight from the inner-class fields, which the outer class may access.
     */
    private String getNTPRequestBody(NTPAttributes ntpAttr) {
        StringBuilder requestBody = new StringBuilder();

        requestBody.append("{");
        requestBody.append("\"").append(NTP_NODE_ENABLE_STATUS).append("\"").append(":");
        requestBody.append(ntpAttr.isNTPEnable).append(",");
        requestBody.append("\"").append(NTP_NODE_DAYLIGHT_SAVE_TIME).append("\"").append(":");
        requestBody.append(ntpAttr.isDaylightSavingTimeEnable).append(",");
        requestBody.append("\"").append(NTP_NODE_PRIMARY_SERVER).append("\"").append(":");
        requestBody.append('"').append(ntpAttr.getPrimaryNTPServer()).append('"').append(",");
        requestBody.append("\"").append(NTP_NODE_SECONDARY_SERVER).append("\"").append(":");
        // A null secondary server is sent as an empty string, so the key is always present in the
        // body.
        requestBody.append('"').append(ntpAttr.getSecondaryNTPServer() == null ? "" : ntpAttr.getSecondaryNTPServer()).append('"');
        requestBody.append("}");
        System.out.println(requestBody.toString());
        return requestBody.toString();
    }

    /**
     * Value holder passed from getConfiguration to callers and back into setConfiguration;
     * timeZoneOffset and dateTime carry the manager values as raw strings.
     */
    public class NTPAttributes {
        private boolean isLegacyFormat;
        private boolean isNTPEnable;
        private boolean isDaylightSavingTimeEnable;
        private boolean isInsufficientPrivilege;
        private String primaryNTPServer;
        private String secondaryNTPServer;
        private String timeZoneOffset;
        private String dateTime;

        public boolean isLegacyFormat() {
            return isLegacyFormat;
        }

        public boolean isNTPEnable() {
            return isNTPEnable;
        }

        public boolean isDaylightSavingTimeEnable() {
            return isDaylightSavingTimeEnable;
        }

        public boolean isInsufficientPrivilege() {
            return isInsufficientPrivilege;
        }

        public String getPrimaryNTPServer() {
            return primaryNTPServer;
        }

        public String getSecondaryNTPServer() {
            return secondaryNTPServer;
        }

        public String getTimeZoneOffset() {
            return timeZoneOffset;
        }

        public String getDateTime() {
            return dateTime;
        }

        public void setLegacyFormat(boolean isLegacyFormat) {
            this.isLegacyFormat = isLegacyFormat;
        }

        public void setNTPEnable(boolean isNTPEnable) {
            this.isNTPEnable = isNTPEnable;
        }

        public void setDaylightSavingTimeEnable(boolean isDaylightSavingTimeEnable) {
            this.isDaylightSavingTimeEnable = isDaylightSavingTimeEnable;
        }

        public void setInsufficientPrivilege(boolean isInsufficientPrivilege) {
            this.isInsufficientPrivilege = isInsufficientPrivilege;
        }

        public void setPrimaryNTPServer(String primaryNTPServer) {
            this.primaryNTPServer = primaryNTPServer;
        }

        public void setSecondaryNTPServer(String secondaryNTPServer) {
            this.secondaryNTPServer = secondaryNTPServer;
        }

        public void setTimeZoneOffset(String timeZoneOffset) {
            this.timeZoneOffset = timeZoneOffset;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

    }
}

/*
 * Reads and switches whether the BMC's first Ethernet interface takes DNS servers from DHCP, over
 * Redfish. fetchNetworkInterfaceInfo does one GET of the interface and returns its entry map,
 * which the mode checks and isUseAutoDNS read through slash-joined keys such as
 * DHCPv4/UseDNSServers. Changes go out as a small PATCH wrapping a DHCPv4 or DHCPv6 object. The
 * IPv6 path first fetches the interface and refuses changes its current DHCPv6 operating mode does
 * not allow, while the IPv4 path patches directly. Apart from the config, no state is kept.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.redfish.RedfishHttpUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class NetworkInterfaceHelper {
    public static final String NODE_DHCP_IPV4 = "DHCPv4";
    public static final String NODE_DHCP_IPV6 = "DHCPv6";
    public static final String NODE_OPERATION_MODE = "OperatingMode";
    /**
     * Entry-map keys for the UseDNSServers flag inside each DHCP object.
     */
    public static final String NETWORK_INTERFACE_IPV4_USE_DNS_SERVER = NODE_DHCP_IPV4 + "/UseDNSServers";
    public static final String NETWORK_INTERFACE_IPV6_USE_DNS_SERVER = NODE_DHCP_IPV6 + "/UseDNSServers";
    public static final String NODE_USE_DNS_SERVER = "UseDNSServers";
    private IPMIInterfaceConfig ipmiCfg;
    public final static String DHCP_IPV6_DISABLED = "Disabled";
    public final static String DHCP_IPV6_STATELESS = "Stateless";
    public final static String DHCP_IPV6_STATEFULE = "Stateful";
    public final static String NETWORK_INTERFACE_ROOT = "EthernetInterfaces/1";

    public NetworkInterfaceHelper(IPMIInterfaceConfig cfg) {
        this.ipmiCfg = cfg;
    }

    /**
     * Each call issues its own GET; a caller that already holds the map can use the public
     * isUseAutoDNS overload instead.
     */
    public boolean isIPv4UseAutoDNS() throws Exception {
        return isUseAutoDNS(true);
    }

    public boolean isIPv6UseAutoDNS() throws Exception {
        return isUseAutoDNS(false);
    }

    /**
     * Returns 1 when DHCPv6/OperatingMode is Disabled, 0 for any other mode and -1 when the key is
     * missing, so callers can tell an absent mode from a different one.
     */
    public int isIPv6UseDisabledMode(HashMap<String, String> data) {
        String ipv6Mode = data.get(NODE_DHCP_IPV6 + "/" + NODE_OPERATION_MODE);
        return (ipv6Mode != null) ? (ipv6Mode.equalsIgnoreCase(DHCP_IPV6_DISABLED) ? 1 : 0) : -1;
    }

    /**
     * Same three-way result as isIPv6UseDisabledMode, compared against Stateful without regard to
     * case.
     */
    public int isIPv6UseStatefulMode(HashMap<String, String> data) {
        String ipv6Mode = data.get(NODE_DHCP_IPV6 + "/" + NODE_OPERATION_MODE);
        return (ipv6Mode != null) ? (ipv6Mode.equalsIgnoreCase(DHCP_IPV6_STATEFULE) ? 1 : 0) : -1;
    }

    /**
     * Patches DHCPv4 without reading the current mode first; a non-2xx status returns false, while
     * request errors propagate to the caller.
     */
    public boolean enableIPv4AutoDNS(boolean isEnabled) throws Exception {
        String requestBody = getAutoDNSPatchBody(true, isEnabled);
        RedfishHttpUtils redfishHttp = new RedfishHttpUtils();

        int code = redfishHttp.sendRedfishPatch(this.ipmiCfg, getNetworkInterfaceURL(), requestBody);
        if (HttpURLConnection.HTTP_OK <= code && code <= HttpURLConnection.HTTP_PARTIAL) {
            return true;
        }
        return false;
    }

    /**
     * Enabling auto DNS throws in Disabled mode and disabling it throws in Stateful mode, so
     * Stateless permits both directions. A failed GET or a missing mode returns false before any
     * PATCH is sent.
     */
    public boolean enableIPv6AutoDNS(boolean isEnabled) throws Exception {
        HashMap<String, String> responseData = fetchNetworkInterfaceInfo();

        if (responseData == null) {
            return false;
        }

        if (isEnabled) {
            int isUseDisable = isIPv6UseDisabledMode(responseData);
            if (isUseDisable == 1) {
                throw new Exception("Unable to set auto DNS in DHCP disabled mode.");
            }else if (isUseDisable < 0) {
                return false;
            }
        } else {
            int isUseStateful = isIPv6UseStatefulMode(responseData);
            if (isUseStateful == 1) {
                throw new Exception("Unable to set manual DNS in DHCP stateful mode.");
            } else if (isUseStateful < 0) {
                return false;
            }
            
        }

        String requestBody = getAutoDNSPatchBody(false, isEnabled);
        RedfishHttpUtils redfishHttp = new RedfishHttpUtils();

        int code = redfishHttp.sendRedfishPatch(this.ipmiCfg, getNetworkInterfaceURL(), requestBody);
        if (HttpURLConnection.HTTP_OK <= code && code <= HttpURLConnection.HTTP_PARTIAL) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a non-2xx status; exceptions from the request propagate.
     */
    public HashMap<String, String> fetchNetworkInterfaceInfo() throws Exception {
        RedfishHttpUtils redfishHttp = new RedfishHttpUtils();
        HashMap<String, String> responseData = null;

        int code = redfishHttp.sendRedfishGet(this.ipmiCfg, getNetworkInterfaceURL());
        if (HttpURLConnection.HTTP_OK <= code && code <= HttpURLConnection.HTTP_PARTIAL) {
            responseData = redfishHttp.getEntry();
        }
        return responseData;
    }

    /**
     * Works on a map the caller already fetched, so no request is made. A null map or a missing
     * key throws, and Boolean.valueOf turns only the text true, in any case, into true.
     */
    public boolean isUseAutoDNS(HashMap<String, String> responseData, boolean isIpv4) throws Exception {

        if (responseData == null) {
            throw new Exception("Failed to get networkinterface info");
        }

        boolean isUseDNSServer;
        String key = (isIpv4) ? NETWORK_INTERFACE_IPV4_USE_DNS_SERVER : NETWORK_INTERFACE_IPV6_USE_DNS_SERVER;
        String value = responseData.get(key);
        if (value == null) {
            throw new Exception("Failed to get " + NODE_USE_DNS_SERVER + " key");
        }
        isUseDNSServer = Boolean.valueOf(value);
        return isUseDNSServer;
    }

    /**
     * Same checks as the public overload, but it fetches the map itself.
     */
    private boolean isUseAutoDNS(boolean isIpv4) throws Exception {
        HashMap<String, String> responseData = fetchNetworkInterfaceInfo();

        if (responseData == null) {
            throw new Exception("Failed to get networkinterface info");
        }

        boolean isUseDNSServer;
        String key = (isIpv4) ? NETWORK_INTERFACE_IPV4_USE_DNS_SERVER : NETWORK_INTERFACE_IPV6_USE_DNS_SERVER;
        String value = responseData.get(key);

        if (value == null) {
            throw new Exception("Failed to get " + NODE_USE_DNS_SERVER + " key");
        }

        isUseDNSServer = Boolean.valueOf(value);
        return isUseDNSServer;
    }

    private String getNetworkInterfaceURL() {
        // e.g. : https://[ip]/redfish/v1/Managers/1/EthernetInterfaces/1
        StringBuilder url = new StringBuilder();
        url.append("https://").append(RedfishHttpUtils.getUrlIP(ipmiCfg.getIp())).append("/redfish/v1/Managers/1/").append(NETWORK_INTERFACE_ROOT);
        return url.toString();
    }

    /**
     * e.g. isIpv4 false and isEnabled true give {"DHCPv6":{"UseDNSServers":true}}.
     */
    private String getAutoDNSPatchBody(boolean isIpv4, boolean isEnabled) {
        // UseDNSServers : Indicates if DNS server addresses should be assigned by a DHCP server.
        // { "<DHCPv4 or DHCPv6>":{ "UseDNSServers":false }}
        StringBuilder requestBody = new StringBuilder();
        requestBody.append("{").append("\"").append((isIpv4) ? NODE_DHCP_IPV4 : NODE_DHCP_IPV6).append("\"").append(":");
        requestBody.append("{").append("\"").append(NODE_USE_DNS_SERVER).append("\"").append(":");
        requestBody.append(isEnabled ? "true" : "false");
        requestBody.append("}").append("}");
        return requestBody.toString();
    }
}

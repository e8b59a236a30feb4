/*
 * Default helpers that report whether the IPv4 or IPv6 DNS setting of a BMC interface is
 * automatic. Each one delegates to a NetworkInterfaceHelper built from the config, and any
 * exception during the lookup is swallowed and reported as false.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.IPMIInterfaceConfig;

public interface DNSRedfishService {
    default boolean isRedfishDNSIPv4AutoMode(IPMIInterfaceConfig config) {
        boolean isDHCPEnable = false;
        NetworkInterfaceHelper oNIHelper = new NetworkInterfaceHelper(config);
        try {
            isDHCPEnable = oNIHelper.isIPv4UseAutoDNS();
        } catch (Exception e) {
        }
        return isDHCPEnable;
    }

    default boolean isRedfishDNSIPv6AutoMode(IPMIInterfaceConfig config) {
        boolean isDHCPEnable = false;
        NetworkInterfaceHelper oNIHelper = new NetworkInterfaceHelper(config);
        try {
            isDHCPEnable = oNIHelper.isIPv6UseAutoDNS();
        } catch (Exception e) {
        }
        return isDHCPEnable;
    }
}

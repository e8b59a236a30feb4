/*
 * Sets one SNMP trap destination on a host through IPMI. execute expects an SnmpDestination option
 * carrying an IP, a MAC and a slot index. It validates all three locally before any network work,
 * then opens a session from the host's config, sends setDesitnationIPandMAC and closes the
 * session. Validation and connection failures return early with booleanResult false.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForSetSNMPDestination extends Command {

    public Result execute(Host host) {
        IPMILanCommand cmd = new IPMILanCommand(null);
        Result result = new Result(this, host);
        if (option instanceof SnmpDestination) {
            SnmpDestination snmpDest = (SnmpDestination) option;
            String ip = snmpDest.ip;
            String mac = snmpDest.mac;
            int index = snmpDest.index;
            // Checks run in the order IP, MAC, index, so a value with several faults reports only
            // the first; for example a bad IP with index 5 yields the IP format error.
            if (!IPMILanCommand.isIPAddress(ip)) {
                result.booleanResult = false;
                result.description = L.t("group.IP_format_error");
                return result;
            }
            if (!IPMILanCommand.isMacAddress(mac)) {
                result.booleanResult = false;
                result.description = L.t("group.MAC_format_error");
                return result;
            }
            // Only slots 1, 2 and 3 are accepted; the byte cast below leaves these values
            // unchanged.
            if (index < 1 || index > 3) {
                result.booleanResult = false;
                result.description = "Index range error (should be 1 to 3)";
                return result;
            }
            ISessionController controller = IPMIVersion.getSessionController(host.config);
            if (controller == null) {
                result.booleanResult = false;
                result.description = L.t("group.Cannot_connect_to_the_host");
                return result;
            }
            IPMINetworkInterface netInterface = controller.startup(host.config);
            if (netInterface == null) {
                result.booleanResult = false;
                result.description = L.t("group.Cannot_login_to") + host.getIp();
                return result;
            }

            cmd.setIPMIInterface(netInterface);
            if (cmd.setDesitnationIPandMAC((byte) index, ip, mac)) {
                result.booleanResult = true;
                result.description = "Set SNMP Desitnation OK";
            } else {
                result.booleanResult = false;
                result.description = L.t("group.Set_SNMP_Desitnation_failed");
            }
            controller.closeSession();
        } else {
            result.booleanResult = false;
            result.description = "Parameter error";
        }
        return result;
    }

    public String toString() {
        return "Set SNMP Destination";
    }

}

/*
 * Reads the SNMP alert settings over one IPMI LAN session: the community string, then the IP and
 * MAC of each numbered destination. The values are written both as report text in description and
 * as keyed data. Only destinations 1 to 3 get keys.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForGettingSNMPConfiguration extends Command {
    /**
     * Keys for setSingleData. Only the first three destinations have keys.
     */
    public static String SNMP_COMMUNITY = "SNMP_COMMUNITY";
    public static String SNMP_DESC_IP_1 = "SNMP_DESC_IP_1";
    public static String SNMP_DESC_IP_2 = "SNMP_DESC_IP_2";
    public static String SNMP_DESC_IP_3 = "SNMP_DESC_IP_3";
    public static String SNMP_DESC_MAC_1 = "SNMP_DESC_MAC_1";
    public static String SNMP_DESC_MAC_2 = "SNMP_DESC_MAC_2";
    public static String SNMP_DESC_MAC_3 = "SNMP_DESC_MAC_3";

    @Override
    public Result execute(Host host) {
        IPMILanCommand command = new IPMILanCommand(null);
        Result ret = new Result(this, host);

        ISessionController controller = IPMIVersion.getSessionController(host.config);
        if (controller == null) {
            ret.booleanResult = false;
            ret.description = L.t("group.Cannot_connect_to_the_host");
            return ret;
        }

        IPMINetworkInterface networkInterface = controller.startup(host.config);
        if (networkInterface == null) {
            ret.booleanResult = false;
            ret.description = L.t("group.Cannot_login_to") + host.getIp();
            return ret;
        }

        command.setIPMIInterface(networkInterface);

        // Appends to the constructor's description, so the report starts on a new line.
        ret.description += "\n";
        String temp;
        temp = command.getCommunityString();

        if (temp != null) {
            ret.description += "Community String = " + temp + "\n";
            ret.setSingleData(SNMP_COMMUNITY, temp);
        }

        // The destination count bounds the loop. A count of 0 or 1 reads no destinations.
        int num = command.getNumberOfDestination();
        int index;
        String ip;
        String mac;

        // Index 0 is skipped and the last index is num - 1. For example, num = 4 reads
        // destinations 1, 2 and 3, while num = 6 also reads 4 and 5, which appear only in the
        // text.
        for (int i = 1; i < num; i++) {
            index = i;
            ip = command.getDestinationIP((byte) index);
            // The MAC is read even when the IP is null, but it is used only if the IP is present.
            mac = command.getDestinationMAC((byte) index);

            if (ip != null) {
                // A null MAC is printed as the text "null" by Java string concatenation.
                ret.description += "Destination(" + index + ") IP address : " + ip + "   MAC : " + mac;

                switch (index) {
                    case 1:
                        ret.setSingleData(SNMP_DESC_IP_1, ip);
                        ret.setSingleData(SNMP_DESC_MAC_1, mac);
                        break;
                    case 2:
                        ret.setSingleData(SNMP_DESC_IP_2, ip);
                        ret.setSingleData(SNMP_DESC_MAC_2, mac);
                        break;
                    case 3:
                        ret.setSingleData(SNMP_DESC_IP_3, ip);
                        ret.setSingleData(SNMP_DESC_MAC_3, mac);
                        break;
                }
            }

            // A newline goes between destinations but not after the last one. It is added even
            // when the destination's IP was null.
            if (i != num - 1) {
                ret.description += "\n";
            }
        }

        // Success means only that the login worked. Failed destination reads still give true.
        ret.booleanResult = true;

        controller.closeSession();
        return ret;
    }

    @Override
    public String toString() {
        return "Get SNMP Configuration";
    }
}

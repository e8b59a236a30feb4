/*
 * Reads the host controller's LAN settings over an IPMI session. It builds a text report in
 * description and a keyed map through setSingleData. Each of the five values (IP, MAC, subnet
 * mask, gateway IP and gateway MAC) is fetched in turn from the same session, which is closed at
 * the end.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForGettingLANConfiguration extends Command {

    /**
     * These public keys name the entries stored with setSingleData, so callers look values up in
     * the Result with them.
     */
    public static String IP = "IP";
    public static String MAC = "MAC";
    public static String SUBNET_MASK = "SUBNET_MASK";
    public static String GATEWAY_IP = "GATEWAY_IP";
    public static String GATEWAY_MAC = "GATEWAY_MAC";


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


        // The report is appended to whatever description the Result constructor set, starting on a
        // new line.
        ret.description += "\n";
        String temp;
        // Each getter's null result is skipped. A value that cannot be read is missing from both
        // the text and the keyed data, and no error is raised.
        temp = command.getIP();
        if (temp != null) {
            ret.description += "IP          = " + temp + "\n";
            ret.setSingleData(IP, temp);
        }
        temp = command.getMAC();
        if (temp != null) {
            ret.description += "MAC         = " + temp + "\n";
            ret.setSingleData(MAC, temp);
        }
        temp = command.getSubnetMask();
        if (temp != null) {
            ret.description += "Subnet Mask = " + temp + "\n";
            ret.setSingleData(SUBNET_MASK, temp);
        }
        temp = command.getGatewayIP();
        if (temp != null) {
            ret.description += "Getway IP   = " + temp + "\n";
            ret.setSingleData(GATEWAY_IP, temp);
        }
        temp = command.getGatewayMAC();
        if (temp != null) {
            // The last line has no trailing newline, so the report ends without a blank line.
            ret.description += "Getway MAC  = " + temp;
            ret.setSingleData(GATEWAY_MAC, temp);
        }
        // Success is reported once the login worked, even if every getter returned null.
        ret.booleanResult = true;
        controller.closeSession();
        return ret;
    }

    @Override
    public String toString() {
        return "Get LAN Configuration";
    }
}

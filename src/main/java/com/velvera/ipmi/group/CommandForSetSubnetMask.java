/*
 * Applies a new subnet mask to one host over IPMI, along the same path as the gateway setters:
 * validate the String option, obtain a session controller from the host's config, log in, attach
 * the interface to an IPMILanCommand, send setSubnetMask and close the session.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForSetSubnetMask extends Command {

    public Result execute(Host host) {
        IPMILanCommand cmd = new IPMILanCommand(null);
        Result result = new Result(this, host);
        if (option instanceof String) {
            String ip = (String) option;
            // The mask goes through the same isIPAddress check as an IP address, but a failure
            // gets its own subnet-mask message.
            if (!IPMILanCommand.isIPAddress(ip)) {
                result.booleanResult = false;
                result.description = L.t("group.Subnet_Mask_format_error");
                return result;
            }
            ISessionController controller = IPMIVersion.getSessionController(host.config);
            if (controller == null) {
                result.booleanResult = false;
                result.description = L.t("group.Cannot_connect_to_the_host");
                return result;
            }
            // A login failure names the host IP in the message.
            IPMINetworkInterface netInterface = controller.startup(host.config);
            if (netInterface == null) {
                result.booleanResult = false;
                result.description = L.t("group.Cannot_login_to") + host.getIp();
                return result;
            }

            cmd.setIPMIInterface(netInterface);
            if (cmd.setSubnetMask(ip)) {
                result.booleanResult = true;
                result.description = "Set Subnet Mask OK";
            } else {
                result.booleanResult = false;
                result.description = L.t("group.Set_Subnet_Mask_failed");
            }
            // Closed after both the success and the failure branch of the set call.
            controller.closeSession();
        } else {
            result.booleanResult = false;
            result.description = "Parameter error";
        }
        return result;
    }

    public String toString() {
        return "Set Subnet Mask";
    }

}

/*
 * Sets the gateway MAC address on one host's IPMI controller, along the same path as the other
 * setter commands: check the String option with isMacAddress, get a controller for the host's
 * config, log in with startup, attach the returned interface, send setGatewayMAC and close the
 * session.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForSetGatewayMAC extends Command {

    public Result execute(Host host) {
        IPMILanCommand cmd = new IPMILanCommand(null);
        Result result = new Result(this, host);
        if (option instanceof String) {
            String mac = (String) option;
            if (!IPMILanCommand.isMacAddress(mac)) {
                result.booleanResult = false;
                result.description = "MAC format error";
                return result;
            }
            // A null controller and a failed login are told apart: the second message appends the
            // host IP, so a group run shows which host refused.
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

            // The command needs this interface before setGatewayMAC can reach the host.
            cmd.setIPMIInterface(netInterface);
            if (cmd.setGatewayMAC(mac)) {
                result.booleanResult = true;
                result.description = "Set gateway MAC OK";
            } else {
                result.booleanResult = false;
                result.description = L.t("group.Set_gateway_MAC_failed");
            }

            controller.closeSession();
        } else {
            result.booleanResult = false;
            result.description = "Parameter error";
        }
        return result;
    }

    public String toString() {
        return "Set Gateway MAC";
    }

}

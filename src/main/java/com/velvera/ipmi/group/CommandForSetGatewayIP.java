/*
 * Changes a host's gateway IP over IPMI as one step of a group run: execute validates the address
 * held in the inherited option field, gets a session controller for the host's config, logs in,
 * sends the change, then closes the session. Each outcome, including a failed check, comes back as
 * a Result with booleanResult and a description rather than as an exception.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForSetGatewayIP extends Command {

    public Result execute(Host host) {
        // Built without an interface; it can only send once the logged-in interface is attached.
        IPMILanCommand cmd = new IPMILanCommand(null);
        Result result = new Result(this, host);
        // A null or non-String option fails instanceof and reports a parameter error.
        if (option instanceof String) {
            String ip = (String) option;
            if (!IPMILanCommand.isIPAddress(ip)) {
                result.booleanResult = false;
                result.description = "IP format error";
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
            if (cmd.setGatewayIP(ip)) {
                result.booleanResult = true;
                result.description = "Set gateway IP OK";
            } else {
                result.booleanResult = false;
                result.description = L.t("group.Set_gateway_IP_failed");
            }
            // Runs after either outcome of the set call.
            controller.closeSession();
        } else {
            result.booleanResult = false;
            result.description = "Parameter error";
        }
        return result;
    }

    public String toString() {
        return "Set Gateway IP";
    }

}

/*
 * Writes the SNMP community string to one host through IPMI. execute takes the name from the
 * inherited option, obtains a session controller for the host's config, logs in, attaches the
 * interface to an IPMILanCommand, sends setCommunityString and closes the session. Each failure is
 * reported through the Result's booleanResult and description.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForSetSNMPCommunity extends Command {

    public Result execute(Host host) {
        IPMILanCommand cmd = new IPMILanCommand(null);
        Result result = new Result(this, host);
        // Unlike the IP and MAC setters, the name gets no format check; any String is passed on as
        // given.
        if (option instanceof String) {
            String commName = (String) option;
            if (commName == null) {
                result.booleanResult = false;
                result.description = "Null String error";
                return result;
            }
            ISessionController controller = IPMIVersion.getSessionController(host.config);
            if (controller == null) {
                result.booleanResult = false;
                result.description = L.t("group.Cannot_connect_to_the_host");
                return result;
            }
            // startup returns the interface used for the rest of the call, or null when login
            // fails.
            IPMINetworkInterface netInterface = controller.startup(host.config);
            if (netInterface == null) {
                result.booleanResult = false;
                result.description = L.t("group.Cannot_login_to") + host.getIp();
                return result;
            }

            cmd.setIPMIInterface(netInterface);
            // True from setCommunityString marks success; false yields the localized failure text.
            if (cmd.setCommunityString(commName)) {
                result.booleanResult = true;
                result.description = "Set SNMP Community OK";
            } else {
                result.booleanResult = false;
                result.description = L.t("group.Set_SNMP_Community_failed");
            }
            controller.closeSession();
        } else {
            result.booleanResult = false;
            result.description = "Parameter error";
        }
        return result;
    }

    public String toString() {
        return "Set SNMP Community";
    }

}

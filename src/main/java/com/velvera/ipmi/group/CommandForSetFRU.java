/*
 * Writes a FRU record, passed as the option, to the host over one IPMI session. It checks the
 * option, logs in through the version-specific session controller, calls writeFRU and closes the
 * session. The Result reflects the write's boolean outcome.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.FRU;
import com.velvera.ipmi.IPMIFRUCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForSetFRU extends Command {

    @Override
    public Result execute(Host host) {
        IPMIFRUCommand fruCommand = new IPMIFRUCommand(null);
        Result ret = new Result(this, host);
        // A null or non-FRU option fails here, before any connection is attempted.
        if (!(option instanceof FRU)) {
            ret.booleanResult = false;
            ret.description = "Parameter error";
            return ret;
        }
        FRU fru = (FRU) option;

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

        fruCommand.setIPMIInterface(networkInterface);
        // The write's boolean return is the only signal of success, and no exception is handled
        // here.
        boolean isWriteOk = fruCommand.writeFRU(fru);

        if (isWriteOk) {
            ret.booleanResult = true;
            ret.description = "Write FRU OK";
        } else {
            ret.booleanResult = false;
            ret.description = L.t("group.Write_FRU_failed");
        }

        // Closing happens only after a successful login. Both earlier failure returns leave
        // without calling closeSession.
        controller.closeSession();
        return ret;

    }

    @Override
    public String toString() {
        return "Write FRU";
    }
}

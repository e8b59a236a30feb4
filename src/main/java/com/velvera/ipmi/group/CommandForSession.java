package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

/**
 * Base of the group commands that send one request over a session to the host: it opens the
 * session, hands the interface to run, and closes the session afterwards.
 */
abstract class CommandForSession extends Command {

    @Override
    public Result execute(Host host) {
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
        try {
            run(host, networkInterface, ret);
        } finally {
            controller.closeSession();
        }
        return ret;
    }

    abstract void run(Host host, IPMINetworkInterface networkInterface, Result ret);

    /** Sets the result of a request that either worked or failed. */
    void done(Result ret, boolean ok) {
        ret.booleanResult = ok;
        ret.description = toString() + (ok ? " OK" : " failed");
    }
}

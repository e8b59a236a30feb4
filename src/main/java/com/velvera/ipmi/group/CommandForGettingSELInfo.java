/*
 * Runs inside the session that CommandForSession opens and closes; the description is the SEL
 * info's toString, or "Get SEL Info failed".
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.SELInfo;

/**
 * Reads the SEL info and keeps it on the host.
 */
public class CommandForGettingSELInfo extends CommandForSession {

    @Override
    void run(Host host, IPMINetworkInterface networkInterface, Result ret) {
        IPMISELCommand selCommand = new IPMISELCommand(null);
        selCommand.setIPMIInterface(networkInterface);
        SELInfo info = selCommand.getSELInfoModal();
        // Stored even when null, so a failed read replaces any SEL info kept from an earlier run.
        host.selInfo = info;
        ret.booleanResult = info != null;
        ret.description = info == null ? toString() + " failed" : info.toString();
    }

    @Override
    public String toString() {
        return "Get SEL Info";
    }
}

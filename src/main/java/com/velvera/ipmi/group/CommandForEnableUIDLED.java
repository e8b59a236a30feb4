/*
 * Group command that turns the host's UID LED on through the OEM command, bound to the session's
 * interface; its boolean reply becomes "Enable UID LED OK" or "failed".
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIOEMCommand;

public class CommandForEnableUIDLED extends CommandForSession {

    @Override
    void run(Host host, IPMINetworkInterface networkInterface, Result ret) {
        IPMIOEMCommand oemCommand = new IPMIOEMCommand(null);
        oemCommand.setIPMIInterface(networkInterface);
        done(ret, oemCommand.enableUIDLED());
    }

    @Override
    public String toString() {
        return "Enable UID LED";
    }
}

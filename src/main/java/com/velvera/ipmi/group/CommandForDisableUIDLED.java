/*
 * Group command that turns the host's UID LED off through the OEM command, bound to the session's
 * interface; its boolean reply becomes "Disable UID LED OK" or "failed".
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIOEMCommand;

public class CommandForDisableUIDLED extends CommandForSession {

    @Override
    void run(Host host, IPMINetworkInterface networkInterface, Result ret) {
        IPMIOEMCommand oemCommand = new IPMIOEMCommand(null);
        oemCommand.setIPMIInterface(networkInterface);
        done(ret, oemCommand.disableUIDLED());
    }

    @Override
    public String toString() {
        return "Disable UID LED";
    }
}

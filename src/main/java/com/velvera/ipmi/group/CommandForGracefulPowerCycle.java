/*
 * Group command that asks the host for a graceful power cycle through the OEM command; its boolean
 * reply becomes "Graceful Power Cycle OK" or "failed".
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIOEMCommand;

public class CommandForGracefulPowerCycle extends CommandForSession {

    @Override
    void run(Host host, IPMINetworkInterface networkInterface, Result ret) {
        IPMIOEMCommand oemCommand = new IPMIOEMCommand(null);
        oemCommand.setIPMIInterface(networkInterface);
        done(ret, oemCommand.gracefulPowerCycle());
    }

    @Override
    public String toString() {
        return "Graceful Power Cycle";
    }
}

/*
 * Group command for a graceful reboot: it sends the OEM graceful power reset, and its boolean
 * reply becomes "Graceful Reboot OK" or "failed".
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIOEMCommand;

public class CommandForGracefulReboot extends CommandForSession {

    @Override
    void run(Host host, IPMINetworkInterface networkInterface, Result ret) {
        IPMIOEMCommand oemCommand = new IPMIOEMCommand(null);
        oemCommand.setIPMIInterface(networkInterface);
        done(ret, oemCommand.gracefulPowerReset());
    }

    @Override
    public String toString() {
        return "Graceful Reboot";
    }
}

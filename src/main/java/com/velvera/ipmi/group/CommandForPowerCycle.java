/*
 * Group command that sends the chassis power cycle request; its boolean reply becomes "Power Cycle
 * OK" or "Power Cycle failed".
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMINetworkInterface;

public class CommandForPowerCycle extends CommandForSession {

    @Override
    void run(Host host, IPMINetworkInterface networkInterface, Result ret) {
        done(ret, new IPMIChassisCommand(networkInterface).powerCycle());
    }

    @Override
    public String toString() {
        return "Power Cycle";
    }
}

/*
 * Group command that sends the chassis reset request; its boolean reply becomes "Power Reset OK"
 * or "Power Reset failed".
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMINetworkInterface;

public class CommandForPowerReset extends CommandForSession {

    @Override
    void run(Host host, IPMINetworkInterface networkInterface, Result ret) {
        done(ret, new IPMIChassisCommand(networkInterface).reset());
    }

    @Override
    public String toString() {
        return "Power Reset";
    }
}

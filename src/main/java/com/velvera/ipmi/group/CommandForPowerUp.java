/*
 * Group command that sends the chassis power up request; its boolean reply becomes "Power Up OK"
 * or "Power Up failed".
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMINetworkInterface;

public class CommandForPowerUp extends CommandForSession {

    @Override
    void run(Host host, IPMINetworkInterface networkInterface, Result ret) {
        done(ret, new IPMIChassisCommand(networkInterface).powerUp());
    }

    @Override
    public String toString() {
        return "Power Up";
    }
}

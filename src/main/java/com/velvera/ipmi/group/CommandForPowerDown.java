/*
 * Group command that sends the chassis power down request; its boolean reply becomes "Power Down
 * OK" or "Power Down failed".
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMINetworkInterface;

public class CommandForPowerDown extends CommandForSession {

    @Override
    void run(Host host, IPMINetworkInterface networkInterface, Result ret) {
        done(ret, new IPMIChassisCommand(networkInterface).powerDown());
    }

    @Override
    public String toString() {
        return "Power Down";
    }
}

/*
 * Group command that reads the host's FRU data over the open session; success means data came
 * back, described by its readable string.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIFRUCommand;
import com.velvera.ipmi.IPMINetworkInterface;

public class CommandForGettingFRU extends CommandForSession {

    @Override
    void run(Host host, IPMINetworkInterface networkInterface, Result ret) {
        FRUInfo fru = new IPMIFRUCommand(networkInterface).getFRUData();
        ret.booleanResult = fru != null;
        ret.description = fru == null ? toString() + " failed" : fru.toReadableString();
    }

    @Override
    public String toString() {
        return "Get FRU";
    }
}

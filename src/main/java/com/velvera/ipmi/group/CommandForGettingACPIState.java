/*
 * Group command that reads the host's ACPI power state over the open session and reports both the
 * system and the device state.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.ACPIInfo;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMINetworkInterface;

public class CommandForGettingACPIState extends CommandForSession {

    @Override
    void run(Host host, IPMINetworkInterface networkInterface, Result ret) {
        ACPIInfo acpi = new IPMIGlobalCommand(networkInterface).getACPI();
        ret.booleanResult = acpi != null;
        // A read gives two lines, system state info and description, then device state info and
        // description; a null read gives only "Get ACPI State failed".
        ret.description = acpi == null ? toString() + " failed"
                : acpi.getSystemStateInfo() + " " + acpi.getSystemStateDescription() + "\n"
                + acpi.getDeviceStateInfo() + " " + acpi.getDeviceStateDescription();
    }

    @Override
    public String toString() {
        return "Get ACPI State";
    }
}

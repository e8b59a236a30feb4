/*
 * Group command whose result is success exactly when the device read returns an object, with that
 * object's readable form as the description.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMINetworkInterface;

/**
 * Reads the BMC's device ID and keeps it on the host.
 */
public class CommandForGettingDeviceInfo extends CommandForSession {

    @Override
    void run(Host host, IPMINetworkInterface networkInterface, Result ret) {
        DeviceInfo info = new IPMIGlobalCommand(networkInterface).getDevice();
        // Stored even when null, so a failed read clears device info kept from an earlier run.
        host.deviceInfo = info;
        ret.booleanResult = info != null;
        ret.description = info == null ? toString() + " failed" : info.toReadableString();
    }

    @Override
    public String toString() {
        return "Get Device Info";
    }
}

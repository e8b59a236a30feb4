/*
 * Prepares a PMBus-over-I2C command for power supplies and reads their health and status
 * descriptions. Callers first obtain a configured command from getI2CPMBusCommand, which detects
 * the bus and slave addresses. They then call getPMBusHealth for each index into the detected
 * addresses and pass each result to getStatusDescription.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.IPMII2CPMBusCommand;
import com.velvera.ipmi.text.pmbusStatus.StatusManager;

import java.util.Map;

public class IPMIPmInfoCommand extends IPMICommand {
    /********************************************************************
     * Variable
     ********************************************************************/
    private static final String PREFIX = "[IPMIPmInfoCommand]";

    /********************************************************************
     * Consturctor
     ********************************************************************/
    public IPMIPmInfoCommand(Context context, String hostname, String username, String password,
                             String oobMacAddress, boolean isLocal
    ) {
        super(context, hostname, username, password, oobMacAddress, isLocal);
    }

    /********************************************************************
     * Method
     ********************************************************************/
    public IPMII2CPMBusCommand getI2CPMBusCommand() {
        IPMILog.LogD(PREFIX, "[getI2CPMBusCommand]");
        // Any failure during detection yields null, so callers must check the result before using
        // it.
        IPMII2CPMBusCommand i2cCmd = null;
        try {
            i2cCmd = new IPMII2CPMBusCommand(this.mIpmiCMMOEMCommand.getIPMIInterface());
            i2cCmd.detectBusID();
            // The result of the OEM command check is stored on the command and picks which address
            // detection runs. With the OEM command, addresses are paired with PSU indexes.
            i2cCmd.isUseOEMPsuCmd = i2cCmd.checkOEMGetPSUInfoCommand();
            if (i2cCmd.isUseOEMPsuCmd) {
                i2cCmd.detectSlaveAddressWithPsuIndex();
            } else {
                i2cCmd.detectSlaveAddress();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return i2cCmd;
    }

    public IPMII2CPMBusCommand.PMBusHealth getPMBusHealth(IPMII2CPMBusCommand command, int index) throws Exception {
        // index selects from the detected slave addresses, and an out-of-range index throws. The
        // PSU index array is used at the same position only when it exists.
        command.setSlaveAddr(command.getAvailableSlaveAddrs()[index]);
        if (command.getAvailablePsuIndexs() != null) {
            command.setPsuIndex(command.getAvailablePsuIndexs()[index]);
        }
        return command.getAll();
    }

    public Map<String, Map<Integer, String>> getStatusDescription(IPMII2CPMBusCommand.PMBusHealth pmBusInfo) throws Exception {

        // Status is read from the health record first, and then returned as the map built by the
        // status manager.
        StatusManager pmstatus = new StatusManager(pmBusInfo);
        pmstatus.getAllStatusFromPMBus();
        Map<String, Map<Integer, String>> pmDescriptionMap = pmstatus.getAllStatusDescription();

        return pmDescriptionMap;
    }

}

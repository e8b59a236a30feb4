/*
 * Reads power supply FRU data over PMBus/I2C. getI2CPMBusCommand detects the bus and FRU addresses
 * and returns a configured command, or null on failure. getFRUHealth then selects one detected
 * address by index and reads that unit's record.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.IPMII2CPMBusCommand;

public class IPMIPsFruInfoCommand extends IPMICommand {
    /********************************************************************
     * Variable
     ********************************************************************/
    private static final String PREFIX = "[IPMIPsFruInfoCommand]";

    /********************************************************************
     * Consturctor
     ********************************************************************/
    public IPMIPsFruInfoCommand(Context context, String hostname, String username, String password,
                                String oobMacAddress, boolean isLocal
    ) {
        super(context, hostname, username, password, oobMacAddress, isLocal);
    }

    /********************************************************************
     * Method
     ********************************************************************/
    public IPMII2CPMBusCommand getI2CPMBusCommand() {
        IPMILog.LogD(PREFIX, "[getI2CPMBusCommand]");
        // Any exception during detection returns null, and the exception text is not logged.
        IPMII2CPMBusCommand i2cCmd = null;
        try {
            i2cCmd = new IPMII2CPMBusCommand(this.mIpmiCMMOEMCommand.getIPMIInterface());
            i2cCmd.detectBusID();
            i2cCmd.detectSlaveAddressFRU();

        } catch (Exception e) {
            e.toString();
            return null;
        }
        return i2cCmd;
    }

    public IPMII2CPMBusCommand.FRUHealth getFRUHealth(IPMII2CPMBusCommand command, int index) throws Exception {
        // index is zero-based into the detected FRU addresses, and an out-of-range index throws.
        command.setSlaveAddrFRU(command.getAvailableSlaveAddrsFRU()[index]);
        return command.getAllFRU();
    }

}

/*
 * Reads battery backup module data over PMBus/I2C and triggers discharge actions.
 * getI2CPMBusCommand detects the bus and module addresses and must run before getBBPHealth, which
 * indexes the detected addresses. The two discharge setters each build their own command and
 * select the address by a one-based index.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.IPMII2CPMBusCommand;

public class IPMIPsBbpInfoCommand extends IPMICommand {
    /********************************************************************
     * Variable
     ********************************************************************/
    private static final String PREFIX = "[IPMIPsBbpInfoCommand]";

    /********************************************************************
     * Consturctor
     ********************************************************************/
    public IPMIPsBbpInfoCommand(Context context, String hostname, String username, String password,
                                String oobMacAddress, boolean isLocal
    ) {
        super(context, hostname, username, password, oobMacAddress, isLocal);
    }

    /********************************************************************
     * Method
     ********************************************************************/
    public IPMII2CPMBusCommand getI2CPMBusCommand() {
        IPMILog.LogD(PREFIX, "[getI2CPMBusCommand]");
        // Any failure during detection yields null, and the exception text is not logged.
        IPMII2CPMBusCommand i2cCmd = null;
        try {
            i2cCmd = new IPMII2CPMBusCommand(this.mIpmiCMMOEMCommand.getIPMIInterface());
            i2cCmd.detectBusID();
            i2cCmd.detectSlaveAddressFRUBBP();

        } catch (Exception e) {
            e.toString();
            return null;
        }
        return i2cCmd;
    }

    public IPMII2CPMBusCommand.BBPHealth getBBPHealth(IPMII2CPMBusCommand command, int index) throws Exception {
        // index is zero-based into the detected module addresses.
        command.setSlaveAddrFRUBBP(command.getAvailableSlaveAddrsFRUBBP()[index]);
        return command.getAllBBP();
    }

    public void setAutoDischarge(int index, int enable_flag) {
        IPMII2CPMBusCommand i2cCmd = new IPMII2CPMBusCommand(this.mIpmiCMMOEMCommand.getIPMIInterface());

        // index is one-based here. An index of 0 or past the array throws outside the try, so that
        // failure reaches the caller.
        byte slave = i2cCmd.slaveAddrsFRUBBP[index - 1];

        try {
            i2cCmd.detectBusID();
            i2cCmd.setSlaveAddrFRUBBP(slave);
            // enable_flag is narrowed to a byte, and any command failure is printed and swallowed
            // without signalling the caller.
            i2cCmd.setAutoDischargeCommand((byte) enable_flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUserDischarge(int index) {
        IPMII2CPMBusCommand i2cCmd = new IPMII2CPMBusCommand(this.mIpmiCMMOEMCommand.getIPMIInterface());

        // index is one-based, as in setAutoDischarge, and a bad index throws before the try.
        byte slave = i2cCmd.slaveAddrsFRUBBP[index - 1];

        try {
            i2cCmd.detectBusID();
            i2cCmd.setSlaveAddrFRUBBP(slave);
            // Failures are printed and swallowed, so the caller gets no result or error.
            i2cCmd.setUserDischargeCommand();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

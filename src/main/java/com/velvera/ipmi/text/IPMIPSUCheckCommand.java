/*
 * Lists each power supply slave address found on the detected PMBus, with whether it supports
 * firmware update and, when it does, its PWS info. Bus and address detection must run before their
 * getters are read.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMII2CPMBusCommand;
import com.velvera.ipmi.IPMIPowerSupplyFWUpdater;

public class IPMIPSUCheckCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
		IPMII2CPMBusCommand i2cMasterCmd = new IPMII2CPMBusCommand(ipmiCMMOEMCommand.getIPMIInterface());
		IPMIPowerSupplyFWUpdater updater = new IPMIPowerSupplyFWUpdater(ipmiCMMOEMCommand.getIPMIInterface());
		i2cMasterCmd.detectBusID();
		i2cMasterCmd.detectSlaveAddress();
		// A bus ID of 0 is taken as failed detection and reported with status 0x93.
		if (i2cMasterCmd.getBusID() == 0) {
			MOut.getForCommand(this).println("Cannot detect BusID");
			statusCode = 0x93;
			return;
		}
		
		if (i2cMasterCmd.getAvailableSlaveAddrs() == null) {
			MOut.getForCommand(this).println("Cannot detect slave address");
			statusCode = 0x93;
			return;
		}
		
		byte[] slaveAddr = i2cMasterCmd.getAvailableSlaveAddrs();
		
		for (int i = 0; i < slaveAddr.length; i++) {
			boolean status = updater.checkIfSupportFWUpdate(slaveAddr[i]);
			MOut.getForCommand(this).println("[slaveAddress = " + ByteUtility.byteToHex(slaveAddr[i]) + "h] Support firmware update : " + ((status == true) ? "Yes" : "No"));
			// Info is fetched only for addresses that reported support for firmware update.
			if (status == true) {
				MOut.getForCommand(this).println(updater.getPWSInfo(slaveAddr[i]).toString());
			}
		}
		statusCode = 0;
	}

}

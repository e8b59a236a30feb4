/*
 * Prints FRU data for power supplies over I2C in two modes, like the PMBus info command. With no
 * parameters it detects the bus and FRU addresses; with a hex bus ID and FRU slave address it
 * reads that device directly. Detection failures point the user to the pminfo command and set code
 * 151, while bad or missing parameters set 147.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMII2CPMBusCommand;

public class PSFRUInfoCommand extends SuperBladeCommand {
	@Override
	public void runCommand() throws Exception {
		byte busID = 0;
		byte slaveAddrFRU = 0;
		IPMII2CPMBusCommand ipmiI2CPMBusCMD = new IPMII2CPMBusCommand(null);
		ipmiI2CPMBusCMD.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());

		if (this.parameters == null) {
			ipmiI2CPMBusCMD.detectBusID();
			ipmiI2CPMBusCMD.detectSlaveAddressFRU();

			// Bus ID 0 means detection found no bus.
			if (ipmiI2CPMBusCMD.getBusID() == 0) {
				MOut.getForCommand(this).println("Cannot detect BusID");
				MOut.getForCommand(this).println("Please try pminfo command to get PSU information");
				this.statusCode = 151;
				return;
			}

			if (ipmiI2CPMBusCMD.getAvailableSlaveAddrsFRU() == null) {
				MOut.getForCommand(this).println("Cannot detect FRU slave address");
				MOut.getForCommand(this).println("Please try \"pminfo\" command to get PSU information");
				this.statusCode = 151;
				return;
			}

			// The module label comes from the FRU address; 0 means no label is printed.
			for (int adCount = 0; adCount < ipmiI2CPMBusCMD.getAvailableSlaveAddrsFRU().length; adCount++) {
				int module = ipmiI2CPMBusCMD.getModuleByFRU(ipmiI2CPMBusCMD.getAvailableSlaveAddrsFRU()[adCount]);

				String moduleStr = "";
				if (module != 0) {
					moduleStr = "[Module " + module + "]";
				}

				MOut.getForCommand(this).println(" [SlaveAddress = " + ByteUtility.byteToHex(ipmiI2CPMBusCMD.getAvailableSlaveAddrsFRU()[adCount]) + "h] " + moduleStr);

				// Selects this FRU address on the shared command object before getAllFRU reads it.
				ipmiI2CPMBusCMD.setSlaveAddrFRU(ipmiI2CPMBusCMD.getAvailableSlaveAddrsFRU()[adCount]);

				IPMII2CPMBusCommand.FRUHealth fruHealth = ipmiI2CPMBusCMD.getAllFRU();
				MOut.getForCommand(this).println(fruHealth.toFormatedHeader() + fruHealth.toFormatedString());
			}
		}
		else {
			if (this.parameters.length < 2) {
				MOut.getForCommand(this).println("[<busId> <SlaveAddr>] both parameters required");
				this.statusCode = 147;
				return;
			}

			try {
				// Hex text is cast to byte, so "b0" becomes 0xB0 and only the low 8 bits of larger
				// values are kept.
				busID = (byte) Integer.parseInt(this.parameters[0], 16);
				slaveAddrFRU = (byte) Integer.parseInt(this.parameters[1], 16);
			}
			catch (NumberFormatException e) {
				MOut.getForCommand(this).println(e.getMessage());
				this.statusCode = 147;
				return;
			}

			ipmiI2CPMBusCMD.setBusID(busID);
			ipmiI2CPMBusCMD.setSlaveAddrFRU(slaveAddrFRU);

			IPMII2CPMBusCommand.FRUHealth fruHealth = ipmiI2CPMBusCMD.getAllFRU();

			MOut.getForCommand(this).println(fruHealth.toFormatedHeader() + fruHealth.toFormatedString());
		}

		this.statusCode = 0;

	}

}

/*
 * Reads power consumption with an OEM request on a new IPMINM20Command built over the interface of
 * ipmiCMMOEMCommand and prints it in watts. Exceptions propagate uncaught.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINM20Command;

public class NM20OEMGetPowerCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {
		IPMINM20Command cmd = new IPMINM20Command(this.ipmiCMMOEMCommand.getIPMIInterface());
		int returnPower = cmd.oemGetPowerConsumption();
		MOut.getForCommand(this).println(returnPower + " watts");
		statusCode = 0;
	}

}

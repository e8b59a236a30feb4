/*
 * Reads the inlet temperature with an OEM request on a new IPMINM20Command built over the
 * interface of ipmiCMMOEMCommand and prints it in degrees C.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;

public class NM20OEMGetTempCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {
		IPMINM20Command cmd = new IPMINM20Command(this.ipmiCMMOEMCommand.getIPMIInterface());
		
		try{
			int returnTemperature = cmd.oemGetInletTemperature();
			MOut.getForCommand(this).println(returnTemperature + " (c)");
		}catch(IPMIException e) {
			statusCode = 148;
			// Completion code 0xcb only prints a notice, and execution then reaches the final
			// assignment, so status ends at 0. Any other code is rethrown with 148 already set.
			if(e.getIPMIMessage().completionCode == (byte) 0xcb)
				MOut.getForCommand(this).println("Requested Sensor, data, or record not present");
			else
				throw e;
			
		}
		statusCode = 0;
	}

}

/*
 * Prints the DCMI capabilities of the connected system, using the IPMI interface held by
 * ipmiCMMOEMCommand.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIDCMICommand;
import com.velvera.ipmi.IPMIException;

public class DCMICapCommand extends SuperBladeCommand {

	public DCMICapCommand() {
		super();
	}

	public void runCommand() throws Exception {

		
		IPMIDCMICommand idc = new IPMIDCMICommand(null);
		idc.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		IPMIDCMICommand.DCMICapabilitiesInfo info = null;
		try {
			info = idc.getDCMICapabilitiesInfo();
			MOut.getForCommand(this).println(info.toString());
		} catch (IPMIException e) {
			MOut.getForCommand(this).println(
					"This device does not support DCMI interface");
			statusCode = STATUS_EXECUTE_NOT_SUPPORTED_DEVICE;
			return;
		}

		
		statusCode = STATUS_DONE;
	}

}

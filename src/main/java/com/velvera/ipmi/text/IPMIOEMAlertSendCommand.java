/*
 * Acts on one of 16 alert slots by writing alert item 0 with a zero-length payload. preValidate
 * demands exactly one numeric argument from 1 to 16. runCommand then passes the device-support,
 * product-key and lockdown checks before its single setAlert call.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMIOEMAlertSendCommand extends IPMIX10OEMWebSettingAbstractCommand {

	@Override
	public boolean preValidate() {
		try {
			// The null test comes first, so the length and parse checks never see a null array.
			if( (this.parameters==null) || (parameters.length!=1) || (Integer.parseInt(parameters[0])<1 || Integer.parseInt(parameters[0])>16) ) {
				MOut.getForCommand(this).println("Parameter error!");
				return false;
			}
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).println("Parameter error!");
			return false;
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		
		if( isX10CFGSupported() ==false || isBeforeX12() ==false ) {
			MOut.getForCommand(this).println("This device is not supported");
			statusCode = 153;
			return;
		}
		if(this.checkIfSWProductKeyNotActivated()) {
			return;
		}

		if(this.checkIfSystemLockdown()) {
			return;
		}
		byte [] data = new byte[0];
		IPMIOEMWebSettingCommand ipmiCMMOEMWebSettingCommand = new IPMIOEMWebSettingCommand( ipmiCMMOEMCommand.getIPMIInterface());
		// The argument is turned into a 0-based selector, e.g. 1 becomes 0.
		ipmiCMMOEMWebSettingCommand.setAlert((byte)(Integer.parseInt(parameters[0])-1), (byte)0, data);
		MOut.getForCommand(this).println("Done");

		statusCode = 0;

	}

}

/*
 * Unmounts the virtual-media ISO after the lockdown and product-key checks, printing "Done" with
 * statusCode 0. On an IPMIException, 0xD5 prints a license message and other codes report no WSISO
 * support, both with statusCode 153.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class WSISOUmount extends SuperBladeCommand {
	byte deviceID = 0;

	@Override
	public void runCommand() throws Exception {
		if (checkIfSystemLockdown())
			return;

		if (checkIfSWProductKeyNotActivated())
			return;

		IPMIOEMWebSettingCommand cmmoemwebsettingcommand = new IPMIOEMWebSettingCommand(null);
		cmmoemwebsettingcommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		try {
			cmmoemwebsettingcommand.umountISO();
		} catch (IPMIException e) {
			if (e.getIPMIMessage() != null && e.getIPMIMessage().completionCode == (byte)0xD5) {
				MOut.getForCommand(this).println("Please activate SFT-OOB-LIC node product key for this command");
				statusCode = 153;
			} else {
				MOut.getForCommand(this).println("This device doesn't support WSISO commands");
				statusCode = 153;
			}

			return;
		}

		statusCode = 0;
		MOut.getForCommand(this).println("Done");
	}

	/**
	 * Accepts any argument list, since runCommand reads no parameters.
	 */
	@Override
	public boolean preValidate() {
		return true;
	}
}

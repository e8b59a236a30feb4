/*
 * Writes the SMTP password to the device under selector 4 of the web-setting command; there is no
 * read path. The support, Redfish, product key and lockdown gates all run before anything is sent.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.redfish.text.SMTPRedfishHelper;

public class IPMIOEMSMTPPasswordCommand extends IPMIX10OEMWebSettingAbstractCommand {

	@Override
	public void runCommand() throws Exception {

		if (!isX10CFGSupported()) {
			MOut.getForCommand(this).println("This device is not supported ");
			statusCode = 153;
			return;
		}

		if (SMTPRedfishHelper.isSupportedRedfishSMTP(config)) {
			MOut.getForCommand(this).println("SMTP command is not supported on this device, you may try redfish eventService smtp command instead.");
			statusCode = 153;
			return;
		}

		if (checkIfSWProductKeyNotActivated()){
			return;
		}

		if(checkIfSystemLockdown()) return;

		IPMIOEMWebSettingCommand smtpCommand = new IPMIOEMWebSettingCommand(ipmiCMMOEMCommand.getIPMIInterface());

		// With no argument only a prompt is printed, yet status still ends at 0.
		if (this.parameters == null) {
			MOut.getForCommand(this).println("Please type SMTP password!");
		} else {
			// The buffer is one byte longer than the text, and the extra byte stays zero, so "abc"
			// is sent as four bytes ending in 0.
			byte[] data = new byte[this.parameters[0].length()+1];
			System.arraycopy(this.parameters[0].getBytes(), 0, data, 0, this.parameters[0].length());

			smtpCommand.setSMTP((byte) 4, data);
			MOut.getForCommand(this).println("Done");
		}

		statusCode = 0;
	}
}

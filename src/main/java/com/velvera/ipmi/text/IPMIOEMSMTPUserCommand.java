/*
 * Reads or sets the SMTP user name under selector 3, with no validation of the argument. After the
 * support, Redfish and product key gates, no argument prints the stored name, and one argument is
 * written as its bytes plus a zero byte once it passes the lockdown check.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.redfish.text.SMTPRedfishHelper;

public class IPMIOEMSMTPUserCommand extends IPMIX10OEMWebSettingAbstractCommand {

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

		IPMIOEMWebSettingCommand smtpCommand = new IPMIOEMWebSettingCommand(ipmiCMMOEMCommand.getIPMIInterface());

		// Arguments after the first are ignored.
		if (this.parameters == null) {
			byte[] userData = smtpCommand.getSMTP((byte) 3);
			MOut.getForCommand(this).println(new String(userData));
		} else {
			if(checkIfSystemLockdown()) return;

			// The buffer is one byte longer than the text, so the name is sent with a trailing
			// zero byte.
			byte[] data = new byte[this.parameters[0].length()+1];
			System.arraycopy(this.parameters[0].getBytes(), 0, data, 0, this.parameters[0].length());

			smtpCommand.setSMTP((byte) 3, data);
			MOut.getForCommand(this).println("Done");
		}

		statusCode = 0;
	}
}

/*
 * Reads or toggles SMTP SSL authentication through selector 0 of the web-setting command.
 * preValidate lets through only "enable" or "disable", in any case. After the support, Redfish and
 * product key gates, runCommand prints the stored state when no argument is given, or writes one
 * byte after the lockdown check.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.redfish.text.SMTPRedfishHelper;

public class IPMIOEMSMTPSSLCommand extends IPMIX10OEMWebSettingAbstractCommand {

	@Override
	public boolean preValidate() {

		if (this.parameters!= null)
		{
			if (!(this.parameters[0].equalsIgnoreCase("enable") || this.parameters[0].equalsIgnoreCase("disable")))
			{
				MOut.getForCommand(this).println("Parameter error!");
				return false;
			}
		}

		return true;
	}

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
		if (this.parameters == null) {
			byte[] data = smtpCommand.getSMTP((byte) 0);
			// Any non-zero stored byte reads as Enable, matching the list command's
			// interpretation.
			MOut.getForCommand(this).println((data[0]==0)?"Disable":"Enable");

		} else {
			if(checkIfSystemLockdown()) return;

			// Validation guarantees that one of the two branches below runs, and the array starts
			// at 0 in any case.
			byte[] data = new byte[1];
			if (this.parameters[0].equalsIgnoreCase("enable"))
				data[0] = 1;
			else if (this.parameters[0].equalsIgnoreCase("disable"))
				data[0] = 0;

			smtpCommand.setSMTP((byte) 0, data);
			MOut.getForCommand(this).println("Done");
		}

		statusCode = 0;
	}
}

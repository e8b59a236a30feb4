/*
 * Reads or sets the SMTP server under selector 1. preValidate accepts an IPv4 address, a domain
 * name or an IPv6 address, as judged by the IPMILanCommand and RedfishHttpUtils helpers. After the
 * support, Redfish and product key gates, runCommand prints the stored value or, past the lockdown
 * check, writes the text plus a trailing zero byte.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.text.SMTPRedfishHelper;

public class IPMIOEMSMTPServerCommand extends IPMIX10OEMWebSettingAbstractCommand {

	@Override
	public boolean preValidate() {
		boolean result = true;

		// Unlike the other SMTP commands, a rejection here sets status 147 as well as returning
		// false. An empty argument array skips the check.
		if (parameters != null && parameters.length > 0) {
			if( !(IPMILanCommand.isIPAddress(parameters[0]) || IPMILanCommand.isValidateDomain(parameters[0])
					|| RedfishHttpUtils.isIPv6(parameters[0])))
			{
				MOut.getForCommand(this).println("It is a illegal IP address or domain name");
				statusCode = 147;
				result = false;
			}
		}

		return result;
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
			byte[] serverData = smtpCommand.getSMTP((byte) 1);
			MOut.getForCommand(this).println(new String(serverData));

		} else {
			if(checkIfSystemLockdown()) return;

			// "mail.local" becomes eleven bytes, and the last one is zero from array
			// initialisation.
			byte[] data = new byte[this.parameters[0].length()+1];
			System.arraycopy(this.parameters[0].getBytes(), 0, data, 0, this.parameters[0].length());

			smtpCommand.setSMTP((byte) 1, data);
			MOut.getForCommand(this).println("Done");
		}
		statusCode = 0;
	}
}

/*
 * Reads or sets the SMTP sender address under selector 5. preValidate accepts exactly one argument
 * that either matches EMAIL_PATTERN or is empty. After the support, Redfish and product key gates,
 * runCommand prints the stored address or, past the lockdown check, writes the text followed by
 * one zero byte.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.redfish.text.SMTPRedfishHelper;

import java.util.regex.Pattern;

public class IPMIOEMSMTPSenderCommand extends IPMIX10OEMWebSettingAbstractCommand {

	private Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",Pattern.CASE_INSENSITIVE);

	@Override
	public boolean preValidate() {

		if (this.parameters!= null)
		{
			if (this.parameters.length!=1)
			{
				MOut.getForCommand(this).println("Parameter error!");
				return false;
			}
			// An empty argument passes this check and is later sent as a single zero byte.
			if ( !(isValidEmail(this.parameters[0]) || this.parameters[0].length() == 0))
			{
				MOut.getForCommand(this).println("Email format error!");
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
			byte[] senderData = smtpCommand.getSMTP((byte) 5);
			MOut.getForCommand(this).println(new String(senderData));

		} else {
			if(checkIfSystemLockdown()) return;

			byte[] data = new byte[this.parameters[0].length()+1];
			System.arraycopy(this.parameters[0].getBytes(), 0, data, 0, this.parameters[0].length());

			smtpCommand.setSMTP((byte) 5, data);
			MOut.getForCommand(this).println("Done");

		}

		statusCode = 0;
	}

	private boolean isValidEmail(final String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}
}

/*
 * Prints the device's SMTP settings as one table. runCommand passes three gates in order: X10
 * configuration support, absence of Redfish SMTP support, and an activated product key. It then
 * reads five settings through one IPMIOEMWebSettingCommand and formats each one; nothing is
 * written.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.redfish.text.SMTPRedfishHelper;

import com.velvera.ipmi.ByteUtility;

public class IPMIOEMSMTPListCommand extends IPMIX10OEMWebSettingAbstractCommand {

	@Override
	public void runCommand() throws Exception {

		if (!isX10CFGSupported()) {
			MOut.getForCommand(this).println("This device is not supported ");
			statusCode = 153;
			return;
		}

		// When Redfish SMTP is available, the IPMI path is refused with status 153 rather than
		// used alongside it.
		if (SMTPRedfishHelper.isSupportedRedfishSMTP(config)) {
			MOut.getForCommand(this).println("SMTP command is not supported on this device, you may try redfish eventService smtp command instead.");
			statusCode = 153;
			return;
		}

		// This command returns here without touching statusCode, so any message comes from the
		// helper.
		if (checkIfSWProductKeyNotActivated()){
			return;
		}

		IPMIOEMWebSettingCommand smtpCommand = new IPMIOEMWebSettingCommand(ipmiCMMOEMCommand.getIPMIInterface());

		// SMTP setting selectors: 0 SSL, 1 server, 2 port, 3 user name, 5 sender
		byte[] authData = smtpCommand.getSMTP((byte) 0);
		byte[] serverData = smtpCommand.getSMTP((byte) 1);
		byte[] portData = smtpCommand.getSMTP((byte) 2);
		byte[] nameData = smtpCommand.getSMTP((byte) 3);
		byte[] senderData = smtpCommand.getSMTP((byte) 5);

		// Only the first byte of the SSL setting is tested: zero shows Disable and any other value
		// shows Enable.
		MOut.getForCommand(this).println("SSL Authentication: "+((authData[0] == 0)?"Disable":"Enable"));
		MOut.getForCommand(this).println("Server            : "+new String(serverData));
		MOut.getForCommand(this).println("Port              : "+Integer.toString(ByteUtility.twoBytesToInt(portData)));
		MOut.getForCommand(this).println("User Name         : "+new String(nameData));
		MOut.getForCommand(this).println("Sender Address    : "+new String(senderData));

		statusCode = 0;
	}
}

/*
 * Reads or sets the SMTP port. preValidate checks that any given port is a number from 1 to 65535.
 * After the shared gates, runCommand prints the stored port when no argument is given; otherwise
 * it passes the lockdown check and writes the port as two bytes under selector 2.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.redfish.text.SMTPRedfishHelper;

import com.velvera.ipmi.ByteUtility;

public class IPMIOEMSMTPPortCommand extends IPMIX10OEMWebSettingAbstractCommand {

	@Override
	public boolean preValidate()
	{

		if (this.parameters != null)
		{
			try {
				// The bounds are exclusive here: 0 and 65536 fail, while 1 and 65535 pass; a
				// non-number lands in the catch instead.
				if (Integer.parseInt(this.parameters[0])<=0 || Integer.parseInt(this.parameters[0]) >= 65536) {
					MOut.getForCommand(this).println("Out of range! (1 - 65535)");
					return false;
				}
			} catch (Exception e) {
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
			byte[] portData = smtpCommand.getSMTP((byte) 2);
			MOut.getForCommand(this).println(Integer.toString(ByteUtility.twoBytesToInt(portData)));

		} else {
			if(checkIfSystemLockdown()) return;

			int value = Integer.parseInt(this.parameters[0]);
			// port is sent little-endian
			smtpCommand.setSMTP((byte) 2, new byte[]{(byte)(value&0xFF), (byte)((value&0xFF00)>>8)});
			MOut.getForCommand(this).println("Done");
		}

		statusCode = 0;
	}

}

/*
 * Reads or sets the primary NTP server name through the OEM web-setting IPMI command; setting it
 * requires NTP to be enabled in the general NTP setting.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMIOEMNTPPrimaryCommand extends IPMIX10OEMWebSettingAbstractCommand
{
	private final static byte NTPSetting = 0x00;
	private final static byte PrimaryNTP = 0x01;

	@Override
	public void runCommand() throws Exception
	{
		// The argument is checked here rather than in preValidate: it must be an IPv4 address, a
		// valid domain name or "localhost".
		if ((parameters != null) &&
				(IPMILanCommand.isIPAddress(parameters[0]) == false) &&
				(IPMILanCommand.isValidateDomain(parameters[0]) == false) &&
				(parameters[0].equalsIgnoreCase("localhost") == false)) {
			MOut.getForCommand(this).println("It is illegal IPv4 address or domain name!");
			statusCode = 147;
			return;
		}

		if (checkIfSWProductKeyNotActivated()) {
			return;
		}

		IPMIOEMWebSettingCommand oemCommand =
				new IPMIOEMWebSettingCommand(this.ipmiCMMOEMCommand.getIPMIInterface());

		if (parameters == null) {
			byte[] data = oemCommand.getNTPDateTime(PrimaryNTP);
			MOut.getForCommand(this).println(new String(data));
		}
		else {
			/* check if system in lock down */
			if (checkIfSystemLockdown()) {
				return;
			}

			byte[] data = oemCommand.getNTPDateTime(NTPSetting);
			// Byte 0 of the general NTP setting is the enable flag, and only the value 1 permits
			// the change.
			if (data[0] != 1) {
				MOut.getForCommand(this).println("Setting primary NTP Server is failed, because NTP status is disabled.");
				statusCode = 149;
				return;
			}

			// The array is one byte longer than the name, so its last byte stays zero after the
			// copied name.
			byte[] sendData = new byte[parameters[0].length() + 1];
			System.arraycopy(parameters[0].getBytes(), 0, sendData, 0, parameters[0].length());
			oemCommand.setNTPDateTime(PrimaryNTP, sendData);
			MOut.getForCommand(this).println("Done");
		}

		statusCode = 0;
	}
}

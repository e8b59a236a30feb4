/*
 * Prints the management module's IP address and firmware version, read through a plain OEM command
 * on the same interface; a null address, or one whose first two bytes are zero, is reported as
 * missing with status 153.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIOEMCommand;

public class BladeCMMInfoCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {

		IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(
				this.ipmiCMMOEMCommand.getIPMIInterface());

		byte[] cmmIP = ipmiOEMCommand.getCMMIP();

		if (cmmIP == null || (cmmIP[0] == 0 && cmmIP[1] == 0)) {
			MOut.getForCommand(this).println("No Blade CMM info");
			statusCode = 153;
			return;
		}

		byte[] version = ipmiOEMCommand.getCMMVersion();

		// Masking with 0xFF prints bytes unsigned, so a raw byte of -64 shows as 192.
		MOut.getForCommand(this).println(
				"CMM IP Address: " + (cmmIP[0] & 0xFF) + "."
						+ (cmmIP[1] & 0xFF) + "." + (cmmIP[2] & 0xFF) + "."
						+ (cmmIP[3] & 0xFF));
		// The major version prints as two decimal digits and the minor in hex.
		MOut.getForCommand(this).println(
				"CMM FW Version: " + String.format("%02d", version[0]) + "."
						+ ByteUtility.byteToHex(version[1]));
		statusCode = 0;

	}
}

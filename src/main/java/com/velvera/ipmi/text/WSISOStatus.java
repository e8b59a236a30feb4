/*
 * Reads the virtual-media status bytes over IPMI and prints one line per device, numbered from 1.
 * Known codes are named and any other code is shown in hex within parentheses. Only the
 * product-key check gates it. A 0xD5 failure prints a license message, and other IPMI failures
 * report no WSISO support, both with statusCode 153.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class WSISOStatus extends SuperBladeCommand {
	@Override
	public void runCommand() throws Exception {

		if (checkIfSWProductKeyNotActivated())
			return;
		else {
			IPMIOEMWebSettingCommand cmmoemwebsettingcommand = new IPMIOEMWebSettingCommand(null);
			cmmoemwebsettingcommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

			try {
				byte mountData[] = cmmoemwebsettingcommand.getVMDeviceStatus();
				String strStatus = "";

				for (int i = 0; i < mountData.length; i++) {
					switch (mountData[i]) {
						case (byte) 0xff:
							strStatus = "Empty device";
							break;
						case (byte) 0x00:
							strStatus = "IMA File";
							break;
						case (byte) 0x03:
							strStatus = "Disk Device";
							break;
						case (byte) 0x04:
							strStatus = "ISO file through Windows Sharing";
							break;
						default:
							strStatus = "(" + ByteUtility.byteToHex(mountData[i]) + ")";
					}

					// statusCode becomes 0 only once a status byte is printed, so an empty reply
					// leaves it unchanged.
					statusCode = 0;

					MOut.getForCommand(this).println("Device " + (i + 1) + ":" + strStatus);
				}
			} catch (IPMIException e) {
				if (e.getIPMIMessage() != null && e.getIPMIMessage().completionCode == (byte)0xD5) {
					MOut.getForCommand(this).println("Please activate SFT-OOB-LIC or SFT-SUM-LIC node product key for this command");
					statusCode = 153;
				} else {
					MOut.getForCommand(this).println("This device doesn't support WSISO commands");
					statusCode = 153;
				}

				return;
			}
		}
	}
}

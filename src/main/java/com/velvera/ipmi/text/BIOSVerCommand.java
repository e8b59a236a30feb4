/*
 * Prints BIOS version information for the host over IPMI. With exactly "-rom" it needs BIOS update
 * support, then queries the X9 OEM command directly when the host is in ACPI state S0 to S3 with
 * an AMI X9 GUID, or else prints the inherited biosInfo after getBIOSInfo. Any other parameters
 * print the BIOS date and revision from OEM commands.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ACPIInfo;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMIX9BIOSOEMCommand;

/**
 * Get the BIOS version (from ROM with -rom, otherwise date and revision)
 * 
 * 
 */
public class BIOSVerCommand extends BIOSAbstractCommand {

	@Override
	public void runCommand() throws Exception {
		
		// Anything other than exactly one "-rom" argument, in any case, falls through to the date
		// and revision path.
		if (parameters != null && parameters.length == 1
				&& parameters[0].equalsIgnoreCase("-rom")) {
			
			if (!checkIfSupportBIOSUpdate()) {
				MOut.getForCommand(this).println(
						"This device doesn't support BIOS commands");
				MOut.getForCommand(this).println(
						"BIOS commands only support X9 series montherboards");
				statusCode = 153;
				return;
			}

			IPMIGlobalCommand global = new IPMIGlobalCommand(
					ipmiCMMOEMCommand.getIPMIInterface());
			IPMIMessagingCommand messaging = new IPMIMessagingCommand(
					ipmiCMMOEMCommand.getIPMIInterface());

			ACPIInfo acpi = global.getACPI();
			byte[] guid = messaging.getSystemGUID();

			// system states S0 to S3
			if ((acpi.getSystemState() == 0
					|| acpi.getSystemState() == 1
					|| acpi.getSystemState() == 2
					|| acpi.getSystemState() == 3)
					&& IPMIMessagingCommand.isAMIX9GUID(guid)) {
				// Stored in the inherited field; on failure the stack trace is printed and the
				// status is 149, not the 153 used below.
				ipmiX9BIOSOEMCommand = new IPMIX9BIOSOEMCommand(
						ipmiCMMOEMCommand.getIPMIInterface());
				try {
					String result = ipmiX9BIOSOEMCommand
							.getBIOSVersionForAMIX9AndSystemIsOn();
					MOut.getForCommand(this).println(result);
					statusCode = 0;
				} catch (Exception e) {
					e.printStackTrace();
					statusCode = 149;
					MOut.getForCommand(this).println("Get BIOS Info failed");
				}
				return;
			}

			// biosInfo is printed only after getBIOSInfo returns true.
			if (!getBIOSInfo()) {
				MOut.getForCommand(this).println("Get BIOS Info failed");
				statusCode = 153;
				return;
			}
			MOut.getForCommand(this).println(biosInfo.toStringFromBMC());
			statusCode = 0;
			return;
		}

		IPMIOEMCommand ipmiOEMCmd = new IPMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
		
		byte[] output = ipmiOEMCmd.getBiosDate();
		// A missing date or revision is reported but still ends with status 0.
		if (output==null) {
			MOut.getForCommand(this).println("Can not get BIOS date");
			statusCode = 0;
			return;
		}
		
		String biosDate = new String(output);
		// Reformatted only when the first char is non-zero; otherwise the raw text is printed.
		if (biosDate.toCharArray()[0] != 0) {
			biosDate = ByteUtility.transferDateFormatFromBiosFormat(biosDate);
		}
		byte[] output2 = ipmiOEMCmd.getBiosVer();
		if (output2==null) {
			MOut.getForCommand(this).println("Can not get BIOS Rev.");
			statusCode = 0;
			return;
		}
		
		// The revision is trimmed; the date is not.
		String biosVer = new String(output2).trim();
		MOut.getForCommand(this).println("BIOS Date : " + biosDate + " Rev " + biosVer);

		statusCode = 0;
	}

}

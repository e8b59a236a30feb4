/*
 * Uploads a VPD file for one NVMe slot as the "nvme setVPD" text command. preValidate parses aoc,
 * group and slot from the first three arguments and leaves the fourth, the file name, for
 * runCommand. runCommand needs a DCMS license and a BMC NVMe VPD write status that allows a new
 * write. It then uploads the file and polls that status until it leaves 0x01 or the wait runs out.
 * The outcome is reported through printed text and statusCode.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIBMCFileCommand;
import com.velvera.ipmi.IPMINVMECommand;

public class NVMESetVPDCommand extends SuperBladeCommand {
	byte aoc, slot, group;

	@Override
	public boolean preValidate() {
		// The fields are cleared before parsing, so a rejected call leaves them at zero.
		aoc = slot = group = 0;
		if (parameters == null || parameters.length < 4) {
			MOut.getForCommand(this).println(
					"Usage: nvme setVPD <aoc> <group> <slot> <fileName>");
			return false;
		}
		try {
			// Each value is decimal and must fit a signed byte, -128 to 127; "200" fails here and
			// only the exception message is printed.
			aoc = Byte.parseByte(parameters[0], 10);
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).println(e.getMessage());
			return false;
		}
		try {
			group = Byte.parseByte(parameters[1], 10);
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).println(e.getMessage());
			return false;
		}
		try {
			slot = Byte.parseByte(parameters[2], 10);
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).println(e.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {

		boolean hasDCMSKey = new LicenseManager(
				ipmiCMMOEMCommand.getIPMIInterface(), config)
				.checkIfDCMSLicenseExist();

		if (hasDCMSKey) {
			IPMINVMECommand ipmiNVMECommand = new IPMINVMECommand(null);
			ipmiNVMECommand.setIPMIInterface(ipmiCMMOEMCommand
					.getIPMIInterface());
			byte nvmeStatus = ipmiNVMECommand.getNVMEVPDWriteStatus();
			
			// Only status 0x00, 0x02 or 0x03 lets a write start; any other value ends with a
			// not-ready message but statusCode 0.
			if (nvmeStatus == 0x00 || nvmeStatus == 0x02 || nvmeStatus == 0x03) {
				IPMIBMCFileCommand ipmiBMCFileCommand = new IPMIBMCFileCommand(
						ipmiCMMOEMCommand.getIPMIInterface());
				
				
				// The target aoc, group and slot are handed to the NVMe command object before the
				// upload starts.
				ipmiNVMECommand.assignVPDparameters(aoc, group, slot);
				int MAXWAIT = 10;
				if (ipmiBMCFileCommand.generalFileUpload(
						(byte) 17,
						parameters[3])) {
					MOut.getForCommand(this).println("Updating..");
					// Each round sleeps 2 s, reads the status, then sleeps 2 s again, so ten
					// rounds of status 0x01 take about 40 s. In that case the loop ends and the
					// update is reported as failed.
					for (int i = 0; i < MAXWAIT; i++) {
						Thread.sleep(2000);
						nvmeStatus = ipmiNVMECommand.getNVMEVPDWriteStatus();
						
						if (nvmeStatus == 0x01) {

						} else {
							// Any status other than 0x01 and 0x03 counts as success, so both 0x00
							// and 0x02 print Done.
							if (nvmeStatus == 0x03) {
								statusCode = 149;
								MOut.getForCommand(this).println(
										"Update VPD file failed");
								return;
							} else {
								statusCode = 0;
								MOut.getForCommand(this).println("Done");
								break;
							}
						}
						Thread.sleep(2000);
					}
					if (nvmeStatus == 0x01) {
						statusCode = 149;
						MOut.getForCommand(this).println(
								"Update VPD file timed out");
					}
				} else {
					statusCode = 149;
					MOut.getForCommand(this).println("Upload VPD file failed");
				}
			} else {
				MOut.getForCommand(this).println(
						"NVME VPD writing status is not ready");
				statusCode = 0;
			}
		} else {
			statusCode = 155;
			MOut.getForCommand(this).println(
					"License DCMS-Single needs to be activated");
		}
	}
}

/*
 * Downloads the VPD of one NVMe slot into a file. preValidate parses AOC, group and slot as
 * decimal bytes and requires a fourth argument, the file name. runCommand first requires a
 * DCMS-Single license and sets statusCode 155 without it. It then passes the slot to the NVMe
 * command and starts the BMC file download.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIBMCFileCommand;
import com.velvera.ipmi.IPMINVMECommand;

public class NVMEGetVPDCommand extends SuperBladeCommand {

	byte aoc = 0;
	byte slot = 0;
	byte group = 0;
	
	@Override
	public boolean preValidate ()
	{
		aoc = 0;
		slot = 0;
		group = 0;
		if (parameters == null || parameters.length < 4) {
			MOut.getForCommand(this).println ("Usage: nvme getVPD <aoc> <group> <slot> <fileName>");
			return false;
		}

		try {
			aoc = Byte.parseByte(parameters[0], 10);
		}
		catch(NumberFormatException e)
		{
			MOut.getForCommand(this).println (e.getMessage());
			return false;
		}

		try {
			group = Byte.parseByte(parameters[1], 10);
		}
		catch(NumberFormatException e)
		{
			MOut.getForCommand(this).println (e.getMessage());
			return false;
		}

		try {
			slot = Byte.parseByte(parameters[2], 10);
		}
		catch(NumberFormatException e)
		{
			MOut.getForCommand(this).println (e.getMessage());
			return false;
		}
		
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		
		LicenseManager licenseManager = new LicenseManager(ipmiCMMOEMCommand.getIPMIInterface(), config);
		if (!licenseManager.checkIfDCMSLicenseExist()) {
			MOut.getForCommand(this).println("License DCMS-Single needs to be activated");
			this.statusCode = 155;
			return;
		}
		
		IPMINVMECommand command = new IPMINVMECommand(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		IPMIBMCFileCommand ipmiFileCommand = new IPMIBMCFileCommand(ipmiCMMOEMCommand.getIPMIInterface());		

		// The download call carries only a type byte and a file name, so the slot is set on the
		// NVMe command beforehand.
		command.assignVPDparameters (aoc, group, slot);
		if (ipmiFileCommand.generalFileDownload ((byte) 0x7D, parameters[3])) {
			// statusCode is 0 when the download reports success and 149 otherwise.
			statusCode = 0;	
		} else {
			statusCode = 149;
		}
		
		return;
	}

	
}

/*
 * Uploads a CPLD image file to the board and drives the update while printing progress.
 * preValidate only checks that the first argument names an existing regular file. runCommand then
 * requires a DCMS-Single license and an "L000000" line in the file, uploads the file, waits for
 * the controller to report ready, and polls the update percentage until it reaches 100, an error
 * code comes back, or the poll limit runs out.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIBMCFileCommand;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIOEMCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

public class IPMIOEMMBCPLDUpdateCommand extends SuperBladeCommand
{
	@Override
	public boolean preValidate()
	{
		if (parameters == null) {
			MOut.getForCommand(this).println("Filename is needed");
			return false;
		}
		
		File f = new File(parameters[0]);
		if (!f.isFile()) {
			MOut.getForCommand(this).println("File(" + parameters[0] + ") not found");
			return false;
		}
		
		return true;
	}

	@Override
	public void runCommand() throws Exception
	{
		LicenseManager licenseManager = new LicenseManager(this.ipmiCMMOEMCommand.getIPMIInterface(), config);
		if (licenseManager.checkIfDCMSLicenseExist() == false) {
			MOut.getForCommand(this).println("License DCMS-Single needs to be activated");
			statusCode = 155;
			return;			
		}
		
		String inputFileName = parameters[0];
		
		FileReader inputFileReader;
		try {
			inputFileReader = new FileReader(inputFileName);
		} catch (FileNotFoundException e) {
			MOut.getForCommand(this).println("Open file fail");
			statusCode = 147;
			return;
		}
		
		BufferedReader in = new BufferedReader(inputFileReader);
		String line;
		boolean bFoundCpldTag = false;
		// The scan stops at the first line containing the marker, or earlier once the reader
		// reports nothing ready. A file without the marker is rejected before anything is
		// uploaded.
		while (in.ready() && ((line = in.readLine()) != null)) {
			if ((line != null) && (line.contains("L000000"))) {
				bFoundCpldTag = true;
				break;
			}
		}
		in.close();
		
		inputFileReader.close();
		
		if (bFoundCpldTag == false) {
			MOut.getForCommand(this).println("Invalid file");
			statusCode = 147;
			return;
		}
		
		MOut.getForCommand(this).println("================");
		MOut.getForCommand(this).println(" Uploading file");
		MOut.getForCommand(this).println("================");

		IPMIBMCFileCommand ipifcmd = new IPMIBMCFileCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
		IPMIOEMCommand ipioemCommand = new IPMIOEMCommand(this.ipmiCMMOEMCommand.getIPMIInterface());

		ipifcmd.generalFileUpload((byte) 13, inputFileName);

		MOut.getForCommand(this).println();
		MOut.getForCommand(this).println("===============");
		MOut.getForCommand(this).println(" Updating file");
		MOut.getForCommand(this).println("===============");
		// Status is polled at most ten times, one second apart. If the tenth poll still lacks 0x40
		// or 0x04 in data[0], the update ends as failed.
		int retry = 0;
		IPMIMessage ipmiMessage;
		while(true) {
			ipmiMessage = ipioemCommand.calculateMCUUpdateStatus();
			if (ipmiMessage.completionCode != 0) {
				MOut.getForCommand(this).println("MCU update status: " + ByteUtility.byteToHex(ipmiMessage.completionCode));
				statusCode = 149;
				return;
			}
			if ((ipmiMessage.data[0] == 0x40) ||
				(ipmiMessage.data[0] == 0x04)) {
				break;
			}
			
			if (retry == 9) {
				MOut.getForCommand(this).println("Update fail. CPLD file may be invalid.");
				statusCode = 149;
				return;
			}

			Thread.sleep(1 * 1000);
			retry++;
		}
		
		MOut.getForCommand(this).print("Progress:|");
		int timeout = 0;
		int hashCount = 0;
		boolean hasGreaterSign = false;
		// The loop allows 601 polls 500 ms apart, about five minutes in all.
		while (timeout <= 600) {
			ipmiMessage = ipioemCommand.getCPLDUpdatePercentage();
			if (ipmiMessage.completionCode == 0x00) {
				int percent = ipmiMessage.data[0];
				// There is one progress mark per three percent, and hasGreaterSign skips the first
				// mark. For example, 30 percent asks for 10 marks and prints 9 '>' characters, and
				// 100 percent prints 32.
				int requiredProgress = (percent / 3);
				
				for (; hashCount < requiredProgress; hashCount++) {
					if (hasGreaterSign) {
						MOut.getForCommand(this).print(">");
					}
					hasGreaterSign = true;
				}
				
				if (percent >= 100) {
					break;
				}
			}
			else {
				MOut.getForCommand(this).println();
				// Only 0xFF, 0xFE and 0xFD get a specific message; any other non-zero completion
				// code prints just the generic failure.
				switch(ipmiMessage.completionCode) {
				case (byte)0xFF:
					MOut.getForCommand(this).println("Firmware does not exists.");
					break;
				
				case (byte)0xFE:
					MOut.getForCommand(this).println("The uploaded file is invalid.");
					break;
				
				case (byte)0xFD:
					MOut.getForCommand(this).println("CPLD update fail.");
					break;
				}
				MOut.getForCommand(this).println("Update fail.");
				statusCode = 149;
				return;
			}

			timeout++;
			Thread.sleep(500);
		}

		// A break at 100 percent leaves timeout at 600 or below, so only an exhausted loop reaches
		// this branch.
		if (timeout > 600) {
			MOut.getForCommand(this).println("Timeout, update CPLD failed.");
			statusCode = 149;
			return;
		}

		MOut.getForCommand(this).println("| 100%");
		MOut.getForCommand(this).println("Update success, need do AC to apply change.");

		statusCode = 0;
	}
}

/*
 * Uploads a firmware file through the BMC and then follows the update. It first polls an MCU
 * status up to 10 times a second apart until a ready value appears. It then polls the CPLD
 * percentage every half second, up to 601 times, drawing a progress bar. A nonzero completion code
 * at either stage, no ready value, or no 100% within the polls sets status 149; success sets 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIBMCFileCommand;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIOEMCommand;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

public class MetaSwitchBoardUpdateCommand extends SuperBladeCommand {

	@Override
	public boolean preValidate() {
		// Only the first argument, the file path, is used.
		if (parameters == null) {
			MOut.G(this).println("Filename is needed");
			return false;
		}

		File fwFile = new File(parameters[0]);
		if (fwFile.isFile() == false) {
			MOut.G(this).println("File(" + parameters[0] + ") not found");
			return false;
		}

		return true;
	}

	@Override
	public void runCommand() throws Exception {
		String filename = parameters[0];

        try {
        	// Opening and closing a reader checks the file can be opened before uploading; failure
        	// gives status 147.
        	new FileReader(filename).close();
		} catch (FileNotFoundException e) {
			MOut.G(this).println("Open file fail");
			statusCode = 147;
			return;
		}

        MOut.G(this).println("================");
        MOut.G(this).println(" Uploading file");
        MOut.G(this).println("================");

        IPMIBMCFileCommand cmd = new IPMIBMCFileCommand(ipmiCMMOEMCommand.getIPMIInterface());
        IPMIOEMCommand cmd2 = new IPMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());

        cmd.generalFileUpload((byte)0x13, filename);
        MOut.G(this).println();
        MOut.G(this).println("===============");
        MOut.G(this).println(" Updating file");
        MOut.G(this).println("===============");

        for(int i = 0; i < 10; i++) {
	        IPMIMessage statusMsg = cmd2.calculateMCUUpdateStatus();
	        if (statusMsg.completionCode != 0x00) {
	        	MOut.G(this).println("MCU update status: " + ByteUtility.byteToHex(statusMsg.completionCode));
	        	statusCode = 149;
	        	return;
	        }

	        // Data byte 0x40 or 0x04 ends the wait; the tenth status without either abandons the
	        // update, after about nine seconds of sleeps.
	        if (statusMsg.data[0] == 0x40 || statusMsg.data[0] == 0x04) {
	        	break;
	        }
	        if (i == 9) {
	        	MOut.G(this).println("Update fail. CPLD file may be invalid.");
	        	statusCode = 149;
	        	return;
	        }
	        Thread.sleep(1000);
        }

        MOut.G(this).print("Progress:|");
        int i;
        int loop=0;
        int prevTarget=0, nowTarget;
        // One > per 3 percent: at 30% nowTarget is 10, ten steps run but the first prints nothing,
        // giving nine marks; 100% reaches 33 steps and 32 marks.
        for (i=0; i<=600; i++) {
        	IPMIMessage statusMsg = cmd2.getCPLDUpdatePercentage();
	        if (statusMsg.completionCode == 0x00) {
	        	int percent = statusMsg.data[0];
	        	nowTarget = percent/3;
	        	while (prevTarget < nowTarget) {
	        		if (loop != 0) {
	        			MOut.G(this).print(">");
	        		}
	        		prevTarget++;
	        		loop++;
	        	}
	        	if (percent >= 100) {
	        		MOut.G(this).println("| 100%");
	        		MOut.G(this).println("Update success, BMC may disconnect in short time");
	        		statusCode = 0;
	        		return;
	        	}
	        	Thread.sleep(500);
	        }
	        else {
	        	MOut.G(this).println();
	        	// Codes 0xFD, 0xFE and 0xFF get their own message; any other nonzero code prints
	        	// only Update fail.
	        	switch (statusMsg.completionCode) {
			        case (byte)0xFD:
			        	MOut.G(this).println("CPLD update fail.");
			        	break;
			        case (byte)0xFE:
			        	MOut.G(this).println("The uploaded file is invalid.");
			            break;
			        case (byte)0xFF:
			        	MOut.G(this).println("Firmware does not exists.");
			            break;
	        	}
	        	MOut.G(this).println("Update fail.");
	        	statusCode = 149;
	        	return;
	        }
        }
        // Reached after 601 polls without 100%, about five minutes of sleeps.
        MOut.G(this).println("Timeout, update CPLD failed.");
        statusCode = 149;
	}
}

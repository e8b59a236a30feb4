/*
 * Restores a saved configuration file to the device over IPMI. preValidate parses the file name
 * and a restore option of 0 or 1 into fields, and runCommand reads those fields, so it must run
 * after preValidate. runCommand reads an optional third argument, checks that the device offers
 * backup and restore, and then sends the file with the option as a byte, reporting done or failed.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMCommand;

import java.io.File;

public class IPMIOEMRestoreCommand extends SuperBladeCommand {

	String filename;
	int restoreOption;
	boolean isEnc = true;

	@Override
	public boolean preValidate() {
		// Both the file name and the option are required; a third argument is optional and is read
		// only in runCommand.
		if (parameters == null || parameters.length<2) {
			MOut.getForCommand(this).println("\nUsage: restore <filename> <option>\n" +
					"Filename: configuration file for restoring\n" +
					"Option <0>: restore all except MAC\n" +
					"Option <1>: restore all except MAC, IP, Netmask and Gateway IP\n");
			return false;
		}

		filename = parameters[0];


		try {
			restoreOption = Integer.parseInt(parameters[1]);
		} catch (NumberFormatException ex) {
			MOut.getForCommand(this).println("Do not support this option type:" + parameters[1]);
			return false;
		}

		// Only 0 and 1 pass, so the later cast to byte cannot change the value; "2" or "-1" parse
		// but are rejected here.
		if ((restoreOption != 0) && (restoreOption != 1)) {
			MOut.getForCommand(this).println("Do not support this option type:" + parameters[1]);
			return false;
		}

		return true;
	}

	@Override
	public void runCommand() throws Exception {
		boolean isEncrypt = true;
		// Any argument beyond the third is ignored, and "NOENC" matches too, since the test
		// ignores case.
		if (parameters.length >= 3 && parameters[2].equalsIgnoreCase("noenc")) {
			isEncrypt = false;
		}

		IPMIOEMCommand command = new IPMIOEMCommand(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		// A thrown check is handled the same as a negative answer: both end with status 150 and no
		// restore attempt.
		try {
			if (!command.isBackupAndRestoreFuncExist()) {
				MOut.getForCommand(this).println("Not a supported command");
				statusCode = 150;
				return;
			}
		} catch (Exception ex) {
			MOut.getForCommand(this).println("Not a supported command");
			statusCode = 150;
			return;
		}

		boolean result = command.restoreConfiguration(new File(filename), isEncrypt, (byte) restoreOption);

		if (result) {
			if (isEncrypt)
				MOut.getForCommand(this).println("done");
			else
				MOut.getForCommand(this).println("done (non-encrypt)");
		} else {
			MOut.getForCommand(this).println("failed");
		}
		statusCode = result ? 0 : 149;
	}
}

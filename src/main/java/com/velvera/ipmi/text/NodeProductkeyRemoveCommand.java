/*
 * Removes one license by numeric id through the Redfish activation API. preValidate accepts
 * exactly one argument, an integer from 1 to 6, and stores it in index. runCommand passes index to
 * ClearLicense and reports either success or the exception message with statusCode 148.
 */
package com.velvera.ipmi.text;

import com.velvera.redfish.RedfishActAPI;

public class NodeProductkeyRemoveCommand extends BIOSAbstractCommand {
	/**
	 * 99 lies outside 1 to 6; a successful preValidate always replaces it.
	 */
	int index = 99;

	public NodeProductkeyRemoveCommand() {
	}

	@Override
	public boolean preValidate() {
		if (parameters == null) {
			MOut.getForCommand(this).println("Please specify licenseID");
			MOut.getForCommand(this).println("");
			printUsage();
			return false;
		} else {
			if (parameters.length == 1) {
				try {
					index = Integer.parseInt(parameters[0]);
					// The range is checked after parsing: 0, 7 or any negative number gets the
					// same message as non-numeric input.
					if (index < 1 || index > 6) {
						MOut.getForCommand(this).println("Invalid parameter");
						printUsage();
						return false;
					}
				} catch (NumberFormatException e) {
					MOut.getForCommand(this).println("Invalid parameter");
					printUsage();
					return false;
				}
			} else {
				MOut.getForCommand(this).println("Invalid parameter");
				printUsage();
				return false;
			}
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		
		RedfishActAPI redfishAPI = new RedfishActAPI(config);
		
		try {
			// Any exception from ClearLicense is caught and reported, so runCommand does not throw
			// from this call.
			redfishAPI.ClearLicense(index);
			MOut.getForCommand(this).println("License ID: " + index + " has been removed");
			statusCode = 0;
		} catch (Exception e) {
			MOut.getForCommand(this).println("Query productKey fail..   " + e.getMessage());
			statusCode = 148;
		}

		
	}

	public void printUsage() {
		MOut.getForCommand(this).println("Usage: nodekey remove <LicenseID>");
		MOut.getForCommand(this).println("<LicenseID>  ");
		MOut.getForCommand(this).println("          SFT-OOB           : 1");
		MOut.getForCommand(this).println("          SFT-DCMS-SINGLE   : 2");
		MOut.getForCommand(this).println("          SFT-SPM-LIC       : 3");
		MOut.getForCommand(this).println("          SFT-DCMS-SVC-KEY  : 4");
	}
}

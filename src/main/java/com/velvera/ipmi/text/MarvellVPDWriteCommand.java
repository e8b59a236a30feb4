/*
 * Writes one VPD field of the RAID controller from two arguments, a field name and its value.
 * preValidate checks the argument count and that the name, case ignored, is one of seven fields,
 * printing usage otherwise. It also stores the uppercased name in field, which runCommand relies
 * on, so it must run first. runCommand checks the value length for that field, calls the matching
 * write method and, only when that returns true, stores to SPI flash and prints Done; any failure
 * sets status 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.MarvellRaidCommand;

public class MarvellVPDWriteCommand extends SuperBladeCommand {
	/**
	 * Uppercased field name set by preValidate; null until it runs.
	 */
	String field;
	@Override
	public boolean preValidate() {
		// Arguments after the value are ignored.
		if (parameters == null || parameters.length < 2) {
			printUsage();
			return false;
		}
		// Uppercasing accepts Batch, batch or BATCH alike, matching the mixed case shown in usage.
		field = parameters[0].toUpperCase();
		if (!(field.equals("PN") || field.equals("AOC") || field.equals("SN") ||
			  field.equals("FW") || field.equals("MFG") || field.equals("BATCH") ||
			  field.equals("CONTROLLER"))){
			printUsage();
			return false;
		}
		return true;
	}
	@Override
	public void runCommand() throws Exception {
		MarvellRaidCommand raidCommand = new MarvellRaidCommand(null);
		raidCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		// Length limits: PN, SN and controller up to 24 characters, AOC and batch up to 8, FW up
		// to 29, MFG exactly 16.
		if (field.equals("PN")) {
			if (parameters[1].length() > 24) {
				MOut.G(this).println("Maximum length of PN is 24");
				this.statusCode = 149;
				return;
			}
			if (raidCommand.writePN(parameters[1])) {
				// StoreSPIFlash runs only after the write method returns true.
				raidCommand.StoreSPIFlash((byte) 1, (byte) 0);
				MOut.G(this).println("Done");
				this.statusCode = 0;
			} else {
				MOut.G(this).println("Set PN failed");
				this.statusCode = 149;
			}
		} else if (field.equals("AOC")) {
			if (parameters[1].length() > 8) {
				MOut.G(this).println("Maximum length of AOC is 8");
				this.statusCode = 149;
				return;
			}
			// The AOC value is written through writePCBVersion.
			if (raidCommand.writePCBVersion(parameters[1])) {
				raidCommand.StoreSPIFlash((byte) 1, (byte) 0);
				MOut.G(this).println("Done");
				this.statusCode = 0;
			} else {
				MOut.G(this).println("Set AOC failed");
				this.statusCode = 149;
			}
		} else if (field.equals("SN")) {
			if (parameters[1].length() > 24) {
				MOut.G(this).println("Maximum length of Serial Number is 24");
				this.statusCode = 149;
				return;
			}
			if (raidCommand.writeSerialNumber(parameters[1])) {
				raidCommand.StoreSPIFlash((byte) 1, (byte) 0);
				MOut.G(this).println("Done");
				this.statusCode = 0;
			} else {
				MOut.G(this).println("Set SN failed");
				this.statusCode = 149;
			}
		} else if (field.equals("FW")) {
			if (parameters[1].length() > 29) {
				MOut.G(this).println("Maximum length of FW Version is 29");
				this.statusCode = 149;
				return;
			}
			if (raidCommand.writeFWVersion(parameters[1])) {
				raidCommand.StoreSPIFlash((byte) 1, (byte) 0);
				MOut.G(this).println("Done");
				this.statusCode = 0;
			} else {
				MOut.G(this).println("Set FW failed");
				this.statusCode = 149;
			}
		} else if (field.equals("MFG")) {
			// Requires exactly 16 characters in the YYYYMMDDHHMMSSCC layout; 15 or 17 are both
			// refused.
			if (parameters[1].length() != 16) {
				MOut.G(this).println("Length of MfgDateTime must less than 16. (YYYYMMDDHHMMSSCC)");
				this.statusCode = 149;
				return;
			}
			if (raidCommand.writeMfgDateTime(parameters[1])) {
				raidCommand.StoreSPIFlash((byte) 1, (byte) 0);
				MOut.G(this).println("Done");
				this.statusCode = 0;
			} else{
				MOut.G(this).println("Set MFG failed");
				this.statusCode = 149;
			}
		} else if (field.equals("BATCH")) {
			if (parameters[1].length() > 8) {
				MOut.G(this).println("Maximum length of Batch is 8");
				this.statusCode = 149;
				return;
			}
			if (raidCommand.writeBatch(parameters[1])) {
				raidCommand.StoreSPIFlash((byte) 1, (byte) 0);
				MOut.G(this).println("Done");
				this.statusCode = 0;
			} else {
				MOut.G(this).println("Set Batch failed");
				this.statusCode = 149;
			}
		} else if (field.equals("CONTROLLER")) {
			if (parameters[1].length() > 24) {
				MOut.G(this).println("Maximum length of Controller is 24");
				this.statusCode = 149;
				return;
			}
			if (raidCommand.writeController(parameters[1])) {
				raidCommand.StoreSPIFlash((byte) 1, (byte) 0);
				MOut.G(this).println("Done");
				this.statusCode = 0;
			} else {
				MOut.G(this).println("Set Controller failed");
				this.statusCode = 149;
			}
		}
	}
	/**
	 * Printed on every preValidate failure.
	 */
	void printUsage(){
		MOut.G(this).println("Usage: MarvellVPD write <field> <value>");
		MOut.G(this).println("Available Fields for VPD:");
		MOut.G(this).println("    PN         :PN");
		MOut.G(this).println("    AOC        :AOC Version");
		MOut.G(this).println("    SN         :Serial Number");
		MOut.G(this).println("    FW         :Firmware Version");
		MOut.G(this).println("    MFG        :Mfg. Date/Time(YYYYMMDDHHMMSSCC)");
		MOut.G(this).println("    Batch      :Batch");
		MOut.G(this).println("    Controller :Controller");
	}
}

/*
 * Updates NVMe drive firmware. preValidate parses AOC, group, slot and controller as decimal bytes
 * from the first four arguments; the fifth argument is the firmware file. runCommand sets the
 * update target on the NVMe command and uploads the file through the BMC file command. It then
 * polls the upload status every 20 seconds and draws progress until the status reaches 100 or goes
 * above it. On completion it commits the update unless an extra argument containing
 * "-commitdisable" was given, then prints the update and total times.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIBMCFileCommand;
import com.velvera.ipmi.IPMINVMECommand;

public class NVMEFWUpdateCommand extends SuperBladeCommand {

	byte aoc = 0;
	byte slot = 0;
	byte group = 0;
	/**
	 * This is the default value. preValidate overwrites it whenever it returns true, because
	 * success there needs at least five arguments.
	 */
	byte controller = (byte)0x23;
	
	@Override
	public boolean preValidate ()
	{
		aoc = 0;
		slot = 0;
		group = 0;
		if (parameters == null || parameters.length < 5) {
			MOut.getForCommand(this).println ("Usage: nvme fwupdate <aoc> <group> <slot> <controller> <fileName>");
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

		try {
			controller = Byte.parseByte(parameters[3], 10);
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
		
		int param_len = 5;
		boolean disable_commit = false;
		
		// Arguments after the file name are options. Matching is case-insensitive and by
		// substring, so "--CommitDisable" also disables the commit.
		if (parameters.length > 5) {
			for (int i=param_len ; i < parameters.length ; i++) {
				if (parameters[i].toLowerCase().contains("-commitdisable")) {
					disable_commit = true;
				}
			}
		}
			
		IPMINVMECommand command = new IPMINVMECommand(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
		if (!command.setFWUploadArgument(aoc, group, slot, controller)) {
			MOut.getForCommand(this).println("Set FW update argument failed");
			return;	
		}

		IPMIBMCFileCommand ipmiFileCommand = new IPMIBMCFileCommand(ipmiCMMOEMCommand.getIPMIInterface());		

		// Total time starts before the upload, so it covers both upload and update;
		// time_update_start below covers only the polling.
		long time_start = System.currentTimeMillis ();
		command.setFWUploadArgument(aoc, group, slot, controller);
		
		if (ipmiFileCommand.generalFileUpload ((byte) 0x12, parameters[4])) {
			MOut.getForCommand(this).println("");
			MOut.getForCommand(this).println("");
			MOut.getForCommand(this).println("====================================");
			MOut.getForCommand(this).println("Updating");
			MOut.getForCommand(this).println("====================================");
			MOut.getForCommand(this).print("Progress:|");		
		} else {
			statusCode = 149;
			MOut.getForCommand(this).println("Upload FW file failed");
			return;
		}
		
		long time_update_start = System.currentTimeMillis();
		
		byte lastPercentage = 0;
		// The loop exits only through a status of 100, a status above 100, or an exception from
		// the status read.
		while (true) {
			
			Thread.sleep(20000);
			byte status = command.getFWUploadStatus(); 
			// The status is read unsigned here, so bytes 101 to 255 count as errors; for example
			// 0xC1 is 193 and ends the command with statusCode 149.
			if ( (status & 0xFF) > 100) {
				statusCode = 149;
				MOut.getForCommand(this).println("Update failed. Error code = 0x" + ByteUtility.byteToHex((byte)status));
				return;
			}
			
			// This signed comparison matches only 100, since the values above 100 have already
			// returned.
			if (status == 100) {
				MOut.getForCommand(this).println("| 100%");
				MOut.getForCommand(this).println("Done");	
				this.printTimeString("Update time", System.currentTimeMillis() - time_update_start);
				if (!disable_commit) {
					MOut.getForCommand(this).println("Commiting...");
					command.commitFWUpdate (aoc, group, slot, controller);
				}
				this.printTimeString("Total elapsed time", System.currentTimeMillis() - time_start);
				statusCode = 0;
				return;
			}
			else {
				// Progress only moves forward. One ">" is printed each time a new highest
				// percentage is even, so steps of 10 print at 10, 20, 30 and so on.
				if (status > lastPercentage) {
					lastPercentage = status;
					if ((lastPercentage % 2) == 0) {
						MOut.getForCommand(this).print(">");
					}
				}
			}
		}
	}

	/**
	 * Splits milliseconds into days, hours, minutes and seconds; days and hours are printed only
	 * when nonzero. For example, 125,000 ms prints "2 min 5 sec(s)". A zero delta prints nothing.
	 */
	public void printTimeString(String tag, long delta)
	{
		final long day = delta / (24*60*60*1000);
		final long delta1 = delta % (24*60*60*1000);

		final long hour = delta1 / (60*60*1000);
		final long delta2 = delta1 % (60*60*1000);

		final long minute = delta2 / (60*1000);
		final long second = delta2 % (60*1000) / 1000;

		if (delta == 0)
		{
			return;
		}
		String elapsedTime = (day > 0 ? day + " day(s) " : "") + (day > 0 || hour > 0 ? hour + " hr(s) " : "") + minute + " min " + second + " sec(s)";
		MOut.getForCommand(this).println(tag + ": " + elapsedTime);
	}
	
}

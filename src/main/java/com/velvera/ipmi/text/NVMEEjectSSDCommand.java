/*
 * Turns on locate for one NVMe slot given three decimal arguments: AOC, group and slot.
 * preValidate parses them into the fields. runCommand then reads all AOC information to decide how
 * the slot number wraps before sending the locate request.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINVMECommand;

import java.util.ArrayList;

public class NVMEEjectSSDCommand extends SuperBladeCommand {
	byte aoc = 0;
	byte slot = 0;
	byte group = 0;

	@Override
	public boolean preValidate ()
	{
		// The fields are reset before any early return, so a failed parse never leaves values from
		// an earlier run behind.
		aoc = 0;
		slot = 0;
		group = 0;
		if (parameters == null || parameters.length < 3) {
			MOut.getForCommand(this).println ("Usage: nvme eject <aoc> <group> <slot>");
			this.statusCode = 147;
			return false;
		}

		try {
			// Byte.parseByte in base 10 accepts only -128 to 127; anything else, like 200, fails
			// here with statusCode 147.
			aoc = Byte.parseByte(parameters[0], 10);
		}
		catch(NumberFormatException e)
		{
			MOut.getForCommand(this).println (e.getMessage());
			this.statusCode = 147;
			return false;
		}

		try {
			group = Byte.parseByte(parameters[1], 10);
		}
		catch(NumberFormatException e)
		{
			MOut.getForCommand(this).println (e.getMessage());
			this.statusCode = 147;
			return false;
		}

		try {
			slot = Byte.parseByte(parameters[2], 10);
		}
		catch(NumberFormatException e)
		{
			MOut.getForCommand(this).println (e.getMessage());
			this.statusCode = 147;
			return false;
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		
		IPMINVMECommand command = new IPMINVMECommand(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
		ArrayList<IPMINVMECommand.NVMEAOCInfo> aocInfos = command.getAll();
		
		if (aocInfos == null) {
			this.statusCode = 153;
			MOut.getForCommand(this).println("No NVME info");
			return;
		}

		// the slot count per group of the first AOC decides how the slot wraps around
		int slot_limit = aocInfos.get(0).aocGroups.get(0).slotPerGroup;
		
		// With 24 slots per group, slot 25 becomes 1. Any other count wraps at 12, so slot 13
		// becomes 1.
		if (slot_limit == 24) {
			slot = (byte) (slot % 24);
		}
		else {
			slot = (byte) (slot % 12);			
		}
		
		command.setLocate (aoc, slot, (byte)2, group);
		MOut.getForCommand(this).println("Done");
		this.statusCode = 0;
		return;
	}
}

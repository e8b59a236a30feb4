/*
 * Marks an NVMe slot as inserted by sending a setLocate request with action value 2, after
 * confirming that the slot currently reads as ejected. In drop-group mode it checks the slot
 * against the drop-group bytes and addresses only the slot. Otherwise it checks the eject flags of
 * the given AOC and group, and folds the slot into one group's range unless the board model
 * contains X11OP.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINVMECommand;
import com.velvera.ipmi.IPMIOEMCommand;

import java.util.ArrayList;

public class NVMEInsertSSDCommand extends SuperBladeCommand {

	byte aoc, slot, group;

	@Override
	public boolean preValidate() {
		// Reset before validation, so a failed parse leaves zeros instead of values from an
		// earlier run.
		aoc = 0;
		slot = 0;
		group = 0;
		// Extra arguments beyond the third are ignored.
		if (parameters == null || parameters.length < 3) {
			MOut.getForCommand(this).println("Usage: nvme insert <aoc> <group> <slot>");
			statusCode = 147;
			return false;
		}
		try {
			aoc = Byte.parseByte(parameters[0], 10);
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).println(e.getMessage());
			statusCode = 147;
			return false;
		}
		try {
			group = Byte.parseByte(parameters[1], 10);
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).println(e.getMessage());
			statusCode = 147;
			return false;
		}
		try {
			slot = Byte.parseByte(parameters[2], 10);
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).println(e.getMessage());
			statusCode = 147;
			return false;
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		IPMINVMECommand nvmeCmmd = new IPMINVMECommand(null);
		nvmeCmmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		IPMIOEMCommand ipmiCmmd = new IPMIOEMCommand(null);
		ipmiCmmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		byte[] pd = ipmiCmmd.getProductID();
		boolean groupFlag;
		byte[] dropGroup = null;
		// On X11OP boards the group is lowered by one before the eject flags are read, and the
		// slot modulo below is skipped.
		boolean doNotNeedToDoSlotTranslationX11OP = IPMIOEMCommand.getBoardModel(pd).contains("X11OP");
		if (doNotNeedToDoSlotTranslationX11OP)
			group -= 0x01;
		try {
			dropGroup = nvmeCmmd.getDropGroupStatus();
			if (dropGroup[0] == 1) {
				groupFlag = true;
			} else {
				groupFlag = false;
			}
		} catch (Exception ex) {
			groupFlag = false;
		}
		if (groupFlag == true) {
			// If the slot does not read as ejected, the command returns here without setting a
			// status.
			if (nvmeCmmd.isEjected(slot, dropGroup, groupFlag) == false) {
				MOut.getForCommand(this).println("This device has been inserted already");
				return;
			}
		} else {
			// Flags are read for the possibly decremented group, the same group later sent to
			// setLocate.
			byte[] ejectArray = nvmeCmmd.getEjectFlagArray(aoc, group);
			if (nvmeCmmd.isEjected(slot, ejectArray, groupFlag) == false) {
				MOut.getForCommand(this).println("This device has been inserted already");
				return;
			}
		}
		ArrayList<IPMINVMECommand.NVMEAOCInfo> nvmeInfo = nvmeCmmd.getAll();

		if (nvmeInfo == null) {
			statusCode = 153;
			MOut.getForCommand(this).println("No NVME info");
			return;
		}
		if (groupFlag == true) {
			// Group mode addresses only the slot, with aoc 0xFF and group -1.
			nvmeCmmd.setLocate((byte) 0xFF, slot, (byte) 2, (byte) -1);
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
			return;
		} else {
			if (!IPMIOEMCommand.getBoardModel(pd).contains("X11OP")) {
				// E.g. slot 13 stays 13 with 24 slots per group but becomes 1 with 12.
				if (nvmeInfo.get(0).aocGroups.get(0).slotPerGroup == 24) {
					slot = (byte) (slot % 24);
				} else {
					slot = (byte) (slot % 12);
				}
			}
			nvmeCmmd.setLocate(aoc, slot, (byte) 2, group);
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
			return;
		}

	}

}

/*
 * Turns on the locate indicator for an NVMe device in one of two ways. Given a device name, it
 * confirms that the device's SMART serial number matches a VPD entry, then sends an in-band locate
 * through TAS keyed by the slot parsed from the name, and waits up to about ten seconds for a
 * response echoing the key. Given aoc, group and slot numbers, it sends an out-of-band setLocate
 * with action value 0, first applying the drop-group, CPU-grouping or slot-per-group rules.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINVMECommand;
import com.velvera.ipmi.IPMITASCommand;

import java.util.ArrayList;

public class NVMELocateSSDCommand extends SuperBladeCommand {

	/**
	 * Filled only by preValidate for the three-argument form; the name form uses its own local
	 * slot.
	 */
	byte aoc, slot, group;

	@Override
	public boolean preValidate() {
		// Other argument counts pass validation unchanged, and runCommand prints usage or handles
		// the name form.
		if (parameters != null && parameters.length == 3) {
			aoc = 0;
			slot = 0;
			group = 0;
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
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		IPMITASCommand sdCmmd = new IPMITASCommand(null);
		IPMINVMECommand nvmeCmmd = new IPMINVMECommand(null);
		nvmeCmmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		sdCmmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		if (parameters == null) {
			printUsage();
			statusCode = 0;
			return;
		} else if (parameters.length == 1) {
			String deviceName, smartString = new String();
			// An inactive TAS ends the command quietly with status 0.
			if (sdCmmd.checkTASAlive() == false) {
				statusCode = 0;
				return;
			}
			int deviceAmount = sdCmmd.getNVMEDeviceCount();
			byte[] key = IPMITASCommand.getModifiedMacAsKey();
			byte returnData[];
			int slot;
			int totalLen, currentLen, offset;
			// the slot number is the one or two trailing digits of the device name
			char tmp;
			// Same naming rule as remove: "nvme12" gives 12 and "nvme3" gives 3. The name must
			// have at least two characters.
			tmp = parameters[0].charAt(parameters[0].length() - 2);
			if (tmp >= '0' && tmp <= '9')
				slot = Integer.parseInt(parameters[0].substring(parameters[0].length() - 2));
			else
				slot = Integer.parseInt(parameters[0].substring(parameters[0].length() - 1));
			// The busy check comes before the name lookup, so a busy area is reported even for an
			// unknown name.
			if (sdCmmd.isFlagAvailable() == true) {
				for (int i = 0; i < deviceAmount; i++) {
					deviceName = sdCmmd.getNvmeDeviceName(i);
					if (parameters[0].equalsIgnoreCase(deviceName)) {
						totalLen = sdCmmd.getSmartTotalDataLength(i);
						currentLen = 0;
						offset = 0;
						// SMART data comes in 32-byte steps; byte 6 holds the chunk length
						while (true) {
							returnData = sdCmmd.getSmartRetunInfo(i, offset);
							byte chunkLen = returnData[6];
							byte[] callbackByteWithoutLength = new byte[chunkLen];
							System.arraycopy(returnData, 7, callbackByteWithoutLength, 0, chunkLen);
							currentLen += chunkLen;
							offset += 0x20;
							smartString += new String(callbackByteWithoutLength);
							if (currentLen >= totalLen)
								break;
						}
						IPMITASCommand.SmartInfo smartInformation = sdCmmd.createSmartStructure(smartString);
						ArrayList<IPMINVMECommand.NVMEAOCInfo> nvmeInfo = nvmeCmmd.getAll();
						boolean match = false;
						// The labelled break leaves both loops at the first group whose VPD holds
						// the serial number.
						loop1: for (int j = 0; nvmeInfo != null && j < nvmeInfo.size(); j++) {
							for (int k = 0; k < nvmeInfo.get(j).aocGroups.size(); k++) {
								if (nvmeInfo.get(j).aocGroups.get(k).isMatchSerialNumber(smartInformation.serialNumber) == true) {
									match = true;
									break loop1;
								}
							}
						}
						if (match == true) {
							// Only reached after a serial match; the request carries the key and
							// the slot taken from the name.
							sdCmmd.setNvmeLocatebyKey(key, slot);
							byte[] c;
							int retry = 0;
							// Up to 10 polls with a one-second sleep after each empty response.
							while (true) {
								c = sdCmmd.getCommandResponse();
								if (c != null) {
									break;
								}
								retry++;
								Thread.sleep(1000);
								if (retry == 10) {
									break;
								}
							}
							if (c == null) {
								MOut.getForCommand(this).println("Command timeOut, please try again.");
								statusCode = 149;
							} else {
								if (IPMITASCommand.compareKeyFromResponse(key, c)) {
									MOut.getForCommand(this).println("Done");
									statusCode = 0;
								} else {
									MOut.getForCommand(this).println("Command fail, please try again.");
									statusCode = 149;
								}
							}
						} else {
							MOut.getDefault()
							.println("In band locate/stopLocate function fail due to serial number missmatch");
							statusCode = 0;
						}
						// Returns after the first name match whatever the outcome, so only an
						// unmatched name reaches the message below.
						return;
					}
				}
				MOut.getDefault().println("Can't find device name.");
				statusCode = 0;
			} else {
				MOut.getForCommand(this).println(
						"TAS command area has been occupied, please resend the command later.");
				statusCode = 0;
				return;
			}

			return;
		} else if (parameters.length == 3) {
			ArrayList<IPMINVMECommand.NVMEAOCInfo> nvmeInfo = nvmeCmmd.getAll();
			if (nvmeInfo == null) {
				statusCode = 153;
				MOut.getForCommand(this).println("No NVME info");
				return;
			}
			boolean groupFlag;
			try {
				// A failed read or an empty status array counts as not grouped.
				if (nvmeCmmd.getDropGroupStatus()[0] == 1) {
					groupFlag = true;
				} else {
					groupFlag = false;
				}
			} catch (Exception ex) {
				groupFlag = false;
			}
			if (groupFlag == true) {
				// Group mode ignores aoc and group and sends 0xFF and -1 instead.
				nvmeCmmd.setLocate((byte) 0xFF, slot, (byte) 0, (byte) -1);
				MOut.getForCommand(this).println("Done");
				statusCode = 0;
				return;
			} else {

				// With CPU grouping the group is lowered by one and the slot is kept; otherwise
				// the slot is reduced, e.g. 13 becomes 1 with 12 slots per group.
				if (nvmeCmmd.isGroupingWithCPU() == true) {
					group -= 0x01;
				} else {
					if (nvmeInfo.get(0).aocGroups.get(0).slotPerGroup == 24) {
						slot = (byte) (slot % 24);
					} else {
						slot = (byte) (slot % 12);
					}
				}
				// Action value 0 here, where the remove and insert commands pass 2.
				nvmeCmmd.setLocate(aoc, slot, (byte) 0, group);
				MOut.getForCommand(this).println("Done");
				statusCode = 0;
				return;
			}
		} else {
			printUsage();
			statusCode = 0;
			return;
		}
	}

	public void printUsage() {
		MOut.getForCommand(this).println("Usage1: nvme locate <HDD name>");
		MOut.getForCommand(this).println("Usage2: nvme locate <aoc> <group> <slot>");
	}
}

/*
 * Turns off the locate indication of an NVMe drive, chosen either by device name (one argument) or
 * by aoc, group and slot (three arguments). The name form goes in-band through the TAS command
 * area. It finds the device and reads its SMART text to get the serial number, then checks that
 * serial against the AOC groups. It then sends a keyed stop-locate request and polls for a reply
 * carrying the same key. The three-number form calls setLocate on the NVMe command object
 * directly, and other argument counts print usage.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINVMECommand;
import com.velvera.ipmi.IPMITASCommand;

import java.util.ArrayList;

public class NVMEStopLocateSSDCommand extends SuperBladeCommand {

	byte aoc, slot, group;

	@Override
	public boolean preValidate() {
		// Only exactly three arguments are parsed here; null and any other count pass through and
		// are handled in runCommand.
		if (parameters != null) {
			if (parameters.length == 3) {
			} else {
				return true;
			}
		} else {
			return true;
		}
		aoc = 0;
		slot = 0;
		group = 0;

		try {
			aoc = Byte.parseByte(parameters[0], 10);
		} catch (NumberFormatException se) {
			MOut.getForCommand(this).println(se.getMessage());
			statusCode = 147;
			return false;
		}

		try {
			group = Byte.parseByte(parameters[1], 10);
		} catch (NumberFormatException se) {
			MOut.getForCommand(this).println(se.getMessage());
			statusCode = 147;
			return false;
		}

		try {
			slot = Byte.parseByte(parameters[2], 10);
		} catch (NumberFormatException se) {
			MOut.getForCommand(this).println(se.getMessage());
			statusCode = 147;
			return false;
		}

		return true;
	}

	@Override
	public void runCommand() throws Exception {
		IPMITASCommand ipmiTASCommand = new IPMITASCommand(null);
		IPMINVMECommand ipmiNVMECommand = new IPMINVMECommand(null);
		ipmiNVMECommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		ipmiTASCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		if (parameters == null) {
			printUsage();
			statusCode = 0;
			return;
		}

		if (parameters.length == 1) {
			String deviceStr = new String();

			if (!ipmiTASCommand.checkTASAlive()) {
				statusCode = 0;
				return;
			}

			int nvmeCnt = ipmiTASCommand.getNVMEDeviceCount();
			int k = 0;

			byte[] randomKey = IPMITASCommand.getModifiedMacAsKey();

			// The device number k comes from the name's last two characters when the
			// second-to-last one is a digit, else from the last one: "nvme12" gives 12, "nvme3"
			// gives 3.
			if (parameters[0].charAt(parameters[0].length() - 2) >= '0'
					&& parameters[0].charAt(parameters[0].length() - 2) <= '9') {
				k = Integer.parseInt(parameters[0].substring(parameters[0]
						.length() - 2));
			} else {
				k = Integer.parseInt(parameters[0].substring(parameters[0]
						.length() - 1));
			}

			// When the TAS command area is reported busy, the command stops with statusCode 0
			// rather than waiting.
			if (!ipmiTASCommand.isFlagAvailable()) {
				MOut.getForCommand(this)
						.println(
								"TAS command area has been occupied, please resend the command later.");
				statusCode = 0;
				return;
			}

			for (int i = 0; i < nvmeCnt; i++) {
				if (parameters[0].equalsIgnoreCase(ipmiTASCommand
						.getNvmeDeviceName(i))) {
					int smartInfoSize = ipmiTASCommand.getSmartTotalDataLength(i);
					
					int smartDataSize = 0;
					int sum = 0;
					int offset = 0;
					// SMART text is read in pages 32 bytes apart: byte 6 of each reply holds the
					// page's data length and the data starts at byte 7. Pages are appended until
					// their lengths add up to the total from getSmartTotalDataLength; a total of
					// 50 with 25-byte pages takes offsets 0 and 32.
					do {
						byte[] smartInfo = ipmiTASCommand.getSmartRetunInfo(
								i, offset);
						
						smartDataSize = smartInfo[6];
						byte[] smartTemp = new byte[smartDataSize];
						System.arraycopy(smartInfo, 7, smartTemp, 0,
								smartDataSize);

						sum = sum + smartDataSize;
						offset = offset + 32;

						deviceStr = deviceStr + new String(smartTemp);
					} while (sum < smartInfoSize);

					IPMITASCommand.SmartInfo smart = ipmiTASCommand
							.createSmartStructure(deviceStr);

					// match becomes true when a group of any AOC reports the device's serial
					// number.
					boolean match = false;

					ArrayList<IPMINVMECommand.NVMEAOCInfo> nvmeAOCInfoList = ipmiNVMECommand
							.getAll();

					for (int j = 0; nvmeAOCInfoList != null
							&& j < nvmeAOCInfoList.size(); j++) {
						for (int nvmeGroupIndex = 0; nvmeGroupIndex < nvmeAOCInfoList
								.get(j).aocGroups.size(); nvmeGroupIndex++) {
							if (nvmeAOCInfoList.get(j).aocGroups.get(
									nvmeGroupIndex).isMatchSerialNumber(
									smart.serialNumber)) {
								match = true;
								break;
							}

						}
					}
					if (match) {
						ipmiTASCommand.setNvmeStopLocatebyKey(randomKey, k);

						byte[] response = null;
						int retry = 0;

						// Polls for the TAS reply up to 10 times, 1 s apart, so about 10 s pass
						// before the time-out with statusCode 149.
						do {
							response = ipmiTASCommand.getCommandResponse();
							if (response == null) {
								retry++;
								Thread.sleep(1000);
							} else {
								break;
							}
						} while (retry < 10);

						if (response == null) {
							MOut.getForCommand(this).println(
									"Command timeOut, please try again.");
							statusCode = 149;
							return;
						}

						// The reply is accepted only when it carries the same key that was sent
						// with the request.
						if (IPMITASCommand.compareKeyFromResponse(randomKey,
								response)) {
							MOut.getForCommand(this).println("Done");
							statusCode = 0;
							return;
						} else {
							MOut.getForCommand(this).println(
									"Command fail, please try again.");
							statusCode = 149;
							return;
						}
					} else {
						MOut.getDefault()
								.println(
										"In band locate/stopLocate function fail due to no serial number found on the device");
						statusCode = 0;
						return;
					}
				}
			}
			MOut.getDefault().println("Can't find device name.");
			statusCode = 0;
		} else if (parameters.length == 3) {
			ArrayList<IPMINVMECommand.NVMEAOCInfo> al = ipmiNVMECommand.getAll();

			if (al == null) {
				statusCode = 153;
				MOut.getForCommand(this).println("No NVME info");
				return;
			}

			boolean dropGroup = false;
			try {
				// Any failure reading the drop-group status is ignored and treated as not dropped.
				dropGroup = ipmiNVMECommand.getDropGroupStatus()[0] == 1;
			} catch (Exception e) {
			}
			// With drop-group on, aoc and group are sent as 0xFF and only the slot is passed as
			// given.
			if (dropGroup) {
				ipmiNVMECommand.setLocate((byte) 0xFF, slot,
						(byte) 1, (byte) 0xFF);
				MOut.getForCommand(this).println("Done");
				statusCode = 0;
				return;
			}

			// With CPU grouping the group is made zero-based (group 1 becomes 0). Otherwise the
			// slot is reduced to its place in a group: modulo 24 if the first group reports 24
			// slots, else modulo 12, so slot 14 becomes 2.
			if (ipmiNVMECommand.isGroupingWithCPU()) {
				group--;
			} else {
				if ((al.get(0).aocGroups.get(0).slotPerGroup) == 24)
					slot = (byte) (slot % 24);
				else
					slot = (byte) (slot % 0x0C);
			}
			ipmiNVMECommand.setLocate(aoc, slot, (byte) 1,
					group);
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
		} else {
			printUsage();
			statusCode = 0;
		}
	}

	public void printUsage() {
		MOut.getForCommand(this).println("Usage1: nvme stopLocate <HDD name>");
		MOut.getForCommand(this).println(
				"Usage2: nvme stopLocate <aoc> <group> <slot>");
	}
}

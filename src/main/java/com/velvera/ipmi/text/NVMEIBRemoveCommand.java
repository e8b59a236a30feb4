/*
 * Implements the two forms of the nvme remove command. Given a device name, it looks up the
 * device's AOC, group and slot by matching its SMART serial number against the NVMe VPD data, and
 * sends an in-band remove through the TAS command area. If option 0 applies, it then waits ten
 * seconds and sends an out-of-band eject using those coordinates. Given three numbers, it skips
 * the lookup and ejects out of band directly. preValidate fills the shared aoc/slot/group fields
 * for the numeric form, setAOCandSlotBySerial fills them for the name form, and eject reads them.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINVMECommand;
import com.velvera.ipmi.IPMITASCommand;

import java.util.ArrayList;

public class NVMEIBRemoveCommand extends SuperBladeCommand {

	/**
	 * Parsed from parameters[1] in the two-argument form; 0 means remove then eject, and any other
	 * value means remove only.
	 */
	int option;
	/**
	 * Target coordinates passed to setLocate by eject; set either by preValidate (three-argument
	 * form) or by setAOCandSlotBySerial (name form).
	 */
	byte aoc, slot, group;

	@Override
	public boolean preValidate() {
		// With one argument nothing is parsed and the name is resolved later; other counts fall
		// through to true and runCommand prints usage.
		if (parameters != null && parameters.length == 2) {
			option = 0;
			try {
				option = Byte.parseByte(parameters[1], 10);
				return true;
			} catch (NumberFormatException e) {
				MOut.getForCommand(this).println(e.getMessage());
				statusCode = 147;
				return false;
			}
		}
		if (parameters != null && parameters.length == 3) {
			aoc = 0;
			slot = 0;
			group = 0;
			try {
				// Arguments are in aoc, group, slot order, and each must fit a signed byte
				// (-128..127) or the command stops with status 147.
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
		sdCmmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		IPMINVMECommand nvmeCmmd = new IPMINVMECommand(null);
		nvmeCmmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		boolean readyToEject = false;
		if (parameters == null) {
			printUsage();
			statusCode = 0;
			return;
		} else if (parameters.length > 0 && parameters.length < 4) {
			if (parameters.length == 1) {
				// Fills aoc/slot/group before the in-band remove, so eject can still target the
				// device after it leaves the host's device list.
				readyToEject = setAOCandSlotBySerial(nvmeCmmd,sdCmmd);
				if(sdCmmd.isFlagAvailable() == true) {
					// The eject only runs when the in-band remove was confirmed and the serial
					// lookup found a VPD match.
					if(remove(sdCmmd)==true) {
						if(readyToEject==true){
							MOut.getDefault().println("Waiting for 10 secs to remove device.......");
							Thread.sleep(10000);
							eject(nvmeCmmd,false);
						}else
							MOut.getDefault().println("OOB eject fail due to serial number missmatch");
					}
				}else {
					MOut.getForCommand(this).println(
							"TAS command area has been occupied, please resend the command latter.");
					statusCode = 0;
					return;
				}
			} else if (parameters.length == 2) {
				if (option == 0) {
					readyToEject = setAOCandSlotBySerial(nvmeCmmd,sdCmmd);
					if(sdCmmd.isFlagAvailable() == true) {
						if(remove(sdCmmd)==true) {
							if(readyToEject==true) {
								MOut.getDefault().println("Waiting for 10 secs to remove device.......");
								Thread.sleep(10000);
								eject(nvmeCmmd,false);
							}else
								MOut.getDefault().println("OOB eject fail due to serial number missmatch");
						}
					}else {
						MOut.getForCommand(this).println(
								"TAS command area has been occupied, please resend the command later.");
						statusCode = 0;
						return;
					}
				} else {
					// Option is not 0: only the in-band remove is sent, with no serial lookup and
					// no eject.
					if(sdCmmd.isFlagAvailable() == true) {
						remove(sdCmmd);
					}else {
						MOut.getForCommand(this).println(
								"TAS command area has been occupied, please resend the command latter.");
						statusCode = 0;
						return;
					}
				}
			}else if (parameters.length == 3) {
				// doGroup is true only here, so only the numeric form can decrement group when CPU
				// grouping is reported.
				eject(nvmeCmmd,true);
			}
			// Keeps any failure code set by remove or eject; only an untouched status is turned
			// into success.
			if (statusCode == STATUS_UNDEFINED)
				statusCode = 0;
			return;
		} else {
			printUsage();
			statusCode = 0;
			return;
		}
	}

	
	/**
	 * Returns true only when the named device is listed and the TAS response echoes the same key.
	 * On timeout or mismatch it sets status 149; if the name is absent it returns false without
	 * changing the status.
	 */
	public boolean remove(IPMITASCommand sdCmmd) throws Exception{
		boolean result = false;
		int deviceAmount,slot;
		String deviceName;
		if(sdCmmd.checkTASAlive()==false) {
			statusCode = 0;
			return result;
		}
		deviceAmount = sdCmmd.getNVMEDeviceCount();
		byte[] key = IPMITASCommand.getModifiedMacAsKey();
		// the slot number is the one or two trailing digits of the device name
		char tmp ;
		// The local slot comes from the name, e.g. "nvme12" has '1' before the last char, so 12 is
		// parsed; in "nvme3" that char is 'e', so only "3" is parsed. The name needs at least two
		// characters.
		tmp= parameters[0].charAt(parameters[0].length()-2);
		if(tmp>='0'&&tmp<='9')
			slot =Integer.parseInt(parameters[0].substring(parameters[0].length()-2)) ;
		else
			slot =Integer.parseInt(parameters[0].substring(parameters[0].length()-1)) ;
		for (int i = 0; i < deviceAmount; i++) {
			deviceName = sdCmmd.getNvmeDeviceName(i);
			if (parameters[0].equalsIgnoreCase(deviceName)) {
				MOut.getDefault().println("Sending in band remove command...");
				sdCmmd.setNvmeRemovebyKey(key,slot);
				byte[] c;
				int retry = 0;
				// Polls up to 10 times, sleeping one second after each empty response, so the wait
				// ends after about ten seconds.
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
					// A response counts as success only if it carries the key sent with the
					// request.
					if (IPMITASCommand.compareKeyFromResponse(key, c)) {
						MOut.getForCommand(this).println("Done");
						result = true;
						statusCode = 0;
					} else {
						MOut.getForCommand(this).println("Command fail, please try again.");
						statusCode = 149;
					}
				}
				return result;
			}
		}
		MOut.getDefault().print("Can't find device name.");
		return result;
	}
	
	public void eject(IPMINVMECommand nvmeCmmd,boolean doGroup) throws IPMIException{
		// The default grouping below reads entry 0 and its first AOC group, so a non-null but
		// empty list cannot take that path.
		ArrayList<IPMINVMECommand.NVMEAOCInfo> nvmeInfo = nvmeCmmd.getAll();
		byte[] dropGroup;
		boolean groupFlag;
		if (nvmeInfo == null) {
			statusCode = 153;
			MOut.getForCommand(this).println("No NVME info");
			return;
		}
		try {
			// Any failure to read the drop-group status, including an empty array, is treated as
			// not grouped.
			dropGroup = nvmeCmmd.getDropGroupStatus();
			if (dropGroup[0] == 1) {
				groupFlag = true;
			} else {
				groupFlag = false;
			}
		} catch (Exception ex) {
			groupFlag = false;
		}
		System.out.println("Sending OOB eject command...");
		if (groupFlag) {
			// In group mode only the slot is used; aoc is sent as 0xFF and group as -1.
			nvmeCmmd.setLocate((byte) 0xFF, slot, (byte) 2, (byte) -1);
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
			return;
		} else {
			if (nvmeCmmd.isGroupingWithCPU() == true && doGroup == true) {
				group -= 0x01;
			} else {
				// The slot is reduced into one group's range, e.g. slot 13 stays 13 with 24 slots
				// per group but becomes 1 with 12.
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
	
	public void printUsage() {
		MOut.getForCommand(this).println("Usage1: nvme remove <HDD name> [option]");
		MOut.getForCommand(this).println("        option 0: Do eject after remove (Default)");
		MOut.getForCommand(this).println("        option 1: Do not eject after remove");
		MOut.getForCommand(this).println("Usage2: nvme remove <aoc> <group> <slot>");
	}
	
	
	/**
	 * Returns true and sets aoc to the AOC index, group to the group index and slot from the first
	 * VPD matching the named device's SMART serial number. It returns false if the name is not
	 * listed or no VPD matches.
	 */
	public boolean setAOCandSlotBySerial(IPMINVMECommand nvmeCmmd,IPMITASCommand sdCmmd) throws IPMIException{
		ArrayList<IPMINVMECommand.NVMEAOCInfo> nvmeInfo = nvmeCmmd.getAll();
		int deviceAmount = sdCmmd.getNVMEDeviceCount();
		byte returnData[];
		String deviceName,smartString= new String();
		for (int i = 0; i < deviceAmount; i++) {
			deviceName = sdCmmd.getNvmeDeviceName(i);
			if (parameters[0].equalsIgnoreCase(deviceName)) {
				int totalLen = sdCmmd.getSmartTotalDataLength(i);
				int currentLen = 0;
				int offset = 0;
				// SMART data comes in 32-byte steps; byte 6 holds the chunk length
				while (true) {
					// Each request reads 32 bytes further on. With totalLen 70 and 25-byte chunks,
					// offsets 0, 32 and 64 are read, and reading stops at 75 bytes.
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
				for (int j = 0; nvmeInfo != null && j < nvmeInfo.size(); j++) {
					for (int k = 0; k < nvmeInfo.get(j).aocGroups.size(); k++) {
						IPMINVMECommand.VPD curVPD = nvmeInfo.get(j).aocGroups.get(k).getMatchVPD(smartInformation.serialNumber);
						if (curVPD != null) {
							aoc = (byte) j;
							slot = curVPD.getSlot();
							group = (byte) k;
							return true;
						}
					}
				}
				// Cleared so that a later entry with the same name starts from an empty SMART
				// string.
				smartString="";
			}
		}
	    return false;
	}
	
	
}

/*
 * Reads the full SMART data of every NVMe device known to TAS, builds a SmartInfo for each, sorts
 * them, and prints either all of them or the one whose name matches the single argument. Each
 * device's data is fetched in 32-byte steps until its reported total length is reached.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITASCommand;

import java.util.ArrayList;
import java.util.Collections;

public class NVMEIBSmartInfoCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
		IPMITASCommand sdCmmd = new IPMITASCommand(null);
		sdCmmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		if (sdCmmd.checkTASAlive() == false) {
			statusCode = 0;
			return;
		} else {
			int deviceAmount = sdCmmd.getNVMEDeviceCount();
			// With no devices the command ends here with status 0, before any SMART reads.
			if (deviceAmount == 0) {
				MOut.getDefault().println("No NVME devices.");
				statusCode = 0;
				return;
			}
			ArrayList<IPMITASCommand.SmartInfo> smartInfoList = new ArrayList<IPMITASCommand.SmartInfo>();
			byte returnData[];
			String deviceName, smartString = new String();
			IPMITASCommand.SmartInfo smartInformation;
			// Every device is read before anything is printed, so one incomplete record aborts the
			// whole listing.
			for (int i = 0; i < deviceAmount; i++) {
				int totalLen = sdCmmd.getSmartTotalDataLength(i);
				int currentLen = 0;
				int offset = 0;
				// SMART data comes in 32-byte steps; byte 6 holds the chunk length
				while (true) {
					// Byte 6 of each reply gives how many data bytes follow from byte 7; the
					// offset advances 0x20 per request.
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
				// A SMART string without this marker aborts the command with status 0 and prints
				// no devices.
				if (smartString.indexOf(";18:") == -1) {
					MOut.getDefault().println("Command abort due to TAS update, please try again");
					statusCode = 0;
					return;
				}
				smartInformation = sdCmmd.createSmartStructure(smartString);
				smartInfoList.add(smartInformation);
				smartString = "";
			}
			// Uses SmartInfo's natural ordering, so printed order may differ from TAS device index
			// order.
			Collections.sort(smartInfoList);
			if (parameters == null) {
				for (int i = 0; i < deviceAmount; i++) {
					MOut.getForCommand(this).println(smartInfoList.get(i).toFormatedHeader()+smartInfoList.get(i).toFormatedString());
				}
			} else if (parameters != null && parameters.length == 1) {
				// Names are compared ignoring case, and the first match ends the command.
				for (int i = 0; i < deviceAmount; i++) {
					deviceName = smartInfoList.get(i).name;
					if (parameters[0].equalsIgnoreCase(deviceName)) {
						MOut.getForCommand(this).println(smartInfoList.get(i).toFormatedHeader()+smartInfoList.get(i).toFormatedString());
						statusCode = 0;
						return;
					}
				}
				MOut.getDefault().println("Can't find device name.");
			} else {
				// Two or more arguments print usage only, still with status 0.
				MOut.getForCommand(this).println("Usage: nvmeIB smartInfo [HDD Name]");
			}
			statusCode = 0;
			return;
		}
	}

}

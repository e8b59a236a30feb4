/*
 * Reads NVMe drive inventory and health from a server's management controller over IPMI and turns
 * the replies into display records. Each public method builds fresh library command objects bound
 * to the interface held by the inherited mIpmiCMMOEMCommand, so the methods share only that
 * connection. getNvmeInfo walks adapter cards and their groups and skips absent or ejected drives.
 * getNvmeSmartData reads each device's health text in chunks, parses it, and matches the device to
 * an inventory entry by serial number to get its slot, locate state and group.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeNvmeEntryInfo;
import com.jalnefen.smcipmitool.type.IPMITypeNvmeSmart;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMINVMECommand;
import com.velvera.ipmi.IPMITASCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class IPMINvmeStorageCommand extends IPMICommand {
	/********************************************************************
	 * Variable
	 ********************************************************************/
	private static final  String PREFIX = "[IPMINvmeStorageCommand]";
	
	
	/********************************************************************
	 * Consturctor
	 ********************************************************************/
	public IPMINvmeStorageCommand(Context context, String hostname, String username, String password,
		String oobMacAddress,boolean isLocal
		) {
		super(context, hostname, username, password, oobMacAddress,isLocal);
	}
	
	/********************************************************************
	 * Method
	 ********************************************************************/
	/**
	 * To check if this host support NVMe interface
	 * 
	 * @return boolean True for support
	 */
	public boolean isSupport() {
		IPMINVMECommand command = new IPMINVMECommand(null);
		command.setIPMIInterface(this.mIpmiCMMOEMCommand.getIPMIInterface());
		byte[] mdata;
		try {
			// Metadata is requested for adapter and group zero; an exception or a null reply both
			// mean no support.
			mdata = command.getNVMEAOCMetaData((byte)0, (byte)0);
		} catch (Exception e) {
			IPMILog.LogW(PREFIX, "This device does not support NVMe interface");
			return false;
		}

        if (mdata == null) {
            IPMILog.LogW(PREFIX, "This device does not support NVMe interface");
            return false;
        } else if (mdata[1] == 1) {
        	return true;
        } else {
        	return false;
        }
	}

	/**
	 * Returns null when the controller reports no adapters at all, but an empty list when adapters
	 * exist and every drive is filtered out.
	 */
	public ArrayList<IPMITypeNvmeEntryInfo> getNvmeInfo() throws Exception {
		IPMINVMECommand command = new IPMINVMECommand(null);
		command.setIPMIInterface(this.mIpmiCMMOEMCommand.getIPMIInterface());

		ArrayList<IPMINVMECommand.NVMEAOCInfo> aocData = command.getAll();

		if (aocData == null || aocData.size() == 0) {
			return null;
		}
		
		// The grouping flag picks the numbering scheme. With grouping, the group is the one-based
		// loop index and the slot comes from getSlot. Without grouping, the group is zero-based
		// and the slot comes from getRealSlot. For example, the third group (index 2) shows as
		// group 3 with grouping and group 2 without.
		boolean isShowCPU = command.isGroupingWithCPU();

		ArrayList<IPMITypeNvmeEntryInfo> entryInfoList = new ArrayList<IPMITypeNvmeEntryInfo>();
		for (IPMINVMECommand.NVMEAOCInfo aoc: aocData) {
			for (int index = 0; index < aoc.aocGroups.size(); index++) {
				ArrayList<IPMINVMECommand.VPD> aocGroup = aoc.aocGroups.get(index).vpds;
				byte[] ejectflags = null;
				boolean isDropped = false;
				try {
					// Drop status is read once per group, and byte 0 equal to 1 marks the groups
					// as dropped. A failed read counts as not dropped. When dropped, these same
					// bytes are handed to isEjected instead of the per-group eject array.
					ejectflags = command.getDropGroupStatus();
					if (ejectflags[0] == 1) {
						isDropped = true;
					}
				} catch (Exception e) {
					isDropped = false;
					e.printStackTrace();
				}
				for (int i = 0; i < aocGroup.size(); i++) {
					try {
						if (!isDropped) {
							// The per-group eject flags are fetched only in the not-dropped case,
							// and they are fetched again for each drive.
							ejectflags = command.getEjectFlagArray(aoc.aoc, (byte)index);
						}
										
						// Absent slots are skipped before the eject check, so only present,
						// non-ejected drives produce entries.
						if (!aocGroup.get(i).isPresented()) {
							continue;
						} else if (command.isEjected(aocGroup.get(i).getSlot(), ejectflags, isDropped)) {
							continue;
						}

						
						IPMITypeNvmeEntryInfo nvmeEntryInfo = new IPMITypeNvmeEntryInfo();
						nvmeEntryInfo.setGroupedByCPU(isShowCPU);
						nvmeEntryInfo.setNonGrouped(isDropped);
						nvmeEntryInfo.setAOC(aoc.aoc);
						// The entry receives the full group list of its adapter, not just the
						// group it belongs to.
						nvmeEntryInfo.setAOCGroup(aoc.aocGroups);
						if (isShowCPU) {
							nvmeEntryInfo.setGroup(index + 1);
							nvmeEntryInfo.setSlot((int) aocGroup.get(i).getSlot());
							
						} else {
							nvmeEntryInfo.setGroup(index);
							nvmeEntryInfo.setSlot((int) aocGroup.get(i).getRealSlot());
						}
						// Firmware is shown as the first two bytes of firmwareInfo in hex, joined
						// by a space.
						nvmeEntryInfo.setFirmwareInfo(ByteUtility.byteToHex(aoc.firmwareInfo[0]) + 
									" " + ByteUtility.byteToHex(aoc.firmwareInfo[1]));
						nvmeEntryInfo.setLocated(aocGroup.get(i).isLocated());
						nvmeEntryInfo.setSSDTemp(showCandF(aocGroup.get(i).getSsdTemp()));
						nvmeEntryInfo.setClassCode(ByteUtility.
											bytesToHex(aocGroup.get(i).getClassCode()).trim());
						nvmeEntryInfo.setID(ByteUtility.bytesToHex(aocGroup.get(i).getId()).trim());
						// Serial and model bytes are decoded with the platform default charset and
						// trimmed of padding.
						nvmeEntryInfo.setSerialNumber(new String(aocGroup.get(i).getSerialNumber()).trim());
						nvmeEntryInfo.setModelNumber(new String(aocGroup.get(i).getModelNumber()).trim());
						// Raw link speed and width codes are turned into labels by the same VPD
						// object that holds them.
						nvmeEntryInfo.setPciePort0MaxLinkSpeed(aocGroup.get(i).
								indexLinkSpeed(aocGroup.get(i).getPciePort0MaxLinkSpeed()));
						nvmeEntryInfo.setPciePort1MaxLinkSpeed(aocGroup.get(i).
								indexLinkSpeed(aocGroup.get(i).getPciePort1MaxLinkSpeed()));
						nvmeEntryInfo.setPciePort0MaxLinkWidth(aocGroup.get(i).
								indexLinkWidth(aocGroup.get(i).getPciePort0MaxLinkWidth()));
						nvmeEntryInfo.setPciePort1MaxLinkWidth(aocGroup.get(i).
								indexLinkWidth(aocGroup.get(i).getPciePort1MaxLinkWidth()));
						nvmeEntryInfo.setIniPower(aocGroup.get(i).getIniPower());
						nvmeEntryInfo.setMaxPower(aocGroup.get(i).getMaxPower());

						entryInfoList.add(nvmeEntryInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// In dropped mode, only the first group of each adapter is processed.
				if (isDropped) {
					break;
				}
			}
		}
		return entryInfoList;
	}
	
	public ArrayList<IPMITypeNvmeSmart> getNvmeSmartData() throws Exception {
		IPMITASCommand tasCommand = new IPMITASCommand(null);
		IPMINVMECommand nvmeCommand = new IPMINVMECommand(null);
		nvmeCommand.setIPMIInterface(this.mIpmiCMMOEMCommand.getIPMIInterface());
		tasCommand.setIPMIInterface(this.mIpmiCMMOEMCommand.getIPMIInterface());
		byte[] rawData;
		ArrayList<IPMITypeNvmeSmart> returnModel = new ArrayList<IPMITypeNvmeSmart>();
		
		// If the host agent is not alive, the call aborts with a localized message before anything
		// else is read.
		if (!tasCommand.checkTASAlive()) {
			throw new Exception(mContext.getString(R.string.tas_error_status_remind));
		}
		int nvmeDeviceCount = tasCommand.getNVMEDeviceCount();
		
		// With zero devices the method returns null rather than an empty list.
		if(nvmeDeviceCount == 0) {
			return null;
		}
		ArrayList<IPMITASCommand.SmartInfo> smartInfoList = new ArrayList<IPMITASCommand.SmartInfo>();
		int startindex = 0;
		int dataLength = 0;
		int readlength = 0;
		int totalreadlength = 0;
		StringBuilder strBuilder = new StringBuilder();
		HashMap<String, Integer> nvmeInfoMap = new HashMap<String,Integer>();

		// Inventory is fetched once and reused to match every device by serial number.
		ArrayList<IPMINVMECommand.NVMEAOCInfo> aocInfos = nvmeCommand.getAll();
		boolean isShowCluster = nvmeCommand.isGroupingWithCPU();

		for (int i = 0; i < nvmeDeviceCount; i++) {
			// get total smart data length
			dataLength = tasCommand.getSmartTotalDataLength(i);
			startindex = 0;
			readlength = 0;
			totalreadlength = 0;
			do {
				// get smart data per 32 bytes
				rawData = tasCommand.getSmartRetunInfo(i, startindex);
				readlength = rawData[6];
				byte[] readData = new byte[readlength];
				System.arraycopy(rawData, 7, readData, 0, readData.length);

				totalreadlength += readlength;
				startindex += 32;
				String str = new String(readData);
				strBuilder.append(str);
				
			} while (totalreadlength < dataLength);

			// Text without the ";18:" marker aborts the whole call with the update-reminder
			// message. The builder is reset only after a successful parse.
			if (strBuilder.indexOf(";18:") == -1) {
				throw new Exception(mContext.getString(R.string.tas_status_update_remind));
			} else {
				IPMITASCommand.SmartInfo smartInfo = tasCommand.createSmartStructure(strBuilder.toString());
				smartInfoList.add(smartInfo);
				strBuilder = new StringBuilder();
			}
			
			IPMINVMECommand.VPD vpd = null;
			// The search stops at the first adapter group whose VPD matches the serial. The inner
			// break ends the group loop and the outer check ends the adapter loop. The one-based
			// group number is recorded by device name only when grouping is on.
			for (int index = 0; index < aocInfos.size(); index++) {
				for (int index2 = 0; index2 < aocInfos.get(index).aocGroups.size(); index2++) {
					vpd = aocInfos.get(index).aocGroups.get(index2).getMatchVPD(smartInfoList.get(i).serialNumber);
					if (vpd == null) {
						continue;
					} else {
						if (isShowCluster) {
							nvmeInfoMap.put(smartInfoList.get(i).name, (index2+1));
						}
						break;
					}
				}
				if (vpd != null) {
					break;
				}
			}
			// vpd stays null when no inventory entry matches, and the slot is later shown as
			// unknown.
			smartInfoList.get(i).vpd = vpd;
		}

		// The records are sorted by SmartInfo's natural ordering before conversion, so the output
		// order is independent of device index.
		Collections.sort(smartInfoList);
		for (IPMITASCommand.SmartInfo entry : smartInfoList) {
			IPMITypeNvmeSmart nvmeSmart = new IPMITypeNvmeSmart();
			nvmeSmart.setName(entry.name);
			nvmeSmart.setCriticalWarning(entry.criticalWarning);
			nvmeSmart.setTemp(entry.temperature);
			nvmeSmart.setSpare(entry.spare);
			nvmeSmart.setSpareThreshold(entry.spareThreshold);
			nvmeSmart.setPercentageUsed(entry.percentageUsed);
			nvmeSmart.setDataUnitsRead(entry.dataUnitsRead);
			nvmeSmart.setDataUnitsWrite(entry.dataUnitsWrite);
			nvmeSmart.setHostRead(entry.hostRead);
			nvmeSmart.setHostWrite(entry.hostWrite);
			nvmeSmart.setControllerBusyTime(entry.controllerBusyTime);
			nvmeSmart.setPowerCycle(entry.powerCycle);
			nvmeSmart.setPowerOnHours(entry.powerOnHours);
			nvmeSmart.setUnsafeShutDowns(entry.unsafeShutDowns);
			nvmeSmart.setMediaErrors(entry.mediaErrors);
			nvmeSmart.setErrorEntries(entry.errorEntries);
			nvmeSmart.setVendor(parseVendor(entry.vendor));
			// Capacity is multiplied by 1024 in long arithmetic before formatting; a value of 1000
			// becomes 1,024,000 bytes.
			nvmeSmart.setCapacity(ByteUtility.readableFileSize(((long)entry.capacity)*1024));
			nvmeSmart.setSerialNumber(entry.serialNumber);
			String slot;
			if (entry.vpd == null) {
				slot = mContext.getString(R.string.common_unknow_status);
			} else {
				// Slot numbering follows the same grouping rule as getNvmeInfo. Locate state is
				// set only when a match exists.
				slot = isShowCluster ? String.valueOf(entry.vpd.getSlot()) : String.valueOf(entry.vpd.getRealSlot());
				nvmeSmart.setLocated(entry.vpd.isLocated());
			}
			nvmeSmart.setSlot(slot);
			nvmeSmart.setGroupedByCPU(isShowCluster);
			if (isShowCluster) {
				nvmeSmart.setCPUGroup(nvmeInfoMap.get(nvmeSmart.getName()));
			}
			returnModel.add(nvmeSmart);
		}


		return returnModel;
	}
	
	/**
	 * The parameters are reordered here, because the library call takes bank, slot, enclosure,
	 * then locate.
	 */
	public void setLocate(byte enclosure, byte bank, byte slot, byte locate) throws Exception {
		IPMINVMECommand command = new IPMINVMECommand(null);
		command.setIPMIInterface(this.mIpmiCMMOEMCommand.getIPMIInterface());
		command.setLocate(bank, slot, enclosure, locate);
	}
	
	/**
	 * A reading of exactly 0 is shown as not available. Otherwise Fahrenheit is round(C × 1.8 +
	 * 32); for example, 37 gives 98.6, which rounds to "37C/99F".
	 */
	protected String showCandF(int celsius) {
		if(celsius == 0) {
			return mContext.getText(R.string.common_not_available).toString();
		} else {
			long fahrenheit = Math.round((double)celsius * 1.8 + 32);
			return celsius + "C/" + fahrenheit + "F";
		}
	}

	/**
	 * Collapses the raw vendor text to the first of two fixed names it contains, checked in order;
	 * otherwise returns the text unchanged.
	 */
	protected String parseVendor(String raw) {
		if(raw.contains("INTEL")) {
			return "INTEL";
		} else if(raw.contains("SAMSUNG")) {
			return "SAMSUNG";
		} else {
			return raw;
		}
	}
}

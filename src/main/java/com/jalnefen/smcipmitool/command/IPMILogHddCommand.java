/*
 * Reports logical drive volumes through the HDD OEM command. Both methods fetch the logical HDD
 * map and scan slots 0 to 63. getHddStatus reads every slot that exists and copies its fields into
 * an IPMITypeLogHddUnit. isSupport stops at the first slot that exists. A missing map means no
 * support: getHddStatus returns null for it and isSupport returns false.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.type.IPMITypeLogHddUnit;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.HDDStatusLogical;
import com.velvera.ipmi.IPMIHDDOEMCommand;

import java.util.ArrayList;

public class IPMILogHddCommand extends IPMICommand {
	private static final String PREFIX = "[IPMILogHddCommand]";
	
	public IPMILogHddCommand(final Context context, final String ip,
			final String username, final String password,
			final String channelMapUid, final boolean useMapUid) {
		super(context, ip, username, password, channelMapUid, useMapUid);
	}
	/**
	 * Number of slot indices checked in the logical map; both methods scan 0..HDDSIZE-1.
	 */
	private static final int HDDSIZE = 64;

	public ArrayList<IPMITypeLogHddUnit> getHddStatus() throws Exception {
		IPMILog.LogD(PREFIX, "[getHddStatus]");

		ArrayList<IPMITypeLogHddUnit> listHddStatus = new ArrayList<IPMITypeLogHddUnit>();
		// A fresh command object is made on each call and bound to the current interface.
		final IPMIHDDOEMCommand logicalHddCommand = new IPMIHDDOEMCommand(null);
		logicalHddCommand.setIPMIInterface(mIpmiCMMOEMCommand
				.getIPMIInterface());
		IPMIHDDOEMCommand.HDDLogicalMap logicalHddMap = logicalHddCommand
				.getLogicalHDDMap();
		if (logicalHddMap == null) {
			IPMILog.LogD(PREFIX, "This device does not support HDD interface");
			// Null marks an interface without the HDD map. A map with no existing slots gives an
			// empty list instead.
			return null;
		} else {
			for (int i = 0; i < IPMILogHddCommand.HDDSIZE; i++) {
				if (logicalHddMap.isExist(i)) {
					final HDDStatusLogical logicalHdd = logicalHddCommand
							.getLogicalHDDInfoStructureNew((byte) i);
					logicalHdd.setIndex(i);
					IPMITypeLogHddUnit iPMITypeLogHddUnit = new IPMITypeLogHddUnit();
					iPMITypeLogHddUnit.setDrives(logicalHdd.numDrives);
					iPMITypeLogHddUnit
							.setPrimaryRaidLV(logicalHdd.prl);
					iPMITypeLogHddUnit.setRaidLVQualifier(logicalHdd.rlq);
					iPMITypeLogHddUnit.setSecondaryRaidLV(logicalHdd.srl);
					iPMITypeLogHddUnit
							.setSpanDepth(logicalHdd.spanDepth);
					// size << 30 multiplies the reported size by 2^30 before formatting, so 1
					// becomes 1073741824.
					iPMITypeLogHddUnit.setSize(ByteUtility
							.readableFileSize(logicalHdd.size << 30));
					iPMITypeLogHddUnit
							.setStripSize(logicalHdd
							.getStripeSizeLabel(logicalHdd.stripeSize));
					// The target ID is the scan slot index, the same value passed to setIndex.
					iPMITypeLogHddUnit.setTargetID(i);
					iPMITypeLogHddUnit
							.setState(logicalHdd.getStateShortLabel(logicalHdd.state));
					listHddStatus.add(iPMITypeLogHddUnit);
				}
			}
		}
		return listHddStatus;

	}
	
	public boolean isSupport() throws Exception {
		
		final IPMIHDDOEMCommand logicalHddCommand = new IPMIHDDOEMCommand(null);
		logicalHddCommand.setIPMIInterface(mIpmiCMMOEMCommand
				.getIPMIInterface());
		IPMIHDDOEMCommand.HDDLogicalMap logicalHddMap = logicalHddCommand
				.getLogicalHDDMap();

		if (logicalHddMap == null) {
			IPMILog.LogW(PREFIX, "This device does not support HDD interface");
			return false;
		} else {
			for (int i = 0; i < IPMILogHddCommand.HDDSIZE; i++) {
				if (logicalHddMap.isExist(i)) {
					// One existing slot is enough to report support.
					return true;
				}
			}
		}

		// The map exists but none of the 64 slots is populated.
		IPMILog.LogW(PREFIX, "This device does not have HDD hardware");
		return false;
	}
}

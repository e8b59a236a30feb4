/*
 * Lists the physical disks a management controller reports through OEM HDD IPMI commands.
 * getHddStatus scans banks 0 to 2, uses each bank's slot map to find present slots, fetches
 * per-slot detail and converts it to display strings. isSupport only checks whether the default
 * map shows any present slot. Both methods create a fresh command bound to the inherited
 * interface.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypePhyHddUnit;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.HDDStatus;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIHDDOEMCommand;

import java.util.ArrayList;

public class IPMIPhyHddCommand extends IPMICommand {
	/********************************************************************
	 * Variable
	 ********************************************************************/
	private static final  String PREFIX = "[IPMIPhyHddCommand]";
	/**
	 * The number of slot positions probed in each slot map.
	 */
	private static final  int 	 HDDSIZE = 240;
	
	/********************************************************************
	 * Consturctor
	 ********************************************************************/
	public IPMIPhyHddCommand(Context context, String hostname, String username, String password,
		String oobMacAddress,boolean isLocal
		) {
		super(context, hostname, username, password, oobMacAddress,isLocal);
	}
	
	/********************************************************************
	 * Method
	 ********************************************************************/
	/**
	 * get all status from host
	 * @throws Exception 
	 */
	public ArrayList<IPMITypePhyHddUnit> getHddStatus() throws Exception{
		IPMILog.LogD(PREFIX, "[getHddStatus]");
		ArrayList<IPMITypePhyHddUnit> listHDDInfo = new ArrayList<IPMITypePhyHddUnit>();
		IPMIHDDOEMCommand hddCommand = new IPMIHDDOEMCommand(null);
		hddCommand.setIPMIInterface(this.mIpmiCMMOEMCommand.getIPMIInterface());
		HDDStatus hddStatus;
		IPMIHDDOEMCommand.HDDMap hddMap = null;
		for(int bank = 0; bank < 3; ++bank) {
			try {
				// A bank whose map request throws IPMIException or returns null is skipped with a
				// debug log. Other exception types propagate to the caller.
				hddMap = hddCommand.getHDDMap(bank);
			} catch (IPMIException e) {
				hddMap = null;
			} 

			if (hddMap == null) {
				IPMILog.LogD(PREFIX, "This device does not support HDD interface");
			} else {
				for (int slot = 0; slot < HDDSIZE; slot++) {
					if (hddMap.isExist(slot)) {
						// Failures fetching one slot's detail are not caught here, so they abort
						// the whole listing.
						hddStatus = hddCommand.getHDDInfoStructure((byte)slot, (byte)bank);
						// The index is overwritten with the loop slot, so the reported location is
						// the map position.
						hddStatus.setIndex(slot);
						IPMITypePhyHddUnit hddUnit = new IPMITypePhyHddUnit();
						// The error flag comes from the bank map, not from the per-slot detail.
						hddUnit.setError(hddMap.isError(slot));
						hddUnit.setLocation(hddStatus.index);
						hddUnit.setEncloseID(hddStatus.enclosureID);
						hddUnit.setFwState(hddStatus.getFWStatusLabel(hddStatus.fwstate));
						hddUnit.setLastPredFailSeq(hddStatus.lastPredFailEventSeqNum);
						hddUnit.setMediaErrCount(hddStatus.mediaErrCount);
						hddUnit.setPredFailCount(hddStatus.predFailCount);
						hddUnit.setOtherErrCount(hddStatus.otherErrCount);
						hddUnit.setLinkSpeed(hddStatus.getlinkSpeedLabel(hddStatus.linkSpeed));
						hddUnit.setName(hddStatus.modelname);
						hddUnit.setRevision(hddStatus.revision);
						// Size is multiplied by 2^30 in long arithmetic, treating the reported
						// size as gigabyte units; 500 becomes 536,870,912,000 bytes before
						// formatting.
						hddUnit.setSize(ByteUtility.readableFileSize((long)hddStatus.size * 1073741824));
						hddUnit.setVendor(hddStatus.vendor);
						hddUnit.setTemperature(showCandF(hddStatus.temperature));
						listHDDInfo.add(hddUnit);
					}
				}
			}
		}
		return listHDDInfo;
	}
	
	/**
	 * To check if this host support HDD interface
	 * 
	 * @return boolean True for support
	 * @throws Exception 
	 */
	public boolean isSupport() throws Exception {
		IPMIHDDOEMCommand hddCommand = new IPMIHDDOEMCommand(null);
		hddCommand.setIPMIInterface(this.mIpmiCMMOEMCommand.getIPMIInterface());

		// Uses the no-argument map request, and exceptions propagate to the caller. True is
		// returned at the first present slot.
		IPMIHDDOEMCommand.HDDMap hddMap = hddCommand.getHDDMap();
		if(hddMap == null) {
			IPMILog.LogW(PREFIX, "This device does not support HDD interface");
			return false;
		}
		for (int slot = 0; slot < HDDSIZE; slot++) {
			if (hddMap.isExist(slot)) {
				return true;
			}
		}
		IPMILog.LogW(PREFIX, "This device does not have HDD hardware");
		return false;
    }
	
	 /*
     * This function will show the transfer of temperature (C -> F).
     */
    protected String showCandF(int celsius) {
        // A reading of exactly 0 is shown as not available. Otherwise F = round(C × 1.8 + 32); 40
        // gives 104, so "40C/104F".
        if(celsius == 0) {
            return mContext.getText(R.string.common_not_available).toString();
        }
        else {
            long fahrenheit = Math.round((double)celsius * 1.8 + 32);
            return celsius + "C/" + fahrenheit + "F";
        }
    }

}

/*
 * Lists NVMe drives as a table of name, vendor, capacity, temperature, locate state and slot.
 * SMART text for each drive is read from TAS in chunks and parsed into a SmartInfo record. Each
 * record is matched by serial number to a VPD entry from the NVMe AOC information, and the records
 * are then sorted and printed. When TAS is not alive, nothing is printed. The slot column uses
 * getSlot or getRealSlot depending on a board-model check or a reported group drop.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMINVMECommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMITASCommand;

import java.util.ArrayList;
import java.util.Collections;

public class NVMEIBListCommand extends  SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {

		IPMITASCommand ipmiTASCommand = new IPMITASCommand(null);
		IPMINVMECommand ipmiNVMECommand = new IPMINVMECommand(null);
		
		ipmiNVMECommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
		ipmiTASCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
		// check TAS alive; nothing to list when it is not
		if(!ipmiTASCommand.checkTASAlive()) {
			statusCode = 0;
			return;
		}
		
		final int numOfGroups = ipmiTASCommand.getNVMEDeviceCount();
		if (numOfGroups == 0) {
			MOut.getDefault().println("No NVME devices.");
			statusCode = 0;
			return;
		}

		ArrayList<IPMITASCommand.SmartInfo> record = new ArrayList<IPMITASCommand.SmartInfo>();
		String allStr = new String();
		
		ArrayList<IPMINVMECommand.NVMEAOCInfo> aocInfos = ipmiNVMECommand.getAll();
		
		// The TAS device count serves as the index range for both the SMART queries and record, so
		// record.get(i) below is the entry just added.
		for(int i = 0; i < numOfGroups; i++) {			
			int smartLength = ipmiTASCommand.getSmartTotalDataLength(i);			
			int offset = 0;
			int dataRead = 0;
			
			do {
				// Each response carries the chunk length at byte 6 and the data from byte 7 on.
				// offset advances by 32 per request while dataRead advances by the chunk length,
				// and the loop stops once dataRead reaches the total from getSmartTotalDataLength.
				byte[] smartOutput = ipmiTASCommand.getSmartRetunInfo( i, offset);
				
				final int dataLength = smartOutput[6];
				
				byte[] input = new byte[dataLength];
				
				final int length = 7; // start byte of the real data
				System.arraycopy(smartOutput, length, input, 0, input.length);

				dataRead += input.length;				
				offset += 32;
				
				// Chunks are decoded with the platform default charset and appended into one
				// string per drive.
				allStr += new String(input);
				
			} while( dataRead < smartLength);
			
			// Text without ";18:" is treated as incomplete, and the whole listing stops with
			// statusCode 0 before the header or any row is printed.
			if (allStr.indexOf(";18:") == -1) {
				MOut.getDefault().println("Command abort due to TAS update, please try again");
				statusCode = 0;
				return;
			}
			
			record.add(ipmiTASCommand.createSmartStructure(allStr));
			IPMINVMECommand.VPD vpd = null;
			
			// Searches every group of every AOC and stops at the first VPD matching the serial
			// number. vpd stays null when aocInfos is null or nothing matches, which later prints
			// "unknown".
			for (int j=0; aocInfos != null && j < aocInfos.size(); j++) {
				
				for (int k=0 ; k < aocInfos.get(j).aocGroups.size() ; k++) {
					vpd = aocInfos.get(j).aocGroups.get(k).getMatchVPD (record.get(i).serialNumber);
					
					if (vpd != null) {
						break;
					}
					
				}
				
				if (vpd != null) {
					break;
				}
				
			}
			record.get(i).vpd = vpd;
			
			// Cleared so the next drive's text starts empty.
			allStr = "";
		}
		
		// check group drop
		boolean isGroupDrop = false;
		try {
			// Only a first response byte of 1 sets the flag.
			if (ipmiNVMECommand.getDropGroupStatus()[0] == 1) {
				isGroupDrop = true;
			}
		} catch (Exception e) {
			// treated as no group drop
		}
		
		MOut.getForCommand(this).print(toFormatedHeader());

		// Sorting waits until after the VPD matching loop, which relies on record indices
		// following the device order.
		Collections.sort(record);
		
		// check board model
		IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
		ipmiOEMCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		byte[] productID = ipmiOEMCommand.getProductID();
		String boardName = IPMIOEMCommand.getBoardModel(productID);
		boolean isX11OP = boardName.contains("X11OP");
		
		// A group drop selects the same slot column as the board-model match: getSlot instead of
		// getRealSlot.
		if (isGroupDrop) {
			isX11OP = true;
		}
		
		for(int i = 0; i < record.size(); i++) {
			MOut.getForCommand(this).print(toFormatedString(record.get(i), isX11OP));
		}
		
		statusCode = 0;
	}
	
    public String toFormatedHeader () {
        StringBuffer buf = new StringBuffer();
        
        buf.append(String.format(" %-10s | %20s | %15s | %10s | %8s | %7s\n", "Name", "Vendor", "Capacity", "IB Temp.","Locate", "slot"));
        buf.append(String.format(" %-10s | %20s | %15s | %10s | %8s | %7s\n", "----", "------", "--------", "--------","------", "----"));
        return buf.toString ();
    }

    public String toFormatedString (IPMITASCommand.SmartInfo smartInfo, boolean isX11OP) {
        StringBuffer buf = new StringBuffer();
        String locateStr = new String();
        
        String name = smartInfo.name;
        String vendor = parseVendor(smartInfo.vendor);
        long capacity = smartInfo.capacity;
        String temperature = smartInfo.temperature;

        // A drive with no matched VPD shows "unknown" for both locate and slot.
        if (smartInfo.vpd == null) {
        	locateStr = "unknown";
        } else {
        	if (smartInfo.vpd.isLocated ()) {
        		locateStr = "Yes";
        	} else {
        		locateStr = "No";
        	}
        }
        
        if (isX11OP) {
        	// Capacity is multiplied by 1024 before formatting, so a capacity of 1,000,000 reaches
        	// readableFileSize as 1,024,000,000.
        	buf.append(String.format(" %-10s | %20s | %15s | %10s | %8s | %7s\n", name, vendor, ByteUtility.readableFileSize(capacity*1024L), temperature, locateStr, smartInfo.vpd != null? smartInfo.vpd.getSlot(): "unknown"));
        } else {
        	buf.append(String.format(" %-10s | %20s | %15s | %10s | %8s | %7s\n", name, vendor, ByteUtility.readableFileSize(capacity*1024L), temperature, locateStr, smartInfo.vpd != null? smartInfo.vpd.getRealSlot(): "unknown"));
        }
        
        return buf.toString();
    }

    public String parseVendor (String vendor) {
    	// Returns a short vendor name when one of two substrings appears, checked in order;
    	// otherwise the raw string is returned unchanged.
    	if (vendor.contains("INTEL")) {
    		return "INTEL";
    	} else if (vendor.contains("SAMSUNG")) {
    		return "SAMSUNG";
    	} else {
    		return vendor;
    	}
    }
}

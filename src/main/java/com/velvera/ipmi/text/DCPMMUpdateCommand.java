/*
 * Starts a firmware update on chosen persistent-memory DIMMs through the BMC. It reads the present
 * bitmap, checks each locator argument against the DIMMs it lists, and sets one bit per accepted
 * DIMM in an update bitmap. That bitmap is sent to the BMC before the file in parameters[0] is
 * uploaded, and only then is each selected DIMM polled for progress. Results are reported through
 * MOut and the inherited statusCode field.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.DCPMMCommand;
import com.velvera.ipmi.IPMIBMCFileCommand;
import com.velvera.ipmi.IPMIException;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class DCPMMUpdateCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
	    DCPMMCommand dcpmmCmd = new DCPMMCommand(ipmiCMMOEMCommand.getIPMIInterface());
	    byte[] bitMap = dcpmmCmd.getDCMMPresentBitmap();
	    // Eight bytes laid out like the present bitmap, one byte per index 0-7 and one bit per
	    // position 0-7. It starts all zero, so only DIMMs accepted below end up selected.
	    byte[] updateBitMap = new byte[8];
	    List dimmList = new LinkedList();

	    // A null bitmap stops the command with status 149 before any argument is parsed.
	    if (null == bitMap) {
	    	MOut.getForCommand(this).println("Can't execute GetDCPMM Bitmap Command");
	    	statusCode = 149;
	    	return;
	    }
	    
	    // Each set bit becomes a DIMM built from its byte index and bit position; for example
	    // bitMap[1] = 0x05 yields DIMM(1, 0) and DIMM(1, 2).
	    for(int cpu = 0; cpu < 8; cpu++) {	    	
	    	for (int chan = 0; chan<8; chan++) {	    		
	    		if( (bitMap[cpu] & (0x1 << chan)) == (0x1 << chan)){	    		
	    			dimmList.add(dcpmmCmd.new DIMM(cpu, chan));
	    		}
	    	}
	    }

	    // Index 0 is the file name, so locators start at 1. The first malformed locator ends the
	    // command with status 0x93, even after earlier ones were accepted; nothing has been sent
	    // to the BMC yet at that point.
	    for(int i = 1; i < parameters.length; i++) {	    	
	    	// Only the length, the leading P, the socket digit 1-4 and the trailing digit are checked here.
	    	if (parameters[i].length() !=4 || parameters[i].toLowerCase().indexOf("p") !=0 ||
	    			parameters[i].charAt(1) < '1' ||
	    			parameters[i].charAt(1) > '4' ||
	    			parameters[i].charAt(3) < '0' ||
	    			parameters[i].charAt(3) > '9') {
	    		MOut.getForCommand(this).println("Invalid Dimm locater :" + parameters[i]);
	    		statusCode = 0x93;
	    		return;
	    	}
	        // For P2B1 this gives cpu 1, chanNum 1 ('B' minus 'A') and dimmNum 0, which are
	        // compared with the DIMM getters rather than with raw bitmap positions.
	        int cpu = Integer.parseInt(parameters[i].substring(1, 2)) - 1;
	        int chanNum = parameters[i].toUpperCase().charAt(2) - 'A';
	        int dimmNum = Integer.parseInt(parameters[i].substring(3)) - 1;
	        
	        boolean presenceCheck = false;
	        
	        for(int j =0; j < dimmList.size(); j++) {
                DCPMMCommand.DIMM dimm = (DCPMMCommand.DIMM)dimmList.get(j);	                    
                if (cpu == dimm.getCpu() &&
                		chanNum == dimm.getChannel() &&
                		dimmNum == dimm.getSlot())  {
                	// Only a DIMM found in the present list reaches fillMap; an absent one is
                	// reported but does not stop the loop, and a locator given twice just sets the
                	// same bit again.
                	fillMap(parameters[i].substring(1, 2), parameters[i].toUpperCase().substring(2), updateBitMap);
                	MOut.getForCommand(this).println("Dimm " + parameters[i] + " is present");
                	presenceCheck = true;
                	break;
                }                        
	        }
	        if (!presenceCheck) {
            	MOut.getForCommand(this).println("Dimm " + parameters[i] + " is not present");
	        }	        
	    }	       

	    // Rebuilt from updateBitMap rather than from the matches above, so polling runs in
	    // byte-index then bit-position order and duplicates collapse.
	    List newDimmlist = new LinkedList();
	    
	    for(int cpu = 0; cpu < 8; cpu++) {	    	
	    	for (int chan = 0; chan<8; chan++) {	    		
	    		if( (updateBitMap[cpu] & (0x1 << chan)) == (0x1 << chan)){	    		
	    			newDimmlist.add(dcpmmCmd.new DIMM(cpu, chan));
	    		}
	    	}
	    }
		// The bitmap must be accepted before the upload; if it is refused, neither the upload nor
		// the polling runs.
		boolean setBitmapSuccess = dcpmmCmd.setDCMMUpdateBitmap(updateBitMap);
		if (false == setBitmapSuccess) {
        	MOut.getForCommand(this).println("Dimm update fail, bitmap can not be updated.");
			return;
		}
	    String fileName = parameters[0];
	    
        MOut.getForCommand(this).println("================");
        MOut.getForCommand(this).println(" Uploading file");
        MOut.getForCommand(this).println("================");
         new IPMIBMCFileCommand(ipmiCMMOEMCommand.getIPMIInterface()).generalFileUpload((byte) 19, fileName);
        // The timer starts after the upload returns, so the reported time covers only the polling
        // phase.
        long startTime = System.currentTimeMillis();
        MOut.getForCommand(this).println();
       
        
        MOut.getForCommand(this).println("===============");
        MOut.getForCommand(this).println(" Updating file");
        MOut.getForCommand(this).println("===============");
        int updateCount = 0;
	    // Each DIMM is polled to completion, every 500 ms, before the next one starts.
	    for(int dimm = 0; dimm < newDimmlist.size(); dimm++) {
            DCPMMCommand.DIMM currDimm = (DCPMMCommand.DIMM)newDimmlist.get(dimm);
            int previousBarCount = 0;
            int updateStartCount = 0;
            
            MOut.getForCommand(this).print("Progress of " + currDimm.getName() + ":");
            
            try {            	
            	while (true) {
            		byte status = dcpmmCmd.getDCMMFirmwareUpdateStatus((byte)currDimm.getCpu(), (byte)currDimm.getChannel(), (byte)currDimm.getSlot());
            		// status / 3 gives the bar length, and the first step only sets
            		// previousBarCount, so reaching 100 prints 32 '>' marks (33 steps minus the
            		// first).
            		int barCount = status/3;
            		
            		while (updateStartCount < barCount) {
            			if (previousBarCount != 0) {
            				MOut.getForCommand(this).print(">");            				
            			}
            			updateStartCount++;
            			previousBarCount = 1;
            		}		            		
            		// At 100 or more the DIMM counts as updated, and -1 is the failure value; any
            		// other value keeps the loop polling.
            		if (status >= 100 && status != -1) {
            			MOut.getForCommand(this).println("| 100%");
            			updateCount++;
            			break;
            		}
            		if (status == -1) {
            			MOut.getForCommand(this).println("Update " + currDimm.getName() + " failed. Internal Error");
            			break;
            		}            		
            		Thread.sleep(500);
            	}         		           
            } catch(IPMIException e) {            	
	            MOut.getForCommand(this).println("Update " + currDimm.getName() + " failed. " + e.getMessage());
            }
        }                		
	    MOut.getForCommand(this).println("Update " + updateCount + " Dimm(s) successfully");
	    long endTime = System.currentTimeMillis();
	    long updateTime = endTime - startTime;
	    printTimeString("Update Time", updateTime);        		
        
        // The status is 0 once polling ends, even when some DIMMs failed; the printed count tells
        // them apart.
        statusCode = 0;
	    return;
		
	}

	@Override
	public boolean preValidate() {
		// At least the file name and one locator are needed, and the file must be an existing
		// regular file; otherwise a message is printed and false is returned.
		if (parameters == null || parameters.length < 2) {
			printUsage();
			return false;
		}

		File file = new File(parameters[0]);
		if (!file.isFile()) {
			MOut.getForCommand(this).println("File(" + parameters[0] + ") not found");
			return false;
		}
		
		return true;
	}
	


	public void printUsage() {
	    MOut.getForCommand(this).println("Usage: dcpmm update <fileName> <DimmLocater1> [DimLocater2] ....");
	    MOut.getForCommand(this).println("DimmLocater example: P1A1, P2D1");	    	    
	    MOut.getForCommand(this).println("For Dimm present detail please refer dcpmm status command");
	    	
		
	}
	
    /**
     * Sets one bit of map for a locator. The letter-digit pair picks the bit: A1/E1 is bit 0,
     * A2/E2 bit 1, up to D2/H2 bit 7, and an unmatched pair falls back to bit 0. A cpu string
     * containing p1 to p4 picks a pair of bytes, the first for letters A-D and the second for E-H;
     * any other cpu string uses byte 0. Example: fillMap("P2", "F1", map) sets bit 2 of map[3].
     */
    public void fillMap(String cpu, String locater, byte[] map) {
        int cpunum = 0;
        int chanslot = 7;

        if (locater.contains("A1") || locater.contains("E1")) {
            chanslot = 0;
        }
        else if (locater.contains("A2") || locater.contains("E2")) {
            chanslot = 1;
        }
        else if (locater.contains("B1") || locater.contains("F1")) {
            chanslot = 2;
        }
        else if (locater.contains("B2") || locater.contains("F2")) {
            chanslot = 3;
        }
        else if (locater.contains("C1") || locater.contains("G1")) {
            chanslot = 4;
        }
        else if (locater.contains("C2") || locater.contains("G2")) {
            chanslot = 5;
        }
        else if (locater.contains("D1") || locater.contains("H1")) {
            chanslot = 6;
        }
        else if (locater.contains("D2") || locater.contains("H2")) {
            chanslot = 7;
        } else {
            chanslot = 0;
        }


        if (cpu.toLowerCase().contains("p1")) {
            if (locater.contains("A") || locater.contains("B") || locater.contains("C") || locater.contains("D")) {
                cpunum = 0;
            }
            else {
                cpunum = 1;
            }
        }
        else if (cpu.toLowerCase().contains("p2")) {
            if (locater.contains("A") || locater.contains("B") || locater.contains("C") || locater.contains("D")) {
                cpunum = 2;
            }
            else {
                cpunum = 3;
            }
        }
        else if (cpu.toLowerCase().contains("p3")) {
            if (locater.contains("A") || locater.contains("B") || locater.contains("C") || locater.contains("D")) {
                cpunum = 4;
            }
            else {
                cpunum = 5;
            }
        }
        else if (cpu.toLowerCase().contains("p4")) {
            if (locater.contains("A") || locater.contains("B") || locater.contains("C") || locater.contains("D")) {
                cpunum = 6;
            }
            else {
                cpunum = 7;
            }
        }
        else {
        	cpunum = 0;
        }

        // Bits are OR-ed in, so earlier selections in the same byte stay set.
        map[cpunum] = (byte) (map[cpunum] | (1 << chanslot));        
    }		
    
    /**
     * Prints nothing for zero. hour, minute and second first hold the millisecond remainders
     * within a day, an hour and a minute, and are only divided into units when the text is built.
     */
    public void printTimeString(String title, long milliseconds) {
        // milliseconds -> hour,minute,second        
        if (milliseconds == 0) {
        	return;
        }
        long hour,minute,second;
    
        //hour
        hour = milliseconds % (24 * 60 * 60 * 1000);
        
        //minute;
        minute = hour % (60 * 60 * 1000);
        
        //second;
        second = minute % (60 * 1000);
    
        // Days and hours are shown only when nonzero. Example: 3,725,000 ms gives "1 hr(s) 2 min 5
        // sec(s)".
        long day = milliseconds / (24 * 60 * 60 * 1000);
        String strTime = (day > 0 ? day + " day(s) " : "") + (day > 0 || hour >= 60 * 60 * 1000 ? hour / (60 * 60 * 1000) + " hr(s) " : "")
                + minute / ( 60 * 1000 ) + " min " + second/1000 + " sec(s)";
        MOut.getForCommand(this).println(title + ": " + strTime);
    }

}

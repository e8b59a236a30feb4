/*
 * Prints a node number built from the config ID, node ID and backplane location, each read through
 * an IPMITwinProCommand on ipmiCMMOEMCommand's IPMI interface. The config ID picks a node size
 * through getNodeSize. The location then decides whether that size is added, the ID is printed as
 * is, or the ID becomes a letter.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPGetNodeIDCommand extends SuperBladeCommand
{
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	byte nodeID;
	
	byte configID; 
	byte bpLocation;
	int twoNodeType;	
		
	int nodeSize;	
	int present;
	
    public TPGetNodeIDCommand(){
    }

    @Override
    public void runCommand() throws Exception
    {
    	IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(null);
    	ipmiTwinProCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

    	try{
			if(!ipmiTwinProCommand.isSupportTwinProCommand()){
				statusCode = NOT_SUPPORT_ERR;
				MOut.getForCommand(this).println("Not supported device");
				return;
			}	
    	}catch(Exception e){
    		statusCode = NOT_SUPPORT_ERR;
			MOut.getForCommand(this).println("Cannot get MCU Info");
			return;
    	}
		
    	configID = ipmiTwinProCommand.getConfigID();
    	nodeID = ipmiTwinProCommand.getNodeID();    
    	present = ipmiTwinProCommand.getNodePresent();    	
    	bpLocation = ipmiTwinProCommand.getBPLocation();  
    	
		nodeSize = getNodeSize(configID);

    	// For config IDs 0x02 and 0x06, a node ID above 1 is lowered by one before any offset is
    	// applied.
    	if(nodeID > 1 && (configID == 0x02 || configID == 0x06)){
    		nodeID = (byte) (nodeID - 1);
    		
    	}
    	if(configID == 0x0C) {
    		MOut.getForCommand(this).println(String.valueOf(nodeID));
    	}
    	else {
	    	// Example with location 0x01, config 0x06 and node ID 3: the ID drops to 2, size 4 is
	    	// added, and 6 is printed. Sizes 3 and 0 add nothing. Location 0x10 prints the ID
	    	// unchanged, and any other location prints nodeID + 0x40 as a character, so an ID of 2
	    	// gives "B".
	    	MOut.getForCommand(this).println(String.valueOf(bpLocation==0x01?(nodeSize==1?nodeID+1:nodeSize==2?nodeID+2:nodeSize==4?nodeID+4:nodeID):(bpLocation==0x10?nodeID:String.format("%c", nodeID+0x40))));
    	}
        statusCode = 0;
    }
    
	/**
	 * Maps config IDs 0x01 to 0x06 to sizes 1, 2, 2, 4, 3 and 4; any other ID yields 0.
	 */
	private int getNodeSize(byte configID){
		int nodeSize = 0;
		switch(configID){
			case 0x02:
				nodeSize = 2;
				break;
			case 0x03:
				nodeSize = 2;
				break;
			case 0x04:
				nodeSize = 4;
				break;
			case 0x05:
				nodeSize = 3;
				break;
			case 0x01:
				nodeSize = 1;
				break;
			case 0x06:
				nodeSize = 4;
				break;
		}
		return nodeSize;
	}
}

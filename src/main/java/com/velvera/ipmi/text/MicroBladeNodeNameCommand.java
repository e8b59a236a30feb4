/*
 * Reads or renames one node of a blade. preValidate parses the node number and then the blade ID
 * into fields. runCommand reads only those fields, so it depends on preValidate having run first.
 * With two arguments it prints the node's name. With three it writes the third argument as the new
 * name. Both paths first check that the node is initialized and the blade is present. The outcome
 * lands in statusCode: 0 on success or a usage message, 0x97 when the node is not present, and
 * 0x95 when the write reports failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;

/**
 * MicroBlade node name command
 *
 */
public class MicroBladeNodeNameCommand extends MicroBladeCommand {
   	/**
   	 * Holds the node number as typed, from 1 to 4. Every device call passes nodeIndex-1, so node 1
   	 * is sent as 0.
   	 */
   	int nodeIndex = 0; // 1~4
	byte bIndex = 0;
	String bladeIndex;

	public boolean preValidate() {
		if ( parameters != null)
		{
			// The node number is checked before the blade ID. Text that is not a number and a
			// number outside 1-4 both get the same message and fail validation.
			if (parameters.length >= 2) {
				try {
					int i = Integer.parseInt(getParameters()[1]);
					nodeIndex = i; 
				} catch (Exception e) {
					MOut.getForCommand(this).println("The node index must be 1-4");
					return false;
				}
				if (nodeIndex <1 || nodeIndex > 4)
				{
					MOut.getForCommand(this).println("The node index must be 1-4");
					return false;
				}
			}
			if (parameters.length >= 1) {
				bladeIndex = getParameters()[0];
				// The lookup result is narrowed to a byte. A negative value is treated as an
				// unrecognised blade ID.
				bIndex = (byte) (NodeSensorInfo.getBladeIndex(bladeIndex));
				if (bIndex < 0)
				{
					MOut.getForCommand(this).println("The blade index must be A1-A14 or B1-B14");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * usage: microBlade node name <bladeID> <nodeID> [Name]
	 */
	public void runCommand() throws Exception
	{
		if (getParameters() == null)
		{
			//for read help message
			MOut.getForCommand(this).println("Usage: microBlade node name <bladeID> <nodeID> [Name]");
		}
		else if (getParameters().length == 2)
		{
			/**
			 * Get Node Name strings
			 */
	    	BladeRemoteInfo brItem = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
			// Both conditions must hold before any read. For example, blade "A3" node 2 queries
			// node slot 1 and also needs the blade at that index to report present.
			if ((ipmiMicroBladeOEMCommand.getNodeStatus(bIndex,(byte)(nodeIndex-1)).initialized()&&brItem.isPresent())) {
				String nodeName = ipmiMicroBladeOEMCommand.getNodeName(bIndex,nodeIndex-1);
				MOut.getForCommand(this).println("Node name: " + nodeName);
			} else {
				MOut.getForCommand(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " is not presented");
				statusCode = 0x97;
				return;
			}
		}
		else if (getParameters().length == 3)
		{
			/**
			 * Set Node Name strings
			 */
	    	BladeRemoteInfo brItem = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
			if ((ipmiMicroBladeOEMCommand.getNodeStatus(bIndex,(byte)(nodeIndex-1)).initialized()&&brItem.isPresent())) {
				if (ipmiMicroBladeOEMCommand.setNodeName(bIndex,nodeIndex-1,getParameters()[2]))
	        		MOut.getForCommand(this).println("Update Node Name Successfully");
				else {
					MOut.getForCommand(this).println("Update Node Name Fail");
					statusCode = 0x95;
					return;
				}
			} else {
				MOut.getForCommand(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " is not presented");
				statusCode = 0x97;
				return;
			}
		}
		else
			MOut.getForCommand(this).println("Usage: microBlade node name <bladeID> <nodeID> [Name]");
	    // Reached after a successful read or write and after the usage message. The failure
	    // branches return before this line and keep their own codes.
	    statusCode = 0;	
	}
}

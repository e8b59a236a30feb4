/*
 * Reads or changes the power state of one node of a blade. preValidate parses arguments from the
 * third one backwards: first the power option (0-5), then the blade ID and the node number (1-4).
 * It prints usage and fails when there are no parameters. runCommand calls getParameters().length
 * without a null check, so it relies on preValidate having rejected null. With two arguments it
 * prints the options list and the current on/off state. With three it sends the chosen option, but
 * only for an initialized node on a present blade. Otherwise statusCode becomes 0x97.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;

/**
 * MicroBlade node status command
 *
 */
public class MicroBladeNodeStatusCommand extends MicroBladeCommand {
	int nodeIndex = 0; // 1~4
	/**
	 * Stays -1 until a third argument is parsed.
	 */
	int powerIndex = -1; // 0~5
	byte bIndex = 0;
	String bladeIndex;

	public boolean preValidate() {
		if (parameters == null) {
			printUsage();
			return false;
		}
		// With a single argument, neither the blade nor the node is parsed and validation still
		// passes. runCommand then falls through to printUsage with statusCode 0.
		if (parameters.length >= 3)
		{
			try {
				int i = Integer.parseInt(getParameters()[2]);
				powerIndex = i;
			} catch (Exception e) {
				printUsage();
				return false;
			}
			if (powerIndex <0 || powerIndex > 5)
			{
				printUsage();
				return false;
			}
		}
		if (parameters.length >= 2) {
			bladeIndex = getParameters()[0];
			bIndex = (byte) (NodeSensorInfo.getBladeIndex(bladeIndex));
			if (bIndex < 0)
			{
				MOut.getForCommand(this).println("The blade index must be A1-A14 or B1-B14");
				return false;
			}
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
		return true;
	}

	/**
	 * usage: microbBlade node power <bladeID> <nodeID> [options]
	 */
	public void runCommand() throws Exception
	{
		if (getParameters().length == 2)
		{
			//for read power status
	    	BladeRemoteInfo brItem = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
			if ((ipmiMicroBladeOEMCommand.getNodeStatus(bIndex,(byte)(nodeIndex-1))).initialized()&&brItem.isPresent()) {
	        	// This overload takes an int node index and returns a byte. 0 prints as off and 1
	        	// as on. Any other value prints only the options list.
	        	byte powerStatus = ipmiMicroBladeOEMCommand.getNodeStatus(bIndex, nodeIndex -1);
	        	MOut.getForCommand(this).println("For power status options:");
	        	MOut.getForCommand(this).println("Power Off: 0 \nPower On:1 \nPower cycle:2 \nPower Reset:3 \nAC cycle:4 \nGraceful-shutdown:5");
	        	
	        	if(powerStatus == 0)
	        		MOut.getForCommand(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " current power off");
	        	else if (powerStatus == 1)
	        		MOut.getForCommand(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " current power on");
			} else {
				MOut.getForCommand(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " is not presented");
				statusCode = 0x97;
				return;
			}
		}
		else if (getParameters().length == 3)
		{
			// Option 4 (AC cycle) is sent as the value 24. Every other option is sent as typed.
			if(powerIndex == 4)
				powerIndex = 24;
			/**
			 * Set Node Power status
			 */
	    	BladeRemoteInfo brItem = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
			if ((ipmiMicroBladeOEMCommand.getNodeStatus(bIndex,(byte)(nodeIndex-1)).initialized()&&brItem.isPresent())) {
				// The field itself is decremented here, so after this line it holds the 0-based
				// index.
				nodeIndex = nodeIndex-1;
	        	ipmiMicroBladeOEMCommand.setNodeStatus(bIndex, nodeIndex, powerIndex);  
	        	MOut.getForCommand(this).println("done");
			} else {
				// The message shows the 1-based number, because the decrement happens only in the
				// present branch.
				MOut.getForCommand(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " is not presented");
				statusCode = 0x97;
				return;
			}
		}
		else
		{
			printUsage();
		}
	    // Reached on success and after printUsage. The not-present branches return earlier and
	    // keep 0x97.
	    statusCode = 0;	
	}
	
	/**
	 * Prints the command syntax plus the legend that maps numbers 0-5 to power actions.
	 */
	public void printUsage()
	{
		MOut.getForCommand(this).println("\nUsage: microbBlade node power <bladeID> <nodeID> [options]");
		MOut.getForCommand(this).println("For power status options:");
		MOut.getForCommand(this).println("Power Off: 0 \nPower On:1 \nPower cycle:2 \nPower Reset:3 \nAC cycle:4 \nGraceful-shutdown:5");
	}
}

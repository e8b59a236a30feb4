/*
 * Reads or sets the UID LED of one node of a blade. preValidate parses an optional on/off word
 * into isOn, then the node number (1-4), then the blade ID. runCommand prints the current LED
 * state for two arguments and writes isOn for three. Both paths require the node to be initialized
 * and the blade to be present, otherwise statusCode becomes 0x97. A failed write sets 0x95.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;

/**
 * MicroBlade node UID LED command
 *
 */
public class MicroBladeNodeUIDLEDCommand extends MicroBladeCommand {
   	int nodeIndex = 0; // 1~4
	byte bIndex = 0;
	/**
	 * 1 means on and 0 means off. It is passed unchanged to setNodeUIDLED.
	 */
	byte isOn = 0; 		// set UID off or on
	String bladeIndex;

	public boolean preValidate() {
		if (parameters != null)
		{
			if (parameters.length >= 3)
			{
				// The comparison ignores case, so "ON" and "Off" are both accepted. Any other word
				// fails validation.
				if (getParameters()[2].equalsIgnoreCase("on"))
					isOn = 1;
				else if (getParameters()[2].equalsIgnoreCase("off"))
					isOn = 0;
				else
				{
					MOut.getForCommand(this).println("command must be 'on' or 'off'.");
					return false;
				}
			}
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
				bIndex = (byte) (NodeSensorInfo.getBladeIndex(bladeIndex));
				// A negative lookup result rejects the blade ID.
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
	 * usage: microBlade node uid <bladeID> <nodeID> [on | off]
	 */
	public void runCommand() throws Exception
	{
		if (getParameters() == null)
		{
			MOut.getForCommand(this).println("Usage: microBlade node uid <bladeID> <nodeID> [on | off]");
		}
		else if (getParameters().length == 2)
		{
			/**
			 * Get Node UID LED
			 */
	    	BladeRemoteInfo brItem = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
			if ((ipmiMicroBladeOEMCommand.getNodeStatus(bIndex,(byte)(nodeIndex-1)).initialized()&&brItem.isPresent())) {
				// The usage line is printed before the current state even when the read succeeds.
				MOut.getForCommand(this).println("Usage: microBlade node uid <bladeID> <nodeID> [on | off]");
				byte uidLED = ipmiMicroBladeOEMCommand.getNodeUIDLED(bIndex,nodeIndex-1);
				// Only 0 and 1 print a state. Any other returned value prints nothing after the
				// usage line.
				if (uidLED == 0)
					MOut.getForCommand(this).println("Current UID status: Off");
				else if (uidLED ==1)
					MOut.getForCommand(this).println("Current UID status: On");
			} else {
				MOut.getForCommand(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " is not presented");
				statusCode = 0x97;
				return;
			}
		}
		else if (getParameters().length == 3)
		{
			/**
			 * Set Node UID LED
			 */
	    	BladeRemoteInfo brItem = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
			if ((ipmiMicroBladeOEMCommand.getNodeStatus(bIndex,(byte)(nodeIndex-1)).initialized()&&brItem.isPresent())) {
				// The node number is shifted to 0-based here, for example node 4 becomes 3.
				if (ipmiMicroBladeOEMCommand.setNodeUIDLED(bIndex,nodeIndex-1,isOn))
	        		MOut.getForCommand(this).println("set UID Successfully");
				else {
					MOut.getForCommand(this).println("Update UID Fail");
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
			MOut.getForCommand(this).println("Usage: microBlade node uid <bladeID> <nodeID> [on | off]");
	    // Reached after a successful read or set and after usage messages.
	    statusCode = 0;	
	}
}

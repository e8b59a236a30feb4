/*
 * Reads or sets the subnet mask of one MicroBlade node. preValidate fills bIndex, nodeIndex and
 * bladeIndex from the first two arguments. runCommand uses them for a presence check on the blade
 * and node. It then prints the mask when given two arguments, or writes the third argument as the
 * new mask when given three.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;
import com.velvera.ipmi.microblade.NodeStatusInfo;

public class MicroBladeNodeLanMaskCommand extends MicroBladeCommand {

	/**
	 * 1-based node number, 1-4; OEM calls receive nodeIndex - 1.
	 */
	int nodeIndex = 0;
	byte bIndex = 0;
	String bladeIndex;

	@Override
	public boolean preValidate() {
		// Null parameters pass validation so that runCommand can show usage.
		if( this.parameters != null ) {
			if( this.parameters.length >=2 ) {
	            try {
	                nodeIndex = Integer.parseInt(getParameters()[1]);                
	            } catch (Exception ex) {
	                MOut.G(this).println("The node index must be 1-4");	                
	                return false;
	            }
	            // Example: a node of "5" or "0" fails here and returns false.
	            if( nodeIndex<1 || nodeIndex > 4 ) {
	                MOut.G(this).println("The node index must be 1-4");	                
	                return false;
	            }
	        }
			if( this.parameters.length >= 1 ) {
				bladeIndex = getParameters()[0];
				bIndex = (byte)NodeSensorInfo.getBladeIndex(bladeIndex);
				if( bIndex < 0 ) {
	                MOut.G(this).println("The blade index must be A1-A14 or B1-B14");	                
	                return false;
	            }
			} 
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		if( this.getParameters() == null ) {
			MOut.G(this).println("Usage: microBlade node mask <bladeID> <nodeID> [Subnet mask]");
		} else if( this.getParameters().length == 2 ) {
		    BladeRemoteInfo bInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
            NodeStatusInfo nsInfo = ipmiMicroBladeOEMCommand.getNodeStatus(bIndex, (byte)(nodeIndex-1));
            if( nsInfo.initialized() && bInfo.isPresent() ){
		    	String strSubnetMask = ipmiMicroBladeOEMCommand.getNodeLanSubnetMask(bIndex, nodeIndex-1);
				MOut.G(this).println("Subnet mask: " + strSubnetMask );
            }else{
              	MOut.G(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " is not presented" );
                statusCode = 0x97;
                return;
            }
        }
		else if( this.getParameters().length == 3 ) {
			BladeRemoteInfo bInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
            NodeStatusInfo nsInfo = ipmiMicroBladeOEMCommand.getNodeStatus(bIndex, (byte)(nodeIndex-1));
            if( nsInfo.initialized() && bInfo.isPresent() ){
		    	// A false result from setNodeLanSubnetMask ends with 0x95 and skips the success
		    	// line.
		    	boolean result = ipmiMicroBladeOEMCommand.setNodeLanSubnetMask(bIndex, nodeIndex-1, getParameters()[2]);
				if( !result ) {
					MOut.G(this).println("Update Subnet Mask Fail");
					statusCode = 0x95;
					return;
				}
				MOut.G(this).println("Update Subnet Mask Successfully" );
            }else{
              	// An absent blade or a node status that is not initialized ends with 0x97.
              	MOut.G(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " is not presented" );
                statusCode = 0x97;
                return;
            }
        }
		else{
			MOut.G(this).println("Usage: microBlade node mask <bladeID> <nodeID> [Subnet mask]");
		}
		
		// Reached after usage output or after a successful get or set.
		statusCode = 0;
	}
	

}

/*
 * Reads or writes the MAC address of one MicroBlade node. preValidate parses the blade name and
 * 1-based node number into fields. runCommand then checks that the blade is present and the node
 * status initialized. With two arguments it prints the MAC, and with three it passes the third
 * argument to setNodeLanMAC.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;
import com.velvera.ipmi.microblade.NodeStatusInfo;

public class MicroBladeNodeLanMacCommand extends MicroBladeCommand {
	
	/**
	 * Node number as typed, 1-4; converted to nodeIndex - 1 for each OEM call.
	 */
	int nodeIndex = 0;
	byte bIndex = 0;
	String bladeIndex;

	@Override
	public boolean preValidate() {
		if( this.parameters != null ) {
			// The node argument is validated before the blade, and either failure returns false
			// with no status set here.
			if( this.parameters.length >=2 ) {
	            try {
	                nodeIndex = Integer.parseInt(getParameters()[1]);                
	            } catch (Exception ex) {
	                MOut.G(this).println("The node index must be 1-4");	                
	                return false;
	            }
	            if( nodeIndex<1 || nodeIndex > 4 ) {
	                MOut.G(this).println("The node index must be 1-4");	                
	                return false;
	            }
	        }
			if( this.parameters.length >= 1 ) {
				bladeIndex = getParameters()[0];
				// A negative index after the byte cast rejects the blade name.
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
			MOut.G(this).println("Usage: microBlade node mac <bladeID> <nodeID> [MAC]");
		} else if( this.getParameters().length == 2 ) {
			BladeRemoteInfo bInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
		    NodeStatusInfo nsInfo = ipmiMicroBladeOEMCommand.getNodeStatus(bIndex, (byte)(nodeIndex-1));
            if( nsInfo.initialized() && bInfo.isPresent() ){
            	String strMAC = ipmiMicroBladeOEMCommand.getNodeLanMAC(bIndex, nodeIndex-1);
				MOut.G(this).println("Mac address: " + strMAC );
            }else{
  		    	MOut.G(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " is not presented" );
                statusCode = 0x97;
                return;
            }
        }
		else if( this.getParameters().length == 3 ) {
			 NodeStatusInfo nsInfo = ipmiMicroBladeOEMCommand.getNodeStatus(bIndex, (byte)(nodeIndex-1));   
			 BladeRemoteInfo bInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
             if( nsInfo.initialized() && bInfo.isPresent() ){
            	 // The MAC string is handed over as typed; this class does no format check on it.
            	 boolean result = ipmiMicroBladeOEMCommand.setNodeLanMAC(bIndex, nodeIndex-1, getParameters()[2]);
				if( !result ) {
					MOut.G(this).println("Update MAC address Fail");
					statusCode = 0x95;
					return;
				}
				MOut.G(this).println("Update MAC address Successfully" );
             }else{
   		    	MOut.G(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " is not presented" );
                statusCode = 0x97;
                return;
             }
        }
		else{
			// Four or more arguments print usage and end with status 0.
			MOut.G(this).println("Usage: microBlade node mac <bladeID> <nodeID> [MAC]");
		}
		
		statusCode = 0;
	}
	

}

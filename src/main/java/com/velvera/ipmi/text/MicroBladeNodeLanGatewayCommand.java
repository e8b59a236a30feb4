/*
 * Reads or sets the default gateway of one MicroBlade node. preValidate turns the blade name and
 * 1-based node number into bIndex and nodeIndex. runCommand uses them for a presence check,
 * requiring the blade to be present and the node status initialized. It then does a get with two
 * arguments, or a set that takes the third argument as the gateway string.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;
import com.velvera.ipmi.microblade.NodeStatusInfo;

public class MicroBladeNodeLanGatewayCommand extends MicroBladeCommand {

	/**
	 * 1-based node number from the second argument; OEM calls receive nodeIndex - 1.
	 */
	int nodeIndex = 0;
	byte bIndex = 0;
	String bladeIndex;

	@Override
	public boolean preValidate() {
		// A null parameter array passes validation so that runCommand can print usage; the node is
		// checked before the blade.
		if( this.parameters != null ) {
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
				// A negative index after the byte cast means the blade name was not recognised.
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
			MOut.G(this).println("Usage: microBlade node gateway <bladeID> <nodeID> [Gateway]");
		} else if( this.getParameters().length == 2 ) {
		    BladeRemoteInfo bInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
            NodeStatusInfo nsInfo = ipmiMicroBladeOEMCommand.getNodeStatus(bIndex, (byte)(nodeIndex-1));
            if( nsInfo.initialized() && bInfo.isPresent() ){
	            String strGateway = ipmiMicroBladeOEMCommand.getNodeLanGateway(bIndex, nodeIndex-1);
				MOut.G(this).println("Gateway: " + strGateway );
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
		    	// The third argument goes to the OEM command unchanged, and a false result ends
		    	// with 0x95.
		    	boolean result = ipmiMicroBladeOEMCommand.setNodeLanGateway(bIndex, nodeIndex-1, getParameters()[2]);
				if( !result ) {
					MOut.G(this).println("Update Gateway Fail");
					statusCode = 0x95;
					return;
				}
				MOut.G(this).println("Update Gateway Successfully" );
            }else{
              	MOut.G(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " is not presented" );
                statusCode = 0x97;
                return;
            }
        }
		else{
			// Any other argument count prints usage yet ends with status 0.
			MOut.G(this).println("Usage: microBlade node gateway <bladeID> <nodeID> [Gateway]");
		}
		
		statusCode = 0;
	}
	

}

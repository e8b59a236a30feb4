/*
 * Reads or sets the IP address of one node on a MicroBlade blade. preValidate stores the blade
 * index and 1-based node number in fields, and runCommand relies on them. Two arguments print the
 * current IP, and three write the third argument as the new IP. Either path first requires the
 * blade to be present and the node status to be initialized.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;
import com.velvera.ipmi.microblade.NodeStatusInfo;

public class MicroBladeNodeLanIPCommand extends MicroBladeCommand {
	
	/**
	 * Node number 1-4 as typed; passed to the OEM calls as nodeIndex - 1.
	 */
	int nodeIndex = 0;	
	byte bIndex = 0;	
	String bladeIndex;

	@Override
	public boolean preValidate() {
		// With no parameters validation passes, leaving runCommand to print usage.
		if( this.parameters != null ) {
			if( this.parameters.length >=2 ) {
	            try {
	                nodeIndex = Integer.parseInt(getParameters()[1]);                
	            } catch (Exception ex) {
	                MOut.G(this).println("The node index must be 1-4");	                
	                return false;
	            }
	            // Out-of-range node numbers return false without setting statusCode here.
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
			MOut.G(this).println("Usage: microBlade node ip <bladeID> <nodeID> [IP]");
		} else if( this.getParameters().length == 2 ) {
		    BladeRemoteInfo bInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
            NodeStatusInfo nsInfo = ipmiMicroBladeOEMCommand.getNodeStatus(bIndex, (byte)(nodeIndex-1));
            if( nsInfo.initialized() && bInfo.isPresent() ){
            	String strIP = ipmiMicroBladeOEMCommand.getNodeLanIP(bIndex, nodeIndex-1);
				MOut.G(this).println("IP: " + strIP );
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
		    	// Only a false result from setNodeLanIP counts as failure, reported with 0x95.
		    	boolean result = ipmiMicroBladeOEMCommand.setNodeLanIP(bIndex, nodeIndex-1, getParameters()[2]);
				if( !result ) {
					MOut.G(this).println("Update IP Fail");
					statusCode = 0x95;
					return;
				}
				MOut.G(this).println("Update IP Successfully" );
            }else{
              	// An absent blade or uninitialized node ends with 0x97 without calling the OEM
              	// setter.
              	MOut.G(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " is not presented" );
                statusCode = 0x97;
                return;
            }
        }
		else{
			MOut.G(this).println("Usage: microBlade node ip <bladeID> <nodeID> [IP]");
		}
		
		statusCode = 0;
	}

}

/*
 * Reads or sets the IP address mode of one node on a MicroBlade blade. preValidate parses the
 * blade, node and optional mode arguments into fields, which runCommand then uses. With two
 * arguments it prints the current mode, and with three it writes the new one; both paths first
 * require the blade to be present and the node status to be initialized.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;
import com.velvera.ipmi.microblade.NodeStatusInfo;

public class MicroBladeNodeLanDHCPCommand extends MicroBladeCommand {

	/**
	 * Node number as typed, 1-4; runCommand passes nodeIndex - 1 to the OEM calls.
	 */
	int nodeIndex = 0;
	byte bIndex = 0;
	/**
	 * Requested mode from the third argument, 1 for static or 2 for DHCP; it stays 0 when only
	 * reading.
	 */
	int isDHCP = 0;
	String bladeIndex;

	@Override
	public boolean preValidate() {
		// Arguments are checked from last to first; a null parameter array passes so that
		// runCommand can print usage.
		if( this.parameters != null ) {
			if( this.parameters.length >=3 ) {
				try {
	                // A bad mode sets 0x93, while bad node or blade values below return false
	                // without setting a status here.
	                isDHCP = Integer.parseInt(getParameters()[2]);
	            } catch (Exception ex) {
	                MOut.G(this).println("The dhcp mode must be either Static:1 or DHCP:2");	                
	                statusCode = 0x93;
	                return false;
	            }
				if( isDHCP != 1 &&
	            		isDHCP != 2 ) {
	                MOut.G(this).println("The dhcp mode must be either Static:1 or DHCP:2");	                
	                statusCode = 0x93;
	                return false;
	            }
	        }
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
				// A negative value after the byte cast marks a blade name outside A1-A14 and
				// B1-B14, as the message states.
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
			MOut.G(this).println("Usage: microBlade node dhcp <bladeID> <nodeID> [static:1 | dhcp:2]");
		} else if( this.getParameters().length == 2 ) {
			// Example: "B2 3" reads the node status at node index 2 of blade B2 and prints the
			// mode string the OEM command returns.
			NodeStatusInfo nsInfo = ipmiMicroBladeOEMCommand.getNodeStatus(bIndex, (byte)(nodeIndex-1));   
		    BladeRemoteInfo bInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
		    if( nsInfo.initialized() && bInfo.isPresent() ){
		    	String strIsDHCP = ipmiMicroBladeOEMCommand.getNodeLanDHCP(bIndex, nodeIndex-1);
				MOut.G(this).println("IP Mode: " + strIsDHCP );
            }
		    else{
		    	MOut.G(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " is not presented" );
                statusCode = 0x97;
                return;
            }
        }
		else if( this.getParameters().length == 3 ) {
			BladeRemoteInfo bInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
            NodeStatusInfo nsInfo = ipmiMicroBladeOEMCommand.getNodeStatus(bIndex, (byte)(nodeIndex-1));
            if( nsInfo.initialized() && bInfo.isPresent() ){
            	// On a failed write the session is closed and the method returns before statusCode
            	// is set to 0.
            	boolean result = ipmiMicroBladeOEMCommand.setNodeLanDHCP(bIndex, nodeIndex-1, isDHCP);
				if( !result ) {
					MOut.G(this).println("Update IP Mode Fail");
					sessionController.closeSession();					
					return;
				}
				MOut.G(this).println("Update IP Mode Successfully" );
            }else{
		    	MOut.G(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " is not presented" );
                statusCode = 0x97;
                return;
            }
        }
		else{
			// More than three arguments print usage and still end with status 0.
			MOut.G(this).println("Usage: microBlade node dhcp <bladeID> <nodeID> [static:1 | dhcp:2]");
		}
		
		statusCode = 0;
	}
	

}

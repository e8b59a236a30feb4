/*
 * Sets or reads the Node Manager alert destination. Exactly one argument is taken as a destination
 * selector and written back; any other argument count reads and prints the current destination.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINM20Command;

public class NM20AlertCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {
		if(parameters != null && parameters.length == 1) {//set destination
			String arg1 = parameters[0];
			//1.Check the argument
			int selector = 0;
			try {
				selector = Integer.parseInt(arg1);
			} catch(NumberFormatException e) {
				MOut.G(this).print(e.getMessage());
				statusCode = 147;
				return;
			}
			//2.getNodeManagerAlertDestination
			IPMINM20Command.NodeManagerAlertDestination alertDestination = ipmiNM20Command.getNodeManagerAlertDestination();
			alertDestination.channelNumber = 1;
			alertDestination.destinationSelector = (byte) selector;
			alertDestination.alertStringSelector = 0;
			//3.setNodeManagerAlertDestination
			try {
					ipmiNM20Command.setNodeManagerAlertDestination(alertDestination);
			} catch (Exception e) {
				MOut.G(this).print(e.getMessage());
				statusCode = 148;
				return;
			}
			MOut.G(this).println("Done");
			statusCode = 0;
		} else {//get destination
			//1.getNodeManagerAlertDestination
			IPMINM20Command.NodeManagerAlertDestination nodeManagerAlertDestination = null;
			try {
				nodeManagerAlertDestination = ipmiNM20Command.getNodeManagerAlertDestination();
			} catch (Exception e) {
				e.printStackTrace();
				MOut.G(this).println(e.getMessage());
				statusCode = 148;
				return;
			}
			//2.isUnregisterUseOfDestination
			if(nodeManagerAlertDestination == null) {
				MOut.G(this).println("Call getNodeManagerStatistics failed");
				statusCode = 148;
				return;
			}
			// Bit 7 of channelNumber marks an unregistered receiver; both sides are bytes, so 0x80
			// is compared as -128.
			if((byte)(nodeManagerAlertDestination.channelNumber & (byte)128) == (byte)128)
				MOut.G(this).println("Destination receiver not registered");
			else
				MOut.G(this).println("Destination selector = " + nodeManagerAlertDestination.destinationSelector);
			statusCode = 0;
		}
	}

}

/*
 * Asks the BMC to refresh TAS data with a request keyed by getModifiedMacAsKey, but only when the
 * TAS command area is free. It then polls for a response and reports Done only if the response
 * carries the same key.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITASCommand;

public class IPMITASRefreshCommand extends SuperBladeCommand {


	public void runCommand() throws Exception {
		byte[] cmdResponse = null;
		IPMITASCommand command = new IPMITASCommand(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        byte[] MacAsKey = IPMITASCommand.getModifiedMacAsKey();

		if(command.isFlagAvailable()) {
			if(command.setTasRefreshbyKey(MacAsKey)) {
	    		int check_count = 0;
				// Stops at the first non-null response, or after 10 tries spaced by 1 s sleeps.
				for(;;) {
					cmdResponse = command.getCommandResponse();
					if (cmdResponse != null)
						break;
					check_count++;
					Thread.sleep(1000L);
					if ( check_count >= 10)
						break;
				}

				if(cmdResponse==null){
					MOut.getForCommand(this).println("Command timeOut, please try again.");
					statusCode=149;
					return;
				}
				else if(IPMITASCommand.compareKeyFromResponse(MacAsKey, cmdResponse)){
					MOut.getForCommand(this).println("Done");
					statusCode=0;
					return;
				}
				else {
					MOut.getForCommand(this).println("Command fail, please try again.");
					statusCode=149;
					return;
				}
				
			}
			else {
				MOut.getForCommand(this).println("Failed");
				statusCode=149;
			}

		}

		else {
			MOut.getForCommand(this).println("TAS command area has been occupied, please resend the command later.");
			// A busy command area yields status 0 with a retry message.
			statusCode=0;
		}

	}

}

/*
 * Sends one TAS command string for execution when the TAS command area is free. It polls for a
 * response and accepts it only if it echoes the key sent with the request.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITASCommand;

public class IPMITASExecCommand extends SuperBladeCommand {


	public void runCommand() throws Exception {
		byte[] cmdResponse = null;
		IPMITASCommand command = new IPMITASCommand(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        byte[] MacAsKey = IPMITASCommand.getModifiedMacAsKey();

		// Exactly one parameter is required; none, or more than one, gives status 147.
		if((parameters!=null)&&(parameters.length==1)) {
			// The string is turned into bytes with the platform default charset.
			byte[] command_buff = parameters[0].getBytes();
			// An empty argument yields a zero-length buffer and is rejected before the BMC is
			// contacted.
			if (command_buff.length ==0){
				MOut.getForCommand(this).println("Empty Command");
				statusCode = 147;
				return;
			}

			if(command.isFlagAvailable()) {
				if(command.TasEXECbyKey(MacAsKey,command_buff)){
		    		int check_count = 0;
					// Up to 10 polls with a 1 s sleep after each miss, breaking at the first
					// non-null response.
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
					MOut.getForCommand(this).println("Command execute fail");
					statusCode=149;
				}

			}

			else {
				MOut.getForCommand(this).println("TAS command area has been occupied, please resend the command later.");
				// A busy command area still ends with status 0.
				statusCode=0;
			}


		}

		else {
			MOut.getForCommand(this).println("Parameter error!");
			statusCode = 147;
		}



	}

}

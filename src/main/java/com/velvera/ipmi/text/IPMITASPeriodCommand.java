/*
 * Sets the TAS period from a single integer argument when the TAS command area is free. It sends
 * the value with the key from getModifiedMacAsKey, then polls for a response and reports Done only
 * if the response echoes that key.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITASCommand;

public class IPMITASPeriodCommand extends SuperBladeCommand {


	public void runCommand() throws Exception {
		byte[] cmdResponse = null;
		IPMITASCommand command = new IPMITASCommand(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        byte[] MacAsKey = IPMITASCommand.getModifiedMacAsKey();

		if((parameters!=null)&&(parameters.length==1)) {
			// Availability is checked before the argument is parsed, so a busy area is reported
			// even for a bad number.
			if(command.isFlagAvailable()) {
				int period =0;
				try{
					period = Integer.parseInt(parameters[0]);
				}
				catch(NumberFormatException e) {
					// A non-numeric argument gets the same message and status 147 as an
					// out-of-range one.
					MOut.getForCommand(this).println("Parameter out of range!");
					statusCode=147;
					return;
				}
				// Inclusive range: 5 and 60 are accepted, while 4 or 61 print the out-of-range
				// message with status 147.
				if((period >=5)&&(period <=60))	{
					if(command.setTasPeriodbyKey(MacAsKey,period)){

			    		int check_count = 0;
						// Up to 10 polls with a 1 s sleep after each miss, so the wait is about 10
						// seconds at most.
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
						MOut.getForCommand(this).println("Parameter out of range!");
						statusCode=147;
				}

			}

			else {
				MOut.getForCommand(this).println("TAS command area has been occupied, please resend the command later.");
				statusCode=0;
			}


		}

		else {
			MOut.getForCommand(this).println("Parameter error!");
			statusCode = 147;
		}



	}
}

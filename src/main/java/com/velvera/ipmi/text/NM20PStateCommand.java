/*
 * Sets or reads the maximum allowed CPU P-state, depending on how many arguments are given.
 * Exactly one argument is sent as the new limit. No arguments, or two or more, read the current
 * limit and the number of states instead. Both paths pass 0 as the first request argument. Device
 * failures give status 148, and an unparsable argument gives 147.
 */
package com.velvera.ipmi.text;

public class NM20PStateCommand extends NM20AbstractCommand{

	@Override
	public void runNM20Command() throws Exception {
		
		if (parameters != null && parameters.length == 1){
			String params = parameters[0];
			byte pState;
			
			try{	 
				// The value is narrowed from int, so "256" is sent as 0 rather than rejected.
				pState = (byte) Integer.parseInt(params);
		 	} catch (java.lang.NumberFormatException e) {
		 		MOut.getForCommand(this).print(e.getMessage());
				statusCode = 147;
				return;
		 	}
			
			try {
				ipmiNM20Command.setMaxAllowedCPU_P_T_State((byte) 0, pState, (byte) 0xFF);
				MOut.getForCommand(this).print("Done");
			} catch (Exception e) {
				MOut.getForCommand(this).println(e.getMessage());
				statusCode = 148;
				return;
			}
			
			statusCode = 0;
		}else{
			byte[] currentPState;
			byte[] numberOfPState;
			
			try {
				currentPState = ipmiNM20Command.getMaxAllowedCPU_P_T_State((byte) 0);
				numberOfPState = ipmiNM20Command.getNumberOf_P_T_StateRequest((byte) 0);
				
				// Index 0 of each reply holds the P-state value; 0xFF is shown as unavailable
				// rather than as a number.
				MOut.getForCommand(this).println("Current max allowed P-State   = " + ((currentPState[0] != (byte)0xFF) ? "" + (int) currentPState[0] : "value is unavailable"));
				MOut.getForCommand(this).println("Number of P-State = " + ((numberOfPState[0] != (byte)0xFF) ? "" + (int) numberOfPState[0] : "value is unavailable"));
			
			} catch (Exception e) {
				MOut.getForCommand(this).println(e.getMessage());
				statusCode = 148;
				return;	
			}
			statusCode = 0;
		}
		
	}

}

/*
 * Shows the current P-state and T-state as text bars. It pairs indices 0 and 1 of the max-allowed
 * reply with the same indices of the state-count reply. Any exception gives status 148.
 */
package com.velvera.ipmi.text;

public class NM20PTStateCommand extends NM20AbstractCommand {
	@Override
	public void runNM20Command() throws Exception {
		byte[] currentPTState;
		byte[] numberOfPTState;
		
		try {
			currentPTState = ipmiNM20Command.getMaxAllowedCPU_P_T_State((byte) 0);
			numberOfPTState = ipmiNM20Command.getNumberOf_P_T_StateRequest((byte) 0);
			MOut.getForCommand(this).println("P-State : " + stateGraphics(currentPTState[0], numberOfPTState[0]));
			MOut.getForCommand(this).println("T-State : " + stateGraphics(currentPTState[1], numberOfPTState[1]));
		} catch (Exception e) {
			MOut.getForCommand(this).println(e.getMessage());
			statusCode = 148;
			return;	
		}
		statusCode = 0;
		
		
	}

	/**
	 * Builds one character per state, with # at the current index and _ elsewhere. For current 2
	 * of 5 this gives "High |__#__| Low" followed by "[2/5]". A count of 0xFF is -1 as a byte, so
	 * the bar is empty. A current value of 0xFF matches no index and switches to the unavailable
	 * text.
	 */
	public String stateGraphics(byte currentState, byte StateCounts){
		String result = "";
		for (int i=0; i < StateCounts; i++){
			if (currentState == i)
				result += "#";
			else
				result += "_";
		}
		//0xFF means that the value is unavailable
		if (currentState == (byte)0xFF)
			result = "High |" + result + "| Low \tValue is unavailable";
		else
			result = "High |" + result + "| Low \t["+ currentState +"/" + StateCounts + "] (Current/# of State)";
		return result;
	}
}

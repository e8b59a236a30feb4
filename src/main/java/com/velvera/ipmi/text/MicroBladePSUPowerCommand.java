/*
 * Shows the power state of each present PSU, or turns one PSU on or off. preValidate turns the
 * first argument into an index through PowerSupplyInfo.getIndex and the second into isOn.
 * runCommand uses those fields only when there are exactly two arguments. With any other count it
 * prints the on/off state of every present supply, ignoring any parsed index.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.PowerSupplyInfo;

import java.util.Stack;

/**
 * microbBlade psu <index> [on|off]
 *
 */
public class MicroBladePSUPowerCommand extends MicroBladeCommand {
	byte pIndex;
	boolean isOn = false;
	
	public boolean preValidate() {
		if(parameters != null && parameters.length >= 1)
	    {
			pIndex = (byte)PowerSupplyInfo.getIndex(parameters[0]);
			
			if( pIndex < 0)
			{
				MOut.getForCommand(this).println("The PSU index must be A1-A4 or B1-B4");
				return false;
			}
		}
		
		if(parameters != null && parameters.length >= 2)
	    {
			if( parameters[1].equalsIgnoreCase("on") )
			{
				isOn = true;
			}else if( parameters[1].equalsIgnoreCase("off") )
			{
				isOn = false;
			}else{
				MOut.getForCommand(this).println("The command must be either On or Off.");
				return false;
			}
	    }
		
		return true;
	}
	
	/**
	 * Pushes every character onto a stack and pops them back in last-in, first-out order, so
	 * "1100" becomes "0011".
	 */
	public static String reverse(String str) {
        Stack st = new Stack<Character>();
        for (int i = 0; i < str.length(); i++) {
            st.push(str.charAt(i));
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            sb.append(st.pop());
        }
        return sb.toString();
    } 

	public void runCommand() throws Exception 
	{
		if(getParameters() == null || getParameters().length != 2)
		{
			String pStruct = ipmiMicroBladeOEMCommand.getALLPowerPresent();
			String pPower = ipmiMicroBladeOEMCommand.getALLPowerStatus();
			
			// Takes the first eight characters of each string and reverses them. The eighth
			// character then lands at position 0, which maps to A1. Strings shorter than eight
			// characters make substring throw.
			pStruct = reverse(pStruct.substring(0, 8));
			pPower = reverse(pPower.substring(0, 8));
			String sPower = "";
			
			char[] chPower = pPower.toCharArray();
			char[] chStruct = pStruct.toCharArray();
			for(int index = 0; index < chPower.length; index++)
			{
				// A '0' in the presence string means the slot is skipped entirely.
				if(chStruct[index] == '0') //no present
					continue;
				sPower = chPower[index] == '1' ? "On" : "Off";
				// Positions 0-3 print as A1-A4 and 4-7 as B1-B4. For example, position 5 prints as
				// "B2".
				if(index < 4 )
					MOut.getForCommand(this).println("A" + (index+1) + ": " + sPower);
				else
					MOut.getForCommand(this).println("B" + (index-3) + ": " + sPower);
			}
			MOut.getForCommand(this).println("\nUsage: microbBlade psu <index> [on|off]");
		}
		else
		{
			// setPowerStatus receives the looked-up index plus one, so a lookup result of 0 is
			// sent as 1.
			pIndex++;
			
			ipmiMicroBladeOEMCommand.setPowerStatus(pIndex, isOn);
		}
		
		statusCode = 0;
	}
}

/*
 * Reads or sets the fan mode. With exactly one argument, preValidate maps 0 to isAuto=true and 1
 * to isAuto=false, rejecting anything else. runCommand reads and prints the mode when there are no
 * arguments, and passes isAuto to setFanMode when there is one.
 */
package com.velvera.ipmi.text;

/**
 * Gets or sets the PSU fan mode (0: auto, 1: manual).
 *
 */
public class MicroBladePSUFanModeCommand extends MicroBladeCommand {
	boolean isAuto;

	public boolean preValidate() {
		if(parameters != null && parameters.length == 1)
	    {
			try {
				int m = Integer.parseInt(parameters[0]);
				if( m == 0 )
					isAuto = true;
				else if( m == 1 )
					isAuto = false;
				else
				{
					MOut.getForCommand(this).println("AUTO:0  Manual:1");
					return false;
				}
			} catch (Exception e) {
				MOut.getForCommand(this).println("AUTO:0  Manual:1");
				return false;
			}
	    }
		return true;
	}

	public void runCommand() throws Exception 
	{
		if(getParameters() == null)
		{
			byte mod = ipmiMicroBladeOEMCommand.getFanMode();
			
			// Only 0 and 1 produce output. Other values print nothing.
			if( mod == 0 )
				MOut.getForCommand(this).println("Current Fan Mode: " + "AUTO");
			else if( mod == 1 )
				MOut.getForCommand(this).println("Current Fan Mode: " + "Manual");
		}
		else if( getParameters().length == 1 )
		{
			ipmiMicroBladeOEMCommand.setFanMode(isAuto);
			MOut.getForCommand(this).println("Done");
		}
		else
		{
			MOut.getForCommand(this).println("AUTO:0  Manual:1");
			// Returning here skips the final assignment, so statusCode keeps whatever value it
			// already had.
			return;
		}
		statusCode = 0;
	}
}

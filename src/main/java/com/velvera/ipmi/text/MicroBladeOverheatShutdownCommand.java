/*
 * Reads or sets the chassis overheat shutdown flag. With no arguments it reads the status. It
 * prints any nonzero value as enabled and 0 as disabled. With arguments, preValidate parses the
 * first one as 0 or 1 and runCommand writes it. statusCode is 0 on success and 0x95 when the write
 * reports failure.
 */
package com.velvera.ipmi.text;

/**
 * microblade overheatShutdown [0 | 1]
 *
 */
public class MicroBladeOverheatShutdownCommand extends MicroBladeCommand {
	byte enabled = 0;

	public boolean preValidate() {
		if(parameters != null)
	    {
			try {
				// Only the first argument is read and any extras are ignored. Byte.parseByte
				// throws for non-numbers and for values outside the byte range such as "300". The
				// catch then prints usage.
				enabled = Byte.parseByte(parameters[0]);
				if( enabled !=0 && enabled != 1)
				{
					printUsage();
					return false;
				}
			} catch (Exception e) {
				printUsage();
				return false;
			}
	    }
		return true;
	}
	
	public void runCommand() throws Exception 
	{
		if(parameters == null)
		{
			//read Overheat
		    byte status = ipmiMicroBladeOEMCommand.getOverHeatShutdownStatus();
		    MOut.getForCommand(this).println("Current overheat shutdown status: " + (status==0?"disabled":"enabled"));		    
		    statusCode = 0;
		}else{
			//set Overheat
			if(ipmiMicroBladeOEMCommand.setOverHeatShutdownStatus(enabled))
			{
				MOut.getForCommand(this).println("Done");
				statusCode = 0;
			}else{
				MOut.getForCommand(this).println("Failed");
				statusCode = 0x95;
			}
		}
	}

	public void printUsage()
	{
		MOut.getForCommand(this).println("Usage: microblade overheatShutdown [0 | 1]");
		MOut.getForCommand(this).println("enabled  : 1");
		MOut.getForCommand(this).println("disabled : 0");
	}
}

/*
 * Prints status for power supplies and fans. With no arguments it walks 8 PSU slots and 3 fan
 * slots. For each present unit it prints a header and a formatted row, and for each absent one it
 * prints a not-present line. With one argument, the text is looked up first as a PSU ID and then
 * as a fan ID, and only that unit is printed. statusCode is 0 on success, 0x97 when the unit is
 * absent, and 0x93 for an unknown ID or too many arguments.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.PowerSupplyInfo;

/**
 * Shows the status of all PSUs and fans, or of the one given by index.
 *
 */
public class MicroBladePSUCommand extends MicroBladeCommand {

	public void runCommand() throws Exception 
	{
		if(getParameters() == null) //get all PSU status
		{
			int index = 0;
			
			for (index =0; index <8; index++)
			{
				// Every query in this file passes (byte)1 as the second argument.
				PowerSupplyInfo psu = ipmiMicroBladeOEMCommand.getPowerSupply((byte)index, (byte)1);
				if(psu.isPresent())
				{
					MOut.getForCommand(this).print(psu.toFormatedHeader());
					MOut.getForCommand(this).println(psu.toFormatedString());
				}
				else
				{
					// This int overload turns the slot number back into its printed label.
					MOut.getForCommand(this).println("PSU " + PowerSupplyInfo.getIndex(index) + " is not presented");
				}
			}
			
			MOut.getForCommand(this).println("\n");
			
			for (index =0; index <3; index++)
			{
				PowerSupplyInfo fan = ipmiMicroBladeOEMCommand.getFan((byte)index, (byte)1);
				if(fan.isPresent())
				{
					MOut.getForCommand(this).print(fan.toFormatedHeader());
					MOut.getForCommand(this).println(fan.toFanFormatedString());
				}
				else
				{
					MOut.getForCommand(this).println("Fan " + PowerSupplyInfo.getFanIndex(index) + " is not presented");
				}
			}
			
			statusCode = 0;
		}else if( getParameters().length == 1 ) //get [psu index] status
		{
			// Despite its name, this holds whatever ID the user typed, whether a PSU or a fan.
			String fanIndex = getParameters()[0];
			byte pIndex = (byte)PowerSupplyInfo.getIndex( fanIndex );
			
			// The fan lookup is tried only when the PSU lookup returns a negative value. A PSU
			// match skips straight to the PSU query.
			if( pIndex < 0)
			{
				pIndex = (byte)PowerSupplyInfo.getFanIndex( fanIndex );
				
				if( pIndex >= 0 )
				{
					PowerSupplyInfo fan = ipmiMicroBladeOEMCommand.getFan((byte)pIndex, (byte)1);
					if(fan.isPresent())
					{
						MOut.getForCommand(this).print(fan.toFormatedHeader());
						MOut.getForCommand(this).println(fan.toFanFormatedString());
					}
					else
					{
						MOut.getForCommand(this).println("Fan " + fanIndex + " is not presented");
						statusCode = 0x97;
						return;
					}
	
					statusCode = 0;
					return;
				}
			}
			
			// Reached with a negative value only when both the PSU lookup and the fan lookup
			// failed.
			if( pIndex < 0)
			{
				MOut.getForCommand(this).println("The PSU index must be A1-A4 or B1-B4");
				statusCode = 0x93;
				return;
			}
	    	
			PowerSupplyInfo psu = ipmiMicroBladeOEMCommand.getPowerSupply((byte)pIndex, (byte)1);
			if(psu.isPresent())
			{
				MOut.getForCommand(this).print(psu.toFormatedHeader());
				MOut.getForCommand(this).println(psu.toFormatedString());
			}
			else
			{
				MOut.getForCommand(this).println("PSU " + fanIndex + " is not presented");
				statusCode = 0x97;
				return;
			}
			statusCode = 0;
		}else{
			// Taken for two or more arguments.
			MOut.getForCommand(this).println("[psu index] is required");
			statusCode = 0x93;
		}
	}
}

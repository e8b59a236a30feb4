/*
 * Asks one gigabit switch to reset to its defaults. The switch number is read from preParameters
 * slot 1, and preValidate limits it to 1 through 4. runCommand then stops with 0x96 on a
 * non-master unit and 0x97 when the switch is absent. Otherwise it maps the OEM call to status 0,
 * or to 0x95 on a false result or an IPMIException.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;

public class GBRFDCommand extends SuperBladeCommand
{

	public GBRFDCommand()
	{
		super.setMasterCheckingRequired(true);
	}

	public boolean preValidate()
	{
		// Non-numeric text makes parseByte throw NumberFormatException out of this method, because
		// nothing here catches it.
		byte index = Byte.parseByte((String)preParameters.get(1));
		if ((index < 1) || (index > 4))
		{
			MOut.getForCommand(this).println("Gigabit switch Index out of range");
			return false;
		}
		return true;
	}

	public void runCommand() throws Exception
	{
		if (!isMaster)
		{
			printSlaveCMMUnavailableMessage(); 
			statusCode = 0x96;
			return;
		}		
		byte index = Byte.parseByte((String)preParameters.get(1));
		if (!isGigabitPresent(index))
		{
			MOut.getForCommand(this).println("Gigabit Switch " + index + " is not presented");
			statusCode = 0x97;
			return;
		}
		try
		{
			if (ipmiCMMOEMCommand.setGBResetToDefault(index))
			{
				MOut.getForCommand(this).println("Done");
				statusCode = 0;
			}
			else
			{
				MOut.getForCommand(this).println("Failed");
				statusCode = 0x95;
			}
		}
		catch (IPMIException ex)
		{
			MOut.getForCommand(this).println("Set GB reset to default failed");
			statusCode = 0x95;
		}
	}
}

/*
 * Shows or sets the clock of the connected CMM. With a parameter, the first one is parsed strictly
 * as "MM/dd/yyyy HH:mm:ss" and sent through setCMMTime. Without one, the command prints the CMM's
 * current time and the format hint.
 */
package com.velvera.ipmi.text;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CMMDateTimeCommand extends SuperBladeCommand{
	public boolean preValidate() {
		// This makes the same one-place shift of preParameters as the other CMM commands, so it
		// must run exactly once before runCommand.
		preParameters.remove(0);
		
		byte cmmIndex = Byte.parseByte( (String)preParameters.get(1) );
	
		if( cmmIndex < 1 || cmmIndex > 2 )
		{
			MOut.getForCommand(this).println("CMM Index out of range");
			return false;
		}
	
		return true;
	}
	public void runCommand() throws Exception
	{
		byte cmmIndex = Byte.parseByte( (String)preParameters.get(1) );
		if( isConnectToCMM( (int)cmmIndex - 1) == false)
		{
			MOut.getForCommand(this).println("This function is only available for the CMM connected");
			super.statusCode = 152;
			return;
		}
		Calendar cal;
	    if( parameters != null )
	    {
	    	cal = Calendar.getInstance();
			// Only parameters[0] is read, so the date and time must arrive as one quoted argument,
			// as the printed example shows.
			String time = parameters[0];
			SimpleDateFormat formatter;
			try
			{
		        formatter = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss" );
		        // Non-lenient parsing rejects "13/01/2020 10:00:00" with status 147 instead of
		        // rolling it into the next year.
		        formatter.setLenient(false);
		        // The string is read in the JVM's default time zone, and the Calendar carries that
		        // instant.
		        cal.setTime(formatter.parse(time));
			}
			catch(ParseException pe)
			{
				MOut.getForCommand(this).println("Format error! " + pe.getMessage());
				MOut.getForCommand(this).println("Format: MM/dd/yyyy HH:mm:ss");
				MOut.getForCommand(this).println("Example:\"05/07/2007 17:17:06\" (with double quote)");
				super.statusCode = 147;
				return;
			}
			if( ipmiCMMOEMCommand.setCMMTime( cal ) )
			{
				MOut.getForCommand(this).println("Done");
				super.statusCode = 0;
			}
			else 
			{
				MOut.getForCommand(this).println("Failed");
				super.statusCode = 149;
			}
	    }
	    else
	    {
	    	MOut.getForCommand(this).println( ipmiCMMOEMCommand.getCMMTime() );
	    	MOut.getForCommand(this).println("\n(Data time format for setting: \"MM/dd/yyyy HH:mm:ss\")");
	    	super.statusCode = 0;
	    }
	}
}

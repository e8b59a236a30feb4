/*
 * Reads or sets the blade mode of the CMM this session is connected to. Exactly one numeric
 * parameter, 0 or 1, sets the mode. With no parameters or several, the command reads the mode and
 * prints "Enterprise Blade Mode" for 0 or "Office Blade Mode" for 1.
 */
package com.velvera.ipmi.text;

public class CMMBladeModeCommand extends SuperBladeCommand{

	public boolean preValidate() {
		// Dropping the first pre-parameter shifts the CMM index into position 1, where runCommand
		// also reads it. Calling preValidate twice would shift the list again.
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
		// The 1-based CMM index becomes 0-based, and only the CMM this session reaches may be
		// changed; any other gives 152.
		if( isConnectToCMM( (int)cmmIndex - 1) == false)
		{
			MOut.getForCommand(this).println("This function is only available for the CMM connected");
			super.statusCode = 152;
			return;
		}
		// Two or more parameters do not set anything; they fall through to the read branch.
		if( parameters != null && parameters.length == 1)
		{
			String modeS = parameters[0];
			byte mode = 0;
			try
			{
				mode = Byte.parseByte(modeS);
			}
			catch( NumberFormatException nbe)
			{
				super.statusCode = 182;
				MOut.getForCommand(this).print("Parameter invalid");
				return;
			}
			
			// "01" parses to 1 and is accepted, while "2" or "-1" gives 182.
			if( mode > 1 || mode < 0) 
			{
				super.statusCode = 182;
				MOut.getForCommand(this).print("Parameter invalid");
				return;
			}
			if( ipmiCMMOEMCommand.setBladeMode( mode ))
			{
				MOut.getForCommand(this).print("Done");
				super.statusCode = 0;
			}
			else
			{
				MOut.getForCommand(this).print("Failed");
				super.statusCode = 149;
			}
		}
		else
		{
			byte mode = ipmiCMMOEMCommand.getBladeMode();
			switch( mode )
			{
			case 0:
				MOut.getForCommand(this).println("Enterprise Blade Mode");
				break;
			case 1:
				MOut.getForCommand(this).println("Office Blade Mode");
				break;
			default:
				MOut.getForCommand(this).println("Unknown");
				break;
			}
			super.statusCode = 0;
		}
	}
}

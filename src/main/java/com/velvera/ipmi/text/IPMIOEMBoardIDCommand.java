/*
 * Sets or shows the board product ID. With exactly two arguments, each is parsed as hexadecimal
 * into one byte and sent with setProductID. Otherwise the model bytes are printed in hex, and if
 * the first argument is name the model name follows. Status 0 means success, 149 a failed write,
 * 147 a bad hex value, and 153 a device without this command.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIOEMCommand;

public class IPMIOEMBoardIDCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
		
		IPMIOEMCommand cmd = new IPMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());

		if ((this.parameters != null) && ( this.parameters.length == 2 ))
		{
			byte [] _data = new byte[2];
			try
			{
				// The parsed int is narrowed to one byte, e.g. "1a" gives 0x1A.
				_data[0] = (byte) Integer.parseInt(parameters[0],16);
				_data[1] = (byte) Integer.parseInt(parameters[1],16);
				boolean ret = cmd.setProductID(_data);
				if(ret == true)
				{
					MOut.getForCommand(this).println("Done");
					statusCode = 0;
				} else
				{
					MOut.getForCommand(this).println("Failed");
					statusCode = 149;
				}
			}
			catch(NumberFormatException ex)
			{
				MOut.getForCommand(this).println(ex.getMessage());
				statusCode = 147;
			}
		} else
		{	byte [] _data = cmd.getBoardModelByte();
			if( _data!= null)
			{
				MOut.getForCommand(this).println(ByteUtility.bytesToHex(_data));
				statusCode = 0;

				// Any other single argument, like no argument at all, prints only the hex bytes.
				if ((this.parameters != null) && ( this.parameters[0].equalsIgnoreCase("name") == true))
				{
					String name = cmd.getBoardModel();
					if( name != null )
					{
						MOut.getForCommand(this).println(name);
						statusCode = 0;
					}
				}
			} else {
				MOut.getForCommand(this).println("This device does not support this OEM command");
				statusCode = 153;
			}
		}

	}
}

/*
 * Cold-resets a CMM over IPMI, but only when a connection to the requested CMM index (1 or 2) is
 * reported. Success or failure of the reset becomes status 0 or 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIGlobalCommand;

public class CMMResetCommand extends SuperBladeCommand
{
	@Override
	public boolean preValidate()
	{
		preParameters.remove(0);
		byte cmm_index = Byte.parseByte(preParameters.get(1));
		if (cmm_index >= 1 && cmm_index <= 2)
			return true;
		MOut.getForCommand(this).println("CMM Index out of range");
		return false;
	}
	@Override
	public void runCommand() throws Exception
	{
		// Unlike the network commands, there is no GUID bypass here: the connection to this index
		// is the only gate.
		boolean connect = isConnectToCMM(Byte.parseByte(preParameters.get(1)) - 1);
		if (!connect) 
		{
			MOut.getForCommand(this).println("This function is only available for the CMM connected");
			statusCode = 152;
			return;
		}
		IPMIGlobalCommand cmd = new IPMIGlobalCommand(null);
		cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		// coldReset reports success as a boolean, and a thrown exception leaves runCommand
		// uncaught.
		if (cmd.coldReset()) 
		{
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
		} 
		else 
		{
			MOut.getForCommand(this).println("Failed");
			statusCode = 149;
		}
	}
}

/*
 * Asks a CMM to synchronise its configuration over IPMI. It passes four checks in order before
 * doing so: a connection to the given index (else 152), master role (else 150), and support for
 * backup and restore (else 150). A false result from the sync gives 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMCommand;

public class CMMSyncfgCommand extends SuperBladeCommand 
{
	public CMMSyncfgCommand()
	{
		// Master checking is turned on at construction, so isMaster is read here without being set
		// in this class.
		super.setMasterCheckingRequired(true);
	}	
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
		boolean connect = isConnectToCMM(Byte.parseByte(preParameters.get(1)) - 1);
		if (!connect) 
		{
			MOut.getForCommand(this).println("This function is only available for the CMM connected");
			statusCode = 152;
			return;
		}
		// The role is checked after the connection test, so an unconnected CMM reports 152 even
		// when it is not master.
		if(!isMaster) 
		{
			printSlaveCMMUnavailableMessage();
			statusCode = 150;
			return;
		}
		IPMIOEMCommand cmd = new IPMIOEMCommand(null);
		cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		try 
		{
			if(!cmd.isBackupAndRestoreFuncExist()) 
			{
				MOut.getForCommand(this).println("Not a supported command");
				statusCode = 150;
				return;
			}
		} 
		catch (Exception ex) 
		{
			MOut.getForCommand(this).println("Not a supported command");
			statusCode = 150;
			return;
		}
		// Exceptions from the sync call itself are not caught here and leave runCommand.
		if(cmd.syncCMMCoinfiguration()) 
		{
			MOut.getForCommand(this).println("done");
			statusCode = 0;
		}
		else 
		{
			MOut.getForCommand(this).println("failed");
			statusCode = 149;
		}
	}
}

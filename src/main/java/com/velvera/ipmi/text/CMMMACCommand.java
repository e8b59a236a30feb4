/*
 * Shows or changes the MAC address of a CMM over IPMI, following the same gate, read and write
 * steps as the IP and gateway commands. Only the validation differs: it uses the MAC format test
 * and refuses the all-zero address.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;

public class CMMMACCommand extends SuperBladeCommand 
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
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		boolean isCMMGUID = IPMIMessagingCommand.isMicroBladeCMMGUID(guid);
		boolean isCMMGUID_64MB = IPMIMessagingCommand.isMicroBladeCMM64MBGUID(guid);
		boolean isCMMGUID_AST2600 = IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(guid);
		
		if ((!isCMMGUID) && (!isCMMGUID_64MB) && (!isCMMGUID_AST2600) && (!isConnectToCMM(Byte.parseByte(preParameters.get(1)) - 1))) 
		{
			MOut.getForCommand(this).println("This function is only available for the CMM connected");
			statusCode = 152;
			return;
		}
		IPMILanCommand netcmd = new IPMILanCommand(null);
		netcmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		if (parameters == null || parameters.length != 1)
		{
			String mac = netcmd.getMAC();
			MOut.getForCommand(this).println(mac);
			statusCode = 0;
			return;
		}
		String mac = parameters[0];
		// Status 147 marks input that is refused before anything is sent to the CMM.
		if (!IPMILanCommand.isMacAddress(mac)) 
		{
			MOut.getForCommand(this).println("MAC format error!");
			statusCode = 147;
			return;
		}
		// The comparison is on exact text, so only this spelling of the all-zero address is caught
		// here.
		if (mac.equals("00:00:00:00:00:00")) 
		{
			MOut.getForCommand(this).println("MAC cannot be 00:00:00:00:00:00!");
			statusCode = 147;
			return;
		}
		String oldValue = netcmd.getMAC();
		if (netcmd.setMAC(mac)) 
		{
			MOut.getForCommand(this).println("old MAC:" + oldValue);
			MOut.getForCommand(this).println("new MAC:" + mac);
			statusCode = 0;
		}
		else 
		{
			// On failure the unchanged value is printed on its own, without the old/new labels
			// used on success.
			MOut.getForCommand(this).println(oldValue);
			MOut.getForCommand(this).println("Update MAC failed");
			statusCode = 149;
		}
	}
}

/*
 * Shows or changes the IP address of a CMM over IPMI, in the same steps as the gateway command.
 * preValidate shifts the pre-parameters and range-checks the CMM index, and runCommand gates on
 * CMM GUID or connection before it reads or writes through an IPMILanCommand.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;

public class CMMIPCommand extends SuperBladeCommand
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
		// The LAN command is built with no interface and is then given the CMM OEM command's
		// interface, so its reads and writes go through that interface.
		netcmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		// A null or empty array, or two or more values, selects read mode, which always ends with
		// status 0.
		if (parameters == null || parameters.length != 1)
		{
			String ip = netcmd.getIP();
			MOut.getForCommand(this).println(ip);
			statusCode = 0;
			return;
		}
		String ip = parameters[0];
		if (!IPMILanCommand.isIPAddress(ip)) 
		{
			MOut.getForCommand(this).println("IP format error!");
			statusCode = 147;
			return;
		}
		// This is checked after the format test, and like a format error it ends with 147.
		if (ip.equals("0.0.0.0")) 
		{
			MOut.getForCommand(this).println("IP cannot be 0.0.0.0!");
			statusCode = 147;
			return;
		}
		String oldValue = netcmd.getIP();
		if (netcmd.setIP(ip)) 
		{
			MOut.getForCommand(this).println("old IP:" + oldValue);
			MOut.getForCommand(this).println("new IP:" + ip);
			statusCode = 0;
		} 
		else 
		{
			MOut.getForCommand(this).println(oldValue);
			MOut.getForCommand(this).println("Update IP failed");
			statusCode = 149;
		}
	}
}

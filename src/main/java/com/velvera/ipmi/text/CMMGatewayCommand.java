/*
 * Shows or changes the gateway address of a CMM over IPMI. preValidate must run before runCommand:
 * it drops pre-parameter 0 and checks the CMM index that then sits at position 1, which runCommand
 * reads again. runCommand first requires a CMM GUID or a connection to that index. It then prints
 * the gateway for any argument count other than one, or validates the single value given and
 * writes it.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;

public class CMMGatewayCommand extends SuperBladeCommand 
{
	@Override
	public boolean preValidate()
	{
		preParameters.remove(0);
		// Byte.parseByte throws NumberFormatException for text that is not a whole number in
		// -128..127, and only 1 and 2 pass, so "3" prints the range error.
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
		
		// Short-circuit evaluation means the connection check runs only when the GUID matches none
		// of the three CMM kinds; the 1-based index is made 0-based, so "2" asks about index 1.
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
			String gateway = netcmd.getGatewayIP();
			MOut.getForCommand(this).println(gateway);
			statusCode = 0;
			return;
		}
		String gateway = parameters[0];
		if (!IPMILanCommand.isIPAddress(gateway)) 
		{
			MOut.getForCommand(this).println("Gateway format error!");
			statusCode = 147;
			return;
		}
		if (gateway.equals("0.0.0.0")) 
		{
			MOut.getForCommand(this).println("Gateway cannot be 0.0.0.0!");
			statusCode = 147;
			return;
		}
		// The old value is read before the write so it can be printed on both outcomes; a refused
		// write ends with 149.
		String oldValue = netcmd.getGatewayIP();
		if (netcmd.setGatewayIP(gateway)) 
		{
			MOut.getForCommand(this).println("old Gateway:" + oldValue);
			MOut.getForCommand(this).println("new Gateway:" + gateway);
			statusCode = 0;
		} else 
		{
			MOut.getForCommand(this).println(oldValue);
			MOut.getForCommand(this).println("Update Gateway failed");
			statusCode = 149;
		}
	}
}

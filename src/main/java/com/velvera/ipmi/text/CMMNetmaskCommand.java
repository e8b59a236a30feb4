/*
 * Shows or changes the subnet mask of a CMM over IPMI. After the shared index and connection gate
 * it validates a single argument three ways: the IP format test, refusal of the all-zero address,
 * and a bit test that the mask's set bits form one unbroken run from the top. Only then does it
 * write and report the old and new values.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;

public class CMMNetmaskCommand extends SuperBladeCommand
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
			String netmask = netcmd.getSubnetMask();
			MOut.getForCommand(this).println(netmask);
			statusCode = 0;
			return;
		}
		String netmask = parameters[0];
		if (!IPMILanCommand.isIPAddress(netmask)) 
		{
			MOut.getForCommand(this).println("Netmask format error!");
			statusCode = 147;
			return;
		}
		if (netmask.equals("0.0.0.0")) 
		{
			MOut.getForCommand(this).println("Netmask cannot be 0.0.0.0!");
			statusCode = 147;
			return;
		}
		/* Netmask checking */
		int intNetmask = ByteUtility.ipToInt(netmask);
		// x & -x keeps only the lowest set bit, so for 0xFFFFFF00 this gives 0x100.
		int negNetmask = (0 - intNetmask) & intNetmask;
		// Subtracting one fills every bit below it (0xFF). OR-ing that with the mask gives -1 only
		// when the set bits run unbroken up to bit 31, so 0xFFFFFF00 passes while 0xFF00FF00 gives
		// 0xFF00FFFF and fails. A zero int would also pass, since 0 - 1 is -1, which is why the
		// all-zero string is refused first.
		if(((negNetmask - 1) | intNetmask) != -1)
		{
			MOut.getForCommand(this).println("Wrong netmask!");
			statusCode = 147;
			return;
		}
		String oldValue = netcmd.getSubnetMask();
		if (netcmd.setSubnetMask(netmask)) 
		{
			MOut.getForCommand(this).println("old Netmask:" + oldValue);
			MOut.getForCommand(this).println("new Netmask:" + netmask);
			statusCode = 0;
		} 
		else 
		{
			MOut.getForCommand(this).println(oldValue);
			MOut.getForCommand(this).println("Update Netmask failed");
			statusCode = 149;
		}
	}
}

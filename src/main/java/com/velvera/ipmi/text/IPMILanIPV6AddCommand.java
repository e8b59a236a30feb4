/*
 * Adds a static IPv6 address at a given slot. preValidate must run first: it checks for two or
 * three arguments, stores the slot id in index and an optional prefix length in prefix, and
 * rejects addresses StunnelUtility.isIPv6 does not accept. runCommand then checks lockdown and the
 * IP protocol, bounds the slot by the device maximum, normalizes the address to standard form and
 * calls addIPv6Address.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.stunnel.StunnelUtility;

/**
 * add ipv6 address
 */
public class IPMILanIPV6AddCommand extends SuperBladeCommand
{
	int index;
	/**
	 * Prefix length used when no third argument is given.
	 */
	int prefix = 64;
	@Override
	public boolean preValidate(){	
		if(parameters == null || !(parameters.length ==2 || parameters.length ==3)){
			printUsage();
			return false;
		}
		try 
		{
			index = Integer.parseInt(parameters[0]);
		} 
		catch (NumberFormatException ex) 
		{
			MOut.getForCommand(this).println("Invalid id");
			return false;
		}
	
	
		if (!StunnelUtility.isIPv6(parameters[1]))
		{
			MOut.getForCommand(this).println("Not a valid IPv6 address.");
			MOut.getForCommand(this).println("You may try standard IPv6 address format:");
			MOut.getForCommand(this).println("0000:0000:0000:0000:0000:0000:0000:0000");
			return false;
		}
	
		// prefix length
		if (parameters.length == 3)
		{
			try
			{
				prefix = Integer.parseInt(parameters[2]);
				// Allowed prefix lengths are 1 to 128; 0 or 129 is refused.
				if (prefix <1 || prefix >128){
					MOut.getForCommand(this).println("Invalid prefix");
					return false;
				}
				else{
					return true;
				}
			} 
			catch (NumberFormatException ex) 
			{
				MOut.getForCommand(this).println("Invalid prefix");
				return false;
			}
		}
		return true;
	}
	@Override
	public void runCommand() throws Exception
	{
		if (checkIfSystemLockdown())
			return;
		IPMILanCommand lanCommand = new IPMILanCommand(null);
		lanCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		if (lanCommand.getIPProtocol() == 0) // IPv4 only
		{
			MOut.getForCommand(this).println("Current protocol is IPv4 only");
			statusCode = 156;
			return;
		}
		int max = lanCommand.getMaxStaticIPv6Number();
		// Slots run from 0 to max-1: if the device reports 16, ids 0 to 15 pass and 16 is refused
		// with 147.
		if (index < 0 || index >= max)
		{
			MOut.getForCommand(this).println("ID must <= " + (max-1));
			statusCode = 147;
			return;
		}
		String ipv6Address = parameters[1];
		if (!lanCommand.isStandardIPv6Address(parameters[1])){
			ipv6Address = lanCommand.StandardIPv6Converter(parameters[1]);
		}
		// The casts keep the low 8 bits, so prefix 128 is sent as 0x80.
		if (lanCommand.addIPv6Address((byte)index, ipv6Address, (byte)prefix))
		{
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
		}
		else
		{
			MOut.getForCommand(this).println("Fail");
			statusCode = 148;
		}	
	}
	public void printUsage(){
		MOut.getForCommand(this).println("Usage: ipmi lan ipv6 add <id> <ip> [prefix]");
	}


}

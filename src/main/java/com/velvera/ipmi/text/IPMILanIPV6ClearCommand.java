/*
 * Removes the static IPv6 address at one slot. preValidate must run first to parse the single id
 * argument into index. runCommand then checks lockdown and the IP protocol, bounds the id by the
 * device maximum and calls removeIPv6Address, reporting 0 on success and 148 on failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;

/**
 * clear ipv6 address
 */
public class IPMILanIPV6ClearCommand extends SuperBladeCommand
{
	int index;
	@Override
	public boolean preValidate(){
		if(parameters == null || parameters.length !=1){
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
		// Valid ids are 0 to max-1; with a reported maximum of 16, id 16 or -1 gives status 147.
		if ( index < 0 || index >= max)
		{
			MOut.getForCommand(this).println( "ID must <= " + (max-1));
			statusCode = 147;
			return;
		}
		byte id = (byte)index;
		if (lanCommand.removeIPv6Address(id))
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
	public void printUsage()
	{
		MOut.getForCommand(this).println("Usage: ipmi lan ipv6 clear <id>");
	}

} // end of IPMILanIPV6ClearCommand class

/*
 * Lists the static FindCommand.foundDevice map as rows of IP and firmware type in insertion order,
 * or clears it when the only parameter is "clear".
 */
package com.velvera.ipmi.text;

import java.util.Iterator;

public class FoundCommand extends Command
{

	@Override
	public void execute()
	{
		if(this.parameters!=null && this.parameters.length==1)
		{
			// Clearing touches only this map, not the found-host buffer or found.ser, and leaves
			// statusCode unchanged.
			if(this.parameters[0].equalsIgnoreCase("clear"))
			{
				FindCommand.foundDevice.clear();
				MOut.G(this).println("Done");
				return;
			}
		}
		
		if(FindCommand.foundDevice.keySet().size()==0)
		{
			MOut.G(this).println("No IPMI Device found! Please use find command to discover IPMI device");
			this.statusCode = 0;
			return;
		}
		
		String format = "  %-20s \t %-20s\n";
		Iterator<String> ips = FindCommand.foundDevice.keySet().iterator();
		while (ips.hasNext()) 
		{
			String ip = ips.next();
			MOut.G(this).printf(format, new Object[]{ip,FindCommand.foundDevice.get(ip)});
		}
		MOut.G(this).print(FindCommand.foundDevice.keySet().size()+" IPMI device(s) found. ");
		this.statusCode = 0;
	}
	
	
	
}

/*
 * Reports or sets IPv6 auto configuration. preValidate sets mode to 99 as a query marker, or to 0
 * or 1 when exactly one valid argument is given. runCommand relies on that value: it refuses
 * IPv4-only setups with 156, then either prints the current auto-config state or writes the new
 * flag together with the current IPv6 DHCP mode.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMIpv6Command;

/**
 * Query/Set IPv6 auto configuration
 */
public class IPMILanIPV6AutoConfigCommand extends SuperBladeCommand
{
	int mode ;
	@Override
	public boolean preValidate()
	{		
		// Resetting mode on each call keeps a value from a previous call from carrying over.
		mode = 99 ;
		// More than one argument is not rejected; it leaves mode at 99 and becomes a query.
		if (parameters !=null && parameters.length == 1){
			
			try{
				mode = Integer.parseInt(parameters[0]);
			} catch (NumberFormatException ex){
				MOut.getForCommand(this).println("Invalid parameters");
				MOut.getForCommand(this).println("Usage: ipmi lan ipv6 autoconfig [off:0|on:1]");
				return false;
			}
			if (mode!=0 && mode!=1){
				MOut.getForCommand(this).println("Usage: ipmi lan ipv6 autoconfig [off:0|on:1]");
				return false;
			}
		}
		
		return true;
	}
	
    @Override
    public void runCommand() throws Exception
    {
        IPMILanCommand lanCmd = new IPMILanCommand(null);
        lanCmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        if(lanCmd.getIPProtocol() == 0){ // IPv4 only
			MOut.getForCommand(this).println("Current protocol is IPv4 only");
			statusCode = 156; 
			return;
		}
        IPMIOEMIpv6Command ipmiIpv6Command = new IPMIOEMIpv6Command(null);
        ipmiIpv6Command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface()); 
        if(mode == 0 || mode == 1 ){
        	if (checkIfSystemLockdown())
        		return;
        	// The current DHCP mode is read back and passed in, so the request carries the
        	// existing DHCP mode alongside the new flag.
        	int ipv6DHCPMode = ipmiIpv6Command.getIPV6DHCPMode();
        	if( ipmiIpv6Command.setIPV6Network(ipv6DHCPMode,mode==0?false:true)){
        		MOut.getForCommand(this).println("Done");
        		statusCode = 0;
        	}
        	else{
        		// Per the messages, DHCP mode 1 forbids turning auto config off and mode 2 forbids
        		// turning it on; these hints come in addition to the Fail line.
        		if( mode == 0 && ipv6DHCPMode == 1 )
        			MOut.getForCommand(this).println("Disable auto config is not allowed when IPv6 DHCP is in stateful mode");
        		if(mode == 1 && ipv6DHCPMode == 2)
        			MOut.getForCommand(this).println("Enable auto config is not allowed when IPv6 DHCP is in disabled mode");
        		MOut.getForCommand(this).println("Fail");
        		statusCode = 149;
        	}
        }else
        {
        	if (ipmiIpv6Command.isAutoConfig()){
        		MOut.getForCommand(this).println("Auto configuration is currently enabled");
        	}
        	else{
        		MOut.getForCommand(this).println("Auto configuration is currently disabled");
        	}
        	statusCode = 0;
        	return;
        }
		    
    } // end of runCommand
	
} // end of IPMILanIPV6AutoConfigCommand class

/*
 * Queries or sets the primary and secondary DNS server addresses through IPMIAMIOEMCommand, after
 * checking the system GUID. runCommand first reads the GUID and returns 153 unless one of the four
 * GUID checks accepts it. Exactly two arguments then select the set path and anything else the
 * query path. The set path checks the lockdown state, validates both addresses and calls
 * setDNSServer; the query path is printDNSServer, which sets statusCode itself.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIAMIOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;

/**
 * Query/Set DNS Server IP address
 */
public class IPMILanDNSCommand extends SuperBladeCommand
{
    public IPMILanDNSCommand(){
    }

    @Override
    public void runCommand() throws Exception{

    	// check if it is supported
        IPMIMessagingCommand cmd1 = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface());
        byte[] guid = cmd1.getSystemGUID();
        // The GUID check precedes everything else, so even a plain query on an unrecognised device
        // ends with 153.
        if(!IPMIMessagingCommand.isAMIAspeedGUID(guid) &&
           !IPMIMessagingCommand.isAMIGUID(guid) &&
           !IPMIMessagingCommand.isAMISIMBLGUID(guid) &&
           !IPMIMessagingCommand.isAMIX9GUID(guid)) {
        	 MOut.getForCommand(this).println("This command is not supported.");
             statusCode = 153;
             return;
        }
        
        IPMIAMIOEMCommand ipmiCmd = new IPMIAMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
        if(parameters == null || parameters.length != 2) {
            printDNSServer(ipmiCmd);
		    return;
        }
	    if (checkIfSystemLockdown())
		    return;

        String primaryDNS = parameters[0];
        String secondaryDNS = parameters[1];
        // check if IP is valid.
        if(!IPMILanCommand.isIPAddress(primaryDNS)){
            MOut.getForCommand(this).println("Primary DNS IP format error!");
            statusCode = 147;
            return;
        }
        if(!IPMILanCommand.isIPAddress(secondaryDNS)){
            MOut.getForCommand(this).println("Secondary DNS IP format error!");
            statusCode = 147;
            return;
        }

        boolean success = ipmiCmd.setDNSServer(primaryDNS,secondaryDNS);

        if(success){
            MOut.getForCommand(this).println("Done");
            statusCode = 0;
        } else{
            MOut.getForCommand(this).println("Failed");
            statusCode = 149;
        }
    } // end of runCommand

    private void printDNSServer(IPMIAMIOEMCommand cmd){
        try{
            // The array is read at indexes 0 and 1; only IPMIException is turned into status 149,
            // and other exceptions leave the method.
            String[] ips = cmd.getDNSServer();
            MOut.getForCommand(this).println("Primary DNS   :" + ips[0]);
            MOut.getForCommand(this).println("Secondary DNS :" + ips[1]);
            statusCode = 0;
        }catch(IPMIException ie){
            MOut.getForCommand(this).println("Failed to get DNS server!");
            statusCode = 149;
        }
    }
    
} // end of IPMILanDNSCommand class

/*
 * Queries or sets the default gateway IP through an IPMILanCommand bound to the interface of
 * ipmiCMMOEMCommand. With no arguments or several it prints the current gateway. With one it
 * checks lockdown, the address format and the DHCP state, then reads the old gateway, writes the
 * new one and prints both.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.MessageCenter;

/**
 * Query/Set Gateway IP address
 */
public class IPMILanGatewayCommand extends SuperBladeCommand
{
    public IPMILanGatewayCommand(){
    }

    @Override
    public void runCommand() throws Exception{
        IPMILanCommand lanCmd = new IPMILanCommand(null);
        lanCmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        
        if(parameters == null || parameters.length != 1) {
            String gateway = lanCmd.getGatewayIP();
            if(gateway != null){
                MOut.getForCommand(this).println(gateway);
                statusCode = 0;
            } else{
                // A null gateway means the read failed; the text shown is whatever MessageCenter
                // holds, and status is 148.
                MOut.getForCommand(this).println(MessageCenter.getInstance().getMessage());
                statusCode = 148;
            }
		    return;
        }
	    if (checkIfSystemLockdown())
		    return;

        String gateway = parameters[0];
        // check if IP is valid.
        if(!lanCmd.isIPAddress(gateway)){
            MOut.getForCommand(this).println("Gateway format error!");
            statusCode = 147;
            return;
        }

        // Gateway can only be set when DHCP is disabled
        if(isDHCPEnabled(lanCmd)){
            MOut.getForCommand(this).println("It is not allow to set gateway when DHCP is enalbed");
            statusCode = 147;
            return;
        }
        // The old value is read only after validation, so it reflects the gateway just before this
        // write; on failure it is printed alone.
        String oldGW = lanCmd.getGatewayIP();
        // set gateway
        boolean success = lanCmd.setGatewayIP(gateway);
        
        if(success){
            MOut.getForCommand(this).println("old Gateway:" + oldGW);
            MOut.getForCommand(this).println("new Gateway:" + gateway);
            statusCode = 0;
        } else{
            MOut.getForCommand(this).println(oldGW);
            MOut.getForCommand(this).println("Update Gateway failed");
            statusCode = 149;
        }
    } // end of runCommand

    boolean isDHCPEnabled(IPMILanCommand lanCmd){
        byte type = lanCmd.getLanSettingType();

        // An unrecognised setting type prints a notice and returns false, so a gateway write is
        // still attempted.
        switch(type){
            case 2: // dynamic
                return true;
            case 1: // static
                return false;
            default:
                MOut.getForCommand(this).println("unknown LAN setting");
                return false;
        } // end of switch
    } // end of isDHCPEnabled
}

/*
 * Queries or switches the LAN address source between DHCP and static through an IPMILanCommand on
 * the interface of ipmiCMMOEMCommand. Without exactly one argument it prints the current setting;
 * "enable" writes setting type 2 and "disable" writes 1, then the setting is re-read and printed
 * on success.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;

/**
 * Query/Set DHCP status
 */
public class IPMILanDHCPCommand extends SuperBladeCommand
{
    public IPMILanDHCPCommand(){
    }

    @Override
    public void runCommand(){
        IPMILanCommand lanCmd = new IPMILanCommand(null);
        lanCmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        
        if(parameters == null || parameters.length != 1) {
            printDHCPStatus(lanCmd);
            statusCode = 0;
		    return;
        }
	    // The lockdown check guards only the write path; queries still run when it returns true.
	    if (checkIfSystemLockdown())
		    return;

        String param = parameters[0];
        boolean success = true;
        if(param.equalsIgnoreCase("enable")){
            success = lanCmd.setLanSettingType((byte) 2);
        }else if(param.equalsIgnoreCase("disable")){
            success = lanCmd.setLanSettingType((byte) 1);
        }else{
            // Any other word, e.g. "on", is rejected with 147 before anything is written to the
            // device.
            MOut.getForCommand(this).println("Parameter error!");
            statusCode = 147;
            return;
        }
        if(success){
            MOut.getForCommand(this).println("Done");
            printDHCPStatus(lanCmd);
            statusCode = 0;
        } else{
            MOut.getForCommand(this).println("Failed");
            statusCode = 149;
        }
    } // end of runCommand

    private void printDHCPStatus(IPMILanCommand lanCmd){
        byte type = lanCmd.getLanSettingType();
        // Values other than 1 and 2 are reported as unknown rather than failing; statusCode is
        // left to the caller.
        switch(type){
            case 2: // dynamic
                MOut.getForCommand(this).println("DHCP enabled");
                break;
            case 1: // static
                MOut.getForCommand(this).println("static IP enabled");
                break;
            default:
                MOut.getForCommand(this).println("unknown LAN setting");
                break;
        }
    }
} // end of IPMILanDHCPCommand class

/*
 * Queries or toggles BMC-generated gratuitous ARPs through an IPMILanCommand bound to the
 * interface of ipmiCMMOEMCommand. Anything other than exactly one argument prints the current
 * state with status 0. "on" or "off", in any case, sets it after the lockdown check and re-prints
 * the state on success.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;

/**
 * Control BMC-Generated Gratuitous ARP.
 */
public class IPMILanARPCommand extends SuperBladeCommand
{
    public IPMILanARPCommand(){
    }

    @Override
    public void runCommand() throws Exception{
        IPMILanCommand lanCmd = new IPMILanCommand(null);
        lanCmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        
        // Two or more arguments also fall into this query path rather than being rejected.
        if(parameters == null || parameters.length != 1){
            printARPStatus(lanCmd);
            statusCode = 0;
            return;
        }
        if (checkIfSystemLockdown())
            return;

        String param = parameters[0];
        boolean success = true;
        if(param.equalsIgnoreCase("on")){
            success = lanCmd.setBMCGeneratedARP(true);
        }else if(param.equalsIgnoreCase("off")){
            success = lanCmd.setBMCGeneratedARP(false);
        }else{
            MOut.getForCommand(this).println("Parameter error!");
            statusCode = 147;
            return;
        }
        if(success){
            MOut.getForCommand(this).println("Done");
            printARPStatus(lanCmd);
            statusCode = 0;
        } else{
            MOut.getForCommand(this).println("Failed");
            statusCode = 149;
        }
    } // end of runCommand

    private void printARPStatus(IPMILanCommand lanCmd){
        byte bmcgenArp = lanCmd.getBMCGeneratedARP();
        // Only bit 0 of the returned byte decides enabled or disabled; other bits are ignored.
        if((bmcgenArp & 1) == 0){
            MOut.getForCommand(this).println("BMC-generated Gratuitous ARPs disabled");
        } else{
            MOut.getForCommand(this).println("BMC-generated Gratuitous ARPs enabled");
        }
    }
} // end of IPMILanARPCommand class

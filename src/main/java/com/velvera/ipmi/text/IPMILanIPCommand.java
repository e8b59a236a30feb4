package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.MessageCenter;

/**
 * Query/Set IP address
 */
public class IPMILanIPCommand extends SuperBladeCommand
{
    public IPMILanIPCommand(){
    }

    @Override
    public void runCommand() throws Exception{
        IPMILanCommand lanCmd = new IPMILanCommand(null);
        lanCmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        
        if(parameters == null || parameters.length != 1) {
            String gateway = lanCmd.getIP();
            if(gateway != null){
                MOut.getForCommand(this).println(gateway);
                statusCode = 0;
            } else{
                MOut.getForCommand(this).println(MessageCenter.getInstance().getMessage());
                statusCode = 148;
            }
		    return;
        }
	    if (checkIfSystemLockdown())
		    return;

        String ip = parameters[0];
        // check if IP is valid.
        if(!lanCmd.isIPAddress(ip)){
            MOut.getForCommand(this).println("IP format error!");
            statusCode = 147;
            return;
        }
                
        // The all-zero address is refused by exact string comparison, after the format check has
        // already accepted it.
        if(ip.equals("0.0.0.0")){
            MOut.getForCommand(this).println("IP cannot be 0.0.0.0!");
            statusCode = 147;
            return;
        }

        // IP can only be set when DHCP is disabled
        if(isDHCPEnabled(lanCmd)){
            MOut.getForCommand(this).println("It is not allow to set IP when DHCP is enalbed");
            statusCode = 147;
            return;
        }
        // set IP when DHCP is disabled
        if(lanCmd.getLanSettingType() == 2){
            MOut.getForCommand(this).println("IP can not be changed because DHCP is enabled.");
            statusCode = 146;
            return;
        }
        String oldIp = lanCmd.getIP();
        
        boolean success = lanCmd.setIP(ip);
        if(success){
            MOut.getForCommand(this).println("old IP:" + oldIp);
            MOut.getForCommand(this).println("new IP:" + ip);
            statusCode = 0;
        } else{
            // On failure the address read before the write is printed, followed by the failure
            // message.
            MOut.getForCommand(this).println(oldIp);
            MOut.getForCommand(this).println("Update IP failed");
            statusCode = 149;
        }
    } // end of runCommand

    boolean isDHCPEnabled(IPMILanCommand lanCmd){
        byte type = lanCmd.getLanSettingType();

        // Type 2 counts as DHCP; 1 and any unknown value count as not DHCP, the latter after
        // printing a notice.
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

/*
 * Reports or toggles whether NTP is enabled, using the OEM web-setting command. preValidate
 * accepts either no argument or "enable"/"disable" in any case. runCommand reads the NTP settings
 * block and either prints byte 0 as Disable/Enable, or rewrites byte 0 and sends the whole block
 * back so the other settings keep the values just read. Which write call is used depends on
 * whether the block reports automatic daylight-saving support.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMIOEMNTPStateCommand extends IPMIX10OEMWebSettingAbstractCommand{

    private final static byte NTPSetting = 0x00;	
    @Override
    public boolean preValidate() {
        if((parameters != null) && (!parameters[0].equalsIgnoreCase("enable") && !parameters[0].equalsIgnoreCase("disable"))){
            MOut.getForCommand(this).println("Parameter error!");
            MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ntp state [enable|disable]");
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        if(!isX10CFGSupported()){
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = IPMIExitCode.NotSupportedModel;
            return;
        }

        IPMIOEMWebSettingCommand ipmiOEMWebSettingCommand = new IPMIOEMWebSettingCommand(ipmiCMMOEMCommand.getIPMIInterface());
        // The block is read before branching so that both modes use it; the set path edits it in
        // place.
        byte[] ntpDateTime = ipmiOEMWebSettingCommand.getNTPDateTime(NTPSetting);

        if(parameters==null) {
            MOut.getForCommand(this).println(ntpDateTime[0]==0 ? "Disable" : "Enable");
            statusCode = IPMIExitCode.NoError;
        } else {
            if (checkIfSystemLockdown()) return;
        	
            // Support is judged from the block as it was read, before byte 0 is changed.
            boolean autoDSTSupport = ipmiOEMWebSettingCommand.isAutoDSTSupport(ntpDateTime);

            if(parameters[0].equalsIgnoreCase("enable")) {
                ntpDateTime[0] = 1;
            } else if(parameters[0].equalsIgnoreCase("disable")) {
                ntpDateTime[0] = 0;
            }

        	// Blocks reporting auto-DST support are written with setNewNTPSettings, and an
        	// IPMIException there becomes "Failed". With the other call, exceptions propagate to
        	// the caller.
        	if (autoDSTSupport) {
        		try {
    	            ipmiOEMWebSettingCommand.setNewNTPSettings(ntpDateTime);
                    
                    MOut.getForCommand(this).println("Done");
                    statusCode = IPMIExitCode.NoError;
    			} catch (IPMIException e) {
    				MOut.getForCommand(this).println("Failed");
    				statusCode = IPMIExitCode.CommandExecuteFailed;
    			}
        	} else {
        		ipmiOEMWebSettingCommand.setNTPDateTime(NTPSetting, ntpDateTime);
        		MOut.getForCommand(this).println("Done");
        		statusCode = IPMIExitCode.NoError;
        	}
        }
    }

}

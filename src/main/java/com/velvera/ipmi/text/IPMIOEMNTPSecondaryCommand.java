/*
 * Shows or sets the secondary NTP server through the OEM web-setting IPMI command. With no
 * parameter it prints the stored secondary entry as text. With one parameter it checks, in this
 * order, the address form, model support, lockdown and the NTP enabled flag, and writes only if
 * all pass.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMIOEMNTPSecondaryCommand extends IPMIX10OEMWebSettingAbstractCommand{

    /**
     * Selects the general NTP settings block, whose byte 0 is the enabled flag.
     */
    private final static byte NTPSetting = 0x00;
    private final static byte SecondaryNTP = 0x02;

    @Override
    public void runCommand() throws Exception {
        // The address check runs before the model check, so a malformed argument reports
        // ParameterError even on an unsupported device.
        if((parameters != null) &&
                (IPMILanCommand.isIPAddress(parameters[0])==false) &&
                (IPMILanCommand.isValidateDomain(parameters[0])==false) &&
                (!parameters[0].equalsIgnoreCase("localhost"))){
            //neither ip nor domain
            MOut.getForCommand(this).println("It is illegal IPv4 address or domain name!");
            statusCode = IPMIExitCode.ParameterError;
            return;
        }
        if(!isX10CFGSupported()){
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = IPMIExitCode.NotSupportedModel;
            return;
        }
        
        IPMIOEMWebSettingCommand ipmiOEMWebSettingCommand = new IPMIOEMWebSettingCommand(ipmiCMMOEMCommand.getIPMIInterface());
        if(parameters==null) {//show secondary NTP server
            byte[] buf = ipmiOEMWebSettingCommand.getNTPDateTime(SecondaryNTP);
            MOut.getForCommand(this).println(new String(buf));
        } else {//set secondary NTP server
            if(checkIfSystemLockdown()) return;
            
            byte[] ntpDateTime = ipmiOEMWebSettingCommand.getNTPDateTime(NTPSetting);
            // Only a byte 0 equal to 1 counts as enabled; any other value refuses the write.
            if(ntpDateTime[0] != 1){
                MOut.getForCommand(this).println("Setting secondary NTP Server is failed, because NTP status is disabled.");
                statusCode = IPMIExitCode.CommandExecuteFailed;
                return;
            }
            // The buffer is one byte longer than the copied characters, so the payload ends in a
            // zero byte; for example "ntp1.lan" gives 9 bytes.
            byte[] ntpData = new byte[parameters[0].length()+1];			
            System.arraycopy(parameters[0].getBytes(), 0, ntpData, 0, parameters[0].length());
            ipmiOEMWebSettingCommand.setNTPDateTime(SecondaryNTP,ntpData);
            
            MOut.getForCommand(this).println("Done");
        }
        statusCode = IPMIExitCode.NoError;

    }
}

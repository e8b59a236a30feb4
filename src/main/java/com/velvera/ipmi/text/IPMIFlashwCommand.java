/*
 * Flashes X8 AMI BMC firmware (.ima) over the current IPMI interface using
 * IPMIAMIYAFUCommand.flashFlow. preValidate accepts an optional second parameter that must be 0 or
 * 1 and stores it in preserveConfig. runCommand passes that value to the flash as a byte, but only
 * after the system GUID matches one of four AMI recognizers. Start and end times are printed
 * around the flash and a fixed one-minute wait, and statusCode becomes 0, 149, or 153 for an
 * unsupported device.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIAMIYAFUCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.LogUtil;

public class IPMIFlashwCommand extends SuperBladeCommand {
    /**
     * Per the usage text, 1 keeps the configuration and 0 doesn't. It is reset to 1 on every
     * validation, and any parameters after the second are ignored.
     */
    int preserveConfig = 1;


    public void usage() {
        MOut.getForCommand(this).println("flashw <filename> [Preserve_opt]");
        MOut.getForCommand(this).println("Preserve option");
        MOut.getForCommand(this).println("0: Do not preserve config");
        MOut.getForCommand(this).println("1: Preserve config [deafult option]");
    }
    
    public IPMIFlashwCommand() {
                
    }
    
    @Override
    public boolean preValidate() {
        
        preserveConfig = 1;
        if (parameters == null) {
            MOut.getForCommand(this).println("firmware filename is needed");            
            MOut.getForCommand(this).println("");
            usage();
            return false;
        }

        if(parameters.length > 1){
            String optPreserve;
            int preserve;
            
            optPreserve = parameters[1];
            
            try {
                    
                // A word such as -cfg fails parsing here. A number such as 2 parses but is
                // rejected by the range test just below.
                preserve = Integer.parseInt(optPreserve);            	
                preserveConfig = preserve;
            } catch (NumberFormatException nfe) {
                MOut.getForCommand(this).println("Invalid preserve config value [0|1]");
                return false;
            }
            
            if((preserveConfig != 0) && (preserveConfig != 1)){
                MOut.getForCommand(this).println("Invalid preserve config value [0|1]");
                return false;
            }
        }
        
        return true;
        
    }

    /**
     * Returns true if any of the four AMI GUID tests matches, and false otherwise.
     */
    public boolean checkIfSupportedDevice() {
        
        IPMIMessagingCommand imc = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface());
        
        byte[] guid = imc.getSystemGUID();
        
        if (IPMIMessagingCommand.isAMIGUID(guid)) {
            return true;
        }
            
        if (IPMIMessagingCommand.isAMIAddOnGUID(guid)) {
            return true;
        }

        if (IPMIMessagingCommand.isAMIOnBoardGUID(guid)) {
            return true;
        }
            
        if (IPMIMessagingCommand.isAMISIMBLGUID(guid)) {
            return true;
        }
        
        return false;
        
    }

    
    @Override
    public void runCommand() throws Exception {
                
        if (!checkIfSupportedDevice()) {
            MOut.getForCommand(this).println("Not a supported device");
            MOut.getForCommand(this).println("This command is used for updating X8 BMC firmware (*.ima)");
            statusCode = 153;
            return;
        }
        
        
       IPMIAMIYAFUCommand cmd = new IPMIAMIYAFUCommand(null);
       cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
    
       MOut.getForCommand(this).println("Start Time = " + LogUtil.getSystemDateTime());
       
       cmd.setMOut(MOut.getForCommand(this));
       // flashFlow gets three fixed true flags and the validated preserve value, which is 0 or 1
       // cast to a byte.
       boolean flag = cmd.flashFlow(parameters[0], true, true, true, (byte)preserveConfig);
       MOut.getForCommand(this).println("Please wait for 1 minute ...");
       // The one-minute wait runs whether or not the flash succeeded. An interrupt only ends the
       // wait early; it doesn't fail the command.
       try { Thread.sleep(60000); } catch (InterruptedException e) { }
       MOut.getForCommand(this).println("End Time =" +  LogUtil.getSystemDateTime());
       
       if (flag) {
            statusCode = 0;
       } else {
           statusCode = 149;
       }
 
    }
    
}

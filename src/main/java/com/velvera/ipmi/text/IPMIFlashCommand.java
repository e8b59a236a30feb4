/*
 * Flashes SIM or CMM firmware. preValidate only demands a filename. runCommand checks the system
 * GUID against seven device-family tests, then passes the file to
 * IPMIRaritanOEMCommand.flashFirmwareWithMessage over the same IPMI interface. statusCode becomes
 * 0 on success, 149 on a failed flash and 153 when the GUID matches none of the tests.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIRaritanOEMCommand;

public class IPMIFlashCommand extends SuperBladeCommand {
    
    public IPMIFlashCommand() {
                
    }
    
    @Override
    public boolean preValidate() {
        
        // Only the presence of a filename is checked; unlike the sibling flash commands, this one
        // doesn't test whether the file exists.
        if (parameters == null) {
            MOut.getForCommand(this).println("firmware filename is needed");            
            return false;
        }
        
        return true;
        
    }

    /**
     * Returns true at the first GUID test that matches and false if none does, so the order of the
     * tests doesn't change the result.
     */
    public boolean checkIfSupportedDevice() {
        
        IPMIMessagingCommand imc = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface());
        
        byte[] guid = imc.getSystemGUID();
        if (IPMIMessagingCommand.isCMMGUID(guid)) {
            return true;
        }
        
        if (IPMIMessagingCommand.isNormalBladeCMMGUID(guid)) {
            return true;
        }
        
        if (IPMIMessagingCommand.isOfficeBladeCMMGUID(guid)) {
            return true;
        }
        
        if (IPMIMessagingCommand.isPepperconGUID(guid)) {
            return true;
        }
        
        if (IPMIMessagingCommand.isPepperconNoneKVMGUID(guid)) {
            return true;
        }

        if (IPMIMessagingCommand.isSIMBL(guid)) {
            return true;
        }

        if (IPMIMessagingCommand.isTwinBladeCMMGUID(guid)) {
            return true;
        }
        
        return false;
        
    }

    
    @Override
    public void runCommand() throws Exception {
                
        if (!checkIfSupportedDevice()) {
            MOut.getForCommand(this).println("Not a supported device");
            MOut.getForCommand(this).println("This command is used for updating SIM and CMM firmware");
            statusCode = 153;
            return;
        }

       // The command is built with null, then given this command's IPMI interface and output, so
       // it uses the same connection and prints to the same place.
       IPMIRaritanOEMCommand cmd = new IPMIRaritanOEMCommand(null);
       cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
    
       cmd.setMOut(MOut.getForCommand(this));
       boolean flag = cmd.flashFirmwareWithMessage(parameters[0]);
        
        // A failure adds a retry hint before status 149 is set below.
        if (!flag)
            MOut.getForCommand(this).println(" Failed (Please retry)");
        
        if (flag) {
            statusCode = 0;
        } else {
            statusCode = 149;
        }
        
    }

}

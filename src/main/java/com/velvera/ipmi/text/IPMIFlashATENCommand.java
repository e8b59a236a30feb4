/*
 * Flashes BMC firmware from a local .bin file to a device whose system GUID passes the ATEN check,
 * or prints the version stored in that file. preValidate runs first: it resets isPreserve and
 * options, then fills them from the parameters. runCommand reads both fields and checks the GUID
 * over the IPMI interface. It then either calls showFirmwareVer, or hands the file, the
 * connection's IP, user name and password, and isPreserve to ATENFlash. statusCode ends as 0 after
 * a successful flash or a version display, 153 for an unsupported device and 149 when the flash
 * reports failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ATENFlash;
import com.velvera.ipmi.IPMIMessagingCommand;

import java.io.File;

public class IPMIFlashATENCommand extends SuperBladeCommand {
    
    /**
     * Preserve value passed to ATENFlash.flash. It defaults to 1 and is replaced only by a second
     * parameter that parses as an integer.
     */
    int isPreserve = 1;
    String options;
    

    public IPMIFlashATENCommand() {
                
    }
    
    @Override
    public boolean preValidate() {
        // Both fields are reset on every validation, so values from an earlier run of the same
        // object don't carry over.
        options = null;
        isPreserve = 1;
        
        if (parameters == null) {
            MOut.getForCommand(this).println("firmware filename is needed");            
            return false;
        }
        if (!new File(parameters[0]).isFile()) {
            MOut.getForCommand(this).println("File(" + parameters[0] + ") not found");
            return false;
        }
        if (parameters.length > 1) {
            
            try {
                // A non-numeric second parameter, such as -ver, is ignored here, and isPreserve
                // keeps 1.
                isPreserve = Integer.parseInt(parameters[1]);
            } catch (Exception e) {
                
            }
            
        }
        // With only the filename, options stays null and runCommand goes straight to
        // flashing. The loop starts at index 1, so the preserve value is part of the text searched
        // for "-ver".
        if (parameters.length > 1) {
            for (int i = 1; i < parameters.length; i++) {
            options += parameters[i] + " ";
            }
        }        
        return true;
    }
    
        
    /**
     * Reads the system GUID through the CMM OEM command's IPMI interface and accepts only a GUID
     * that isATENGUID recognizes.
     */
    public boolean checkIfSupportedDevice() {
        
        IPMIMessagingCommand imc = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface());
        
        byte[] guid = imc.getSystemGUID();
        
        if (IPMIMessagingCommand.isATENGUID(guid)) {
            return true;
        }
            
        return false;
        
    }

    
    @Override
    public void runCommand() throws Exception {
        
        // The device check comes before the -ver test, so even reading a file's version needs a
        // supported device on the connection.
        if (!checkIfSupportedDevice()) {
            MOut.getForCommand(this).println("Not a supported device");
            MOut.getForCommand(this).println("This command is used for updating X8 and X9 BMC firmware (*.bin)");
            statusCode = 153;
            return;
        }
        
        
        if (options != null) {
            if (options.toLowerCase().indexOf("-ver") != -1) {
                showFirmwareVer(parameters[0]);
                return;
            }
        }
        
       
        ATENFlash flash = new ATENFlash();
        
        
        // ATENFlash prints its progress to the same output as this command.
        flash.setMOut(MOut.getForCommand(this));
        
        
        MOut.getForCommand(this).println("**************************************************************");
        MOut.getForCommand(this).println("WARNING!");
        MOut.getForCommand(this).println("Firmware upgrade must not be interrupted once it is started.");
        
        MOut.getForCommand(this).println("Once you get error after Upgrading, please use local KCS tool");
        MOut.getForCommand(this).println("for recovery.(DOS:dupdate.exe, Linux:lupdate or ");
        MOut.getForCommand(this).println("Windows:wupdate.exe ) ");
        MOut.getForCommand(this).println("**************************************************************");
               
        // The last four arguments are fixed here; only the file, the credentials and isPreserve
        // vary between runs.
        boolean flag = flash.flash(config.getIp(), config.getUserName(), config.getPassword(), parameters[0], isPreserve, false, 0, false);
        
        if (flag) {
            statusCode = 0;
        } else {
            statusCode = 149;
        }
 
    }
    
    /**
     * Prints the version read from the firmware file, or the exception's message if reading fails.
     * Either way statusCode is set to 0, so a failed read is not reported through the status.
     */
    public void showFirmwareVer(String firmwareFile)
    {
        ATENFlash flash = new ATENFlash();
        
        try {

            
            String ver = flash.checkFirmwareVersion(firmwareFile);
            
            
            MOut.getForCommand(this).println(ver);
                           
        } catch (Exception e) {
            MOut.getForCommand(this).println(e.getMessage());

        }

        statusCode = 0;
               
    }


    
}

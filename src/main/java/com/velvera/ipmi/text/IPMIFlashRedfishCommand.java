/*
 * Flashes BMC firmware through Redfish for boards recognized by a long chain of system GUID
 * checks. preValidate resets four preserve and backup settings, then sets them from the option
 * words after the filename. runCommand turns those settings into a JSON update payload, closes the
 * IPMI session and hands config, the file and the payload to RedfishFlash. The lockdown check runs
 * before the GUID check, and both run before the session is closed. statusCode is 0 on success,
 * 149 on failure and 153 for an unsupported device.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.redfish.RedfishFlash;

import java.io.File;

public class IPMIFlashRedfishCommand extends SuperBladeCommand {
    /**
     * These three flags are concatenated into the payload, so their values appear there as the
     * JSON literals true or false.
     */
    boolean preserveCFG = false;
    boolean preserveSDR = false;
    boolean preserveSSL = false;
    /**
     * Kept as the text "true" or "false" rather than a boolean and inserted unquoted, so in the
     * payload it also reads as a JSON boolean.
     */
    String backupImage = "false";



    public IPMIFlashRedfishCommand() {
    }

    @Override
    public boolean preValidate() {
        // options starts empty, so the concatenation below yields only the option words. The flags
        // are reset so that a reused object starts with nothing preserved.
        String options="";
        preserveCFG = preserveSDR = preserveSSL = false;
        backupImage = "false";
        if (parameters == null) {
            MOut.getForCommand(this).println("Firmware filename is needed");
            MOut.getForCommand(this).println("");
            MOut.getForCommand(this).println("ipmi flashrf <filename> [Preserve_opt]");
            MOut.getForCommand(this).println("Preserve option");
            MOut.getForCommand(this).println("-cfg             Preserve Configuration");
            MOut.getForCommand(this).println("-sdr             Preserve SDR");
            MOut.getForCommand(this).println("-ssl             Preserve SSL certificate");
            MOut.getForCommand(this).println("-backup          Backup image (Rot only)");
            return false;
        }

        // The path must name a regular file; a directory or a missing path fails here with the
        // not-found message.
        if (parameters != null && !(new File(parameters[0]).isFile())) {
            MOut.getForCommand(this).println("File(" + parameters[0] + ") not found");
            return false;
        }

        // Matching is case-insensitive and by substring. For example, "-SDR -ssl" sets both
        // preserveSDR and preserveSSL, and unknown words are ignored.
        if (parameters.length > 1){
            // Each word after the filename is appended with a trailing space. For example, the
            // words -cfg and -ssl give "-cfg -ssl ".
            for (int i = 1; i<parameters.length;i++)
                options += parameters[i] + " ";

            // Each test is independent, so several words set several flags, and one confirmation
            // line is printed per flag found.
            if(options.toLowerCase().indexOf("-cfg") != -1) {
                MOut.getForCommand(this).println("Option: preserve CFG");
                preserveCFG = true;
            }

            if(options.toLowerCase().indexOf("-sdr") != -1) {
                MOut.getForCommand(this).println("Option: preserve SDR");
                preserveSDR = true;
            }

            if(options.toLowerCase().indexOf("-ssl") != -1) {
                MOut.getForCommand(this).println("Option: preserve SSL");
                preserveSSL = true;
            }

            if(options.toLowerCase().indexOf("-backup") != -1) {
                MOut.getForCommand(this).println("Option: Backup image");
                backupImage = "true";
            }
        }

        return true;

    }

    @Override
    public void runCommand() throws Exception {
        // When checkIfSystemLockdown reports true, the method returns before any device query and
        // leaves statusCode and the session untouched.
        if (checkIfSystemLockdown())
            return;

        if (!checkIfSupportedDevice()) {
            MOut.getForCommand(this).println("Not a supported device");
            statusCode = 153;
            return;
        }
        // Only the four settings vary in this payload; the target manager and the Immediate apply
        // time are fixed. With -sdr alone, the BMC section reads PreserveCfg false, PreserveSdr
        // true, PreserveSsl false and BackupBMC false.
        String payload="{\"Targets\":[\"/redfish/v1/Managers/1\"],\r\n" +
                       "\"@Redfish.OperationApplyTime\":\"Immediate\",\r\n" +
                       "\"Oem\":{\"Supermicro\":{\"BMC\":{\"PreserveCfg\":"+ preserveCFG +",\r\n" +
                                                          "\"PreserveSdr\":" + preserveSDR + ",\r\n" +
                                                          "\"PreserveSsl\":" + preserveSSL + ",\r\n" +
                                                          "\"BackupBMC\":" + backupImage + "}}}}";

        MOut.getForCommand(this).println("**************************************************************");
        MOut.getForCommand(this).println("WARNING!");
        MOut.getForCommand(this).println("Firmware upgrade must not be interrupted once it is started.");
        MOut.getForCommand(this).println("Once you get error after Upgrading, please use local KCS tool");
        MOut.getForCommand(this).println("for recovery.");
        MOut.getForCommand(this).println("**************************************************************");

        boolean flag;

        // The IPMI session is closed only after the lockdown check, the device check and the
        // warning, so that early returns leave it open.
        sessionController.closeSession();

        RedfishFlash flash = new RedfishFlash();
        flash.setMOut(MOut.getForCommand(this));

        // RedfishFlash receives the whole connection config rather than the IPMI session. Its
        // boolean result alone decides between status 0 and 149.
        flag = flash.flash(config, parameters[0], payload);

        if (flag) {
            statusCode = 0;
        } else {
            statusCode = 149;
        }

        // Reached only on the path that ran the flash; the early returns above skip this call.
        ignoreSessionClose(true);
    }

    /**
     * Reads the system GUID once and tries each recognizer in turn, returning true at the first
     * match and false when none matches. Supporting another board means adding another else-if
     * branch before the final else.
     */
    public boolean checkIfSupportedDevice() {
        IPMIMessagingCommand imc = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface());

        byte[] guid = imc.getSystemGUID();
        if (IPMIMessagingCommand.isX12GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isX12RoTGUID(guid))
            return true;
        else if (IPMIMessagingCommand.isX12RoTHW2GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isH12RoTGUID(guid))
            return true;
        else if (IPMIMessagingCommand.isH13ROTMAC12GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isH13ROTMAC34GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isAST2600GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isAST2600HW1GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isAST2600NonRoTGUID(guid))
            return true;
        else if (IPMIMessagingCommand.isB12RoTHW1GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isB12AST2600GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isB13AST2600RoTGUID(guid))
            return true;
        else if (IPMIMessagingCommand.isB14AST2600RoT20GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isB3SD1GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isB3ST1GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isB4SA1GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isX12DGOGUID(guid))
            return true;
        else if (IPMIMessagingCommand.isH12SSFFGUID(guid))
            return true;
        else if (IPMIMessagingCommand.isH12SSFRGUID(guid))
            return true;
        else if (IPMIMessagingCommand.isH12SSGGUID(guid))
            return true;
        else if (IPMIMessagingCommand.isB12AST2600MAC1GUID(guid))
            return true;
	else if (IPMIMessagingCommand.isAST2600HW1ROT20GUID(guid))
	    return true;
        else if (IPMIMessagingCommand.isM12GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isH13GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isX12AST2600NonRoT(guid))
            return true;
        else if (IPMIMessagingCommand.isX12AST2600NonRoTHW1(guid))
            return true;
        else if (IPMIMessagingCommand.isX12DSCGUID(guid))
            return true;
        else if (IPMIMessagingCommand.isX12DGQGUID(guid))
            return true;
      	else if (IPMIMessagingCommand.isH12DSGGUID(guid))
     	     return true;
 	else if (IPMIMessagingCommand.isHGIMEZZGUID(guid))
            return true;
        else if (IPMIMessagingCommand.isMicroBladeCMM64MBGUID(guid)) //mcbmc 64MB
            return true;
        else if (IPMIMessagingCommand.isX13ROTGUID(guid))
            return true;
        else if (IPMIMessagingCommand.isX13ROTMAC1GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isX13ROTHW1GUID(guid))
            return true;
        else if (IPMIMessagingCommand.isX13ROT8WAYSGUID(guid))
            return true;
        else if (IPMIMessagingCommand.isX12SPTGUID(guid))
            return true;
        else if (IPMIMessagingCommand.isX12DGUGUID(guid))
            return true;
        else if(IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(guid))
            return true;
	else if(IPMIMessagingCommand.isX13DeltaNextGUID(guid))
            return true;
        else if(IPMIMessagingCommand.isH13DeltaNextGUID(guid))
            return true;
        else if(IPMIMessagingCommand.isH13DeltaNextHW1GUID(guid))
            return true;
        else if(IPMIMessagingCommand.isH13AST2600HW1Rot20GUID(guid))
            return true;
        else if(IPMIMessagingCommand.isH13AST2600NonRoTGUID(guid))
            return true;
        else if(IPMIMessagingCommand.isH14AST2600ROT20HW2GUID(guid))
            return true;
        else if(IPMIMessagingCommand.isX13AST2600NonRoTGUID(guid))
            return true;
        else if(IPMIMessagingCommand.isX13AST2600NonRoTHW1GUID(guid))
            return true;
        else if(IPMIMessagingCommand.isX13AST2600ROT20LegoGUID(guid))
            return true;
        else if(IPMIMessagingCommand.isX13AST2600RoTSBBGUID(guid))
            return true;
        else if(IPMIMessagingCommand.isG1AST2600ROT20LegoGUID(guid))
            return true;
        else if(IPMIMessagingCommand.isJBOF2600GUID(guid))
            return true;
        else if(IPMIMessagingCommand.isX14AST2600ROT20HW1GUID(guid))
            return true;
        else if(IPMIMessagingCommand.isX14AST2600RoT20HW2GUID(guid))
            return true;
        else if(IPMIMessagingCommand.isX14AST2600RoT20GD3GUID(guid))
            return true;
        else if(IPMIMessagingCommand.isX14AST2600RoT20DCMHSGUID(guid))
            return true;
        else if(IPMIMessagingCommand.isX14AST2600RoT20MAC1GUID(guid))
            return true;
        else
            return false;
    }

}

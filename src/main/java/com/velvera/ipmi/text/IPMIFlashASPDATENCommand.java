/*
 * Flashes BMC firmware from a .bin file through ATENFlash, using the IP address and credentials in
 * config. preValidate checks the file and an optional preserve-config value of 0 or 1. It also
 * gathers every parameter after the file name into the options string. runCommand checks lockdown
 * and whether the GUID matches a supported board. It then reads flags from options by
 * case-insensitive substring search, and either shows the file's firmware version or runs the
 * flash.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ATENFlash;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIMessagingCommand;

import java.io.File;

public class IPMIFlashASPDATENCommand extends SuperBladeCommand {
	String options;
	/**
	 * Default 1 preserves configuration, matching the default that usage() prints.
	 */
	int preserveConfig = 1;
	boolean checkEqualVersion = false;
	/**
	 * Filled from the -w flags in runCommand and passed to ATENFlash.flash.
	 */
	int delayAfterUpdate = 0;
	boolean ssl = false;
	 
	public void usage() {
		MOut.getForCommand(this).println("flasha <filename> [Preserve_opt]");
		MOut.getForCommand(this).println("Preserve option (Supported fw v1.04 or later):");
		MOut.getForCommand(this).println("0: Do not preserve config");
		MOut.getForCommand(this).println("1: Preserve config [default option]");
	}

    @Override
    public boolean preValidate() {
    	// All option state is reset at each validation so values from an earlier run do not
    	// persist.
    	options = null;
    	checkEqualVersion = false;
    	delayAfterUpdate = 0;
    	preserveConfig = 1;
    	
        if(this.parameters==null) {
            MOut.getForCommand(this).println("Firmware filename is needed");
            MOut.getForCommand(this).println("");
            usage();
            return false;
        }
        
        String filename = this.parameters[0];
        File f = new File(filename);
        if(!f.isFile()){
            MOut.getForCommand(this).println("File("+filename+") not found");
            return false;
        }
        
        // The second parameter is always parsed as the preserve value, so flags such as -ver can
        // only follow it, as in "flasha fw.bin 1 -ver".
        if(this.parameters.length>1) {
        	String config = this.parameters[1];
        	int configValue = 0;
			try{
			    configValue = Integer.parseInt(config);
			    // The parsed value is stored before the 0/1 check below; a value like 2 is stored,
			    // then rejected.
			    preserveConfig = configValue;
			}catch(NumberFormatException ex){
			    MOut.getForCommand(this).println("Invalid preserve config value [0|1]");
			    return false;
			}
			
			if (configValue != 0 && configValue != 1) {
			    MOut.getForCommand(this).println("Invalid preserve config value [0|1]");
			    return false;
			}
		}
        
        // Collect the remaining arguments as options
        if(this.parameters.length>1) {
        	// Starts at index 1, so the preserve value is also part of options; each word is
        	// followed by one space.
        	for (int i=1; i<this.parameters.length; i++) {
            	options += this.parameters[i] + " ";
            }
        }

        return true;
    }

    public boolean checkIfSupportedDevice() {
    	IPMIInterface lan = ipmiCMMOEMCommand.getIPMIInterface();
        IPMIMessagingCommand imc = new IPMIMessagingCommand(lan);
        byte[] uuid = imc.getSystemGUID();
        // The device is supported if its system GUID matches any of these board checks.
        return IPMIMessagingCommand.isATENAspeedGUID(uuid) ||
        	   IPMIMessagingCommand.isMicroBladeCMMGUID(uuid) ||
        	   IPMIMessagingCommand.isMicroBladeNodeGUID(uuid) ||
        	   IPMIMessagingCommand.isATENSuperBladeGUID(uuid) ||
        	   IPMIMessagingCommand.isSAS3_946E90GUID(uuid) ||
        	   IPMIMessagingCommand.isAST2400GUID(uuid) ||
        	   IPMIMessagingCommand.isAST2500GUID(uuid) ||
        	   IPMIMessagingCommand.isCB3GUID(uuid) ||
        	   IPMIMessagingCommand.isP8DTUGUID(uuid) ||
        	   IPMIMessagingCommand.isPOWER9GUID(uuid) ||
        	   IPMIMessagingCommand.is8USuperBladeGUID(uuid) ||
        	   IPMIMessagingCommand.isAST2500HW1GUID(uuid) ||
        	   IPMIMessagingCommand.isH11GUID(uuid) ||
        	   IPMIMessagingCommand.isH12GUID(uuid) ||
        	   IPMIMessagingCommand.isNuvotonGUID(uuid) ||
        	   IPMIMessagingCommand.isX11RotGUID(uuid) ||
               IPMIMessagingCommand.isJBOF2500GUID(uuid) ||
               IPMIMessagingCommand.isJBOD2500GUID(uuid) ||
               IPMIMessagingCommand.isB3ST1GUID(uuid) ||
               IPMIMessagingCommand.isMicroBladeCMM64MBGUID(uuid);
    }
    
    @Override
    public void runCommand() throws Exception {
	    if (checkIfSystemLockdown()) {
	       	return;
	    }
	    
        if (!checkIfSupportedDevice()) {
            MOut.getForCommand(this).println("Not a supported device");
            MOut.getForCommand(this).println("This command is used for updating ASPEED BMC firmware (*.bin)");
            this.statusCode = 153;
            return;
        }
               
	    // -ver only reports the file's firmware version and returns without flashing;
	    // -checkequalversion is considered only when -ver is absent.
	    if (options != null && options.toLowerCase().indexOf("-ver") != -1) {
	    	showFirmwareVer(this.parameters[0]);
	 	    return;
	    } else if (options != null && options.toLowerCase().indexOf("-checkequalversion") != -1) {
	    	checkEqualVersion = true;
	    }
	    
	    // The -w checks run in order and each overwrites the last, so the largest N present wins;
	    // for example, "-w1 -w3" gives 180.
	    if (options != null && options.toLowerCase().indexOf("-w1") != -1) {
	    	delayAfterUpdate = 60;
	    }
	    if (options != null && options.toLowerCase().indexOf("-w2") != -1) {
	    	delayAfterUpdate = 120;
	    }
	    if (options != null && options.toLowerCase().indexOf("-w3") != -1) {
	    	delayAfterUpdate = 180;
	    }
	    if (options != null && options.toLowerCase().indexOf("-w4") != -1) {
	    	delayAfterUpdate = 240;
	    }
	    
	    // Reset before the check so ssl is on only when this run's options contain -ssl.
	    ssl = false;
	    if (options != null && options.toLowerCase().indexOf("-ssl") != -1) {
	    	ssl = true;
	    }
	    
	    ATENFlash flash = new ATENFlash();
         
        MOut.getForCommand(this).println("**************************************************************");
        MOut.getForCommand(this).println("WARNING!");
        MOut.getForCommand(this).println("Firmware upgrade must not be interrupted once it is started.");
        MOut.getForCommand(this).println("Once you get error after Upgrading, please use local KCS tool");
        MOut.getForCommand(this).println("for recovery.");
        MOut.getForCommand(this).println("**************************************************************");
	    
	    // ATENFlash prints its progress to the same output as this command.
	    flash.setMOut(MOut.getForCommand(this));

		// preserveConfig, checkEqualVersion, delayAfterUpdate and ssl all come from preValidate
		// and the option scan above.
		boolean ret = flash.flash(config.getIp(), config.getUserName(), config.getPassword(), this.parameters[0], preserveConfig, checkEqualVersion, delayAfterUpdate, ssl);
        this.statusCode = (ret?0:149);
    }
    
    /**
     * Reads the system GUID and asks ATENFlash to compare it with the file. The resulting message,
     * or the exception message, is printed, and statusCode is 0 in both cases.
     */
    public void showFirmwareVer(String filename) {
    	ATENFlash flash = new ATENFlash();
		IPMIInterface lan = ipmiCMMOEMCommand.getIPMIInterface();
        IPMIMessagingCommand imc = new IPMIMessagingCommand(lan);
        byte[] uuid = imc.getSystemGUID();
    	try {
    		String message = flash.checkFirmwareVersion(filename, uuid);
    		MOut.getForCommand(this).println(message);
		} catch (Exception e) {
			MOut.getForCommand(this).println(e.getMessage());
		}
    	
        this.statusCode = (0);
    }
}

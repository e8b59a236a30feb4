/*
 * Checks that a firmware file exists and reads preserve and backup options from the later
 * arguments. runCommand then picks a flash subcommand from the system GUID: flasha, flasharm or
 * flashrf. Each run method builds an argument array in subArgs, and flash parses it with Parser,
 * runs the resulting command with this command's config, and copies that command's status code.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;

import java.io.File;

public class IPMIUFlashCommand extends SuperBladeCommand {
	Parser parser;
	Command command;
	/**
	 * Both flags are reset to these defaults at the start of every preValidate.
	 */
	boolean isPreserve = true;
	String []subArgs;
	boolean backup = false;

	public boolean preValidate() {
		isPreserve = true;
		backup = false;
		if(parameters==null) {
			MOut.getForCommand(this).println("firmware filename is needed");
			return false;
		}
		if(!new File(parameters[0]).isFile()) {
			MOut.getForCommand(this).println("File("+parameters[0]+") not found");	
			return false;
		}
		if(parameters.length>=2) {
			// Any second argument other than "0" keeps preserve on. For example, "-backup" in
			// second place leaves preserve on and also sets backup.
			if(parameters[1].equals("0")) {
				isPreserve = false;
			}
			else {
				isPreserve = true;
			}
			for(int i=1; i<parameters.length; i++){
				// Case-insensitive substring match, so "-BACKUP" or "--backup" also set the flag.
				if(parameters[i].toLowerCase().indexOf("-backup")!=-1) {
					backup=true;
				}	
			}
		}
		return true;

	}
	
	public void runCommand() throws Exception {

		// Uses the GUID known for this IP first and falls back to querying it through the config.
		byte[] MacAddress = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		if(MacAddress==null) {
			MacAddress = IPMIMessagingCommand.getSystemGUIDbyConfig(config,3,0);
		}
        	if(IPMIMessagingCommand.isBeforeX12(MacAddress) && !IPMIMessagingCommand.isB12RoTHW1GUID(MacAddress) && !IPMIMessagingCommand.isB3ST1GUID(MacAddress) && !IPMIMessagingCommand.isHGIMEZZGUID(MacAddress)) {
			// The pre-X12 check runs first, so a GUID matching both it and an OpenBMC check takes
			// the flasha path unless it is one of the listed exclusions.
			runIPMIFlasha();
		}
		else if(IPMIMessagingCommand.isR12OpenBMCGUID(MacAddress) || IPMIMessagingCommand.isR12OpenBMCRoTGUID(MacAddress) || IPMIMessagingCommand.isR13OpenBMCGUID(MacAddress) || IPMIMessagingCommand.isX13OpenBMCGUID(MacAddress)) {
			runIPMIFlasharm();
		}
		else {
			runIPMIFlashrf();
		}
	}


	public void runIPMIFlasha() {
	    if(isPreserve) {
		// flasha gets a trailing "0" only when preserve is off; the backup flag is never passed on
		// this path.
		subArgs = new String[3];
		subArgs[0] = "ipmi";
		subArgs[1] = "flasha";
		subArgs[2] = parameters[0];
	    }
	    else {
		subArgs = new String[4];
		subArgs[0] = "ipmi";
		subArgs[1] = "flasha";
		subArgs[2] = parameters[0];
		subArgs[3] = "0";
	    }
		flash();
	}
	
	public void runIPMIFlasharm() {
		// flasharm ignores both the preserve and backup options.
		subArgs = new String[3];
		subArgs[0] = "ipmi";
		subArgs[1] = "flasharm";
		subArgs[2] = parameters[0];

		flash();
		// Set after flashing on the flasharm and flashrf paths, but not on the flasha path.
		ignoreSessionClose(true);
	}

	public void runIPMIFlashrf() {
		if(!isPreserve){
			if (backup){
				// Without preserve, flashrf gets only the file, plus -backup if requested. With
				// preserve it also gets -sdr -cfg -ssl, so "fw.bin" with no options becomes ipmi
				// flashrf fw.bin -sdr -cfg -ssl.
				subArgs = new String[4];	
				subArgs[0] = "ipmi";
				subArgs[1] = "flashrf";
				subArgs[2]  = parameters[0];
				subArgs[3] = "-backup";
			}
			else{
				subArgs = new String[3];	
				subArgs[0] = "ipmi";
				subArgs[1] = "flashrf";
				subArgs[2]  = parameters[0];
			}
		}
		else{
			if(backup){
				subArgs = new String[7];
				subArgs[0] = "ipmi";
				subArgs[1] = "flashrf";
				subArgs[2]  = parameters[0];
				subArgs[3]  = "-sdr";
				subArgs[4]  = "-cfg";
				subArgs[5]  = "-ssl";
				subArgs[6]  = "-backup";
			}
			else{
				subArgs = new String[6];
				subArgs[0] = "ipmi";
				subArgs[1] = "flashrf";
				subArgs[2]  = parameters[0];
				subArgs[3]  = "-sdr";
				subArgs[4]  = "-cfg";
				subArgs[5]  = "-ssl";
			}
		}
		flash();
		ignoreSessionClose(true);	
	}

	public void flash() {
		parser  = new Parser();
		try {
			// An incomplete parse leaves command unassigned; if it is still null, status 144 is
			// set below.
			command = parser.parse(parser.argumentRoot, subArgs);
		}
		catch(CommandIncompleteException e) {
			
		}

		if(command!=null) {

			command.setConfig(config);

			// Exceptions from execute are printed, and the status is then still read from the
			// command.
			try {
			    command.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}

			statusCode = command.getStatusCode();
		}
		else {
			statusCode = 144;
		}
	}


	public void printUsage() {
		MOut.getForCommand(this).println("ipmi uflash <filename> [Preserve_opt]");
		MOut.getForCommand(this).println("0: Do not preserve options");
		MOut.getForCommand(this).println("1: Preserve options");
	}
}

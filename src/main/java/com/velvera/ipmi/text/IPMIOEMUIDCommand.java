/*
 * Turns a UID LED on or off, or prints usage when no argument is given. preValidate maps the first
 * argument to the ON, OFF or NO_COMMAND code kept in subCommand, and runCommand later reads that
 * field after checking that the device reports a UID or has a GUID matching one of four recognised
 * kinds.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;

public class IPMIOEMUIDCommand extends SuperBladeCommand {
	public static final int ON = 0;
	public static final int OFF = 1;
	public static final int NO_COMMAND = 99;
	/**
	 * Stays -1 until preValidate runs; after that it holds ON, OFF or NO_COMMAND.
	 */
	private int subCommand = -1;

	@Override
	public String[] getSubCommandsForTabCompletion() {
		String[] cmds = {"on", "off"};
		return cmds;
	}
	
	@Override
	public boolean preValidate(){
		// user input a sub command
		if (parameters != null){ 
			// get sub command 
			if (parameters[0].equalsIgnoreCase("on")){
				subCommand =  ON;
			} else if ((parameters[0].equalsIgnoreCase("off"))){
				subCommand = OFF;
			} else {
				printUsage();
				return false;
			}			
		} else {
			subCommand = NO_COMMAND;
		}				
		return true;
	}
	
	public void printUsage(){					
		MOut.getForCommand(this).println("Available commands: on,off");
	}
	
	@Override
	public void runCommand() throws Exception {
		IPMIOEMCommand cmd = new IPMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
		IPMIMessagingCommand msgCmd = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface());
		byte[] guid = msgCmd.getSystemGUID();
		// A GUID match is a second route to support, so a device whose isUIDPresent() is false
		// still gets the LED command if its GUID matches any of these checks.
		boolean is7049IB5Support = (IPMIMessagingCommand.isAMIAddOnGUID(guid) || IPMIMessagingCommand.isAMIGUID(guid) || IPMIMessagingCommand.isAMIOnBoardGUID(guid) || IPMIMessagingCommand.isAMIX9GUID(guid));
		if (!cmd.isUIDPresent() && !is7049IB5Support) {
			MOut.getForCommand(this).println("This device does not support UID LED");
			// 0x99 marks hardware without the LED, distinct from the 0x95 used when the LED
			// command itself fails.
			statusCode = 0x99;
			return;
		}
		
		switch(subCommand) {
			case ON:
				if (cmd.enableUIDLED()) {
					MOut.getForCommand(this).println("Done");
					statusCode = 0;
				} else {
					MOut.getForCommand(this).println("Failed");
					statusCode = 0x95;
				}
				break;
			case OFF:
				if (cmd.disableUIDLED()) {
					MOut.getForCommand(this).println("Done");
					statusCode = 0;
				} else {
					MOut.getForCommand(this).println("Failed");
					statusCode = 0x95;
				}
				break;
			case NO_COMMAND:
				printUsage();
				statusCode = 0;
				break;
		}
	}
}

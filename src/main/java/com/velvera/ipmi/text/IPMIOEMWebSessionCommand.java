/*
 * Shows the web session timeout when given no argument; otherwise preValidate parses and
 * range-checks the minutes into session, and runCommand sends that value.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMCommand;

public class IPMIOEMWebSessionCommand extends SuperBladeCommand {
	
	byte session = 60; 

	@Override
	public boolean preValidate() {
		if (parameters != null) {
			try {
				// Byte.parseByte only accepts -128..127, so "200" lands in the catch and "31"
				// fails the range check; both print usage.
				session = Byte.parseByte(parameters[0]);
				if (session < 0 || session > 30) {
					printUsage();
					return false;
				}
			} catch (NumberFormatException e) {
				printUsage();
				return false;
			}			
		} 
		return true;
	}
	
	@Override
	public void runCommand() throws Exception {
		IPMIOEMCommand cmd = new IPMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
		if (parameters == null) {
			// The byte is cast to int so it prints as a plain number, for example "15 minute(s)".
			MOut.getForCommand(this).println("Current web session timeout :" + (int) cmd.getWebSessionTimeout() + " minute(s)");
		}
		else {
			if (cmd.setWebSessionTimeout(session)) {
				MOut.getForCommand(this).println("Setting web session done");			
			}
			else {
				MOut.getForCommand(this).println("Setting web session failed");
				statusCode = 0x95;
				return;
			}
		}
		statusCode = 0;
	}
	
	public void printUsage(){
		MOut.getForCommand(this).println("Usage: ipmi oem webSession [timeout] ");		
		MOut.getForCommand(this).println("Timeout: 0~30 in minutes. 0 means no timeout.");
	}
}

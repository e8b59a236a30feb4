/*
 * Reads or sets system lockdown. preValidate maps a first argument of on or off to status byte 1
 * or 0, and prints usage for anything else. runCommand queries the state when there are no
 * parameters and otherwise sets it, relying on preValidate having filled status first.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.SystemLockdownCommand;

public class IPMIOEMSystemlockdownCommand extends SuperBladeCommand
{
	/**
	 * Stays 0, meaning off, unless preValidate saw on.
	 */
	byte status = 0;

	@Override
	public boolean preValidate() {
		if(parameters != null){
			if(parameters[0].equalsIgnoreCase("on"))
				status = 0x01;
			else if(parameters[0].equalsIgnoreCase("off"))
				status = 0x0;
			else{
				printUsage();
				return false;
			}
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception 
	{
		SystemLockdownCommand command = new SystemLockdownCommand(ipmiCMMOEMCommand.getIPMIInterface());
		
		if(parameters == null)
		{
			try
			{
				// Any exception from the query is reported as an unsupported device with status
				// 153.
				if(command.isSystemLocked())
					MOut.getForCommand(this).println("System lockdown status: On");
				else
					MOut.getForCommand(this).println("System lockdown status: Off");
				statusCode = 0;
			} catch (Exception e)
			{
				MOut.getForCommand(this).println("This device is not supported");
				statusCode = 153;
			}
		}else
		{
			LicenseManager licenseManager = new LicenseManager(ipmiCMMOEMCommand.getIPMIInterface(), config);
			// Setting requires the license check to pass; otherwise status 155 is set and nothing
			// is sent.
			if(!licenseManager.checkIfDCMSLicenseExist())
			{
				MOut.getForCommand(this).println("The node product key needs to be activated for this device");
				statusCode = 155;
				
				return; 
			}

			// A false result prints Fail with status 149; exceptions from the set call are not
			// caught here.
			if(command.setSystemLocked(status))
			{
				MOut.getForCommand(this).println("Done");
				statusCode = 0;
			}
			else
			{
				MOut.getForCommand(this).println("Fail");
				statusCode = 149;				
			}
		}
			
	}

	public void printUsage()
	{
		MOut.getForCommand(this).println("Usage: ipmi oem systemlockdown <on|off>");
	}
}

/*
 * Prints the firmware version of a connected CMM chosen by index 1 or 2. A missing connection
 * gives 152, and every other outcome that returns normally gives 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIRaritanOEMCommand;

public class CMMVersionCommand extends SuperBladeCommand
{
	@Override
	public boolean preValidate()
	{
		preParameters.remove(0);
		byte cmm_index = Byte.parseByte(preParameters.get(1));
		if (cmm_index >= 1 && cmm_index <= 2)
			return true;
		MOut.getForCommand(this).println("CMM Index out of range");
		return false;
	}
	@Override
	public void runCommand() throws Exception
	{
		boolean connect = isConnectToCMM(Byte.parseByte(preParameters.get(1)) - 1);
		if (!connect) 
		{
			MOut.getForCommand(this).println("This function is only available for the CMM connected");
			statusCode = 152;
			return;
		}
		IPMIRaritanOEMCommand ver = new IPMIRaritanOEMCommand(null);
		ver.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		// The version is read through the CMM OEM command's interface, and whatever string comes
		// back is printed with status 0, since there is no failure branch.
		String fw = ver.getFirmwareVersionFromIPMI(1);
		MOut.getForCommand(this).println("Version:" + fw);
		statusCode = 0;
	}
}

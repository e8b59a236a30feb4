/*
 * Downloads a file through the BMC file command, using a numeric target index and a filename.
 * preValidate only checks that two parameters exist and that the first parses as a byte.
 * runCommand may first confirm a project license, then requires an activated product key for
 * targets 2, 3 and 4. It sets status 0 or 0x95 from the download result.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIBMCFileCommand;
import com.velvera.ipmi.lic.License;

public class GeneralFileDownloadCommand extends SuperBladeCommand
{

	@Override
	public boolean preValidate()
	{
		if(parameters != null && parameters.length >= 2)
		{
			try
			{
				// The parsed value is thrown away; this only rejects text outside the byte range,
				// such as "200", or text that is not a number.
				Byte.parseByte(parameters[0]);
			}
			catch(NumberFormatException e)
			{
				MOut.getForCommand(this).println("index should be a number");
				return false;
			}
		}
		else
		{
			MOut.getForCommand(this).println("Usage: ipmi oem generalfiledownload <index> <filename>");
			return false;
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception
	{
		if(GlobalDefine.OOB_PROJECT_TWITTER_BYPASS)
			License.confirmIsTwitterOEMProject(config);
		byte updateTarget = Byte.parseByte(parameters[0]);
		if(updateTarget == 2 ||
				updateTarget == 3 ||
				updateTarget == 4)
		{
			// When the key check reports that no key is active, the method returns without
			// downloading and without touching statusCode.
			if(checkIfSWProductKeyNotActivated())
				return;
		}
		IPMIBMCFileCommand ipmiBMCFileCommand = new IPMIBMCFileCommand(ipmiCMMOEMCommand.getIPMIInterface());
		boolean success = ipmiBMCFileCommand.generalFileDownload(updateTarget, parameters[1]);
		if(success)
			statusCode = 0;
		else
			statusCode = 0x95;
	}
}

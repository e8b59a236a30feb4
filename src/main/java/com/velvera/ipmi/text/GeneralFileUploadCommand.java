/*
 * Uploads a local file to a numbered target through the BMC file command. preValidate requires
 * both parameters, an existing regular file and a byte-sized index. runCommand may confirm a
 * project license and requires an activated product key for targets 2 and 4. It then reports
 * status 0 or 0x95 from the upload result.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIBMCFileCommand;
import com.velvera.ipmi.lic.License;

import java.io.File;

public class GeneralFileUploadCommand extends SuperBladeCommand
{
	@Override
    public boolean preValidate()
    {
        // The file and the index are checked here, so the parses in runCommand do not throw.
        if (parameters == null || parameters.length < 2)
        {
            MOut.getForCommand(this).println("Filename is needed");
            return false;
        }
        else
        {
	        File f = new File(parameters[1]);
	        // isFile is false for a directory as well as for a missing path, so both get the
	        // not-found message.
	        if (!f.isFile())
	        {
	            MOut.getForCommand(this).println("File(" + parameters[1] + ") not found");
	            return false;
	        }
	        try
	        {
	            Byte.parseByte(parameters[0]);
	        }
	        catch (NumberFormatException e)
	        {
	            MOut.getForCommand(this).println("Index(" + parameters[0] + ") must be a number");
	            return false;
	        }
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
				updateTarget == 4)
		{
			// If the key is not active, the method returns before the upload and leaves statusCode
			// unchanged.
			if(checkIfSWProductKeyNotActivated())
				return;
		}
		IPMIBMCFileCommand ipmiBMCFileCommand = new IPMIBMCFileCommand(ipmiCMMOEMCommand.getIPMIInterface());
		// parameters[0] is parsed again here; it gives the same value as updateTarget.
		boolean success = ipmiBMCFileCommand.generalFileUpload(Byte.parseByte(parameters[0]), parameters[1]);
		if(success)
			statusCode = 0;
		else
			statusCode = 0x95;
	}

}

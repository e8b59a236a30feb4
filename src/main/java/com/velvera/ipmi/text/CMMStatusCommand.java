/*
 * Prints the state of one CMM chosen by index 1 or 2. It queries the blade system for CMM module
 * data only, reports a login failure as 146 and an absent module as 151. Otherwise it prints the
 * module's header and details and then every module flagged as connected.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.CMMModuleEntity;

public class CMMStatusCommand extends SuperBladeCommand 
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
        BladeSystemEntity bse = new BladeSystemEntity(config);
		// All other queries are turned off and only CMM module data is requested, so getData
		// fetches just what this command prints.
		bse.setEnableAllQuery(false);
		bse.setIsQueryCMMModuleEntity(true);
		bse.getData();

		if (!bse.isLoginSuccessful) 
		{
			MOut.getForCommand(this).println("Login error!");
			statusCode = 146;
		}
		else
		{
			byte index = Byte.parseByte(preParameters.get(1));

			// The 1-based index picks the array slot, so CMM 2 is element 1.
			CMMModuleEntity cmm = bse.getCmmModules()[index-1];

			if(cmm.getPresent() == 0)
			{
				MOut.getForCommand(this).println("CMM "+index+" is not presented");
				statusCode = 151;
				return;
			}

			MOut.getForCommand(this).print(cmm.toFormatedHeader());
			MOut.getForCommand(this).println(cmm.toFormatedString());

			// Scans every module rather than only the chosen one, so it can name a different CMM
			// as the managed one.
			for (int i = 0; i < bse.getCmmModules().length; i++)
			{
				if (bse.getCmmModules()[i].isConnected())
				{
					MOut.getForCommand(this).println("CMM " + (i + 1) + " is being managed now");
				}
			}

			statusCode = 0;
		}
	}
}

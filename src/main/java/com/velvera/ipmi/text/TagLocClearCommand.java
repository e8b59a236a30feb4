/*
 * Reads the tag-location SDR through the OEM location command and removes it when one exists; when
 * none exists it still prints Done.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.loc.TagLocSDR;

public class TagLocClearCommand extends TagLocAbstractCommand
{
	@Override
	public void runCommand() throws Exception
	{
		createIPMIOEMLocCommandObject();
		TagLocSDR tagLocSDR = this.ipmiOEMLocCommand.getTagLocSDR();
		if (tagLocSDR != null)
			this.ipmiOEMLocCommand.removeTagLocSDR(tagLocSDR);
		MOut.getForCommand(this).println("Done");
	}
}

/*
 * Imports a tag location file into the controller: it fetches the current tag location record,
 * loads its tag data from the file, and writes the record back. Only a completed import sets
 * statusCode to 0; an IOException leaves it unchanged.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.loc.TagLocSDR;

import java.io.IOException;

public class TagLocImportCommand extends TagLocAbstractCommand
{

	public TagLocImportCommand()
	{
		super();
	}

	/**
	 * Runs a command.
	 * @throws Exception Throws an exception
	 */
	@Override
	public void runCommand() throws Exception 
	{				
		createIPMIOEMLocCommandObject();
		TagLocSDR sdr = new TagLocSDR();
		String fileName;
		
		if (this.parameters != null && this.parameters.length >= 1) {			
			fileName = parameters[0];
		} else {
			fileName = this.config.getIp()+".loc";
		}
		
		try {
			sdr = this.ipmiOEMLocCommand.forceGetTagLocSDR();
			sdr.tagLoc.fromFile(fileName);			
			this.ipmiOEMLocCommand.updateTagLocSDR(sdr);
			MOut.getForCommand(this).print("\""+fileName+"\" file imported");
			statusCode = 0;
		} catch (IOException e) {
			MOut.getForCommand(this).print("save \""+fileName+"\" file failed");
		}
	}
}

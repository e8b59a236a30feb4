/*
 * Sets the motherboard type byte of the tag location. Called without an argument, it instead lists
 * each name in TagLoc.MB_TYPE with its index. A valid ID is sent with setTagLocMBType, and the
 * resulting tag is then displayed.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.loc.TagLoc;

public class TagLocMBTypeCommand extends TagLocAbstractCommand
{

	public TagLocMBTypeCommand()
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
		int mbTypeID;
		
		if (this.parameters == null || this.parameters.length < 1) {
			MOut.getForCommand(this).println("MB type ID required");
			MOut.getForCommand(this).println("MB Type IDs:");
			for (int i = 0 ; i < TagLoc.MB_TYPE.length ; i++) {
				MOut.getForCommand(this).printf("%2d :%s\n", i, TagLoc.MB_TYPE[i]);
			}
			return;
		}	
		
		try {
			mbTypeID = Integer.parseInt(this.parameters[0]);
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			return;
		}
		
		// range check
		
		if (mbTypeID < 0x00 || mbTypeID > 0xFF) {
			MOut.getForCommand(this).print("MB type ID out of range");
			return;
		}
		
		this.ipmiOEMLocCommand.setTagLocMBType((byte) mbTypeID);	
		showTagInfo();
	}
}

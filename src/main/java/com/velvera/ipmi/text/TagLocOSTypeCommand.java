/*
 * Sets the OS type byte of the tag location via setTagLocOSType and then displays the tag. Without
 * an argument it lists each entry of TagLoc.OS_TYPE with its index so the user can pick one.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.loc.TagLoc;

public class TagLocOSTypeCommand extends TagLocAbstractCommand
{

	public TagLocOSTypeCommand()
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
		int osTypeID;
		
		if (this.parameters == null || this.parameters.length < 1) {
			MOut.getForCommand(this).println("OS type ID required");
			MOut.getForCommand(this).println("OS Type IDs:");
			for (int i = 0 ; i < TagLoc.OS_TYPE.length ; i++) {
				MOut.getForCommand(this).printf("%2d :%s\n", i, TagLoc.OS_TYPE[i]);
			}
			return;
		}	
		
		try {
			osTypeID = Integer.parseInt(this.parameters[0]);
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			return;
		}
		
		
		// range check
		
		if (osTypeID < 0x00 || osTypeID > 0xFF) {
			MOut.getForCommand(this).print("OS type ID out of range");
			return;
		}
		
		this.ipmiOEMLocCommand.setTagLocOSType((byte) osTypeID);	
		showTagInfo();
	}
}

/*
 * Sets the power supply type byte of the tag location via setTagLocPowerType and then shows the
 * tag. When no argument is given, it prints each entry of TagLoc.POWER_TYPE with its index and
 * returns without writing.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.loc.TagLoc;

public class TagLocPowerTypeCommand extends TagLocAbstractCommand
{

	public TagLocPowerTypeCommand()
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
		int powerTypeID;
		
		if (this.parameters == null || this.parameters.length < 1) {
			MOut.getForCommand(this).println("Power Supply type ID required");
			MOut.getForCommand(this).println("Power Supply type IDs:");
			for (int i = 0 ; i < TagLoc.POWER_TYPE.length ; i++) {
				MOut.getForCommand(this).printf("%2d :%s\n",i, TagLoc.POWER_TYPE[i]);
			}
			return;
		}	
		
		try {
			powerTypeID = Integer.parseInt(this.parameters[0]);
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			return;
		}
		
		// range check
		
		if (powerTypeID < 0x00 || powerTypeID > 0xFF) {
			MOut.getForCommand(this).print("Power type ID out of range");
			return;
		}
		
		this.ipmiOEMLocCommand.setTagLocPowerType((byte) powerTypeID);	
		showTagInfo();
	}
}

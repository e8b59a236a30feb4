/*
 * Sets the major and minor number bytes of the tag location through setTagLocNumber, then shows
 * the resulting tag. At least one argument is required: the first is the major number and an
 * optional second is the minor.
 */
package com.velvera.ipmi.text;

public class TagLocNumberCommand extends TagLocAbstractCommand
{

	public TagLocNumberCommand()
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
		// The minor number defaults to 0, so an input of just "7" sends major 7 and minor 0.
		int majorID = 0;
		int minorID = 0;
		
		if (this.parameters == null || this.parameters.length < 1) {
			MOut.getForCommand(this).println("Major or both Major/Minor number required");
			return;
		}	
		
		try {
			majorID = Integer.parseInt(this.parameters[0]);
			if (this.parameters.length>1) {
				minorID = Integer.parseInt(this.parameters[1]);
			}
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			return;
		}
		
		// range check		
		if (majorID < 0x00 || majorID > 0xFF) {
			MOut.getForCommand(this).print("Number major ID out of range");
			return;
		}
		
		if (minorID < 0x00 || minorID > 0xFF) {
			MOut.getForCommand(this).print("Number minor ID out of range");
			return;
		}
		
		this.ipmiOEMLocCommand.setTagLocNumber((byte) majorID, (byte) minorID);	
		showTagInfo();
	}
}

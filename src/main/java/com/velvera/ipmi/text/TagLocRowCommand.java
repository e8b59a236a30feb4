/*
 * Sets the 16-bit row field of the tag location via setTagLocRow and then prints the tag. Without
 * an argument, or with a value that fails parsing or the 0 to 65535 check, it only prints a
 * message.
 */
package com.velvera.ipmi.text;

public class TagLocRowCommand extends TagLocAbstractCommand
{

	public TagLocRowCommand()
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
		int rowID;
		
		if (this.parameters == null || this.parameters.length < 1) {
			MOut.getForCommand(this).println("Row ID required");
			return;
		}	
		
		try {
			rowID = Integer.parseInt(this.parameters[0]);
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			return;
		}
		
		// range check
		
		if (rowID < 0x0000 || rowID > 0xFFFF) {
			MOut.getForCommand(this).print("Row ID out of range");
			return;
		}
		
		this.ipmiOEMLocCommand.setTagLocRow(rowID);	
		showTagInfo();
		
	}
}

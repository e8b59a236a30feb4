/*
 * Sets the 16-bit rack field of the tag location and then shows the tag. Unlike the room and row
 * commands, calling it without an argument just shows the current tag instead of printing an
 * error.
 */
package com.velvera.ipmi.text;

public class TagLocRackCommand extends TagLocAbstractCommand
{

	public TagLocRackCommand()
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
		int rackID;
		
		if (this.parameters == null || this.parameters.length < 1) {
			showTagInfo();
			return;
		}	
		
		try {
			rackID = Integer.parseInt(this.parameters[0]);
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			return;
		}
		
		// range check
		
		if (rackID < 0x0000 || rackID > 0xFFFF) {
			MOut.getForCommand(this).print("Rack ID out of range");
			return;
		}
		
		this.ipmiOEMLocCommand.setTagLocRack(rackID);

		showTagInfo();
	}
}

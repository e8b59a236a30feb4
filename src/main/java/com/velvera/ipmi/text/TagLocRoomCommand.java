/*
 * Sets the 16-bit room field of the tag location via setTagLocRoom and then shows the tag. A
 * missing argument, a non-numeric value or one outside 0 to 65535 prints a message and sends
 * nothing.
 */
package com.velvera.ipmi.text;

public class TagLocRoomCommand extends TagLocAbstractCommand
{

	public TagLocRoomCommand()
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
		int roomID;
		
		if (this.parameters == null || this.parameters.length < 1) {
			MOut.getForCommand(this).println("Room ID required");
			return;
		}	
		
		try {
			roomID = Integer.parseInt(this.parameters[0]);
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			return;
		}
		
		// range check
		
		if (roomID < 0x0000 || roomID > 0xFFFF) {
			MOut.getForCommand(this).print("Room ID out of range");
			return;
		}
		
		this.ipmiOEMLocCommand.setTagLocRoom(roomID);	
		showTagInfo();
	}
}

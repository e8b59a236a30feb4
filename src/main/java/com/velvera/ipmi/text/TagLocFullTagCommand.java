/*
 * Writes a complete location tag in one step: it checks for nine arguments, parses each as a
 * decimal integer, range-checks them in order, and hands them to the OEM location command's
 * setTagLoc. The first four fields are 16-bit values (0 to 65535) passed as int, and the last five
 * are 8-bit values (0 to 255) narrowed to byte. A missing argument prints the usage text. A parse
 * or range failure prints one message and returns before anything is written.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMLocCommand;

public class TagLocFullTagCommand extends TagLocAbstractCommand
{

	public TagLocFullTagCommand()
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
		// Builds the OEM location command over the IPMI interface held by ipmiCMMOEMCommand,
		// before the argument count is checked, so it also runs when only the usage text is
		// printed.
		this.ipmiOEMLocCommand = new IPMIOEMLocCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
		
		// Fewer than nine arguments, or none at all, shows the usage; arguments after the ninth
		// are ignored.
		if (this.parameters == null || this.parameters.length < 9) {
			MOut.getForCommand(this).println("fullTag <dc> <rm> <ro> <rk> <n1> <n2> <m> <c> <p>");
			MOut.getForCommand(this).println("dc: Data Center ID    (0 - 65535)");
			MOut.getForCommand(this).println("rm: room ID           (0 - 65535)");
			MOut.getForCommand(this).println("rw: row ID            (0 - 65535)");
			MOut.getForCommand(this).println("rk: rack ID           (0 - 65535)");
			MOut.getForCommand(this).println("n1: Number major ID   (0 - 255)");
			MOut.getForCommand(this).println("n2: Number minor ID   (0 - 255)");
			MOut.getForCommand(this).println("m: MB type ID         (0 - 255)");
			MOut.getForCommand(this).println("c: chassis type ID    (0 - 255)");
			MOut.getForCommand(this).println("p: Power Type         (0 - 255)");
			MOut.getForCommand(this).println("");
			MOut.getForCommand(this).println("");
			MOut.getForCommand(this).println("");
			MOut.getForCommand(this).println("* note: The tag will be stored at UserID=10");
			return;
		}		

		// declare value
		int dataCenterID;
		int roomID;
		int rowID;
		int rackID;
		int numberMajorID;
		int numberMinorID;
		int mbTypeID;
		int chassisTypeID;
		int powerTypeID;
		
		// Parse the tag location parameters
		try {
			dataCenterID   = Integer.parseInt(this.parameters[0]);
			roomID         = Integer.parseInt(this.parameters[1]);
			rowID          = Integer.parseInt(this.parameters[2]);
			rackID         = Integer.parseInt(this.parameters[3]);
			numberMajorID  = Integer.parseInt(this.parameters[4]);
			numberMinorID  = Integer.parseInt(this.parameters[5]);
			mbTypeID       = Integer.parseInt(this.parameters[6]);
			chassisTypeID  = Integer.parseInt(this.parameters[7]);
			powerTypeID    = Integer.parseInt(this.parameters[8]);
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			return;
		}								

		// range check

		if (dataCenterID < 0x0000 || dataCenterID > 0xFFFF) {
			MOut.getForCommand(this).print("Data Center ID out of range");
			return;
		}

		if (roomID < 0x0000 || roomID > 0xFFFF) {
			MOut.getForCommand(this).print("Room ID out of range");
			return;
		}

		if (rowID < 0x0000 || rowID > 0xFFFF) {
			MOut.getForCommand(this).print("Row ID out of range");
			return;
		}

		if (rackID < 0x0000 || rackID > 0xFFFF) {
			MOut.getForCommand(this).print("Rack ID out of range");
			return;
		}

		if (numberMajorID < 0x00 || numberMajorID > 0xFF) {
			MOut.getForCommand(this).print("Number Major ID out of range");
			return;
		}

		if (numberMinorID < 0x00 || numberMinorID > 0xFF) {
			MOut.getForCommand(this).print("Number Minor ID out of range");
			return;
		}

		if (mbTypeID < 0x00 || mbTypeID > 0xFF) {
			MOut.getForCommand(this).print("MB type ID out of range");
			return;
		}
		if (chassisTypeID < 0x00 || chassisTypeID > 0xFF) {
			MOut.getForCommand(this).print("Chassis type ID out of range");
			return;
		}

		if (powerTypeID < 0x00 || powerTypeID > 0xFF) {
			MOut.getForCommand(this).print("Power type ID out of range");
			return;
		}
		
		
		createIPMIOEMLocCommandObject();
		// Casting to byte keeps the low eight bits, so 200 is passed as -56 with the same bit
		// pattern.
		this.ipmiOEMLocCommand.setTagLoc(dataCenterID, roomID, rowID, rackID, (byte) numberMajorID, (byte) numberMinorID, (byte) mbTypeID, (byte) chassisTypeID, (byte) powerTypeID);
		
		System.out.println("done");
	}
}

/*
 * Asks the chassis management module for this blade's position through an OEM IPMI call and prints
 * it as a slot label plus a node number. Byte 0 of the reply picks the slot and byte 1 is printed
 * as the node. Success sets statusCode 0, and missing information sets 153.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMCommand;

public class BladePositionCommand extends SuperBladeCommand {

	public void runCommand() throws Exception {
		IPMIOEMCommand ipmiOemCommand = new IPMIOEMCommand(this.ipmiCMMOEMCommand
				.getIPMIInterface());
		byte[] position = ipmiOemCommand.getBladePosition();
		// A null reply, or a reply with both bytes zero, counts as no information; a zero slot
		// code with a nonzero node still goes on and prints "Unknown".
		if (position == null || (position[0] == 0 && position[1] == 0)) {
			MOut.getForCommand(this).println("No Blade position info");
			super.statusCode = 153;
			return;
		}
		String positionString = "";
		// Codes 1 to 14 map to A1 to A14, and codes 15 to 28 map to B1 to B14, so code 17 gives
		// "B3". Any other code prints "Unknown" but still ends with statusCode 0.
		switch (position[0]) {
		case 1:
			positionString = "A1";
			break;
		case 2:
			positionString = "A2";
			break;
		case 3:
			positionString = "A3";
			break;
		case 4:
			positionString = "A4";
			break;
		case 5:
			positionString = "A5";
			break;
		case 6:
			positionString = "A6";
			break;
		case 7:
			positionString = "A7";
			break;
		case 8:
			positionString = "A8";
			break;
		case 9:
			positionString = "A9";
			break;
		case 10:
			positionString = "A10";
			break;
		case 11:
			positionString = "A11";
			break;
		case 12:
			positionString = "A12";
			break;
		case 13:
			positionString = "A13";
			break;
		case 14:
			positionString = "A14";
			break;
		case 15:
			positionString = "B1";
			break;
		case 16:
			positionString = "B2";
			break;
		case 17:
			positionString = "B3";
			break;
		case 18:
			positionString = "B4";
			break;
		case 19:
			positionString = "B5";
			break;
		case 20:
			positionString = "B6";
			break;
		case 21:
			positionString = "B7";
			break;
		case 22:
			positionString = "B8";
			break;
		case 23:
			positionString = "B9";
			break;
		case 24:
			positionString = "B10";
			break;
		case 25:
			positionString = "B11";
			break;
		case 26:
			positionString = "B12";
			break;
		case 27:
			positionString = "B13";
			break;
		case 28:
			positionString = "B14";
			break;
		default:
			positionString = "Unknown";
			break;
		}
		MOut.getForCommand(this).println(
				"Blade " + positionString + " Node " + position[1]);
		super.statusCode = 0;
	}

}

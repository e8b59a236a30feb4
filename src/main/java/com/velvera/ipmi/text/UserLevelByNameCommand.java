/*
 * Prints the privilege name of each user whose name equals the single argument, or "Not found" if
 * none does. runCommand walks user ids from 2 up to the device's available-user count, reading
 * each name over IPMI and skipping empty ones. Each match costs one more privilege read.
 * statusCode is set to 0 whenever the loop completes, and no caller privilege is checked.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;

public class UserLevelByNameCommand extends SuperBladeCommand {

	/*
	 * Runs before running the command to validate the parameters.
	 * 
	 */
	@Override
	public boolean preValidate() {
		if (this.parameters == null || this.parameters.length != 1) {
			MOut.getForCommand(this).println("Usage: user privilege <user name>");
			return false;
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		IPMIMessagingCommand osImpl = new IPMIMessagingCommand(null);
		osImpl.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());

		int numberOfAvailabeUser = osImpl.getNumberOfAvailableUser();

		int userID;
		byte privilege;
		String username;
		boolean hasIt = false;

		// Starting at 2 skips ids 0 and 1. With a count of 10, ids 2 through 10 are read, which is
		// nine name queries. The loop does not stop at a match, so duplicate names print one line
		// each.
		for (userID = 2; userID <= numberOfAvailabeUser; ++userID) {
			username = osImpl.getUserNameByID((byte) userID);
			if (username == null || username.length() == 0) {
				continue;
			}

			if (this.parameters[0].equals(username)) {
				hasIt = true;

				privilege = osImpl.getUserPrivilegeByID((byte) userID);
				MOut.getForCommand(this).println(getPriviledgeString(privilege));
			}
		}

		if (hasIt != true) {
			MOut.getForCommand(this).println("Not found");
		}

		this.statusCode = 0;
	}

	/**
	 * Only codes 1 to 4 have names. Any other code, including 15, prints an empty line.
	 */
	private String getPriviledgeString(int privilege) {
		switch (privilege) {
		case 4:
			return "Administrator";
		case 3:
			return "Operator";
		case 2:
			return "User";
		case 1:
			return "Callback";
		default:
			return "";
		}
	}
}

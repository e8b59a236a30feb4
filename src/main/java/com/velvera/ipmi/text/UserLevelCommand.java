/*
 * Sets one user's privilege by id. preValidate requires caller privilege 4 and exactly two numeric
 * arguments: an id from 1 to 16 and a privilege of 2, 3, 4 or 15. On failure it prints a reason
 * and usage. runCommand checks lockdown and then calls setUserPrivilegeByID with the parsed bytes,
 * setting statusCode 0 on success and 149 otherwise.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;

public class UserLevelCommand extends SuperBladeCommand {

	/**
	 * Set by preValidate and passed unchanged to the IPMI call.
	 */
	byte userID;
	byte privilege;

	/*
	 * Runs before running the command to validate the parameters and check for
	 * permissions.
	 * 
	 */
	@Override
	public boolean preValidate() {
		/* check for the permission */
		if (this.config.getPrivilege() != 4) {
			MOut.getForCommand(this).println("Your privilege is not enough to do this action");
			return false;
		}

		if (this.parameters == null || this.parameters.length != 2) {
			MOut.getForCommand(this).println(
					"Usage: user level <user id> <privilege> \nFor privilege level:\n" + "Administrator level : 4\n"
							+ "Operator level      : 3\n" + "User level          : 2\n" + "No Access           : 15\n");
			return false;
		} else {

			try {
				// Byte.parseByte rejects both non-numbers and values beyond -128 to 127, and both
				// are reported as out of range.
				this.userID = Byte.parseByte(this.parameters[0]);
				if (this.userID < 1 || this.userID > 16) {
					MOut.getForCommand(this).println("user id is out of range");
					MOut.getForCommand(this).println(
							"Usage: user level <user id> <privilege> \nFor privilege level:\n"
							+ "Administrator level : 4\n" + "Operator level      : 3\n" + "User level          : 2\n"
							+ "No Access           : 15\n");
					return false;
				}
			} catch (NumberFormatException e) {
				MOut.getForCommand(this).println("user id is out of range");
				MOut.getForCommand(this).println(
						"Usage: user level <user id> <privilege> \nFor privilege level:\n"
								+ "Administrator level : 4\n" + "Operator level      : 3\n" + "User level          : 2\n"
								+ "No Access           : 15\n");
				return false;
			}

			try {
				this.privilege = Byte.parseByte(this.parameters[1]);
			} catch (NumberFormatException e) {
				MOut.getForCommand(this).println("privilege should be number");
				MOut.getForCommand(this).println(
						"Usage: user level <user id> <privilege> \nFor privilege level:\n"
								+ "Administrator level : 4\n" + "Operator level      : 3\n" + "User level          : 2\n"
								+ "No Access           : 15\n");
				return false;
			}

			// The nested test accepts 2, 3, 4 and 15. For example, 1 and 5 fail, while 15 passes
			// the outer test and is let through by the inner one.
			if (this.privilege < 2 || this.privilege > 4) {
				if (this.privilege != 15) {
					MOut.getForCommand(this).println("Privilege level error");
					MOut.getForCommand(this).println("Administrator level : 4");
					MOut.getForCommand(this).println("Operator level      : 3");
					MOut.getForCommand(this).println("User level          : 2");
					MOut.getForCommand(this).println("No access           : 15");
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {

		if (checkIfSystemLockdown())
			return;

		IPMIMessagingCommand osImpl = new IPMIMessagingCommand(null);
		osImpl.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());

		// The call reports only success or failure, so no further detail is printed.
		if (osImpl.setUserPrivilegeByID(this.userID, this.privilege) != true) {
			MOut.getForCommand(this).println("Set user privilege failed");
			this.statusCode = 149;
		} else {
			MOut.getForCommand(this).println("Done");
			this.statusCode = 0;
		}
	}

}

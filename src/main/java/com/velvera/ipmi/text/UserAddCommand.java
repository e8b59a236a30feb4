/*
 * Adds a user account from four positional arguments: id, name, password and privilege.
 * preValidate requires caller privilege 4, then checks the arguments in a fixed order and stops at
 * the first failure with a message. runCommand reads the fields filled by preValidate. After the
 * lockdown check it calls UserAccountHelper.addUser over this command's IPMI interface. The
 * helper's numeric result picks the message, with statusCode 0 on success and 149 on any failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;

public class UserAddCommand extends SuperBladeCommand {

	/**
	 * These four fields are set in preValidate and read by runCommand.
	 */
	String username;
	String password;
	byte privilege;
	byte userID;

	/**
	 * Used both to add the user and, on result 5, to ask the device how many users it supports.
	 */
	private UserAccountHelper helper = new UserAccountHelper();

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

		// The command needs exactly four arguments. A null array or any other count prints usage
		// and fails.
		if (this.parameters == null || this.parameters.length != 4) {
			MOut.getForCommand(this).println(
					"Usage: user add <user id> <user name> <password> <privilege> \nFor privilege level:\n"
							+ "Administrator level : 4\n" + "Operator level      : 3\n" + "User level          : 2\n"
							+ "No Access           : 15\n");
			return false;
		} else {
			// Argument positions are 0 id, 1 name, 2 password and 3 privilege.
			username = parameters[1];
			password = parameters[2];

			// If Byte.parseByte throws, userID or privilege keeps its previous value (0 on a new
			// instance), and the checks below judge the raw strings instead. A value such as 200
			// overflows a byte and also lands in this catch.
			try {
				this.userID = Byte.parseByte(this.parameters[0]);
				this.privilege = Byte.parseByte(this.parameters[3]);
			} catch (NumberFormatException e) {
				// invalid values are reported by the checks below
			}

			// The checks run in this order: id range, reserved id, privilege, name length,
			// password. Only the first failure is reported.
			if (!UserAccountHelper.isValidUserID(parameters[0])) {
				MOut.getForCommand(this).println("user id is out of range");
				MOut.getForCommand(this).println(
						"Usage: user add <user id> <user name> <password> <privilege> \nFor privilege level:\n"
								+ "Administrator level : 4\n" + "Operator level      : 3\n" + "User level          : 2\n"
								+ "No Access           : 15\n");
				return false;
			}

			if (UserAccountHelper.isReservedUserID(parameters[0])) {
				MOut.getForCommand(this).println("The user id has been reserved.");
				MOut.getForCommand(this).println(
						"Usage: user add <user id> <user name> <password> <privilege> \nFor privilege level:\n"
								+ "Administrator level : 4\n" + "Operator level      : 3\n" + "User level          : 2\n"
								+ "No Access           : 15\n");
				return false;
			}

			if (!UserAccountHelper.isValidPrivilege(parameters[3])) {
				MOut.getForCommand(this).println("Privilege level error");
				MOut.getForCommand(this).println("Administrator level : 4");
				MOut.getForCommand(this).println("Operator level      : 3");
				MOut.getForCommand(this).println("User level          : 2");
				MOut.getForCommand(this).println("No access           : 15");
				return false;
			}

			if (!UserAccountHelper.isValidUsernameLength(username)) {
				MOut.getForCommand(this)
						.println("User name must be " + UserAccountHelper.USERNANE_LENGTH_MIN + " ~ "
								+ UserAccountHelper.USERNANE_LENGTH_MAX + " characters");
				MOut.getForCommand(this).println(
						"Usage: user add <user id> <user name> <password> <privilege> \nFor privilege level:\n"
								+ "Administrator level : 4\n" + "Operator level      : 3\n" + "User level          : 2\n"
								+ "No Access           : 15\n");
				return false;
			}

			// The result is read as a code: 1 means a length error, 2 means the password equals
			// the name, and 3 means it is the name reversed. Any other value lets validation pass.
			int validParam = UserAccountHelper.isValidPassword(this.password, this.username, false);
			if (validParam == 1) {
				MOut.getForCommand(this)
						.println("Invalid Password\n" + "(Password must be " + UserAccountHelper.PASSWORD_LENGTH_MIN
								+ " ~ " + UserAccountHelper.PASSWORD_LENGTH_MAX + " characters)");
				MOut.getForCommand(this).println(
						"Usage: user add <user id> <user name> <password> <privilege> \nFor privilege level:\n"
								+ "Administrator level : 4\n" + "Operator level      : 3\n" + "User level          : 2\n"
								+ "No Access           : 15\n");
				return false;
			} else if (validParam == 2) {
				MOut.getForCommand(this).println("Username and password should not be identical");
				return false;
			} else if (validParam == 3) {
				MOut.getForCommand(this).println("Password can not be reverse of the user name");
				return false;
			}

		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {

		// Returns before any IPMI traffic, and statusCode is not set here.
		if (checkIfSystemLockdown())
			return;

		// Builds a fresh messaging command bound to the same IPMI interface as this command.
		IPMIMessagingCommand osImpl = new IPMIMessagingCommand(null);
		osImpl.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
		// Handled results are 0, 4, 5, 6, 8, 9, 10, 11 and 12. Any other value prints "Unknown
		// error".
		int result = helper.addUser(osImpl, this.userID, this.username, this.password, this.privilege);
		switch (result) {
		case 0:
			MOut.getForCommand(this).println("Done");
			this.statusCode = 0;
			break;

		case 5:
			// The upper bound comes from a live device query, so this path makes one more IPMI
			// call.
			MOut.getForCommand(this)
					.println("User ID should be 1-" + this.helper.getNumberOfAvailableUser(osImpl));
			// Every failure case sets 149, and only result 0 sets 0.
			this.statusCode = 149;
			break;

		case 12:
			MOut.getForCommand(this).println("This user name has been used, please change to another one.");
			this.statusCode = 149;
			break;

		case 11:
			MOut.getForCommand(this).println("Invalid username");
			this.statusCode = 149;
			break;

		case 6:
			MOut.getForCommand(this).println("User ID " + this.userID + " is already used");
			this.statusCode = 149;
			break;

		case 4:
			MOut.getForCommand(this).println("Invalid password. " + "\nPassword require "
					+ UserAccountHelper.PASSWORD_LENGTH_MIN + " to " + UserAccountHelper.PASSWORD_LENGTH_MAX
					+ " characters includes at least " + UserAccountHelper.PASSWORD_SECURITY_POLICY
					+ " of character classes from 'a-z','A-Z','0-9' or Special characters.");

			this.statusCode = 149;
			break;

		case 10:
			MOut.getForCommand(this).println("Set user password failed");
			this.statusCode = 149;
			break;

		case 9:
			MOut.getForCommand(this).println("Set user privilege failed");
			this.statusCode = 149;
			break;

		case 8:
			MOut.getForCommand(this).println("Set enable user failed");
			this.statusCode = 149;
			break;

		default:
			MOut.getForCommand(this).println("Unknown error");
			this.statusCode = 149;
			break;

		}

	}

}

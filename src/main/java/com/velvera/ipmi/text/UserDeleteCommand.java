/*
 * Deletes a user account by id. preValidate requires caller privilege 4 and exactly one argument,
 * then checks that the id is in range and not reserved. runCommand reads the system GUID to build
 * a flag for UserAccountHelper.deleteUser. Results 0 and 13 to 17 each print a message; any other
 * result is thrown as an IPMIException built from its completion-code text.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;

public class UserDeleteCommand extends SuperBladeCommand {

	/**
	 * Set in preValidate and passed to deleteUser.
	 */
	byte userID;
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

		if (this.parameters == null || this.parameters.length != 1) {
			MOut.getForCommand(this).println("Usage: user delete <user id>");
			return false;
		} else {
			try {
				// On a parse failure userID keeps its prior value, and the raw string is judged by
				// the checks below.
				this.userID = Byte.parseByte(this.parameters[0]);
			} catch (NumberFormatException e) {
				// invalid values are reported by the checks below
			}

			if (!UserAccountHelper.isValidUserID(parameters[0])) {
				MOut.getForCommand(this).println("user id is out of range");
				return false;
			}

			if (UserAccountHelper.isReservedUserID(parameters[0])) {
				MOut.getForCommand(this).println("The user id has been reserved.");
				return false;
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
		byte[] systemGUID = osImpl.getSystemGUID();
		// True when the GUID matches any of the three GUID tests. deleteUser receives it as its
		// third argument.
		boolean isAMIGuid = (IPMIMessagingCommand.isAMIGUID(systemGUID) || IPMIMessagingCommand.isAMISIMBLGUID(systemGUID) || IPMIMessagingCommand.isAMIX9GUID(systemGUID));
			
		// 0 means success, and 13 to 17 each name the step that failed.
		int errorCode = helper.deleteUser(osImpl, this.userID, isAMIGuid);
		switch (errorCode) {
		case 0:
			MOut.getForCommand(this).println("Done");
			this.statusCode = 0;
			break;
		case 17:
			// The bound shown comes from a second device query made only on this path.
			MOut.getForCommand(this).println("User ID should be 1-" + this.helper.getNumberOfAvailableUser(osImpl));
			this.statusCode = 149;
			break;
		case 16:
			MOut.getForCommand(this).println("clear user name failed");
			this.statusCode = 149;
			break;
		case 15:
			MOut.getForCommand(this).println("clear user password failed");
			this.statusCode = 149;
			break;
		case 14:
			MOut.getForCommand(this).println("clear user privilege failed");
			this.statusCode = 149;
			break;

		case 13:
			MOut.getForCommand(this).println("disable user failed");
			this.statusCode = 149;
			break;

		default:
			// Other results are treated as IPMI completion codes and shown as text plus hex.
			// Throwing leaves statusCode unset here.
			throw new IPMIException(GlobalDefine.getCompletionCodeString((byte) errorCode) + "("
					+ ByteUtility.byteToHex((byte) errorCode) + "h)");
		}

	}

}

/*
 * Sets the password of one user id through IPMIMessagingCommand. preValidate requires exactly two
 * parameters and stores the parsed id and the password in fields. runCommand sends them after a
 * lockdown check and reports either Done with statusCode 0, or the MessageCenter message with 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.MessageCenter;

public class UserPasswordCommand extends SuperBladeCommand {
    /**
     * Filled by preValidate; runCommand relies on preValidate having returned true first.
     */
    byte userID;
    String password;

    @Override
    public boolean preValidate() {

        if ((parameters == null) || (parameters.length != 2)) {
            MOut.getForCommand(this).println("Usage: user setpwd <user id> <password>");
            return false;
        }

        try {
            // Byte.parseByte rejects anything outside -128..127 with the same message as a range
            // error, so "300" and "17" both report out of range.
            userID = Byte.parseByte(parameters[0]);
            if ((userID < 1) || (userID > 0x10)) {
                MOut.getForCommand(this).println("user id is out of range");
                MOut.getForCommand(this).println("Usage: user setpwd <user id> <password>");
                return false;
            }
        } catch (NumberFormatException numberFormatException) {
            MOut.getForCommand(this).println("user id is out of range");
            MOut.getForCommand(this).println("Usage: user setpwd <user id> <password>");
            return false;
        }

        password = parameters[1];
        // Both bounds are inclusive, so lengths from PASSWORD_LENGTH_MIN to PASSWORD_LENGTH_MAX
        // pass.
        if (!((UserAccountHelper.PASSWORD_LENGTH_MIN <= password.length()) && (password.length() <= UserAccountHelper.PASSWORD_LENGTH_MAX))) {
            MOut.getForCommand(this).println("Invalid Password\n(Password must be " + UserAccountHelper.PASSWORD_LENGTH_MIN + " ~ " + UserAccountHelper.PASSWORD_LENGTH_MAX + " characters)");
            MOut.getForCommand(this).println("Usage: user setpwd <user id> <password>");
            return false;
        }

        return true;
    }

    @Override
    public void runCommand() throws Exception {
        // When checkIfSystemLockdown reports true, the command returns before any change and
        // leaves statusCode as it was.
        if (this.checkIfSystemLockdown()) {
            return;
        }
        IPMIMessagingCommand cmd = new IPMIMessagingCommand(null);
        cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

        // On failure, the message currently held by MessageCenter is printed before the generic
        // failure line.
        if (!cmd.setUserPasswordByID(userID, password)) {

            MOut.getForCommand(this).println(MessageCenter.getInstance().getMessage());
            MOut.getForCommand(this).println("Set user password failed");
            statusCode = 149;
            return;

        }

        MOut.getForCommand(this).println("Done");
        statusCode = 0;
    }

}

/*
 * Removes one entry from the user table property file, chosen by the 1-based number that the list
 * command shows. preValidate accepts only an integer from 1 to 10 as the first parameter.
 * runCommand reads the file and sets status 149 when it is missing or empty, or 147 when the
 * number is past the end. Otherwise it removes the entry and rewrites the file.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.trap.usm.UserTable;
import com.velvera.ipmi.trap.usm.UserTableUtils;

import java.util.List;

/**
 * This command class is used for "trap userTable delete" command. It allows
 * user to delete specific setting of user trap table.
 */
public class TrapUserTableDeleteCommand extends SuperBladeCommand {
    private int deleteIndex;

    @Override
    public boolean preValidate() {
        // Parameters after the first are ignored.
        if (parameters == null || parameters.length == 0) {
            MOut.G(this).println("Usage: trap userTable delete <number>");
            return false;
        }
        try {
            deleteIndex = Integer.valueOf(parameters[0]);
            if (deleteIndex < 1 || deleteIndex > 10) {
                MOut.G(this).println("The setting number is out of valid range. 1 - 10");
                return false;
            }
        } catch (NumberFormatException e) {
            MOut.G(this).println("The setting number should be integer");
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        List<UserTable> userTableList = UserTableUtils.readPropertyFile(UserTableUtils.DEFAULT_FILE_PATH);
        if (userTableList == null || userTableList.size() == 0) {
            MOut.G(this).println("snmpUserTable.properties file does not exist or file is empty.");
            statusCode = 149;
            return;
        }
        // With 3 entries, number 4 gives 3 <= 3 and is rejected, while number 3 removes index 2.
        if (userTableList.size() <= deleteIndex - 1) {
            MOut.G(this).println("Number " + deleteIndex + " setting does not exist.");
            statusCode = 147;
            return;
        }
        // Remove index = deleteIndex - 1.
        userTableList.remove(deleteIndex - 1);
        UserTableUtils.writePropertyFile(userTableList, UserTableUtils.DEFAULT_FILE_PATH);
        statusCode = 0;
        MOut.G(this).println("Done");
    }
}

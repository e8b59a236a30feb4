/*
 * Prints the user table property file as a numbered text table. When the read returns null or no
 * entries, it prints a hint to use the add command instead. preValidate accepts any parameters,
 * and statusCode is 0 after listing.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.trap.usm.UserTable;
import com.velvera.ipmi.trap.usm.UserTableUtils;

import java.util.List;

/**
 * This command class is used for "trap userTable list" command. It allows user
 * to list current settings of user trap table.
 */
public class TrapUserTableListCommand extends SuperBladeCommand {
    @Override
    public void runCommand() throws Exception {
        listUserTable();
        statusCode = 0;
    }

    private void listUserTable() {
        List<UserTable> userTableList = UserTableUtils.readPropertyFile(UserTableUtils.DEFAULT_FILE_PATH);
        if (userTableList != null && userTableList.size() > 0) {
            StringBuilder s = new StringBuilder();
            s.append(String.format("%3s | %-16s | %-19s | %-16s | %-16s | %-16s\n",
                    "---", "----------------", "-------------------", "----------------", "----------------", "----------------"));
            // FIELD_NAMES is cast to Object[] so that its elements become the separate format
            // arguments; the format uses six of them.
            s.append(String.format("%3s | %-16s | %-19s | %-16s | %-16s | %-16s\n", (Object[]) UserTableUtils.FIELD_NAMES));
            s.append(String.format("%3s | %-16s | %-19s | %-16s | %-16s | %-16s\n",
                    "---", "----------------", "-------------------", "----------------", "----------------", "----------------"));

            for (int i = 0; i < userTableList.size(); i++) {
                UserTable user = userTableList.get(i);
                // Rows are numbered from 1, the same numbers the delete command takes, and the
                // passwords are printed as stored.
                s.append(String.format("%3d | %-16s | %-19s | %-16s | %-16s | %-16s\n",
                        (i + 1), user.getName(), user.getAuthProtocol().getProtocol(), user.getAuthPassword(),
                        user.getPrivProtocol().getProtocol(), user.getPrivPassword()));
            }
            // The table goes straight to System.out, not through MOut.
            System.out.println(s.toString());
        } else {
            System.out.println("snmpUserTable.properties file does not exist or file is empty.");
            System.out.println("You can create it by 'trap userTable add <..>' command.");
        }
        statusCode = 0;
    }

    @Override
    public boolean preValidate() {
        return true;
    }
}

/*
 * Adds one SNMPv3 user entry (a name plus authentication and privacy protocols and their
 * passwords) to the user table property file. preValidate requires exactly five parameters and
 * turns the two numeric protocol choices into protocol names kept in fields. runCommand reads the
 * current table from UserTableUtils.DEFAULT_FILE_PATH. With 10 or more entries it refuses with
 * status 149; otherwise it appends the entry and rewrites the file. runCommand uses the fields
 * that preValidate fills.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.trap.usm.AuthProtocol;
import com.velvera.ipmi.trap.usm.PrivProtocol;
import com.velvera.ipmi.trap.usm.UserTable;
import com.velvera.ipmi.trap.usm.UserTableUtils;

import java.util.List;

public class TrapUserTableAddCommand extends SuperBladeCommand {

    private String username;
    private String authProtocol;
    private String authPassword;
    private String privProtocol;
    private String privPassword;

    @Override
    public boolean preValidate() {
        // Clears the fields left by an earlier call on the same object, so a call that fails
        // validation keeps none of the old values.
        init();
        // Any count other than five is rejected here, six or more included.
        if (parameters == null || (parameters != null && parameters.length != 5)) {
            MOut.G(this).println("Not enough parameters.");
            MOut.G(this).println(usage());
            return false;
        }
        int authProtocolEnum;
        int decryptProtocolEnum;
        try {
            // Both protocol numbers are parsed before the text fields are checked, so a
            // non-numeric protocol is reported even when a password is also empty.
            authProtocolEnum = Integer.valueOf(parameters[1]);
            decryptProtocolEnum = Integer.valueOf(parameters[3]);
        } catch (NumberFormatException e) {
            MOut.G(this).println("Protocol should be an integer.");
            MOut.G(this).println(usage());
            return false;
        }
        username = parameters[0];
        authPassword = parameters[2];
        privPassword = parameters[4];

        // Validate username.
        if (username == null || username.isEmpty()) {
            MOut.G(this).println("Username cannot be empty.");
            MOut.G(this).println(usage());
            return false;
        }
        // Validate authPassword.
        if (authPassword == null || authPassword.isEmpty()) {
            MOut.G(this).println("AuthPassword cannot be empty.");
            MOut.G(this).println(usage());
            return false;
        }
        // Validate privPassword.
        if (privPassword == null || privPassword.isEmpty()) {
            MOut.G(this).println("PrivPassword cannot be empty.");
            MOut.G(this).println(usage());
            return false;
        }
        // Fill authProtocol.
        switch (authProtocolEnum) {
            case 0:
                authProtocol = "MD5";
                break;
            case 1:
                // For thales, authentication protocol should be SHA96.
                if (GlobalDefine.THALES_PROJECT)
                {
                  authProtocol = "SHA96";
                } else {
                  authProtocol = "SHA-1";
                }
                break;
            default:
                MOut.G(this).println("AuthProtocol enum is out of range.");
                MOut.G(this).println(usage());
                return false;
        }

        // Fill privProtocol.
        switch (decryptProtocolEnum) {
            case 0:
                privProtocol = "DES";
                break;
            case 1:
                privProtocol = "AES128";
                break;
            default:
                MOut.G(this).println("PrivProtocol enum is out of range.");
                MOut.G(this).println(usage());
                return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        List<UserTable> userTableList = UserTableUtils.readPropertyFile(UserTableUtils.DEFAULT_FILE_PATH);
        // The limit is checked against the file as read now; with 10 or more entries nothing is
        // written.
        if (userTableList.size() >= 10) {
            statusCode = 149;
            MOut.G(this).println("Cannot add new setting due to the maximum limitation. [" + 10 + "]");
            return;
        }
        UserTable user = new UserTable(username, new AuthProtocol(authProtocol), authPassword, new PrivProtocol(privProtocol), privPassword);
        userTableList.add(user);
        // The whole list is written back to the same path, with the stored entries first and the
        // new one last.
        UserTableUtils.writePropertyFile(userTableList, UserTableUtils.DEFAULT_FILE_PATH);
        statusCode = 0;
        MOut.G(this).println("Done");
    }

    private void init() {
        username = null;
        authProtocol = null;
        authPassword = null;
        privProtocol = null;
        privPassword = null;
    }

    private String usage() {
        StringBuilder s = new StringBuilder();
        s.append("\n");
        s.append("Usage: trap userTable add <Username> <AuthProtocol> <AuthPassword> <PrivProtocol> <PrivPassword> \n");
        s.append("AuthProtocol: ");
        s.append("\n MD5   : 0\n ");
        // For thales, authentication protocol should be SHA96.
        if (GlobalDefine.THALES_PROJECT)
        {
          s.append("SHA96");
        } else {
          s.append("SHA-1");
        }
        s.append(" : 1\n");
        s.append("PrivProtocol: \n");
        s.append(" DES    : 0\n");
        s.append(" AES128 : 1\n");
        return s.toString();
    }

}

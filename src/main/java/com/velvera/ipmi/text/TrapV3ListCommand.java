/*
 * Lists the received SNMPv3 traps, decoding each one with the credentials in the user table file
 * plus an optional user given on the command line. preValidate accepts either no parameters, or
 * exactly five (username, auth protocol number, auth password, privacy protocol number, privacy
 * password) with both numbers 0 or 1. For each trap, runCommand tries the candidate users in order
 * through one SNMPv3Parser: username match, authentication, decryption, then PDU load. It prints
 * the trap when a load works, and prints the parser's error message when no load succeeded.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.trap.Receiver;
import com.velvera.ipmi.trap.auth.AuthGeneric;
import com.velvera.ipmi.trap.parser.SNMPv3Parser;
import com.velvera.ipmi.trap.privacy.PrivacyGeneric;
import com.velvera.ipmi.trap.traps.SNMPv3Trap;
import com.velvera.ipmi.trap.usm.AuthProtocol;
import com.velvera.ipmi.trap.usm.PrivProtocol;
import com.velvera.ipmi.trap.usm.UserTable;
import com.velvera.ipmi.trap.usm.UserTableUtils;

import java.util.List;

public class TrapV3ListCommand extends SuperBladeCommand {

    /**
     * These hold the optional command-line user; a null username means no user was given, and
     * getUsertableList then adds nothing.
     */
    private int authProtocolEnum = 0;
    private int privProtocolEnum = 0;
    private String username = null;
    private String authPassword = null;
    private String privPassword = null;

    @Override
    public boolean preValidate() {
        init();
        // With no parameters, only the stored users are used.
        if (parameters != null && parameters.length > 0) {
            if (parameters != null && parameters.length < 5) {
                MOut.G(this).println("Not enough parameters.");
                usage();
                return false;
            }
            if (parameters.length > 5) {
                MOut.G(this).println("Too many parameters.");
                usage();
                return false;
            }
            // isInteger is checked first so that the Integer.valueOf calls below cannot throw.
            if (!isInteger(parameters[1])) {
                MOut.G(this).println("Authentication Protocol Enum should be a integer.");
                usage();
                return false;
            }
            if (!isInteger(parameters[3])) {
                MOut.G(this).println("Decryption Protocol Enum should be a integer.");
                usage();
                return false;
            }
            username = parameters[0];
            authProtocolEnum = Integer.valueOf(parameters[1]);
            authPassword = parameters[2];
            privProtocolEnum = Integer.valueOf(parameters[3]);
            privPassword = parameters[4];
            // The range is checked after the fields are filled, so a rejected call may leave
            // values set until init runs on the next call.
            if (authProtocolEnum < 0 || authProtocolEnum > 1) {
                MOut.G(this).println("Authentication Protocol Enum is out of range.");
                usage();
                return false;
            }
            if (privProtocolEnum < 0 || privProtocolEnum > 1) {
                MOut.G(this).println("Decryption Protocol Enum is out of range.");
                usage();
                return false;
            }
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        // Get trap list.
        int totalTrap = Receiver.getInstance().getTrapCollector().getTrapV3Count();
        if (totalTrap == 0) {
            MOut.G(this).println("No trap received");
            statusCode = 0;
            return;
        }

        // Get user table.
        List<UserTable> userTableList = this.getUsertableList();
        // An empty list means neither the file nor the command line supplied a user, so no trap
        // could be decoded.
        if (userTableList.isEmpty()) {
            MOut.G(this).println("There is no enough information to parse SNMPv3 Trap.");
            MOut.G(this).println("Please input parameters or add the configuration to user table.");
            statusCode = 149;
            return;
        }

        SNMPv3Parser parser = new SNMPv3Parser();
        for (int i = 0; i < totalTrap; i++) {
            SNMPv3Trap trap = (SNMPv3Trap) Receiver.getInstance().getTrapCollector().getSNMPv3Traps().get(i);
            MOut.G(this).println("\n-------------------------------------------------------------------------");
            MOut.G(this).print("Trap (" + (i + 1) + ")");

            // setup is called once per trap, before any user is tried against that trap.
            parser.setup();

            for (UserTable userTable : userTableList) {
                // Check if specific trap username is matched.
                if (!parser.isUsernameMatch(trap, userTable.getName())) {
                    continue;
                }

                /* Authentication */
                int authProtocolEnum = AuthGeneric.getProtocolEnum(userTable.getAuthProtocol().getProtocol());
                int privProtocolEnum = PrivacyGeneric.getProtocolEnum(userTable.getPrivProtocol().getProtocol());
                if (!parser.isAuthenticated(trap, userTable.getAuthPassword().getBytes(), authProtocolEnum)) {
                    continue;
                }

                /* Privacy/Decryption */
                byte[] decryptedPDU = parser.decrypt(trap, userTable.getPrivPassword().getBytes(), privProtocolEnum, authProtocolEnum);
                if (decryptedPDU == null) {
                    continue;
                }

                /* Load PDU */
                if (!parser.loadPDU(trap, decryptedPDU)) {
                    continue;
                }

                // Print trap.
                MOut.G(this).println(trap.dumpFormatTrap());
                // The trap is printed after each successful loadPDU, and the user loop stops only
                // once isLoadSuccessful is true.
                trap.flushTrap();

                if (parser.isLoadSuccessful()) {
                    break;
                }
            }

            // After the user loop, a trap the parser has not loaded gets its error text on a new
            // line.
            if (!parser.isLoadSuccessful()) {
                MOut.G(this).println("\n" + parser.getErrorMessage());
            }
        }
        statusCode = 0;
    }

    /**
     * Null counts as not an integer, as malformed text does.
     */
    private boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Resets the optional user before each validation, so values from an earlier call are not
     * appended to the list.
     */
    private void init() {
        authProtocolEnum = 0;
        privProtocolEnum = 0;
        username = null;
        authPassword = null;
        privPassword = null;
    }

    private List<UserTable> getUsertableList() {
        List<UserTable> userTableList = UserTableUtils.readPropertyFile(UserTableUtils.DEFAULT_FILE_PATH);
        // The command-line user is appended after the stored entries, so stored users are tried
        // first: with two stored users it is the third candidate.
        if (username != null && authPassword != null && privPassword != null) {
            // Append input configuration to the list.
            userTableList.add(new UserTable(username, new AuthProtocol(AuthGeneric.getProtocolStr(authProtocolEnum)),
                    authPassword, new PrivProtocol(PrivacyGeneric.getProtocolStr(privProtocolEnum)), privPassword));
        }
        return userTableList;
    }

    private void usage() {
        MOut.G(this).println("");
        MOut.G(this).println("Usage: trap listV3 [<username> <authenticationProtocol> <authenticationPassword> <decryptionProtocol> <decryptionPassword>]");
        MOut.G(this).println("authenticationProtocol: ");
        MOut.G(this).println(" MD5   : 0");
        String protocolStr;
        // For thales, authentication protocol should be SHA96.
        if (GlobalDefine.THALES_PROJECT) {
          protocolStr = "SHA96";
        } else {
          protocolStr = "SHA-1";
        }
        MOut.G(this).println(" " + protocolStr + " : 1");
        MOut.G(this).println("decryptionProtocol: ");
        MOut.G(this).println(" DES    : 0");
        MOut.G(this).println(" AES128 : 1");
        MOut.G(this).println("authenticationPassword/decryptionPassword: ");
        MOut.G(this).println(" Need lowercase, uppercase and numbers. Should be in the range of 8-64 characters.");
    }
}

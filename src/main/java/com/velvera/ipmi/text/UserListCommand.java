/*
 * Lists user accounts read through IPMIMessagingCommand, or shows one account in detail when a
 * user id parameter is given. preValidate parses and range-checks the optional id into the userID
 * field, which runCommand later passes to printAccountInfo. With no parameters, runCommand instead
 * walks the ids from 2 up to the reported user count and prints one table row per named user. Both
 * paths hide users whose privilege code is above the session's own privilege, except code 0xf.
 * Both add account types through UserAccountHelper only when isBeforeX12 is false for the system
 * GUID, and statusCode ends as 0 on success or 149 on a refused or failed lookup.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;

import java.util.HashMap;
import java.util.List;

/**
 * Prints the user list, or the details of a single user when a user id is given.
 */
public class UserListCommand extends SuperBladeCommand {
    /**
     * Target id for the detail view; it is set only by preValidate and read only when parameters
     * are present.
     */
    private int userID;

    @Override
    public boolean preValidate() {
        // A null parameter array means list mode, so validation passes without touching userID.
        if (super.getParameters() != null) {
            try {
                this.userID = Integer.valueOf(super.getParameters()[0]);
                // The lower bound is exclusive and the upper bound inclusive, so USER_ID_BEGIN
                // itself is rejected while USER_ID_END is accepted.
                if ((this.userID <= UserAccountHelper.USER_ID_BEGIN) || (this.userID > UserAccountHelper.USER_ID_END)) {
                    MOut.getForCommand(this).println("user id is out of range");
                    return false;
                }
            } catch (NumberFormatException numberFormatException) {
                // Non-numeric input such as "abc" makes Integer.valueOf throw, and it is reported
                // here rather than as a range error.
                MOut.getForCommand(this).println("Invalid parameter");
                return false;
            }
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        // A fresh messaging command is pointed at the interface already held by ipmiCMMOEMCommand,
        // so every query below goes through that interface.
        IPMIMessagingCommand cmd = new IPMIMessagingCommand(null);
        cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        
        if (super.getParameters() == null) {
            final int maxUserCount = cmd.getNumberOfAvailableUser();
            final int enableUserCount = cmd.getCountOfCurrentEnabledUser();

            boolean isBeforeX12 = IPMIMessagingCommand.isBeforeX12(cmd.getSystemGUID());
            
            // A value of -2 from either count is treated as a privilege refusal; the check runs
            // after both queries and before any table output.
            if ((maxUserCount == -2) || (enableUserCount == -2)) {
                MOut.getForCommand(this).println("Can not execute command due to insufficient privilege level or other security based restriction");
                statusCode = 149;
                return;
            }

            MOut.getForCommand(this).println("Maximum number of Users          : " + maxUserCount);
            MOut.getForCommand(this).println("Count of currently enabled Users : " + enableUserCount);
            
            // For before X12, don't show the "Account Types" column
            String sFormat = "%8s | %-15s | %-18s | %-8s " + (isBeforeX12 ? "" : "| %-18s ") + "\n"; 
            // When isBeforeX12 is true the format has four specifiers, so printf ignores the
            // fifth, empty argument; otherwise that argument fills the Account Types column.
            MOut.getForCommand(this).printf(sFormat, "User ID", "User Name", "Privilege Level", "Enable", isBeforeX12 ? "" : "Account Types");   
            MOut.getForCommand(this).printf(sFormat, "-------", "-----------", "---------------", "------", isBeforeX12 ? "" : "------------");

            // Ids start at 2 and run through maxUserCount inclusive; for example, a count of 10
            // queries ids 2 to 10, which is nine lookups.
            for (int i = 2; i <= maxUserCount; i++) {

                final byte userID = (byte) i;

                final String userName = cmd.getUserNameByID(userID);

                // A null or empty name marks an unused slot, which is skipped before its privilege
                // is queried.
                if ((userName == null) || (userName.length() == 0)) {
                    continue;
                }

                final byte priviledge = cmd.getUserPrivilegeByID(userID);

                // Users ranked above the session's privilege are hidden, but code 0xf is still
                // listed; for example, with session privilege 3 a user at 4 is skipped and a user
                // at 0xf is shown.
                if (((config.getPrivilege() < priviledge) && (priviledge != 0xf))) {
                    continue;
                }

                final boolean isUserEnable = cmd.isEnableUser(userID);

                // Account types are fetched per row with a separate UserAccountHelper call, and
                // only when isBeforeX12 is false.
                String accountTypes = isBeforeX12 ? "" : getAccountTypes(super.getConfig(), i);
                MOut.getForCommand(this).printf(sFormat, "" + i, userName, getPriviledgeString(priviledge), isUserEnable ? "Yes" : "No", accountTypes);
            }

            statusCode = 0;
        } else {
            // In detail mode userID was already checked against the fixed bounds in preValidate;
            // printAccountInfo checks it again against the live user count.
            statusCode = printAccountInfo(cmd, this.userID) ? 0 : 149;
        }
    }

    /**
     * Mapping from priviledge code to priviledge string
     * 
     * @param priviledge The priviledge code
     * @return The description of priviledge code
     */
    private String getPriviledgeString(int priviledge) {
        String priviledgeString = "";
        // Codes 1 to 4 and 0xf have labels; any other code, including 0, falls through to the
        // empty string.
        switch (priviledge) {
            case 1:
                priviledgeString = "Callback";
                break;
            case 2:
                priviledgeString = "User";
                break;
            case 3:
                priviledgeString = "Operator";
                break;
            case 4:
                priviledgeString = "Administrator";
                break;
            case 0xf:
                priviledgeString = "No Access";
                break;
            default:
                priviledgeString = "";

        }

        return (priviledgeString);
    }

    /**
     * Get account type string
     *
     * @param ipmiConfiguration
     *            The configure including the username/password to access the BMC
     * @param userID
     *            userID to get the account type
     * @return
     *            The UserAccount Types the user has.
     */
    private String getAccountTypes(final IPMIInterfaceConfig ipmiConfiguration, int userID) {
        StringBuilder accountTypes = new StringBuilder();
        List<String> types = new UserAccountHelper().getAccountTypes(ipmiConfiguration, userID);
        // A null list from the helper yields an empty cell, and an empty list also produces an
        // empty string through the loop.
        if (types != null) {
            for (int i = 0; i < types.size(); i++) {
                // Commas go only between entries, so a list of Redfish and SNMP renders as
                // Redfish/IPMI,SNMP.
                accountTypes.append((i > 0 ? "," : "") + types.get(i));
                if (types.get(i).equalsIgnoreCase("Redfish")) {
                    // "Redfish" is always shown as "Redfish/IPMI"
                    accountTypes.append("/IPMI");
                }
            }
            return accountTypes.toString();
        }
        return "";
    }

    /**
     * Fetch and render the detailed UserAccount Info
     * @param cmd
     *          The IPMIMessagingCommand used to fetch the basic info
     * @param id
     *          The target UserID to get info
     * @return
     *          True if success, else fail
     */
    private boolean printAccountInfo(IPMIMessagingCommand cmd, int id) {
        // The upper bound here comes from the device at run time, in addition to the fixed bounds
        // checked in preValidate.
        final int maxUserID = cmd.getNumberOfAvailableUser();
        if (id > maxUserID) {
            MOut.getForCommand(this).println("User id is out of range");
            MOut.getForCommand(this).println("Maximum number of Users : " + maxUserID);
            return false;
        }

        final byte userID = (byte) id;
        final byte priviledge = cmd.getUserPrivilegeByID(userID);

        // Privilege code 0 is taken to mean that no account occupies this id.
        if (priviledge == 0) {
            MOut.getForCommand(this).println("User id does not exist");
            return false;
        }

        // This applies the same visibility rule as the list view: a privilege above the session's
        // is refused unless it is 0xf.
        if (priviledge > super.getConfig().getPrivilege() && priviledge != 0xf ) {
            MOut.getForCommand(this).println("Insufficient privilege");
            return false;
        }

        MOut.getForCommand(this).println("User Information");
        MOut.getForCommand(this).println("-------------------------------------------");
        MOut.getForCommand(this).println(String.format("%-25s : %-40s", "User ID", String.valueOf(id)));
        MOut.getForCommand(this).println(String.format("%-25s : %-40s", "User Name", cmd.getUserNameByID(userID)));
        MOut.getForCommand(this).println(String.format("%-25s : %-40s", "Privilege Level", getPriviledgeString(priviledge)));
        MOut.getForCommand(this).println(String.format("%-25s : %-40s", "Enable", cmd.isEnableUser(userID) ? "Yes" : "No"));

        // Account types and SNMP details are shown only when isBeforeX12 is false for the system
        // GUID.
        if (!IPMIMessagingCommand.isBeforeX12(cmd.getSystemGUID())) {
            MOut.getForCommand(this).println(String.format("%-25s : %-40s", "Account Types", getAccountTypes(super.getConfig(), id)));

            final HashMap<String, String> accountInfo = new UserAccountHelper().getAccountInfo(super.getConfig(), id);
            if (accountInfo != null) {
                String accountTypes = accountInfo.get("AccountTypes");
                if (accountTypes != null) {
                    // SNMP protocols are printed only when the AccountTypes entry contains SNMP; a
                    // missing protocol key is formatted as the text null.
                    if (accountTypes.contains("SNMP")) {
                        final String authProtocol  = accountInfo.get("SNMP/AuthenticationProtocol");
                        final String privateProtocol  = accountInfo.get("SNMP/EncryptionProtocol");

                        MOut.getForCommand(this).println(String.format("%-25s : %-40s", "Auth Protocol", authProtocol));
                        MOut.getForCommand(this).println(String.format("%-25s : %-40s", "Private Protocol", privateProtocol));
                    }
                }
            }
        }

        return true;
    }

}

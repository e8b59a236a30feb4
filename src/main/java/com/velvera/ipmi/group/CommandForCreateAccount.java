/*
 * Creates or overwrites a user on the host's controller from an IPMIUserAccount passed as the
 * option. It checks the option, opens a session through the version-specific controller, sends the
 * name, password, enable and privilege commands for the account's user ID, and then closes the
 * session. Success means all four commands reported true.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForCreateAccount extends Command {

    @Override
    public Result execute(Host host) {
        IPMIMessagingCommand command = new IPMIMessagingCommand(null);
        Result ret = new Result(this, host);
        // instanceof is false for null, so a missing option is rejected here before any network
        // work.
        if (!(option instanceof IPMIUserAccount)) {
            ret.booleanResult = false;
            ret.description = "Parameter error";
            return ret;
        }

        IPMIUserAccount account = (IPMIUserAccount) option;

        ISessionController controller = IPMIVersion.getSessionController(host.config);
        if (controller == null) {
            ret.booleanResult = false;
            ret.description = L.t("group.Cannot_connect_to_the_host");
            return ret;
        }

        // startup logs in with the host's config, and a null interface means the login failed. The
        // command object only works after the interface is attached below.
        IPMINetworkInterface networkInterface = controller.startup(host.config);
        if (networkInterface == null) {
            ret.booleanResult = false;
            ret.description = L.t("group.Cannot_login_to") + host.getIp();
            return ret;
        }

        command.setIPMIInterface(networkInterface);

        // All four calls always run because they are stored before the && test. A failed name
        // write still goes on to set the password, enable the user and set the privilege.
        boolean b1 = command.setUserNameByID(account.userId, account.username);
        boolean b2 = command.setUserPasswordByID(account.userId, account.password);
        boolean b3 = command.setEnableUserByID(account.userId);
        boolean b4 = command.setUserPrivilegeByID(account.userId, account.userPrivilege);

        if (b1 && b2 && b3 && b4) {
            ret.booleanResult = true;
            ret.description = "User account created";
        } else {
            ret.booleanResult = false;
            ret.description = "Create user account failed";
        }

        // The session is closed only on this path, which is reached after a successful startup.
        controller.closeSession();
        return ret;

    }

    @Override
    public String toString() {
        return "Create Account";
    }
}

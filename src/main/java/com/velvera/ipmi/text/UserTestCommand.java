/*
 * Checks a user name and password by opening a separate session with them to the same IP as the
 * current connection. preValidate stores both parameters after length checks. runCommand builds a
 * fresh IPMIInterfaceConfig and IPMIMessagingCommand for them and hands both to
 * SessionControllerFactory. It then reports pass with the privilege read back from that config, or
 * failed with statusCode 149, and closes any session that was created.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

/**
 * The command Usage: user test <user name> <password> Test if username and
 * password is correct
 */
public class UserTestCommand extends SuperBladeCommand {

    /**
     * Credentials to test, filled by preValidate.
     */
    String username;
    String password;

    @Override
    public boolean preValidate() {

        if ((parameters == null) || (parameters.length != 2)) {
            MOut.getForCommand(this).println("Usage: user test <user name> <password>");
            return false;
        }

        username = parameters[0];

        // Names of up to 20 characters pass; 21 or more are rejected.
        if (username.length() > 20) {
            MOut.getForCommand(this).println("username should less then 20 characters");
            MOut.getForCommand(this).println("Usage: user test <user name> <password>");
            return false;
        }

        password = parameters[1];
        // Only a maximum is enforced here, so an empty password is still tried.
        if (password.length() > UserAccountHelper.PASSWORD_LENGTH_MAX) {
            MOut.getForCommand(this).println("password should less then " + UserAccountHelper.PASSWORD_LENGTH_MAX + " characters");
            MOut.getForCommand(this).println("Usage: user test <user name> <password>");
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        IPMIMessagingCommand cmd = new IPMIMessagingCommand(null);
        cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

        IPMIMessagingCommand subCmd = new IPMIMessagingCommand(null);
        // The test config copies only the IP from the current connection; its user name and
        // password come from the parameters.
        IPMIInterfaceConfig subCfg = new IPMIInterfaceConfig();
        subCfg.setIp(config.getIp());
        subCfg.setUserName(username);
        subCfg.setPassword(password);

        // The factory receives both subCfg and subCmd; the checks below read subCmd's interface
        // and subCfg's privilege after this call.
        ISessionController sessionController = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilege(subCfg, subCmd);
        // Success needs both a controller and an interface set on subCmd; if either is missing,
        // the test counts as failed.
        if ((sessionController != null) && (subCmd.getIPMIInterface() != null)) {
            MOut.getForCommand(this).println("pass");
            MOut.getForCommand(this).println("privilege: " + getPriviledgeString(subCfg.getPrivilege()));
            statusCode = 0;
        } else {
            MOut.getForCommand(this).println("failed");
            statusCode = 149;
        }
        // Closed on both outcomes whenever a controller was returned, so the test session is not
        // left open.
        if (sessionController != null) {
            sessionController.closeSession();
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
        // Unlike the mapping in the list command, this one has no 0xf case, so 0xf and any code
        // outside 1 to 4 print an empty label.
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
            default:
                priviledgeString = "";

        }
        return (priviledgeString);
    }

}

/*
 * Opens a serial-over-LAN window for one host: execute sets the system look and feel, fills a new
 * SOLApp's frame with the host's IP and credentials, hides the login fields and starts the
 * session, reporting whether startSOL succeeded.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.lang.L;
import com.velvera.ipmi.sol.SOLApp;

import javax.swing.UIManager;

public class CommandForStartSOL extends Command {

    public Result execute(Host host) {
        Result result = new Result(this, host);

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        SOLApp solApp = new SOLApp();
        solApp.solFrame.setIP(host.getIp());
        solApp.solFrame.setUsername(host.getUserName());
        solApp.solFrame.setPassword(host.getPassword());
        solApp.solFrame.hideLoginInfo();
        // The assignment stores startSOL's return value as booleanResult and picks the message.
        if (result.booleanResult = solApp.solFrame.startSOL()) {
            result.description = L.t("group.SOL_Windows_Opened");
        } else {
            result.description = L.t("group.SOL_Windows_Activated_failed");
        }

        return result;
    }

    public String toString() {
        return "Open SOL Window";
    }

}

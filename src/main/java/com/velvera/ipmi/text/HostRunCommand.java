/*
 * Runs one shell command line against a named host, against every member of a host group, or
 * against the built-in targets "found" (the keys of FindCommand.foundDevice) and "curr" (the
 * connections in HostCenter). For each target, helpRunCommand builds a fresh IPMIInterfaceConfig,
 * swaps it into the one reused ShellCommand, prints a status prompt and passes the joined
 * arguments to the shell. Exceptions from a group member or a built-in target are printed and the
 * loop moves on, while an exception for a single named host propagates out of execute.
 */
package com.velvera.ipmi.text;

import java.util.Iterator;

public class HostRunCommand extends Command {

    /**
     * Created lazily on the first execute, with newParser called once, and then reused by later
     * runs of the same instance.
     */
    com.velvera.ipmi.text.ShellCommand shell = null;
    /**
     * Shared by every target; its config is replaced before each prompt is printed.
     */
    com.velvera.ipmi.text.StatusPrompt statusPrompt = new com.velvera.ipmi.text.StatusPrompt();

    @Override
    public void execute() throws Exception {
        if (getParameters() == null || getParameters().length < 1) {
            MOut.G(this).println("host or group name required");
            MOut.G(this).println("'curr' and 'found' are default group");
            statusCode = 147;
            return;
        }

        if (getParameters().length < 2) {
            MOut.G(this).println("command required");
            statusCode = 147;
            return;
        }

        // A name that matches both a host and a group runs both blocks below, host first. A host
        // or group actually named "found" or "curr" is run in addition to the built-in set.
        Host host = HostManager.getInstance().findHost(getParameters()[0]);
        Host group = HostManager.getInstance().findHostGroup(getParameters()[0]);

        if (host == null && group == null && !getParameters()[0].equals("found") && !getParameters()[0].equals("curr")) {
            MOut.G(this).println("cannot find \"" + getParameters()[0] + "\" !");
            statusCode = 147;
            return;
        }

        // Joins parameters 1..n with a trailing space, so ["web1","power","status"] gives "power
        // status ".
        int i = 1;
        String param = "";
        for (; i < getParameters().length; ++i) {
            param += getParameters()[i] + " ";
        }

        if (shell == null) {
            shell = new com.velvera.ipmi.text.ShellCommand();
            shell.newParser();
        }

        if (host != null) {
            helpRunCommand(host, shell, param);
        }
        if (group != null) {
            for (Iterator it = group.subHosts.iterator(); it.hasNext();) {
                Host curr = (Host) it.next();
                try {
                    helpRunCommand(curr, shell, param);
                } catch (Exception e) {
                    MOut.G(this).println(e.getMessage());
                }
            }
        }

        if (getParameters()[0].equals("found")) {

            // Each key's toString() is used as the IP address, with the credentials taken from
            // this command's inherited config.
            Iterator iterator = com.velvera.ipmi.text.FindCommand.foundDevice.keySet().iterator();
            while (iterator.hasNext()) {
                String _host = (String) iterator.next().toString();
                host = new Host();
                host.setIp(_host);
                host.setHostType(0);
                host.setUsername(config.getUserName());
                host.setPassword(config.getPassword());
                try {
                    helpRunCommand(host, shell, param);
                } catch (Exception e) {
                    MOut.G(this).println(e.getMessage());
                }
            }

        } else if (getParameters()[0].equals("curr")) {

            // Copies only the IP and credentials of each current connection; timeout and retry
            // still come from this command's config in helpRunCommand.
            for (int j = 0; j < com.velvera.ipmi.text.HostCenter.getInstance().size(); ++j) {
                com.velvera.ipmi.IPMIInterfaceConfig _host = com.velvera.ipmi.text.HostCenter.getInstance().getHost(j);
                host = new Host();
                host.setIp(_host.getIp());
                host.setHostType(0);
                host.setUsername(_host.getUserName());
                host.setPassword(_host.getPassword());
                try {
                    helpRunCommand(host, shell, param);
                } catch (Exception e) {
                    MOut.G(this).println(e.getMessage());
                }
            }
        }
        // Set to 0 even when some targets printed errors.
        statusCode = 0;
    }

    /**
     * A null username or password on the host falls back to this command's config, while timeout
     * and retry always come from it. The shell is run with param under the new config.
     */
    public void helpRunCommand(Host host, com.velvera.ipmi.text.ShellCommand shell, String param) throws Exception {
        com.velvera.ipmi.IPMIInterfaceConfig config = new com.velvera.ipmi.IPMIInterfaceConfig();
        config.setIp(host.getIp());
        if (host.getUsername() == null) {
            config.setUserName(this.config.getUserName());
        } else {
            config.setUserName(host.getUsername());
        }
        if (host.getPassword() == null) {
            config.setPassword(this.config.getPassword());
        } else {
            config.setPassword(host.getPassword());
        }
        config.setTimeout(this.config.getTimeout());
        config.setRetry(this.config.getRetry());
        shell.setConfig(config);

        statusPrompt.setIPMIInterfaceConfig(config);
        statusPrompt.updateStatus(null);

        MOut.G(this).println("[" + statusPrompt.getPromptString() + "]");

        shell.processCommand(param);
    }
}

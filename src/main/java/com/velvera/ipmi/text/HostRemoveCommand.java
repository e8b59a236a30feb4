/*
 * Shell command that removes the host named by its first parameter through HostManager. It prints
 * the outcome and sets status 0 on success, or 147 for a missing argument, an unknown name or a
 * failed removal.
 */
package com.velvera.ipmi.text;

public class HostRemoveCommand extends Command {

    @Override
    public void execute() throws Exception {
        if (getParameters() == null) {
            MOut.G(this).println("hostname required");
            statusCode = 147;
            return;
        }
        // Any parameters after the first are ignored.
        String name = getParameters()[0];
        if (HostManager.getInstance().findHost(name) == null) {
            MOut.G(this).println("cannot find \"" + name + "\" host name");
            statusCode = 147;
        } else {
            if (HostManager.getInstance().removeHostByName(name)) {
                MOut.G(this).println("Done");
                statusCode = 0;
            } else {
                MOut.G(this).println("cannot remove \"" + name + "\" host name");
                statusCode = 147;
            }
        }
    }
}

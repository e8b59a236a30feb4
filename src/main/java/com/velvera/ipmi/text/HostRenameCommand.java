/*
 * Shell command that renames a stored host, taking exactly two parameters (old name, then new
 * name), through HostManager.updateHostname.
 */
package com.velvera.ipmi.text;

public class HostRenameCommand extends Command {

    @Override
    public void execute() throws Exception {
        if (getParameters() == null || getParameters().length != 2) {
            MOut.G(this).println("host old name and new name are required");
            statusCode = 147;
            return;
        }
        String oldname = getParameters()[0];
        String newname = getParameters()[1];
        if (HostManager.getInstance().findHost(oldname) == null) {
            MOut.G(this).println("cannot find \"" + oldname + "\" host name");
            statusCode = 147;
        } else {
            // Since the old name was found above, false here means the new name is already taken
            // by a group or another host. This path prints nothing and uses 149 rather than 147.
            if (HostManager.getInstance().updateHostname(oldname, newname)) {
                MOut.G(this).println("Done");
                statusCode = 0;
            } else {
                statusCode = 149;
            }

        }
    }
}

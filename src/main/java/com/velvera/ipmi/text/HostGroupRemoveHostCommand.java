/*
 * Removes named members from an existing group. Each parameter after the group name goes to
 * removeSubHostsByName, whose false result is reported as not found. A missing or unknown group
 * gives status 147.
 */
package com.velvera.ipmi.text;

import java.util.ArrayList;

public class HostGroupRemoveHostCommand extends Command {
  @Override
  public void execute() throws Exception {

    ArrayList<Host> hosts = new ArrayList<Host>();
    if ((getParameters() == null) || (getParameters().length < 1)) {

      MOut.G(this).println("group name required");
      statusCode = 147;
      return;
    }

    String groupname = getParameters()[0];

    Host group = HostManager.getInstance().findHostGroup(groupname);
    if (group == null) {
      MOut.G(this).println("cannot find \"" + groupname + "\" group name !");
      statusCode = 147;
      return;
    }

    for (int i = 1; i < getParameters().length; i++) {
      String hostname = getParameters()[i];

      if (group.removeSubHostsByName(hostname)) {
        MOut.G(this).println("removed " + hostname + " from " + groupname);
      } else {
        MOut.G(this).println("cannot find \"" + hostname + "\" hostname !");
      }
    }
    MOut.G(this).println("Done");
    this.statusCode = 0;

  }

}

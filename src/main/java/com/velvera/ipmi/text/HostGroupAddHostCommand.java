/*
 * Adds hosts to an existing group. Parameter 0 is looked up with findHostGroup, and each later
 * parameter is resolved with findHost and added. A missing name or unknown group gives status 147;
 * unknown hosts are reported and skipped.
 */
package com.velvera.ipmi.text;

import java.util.ArrayList;

public class HostGroupAddHostCommand extends Command {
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

    // With only the group name given, nothing is added, yet "Done" and status 0 still follow.
    for (int i = 1; i < getParameters().length; i++) {
      String hostname = getParameters()[i];
      Host host = HostManager.getInstance().findHost(hostname);
      if (host != null) {
        group.addSubHost(host);
        MOut.G(this).println("added " + host.getName() + " into "+groupname );
      } else {
        MOut.G(this).println("cannot find \"" + hostname + "\" hostname !");
      }
    }
    MOut.G(this).println("Done");
    this.statusCode = 0;

  }

}

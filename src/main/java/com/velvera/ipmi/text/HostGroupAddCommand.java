/*
 * Creates a host group (host type 1) named by the first parameter and adds as members the
 * remaining parameters that HostManager.findHost resolves. It then registers the group with
 * HostManager. A missing name gives status 147; unknown host names are reported and skipped.
 */
package com.velvera.ipmi.text;

import java.util.ArrayList;

public class HostGroupAddCommand extends Command {
  @Override
  public void execute() throws Exception {
    ArrayList<Host> hosts = new ArrayList<Host>();
    if ((getParameters() == null) || (getParameters().length < 1)) {

      MOut.G(this).println("group name required");
      statusCode = 147;
      return;
    }

    String groupname = getParameters()[0];

    Host group = new Host();
    group.setHostType(1);
    group.setName(groupname);

    // Starts at 1 because index 0 is the group name.
    for (int i = 1; i < getParameters().length; i++) {
      String hostname = getParameters()[i];
      Host host = HostManager.getInstance().findHost(hostname);
      if (host != null) {        
        group.addSubHost(host);
      } else {
        MOut.G(this).println("cannot find \"" + hostname + "\" hostname !");
      }
    }

    // Registered even when no member name resolved.
    HostManager.getInstance().addHostGroup(group);
    MOut.G(this).println("Done");
    this.statusCode = 0;

  }

}

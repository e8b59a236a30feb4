/*
 * Deletes the host group named by the first parameter through HostManager, giving status 147 when
 * no name is given.
 */
package com.velvera.ipmi.text;

public class HostGroupRemoveCommand extends Command {
  @Override
  public void execute() throws Exception {
   
    if ((getParameters() == null) || (getParameters().length < 1)) {

      MOut.G(this).println("group name required");
      statusCode = 147;
      return;
    }

    String groupname = getParameters()[0];
    
    // An unknown group, or a false result from removeGroupByName (which prints nothing), still
    // ends with status 0.
    if (HostManager.getInstance().findHostGroup(groupname)==null) {
      MOut.G(this).println("cannot find \"" + groupname + "\" group name");
    }else{
      if(HostManager.getInstance().removeGroupByName(groupname)){
        MOut.G(this).println("Done");
      }
    }
    
   
    this.statusCode = 0;

  }

}

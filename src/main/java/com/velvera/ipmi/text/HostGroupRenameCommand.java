/*
 * Renames a host group and needs exactly two parameters, old and new. Status is 147 for a wrong
 * count or unknown old name, 149 when updateHostGroupname returns false, and 0 otherwise.
 */
package com.velvera.ipmi.text;

public class HostGroupRenameCommand extends Command {
  @Override
  public void execute() throws Exception {
   
    if ((getParameters() == null) || (getParameters().length != 2)) {

      MOut.G(this).println("old name and new name are required");
      statusCode = 147;
      return;
    }

    String oldname = getParameters()[0];
    String newname = getParameters()[1];
    
    if (HostManager.getInstance().findHostGroup(oldname)==null) {
      MOut.G(this).println("cannot find \"" + oldname + "\" host group name");
      statusCode = 147;
      return;
    }else{
      if(HostManager.getInstance().updateHostGroupname(oldname,newname)){
        MOut.G(this).println("Done");
      }else{
        statusCode=149;
        return;
      }
    }
    
   
    this.statusCode = 0;

  }

}

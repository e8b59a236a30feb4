/*
 * Shows or changes the SNMP community string over IPMI. One parameter sets it after a lockdown
 * check and then prints the value read back. Any other parameter count just prints the current
 * value with status 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;

public class IPMILanSNMPCommCommand extends SuperBladeCommand
{
  @Override
  public void runCommand()
  {
    IPMILanCommand cmd = new IPMILanCommand(null);
    cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

    if ((this.parameters != null) && (this.parameters.length == 1)) {
      if (checkIfSystemLockdown()) {
        return;
      }

      String s = this.parameters[0];
      // After a successful set, the string is read back from the board rather than echoing the
      // input.
      if (cmd.setCommunityString(s)) {
        MOut.G(this).println("Done");
        printSNMPCommunity(cmd);
        this.statusCode = 0;
      }
      else {
        MOut.G(this).println("Failed");
        this.statusCode = 149;
      }
    } else {
      printSNMPCommunity(cmd);
      this.statusCode = 0;
    }
  }

  private void printSNMPCommunity(IPMILanCommand cmd) {
    String community = cmd.getCommunityString();
    MOut.G(this).println(community);
  }
}

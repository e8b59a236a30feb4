/*
 * Shows or changes the LAN MAC address over IPMI. With exactly one parameter it checks system
 * lockdown, validates the address, and writes it, printing the old and new values. With any other
 * parameter count it only prints the current MAC. Status 147 marks bad input, 149 a failed write
 * and 148 a failed read.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.MessageCenter;

public class IPMILanMACCommand extends SuperBladeCommand
{
  @Override
  public void runCommand()
    throws Exception
  {
    IPMILanCommand cmd = new IPMILanCommand(null);

    // The command is built with a null interface and gets the live one here, before any get or set
    // call.
    cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
    if ((this.parameters != null) && (this.parameters.length == 1)) {
      if (checkIfSystemLockdown()) {
        return;
      }

      String newMac = this.parameters[0];
      if (!IPMILanCommand.isMacAddress(newMac)) {
        MOut.G(this).println("MAC format error!");
        this.statusCode = 147;
        return;
      }
      // Passes isMacAddress but is refused here, so the all-zero address can never be written.
      if (newMac.equals("00:00:00:00:00:00")) {
        MOut.G(this).println("MAC cannot be 00:00:00:00:00:00!");
        this.statusCode = 147;
        return;
      }

      // Read before the write so that both the old and the new value can be reported.
      String oldMac = cmd.getMAC();
      if (cmd.setMAC(newMac))
      {
        MOut.G(this).println("old MAC:" + oldMac);
        MOut.G(this).println("new MAC:" + newMac);
        this.statusCode = 0;
      }
      else {
        // On failure only the earlier MAC is echoed, followed by the failure line.
        MOut.G(this).println(oldMac);
        MOut.G(this).println("Update MAC failed");
        this.statusCode = 149;
      }
    } else {
      String MAC = cmd.getMAC();
      if (MAC != null)
      {
        MOut.G(this).println(MAC);
        this.statusCode = 0;
      }
      else {
        MOut.G(this).println(MessageCenter.getInstance().getMessage());
        this.statusCode = 148;
      }
    }
  }
}

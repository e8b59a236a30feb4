/*
 * Reads or sets which IP protocol mode the BMC runs: IPv4 only, IPv6 only, or both. preValidate
 * screens the arguments before runCommand runs. With one argument runCommand writes the mode after
 * a lockdown check. With none it prints the current mode followed by the usage table.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;

public class IPMILanProtocolCommand extends SuperBladeCommand
{
  /**
   * A null parameter list means a query. Otherwise exactly one integer from 0 to 2 is required,
   * and anything else prints usage and returns false. Example: "3" or "x" is rejected.
   */
  @Override
  public boolean preValidate()
  {
    if (this.parameters == null) {
      return true;
    }

    if (this.parameters.length != 1) {
      printUsage();
      return false;
    }

    try {
      if ((Integer.parseInt(this.parameters[0]) < 0) || (Integer.parseInt(this.parameters[0]) > 2))
      {
        printUsage();
        return false;
      }
    } catch (NumberFormatException e) {
      MOut.G(this).println("stauts should be number");
      printUsage();
      return false;
    }

    return true;
  }

  @Override
  public void runCommand()
    throws Exception
  {
    IPMILanCommand cmd = new IPMILanCommand(null);
    cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
    if ((this.parameters != null) && (this.parameters.length == 1)) {
      if (checkIfSystemLockdown()) {
        return;
      }

      // Depends on preValidate having limited the value to 0–2. "Done" is printed without looking
      // at the outcome of setIPProtocol.
      byte status = (byte)Integer.parseInt(this.parameters[0]);
      cmd.setIPProtocol(status);
      MOut.G(this).println("Done");
      this.statusCode = 0;
    } else {
      // The codes 0, 1 and 2 match the usage table. Other values print "Unknown", and the usage
      // table follows in every case.
      byte status = cmd.getIPProtocol();
      if (status == 0)
        MOut.G(this).println("Current status: IPv4 Only");
      else if (status == 1)
        MOut.G(this).println("Current status: IPv6 Only");
      else if (status == 2)
        MOut.G(this).println("Current status: Dual");
      else {
        MOut.G(this).println("Current status: Unknown");
      }
      printUsage();
      this.statusCode = 0;
    }
  }

  public void printUsage() {
    MOut.G(this).println("\nSet protocol parameters");
    MOut.G(this).println("IPv4 only : 0");
    MOut.G(this).println("IPv6 only : 1");
    MOut.G(this).println("Dual      : 2");
  }
}

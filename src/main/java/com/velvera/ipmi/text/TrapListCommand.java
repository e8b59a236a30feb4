/*
 * Prints each SNMPv1 trap held by the Receiver's collector in list order, numbered from 1, each
 * under a divider line and formatted by dumpFormatTrap. When the SNMPv1 count is zero it prints a
 * notice and returns before setting statusCode.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.trap.Receiver;
import com.velvera.ipmi.trap.traps.SNMPv1Trap;

public class TrapListCommand extends Command
{
  public void execute() throws Exception
  {
    int totalTrap = Receiver.getInstance().getTrapCollector().getTrapV1Count();

    if (totalTrap == 0)
    {
      MOut.G(this).println("No trap received");
      return;
    }

    for (int i = 0; i < totalTrap; i++)
    {
      SNMPv1Trap trap = (SNMPv1Trap) Receiver.getInstance().getTrapCollector().getSNMPv1Traps().get(i);
      MOut.G(this).println("\n-------------------------------------------------------------------------");
      MOut.G(this).print("Trap (" + (i + 1) + ")");
      MOut.G(this).print(trap.dumpFormatTrap());
    }

    statusCode = 0;
  }
}

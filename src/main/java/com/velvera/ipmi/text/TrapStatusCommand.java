/*
 * Prints whether the Receiver reports itself started, the total number of traps collected and,
 * when any SNMPv1 trap exists, the last entry of the SNMPv1 list in formatted form. statusCode is
 * set to 0 at the end.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.trap.Receiver;
import com.velvera.ipmi.trap.traps.SNMPv1Trap;

public class TrapStatusCommand extends Command
{
  public void execute() throws Exception
  {
    MOut.G(this).printf("%-20s: %-20s \n", "Trap Receiver status",
        Receiver.getInstance().isStart ? "Running" : "Stopped");

    MOut.G(this).printf("%-20s: %-20d \n", "Trap Received", Receiver.getInstance().getTrapCollector().getTotalTraps());

    // check if there is any trap
    int totalTrap = Receiver.getInstance().getTrapCollector().getTrapV1Count();
    if (totalTrap > 0)
    {
      MOut.G(this).printf("%-20s  ", "Last SNMPv1 Trap: ");
      // totalTrap - 1 is the last index, so with 3 traps this reads index 2.
      SNMPv1Trap trap = (SNMPv1Trap) Receiver.getInstance().getTrapCollector().getSNMPv1Traps().get(totalTrap - 1);
      MOut.G(this).print(trap.dumpFormatTrap());
    }

    statusCode = 0;
  }
}

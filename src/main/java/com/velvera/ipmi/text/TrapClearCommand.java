/*
 * Empties the trap collector reached through Receiver.getInstance(), or only reports when it
 * counts no traps of any kind; the status is 0 in both cases.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.trap.Receiver;

public class TrapClearCommand extends Command
{
  public void execute() throws Exception
  {
    if (Receiver.getInstance().getTrapCollector().getTotalTraps() == 0)
    {
      MOut.G(this).print("No trap received");
    }
    else
    {
      Receiver.getInstance().getTrapCollector().clear();
      MOut.G(this).print("Trap cleared");
    }

    statusCode = 0;
  }
}

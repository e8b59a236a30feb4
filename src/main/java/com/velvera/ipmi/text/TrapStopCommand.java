/*
 * Stops the shared trap receiver when its isStart flag shows it running, prints what happened, and
 * reports NoError in both cases.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.trap.Receiver;

public class TrapStopCommand extends Command
{
  public void execute() throws Exception
  {
    Receiver receiver = Receiver.getInstance();
    if (receiver.isStart)
    {
      receiver.stopReceiver();
      MOut.G(this).println("Trap Receiver Stopped");
    }
    else
    {
      MOut.G(this).println("Trap Receiver is not running");
    }
    statusCode = IPMIExitCode.NoError;
  }
}

package com.velvera.ipmi.text;

import com.velvera.ipmi.trap.Receiver;

public class TrapStartCommand extends Command
{
  public void execute() throws Exception
  {
    Receiver receiver = Receiver.getInstance();
    if (receiver.isStart)
    {
      MOut.G(this).println("Trap Receiver is already running");
    }
    else if (receiver.startReceiver())
    {
      MOut.G(this).println("Trap Receiver Started");
    }
    else
    {
      // the trap port could not be bound (in use, or no right to bind it)
      MOut.G(this).println("Start Trap Receiver failed");
      statusCode = IPMIExitCode.CommandExecuteFailed;
      return;
    }
    statusCode = IPMIExitCode.NoError;
  }
}

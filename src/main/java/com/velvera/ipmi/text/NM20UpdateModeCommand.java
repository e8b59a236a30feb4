/*
 * Switches the managed device into update mode and prints "Done"; an IPMIException sets status 148
 * before it is rethrown to the caller.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;

public class NM20UpdateModeCommand extends NM20AbstractCommand
{
  public void runNM20Command() throws Exception
  {
    try
    {
      this.ipmiNM20Command.enterToUpdateMode();
    }
    catch (IPMIException e)
    {
      this.statusCode = 148;
      throw e;
    }
    MOut.getForCommand(this).println("Done");
    this.statusCode = 0;
  }
}

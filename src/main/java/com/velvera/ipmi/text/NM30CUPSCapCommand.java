/*
 * Fetches CUPS capabilities and prints their text form. An error whose message contains "C1h" sets
 * status 153, and other errors or a null result set 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINM20Command;

public class NM30CUPSCapCommand extends NM30AbstractCommand
{
  public void runNM30Command() throws Exception
  {
    IPMINM20Command.CUPSCapabilities cupsCapabilities;
    try
    {
      cupsCapabilities = this.ipmiNM20Command.getCUPSCapabilities();
    }
    catch (Exception e)
    {
      // The status is chosen by searching the message text, so it depends on the wording of the
      // error produced by the command layer.
      if (e.getMessage().contains("C1h"))
      {
        MOut.getForCommand(this).println(e.getMessage());
        this.statusCode = 153;
        return;
      }

      MOut.getForCommand(this).println(e.getMessage());
      this.statusCode = 148;
      return;
    }

    if (cupsCapabilities == null)
    {
      MOut.getForCommand(this).println("Call getNodeManagerVersion failed");
      this.statusCode = 148;
      return;
    }

    MOut.getForCommand(this).println(cupsCapabilities.toString());

    this.statusCode = 0;
  }
}

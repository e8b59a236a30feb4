/*
 * Fetches the CUPS configuration and prints its text form. An exception whose message contains
 * "C1h" sets status 153, any other sets 148, and a printed result sets 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINM20Command;

public class NM30CUPSConfig extends NM30AbstractCommand
{
  public void runNM30Command() throws Exception
  {
    try
    {
      // The print sits inside the try, so an error while formatting the result is handled like a
      // failed request.
      IPMINM20Command.CUPSConfiguration cupsConfig = this.ipmiNM20Command.getCUPSConfig();

      MOut.getForCommand(this).println(cupsConfig.toString());
    }
    catch (Exception e)
    {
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

    this.statusCode = 0;
  }
}

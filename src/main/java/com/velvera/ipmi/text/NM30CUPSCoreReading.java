/*
 * Reads the core CUPS sensor and prints its first byte as an unsigned value, so a byte of -1
 * prints as 255. Messages containing "C1h" or "CBh" set status 153, and other errors set 148.
 */
package com.velvera.ipmi.text;

public class NM30CUPSCoreReading extends NM30AbstractCommand
{
  public void runNM30Command() throws Exception
  {
    try
    {
      byte[] coreCUPS = this.ipmiNM20Command.getCoreCUPSSensor();

      MOut.getForCommand(this).println("Core CUPS = " + (coreCUPS[0] & 0xFF));
    }
    catch (Exception e)
    {
      if ((e.getMessage().contains("C1h")) || (e.getMessage().contains("CBh")))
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

/*
 * Reads the IO CUPS sensor and prints its first byte masked with 0xFF, so 0xC8 shows as 200 rather
 * than -56. Messages containing "C1h" or "CBh" set status 153, and other errors set 148.
 */
package com.velvera.ipmi.text;

public class NM30CUPSIOReading extends NM30AbstractCommand
{
  public void runNM30Command() throws Exception
  {
    try
    {
      byte[] ioCUPS = this.ipmiNM20Command.getIOCUPSSensor();

      MOut.getForCommand(this).println("IO CUPS = " + (ioCUPS[0] & 0xFF));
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

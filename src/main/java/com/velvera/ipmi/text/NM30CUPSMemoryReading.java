/*
 * Reads the memory CUPS sensor and prints its first byte as an unsigned number from 0 to 255. An
 * exception whose text contains "C1h" or "CBh" sets status 153, any other sets 148, and a
 * successful print sets 0.
 */
package com.velvera.ipmi.text;

public class NM30CUPSMemoryReading extends NM30AbstractCommand
{
  public void runNM30Command() throws Exception
  {
    try
    {
      byte[] memoryCUPS = this.ipmiNM20Command.getMemoryCUPSSensor();

      MOut.getForCommand(this).println("Memory CUPS = " + (memoryCUPS[0] & 0xFF));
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

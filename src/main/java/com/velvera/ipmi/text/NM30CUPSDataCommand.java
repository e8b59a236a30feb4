/*
 * Requests CUPS data for selectors 1 through 5 in order and prints each result whose text form is
 * non-empty. Errors mentioning "C1h" set status 153 and others set 148. Status 0 is set only after
 * all five requests succeed.
 */
package com.velvera.ipmi.text;

public class NM30CUPSDataCommand extends NM30AbstractCommand
{
  public void runNM30Command() throws Exception
  {
    try
    {
      // All the calls share one try, so a failure on any selector skips the later ones, while
      // lines already printed for earlier selectors stay on the output.
      String cupsData1 = this.ipmiNM20Command.getCUPSData((byte)1).toString();
      // An empty string prints nothing for that selector, not even a blank line.
      if (!cupsData1.isEmpty()) {
        MOut.getForCommand(this).println(cupsData1);
      }

      String cupsData2 = this.ipmiNM20Command.getCUPSData((byte)2).toString();
      if (!cupsData2.isEmpty()) {
        MOut.getForCommand(this).println(cupsData2);
      }

      String cupsData3 = this.ipmiNM20Command.getCUPSData((byte)3).toString();
      if (!cupsData3.isEmpty()) {
        MOut.getForCommand(this).println(cupsData3);
      }

      String cupsData4 = this.ipmiNM20Command.getCUPSData((byte)4).toString();
      if (!cupsData4.isEmpty()) {
        MOut.getForCommand(this).println(cupsData4);
      }

      String cupsData5 = this.ipmiNM20Command.getCUPSData((byte)5).toString();
      if (!cupsData5.isEmpty()) {
        MOut.getForCommand(this).println(cupsData5);
      }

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

/*
 * Gates the Node Manager 3.0 commands. It reads the device ID and, when byte 9 of its raw data is
 * below 5, prints a refusal with status 153. Otherwise it calls runNM30Command, which subclasses
 * override.
 */
package com.velvera.ipmi.text;

public class NM30AbstractCommand extends NM20AbstractCommand
{
  public void runNM20Command()
    throws Exception
  {
    if (this.ipmiNM20Command.getDeviceID().raw[9] < 5)
    {
      MOut.getForCommand(this).println("This device does not support Node Manager 3.0");
      this.statusCode = 153;
      return;
    }
    runNM30Command();
  }

  /**
   * Empty by default, so running this class on its own does nothing and leaves statusCode
   * unchanged.
   */
  public void runNM30Command()
    throws Exception
  {
  }
}

/*
 * Reads the current battery backup shutdown timeout and reports it in seconds. It first runs the
 * same bus ID and BBP FRU slave address detection that the setting command uses. When either
 * detection fails, the command returns with status 0 without reading.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIAMIOEMCommand;
import com.velvera.ipmi.IPMII2CPMBusCommand;

import com.velvera.ipmi.ByteUtility;

public class BBPShutDownTimeoutCommand
  extends SuperBladeCommand
{
  public BBPShutDownTimeoutCommand() {}
  
  public void runCommand()
    throws Exception
  {
    IPMIAMIOEMCommand amiImple = new IPMIAMIOEMCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
    IPMII2CPMBusCommand ipmii2cpm = new IPMII2CPMBusCommand(null);
    ipmii2cpm.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
    ipmii2cpm.detectBusID();
    ipmii2cpm.detectSlaveAddressFRUBBP();
    if (ipmii2cpm.getBusID() == 0)
    {
      MOut.G(this).println("Cannot detect BusID");
      this.statusCode = 0;
      return;
    }
    if (ipmii2cpm.getAvailableSlaveAddrsFRUBBP() == null)
    {
      MOut.G(this).println("Cannot detect BBP FRU slave address");
      this.statusCode = 0;
      return;
    }
    try
    {
      // The two timeout bytes are turned into an int by twoBytesToInt. Any failure gives its
      // message and status 148.
      int timeout = ByteUtility.twoBytesToInt(amiImple.getbbpTimeout());
      MOut.G(this).print("ShutDown Timeout is " + timeout + " sec(s).\n");
    }
    catch (Exception e)
    {
      this.statusCode = 148;
      MOut.G(this).println(e.getMessage());
      return;
    }
    this.statusCode = 0;
  }
}

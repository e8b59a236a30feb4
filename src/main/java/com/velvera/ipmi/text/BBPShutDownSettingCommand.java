/*
 * Turns the battery backup shutdown timeout off or on through an AMI OEM helper. The I2C/PMBus
 * helper first detects the bus ID and the BBP FRU slave addresses. "on" used alone keeps the
 * stored timeout, and "on" followed by a seconds value sets a new one.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIAMIOEMCommand;
import com.velvera.ipmi.IPMII2CPMBusCommand;

import com.velvera.ipmi.ByteUtility;

public class BBPShutDownSettingCommand
  extends SuperBladeCommand
{
  public BBPShutDownSettingCommand() {}
  
  public void runCommand()
    throws Exception
  {
    // A null parameter array gives status 147; the first entry is read only after this check.
    if (this.parameters == null)
    {
      MOut.G(this).println("Parameter error");
      this.statusCode = 147;
      return;
    }
    IPMIAMIOEMCommand amiImple = new IPMIAMIOEMCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
    IPMII2CPMBusCommand ipmii2cpm = new IPMII2CPMBusCommand(null);
    ipmii2cpm.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
    // Both detection steps run before either check below. When the bus ID is 0 or no slave
    // addresses are found, the command returns with status 0.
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
    // The keywords "off" and "on" are matched without regard to case; any other word gives status
    // 147.
    if (this.parameters[0].equalsIgnoreCase("off"))
    {
      try
      {
        amiImple.disablebbpShutdownTime();
        MOut.G(this).print("ShutDown Timeout has been disabled.\n");
      }
      catch (Exception e)
      {
        // A failure prints the message and is passed on to the caller.
        MOut.G(this).println(e.getMessage());
        throw e;
      }
    }
    else if (this.parameters[0].equalsIgnoreCase("on"))
    {
      if (this.parameters.length == 1)
      {
        byte[] tmpBytes = new byte[2];
        
        try
        {
          // re-enable with the currently stored timeout
          System.arraycopy(amiImple.getbbpTimeout(), 0, tmpBytes, 0, 2);
          amiImple.enablebbpShutdownTime(tmpBytes);
          MOut.G(this).print("ShutDown Timeout has been enabled.\n");
        }
        catch (Exception e)
        {
          MOut.G(this).println(e.getMessage());
          throw e;
        }
      }
      else
      {
        // A second parameter that is not a number throws NumberFormatException out of runCommand.
        int timeout = Integer.parseInt(this.parameters[1]);
        // Only 1 to 600 seconds are accepted. The value is packed into two bytes by intTo2Bytes.
        if ((timeout < 1) || (timeout > 600)) {
          MOut.G(this).print("The range of timeout should between 1 to 600(s).\n");
          this.statusCode = 147;
          return;
        }
        byte[] tmpBytes = new byte[2];
        ByteUtility.intTo2Bytes(tmpBytes, 0, timeout);
        try
        {
          amiImple.enablebbpShutdownTime(tmpBytes);
          MOut.G(this).print("ShutDown Timeout has been enabled.\n");
        }
        catch (Exception e)
        {
          MOut.G(this).println(e.getMessage());
          throw e;
        }
      }
    }
    else
    {
      MOut.G(this).println("Parameter error");
      this.statusCode = 147;
      return;
    }
    this.statusCode = 0;
  }
}

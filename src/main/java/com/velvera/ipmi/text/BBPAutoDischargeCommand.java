/*
 * Sets the auto-discharge interval on one of four battery backup modules over the I2C/PMBus
 * helper. preValidate checks the two parameters and stores them in fields, which runCommand then
 * reads. preValidate must therefore succeed before runCommand runs.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMII2CPMBusCommand;

public class BBPAutoDischargeCommand
  extends SuperBladeCommand
{
  int index;
  int day;
  
  public BBPAutoDischargeCommand() {}
  
  public boolean preValidate()
  {
    // index is reset to -1 so that a failed validation never leaves a module from an earlier call.
    this.index = -1;
    if ((this.parameters == null) || (this.parameters.length != 2))
    {
      MOut.G(this).println("<module> and <day> required");
      return false;
    }
    try
    {
      int value = Integer.parseInt(this.parameters[0]);
      this.index = value;
    }
    catch (NumberFormatException e)
    {
      MOut.G(this).println("Invalid Module");
      return false;
    }
    // The module number must be 1 to 4; runCommand turns it into the 0-based position index - 1 in
    // slaveAddrsFRUBBP.
    if ((this.index > 4) || (this.index < 1))
    {
      MOut.G(this).println("Module out of range");
      return false;
    }
    try
    {
      int value = Integer.parseInt(this.parameters[1]);
      this.day = value;
    }
    catch (NumberFormatException e)
    {
      MOut.G(this).println("Invalid day");
      return false;
    }
    // Days must be 1 to 63, so the byte cast in runCommand keeps the value unchanged.
    if ((this.day > 63) || (this.day < 1))
    {
      MOut.G(this).println("day out of range");
      return false;
    }
    return true;
  }
  
  public void runCommand()
    throws Exception
  {
    IPMII2CPMBusCommand i2cpmb = new IPMII2CPMBusCommand(null);
    i2cpmb.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
    byte s = i2cpmb.slaveAddrsFRUBBP[(this.index - 1)];
    try
    {
      // The bus ID is detected before the slave address is set and the day is written. Any
      // exception gives its message and status 148.
      i2cpmb.detectBusID();
      i2cpmb.setSlaveAddrFRUBBP(s);
      i2cpmb.setAutoDischargeCommand((byte)this.day);
      MOut.G(this).print("Done");
    }
    catch (Exception e)
    {
      MOut.G(this).println(e.getMessage());
      this.statusCode = 148;
      return;
    }
    this.statusCode = 0;
  }
}

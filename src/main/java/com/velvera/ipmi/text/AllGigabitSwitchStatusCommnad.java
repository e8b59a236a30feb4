/*
 * Reports gigabit switch status, choosing the path from the system GUID. On a micro-blade CMM,
 * switch slots 0 to 3 are polled through an OEM helper, and two tables are built from the switches
 * that are present. Otherwise, a master-only BladeSystemEntity query gives the gigabit, 10G
 * pass-through and 10G switch sections.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.microblade.SwitchInfo;

public class AllGigabitSwitchStatusCommnad
extends SuperBladeCommand
{
  /**
   * The field is only ever set to true, never back to false, so a second runCommand call on the
   * same object stays on the micro-blade branch.
   */
  boolean isMicroBlade = false;
  
  public AllGigabitSwitchStatusCommnad()
  {
    super.setMasterCheckingRequired(true);
  }
  
  public void runCommand() throws Exception
  {
    byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(this.config.getIp());
    if ((IPMIMessagingCommand.isMicroBladeCMMGUID(guid)) || (IPMIMessagingCommand.isMicroBladeCMM64MBGUID(guid)) || 
      (IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(guid))) {
      this.isMicroBlade = true;
    }
    if (this.isMicroBlade)
    {
      IPMIMicroBladeOEMCommand microImple = new IPMIMicroBladeOEMCommand(null);
      microImple.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
      
      StringBuffer dataBuffer1 = new StringBuffer();
      StringBuffer dataBuffer2 = new StringBuffer();
      int presentSize = 0;
      // Slots 0 to 3 are read with a second argument of 1. Each present switch adds one line to
      // each buffer, so the two tables can be written one after the other.
      for (int i = 0; i < 4; i++)
      {
        SwitchInfo info = microImple.getSwitch((byte)i, (byte)1);
        if (info.isPresent())
        {
          presentSize++;
          dataBuffer1.append(info.to7UStatusFormatedString1());
          dataBuffer2.append(info.to7UStatusFormatedStringLine2());
        }
      }
      // With no switch present, nothing is written, yet status is still 0.
      if (presentSize > 0)
      {
        MOut.G(this).print("Gigabit Switch Module (" + presentSize + "/4)\n");
        // A separate read of slot 0 with second argument 0 is used only for its two header
        // strings.
        SwitchInfo dataHeader = microImple.getSwitch((byte)0, (byte)0);
        MOut.G(this).print(dataHeader.to7UStatusFormatedHeader1());
        MOut.G(this).print(dataBuffer1.toString());
        MOut.G(this).println("");
        MOut.G(this).print(dataHeader.to7UStatusFormatedHeaderLine2());
        MOut.G(this).print(dataBuffer2.toString());
      }
      this.statusCode = 0;
    }
    else
    {
      // Off the micro-blade path, a non-master CMM stops with status 150.
      if (!this.isMaster)
      {
        printSlaveCMMUnavailableMessage();
        
        this.statusCode = 150;
        return;
      }
      BladeSystemEntity bsEntity = new BladeSystemEntity(this.config);
      
      bsEntity.setEnableAllQuery(false);
      // Both the gigabit switch and InfiniBand queries are turned on before getData runs. Its
      // three formatted strings are then written in a fixed order.
      bsEntity.setIsQueryGigabitSwitchEntity(true);
      bsEntity.setIsQueryInfiniBandEntity(true);
      bsEntity.getData();
      if (!bsEntity.isLoginSuccessful)
      {
        MOut.G(this).println("Login error!");
        this.statusCode = 146;
      }
      else
      {
        MOut.G(this).println(bsEntity.toGigabitSwitchFormatedString());
        MOut.G(this).println(bsEntity.to10gPassThruFormatedString());
        MOut.G(this).println(bsEntity.to10gSwitchString());
        this.statusCode = 0;
      }
    }
  }
}

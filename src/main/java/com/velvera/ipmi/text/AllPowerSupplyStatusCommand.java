/*
 * Reports power supply status. A micro-blade CMM, recognized by its GUID, is polled slot by slot
 * through an OEM helper. Any other system needs master status and runs a power-supply-only
 * BladeSystemEntity query.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.microblade.PowerSupplyInfo;

public class AllPowerSupplyStatusCommand
extends SuperBladeCommand
{
  public AllPowerSupplyStatusCommand()
  {
    super.setMasterCheckingRequired(true);
  }
  
  public void runCommand()
    throws Exception
  {
    byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(this.config.getIp());
    if ((IPMIMessagingCommand.isMicroBladeCMMGUID(guid)) || (IPMIMessagingCommand.isMicroBladeCMM64MBGUID(guid)) || 
      (IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(guid)))
    {
      IPMIMicroBladeOEMCommand microImple = new IPMIMicroBladeOEMCommand(null);
      microImple.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
      
      StringBuffer dataBuffer = new StringBuffer();
      int presentSize = 0;
      // Slots 0 to 7 are read with a second argument of 1. The "(n/8)" count covers only the
      // supplies reporting present.
      for (int i = 0; i < 8; i++)
      {
        PowerSupplyInfo info = microImple.getPowerSupply((byte)i, (byte)1);
        if (info.isPresent())
        {
          presentSize++;
          dataBuffer.append(info.to7UFormatedString());
        }
      }
      MOut.G(this).print("Power Supply Module (" + presentSize + "/8)\n");
      MOut.G(this).print("--------------------------\n");
      // The heading and column header are written even when no supply is present. The header comes
      // from one more read of slot 0.
      PowerSupplyInfo dataHeader = microImple.getPowerSupply((byte)0, (byte)1);
      MOut.G(this).print(dataHeader.to7UFormatedHeader());
      MOut.G(this).print(dataBuffer.toString());
      this.statusCode = 0;
    }
    else
    {
      // The non-micro-blade path needs master status (or it gets 150) and a successful login (or
      // it gets 146).
      if (!this.isMaster)
      {
        printSlaveCMMUnavailableMessage();
        
        this.statusCode = 150;
        return;
      }
      BladeSystemEntity bsEntity = new BladeSystemEntity(this.config);
      
      bsEntity.setEnableAllQuery(false);
      bsEntity.setIsQueryPowerSupplyEntity(true);
      bsEntity.getData();
      if (!bsEntity.isLoginSuccessful)
      {
        MOut.G(this).println("Login error!");
        this.statusCode = 146;
      }
      else
      {
        MOut.G(this).println(bsEntity.toPowerSupplyFormatedString());
        this.statusCode = 0;
      }
    }
  }
}

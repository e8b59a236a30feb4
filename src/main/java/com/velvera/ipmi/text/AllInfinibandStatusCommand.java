/*
 * Reports InfiniBand status, but only on a master CMM. It queries just the InfiniBand part of the
 * blade system, then writes the InfiniBand, IB QDR and IB FDR sections.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.blade.BladeSystemEntity;

public class AllInfinibandStatusCommand
  extends SuperBladeCommand
{
  public AllInfinibandStatusCommand()
  {
    super.setMasterCheckingRequired(true);
  }
  
  public void runCommand()
    throws Exception
  {
    // A non-master CMM gets status 150 with no query; a failed login gives 146.
    if (!this.isMaster)
    {
      printSlaveCMMUnavailableMessage();
      
      this.statusCode = 150;
      return;
    }
    BladeSystemEntity bsEntity = new BladeSystemEntity(this.config);
    
    bsEntity.setEnableAllQuery(false);
    bsEntity.setIsQueryInfiniBandEntity(true);
    bsEntity.getData();
    if (!bsEntity.isLoginSuccessful)
    {
      MOut.G(this).println("Login error!");
      this.statusCode = 146;
    }
    else
    {
      MOut.G(this).println(bsEntity.toInfiniBandFormatedString());
      MOut.G(this).println(bsEntity.toIBQDRFormatedString());
      
      MOut.G(this).println(bsEntity.toIBFDRFormatedString());
      
      this.statusCode = 0;
    }
  }
}

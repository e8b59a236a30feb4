/*
 * Builds a status table of the chassis management modules (CMMs) and lists their IP addresses. The
 * system GUID read from the configured IP decides between two paths. On the micro-blade path, an
 * OEM helper queries CMM-to-CMM info directly, and the path never reads isMaster. On the other
 * path, the inherited isMaster flag must be true; a BladeSystemEntity query then supplies module
 * presence and connection state. Each outcome ends by setting statusCode.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.CMMModuleEntity;
import com.velvera.ipmi.microblade.CMM2CMMInfo;

public class AllCMMStatusCommand
extends SuperBladeCommand
{
  /**
   * The superclass flag is set here; only the non-micro-blade branch of runCommand reads the
   * inherited isMaster value.
   */
  public AllCMMStatusCommand()
  {
    super.setMasterCheckingRequired(true);
  }
  
  public void runCommand() throws Exception
  {
    byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(this.config.getIp());
    // A match on any one of the three GUID checks selects the micro-blade branch.
    if ((IPMIMessagingCommand.isMicroBladeCMMGUID(guid)) || (IPMIMessagingCommand.isMicroBladeCMM64MBGUID(guid)) || 
      (IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(guid)))
    {
      IPMIMicroBladeOEMCommand mi = new IPMIMicroBladeOEMCommand(null);
      // The helper is constructed with null and then given the interface already held by
      // ipmiCMMOEMCommand, so both talk through the same interface.
      mi.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
      
      CMM2CMMInfo cmmIfo = mi.getCMM2CMMInfo();
      
      // The count is 1 or 2; the first CMM is always counted, and the second only when
      // isOtherCMMPresent is true.
      int cmmCount = cmmIfo.isOtherCMMPresent() ? 2 : 1;
      
      StringBuffer sb = new StringBuffer();
      sb.append("CMM Module(" + cmmCount + "/2)\n");
      sb.append("----------------\n");
      // Each column is left-aligned and padded to 5, 6 and 8 characters, so "CMM 1" exactly fills
      // the first column.
      sb.append(String.format(" %-5s | %-6s | %-8s\n", new Object[] { "CMM", "M/S", "Status" }));
      sb.append(String.format(" %-5s | %-6s | %-8s\n", new Object[] { "---", "---", "------" }));
      // Row 1 takes its role from isMaster and always shows OK. Row 2 takes the opposite role and
      // shows OK or Err from isOtherCMMAlive. For example, isMaster false with a peer that is
      // present but not alive gives "CMM 1 | Slave | OK" and "CMM 2 | Master | Err".
      sb.append(String.format(" %-5s | %-6s | %-8s\n", new Object[] { "CMM 1", cmmIfo.isMaster() ? "Master" : "Slave", "OK" }));
      if (cmmCount > 1) {
        sb.append(String.format(" %-5s | %-6s | %-8s\n", new Object[] { "CMM 2", cmmIfo.isMaster() ? "Slave" : "Master", cmmIfo.isOtherCMMAlive() ? "OK" : "Err" }));
      }
      MOut.G(this).println(sb.toString());
      
      // Prints 2 only when this CMM is slave and the peer (the master, row 2) is present. Every other
      // combination prints 1.
      int managed = (!cmmIfo.isMaster()) && (cmmIfo.isOtherCMMPresent()) ? 2 : 1;
      MOut.G(this).println("CMM " + managed + " is being managed now");
      MOut.G(this).println("");
      MOut.G(this).println("CMM IP address:");
      MOut.G(this).println("---------------");
      // This branch lists only the configured IP and never asks for the peer address.
      MOut.G(this).println("CMM 1 IP: " + this.config.getIp());
      
      this.statusCode = 0;
    }
    else
    {
      // When this CMM is not master, the command stops with status 150 before any entity query.
      if (!this.isMaster)
      {
        printSlaveCMMUnavailableMessage();
        
        this.statusCode = 150;
        return;
      }
      BladeSystemEntity bsEntity = new BladeSystemEntity(this.config);
      
      // The all-query flag is turned off and only the CMM module query is turned on before getData
      // runs.
      bsEntity.setEnableAllQuery(false);
      bsEntity.setIsQueryCMMModuleEntity(true);
      bsEntity.getData();
      // On a failed login, status is 146 and no table is produced.
      if (!bsEntity.isLoginSuccessful)
      {
        MOut.G(this).println("Login error!");
        this.statusCode = 146;
      }
      else
      {
        MOut.G(this).println(bsEntity.toCMMFormatedString());
        // A line is written for each connected module. currentNode ends as the index of the last
        // connected one, or 0 if none is connected; for example, connection flags [false, true]
        // leave currentNode at 1.
        int currentNode = 0;
        for (int i = 0; i < bsEntity.getCmmModules().length; i++) {
          if (bsEntity.getCmmModules()[i].isConnected())
          {
            MOut.G(this).println("CMM " + (i + 1) + " is being managed now");
            currentNode = i;
          }
        }
        MOut.G(this).println("");
        MOut.G(this).println("CMM IP address:");
        MOut.G(this).println("---------------");
        // Indexes 0 and 1 are read directly, so the module array must have at least two entries.
        CMMModuleEntity cmmEntity1 = bsEntity.getCmmModules()[0];
        CMMModuleEntity cmmEntity2 = bsEntity.getCmmModules()[1];
        
        String otherIP = this.ipmiCMMOEMCommand.getCMMOtherIP();
        // When currentNode is 0, the configured IP is CMM 1 and otherIP is CMM 2; otherwise the
        // two are swapped. Each address line appears only for a module whose getPresent() is above
        // 0.
        if (currentNode == 0)
        {
          if (cmmEntity1.getPresent() > 0) {
            MOut.G(this).println("CMM 1 IP: " + this.config.getIp());
          }
          if (cmmEntity2.getPresent() > 0) {
            MOut.G(this).println("CMM 2 IP: " + otherIP);
          }
        }
        else
        {
          if (cmmEntity1.getPresent() > 0) {
            MOut.G(this).println("CMM 1 IP: " + otherIP);
          }
          if (cmmEntity2.getPresent() > 0) {
            MOut.G(this).println("CMM 2 IP: " + this.config.getIp());
          }
        }
        this.statusCode = 0;
      }
    }
  }
}

/*
 * Picks the deploy task subclass that matches the vendor identified by the board's system GUID,
 * and records the choice on the target.
 */
package com.velvera.ipmi.text.deploy;

import com.velvera.ipmi.IPMIMessagingCommand;

public class DeployTaskFactory
{
  public DeployTaskFactory() {}
  
  public static DeployAbstractTask createDeployTask(DeployTarget deployTarget)
  {
    DeployAbstractTask res = null;
    byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(deployTarget.getConfig().getIp());
    if ((IPMIMessagingCommand.isAMIGUID(guid)) || (IPMIMessagingCommand.isAMISIMBLGUID(guid)))
    {
      res = new DeployBIOSAMITask(deployTarget);
    }
    else if ((IPMIMessagingCommand.isPepperconGUID(guid)) || (IPMIMessagingCommand.isSIMBL(guid)))
    {
      res = new DeployBIOSPepperconTask(deployTarget);
    }
    else if (IPMIMessagingCommand.isATENGUID(guid))
    {
      res = new DeployBIOSATENTask(deployTarget);
    }
    else
    {
      // A board matching none of the known GUIDs gets no task.
      res = null;
    }
    
    // Stored even when null, so getStatus on an unrecognised board reports "Action 0x00" with an
    // empty file name.
    deployTarget.setDeployTask(res);
    return res;
  }
}

/*
 * AMI variant of the deploy task: it mounts the ISO as redirected virtual media using a KVM
 * session token and stops the redirection on unmount. main runs a sample deploy on its own thread
 * and clears it after ten seconds.
 */
package com.velvera.ipmi.text.deploy;

import com.ami.iusb.IUSBRedirSession;
import com.ami.iusb.SMCVMManager;
import com.velvera.ipmi.stunnel.StunnelUtility;

public class DeployBIOSAMITask extends DeployAbstractTask
{
  IUSBRedirSession iUSBRedirSession;
  
  public DeployBIOSAMITask(DeployTarget deployTarget)
  {
    super(deployTarget);
  }
  

  public void mountVM()
    throws Exception
  {
    SMCVMManager vmManager = SMCVMManager.getInstance();
    iUSBRedirSession = vmManager.createIUSBRedirSession(deployTarget.getConfig().getIp());
    String token = vmManager.helpGetKVMSessionToken(deployTarget.getConfig().getIp(),
        deployTarget.getConfig().getUserName(), deployTarget.getConfig().getPassword());
    // Redirection starts only when both the token and the redirection session exist. A null token
    // is only printed, so doTask carries on with nothing mounted.
    if (token != null)
    {
      if (iUSBRedirSession != null)
      {
        iUSBRedirSession.simpleStartISORedir(deployTarget.getConfig().getIp(), token, isoFilename);
      }
    }
    else
    {
      System.out.println("mountVM token is null");
    }
  }
  

  public void unMountVM()
    throws Exception
  {
    // Does nothing if mountVM never created a session.
    if (iUSBRedirSession != null)
    {
      iUSBRedirSession.StopISORedir();
    }
  }
  


  public static void main(String[] args)
    throws Exception
  {
    com.velvera.ipmi.IPMIInterfaceConfig config = new com.velvera.ipmi.IPMIInterfaceConfig();
    config.setIp("203.0.113.164");
    config.setUserName(StunnelUtility.testADMIN());
    config.setPassword(StunnelUtility.testADMIN());
    
    DeployTarget testtarget = new DeployTarget(config, "name");
    DeployBIOSAMITask task = new DeployBIOSAMITask(testtarget);

    task.setIsoFilename("c:\\fdoem.iso");
    

    Thread t = new Thread(task);
    t.start();
    
    try
    {
      Thread.sleep(10000L);
    }
    catch (InterruptedException ex) {}
    

    // Wipes slots 9 and 10, then stops the ISO redirection.
    task.clear();
  }
}

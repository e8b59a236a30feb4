/*
 * Drives an unattended deploy of an ISO image onto a managed server over IPMI. doTask mounts the
 * image through the subclass, writes the action code into user slot 10 and points the next boot at
 * removable media, then powers the machine up and resets it, with fixed sleeps between steps. Each
 * IPMI helper opens its own session for one command and closes it in a finally block.
 * DeployTarget.getStatus reads slots 9 and 10 back, and clear wipes them and unmounts.
 */
package com.velvera.ipmi.text.deploy;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIAMIOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

public abstract class DeployAbstractTask implements Runnable {
  /**
   * Action and result codes stored in user slot 10. The BIOS set starts at 0 and the IPMI set at
   * 17.
   */
  public static final byte INVALID_ACTION = 0;
  public static final byte REFRESH_BIOS_ACTION = 1;
  public static final byte CHECK_BIOS_VERSION_ACTION = 2;
  public static final byte SUCCESS_REFRESH_BIOS = 3;
  public static final byte FAIL_REFRESH_BIOS = 4;
  public static final byte REFRESH_IPMI_ACTION = 17;
  public static final byte CHECK_IPMI_VERSION_ACTION = 18;
  public static final byte SUCCESS_REFRESH_IPMI = 19;
  public static final byte FAIL_REFRESH_IPMI = 20;


  public DeployTarget deployTarget = null;
  /**
   * Path of the image the subclass mounts; set it through setIsoFilename before the task runs.
   */
  public String isoFilename;


  public DeployAbstractTask(DeployTarget target)
  {
    deployTarget = target;
  }

  /**
   * Order matters: the media is mounted before the action code is written, and power-up and reset
   * come last so the target boots from it. Failures in setAttachMode or setBootOption are
   * swallowed so the power steps still run. Any other failure aborts the remaining steps and is
   * only printed.
   */
  public void doTask() { try { mountVM();wait(2);
      
      // 1 is REFRESH_BIOS_ACTION.
      setAction((byte)1);
      wait(2); try {
        setAttachMode();
        setBootOption();
      }
      catch (IPMIException ex2) {}
      
      powerUpTarget();
      wait(5);
      
      resetTarget();
    }
    catch (IPMIException ex1) { ex1.printStackTrace();
    }
    
    catch (Exception ex)
    {
    	ex.printStackTrace();
    }
  }
 
  /**
   * Blocks the calling thread for sec seconds; an interrupt ends the sleep early.
   */
  private void wait(int sec) { try { Thread.sleep(sec * 1000L);
    } catch (InterruptedException ex) {}
  }
  
  public abstract void mountVM() throws Exception;
  
  public abstract void unMountVM() throws Exception;
  
  public void run() { try { doTask();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  // user slot 10 holds the deploy action byte
  public void setAction(byte action) throws IPMIException {
    // The command object is bound to a fresh session built from the target's config, and the
    // finally block closes that session even when the command throws.
    IPMIMessagingCommand ipmiMsgCmd = new IPMIMessagingCommand(null);
    ISessionController ipmiSession = SessionControllerFactory.createSessionControllerEx(deployTarget.getConfig(), ipmiMsgCmd);
    try {
      ipmiMsgCmd.setUserNameBinByID((byte)10, action);
    } finally {
      ipmiSession.closeSession();
    }
  }
  
  public byte getAction() throws IPMIException {
    IPMIMessagingCommand ipmiMsgCmd = new IPMIMessagingCommand(null);
    ISessionController ipmiSession = SessionControllerFactory.createSessionControllerEx(deployTarget.getConfig(), ipmiMsgCmd);
    try {
      return ipmiMsgCmd.getUserNameBinByID((byte)10);
    } finally {
      ipmiSession.closeSession();
    }
  }

  // user slot 9 holds the deployed file name
  public String getFilename() throws IPMIException {
    IPMIMessagingCommand ipmiMsgCmd = new IPMIMessagingCommand(null);
    ISessionController ipmiSession = SessionControllerFactory.createSessionControllerEx(deployTarget.getConfig(), ipmiMsgCmd);
    try {
      return ipmiMsgCmd.getUserNameByID((byte)9);
    } finally {
      ipmiSession.closeSession();
    }
  }
  
  /**
   * AMI and AMI SIMBL GUIDs get slots 9 and 10 filled with 0xFF; other boards get empty names. The
   * virtual media is unmounted only after the session is closed, and only if nothing above threw.
   */
  public void clear() throws IPMIException, Exception
  {
    IPMIMessagingCommand ipmiMsgCmd = new IPMIMessagingCommand(null);
    ISessionController ipmiSession = SessionControllerFactory.createSessionControllerEx(deployTarget.getConfig(), ipmiMsgCmd);
    
    try {
    byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(deployTarget.getConfig().getIp());
    
    if ((IPMIMessagingCommand.isAMIGUID(guid)) || (IPMIMessagingCommand.isAMISIMBLGUID(guid)))
    {

      ipmiMsgCmd.clearUserNameByFill0XFF((byte)9);
      ipmiMsgCmd.clearUserNameByFill0XFF((byte)10);
    }
    else
    {
      ipmiMsgCmd.setUserNameByID((byte)9, "");
      ipmiMsgCmd.setUserNameByID((byte)10, "");
    }
    
    } finally {
      ipmiSession.closeSession();
    }
    
    unMountVM();
  }
  
  private void resetTarget() throws IPMIException
  {
    com.velvera.ipmi.IPMIChassisCommand iPMIChassisCmd = new com.velvera.ipmi.IPMIChassisCommand(null);
    ISessionController ipmiSession = SessionControllerFactory.createSessionControllerEx(deployTarget.getConfig(), iPMIChassisCmd);
    try {
      iPMIChassisCmd.reset();
    } finally {
      ipmiSession.closeSession();
    }
  }
  
  private void powerUpTarget() throws IPMIException {
    com.velvera.ipmi.IPMIChassisCommand iPMIChassisCmd = new com.velvera.ipmi.IPMIChassisCommand(null);
    ISessionController ipmiSession = SessionControllerFactory.createSessionControllerEx(deployTarget.getConfig(), iPMIChassisCmd);
    try {
      iPMIChassisCmd.powerUp();
    } finally {
      ipmiSession.closeSession();
    }
  }
  
  private void setAttachMode() throws IPMIException {
    IPMIAMIOEMCommand ami = new IPMIAMIOEMCommand(null);
    ISessionController ipmiSession = SessionControllerFactory.createSessionControllerEx(deployTarget.getConfig(), ami);
    try {
      ami.setVirtualMediaAttachMode((byte)0);
    } finally {
      ipmiSession.closeSession();
    }
  }
  
  private void setBootOption() throws IPMIException
  {
    com.velvera.ipmi.IPMIChassisCommand iPMIChassisCmd = new com.velvera.ipmi.IPMIChassisCommand(null);
    ISessionController ipmiSession = SessionControllerFactory.createSessionControllerEx(deployTarget.getConfig(), iPMIChassisCmd);
    try {
      iPMIChassisCmd.setBootDeviceOption(GlobalDefine.BootDevice.FLOPPY_REMOVABLE_MEDIA);
    } finally {
      ipmiSession.closeSession();
    }
  }
  
  public String getIsoFilename()
  {
    return isoFilename;
  }
  
  public void setIsoFilename(String sIsoFilename) {
    isoFilename = sIsoFilename;
  }
}

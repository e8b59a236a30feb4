/*
 * Mounts and unmounts the deployment image through an OEM command object tied to an IPMI session
 * opened for the target's config. Each call opens its own session and closes it in finally, so the
 * session is released even when the upload or the close throws.
 */
package com.velvera.ipmi.text.deploy;

import com.velvera.ipmi.IPMIRaritanOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

/**
 * Peppercon-family variant: uploads isoFilename to the target's virtual floppy drive.
 */
public class DeployBIOSPepperconTask extends DeployAbstractTask
{
  /**
   * The same device number goes to both the upload and the close, so unMountVM acts on the device
   * that mountVM wrote to.
   */
  private static final byte DEVICE = 0;

  public DeployBIOSPepperconTask(DeployTarget deployTarget)
  {
    super(deployTarget);
  }

  public void mountVM()
    throws Exception
  {
    IPMIRaritanOEMCommand raritan = new IPMIRaritanOEMCommand(null);
    ISessionController ipmiSession = SessionControllerFactory.createSessionControllerEx(deployTarget.getConfig(), raritan);
    try
    {
      raritan.uploadFloppyImage(DEVICE, isoFilename);
    }
    finally
    {
      ipmiSession.closeSession();
    }
  }

  public void unMountVM()
    throws Exception
  {
    IPMIRaritanOEMCommand raritan = new IPMIRaritanOEMCommand(null);
    ISessionController ipmiSession = SessionControllerFactory.createSessionControllerEx(deployTarget.getConfig(), raritan);
    try
    {
      raritan.closeVirtualMediaSession(DEVICE);
    }
    finally
    {
      ipmiSession.closeSession();
    }
  }
}

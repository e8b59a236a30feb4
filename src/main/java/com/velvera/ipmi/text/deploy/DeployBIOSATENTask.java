/*
 * Mounts and unmounts the deployment image through the VirtualStorage that VirtualStorageManager
 * returns for the target's config. Each call looks that object up again from the config instead of
 * keeping it between mount and unmount.
 */
package com.velvera.ipmi.text.deploy;

import tw.com.aten.vstorage.VirtualStorage;
import tw.com.aten.vstorage.VirtualStorageManager;

/**
 * ATEN-family variant: mounts isoFilename as the ISO image of the target's virtual storage.
 */
public class DeployBIOSATENTask extends DeployAbstractTask
{
  public DeployBIOSATENTask(DeployTarget deployTarget)
  {
    super(deployTarget);
  }

  public void mountVM()
    throws Exception
  {
    VirtualStorage virtualStorage = VirtualStorageManager.getInstance().getVirtualStorage(deployTarget.getConfig());
    // Mounting cannot go on without the storage, so a missing one fails the task. Unmounting below
    // skips the call instead.
    if (virtualStorage == null)
      throw new Exception("Get VirtualStorage fail");
    virtualStorage.dev2ISOMount(isoFilename);
  }

  public void unMountVM()
    throws Exception
  {
    VirtualStorage virtualStorage = VirtualStorageManager.getInstance().getVirtualStorage(deployTarget.getConfig());
    if (virtualStorage != null)
      virtualStorage.dev2Unmount();
  }
}

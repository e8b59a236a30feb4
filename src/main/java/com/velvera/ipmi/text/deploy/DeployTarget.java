/*
 * Holds one managed server's IPMI connection config, a display name and the deploy task chosen for
 * it. It formats a one-line status row from the values that task reads back from the board.
 */
package com.velvera.ipmi.text.deploy;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;

 public class DeployTarget{
	 public String name;
	 public IPMIInterfaceConfig lanConfig;
	 public DeployAbstractTask deployTask = null;
	 public DeployTarget(IPMIInterfaceConfig lancfg, String name)
	    {
	      this.lanConfig = lancfg;
	      this.name = name;
	    }
	    
	    public void setName(String name) {
	      this.name = name;
	    }
	    
	    public void setDeployTask(DeployAbstractTask task)
	    {
	      deployTask = task;
	    }
	    
	    public void setConfig(IPMIInterfaceConfig lancfg) {
	      lanConfig = lancfg;
	    }
	    
	    public String getName() {
	      return name;
	    }
	    
	    public DeployAbstractTask getDeployTask() {
	      return deployTask;
	    }
	    
	    public IPMIInterfaceConfig getConfig() {
	      return lanConfig;
	    }
	    
	    /**
	     * With no task, the row shows an empty file name and "Action 0x00". An IPMIException sets
	     * status to -1, which shows as "Unknown". Only the BIOS codes have labels, so IPMI codes
	     * 17–20 also show as "Unknown".
	     */
	    public String getStatus() throws IPMIException {
	      byte status = 0;
	      String filename = "";
	      if (deployTask != null) {
	        try {
	          status = deployTask.getAction();
	          String res = deployTask.getFilename();
	          if (res != null) { filename = res;
	          }
	        }
	        catch (IPMIException e)
	        {
	          status = -1;
	        }
	      }
	      
	      StringBuffer sb = new StringBuffer();
	      // Columns are left-aligned and padded to 24, 15 and 28 characters.
	      sb.append(String.format("%-24s | %-15s | %-28s\n", new Object[] { lanConfig.getIp() + "(" + name + ")", filename, 
	        status == DeployAbstractTask.SUCCESS_REFRESH_BIOS ? "Refresh BIOS OK" : status == DeployAbstractTask.REFRESH_BIOS_ACTION ? "Refresh BIOS in progress" : status == DeployAbstractTask.CHECK_BIOS_VERSION_ACTION ? "Checking BIOS version" : status == DeployAbstractTask.FAIL_REFRESH_BIOS ? "Refresh BIOS failed" : status == DeployAbstractTask.INVALID_ACTION ? "Action 0x00" : "Unknown" }));
	      
      return sb.toString();
    }
}

/*
 * Clears the system event log over IPMI unless the system is in lockdown. It sets status 156 when
 * locked, 0 when the clear succeeds, and 149 when `clearSEL` reports failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.SystemLockdownCommand;

public class SELClearCommand extends SuperBladeCommand {
  public void runCommand() throws Exception {
    SystemLockdownCommand systemLockdownCommand = new SystemLockdownCommand(null);
    systemLockdownCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
    
    // The lockdown check comes before any SEL command is built, so a locked system returns without
    // sending a clear request.
    if (systemLockdownCommand.isSystemLocked()) {
      MOut.getForCommand((Command)this).println("System is in lock down mode. This action is forbidden.");
      statusCode = 156;
      return;
    }
    
    IPMISELCommand ipmiSelCommand = new IPMISELCommand(null);
    ipmiSelCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
    
    if (ipmiSelCommand.clearSEL()) {
      MOut.getForCommand((Command)this).println("Done");
      statusCode = 0;
    } else {
      MOut.getForCommand((Command)this).println("Failed");
      statusCode = 149;
    }
  }
}

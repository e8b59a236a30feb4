/*
 * Shows or changes VLAN tagging over IPMI. Two parameters, enable or disable plus a tag, are
 * validated and written after a lockdown check. Any other parameter count prints the current
 * state. After a successful write, the status shown and the final status code both come from
 * reading the settings back.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMILanCommand;

public class IPMILanVLANCommand extends SuperBladeCommand
{
  @Override
  public void runCommand()
  {
    IPMILanCommand cmd = new IPMILanCommand(null);

    cmd.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());

    if ((this.parameters != null) && (this.parameters.length == 2)) {
      if (checkIfSystemLockdown()) {
        return;
      }

      // A tag is required even for "disable". Any word other than enable or disable, in any letter
      // case, is rejected with status 147.
      boolean enable = false;
      if (this.parameters[0].equalsIgnoreCase("enable")) {
        enable = true;
      } else {
        if (!this.parameters[0].equalsIgnoreCase("disable")) {
          MOut.G(this).println("Parameter error!");
          this.statusCode = 147;
          return;
        }
      }

      int vlanTag = 0;
      try {
        vlanTag = Integer.parseInt(this.parameters[1]);
      } catch (NumberFormatException e) {
        MOut.G(this).println("VLAN Tag invalid");
        this.statusCode = 147;
        return;
      }

      // Accepts 0 through 4094 inclusive. Example: 4095 or -1 is rejected with status 147.
      if ((vlanTag > 4094) || (vlanTag < 0)) {
        MOut.G(this).println("VLAN Tag Invalid. 0 < vlanTag < 4095 ");
        this.statusCode = 147;
        return;
      }

      try
      {
        // On success statusCode comes from printVLANStatus: 0 if the read-back works, or 148 if it
        // throws.
        if (cmd.setVLANEnabled(enable, vlanTag)) {
          MOut.G(this).println("Done");
          printVLANStatus(cmd);
        }
        else {
          MOut.G(this).println("Failed");
          this.statusCode = 149;
        }
      } catch (IPMIException e) {
        MOut.G(this).println(e.getMessage());
        this.statusCode = 149;
        return;
      }
    } else {
      printVLANStatus(cmd);
    }
  }

  /**
   * Sets statusCode itself, so callers that use it leave the outcome to this read.
   */
  private void printVLANStatus(IPMILanCommand cmd) {
    try {
      boolean enable = cmd.isVLANEnabled();
      int vlanTag = cmd.getVLANTag();
      MOut.G(this).println("VLAN : " + (enable ? "Enable" : "Disable"));
      MOut.G(this).println("VLAN Tag: " + vlanTag);
      this.statusCode = 0;
    } catch (IPMIException e) {
      MOut.G(this).println(e.getMessage());
      this.statusCode = 148;
    }
  }
}

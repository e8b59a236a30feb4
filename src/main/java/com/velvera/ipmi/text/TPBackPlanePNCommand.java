/*
 * Reads or writes the backplane part number through an IPMITwinProCommand on the CMM interface,
 * after the same support check that returns 153 on failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPBackPlanePNCommand extends SuperBladeCommand {
  @Override
  public void runCommand() throws Exception {
    IPMITwinProCommand TPCommand = new IPMITwinProCommand(null);
    TPCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

    try {
      if (!TPCommand.isSupportTwinProCommand()) {
        this.statusCode = 153;
        MOut.getForCommand(this).println("Not supported device");
        return;
      }
    } catch (Exception ex) {
      this.statusCode = 153;
      MOut.getForCommand(this).println("Cannot get MCU Info");
      return;
    }


    // Exactly one parameter writes the value; any exception is reported as Failed with status 149.
    if (this.parameters != null && this.parameters.length == 1) {
      String pnStr = this.parameters[0];
      try {
        TPCommand.setBackplanePN(pnStr);
        MOut.getForCommand(this).println("Done");
        this.statusCode = 0;
      } catch (Exception ex) {
        MOut.getForCommand(this).println("Failed");
        this.statusCode = 149;
      }
    } else {
      byte[] sn = TPCommand.getBackplanPN();
      if (sn != null) {
        // A first byte of 0xFF is shown as (Empty). Otherwise every 0xFF byte becomes 0 before the
        // string is built, so unset bytes turn into NUL characters in the output instead of being
        // cut off.
        if ((sn[0] & 0xFF) == 0xFF) {
          MOut.getForCommand(this).println("(Empty)");
        } else {
          for (int i = 0; i < sn.length; i++) {
            if ((sn[i] & 0xFF) == 0xFF) {
              sn[i] = 0x0;
            }
          }
          String pn = new String(sn);


          MOut.getForCommand(this).println(pn);
        }
        this.statusCode = 0;
      } else {
        MOut.getForCommand(this).println("Failed");
        this.statusCode = 149;
      }
    }

  }
}

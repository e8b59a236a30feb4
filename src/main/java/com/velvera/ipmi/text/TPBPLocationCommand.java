/*
 * Reads or sets the backplane location through an IPMITwinProCommand that shares the CMM
 * interface. With no parameters it prints the location, and with exactly one it writes a new
 * value. An unsupported device, or an exception during the support check, returns 153 before
 * anything else runs.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPBPLocationCommand extends SuperBladeCommand {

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

    byte configID = TPCommand.getConfigID();
    // With config ID 12 the raw byte is printed; otherwise 0x10 is shown as 2, 0x1 as 1, and any
    // other value as N/A.
    if (this.parameters == null) {
      byte bpLocation = TPCommand.getBPLocation();
      if(configID == 12) {
        MOut.getForCommand(this).println(String.valueOf(bpLocation));
      } else if(bpLocation == 0x10) {
        MOut.getForCommand(this).println("2");
      } else if(bpLocation == 0x1) {
        MOut.getForCommand(this).println("1");
      } else {
        MOut.getForCommand(this).println("N/A");
      }
    } else {
      if (this.parameters.length != 1) {
        this.statusCode = 147;
        MOut.getForCommand(this).println("Paremeters failed");
        return;
      }

      // Config ID 12 refuses the write but still returns status 0.
      if(configID == 12) {
        this.statusCode = 0;
        MOut.getForCommand(this).println("This function is only supported in FatTwin");
        return;
      } else {
        // "1" maps to 0x1 and "2" to 0x10. Any other text is parsed as hex and cast to a byte, so
        // "ff" becomes -1, while non-hex text returns 147.
        byte value = 0x10;
        if(this.parameters[0].equals("1")) {
          value = 0x1;
        } else if(this.parameters[0].equals("2")) {
          value = 0x10;
        } else {
          try {
            value = (byte) Integer.parseInt(this.parameters[0], 16);
          } catch (NumberFormatException ex) {
            this.statusCode = 147;
            MOut.getForCommand(this).println("Paremeters failed");
            return;
          }
        }
       
        TPCommand.setBPLocation(value);
        MOut.getForCommand(this).println("Done");
      }
    }
    this.statusCode = 0;
  }
}

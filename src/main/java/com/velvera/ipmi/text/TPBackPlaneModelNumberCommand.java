/*
 * Reads or writes the backplane model number over the CMM interface once the device passes the
 * support check, which otherwise returns 153. Exactly one parameter writes it and prints Done or
 * Failed with status 0 or 149. Any other parameter count reads it and prints the bytes as text in
 * the platform default charset, or prints Failed with 149 when the result is null.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPBackPlaneModelNumberCommand extends SuperBladeCommand {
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


    if (this.parameters != null && this.parameters.length == 1) {
      String modelNumberStr = this.parameters[0];
      try {
        TPCommand.setBackPlaneModelNumber(modelNumberStr);
        MOut.getForCommand(this).println("Done");
        this.statusCode = 0;
      } catch (Exception ex) {
        MOut.getForCommand(this).println("Failed");
        this.statusCode = 149;
      }
    } else {
      byte[] mn = TPCommand.getBackPlaneModelNumber();
      if (mn != null) {
        String modelNumber = new String(mn);
        MOut.getForCommand(this).println(modelNumber);
        this.statusCode = 0;
      } else {
        MOut.getForCommand(this).println("Failed");
        this.statusCode = 149;
      }
    }

  }
}

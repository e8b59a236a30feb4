/*
 * Runs a full BladeSystemEntity query and prints its formatted state, then a line for each
 * connected CMM module, numbered from 1. A slave module returns 150 and a failed login returns
 * 146, and in both cases nothing is printed from the query.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.blade.BladeSystemEntity;

public class SystemCommand extends SuperBladeCommand {

  public SystemCommand() {
    super.setMasterCheckingRequired(true);
  }

  @Override
  public void runCommand() throws Exception {
    if (!isMaster) {
      printSlaveCMMUnavailableMessage();
      statusCode = 150;
      return;
    }
    
    BladeSystemEntity bseOld = new BladeSystemEntity(this.config);
    bseOld.getData();

    if (!bseOld.isLoginSuccessful) {
      MOut.getForCommand(this).println("Login error!");
      statusCode = 146;
      return;
    }

    MOut.getForCommand(this).print(bseOld.toFormatedString());
    for (int i = 0; i < bseOld.getCmmModules().length; i++) {
      if (bseOld.getCmmModules()[i].isConnected()) {
        MOut.getForCommand(this).println("\nCMM " + (i + 1) + " is being managed now");
      }
    }
    statusCode = 0;
  }
}

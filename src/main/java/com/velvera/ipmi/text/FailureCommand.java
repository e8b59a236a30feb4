/*
 * Lists the failures the blade system reports, one "source, item:detail" line each, or "no
 * failure" when the list is empty. The constructor asks for the master check, and a non-master
 * unit gets status 150. A failed login gives 146; otherwise the status is 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.FailureEntity;

import java.util.ArrayList;

public class FailureCommand extends SuperBladeCommand
{
  public FailureCommand()
  {
    super.setMasterCheckingRequired(true);
  }

  public void runCommand() throws Exception {
    if (!this.isMaster) {
      super.printSlaveCMMUnavailableMessage();
      this.statusCode = 150;
      return;
    }
    BladeSystemEntity bladeSystemEntity = new BladeSystemEntity(this.config);
    // getData must run first, because the login flag and the failure list are read after it.
    bladeSystemEntity.getData();

    if (!bladeSystemEntity.isLoginSuccessful) {
      MOut.getForCommand(this).println("Login error!");
      this.statusCode = 146;
      return;
    }
    ArrayList list = bladeSystemEntity.getFailures();

    if (list.size() == 0) {
      MOut.getForCommand(this).println("no failure");
    }
    for (int i = 0; i < list.size(); ++i) {
      FailureEntity ee = (FailureEntity)list.get(i);
      String s = ee.getSource() + ", " + ee.getFailureItem() + ":" + ee.getFailureDetail();
      MOut.getForCommand(this).println(s);
    }
    this.statusCode = 0;
  }
}

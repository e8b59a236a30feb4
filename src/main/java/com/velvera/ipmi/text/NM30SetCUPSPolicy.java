/*
 * Writes a complete CUPS policy built from five command-line numbers, then reads that policy back
 * and prints it. preValidate parses and checks the domain, storage, alert, threshold and averaging
 * window, and must pass before runNM30Command, which relies on the fields it fills. The target is
 * fixed at 1 and the policy is always written enabled.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.nm.cups.CUPSPolicyParam;
import com.velvera.ipmi.nm.cups.GetCUPSPolicy;
import com.velvera.ipmi.nm.cups.SetCUPSPolicy;

public class NM30SetCUPSPolicy extends NM30AbstractCommand
{
  private int domainId;
  private int storageOpt;
  private int alert;
  private final int targetId = 1;
  private final int enable = 1;
  private int threshold;
  private int avgWindow;

  public boolean preValidate()
  {
    // Exactly five parameters are required, in the order domainId, storage, alert, threshold,
    // avgWindow, matching the usage line.
    if ((this.parameters == null) || (this.parameters.length != 5)) {
      help();
      return false;
    }
    try
    {
      this.domainId = Integer.parseInt(this.parameters[0]);

      this.storageOpt = Integer.parseInt(this.parameters[1]);

      this.alert = Integer.parseInt(this.parameters[2]);

      this.threshold = Integer.parseInt(this.parameters[3]);

      this.avgWindow = Integer.parseInt(this.parameters[4]);

      // Threshold must fit in one byte. Only a lower bound is checked for the window, which is
      // later cut to two bytes.
      if ((this.threshold >= 0) && (this.threshold <= 255) && (this.avgWindow >= 0) && (isValidVal(this.domainId, new int[] { 1, 2, 4 })) && (isValidVal(this.storageOpt, new int[] { 0, 1 })) && (isValidVal(this.alert, new int[] { 0, 1 })))
        return true;
      help();
      return false;
    }
    catch (NumberFormatException nfe)
    {
      // A non-numeric value prints its parse message, without a line break and without the usage
      // text.
      MOut.getForCommand(this).print("Invalid value: " + nfe.getMessage());
    }return false;
  }

  /**
   * Linear search that returns true when the value equals any element, and false for an empty
   * array.
   */
  private boolean isValidVal(int value, int[] accepts) {
    for (int i = 0; i < accepts.length; i++)
      if (value == accepts[i])
        return true;
    return false;
  }

  public void runNM30Command() throws Exception {
    try {
      byte[] cpuCupsAvgWinSec = new byte[2];
      ByteUtility.intTo2Bytes(cpuCupsAvgWinSec, 0, this.avgWindow);

      // Storage and alert fill the two slots that the enable/disable command fills with the type
      // and action read from the device. Shifting storageOpt left by 7 moves its 0 or 1 into the
      // top bit, so 1 becomes 0x80. A threshold of 200 casts to byte -56, which has the same bits,
      // 0xC8.
      CUPSPolicyParam param = new CUPSPolicyParam(
        (byte)this.domainId, (byte)this.targetId, 
        (byte)this.enable, 
        (byte)(this.storageOpt << 7), 
        (byte)this.alert, 
        (byte)this.threshold, 
        cpuCupsAvgWinSec);

      SetCUPSPolicy NMcmd = new SetCUPSPolicy(this.ipmiNM20Command, param);
      NMcmd.execute();

      MOut.getForCommand(this).print("Done.\n");

      // The readback uses the same domain and target, so the printed policy is what the device now
      // holds. A failure here still sets status 148, even though "Done." was already printed.
      getPolicy(this.domainId, this.targetId);

      this.statusCode = 0;
    }
    catch (Exception e)
    {
      MOut.getForCommand(this).println(e.getMessage());
      this.statusCode = 148;
    }
  }

  private void getPolicy(int domainId, int targetId) throws IPMIException {
    IPMINM20Command.CUPSPolicy status = new GetCUPSPolicy(this.ipmiNM20Command, domainId, targetId).execute();

    MOut.getForCommand(this).println(status.toString());
  }

  private void help() {
    MOut.getForCommand(this).println("setCpuPolicy <domainId> <storage> <alert> <threshold> <avgWindow>");
    MOut.getForCommand(this).println("domainId:");
    MOut.getForCommand(this).println("\t1 \u00a1V Core Domain");
    MOut.getForCommand(this).println("\t2 \u00a1V Memory Domain");
    MOut.getForCommand(this).println("\t4 \u00a1V IO Domain");
    MOut.getForCommand(this).println("storage:");
    MOut.getForCommand(this).println("\t0 \u00a1V Persistent storage");
    MOut.getForCommand(this).println("\t1 \u00a1V Volatile memory");
    MOut.getForCommand(this).println("alert:");
    MOut.getForCommand(this).println("\t0 \u00a1V Disable alerting");
    MOut.getForCommand(this).println("\t1 \u00a1V Enable sending of alert");
    MOut.getForCommand(this).println("threshold: CUPS Threshold");
    MOut.getForCommand(this).println("avgWindow: Averaging Window (in Seconds)");
  }
}

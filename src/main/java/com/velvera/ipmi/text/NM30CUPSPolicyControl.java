/*
 * Turns a CUPS policy on or off for one domain. It reads the current policy and writes it back
 * with only the enable byte replaced. The constructor's enable value picks the direction and the
 * usage text, and preValidate must pass first to set domainId.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.nm.cups.CUPSPolicyParam;
import com.velvera.ipmi.nm.cups.GetCUPSPolicy;
import com.velvera.ipmi.nm.cups.SetCUPSPolicy;

public class NM30CUPSPolicyControl extends NM30AbstractCommand
{
  private int enable;
  private int domainId;
  private final int targetId = 1;

  /**
   * The value is passed through as the enable byte. Only 1 prints the enable usage; any other
   * value prints the disable usage.
   */
  public NM30CUPSPolicyControl(int enable)
  {
    this.enable = enable;
  }

  public boolean preValidate() {
    try {
      if ((this.parameters == null) || (this.parameters.length != 1)) {
        help();
        return false;
      }

      this.domainId = Integer.parseInt(this.parameters[0]);

      // A domain other than 1, 2 or 4 is rejected without printing the usage text.
      return (this.domainId == 1) || (this.domainId == 2) || (this.domainId == 4);
    }
    catch (NumberFormatException nfe) {
      MOut.getForCommand(this).print("Invalid value: " + nfe.getMessage()); }
    return false;
  }

  public void runNM30Command() throws Exception
  {
    try
    {
      // The read uses target 1, the same target byte the write sends, so the policy's type,
      // action, threshold and window are written back unchanged.
      IPMINM20Command.CUPSPolicy status = new GetCUPSPolicy(this.ipmiNM20Command, this.domainId, 1).execute();

      setPolicy(status);

      MOut.getForCommand(this).println("Done.");
      this.statusCode = 0;
    }
    catch (Exception e)
    {
      // A failure in either the read or the write ends here with status 148. "Done." is printed
      // only when both calls return.
      MOut.getForCommand(this).println(e.getMessage());
      this.statusCode = 148;
    }
  }

  private void setPolicy(IPMINM20Command.CUPSPolicy status) throws IPMIException {
    CUPSPolicyParam param = new CUPSPolicyParam((byte)this.domainId, (byte)1, (byte)this.enable, status.policyType, status.policyAction, status.cupsThreshold, status.avgWindowInSec);

    SetCUPSPolicy NMcmd = new SetCUPSPolicy(this.ipmiNM20Command, param);
    NMcmd.execute();
  }

  private void help() {
    if (this.enable == 1)
      MOut.getForCommand(this).println("enableCupsPolicy <domainId>");
    else {
      MOut.getForCommand(this).println("disableCupsPolicy <domainId>");
    }
    MOut.getForCommand(this).println("domainId:");
    MOut.getForCommand(this).println("\t1 \u00a1V Core Domain");
    MOut.getForCommand(this).println("\t2 \u00a1V Memory Domain");
    MOut.getForCommand(this).println("\t4 \u00a1V IO Domain");
  }
}

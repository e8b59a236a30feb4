/*
 * Writes the suspend-period table of one power policy. The constructor fixes the domain, policy,
 * count and the already-encoded period bytes, and execute sends them. A missing reply or a
 * non-zero completion code throws IPMIException.
 */
package com.velvera.ipmi.nm;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMINM20Command;

import java.util.HashMap;
import java.util.Map;

public class SetNodeManagerPolicySuspendPeriods {

  private IPMINM20Command ipmiCommand;

  private byte domainId;
  private byte policyId;
  private int numOfPeriods;
  /**
   * Sent exactly as given; no check here ties its length to numOfPeriods.
   */
  private byte[] periods;

  /**
   * 85 reports an inconsistent period and 87 an invalid period count; keys are uppercase hex text.
   */
  private static final Map<String, String> completionCodeToString = new HashMap<>();
  static {
    completionCodeToString.put("80", "Policy ID Invalid.");
    completionCodeToString.put("81", "Domain ID Invalid.");
    completionCodeToString.put("82", "Unknown or unsupported Policy Trigger Type.");
    completionCodeToString.put("85", "One of periods in the table is inconsistent.");
    completionCodeToString.put("87", "Number of policy suspend periods invalid");
    completionCodeToString.put("D4", "Insufficient privilege level due wrong responder LUN.");
  }

  public SetNodeManagerPolicySuspendPeriods(IPMINM20Command ipmiCommand, byte domainId, byte policyId,
      int numOfPeriods, byte[] periods) {
    this.ipmiCommand = ipmiCommand;
    this.domainId = domainId;
    this.policyId = policyId;
    this.numOfPeriods = numOfPeriods;
    this.periods = periods;
  }

  public void execute() throws IPMIException {
    IPMIMessage im =
        ipmiCommand.setNodeManagerPolicySuspendPeriodsCommand(domainId, policyId, (byte) numOfPeriods, periods);

    if (im == null) {
      throw new IPMIException("Call SetNodeManagerPolicySuspendPeriods failed");
    } else if (im.completionCode != 0) {
      throw Common.cCodeToException(completionCodeToString, im);
    }
  }

  @Override
  public String toString() {
    // The period bytes are shown as hex text so the encoded table can be read as sent.
    return "SetNodeManagerPolicySuspendPeriods [domainId=" + domainId + ", policyId=" + policyId + ", numOfPeriods="
        + numOfPeriods + ", periods=" + ByteUtility.bytesToHex(periods) + "]";
  }

}

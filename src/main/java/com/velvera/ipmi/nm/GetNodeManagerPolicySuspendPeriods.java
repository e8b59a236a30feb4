/*
 * Fetches the suspend periods of one power policy and returns them parsed as a
 * PolicySuspendPeriods. A null reply or a non-zero completion code ends in IPMIException, and the
 * code table below is passed along with the reply to build that exception.
 */
package com.velvera.ipmi.nm;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMINM20Command;

import java.util.HashMap;
import java.util.Map;

public class GetNodeManagerPolicySuspendPeriods {

  private IPMINM20Command ipmiCommand;

  /**
   * Keys are uppercase hex text; 82 covers an unknown or unsupported policy trigger type.
   */
  private static final Map<String, String> completionCodeToString = new HashMap<>();
  static {
    completionCodeToString.put("80", "Policy ID Invalid.");
    completionCodeToString.put("81", "Domain ID Invalid.");
    completionCodeToString.put("82", "Unknown or unsupported Policy Trigger Type.");
  }

  public GetNodeManagerPolicySuspendPeriods(IPMINM20Command ipmiCommand) {
    this.ipmiCommand = ipmiCommand;
  }

  public PolicySuspendPeriods execute(byte domainId, byte policyId) throws IPMIException {
    IPMIMessage im = ipmiCommand.getNodeManagerPolicySuspendPeriodsCommand(domainId, policyId);
    if (im == null) {
      throw new IPMIException("Call GetNodeManagerPolicySuspendPeriods failed");
    } else if (im.completionCode != 0) {
      throw Common.cCodeToException(completionCodeToString, im);
    }

    // Parsing reads the period count and the 3-byte entries, and throws if the reply length falls
    // outside the accepted range.
    PolicySuspendPeriods suspendPeriods = new PolicySuspendPeriods(im.data);
    return suspendPeriods;
  }
}

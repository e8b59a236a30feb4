/*
 * Reads the alert thresholds of one power policy through the node manager command object and
 * returns the reply parsed as a PolicyAlertThresholds. execute records the domain and policy IDs
 * and sends the request. It throws IPMIException when no message comes back or when the completion
 * code is not zero. The recorded IDs are used only by toString.
 */
package com.velvera.ipmi.nm;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMINM20Command;

import java.util.HashMap;
import java.util.Map;

public class GetNodeManagerPolicyAlertThresholds {

  private IPMINM20Command ipmiCommand;
  private byte domainId;
  private byte policyId;

  /**
   * Completion codes for this request, keyed by uppercase hex text and handed to
   * Common.cCodeToException together with the reply.
   */
  private static final Map<String, String> completionCodeToString = new HashMap<>();
  static {
    completionCodeToString.put("80", "Policy ID Invalid.");
    completionCodeToString.put("81", "Domain ID Invalid.");
  }

  public GetNodeManagerPolicyAlertThresholds(IPMINM20Command ipmiCommand) {
    this.ipmiCommand = ipmiCommand;
  }

  public PolicyAlertThresholds execute(byte domainId, byte policyId) throws IPMIException {
    this.domainId = domainId;
    this.policyId = policyId;
    IPMIMessage im = ipmiCommand.getNodeManagerAlertThresholdsCommand(domainId, policyId);
    if (im == null) {
      throw new IPMIException("Call GetNodeManagerPolicyAlertThresholds failed");
    } else if (im.completionCode != 0) {
      throw Common.cCodeToException(completionCodeToString, im);
    }

    // The PolicyAlertThresholds constructor checks the reply length and can throw IPMIException
    // itself.
    PolicyAlertThresholds thresholds = new PolicyAlertThresholds(im.data);
    return thresholds;
  }

  @Override
  public String toString() {
    return "GetNodeManagerPolicyAlertThreasholds [domainId=" + domainId + ", policyId=" + policyId + "]";
  }


}

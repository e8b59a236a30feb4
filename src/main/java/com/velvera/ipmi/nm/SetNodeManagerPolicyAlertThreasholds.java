/*
 * Sends new alert thresholds for one power policy in one node manager domain. All request values
 * are fixed in the constructor, and execute hands them to the command object. A missing reply or a
 * non-zero completion code becomes IPMIException; nothing is returned on success.
 */
package com.velvera.ipmi.nm;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMINM20Command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SetNodeManagerPolicyAlertThreasholds {

  private IPMINM20Command ipmiCommand;

  private byte domainId;
  private byte policyId;
  private int numOfthresholds;
  private byte[] alertThresholdArray;

  /**
   * Completion codes this request can return, keyed by uppercase hex text. 84 and 87 cover
   * thresholds out of range and a threshold count that is too large.
   */
  private static final Map<String, String> completionCodeToString = new HashMap<>();
  static {
    completionCodeToString.put("80", "Policy ID Invalid.");
    completionCodeToString.put("81", "Domain ID Invalid.");
    completionCodeToString.put("82", "Unknown or unsupported Policy Trigger Type.");
    completionCodeToString.put("84", "Alert Thresholds is out of range.");
    completionCodeToString.put("87", "Number of thresholds is too large or power limits are invalid.");
    completionCodeToString.put("D4", "Insufficient privilege level due wrong responder LUN.");
  }

  public SetNodeManagerPolicyAlertThreasholds(IPMINM20Command ipmiCommand, byte domainId, byte policyId,
      int numOfthresholds, byte[] alertThresholdArray) {
    this.ipmiCommand = ipmiCommand;
    this.domainId = domainId;
    this.policyId = policyId;
    this.numOfthresholds = numOfthresholds;
    // The caller's array is kept by reference, so whatever it holds when execute runs is what gets
    // sent.
    this.alertThresholdArray = alertThresholdArray;
  }

  public void execute() throws IPMIException {
    // The count is narrowed to its low 8 bits: 3 stays 3, while 257 becomes 1.
    IPMIMessage im = ipmiCommand.setNodeManagerAlertThresholdsCommand(domainId, policyId, (byte) numOfthresholds,
        alertThresholdArray);

    if (im == null) {
      throw new IPMIException("Call SetNodeManagerPolicyAlertThreasholds failed");
    } else if (im.completionCode != 0) {
      throw Common.cCodeToException(completionCodeToString, im);
    }
  }

  @Override
  public String toString() {
    return "SetNodeManagerPolicyAlertThreasholds [domainId=" + domainId + ", policyId=" + policyId
        + ", numOfthresholds=" + numOfthresholds + ", alertThresholdArray=" + Arrays.toString(alertThresholdArray)
        + "]";
  }

}

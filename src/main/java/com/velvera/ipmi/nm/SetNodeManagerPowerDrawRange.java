/*
 * Sets the minimum and maximum power draw of one node manager domain. Both limits arrive as byte
 * arrays and are passed to the command object as they are. execute throws IPMIException when no
 * reply comes back or when the completion code is not zero.
 */
package com.velvera.ipmi.nm;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMINM20Command;

import java.util.HashMap;
import java.util.Map;

public class SetNodeManagerPowerDrawRange {

  private IPMINM20Command ipmiCommand;

  private byte domainId;
  private byte[] minPowerDraw;
  private byte[] maxPowerDraw;

  /**
   * No ordering check is made here; a minimum above the maximum comes back from the device as code
   * C9.
   */
  private static final Map<String, String> completionCodeToString = new HashMap<>();
  static {
    completionCodeToString.put("81", "Domain ID invalid or not supported in the current" + "configuration.");
    completionCodeToString.put("C9", "Parameter out of range. Returned when Minimum Power Draw Range exceeds the "
        + "Maximum one.");
  }

  public SetNodeManagerPowerDrawRange(IPMINM20Command ipmiCommand, byte domainId, byte[] minPowerDraw,
      byte[] maxPowerDraw) {
    this.ipmiCommand = ipmiCommand;
    this.domainId = domainId;
    // Both arrays are kept by reference, not copied, so later changes by the caller reach execute.
    this.minPowerDraw = minPowerDraw;
    this.maxPowerDraw = maxPowerDraw;

  }

  public void execute() throws IPMIException {
    IPMIMessage im = ipmiCommand.setNodeManagerPowerDrawRangeCommand(domainId, minPowerDraw, maxPowerDraw);
    if (im == null) {
      throw new IPMIException("Call SetNodeManagerPowerDrawRange failed");
    } else if (im.completionCode != 0) {
      throw Common.cCodeToException(completionCodeToString, im);
    }
  }

}

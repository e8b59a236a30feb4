/*
 * Sets the turbo ratio limit for one CPU socket and active-core setting. The three values are
 * fixed at construction and sent by execute. A missing reply or a non-zero completion code throws
 * IPMIException, and nothing is returned on success.
 */
package com.velvera.ipmi.nm;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMINM20Command;

import java.util.HashMap;
import java.util.Map;

public class SetTurboSynchronizationRatio {

  private IPMINM20Command ipmiCommand;
  private byte socketNumber;
  private byte activeCoresConfig;
  private byte turboRatioLimit;

  /**
   * The same codes as the turbo ratio read, plus CC for a turbo ratio limit out of range; keys are
   * uppercase hex text.
   */
  private static final Map<String, String> completionCodeToString = new HashMap<>();
  static {
    completionCodeToString.put("A1", "Wrong CPU socket number.");
    completionCodeToString.put("A2", "Command response timeout.");
    completionCodeToString.put("A4", "Bad read FSC in the response.");
    completionCodeToString.put("A5", "Bad write FCS field in the response.");
    completionCodeToString.put("AC", "CPU not present.");
    completionCodeToString.put("D5", "Platform not in S0/S1 state.");
    completionCodeToString.put("C9", "Incorrect active cores configuration. Unsupported number of active cores.");
    completionCodeToString.put("CC", "When Turbo Ratio Limit out of range.");
    completionCodeToString.put("FF", "Other error encountered.");
  }

  public SetTurboSynchronizationRatio(IPMINM20Command ipmiCommand, byte socketNumber, byte activeCoresConfig,
      byte turboRatioLimit) {
    this.ipmiCommand = ipmiCommand;
    this.socketNumber = socketNumber;
    this.activeCoresConfig = activeCoresConfig;
    // The limit is not range-checked here; a value the device rejects comes back as code CC.
    this.turboRatioLimit = turboRatioLimit;
  }

  public void execute() throws IPMIException {
    IPMIMessage im =
        ipmiCommand.setTurboSynchronizationRatioCommand(socketNumber, activeCoresConfig, turboRatioLimit);
    if (im == null) {
      throw new IPMIException("Call SetTurboSynchronizationRatio failed");
    } else if (im.completionCode != 0) {
      throw Common.cCodeToException(completionCodeToString, im);
    }
  }
}

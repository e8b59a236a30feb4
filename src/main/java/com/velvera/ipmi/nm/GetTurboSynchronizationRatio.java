/*
 * Reads the turbo ratio limits for one CPU socket and active-core setting and returns them as a
 * TurboRatio. Both inputs are fixed at construction and never reassigned, so an instance always
 * sends the same request, and execute can be called again to read it anew. A missing reply or a
 * non-zero completion code throws IPMIException.
 */
package com.velvera.ipmi.nm;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMINM20Command;

import java.util.HashMap;
import java.util.Map;

public class GetTurboSynchronizationRatio {

  private IPMINM20Command ipmiCommand;
  private byte socketNumber;
  private byte activeCoresConfig;

  /**
   * Codes A1 to FF cover a wrong socket, a timeout, frame-check failures, an absent CPU, the wrong
   * platform power state and an unsupported core count. Keys are uppercase hex text, as passed to
   * Common.cCodeToException.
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
    completionCodeToString.put("FF", "Other error encountered.");
  }

  public GetTurboSynchronizationRatio(IPMINM20Command ipmiCommand, byte socketNumber, byte activeCoresConfig) {
    this.ipmiCommand = ipmiCommand;
    this.socketNumber = socketNumber;
    this.activeCoresConfig = activeCoresConfig;
  }

  public TurboRatio execute() throws IPMIException {
    IPMIMessage im = ipmiCommand.getTurboSynchronizationRatioCommand(socketNumber, activeCoresConfig);
    if (im == null) {
      throw new IPMIException("Call GetTurboSynchronizationRatio failed");
    } else if (im.completionCode != 0) {
      throw Common.cCodeToException(completionCodeToString, im);
    }

    // TurboRatio accepts only a 7-byte reply and throws otherwise.
    TurboRatio turboRatio = new TurboRatio(im.data);
    return turboRatio;
  }
}

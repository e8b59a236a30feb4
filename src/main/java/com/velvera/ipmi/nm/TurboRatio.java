/*
 * Holds the turbo ratio limits read back for a CPU socket: current, default, maximum and minimum.
 * Each comes from one byte of a 7-byte reply, at bytes 3 to 6.
 */
package com.velvera.ipmi.nm;

import com.velvera.ipmi.IPMIException;

public class TurboRatio {

  private byte[] raw;

  /**
   * Exactly 7 bytes are accepted; any other length throws before any field is read.
   */
  private static final int DATA_LENGTH = 7;

  // Data's offset in raw
  private static final int CURRENT_TURBO_RATIO_LIMIT = 3;
  private static final int DEFAULT_TURBO_RATIO_LIMIT = 4;
  private static final int MAX_TURBO_RATIO_LIMIT = 5;
  private static final int MIN_TURBO_RATIO_LIMIT = 6;

  public final int curTurboRatioLimit;
  public final int defTurboRatioLimit;
  public final int maxTurboRatioLimit;
  public final int minTurboRatioLimit;

  public TurboRatio(byte[] data) throws IPMIException {

    if (data.length != DATA_LENGTH) {
      throw new IPMIException("Invalid Length");
    }

    this.raw = data;
    // Each byte is masked with 0xff so values read 0 to 255; 0xC8 gives 200 rather than -56.
    this.curTurboRatioLimit = raw[CURRENT_TURBO_RATIO_LIMIT] & 0xff;
    this.defTurboRatioLimit = raw[DEFAULT_TURBO_RATIO_LIMIT] & 0xff;
    this.maxTurboRatioLimit = raw[MAX_TURBO_RATIO_LIMIT] & 0xff;
    this.minTurboRatioLimit = raw[MIN_TURBO_RATIO_LIMIT] & 0xff;
  }

  @Override
  public String toString() {
    return "TurboRatio [curTurboRatioLimit=" + curTurboRatioLimit + ", defTurboRatioLimit=" + defTurboRatioLimit
        + ", maxTurboRatioLimit=" + maxTurboRatioLimit + ", minTurboRatioLimit=" + minTurboRatioLimit + "]";
  }



}

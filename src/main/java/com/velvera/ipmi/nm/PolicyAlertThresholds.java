/*
 * Parses the reply data of an alert-threshold read. Byte 3 holds how many thresholds follow, and
 * each threshold is a two-byte value starting at byte 4. The constructor checks the length, reads
 * the count and fills thresholds in one pass.
 */
package com.velvera.ipmi.nm;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIException;

import java.util.Arrays;

public class PolicyAlertThresholds {

  private byte[] raw;

  /**
   * 10 bytes is 4 leading bytes plus three two-byte thresholds, matching the size of thresholds; 4
   * bytes is a reply with a count and no threshold.
   */
  private static final int MAX_DATA_LENGTH = 10;
  private static final int MIN_DATA_LENGTH = 4;

  // Data's offset in raw
  private static final int OFF_NUMBER_OF_THRESHOLD = 3;
  private static final int OFF_THRESHOLD = 4;

  public final int numOfThresholds;
  public final int[] thresholds = new int[3];

  public PolicyAlertThresholds(byte[] data) throws IPMIException {
    if (data.length > MAX_DATA_LENGTH || data.length < MIN_DATA_LENGTH) {
      throw new IPMIException("Invalid Length");
    }

    this.raw = data;
    // Masked with 0xff so the count reads as 0 to 255, never negative.
    this.numOfThresholds = raw[OFF_NUMBER_OF_THRESHOLD] & 0xff;

    getThresholds();
  }

  private void getThresholds() {
    for (int i = 0; i < numOfThresholds; i++) {
      // Threshold i is read through twoBytesToIntLSB at offset 4 + 2i, so threshold 2 uses bytes 8
      // and 9. Entries past the count stay 0.
      thresholds[i] = ByteUtility.twoBytesToIntLSB(raw, OFF_THRESHOLD + (i * 2));
    }
  }

  public void toReadableString() {
    System.out.println("Number of alert thresholds = " + numOfThresholds);
    for (int i = 0; i < numOfThresholds; i++) {
      System.out.println("Threshold[" + i + "] = " + thresholds[i]);
    }
  }

  @Override
  public String toString() {
    return "NodeManagerPolicyAlertThresholds [numOfThresholds=" + numOfThresholds + ", thresholds="
        + Arrays.toString(thresholds) + "]";
  }

}

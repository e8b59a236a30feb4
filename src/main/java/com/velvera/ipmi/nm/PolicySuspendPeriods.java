/*
 * Decodes the suspend periods of a power policy from reply bytes. Byte 3 holds the count, and each
 * period follows from byte 4 as three bytes: start time, stop time and a weekday mask. Period
 * turns those bytes into hours, minutes and day names. The outer class keeps the raw reply, prints
 * it readably and gives a copy of the period bytes.
 */
package com.velvera.ipmi.nm;

import com.velvera.ipmi.IPMIException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolicySuspendPeriods {

  private byte[] raw;


  /**
   * Size of periods; entries past numOfPeriods stay null.
   */
  public static final int MAX_NUM_OF_PERIODS = 5;

  /**
   * The accepted length runs from the manufacturer ID length plus 1 up to that length plus 16
   * bytes. Five periods of three bytes take 15 bytes after the count.
   */
  private static final int MIN_DATA_LENGTH = Common.INTEL_MANUFACTURERS_ID.length + 1;
  private static final int MAX_DATA_LENGTH = Common.INTEL_MANUFACTURERS_ID.length + 16;

  // Data's offset in raw
  private static final int OFF_NUMBER_OF_PERIODS = 3;
  private static final int OFF_PERIODS = 4;

  // Each period is composed of 3 bytes
  private static final int NUM_OF_BYTE_PER_PERIOD = 3;

  public final Period[] periods = new Period[MAX_NUM_OF_PERIODS];
  public final int numOfPeriods;

  public PolicySuspendPeriods(byte[] data) throws IPMIException {
    if (data.length > MAX_DATA_LENGTH || data.length < MIN_DATA_LENGTH) {
      throw new IPMIException("Invalid Length");
    }

    this.raw = data;

    // Read without masking, so the count is the signed value of the byte.
    this.numOfPeriods = raw[OFF_NUMBER_OF_PERIODS];

    int readIndex = OFF_PERIODS;

    // Period i starts at byte 4 + 3i, so the second period uses bytes 7, 8 and 9.
    for (int i = 0; i < numOfPeriods; i++) {
      periods[i] = new Period(raw[readIndex], raw[readIndex + 1], raw[readIndex + 2]);
      readIndex += NUM_OF_BYTE_PER_PERIOD;
    }
  };

  /**
   * One suspend window: start and stop times stored as tenths of an hour, plus the weekdays it
   * repeats on.
   */
  public static class Period {
    // Bit 0->Monday, 1->Tuesday, ... 6->Sunday
    private static final String[] DAY = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    public final int start_hr;
    public final int start_min;
    public final int stop_hr;
    public final int stop_min;
    public final List<String> days = new ArrayList<String>();

    public Period(byte start, byte stop, byte day) {
      // Suspend Start = "xx:xx"
      // ^^ -> Hours
      //    ^^ -> Minutes / 6.
      // ex: delay start = 73 translates to 07:18.
      int readByte = start & 0xff;
      // A time byte holds hours times ten plus tenths of an hour. For example, 125 gives 12 hours
      // and 5 × 6 = 30 minutes, so 12:30.
      start_hr = readByte / 10;
      start_min = (readByte % 10) * 6;

      // Suspend Stop = "xx:xx"
      readByte = stop & 0xff;
      stop_hr = readByte / 10;
      stop_min = (readByte % 10) * 6;

      parseRecurrencePattern(day);

    }

    /**
     * Only bits 0 to 6 are tested, so bit 7 never adds a day. A mask of 0x41 sets bits 0 and 6 and
     * gives Monday and Sunday.
     */
    private void parseRecurrencePattern(byte day) {
      for (int i = 0; i < 7; i++) {
        if (getBit(day, i) == 1) {
          days.add(DAY[i]);
        }
      }
    }

    @Override
    public String toString() {
      return "Period [start_hr=" + start_hr + ", start_min=" + start_min + ", stop_hr=" + stop_hr + ", stop_min="
          + stop_min + ", days=" + days + "]";
    }

    // Get the nth bit from LSB. n is index, starting from 0.
    private byte getBit(byte b, int n) {
      return (byte) ((b >> n) & 1);
    }
  }

  public byte[] getRawOfPeriods() {
    // Copies every byte from offset 4 to the end, including any bytes beyond the counted periods.
    return Arrays.copyOfRange(raw, OFF_PERIODS, raw.length);
  }

  public void toReadableString() {
    System.out.println("Number Of Periods = " + numOfPeriods);
    for (int i = 0; i < numOfPeriods; i++) {
      System.out.println("[Suspend Periods " + (i + 1) + "]");
      System.out.println("\tStart = " + formatTimeString(periods[i].start_hr, periods[i].start_min));
      System.out.println("\tStop  = " + formatTimeString(periods[i].stop_hr, periods[i].stop_min));
      // An all-zero day mask leaves days empty, and the period prints as not set.
      if (periods[i].days.size() == 0) {
        System.out.println("\tDays  = Not set");
      } else {
        System.out.println("\tDays  = " + joinDayString(periods[i].days));
      }
    }

  }

  private String formatTimeString(int hr, int min) {
    return String.format("%02d:%02d", hr, min);
  }

  /**
   * Each day is followed by a space, so the result ends with one.
   */
  private String joinDayString(List<String> date) {
    StringBuilder sb = new StringBuilder();

    for (String s : date) {
      sb.append(s);
      sb.append(" ");
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return "PolicySuspendPeriods [numOfPeriods=" + numOfPeriods + ", periods=" + Arrays.toString(periods) + "]";
  }

}

/*
 * Parses a fixed-layout byte record into named Sensor fields and renders those fields as a text
 * table. fromRaw must run first. It hands the whole array to the parent parser, then cuts 37
 * consecutive 12-byte slices and parses each one into its own Sensor. In the byte layout,
 * temperatures come first, then voltages, then the watchdog and power slices. toFormatedString
 * reads the same fields in a different display order and formats one row per shown sensor through
 * the inherited formatTemplate, using °C, V or W as the unit. getSensorDisplayNumber returns a
 * constant that matches the slice count.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * Every Sensor field is public and is assigned only in fromRaw, so each one stays null until that
 * method has run. The declaration order does not follow the byte layout: v12SB is declared first,
 * but it is read from offset 228, while cpu1Temp, declared much later, is read from offset 0.
 */
public class SB_B1DRI extends AbstractSBEntity {
  /**
   * Parsed from the slice at offset 228, the first one after the temperature block, and printed
   * under the label "12VSB".
   */
  public Sensor v12SB;
  /**
   * Parsed from offset 240, but toFormatedString never prints it.
   */
  public Sensor reserve1;
  public Sensor v3P3;
  /**
   * Parsed from offset 264, but no row in toFormatedString shows it.
   */
  public Sensor vBAT;
  /**
   * Parsed from offset 276 and printed as "Vcpu1". vCCP1 at offset 300 is printed as "Vcpu2".
   */
  public Sensor vCCP0;
  /**
   * The four memory rails sit in pairs: AB at 288 and CD at 312 around vCCP1, then EF at 348 and
   * GH at 360 after the standby rails.
   */
  public Sensor vDDQAB;
  public Sensor vCCP1;
  public Sensor vDDQCD;
  public Sensor v5SB;
  public Sensor v3P3SB;
  public Sensor vDDQEF;
  public Sensor vDDQGH;
  /**
   * The slices run p1v5 at 372, p1v2 at 384, p1v05 at 396. The table prints p1v2 before p1v5.
   */
  public Sensor p1v5;
  public Sensor p1v2;
  public Sensor p1v05;
  /**
   * Parsed from offset 408, but toFormatedString never prints it.
   */
  public Sensor reserved;
  /**
   * Parsed from offset 420. Its raw reading goes to the inherited getWatchDogStatus and is not
   * converted to a unit.
   */
  public Sensor watchdog;
  /**
   * The last slice, at offset 432, which covers bytes 432 to 443. It is printed in watts with no
   * min or max.
   */
  public Sensor pwr;
  /**
   * The first slice, starting at offset 0.
   */
  public Sensor cpu1Temp;
  public Sensor cpu2Temp;
  public Sensor pchTemp;
  public Sensor cpu1vrmTemp;
  public Sensor cpu2vrmTemp;
  public Sensor dimmABvrmTemp;
  public Sensor dimmCDvrmTemp;
  public Sensor dimmEFvrmTemp;
  public Sensor dimmGHvrmTemp;
  /**
   * Parsed from offset 108 and labelled "System Temp". system2Temp, from offset 120, is labelled
   * "Peripheral Temp".
   */
  public Sensor system1Temp;
  public Sensor system2Temp;
  /**
   * dimmA1Temp through dimmH1Temp fill eight consecutive slices from offset 132 to offset 216.
   * Their labels carry a "P1-" prefix.
   */
  public Sensor dimmA1Temp;
  public Sensor dimmB1Temp;
  public Sensor dimmC1Temp;
  public Sensor dimmD1Temp;
  public Sensor dimmE1Temp;
  public Sensor dimmF1Temp;
  public Sensor dimmG1Temp;
  public Sensor dimmH1Temp;

  /**
   * Fills every Sensor field from one record. Slice k starts at 12*k and is parsed by a new Sensor
   * via ByteUtility.getBytes(data, 12*k, 12). For example, dimmH1Temp is slice 18 and starts at
   * 18*12 = 216, and pwr is slice 36 and starts at 432. The 37 slices span bytes 0 to 443. Each
   * call assigns new Sensor objects to all fields, so nothing from an earlier parse remains. What
   * happens with an array shorter than 444 bytes depends on ByteUtility.getBytes and
   * Sensor.fromRaw.
   */
  @Override
  public void fromRaw(byte[] data) {
    // The parent receives the whole array, not a slice. The slices below also index from offset 0
    // of the same array.
    super.fromRaw(data);
    // The 19 temperature slices come first and occupy offsets 0 to 227. Their order is CPUs, PCH,
    // VRMs, the two system sensors, then the DIMMs.
    cpu1Temp = new Sensor();
    cpu1Temp.fromRaw(ByteUtility.getBytes(data, 0, 12));
    cpu2Temp = new Sensor();
    cpu2Temp.fromRaw(ByteUtility.getBytes(data, 12, 12));
    pchTemp = new Sensor();
    pchTemp.fromRaw(ByteUtility.getBytes(data, 24, 12));
    cpu1vrmTemp = new Sensor();
    cpu1vrmTemp.fromRaw(ByteUtility.getBytes(data, 36, 12));
    cpu2vrmTemp = new Sensor();
    cpu2vrmTemp.fromRaw(ByteUtility.getBytes(data, 48, 12));
    dimmABvrmTemp = new Sensor();
    dimmABvrmTemp.fromRaw(ByteUtility.getBytes(data, 60, 12));
    dimmCDvrmTemp = new Sensor();
    dimmCDvrmTemp.fromRaw(ByteUtility.getBytes(data, 72, 12));
    dimmEFvrmTemp = new Sensor();
    dimmEFvrmTemp.fromRaw(ByteUtility.getBytes(data, 84, 12));
    dimmGHvrmTemp = new Sensor();
    dimmGHvrmTemp.fromRaw(ByteUtility.getBytes(data, 96, 12));
    system1Temp = new Sensor();
    system1Temp.fromRaw(ByteUtility.getBytes(data, 108, 12));
    system2Temp = new Sensor();
    system2Temp.fromRaw(ByteUtility.getBytes(data, 120, 12));
    dimmA1Temp = new Sensor();
    dimmA1Temp.fromRaw(ByteUtility.getBytes(data, 132, 12));
    dimmB1Temp = new Sensor();
    dimmB1Temp.fromRaw(ByteUtility.getBytes(data, 144, 12));
    dimmC1Temp = new Sensor();
    dimmC1Temp.fromRaw(ByteUtility.getBytes(data, 156, 12));
    dimmD1Temp = new Sensor();
    dimmD1Temp.fromRaw(ByteUtility.getBytes(data, 168, 12));
    dimmE1Temp = new Sensor();
    dimmE1Temp.fromRaw(ByteUtility.getBytes(data, 180, 12));
    dimmF1Temp = new Sensor();
    dimmF1Temp.fromRaw(ByteUtility.getBytes(data, 192, 12));
    dimmG1Temp = new Sensor();
    dimmG1Temp.fromRaw(ByteUtility.getBytes(data, 204, 12));
    dimmH1Temp = new Sensor();
    dimmH1Temp.fromRaw(ByteUtility.getBytes(data, 216, 12));
    // The voltage block starts at 228, right after the last temperature slice ends (216 + 12). The
    // unprinted reserve1 and vBAT slices are interleaved with the printed rails.
    v12SB = new Sensor();
    v12SB.fromRaw(ByteUtility.getBytes(data, 228, 12));
    reserve1 = new Sensor();
    reserve1.fromRaw(ByteUtility.getBytes(data, 240, 12));
    v3P3 = new Sensor();
    v3P3.fromRaw(ByteUtility.getBytes(data, 252, 12));
    vBAT = new Sensor();
    vBAT.fromRaw(ByteUtility.getBytes(data, 264, 12));
    // The CPU and memory rails alternate: vCCP0 at 276, vDDQAB at 288, vCCP1 at 300, vDDQCD at
    // 312. Moving one of them shifts the offsets of the others.
    vCCP0 = new Sensor();
    vCCP0.fromRaw(ByteUtility.getBytes(data, 276, 12));
    vDDQAB = new Sensor();
    vDDQAB.fromRaw(ByteUtility.getBytes(data, 288, 12));
    vCCP1 = new Sensor();
    vCCP1.fromRaw(ByteUtility.getBytes(data, 300, 12));
    vDDQCD = new Sensor();
    vDDQCD.fromRaw(ByteUtility.getBytes(data, 312, 12));
    v5SB = new Sensor();
    v5SB.fromRaw(ByteUtility.getBytes(data, 324, 12));
    v3P3SB = new Sensor();
    v3P3SB.fromRaw(ByteUtility.getBytes(data, 336, 12));
    vDDQEF = new Sensor();
    vDDQEF.fromRaw(ByteUtility.getBytes(data, 348, 12));
    vDDQGH = new Sensor();
    vDDQGH.fromRaw(ByteUtility.getBytes(data, 360, 12));
    p1v5 = new Sensor();
    p1v5.fromRaw(ByteUtility.getBytes(data, 372, 12));
    p1v2 = new Sensor();
    p1v2.fromRaw(ByteUtility.getBytes(data, 384, 12));
    p1v05 = new Sensor();
    p1v05.fromRaw(ByteUtility.getBytes(data, 396, 12));
    // reserved at 408 closes the voltage block. The two non-voltage slices, watchdog and pwr,
    // follow as the final 24 bytes.
    reserved = new Sensor();
    reserved.fromRaw(ByteUtility.getBytes(data, 408, 12));
    watchdog = new Sensor();
    watchdog.fromRaw(ByteUtility.getBytes(data, 420, 12));
    pwr = new Sensor();
    pwr.fromRaw(ByteUtility.getBytes(data, 432, 12));
  }

  /**
   * Produces the table in a display order that differs from the byte order: both system
   * temperatures print before PCH Temp, although PCH is parsed earlier. Each row passes five
   * values to formatTemplate: status, label, reading, min, max. A reading of exactly 0 is treated
   * as no data, and every value column then shows "N/A" whatever min and max hold. Calling this
   * before fromRaw throws NullPointerException at the first field access. reserve1, vBAT and
   * reserved are never printed, so the table has 34 rows.
   */
  @Override
  public String toFormatedString() {
    // Rows are appended back to back, so any line break or column padding between them must come
    // from formatTemplate.
    StringBuffer buffer = new StringBuffer();

    // Temperature rows pass true to getStatusString. min and max go through
    // getHumanReadingWithSign while the current value uses getHumanReading, and each value gets
    // the suffix "°C".
    if (cpu1Temp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "CPU1 Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.cpu1Temp.getStatusString(true), "CPU1 Temp", this.cpu1Temp.getHumanReading(this.cpu1Temp.reading) + "°C", this.cpu1Temp.getHumanReadingWithSign(this.cpu1Temp.min) + "°C", this.cpu1Temp.getHumanReadingWithSign(this.cpu1Temp.max) + "°C" }));
    }

    if (cpu2Temp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "CPU2 Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.cpu2Temp.getStatusString(true), "CPU2 Temp", this.cpu2Temp.getHumanReading(this.cpu2Temp.reading) + "°C", this.cpu2Temp.getHumanReadingWithSign(this.cpu2Temp.min) + "°C", this.cpu2Temp.getHumanReadingWithSign(this.cpu2Temp.max) + "°C" }));
    }

    // The system sensors print in this position, ahead of PCH Temp, even though pchTemp's slice
    // comes before theirs.
    if (system1Temp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "System Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.system1Temp.getStatusString(true), "System Temp", this.system1Temp.getHumanReading(this.system1Temp.reading) + "°C", this.system1Temp.getHumanReadingWithSign(this.system1Temp.min) + "°C", this.system1Temp.getHumanReadingWithSign(this.system1Temp.max) + "°C" }));
    }

    if (system2Temp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "Peripheral Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.system2Temp.getStatusString(true), "Peripheral Temp", this.system2Temp.getHumanReading(this.system2Temp.reading) + "°C", this.system2Temp.getHumanReadingWithSign(this.system2Temp.min) + "°C", this.system2Temp.getHumanReadingWithSign(this.system2Temp.max) + "°C" }));
    }

    if (pchTemp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "PCH Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.pchTemp.getStatusString(true), "PCH Temp", this.pchTemp.getHumanReading(this.pchTemp.reading) + "°C", this.pchTemp.getHumanReadingWithSign(this.pchTemp.min) + "°C", this.pchTemp.getHumanReadingWithSign(this.pchTemp.max) + "°C" }));
    }

    // The VRM rows follow the same zero check and formatting as the other temperature rows. Only
    // the sensor and the label change.
    if (cpu1vrmTemp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "CPU1 VRM Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.cpu1vrmTemp.getStatusString(true), "CPU1 VRM Temp", this.cpu1vrmTemp.getHumanReading(this.cpu1vrmTemp.reading) + "°C", this.cpu1vrmTemp.getHumanReadingWithSign(this.cpu1vrmTemp.min) + "°C", this.cpu1vrmTemp.getHumanReadingWithSign(this.cpu1vrmTemp.max) + "°C" }));
    }

    if (cpu2vrmTemp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "CPU2 VRM Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.cpu2vrmTemp.getStatusString(true), "CPU2 VRM Temp", this.cpu2vrmTemp.getHumanReading(this.cpu2vrmTemp.reading) + "°C", this.cpu2vrmTemp.getHumanReadingWithSign(this.cpu2vrmTemp.min) + "°C", this.cpu2vrmTemp.getHumanReadingWithSign(this.cpu2vrmTemp.max) + "°C" }));
    }

    if (dimmABvrmTemp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "DIMMAB VRM Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.dimmABvrmTemp.getStatusString(true), "DIMMAB VRM Temp", this.dimmABvrmTemp.getHumanReading(this.dimmABvrmTemp.reading) + "°C", this.dimmABvrmTemp.getHumanReadingWithSign(this.dimmABvrmTemp.min) + "°C", this.dimmABvrmTemp.getHumanReadingWithSign(this.dimmABvrmTemp.max) + "°C" }));
    }

    if (dimmCDvrmTemp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "DIMMCD VRM Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.dimmCDvrmTemp.getStatusString(true), "DIMMCD VRM Temp", this.dimmCDvrmTemp.getHumanReading(this.dimmCDvrmTemp.reading) + "°C", this.dimmCDvrmTemp.getHumanReadingWithSign(this.dimmCDvrmTemp.min) + "°C", this.dimmCDvrmTemp.getHumanReadingWithSign(this.dimmCDvrmTemp.max) + "°C" }));
    }

    if (dimmEFvrmTemp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "DIMMEF VRM Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.dimmEFvrmTemp.getStatusString(true), "DIMMEF VRM Temp", this.dimmEFvrmTemp.getHumanReading(this.dimmEFvrmTemp.reading) + "°C", this.dimmEFvrmTemp.getHumanReadingWithSign(this.dimmEFvrmTemp.min) + "°C", this.dimmEFvrmTemp.getHumanReadingWithSign(this.dimmEFvrmTemp.max) + "°C" }));
    }

    if (dimmGHvrmTemp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "DIMMGH VRM Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.dimmGHvrmTemp.getStatusString(true), "DIMMGH VRM Temp", this.dimmGHvrmTemp.getHumanReading(this.dimmGHvrmTemp.reading) + "°C", this.dimmGHvrmTemp.getHumanReadingWithSign(this.dimmGHvrmTemp.min) + "°C", this.dimmGHvrmTemp.getHumanReadingWithSign(this.dimmGHvrmTemp.max) + "°C" }));
    }

    // The eight per-DIMM temperature rows end the temperature section, in slot order A1 to H1.
    if (dimmA1Temp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "P1-DIMMA1 Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.dimmA1Temp.getStatusString(true), "P1-DIMMA1 Temp", this.dimmA1Temp.getHumanReading(this.dimmA1Temp.reading) + "°C", this.dimmA1Temp.getHumanReadingWithSign(this.dimmA1Temp.min) + "°C", this.dimmA1Temp.getHumanReadingWithSign(this.dimmA1Temp.max) + "°C" }));
    }

    if (dimmB1Temp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "P1-DIMMB1 Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.dimmB1Temp.getStatusString(true), "P1-DIMMB1 Temp", this.dimmB1Temp.getHumanReading(this.dimmB1Temp.reading) + "°C", this.dimmB1Temp.getHumanReadingWithSign(this.dimmB1Temp.min) + "°C", this.dimmB1Temp.getHumanReadingWithSign(this.dimmB1Temp.max) + "°C" }));
    }

    if (dimmC1Temp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "P1-DIMMC1 Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.dimmC1Temp.getStatusString(true), "P1-DIMMC1 Temp", this.dimmC1Temp.getHumanReading(this.dimmC1Temp.reading) + "°C", this.dimmC1Temp.getHumanReadingWithSign(this.dimmC1Temp.min) + "°C", this.dimmC1Temp.getHumanReadingWithSign(this.dimmC1Temp.max) + "°C" }));
    }

    if (dimmD1Temp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "P1-DIMMD1 Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.dimmD1Temp.getStatusString(true), "P1-DIMMD1 Temp", this.dimmD1Temp.getHumanReading(this.dimmD1Temp.reading) + "°C", this.dimmD1Temp.getHumanReadingWithSign(this.dimmD1Temp.min) + "°C", this.dimmD1Temp.getHumanReadingWithSign(this.dimmD1Temp.max) + "°C" }));
    }

    if (dimmE1Temp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "P1-DIMME1 Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.dimmE1Temp.getStatusString(true), "P1-DIMME1 Temp", this.dimmE1Temp.getHumanReading(this.dimmE1Temp.reading) + "°C", this.dimmE1Temp.getHumanReadingWithSign(this.dimmE1Temp.min) + "°C", this.dimmE1Temp.getHumanReadingWithSign(this.dimmE1Temp.max) + "°C" }));
    }

    if (dimmF1Temp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "P1-DIMMF1 Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.dimmF1Temp.getStatusString(true), "P1-DIMMF1 Temp", this.dimmF1Temp.getHumanReading(this.dimmF1Temp.reading) + "°C", this.dimmF1Temp.getHumanReadingWithSign(this.dimmF1Temp.min) + "°C", this.dimmF1Temp.getHumanReadingWithSign(this.dimmF1Temp.max) + "°C" }));
    }

    if (dimmG1Temp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "P1-DIMMG1 Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.dimmG1Temp.getStatusString(true), "P1-DIMMG1 Temp", this.dimmG1Temp.getHumanReading(this.dimmG1Temp.reading) + "°C", this.dimmG1Temp.getHumanReadingWithSign(this.dimmG1Temp.min) + "°C", this.dimmG1Temp.getHumanReadingWithSign(this.dimmG1Temp.max) + "°C" }));
    }

    if (dimmH1Temp.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "P1-DIMMH1 Temp", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.dimmH1Temp.getStatusString(true), "P1-DIMMH1 Temp", this.dimmH1Temp.getHumanReading(this.dimmH1Temp.reading) + "°C", this.dimmH1Temp.getHumanReadingWithSign(this.dimmH1Temp.min) + "°C", this.dimmH1Temp.getHumanReadingWithSign(this.dimmH1Temp.max) + "°C" }));
    }

    // Voltage rows pass false to getStatusString. Reading, min and max all go through
    // getHumanReading, with no sign, and each gets the suffix " V". vCCP0 is labelled "Vcpu1"
    // here.
    if (vCCP0.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "Vcpu1", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.vCCP0.getStatusString(false), "Vcpu1", this.vCCP0.getHumanReading(this.vCCP0.reading) + " V", this.vCCP0.getHumanReading(this.vCCP0.min) + " V", this.vCCP0.getHumanReading(this.vCCP0.max) + " V" }));
    }

    if (vCCP1.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "Vcpu2", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.vCCP1.getStatusString(false), "Vcpu2", this.vCCP1.getHumanReading(this.vCCP1.reading) + " V", this.vCCP1.getHumanReading(this.vCCP1.min) + " V", this.vCCP1.getHumanReading(this.vCCP1.max) + " V" }));
    }

    // The four memory rails print together, AB through GH, although their slices are split by
    // vCCP1 and the standby rails.
    if (vDDQAB.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "VDIMMAB", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.vDDQAB.getStatusString(false), "VDIMMAB", this.vDDQAB.getHumanReading(this.vDDQAB.reading) + " V", this.vDDQAB.getHumanReading(this.vDDQAB.min) + " V", this.vDDQAB.getHumanReading(this.vDDQAB.max) + " V" }));
    }

    if (vDDQCD.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "VDIMMCD", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.vDDQCD.getStatusString(false), "VDIMMCD", this.vDDQCD.getHumanReading(this.vDDQCD.reading) + " V", this.vDDQCD.getHumanReading(this.vDDQCD.min) + " V", this.vDDQCD.getHumanReading(this.vDDQCD.max) + " V" }));
    }

    if (vDDQEF.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "VDIMMEF", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.vDDQEF.getStatusString(false), "VDIMMEF", this.vDDQEF.getHumanReading(this.vDDQEF.reading) + " V", this.vDDQEF.getHumanReading(this.vDDQEF.min) + " V", this.vDDQEF.getHumanReading(this.vDDQEF.max) + " V" }));
    }

    if (vDDQGH.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "VDIMMGH", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.vDDQGH.getStatusString(false), "VDIMMGH", this.vDDQGH.getHumanReading(this.vDDQGH.reading) + " V", this.vDDQGH.getHumanReading(this.vDDQGH.min) + " V", this.vDDQGH.getHumanReading(this.vDDQGH.max) + " V" }));
    }

    // The supply and standby rails follow the memory rails. vBAT is skipped even though it is
    // parsed.
    if (v12SB.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "12VSB", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.v12SB.getStatusString(false), "12VSB", this.v12SB.getHumanReading(this.v12SB.reading) + " V", this.v12SB.getHumanReading(this.v12SB.min) + " V", this.v12SB.getHumanReading(this.v12SB.max) + " V" }));
    }

    if (v3P3.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "3.3VCC", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.v3P3.getStatusString(false), "3.3VCC", this.v3P3.getHumanReading(this.v3P3.reading) + " V", this.v3P3.getHumanReading(this.v3P3.min) + " V", this.v3P3.getHumanReading(this.v3P3.max) + " V" }));
    }

    if (v5SB.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "5VSB", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.v5SB.getStatusString(false), "5VSB", this.v5SB.getHumanReading(this.v5SB.reading) + " V", this.v5SB.getHumanReading(this.v5SB.min) + " V", this.v5SB.getHumanReading(this.v5SB.max) + " V" }));
    }

    if (v3P3SB.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "3.3VSB", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.v3P3SB.getStatusString(false), "3.3VSB", this.v3P3SB.getHumanReading(this.v3P3SB.reading) + " V", this.v3P3SB.getHumanReading(this.v3P3SB.min) + " V", this.v3P3SB.getHumanReading(this.v3P3SB.max) + " V" }));
    }

    // p1v2 prints before p1v5, the reverse of their byte order, and carries the label "1.2V BMC".
    if (p1v2.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "1.2V BMC", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.p1v2.getStatusString(false), "1.2V BMC", this.p1v2.getHumanReading(this.p1v2.reading) + " V", this.p1v2.getHumanReading(this.p1v2.min) + " V", this.p1v2.getHumanReading(this.p1v2.max) + " V" }));
    }

    if (p1v5.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "1.5V PCH", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.p1v5.getStatusString(false), "1.5V PCH", this.p1v5.getHumanReading(this.p1v5.reading) + " V", this.p1v5.getHumanReading(this.p1v5.min) + " V", this.p1v5.getHumanReading(this.p1v5.max) + " V" }));
    }

    if (p1v05.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "1.05V PCH", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { this.p1v05.getStatusString(false), "1.05V PCH", this.p1v05.getHumanReading(this.p1v05.reading) + " V", this.p1v05.getHumanReading(this.p1v05.min) + " V", this.p1v05.getHumanReading(this.p1v05.max) + " V" }));
    }

    // The watchdog status is the fixed text "Normal" and is not asked of the Sensor. The reading
    // column holds the string from getWatchDogStatus, and min and max are always "N/A".
    if (watchdog.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "Watchdog", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { "Normal", "Watchdog", this.getWatchDogStatus(watchdog.reading), "N/A", "N/A" }));
    }

    // Power also shows a fixed "Normal" status with only a reading, in watts, and no min or max.
    // The reserved slice has no row.
    if (pwr.reading == 0) {
      buffer.append(String.format(this.formatTemplate, new Object[] { "N/A", "PW Consumption", "N/A", "N/A", "N/A" }));
    } else {
      buffer.append(String.format(this.formatTemplate, new Object[] { "Normal", "PW Consumption", this.pwr.getHumanReading(this.pwr.reading) + " W", "N/A", "N/A" }));
    }
    return buffer.toString();
  }

  /**
   * Returns the constant 37, the number of 12-byte slices fromRaw parses. It is not computed from
   * the fields or from the rows printed.
   */
  @Override
  public int getSensorDisplayNumber() {
    return 37;
  }
}

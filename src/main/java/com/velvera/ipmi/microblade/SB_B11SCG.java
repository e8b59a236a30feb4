/*
 * Decodes one raw buffer into 28 named Sensor readings and turns them into a text table of status,
 * label, reading, min and max. fromRaw must run first: it passes the whole buffer to the base
 * class, then cuts 28 consecutive 12-byte slices from offset 0 into new Sensor objects held in
 * public fields. toFormatedString reads those fields in a display order that differs from the byte
 * order. Each sensor gets temperature, voltage or special formatting, and any zero reading becomes
 * an N/A row. The type given to the constructor only decides whether four DIMM temperature rows
 * appear.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * Every Sensor field stays null until fromRaw runs, and afterwards holds the objects built by the
 * most recent fromRaw call.
 */
public class SB_B11SCG extends AbstractSBEntity {

    /**
     * Type code for the constructor; toFormatedString never compares against it, so this value,
     * like any value other than type_CTF, leaves the DIMM rows out.
     */
    public static int type_ZTF = 0;
    /**
     * The only type code toFormatedString checks; with it the four DIMM temperature rows are
     * printed and the table has 28 rows.
     */
    public static int type_CTF = 1;

    // Temperature
    public Sensor cpuTemp;
    public Sensor pchTemp;
    public Sensor cpu1vrmTemp;
    public Sensor systemTemp;
    public Sensor peripheralTemp;
    /**
     * cpuTemp through inletTemp fill slots 0 to 5 in declaration order, so inletTemp starts at 5 *
     * 12 = 60.
     */
    public Sensor inletTemp;
    /**
     * Declared with the temperatures, but fromRaw reads it from slot 14 among the voltages, and
     * the table shows it as a presence row with no value.
     */
    public Sensor vBAT;

    // Only in type_CTF
    public Sensor dimmA1Temp;
    /**
     * The four DIMM sensors fill slots 6 to 9 (offsets 72, 84, 96 and 108) whatever the type; only
     * their display depends on type.
     */
    public Sensor dimmA2Temp;
    public Sensor dimmB1Temp;
    public Sensor dimmB2Temp;

    // Voltage
    public Sensor vCPU;
    public Sensor vDimm;
    public Sensor v5;
    public Sensor v3P3;
    public Sensor v12;
    public Sensor vCCSA;
    public Sensor vCCIO;
    public Sensor v5SB;
    public Sensor v3P3SB;
    /**
     * p1v8 and p1v05 are slots 20 and 21 (offsets 240 and 252) and appear in the table as 1.8V PCH
     * and 1.05V PCH.
     */
    public Sensor p1v8;
    public Sensor p1v05;
    /**
     * Its status column is always Normal; its reading is shown only as the result of
     * getWatchDogStatus.
     */
    public Sensor watchdog;
    /**
     * Shown with a W suffix and a fixed Normal status; its min and max are never printed.
     */
    public Sensor pwr;

    // M.2 Temp
    public Sensor m2Temp;

    // NVMe SSD and GPU Temperature
    public Sensor nvme1_SSDTemp;
    /**
     * gpu1Temp and gpu2Temp are the last two slots, 26 and 27 (offsets 312 and 324), yet they
     * print right after the CPU row.
     */
    public Sensor gpu1Temp;
    public Sensor gpu2Temp;

    /**
     * Set once by the constructor and compared only with type_CTF, in toFormatedString.
     */
    public int type;

    /**
     * Stores the type only and builds no Sensor, so calling toFormatedString before fromRaw
     * dereferences null fields and throws NullPointerException.
     */
    public SB_B11SCG(int type) {
        this.type = type;
    }

    /**
     * Slot n of raw starts at 12 * n and is 12 bytes long. Each call builds a fresh Sensor for
     * every field and replaces whatever an earlier call left.
     */
    @Override
    public void fromRaw(byte[] raw) {

        // The base class gets the whole buffer first. The slice offsets below are absolute
        // positions in raw counted from 0, not positions after anything the base class reads.
        super.fromRaw(raw);

        // Slot 0, bytes 0 to 11; each later call in this method moves 12 bytes further.
        cpuTemp = new Sensor();
        cpuTemp.fromRaw(ByteUtility.getBytes(raw, 0, 12));

        pchTemp = new Sensor();
        pchTemp.fromRaw(ByteUtility.getBytes(raw, 12, 12));

        cpu1vrmTemp = new Sensor();
        cpu1vrmTemp.fromRaw(ByteUtility.getBytes(raw, 24, 12));

        systemTemp = new Sensor();
        systemTemp.fromRaw(ByteUtility.getBytes(raw, 36, 12));

        peripheralTemp = new Sensor();
        peripheralTemp.fromRaw(ByteUtility.getBytes(raw, 48, 12));

        inletTemp = new Sensor();
        inletTemp.fromRaw(ByteUtility.getBytes(raw, 60, 12));

        // The DIMM slots are decoded unconditionally, so the offsets of every later slot are the
        // same for type_ZTF and type_CTF.
        dimmA1Temp = new Sensor();
        dimmA1Temp.fromRaw(ByteUtility.getBytes(raw, 72, 12));

        dimmA2Temp = new Sensor();
        dimmA2Temp.fromRaw(ByteUtility.getBytes(raw, 84, 12));

        dimmB1Temp = new Sensor();
        dimmB1Temp.fromRaw(ByteUtility.getBytes(raw, 96, 12));

        dimmB2Temp = new Sensor();
        dimmB2Temp.fromRaw(ByteUtility.getBytes(raw, 108, 12));

        // Voltage slots begin here at slot 10: 10 * 12 = 120.
        vCPU = new Sensor();
        vCPU.fromRaw(ByteUtility.getBytes(raw, 120, 12));

        vDimm = new Sensor();
        vDimm.fromRaw(ByteUtility.getBytes(raw, 132, 12));

        v5 = new Sensor();
        v5.fromRaw(ByteUtility.getBytes(raw, 144, 12));

        v3P3 = new Sensor();
        v3P3.fromRaw(ByteUtility.getBytes(raw, 156, 12));

        // vBAT is slot 14 (14 * 12 = 168), between v3P3 and v12. The byte layout follows the order
        // of these calls, not the order of the field declarations.
        vBAT = new Sensor();
        vBAT.fromRaw(ByteUtility.getBytes(raw, 168, 12));

        v12 = new Sensor();
        v12.fromRaw(ByteUtility.getBytes(raw, 180, 12));

        vCCSA = new Sensor();
        vCCSA.fromRaw(ByteUtility.getBytes(raw, 192, 12));

        vCCIO = new Sensor();
        vCCIO.fromRaw(ByteUtility.getBytes(raw, 204, 12));

        v5SB = new Sensor();
        v5SB.fromRaw(ByteUtility.getBytes(raw, 216, 12));

        v3P3SB = new Sensor();
        v3P3SB.fromRaw(ByteUtility.getBytes(raw, 228, 12));

        p1v8 = new Sensor();
        p1v8.fromRaw(ByteUtility.getBytes(raw, 240, 12));

        p1v05 = new Sensor();
        p1v05.fromRaw(ByteUtility.getBytes(raw, 252, 12));

        // watchdog and pwr are slots 22 and 23 (offsets 264 and 276), right before the M.2, NVMe
        // and GPU temperatures.
        watchdog = new Sensor();
        watchdog.fromRaw(ByteUtility.getBytes(raw, 264, 12));

        pwr = new Sensor();
        pwr.fromRaw(ByteUtility.getBytes(raw, 276, 12));

        // Slot 24 (offset 288); it comes after the voltage slots in the bytes but is shown among
        // the temperature rows.
        m2Temp = new Sensor();
        m2Temp.fromRaw(ByteUtility.getBytes(raw, 288, 12));

        nvme1_SSDTemp = new Sensor();
        nvme1_SSDTemp.fromRaw(ByteUtility.getBytes(raw, 300, 12));

        gpu1Temp = new Sensor();
        gpu1Temp.fromRaw(ByteUtility.getBytes(raw, 312, 12));

        // Last slot, 27: 27 * 12 = 324, so the slices together span bytes 0 to 335, 336 bytes in
        // all.
        gpu2Temp = new Sensor();
        gpu2Temp.fromRaw(ByteUtility.getBytes(raw, 324, 12));
    }

    /**
     * Appends one row per sensor in a fixed display order that differs from parse order. GPU rows
     * follow CPU, VBAT follows NVMe, and 5VSB follows 5V. It only reads fields and can be called
     * repeatedly after a single fromRaw.
     */
    @Override
    public String toFormatedString() {

        // Each row goes through the inherited formatTemplate with five values in order: status,
        // label, reading, min, max.
        StringBuffer buffer = new StringBuffer();

        // CPU Temp
        if(cpuTemp.reading == 0) {
            //N/A
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "CPU Temp",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            // A nonzero reading counts as present. Status comes from getStatusString(true), the
            // reading from getHumanReading, and min and max from getHumanReadingWithSign, each
            // followed by the degree Celsius sign. The zero test looks at the raw reading only, so
            // a raw value of 0 gives N/A in all five columns whatever the limits hold.
            buffer.append(String.format(formatTemplate,
                    cpuTemp.getStatusString(true),
                    "CPU Temp",
                    cpuTemp.getHumanReading(cpuTemp.reading) + "\u00B0C",
                    cpuTemp.getHumanReadingWithSign(cpuTemp.min) + "\u00B0C",
                    cpuTemp.getHumanReadingWithSign(cpuTemp.max) + "\u00B0C"));
        }

        // Printed second, although gpu1Temp is parsed from slot 26 near the end of the buffer.
        if(gpu1Temp.reading == 0) {
            //N/A
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "GPU1 Temp",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    gpu1Temp.getStatusString(true),
                    "GPU1 Temp",
                    gpu1Temp.getHumanReading(gpu1Temp.reading) + "\u00B0C",
                    gpu1Temp.getHumanReadingWithSign(gpu1Temp.min) + "\u00B0C",
                    gpu1Temp.getHumanReadingWithSign(gpu1Temp.max) + "\u00B0C"));
        }

        // Same temperature formatting as the GPU1 row, from slot 27.
        if(gpu2Temp.reading == 0) {
            //N/A
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "GPU2 Temp",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    gpu2Temp.getStatusString(true),
                    "GPU2 Temp",
                    gpu2Temp.getHumanReading(gpu2Temp.reading) + "\u00B0C",
                    gpu2Temp.getHumanReadingWithSign(gpu2Temp.min) + "\u00B0C",
                    gpu2Temp.getHumanReadingWithSign(gpu2Temp.max) + "\u00B0C"));
        }

        // PCH Temp
        if(pchTemp.reading == 0) {
            // N/A
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "PCH Temp",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    pchTemp.getStatusString(true),
                    "PCH Temp",
                    pchTemp.getHumanReading(pchTemp.reading) + "\u00B0C",
                    pchTemp.getHumanReadingWithSign(pchTemp.min) + "\u00B0C",
                    pchTemp.getHumanReadingWithSign(pchTemp.max) + "\u00B0C"));
        }

        // CPUVRM Temp
        if(cpu1vrmTemp.reading == 0) {
            // The N/A branch fills all five columns with N/A, matching the width of the value rows
            // so the columns stay aligned.
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "CPUVRM Temp",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    cpu1vrmTemp.getStatusString(true),
                    "CPUVRM Temp",
                    cpu1vrmTemp.getHumanReading(cpu1vrmTemp.reading) + "\u00B0C",
                    cpu1vrmTemp.getHumanReadingWithSign(cpu1vrmTemp.min) + "\u00B0C",
                    cpu1vrmTemp.getHumanReadingWithSign(cpu1vrmTemp.max) + "\u00B0C"));
        }

        // System Temp
        if(systemTemp.reading == 0) {
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "System Temp",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    systemTemp.getStatusString(true),
                    "System Temp",
                    systemTemp.getHumanReading(systemTemp.reading) + "\u00B0C",
                    systemTemp.getHumanReadingWithSign(systemTemp.min) + "\u00B0C",
                    systemTemp.getHumanReadingWithSign(systemTemp.max) + "\u00B0C"));
        }

        // Peripheral Temp
        if(peripheralTemp.reading == 0) {
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "Peripheral Temp",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    peripheralTemp.getStatusString(true),
                    "Peripheral Temp",
                    peripheralTemp.getHumanReading(peripheralTemp.reading) + "\u00B0C",
                    peripheralTemp.getHumanReadingWithSign(peripheralTemp.min) + "\u00B0C",
                    peripheralTemp.getHumanReadingWithSign(peripheralTemp.max) + "\u00B0C"));
        }

        // Inlet Temp
        if(inletTemp.reading == 0) {
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "Inlet Temp",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    inletTemp.getStatusString(true),
                    "Inlet Temp",
                    inletTemp.getHumanReading(inletTemp.reading) + "\u00B0C",
                    inletTemp.getHumanReadingWithSign(inletTemp.min) + "\u00B0C",
                    inletTemp.getHumanReadingWithSign(inletTemp.max) + "\u00B0C"));
        }

        // Only type_CTF prints these four rows; any other type skips them, leaving 24 rows instead
        // of 28. Their Sensor objects exist either way because fromRaw always builds them.
        if (type == type_CTF) {
            // DIMMA1 Temp
            if (dimmA1Temp.reading == 0) {
                buffer.append(String.format(formatTemplate,
                        "N/A",
                        "DIMMA1 Temp",
                        "N/A",
                        "N/A",
                        "N/A"));
            } else {
                buffer.append(String.format(formatTemplate,
                        dimmA1Temp.getStatusString(true),
                        "DIMMA1 Temp",
                        dimmA1Temp.getHumanReading(dimmA1Temp.reading) + "\u00B0C",
                        dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.min) + "\u00B0C",
                        dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.max) + "\u00B0C"));
            }

            // DIMMA2 Temp
            if (dimmA2Temp.reading == 0) {
                buffer.append(String.format(formatTemplate,
                        "N/A",
                        "DIMMA2 Temp",
                        "N/A",
                        "N/A",
                        "N/A"));
            } else {
                buffer.append(String.format(formatTemplate,
                        dimmA2Temp.getStatusString(true),
                        "DIMMA2 Temp",
                        dimmA2Temp.getHumanReading(dimmA2Temp.reading) + "\u00B0C",
                        dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.min) + "\u00B0C",
                        dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.max) + "\u00B0C"));
            }

            // DIMMB1 Temp
            if (dimmB1Temp.reading == 0) {
                buffer.append(String.format(formatTemplate,
                        "N/A",
                        "DIMMB1 Temp",
                        "N/A",
                        "N/A",
                        "N/A"));
            } else {
                buffer.append(String.format(formatTemplate,
                        dimmB1Temp.getStatusString(true),
                        "DIMMB1 Temp",
                        dimmB1Temp.getHumanReading(dimmB1Temp.reading) + "\u00B0C",
                        dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.min) + "\u00B0C",
                        dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.max) + "\u00B0C"));
            }

            // DIMMB2 Temp
            if (dimmB2Temp.reading == 0) {
                buffer.append(String.format(formatTemplate,
                        "N/A",
                        "DIMMB2 Temp",
                        "N/A",
                        "N/A",
                        "N/A"));
            } else {
                buffer.append(String.format(formatTemplate,
                        dimmB2Temp.getStatusString(true),
                        "DIMMB2 Temp",
                        dimmB2Temp.getHumanReading(dimmB2Temp.reading) + "\u00B0C",
                        dimmB2Temp.getHumanReadingWithSign(dimmB2Temp.min) + "\u00B0C",
                        dimmB2Temp.getHumanReadingWithSign(dimmB2Temp.max) + "\u00B0C"));
            }
        }

        // M.2 Temp
        if(m2Temp.reading == 0) {
            // m2Temp is shown under the label M.2 Temp, after the DIMM rows for type_CTF and
            // directly after Inlet Temp otherwise.
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "M.2 Temp",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    m2Temp.getStatusString(true),
                    "M.2 Temp",
                    m2Temp.getHumanReading(m2Temp.reading) + "\u00B0C",
                    m2Temp.getHumanReadingWithSign(m2Temp.min) + "\u00B0C",
                    m2Temp.getHumanReadingWithSign(m2Temp.max) + "\u00B0C"));
        }

        // NVMe SSD Temp
        if(nvme1_SSDTemp.reading == 0) {
            // nvme1_SSDTemp, slot 25 at offset 300, is printed under the label NVMe SSD Temp.
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "NVMe SSD Temp",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    nvme1_SSDTemp.getStatusString(true),
                    "NVMe SSD Temp",
                    nvme1_SSDTemp.getHumanReading(nvme1_SSDTemp.reading) + "\u00B0C",
                    nvme1_SSDTemp.getHumanReadingWithSign(nvme1_SSDTemp.min) + "\u00B0C",
                    nvme1_SSDTemp.getHumanReadingWithSign(nvme1_SSDTemp.max) + "\u00B0C"));
        }

        // Sensor vBAT
        if(vBAT.reading == 0) {
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "VBAT",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            // VBAT shows no value or limits; the reading column holds the fixed word presence. The
            // status is the getStatusString(false) text only when that text contains Lower; any
            // other text, including other non-normal states, is printed as Normal.
            buffer.append(String.format(formatTemplate,
                    vBAT.getStatusString(false).contains("Lower") ? vBAT.getStatusString(false) : "Normal",
                    "VBAT",
                    "presence",
                    "N/A",
                    "N/A"));
        }

        // Vcpu
        if(vCPU.reading == 0) {
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "Vcpu",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            // Voltage rows differ from temperature rows. Status uses getStatusString(false), and
            // reading, min and max all use getHumanReading without sign, each followed by a space
            // and V.
            buffer.append(String.format(formatTemplate,
                    vCPU.getStatusString(false),
                    "Vcpu",
                    vCPU.getHumanReading(vCPU.reading) + " V",
                    vCPU.getHumanReading(vCPU.min) + " V",
                    vCPU.getHumanReading(vCPU.max) + " V"));
        }

        // VDimmABCD
        if (vDimm.reading == 0) {
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "VDimmABCD",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            // vDimm is printed under the label VDimmABCD, with the same voltage formatting as
            // Vcpu.
            buffer.append(String.format(formatTemplate,
                    vDimm.getStatusString(false),
                    "VDimmABCD",
                    vDimm.getHumanReading(vDimm.reading) + " V",
                    vDimm.getHumanReading(vDimm.min) + " V",
                    vDimm.getHumanReading(vDimm.max) + " V"));
        }

        // 5V
        if(v5.reading == 0) {
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "5V",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    v5.getStatusString(false),
                    "5V",
                    v5.getHumanReading(v5.reading) + " V",
                    v5.getHumanReading(v5.min) + " V",
                    v5.getHumanReading(v5.max) + " V"));
        }


        // 5VSB
        if(v5SB.reading == 0) {
            // 5VSB is printed right after 5V even though its slot, 18 at offset 216, is parsed
            // after VCCIO.
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "5VSB",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    v5SB.getStatusString(false),
                    "5VSB",
                    v5SB.getHumanReading(v5SB.reading) + " V",
                    v5SB.getHumanReading(v5SB.min) + " V",
                    v5SB.getHumanReading(v5SB.max) + " V"));
        }

        // 3.3VCC
        if(v3P3.reading == 0) {
            // v3P3 appears under the label 3.3VCC, and v3P3SB under 3.3VSB in the next row.
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "3.3VCC",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    v3P3.getStatusString(false),
                    "3.3VCC",
                    v3P3.getHumanReading(v3P3.reading) + " V",
                    v3P3.getHumanReading(v3P3.min) + " V",
                    v3P3.getHumanReading(v3P3.max) + " V"));
        }

        // 3.3VSB
        if(v3P3SB.reading == 0) {
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "3.3VSB",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    v3P3SB.getStatusString(false),
                    "3.3VSB",
                    v3P3SB.getHumanReading(v3P3SB.reading) + " V",
                    v3P3SB.getHumanReading(v3P3SB.min) + " V",
                    v3P3SB.getHumanReading(v3P3SB.max) + " V"));
        }

        // 12V
        if(v12.reading == 0) {
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "12V",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    v12.getStatusString(false),
                    "12V",
                    v12.getHumanReading(v12.reading) + " V",
                    v12.getHumanReading(v12.min) + " V",
                    v12.getHumanReading(v12.max) + " V"));
        }

        // VCCSA
        if(vCCSA.reading == 0) {
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "VCCSA",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    vCCSA.getStatusString(false),
                    "VCCSA",
                    vCCSA.getHumanReading(vCCSA.reading) + " V",
                    vCCSA.getHumanReading(vCCSA.min) + " V",
                    vCCSA.getHumanReading(vCCSA.max) + " V"));
        }

        // VCCIO
        if(vCCIO.reading == 0) {
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "VCCIO",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    vCCIO.getStatusString(false),
                    "VCCIO",
                    vCCIO.getHumanReading(vCCIO.reading) + " V",
                    vCCIO.getHumanReading(vCCIO.min) + " V",
                    vCCIO.getHumanReading(vCCIO.max) + " V"));
        }

        // 1.8V PCH
        if(p1v8.reading == 0) {
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "1.8V PCH",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    p1v8.getStatusString(false),
                    "1.8V PCH",
                    p1v8.getHumanReading(p1v8.reading) + " V",
                    p1v8.getHumanReading(p1v8.min) + " V",
                    p1v8.getHumanReading(p1v8.max) + " V"));
        }

        // 1.05V PCH
        if(p1v05.reading == 0) {
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "1.05V PCH",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            buffer.append(String.format(formatTemplate,
                    p1v05.getStatusString(false),
                    "1.05V PCH",
                    p1v05.getHumanReading(p1v05.reading) + " V",
                    p1v05.getHumanReading(p1v05.min) + " V",
                    p1v05.getHumanReading(p1v05.max) + " V"));
        }

        // Watchdog
        if(watchdog.reading == 0) {
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "Watchdog",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            // The status is fixed to Normal whatever the reading. The reading column is
            // getWatchDogStatus applied to the raw reading value, and min and max are left N/A.
            buffer.append(String.format(formatTemplate,
                    "Normal",
                    "Watchdog",
                    getWatchDogStatus(watchdog.reading),
                    "N/A",
                    "N/A"));
        }

        // PW Consumption
        if(pwr.reading == 0) {
            buffer.append(String.format(formatTemplate,
                    "N/A",
                    "PW Consumption",
                    "N/A",
                    "N/A",
                    "N/A"));
        } else {
            // Power has a fixed Normal status, with only the reading shown, followed by a space
            // and W.
            buffer.append(String.format(formatTemplate,
                    "Normal",
                    "PW Consumption",
                    pwr.getHumanReading(pwr.reading) + " W",
                    "N/A",
                    "N/A"));
        }

        // The rows are joined exactly as formatted, with no separator added here.
        return buffer.toString();
    }

    /**
     * 28 equals both the number of slots fromRaw parses and the number of rows toFormatedString
     * writes for type_CTF. It does not change with type.
     */
    @Override
    public int getSensorDisplayNumber() {
        return 28;
    }
}

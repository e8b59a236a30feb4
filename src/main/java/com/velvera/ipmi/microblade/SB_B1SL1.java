/*
 * Decodes a fixed-layout block of 21 twelve-byte sensor records and renders selected ones as
 * formatted table rows. The inherited parsing in the superclass runs first, then each Sensor field
 * is built from its own slice of the same array. toFormatedString reads these fields together with
 * the inherited formatTemplate and getWatchDogStatus, so fromRaw must have been called on the
 * instance before any text is produced.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * Entity whose sensors sit back to back in the raw array, one 12-byte record each, in the order
 * the fields are declared.
 */
public class SB_B1SL1 extends AbstractSBEntity
{
    /**
     * The Sensor fields stay null until fromRaw assigns them, and each field's declaration
     * position n gives its byte offset n * 12 in the raw array.
     */
    public Sensor cpuTemp;
    public Sensor pchTemp;
    public Sensor cpu1vrmTemp;
    public Sensor dimmABvrmTemp;
    public Sensor systemTemp;
    public Sensor peripheralTemp;
    public Sensor dimmA1Temp;
    public Sensor dimmA2Temp;
    public Sensor dimmB1Temp;
    public Sensor dimmB2Temp;
    public Sensor vCPU;
    public Sensor vDIMM;
    public Sensor reserve2;
    public Sensor v5CC;
    public Sensor v3P3;
    public Sensor vBAT;
    public Sensor AVCC;
    public Sensor v3P3SB;
    public Sensor reserved;
    public Sensor watchdog;
    public Sensor pwr;

    @Override
    public void fromRaw(byte[] b)
    {
        // The superclass parses first, over the same array; the sensor slices below also start at
        // offset 0 rather than after any header.
        super.fromRaw(b);
        cpuTemp = new Sensor();
        // Each record is copied out as 12 bytes and handed to a fresh Sensor, so a repeated
        // fromRaw call replaces every field instead of updating it.
        cpuTemp.fromRaw(ByteUtility.getBytes(b, 0, 12));

        pchTemp = new Sensor();
        pchTemp.fromRaw(ByteUtility.getBytes(b, 12, 12));

        cpu1vrmTemp = new Sensor();
        cpu1vrmTemp.fromRaw(ByteUtility.getBytes(b, 24, 12));

        dimmABvrmTemp = new Sensor();
        dimmABvrmTemp.fromRaw(ByteUtility.getBytes(b, 36, 12));

        systemTemp = new Sensor();
        systemTemp.fromRaw(ByteUtility.getBytes(b, 48, 12));

        peripheralTemp = new Sensor();
        peripheralTemp.fromRaw(ByteUtility.getBytes(b, 60, 12));

        dimmA1Temp = new Sensor();
        dimmA1Temp.fromRaw(ByteUtility.getBytes(b, 72, 12));

        dimmA2Temp = new Sensor();
        dimmA2Temp.fromRaw(ByteUtility.getBytes(b, 84, 12));

        dimmB1Temp = new Sensor();
        dimmB1Temp.fromRaw(ByteUtility.getBytes(b, 96, 12));

        dimmB2Temp = new Sensor();
        dimmB2Temp.fromRaw(ByteUtility.getBytes(b, 108, 12));

        // vCPU is the eleventh record, so its offset is 10 * 12 = 120.
        vCPU = new Sensor();
        vCPU.fromRaw(ByteUtility.getBytes(b, 120, 12));

        vDIMM = new Sensor();
        vDIMM.fromRaw(ByteUtility.getBytes(b, 132, 12));

        reserve2 = new Sensor();
        reserve2.fromRaw(ByteUtility.getBytes(b, 144, 12));

        v5CC = new Sensor();
        v5CC.fromRaw(ByteUtility.getBytes(b, 156, 12));

        v3P3 = new Sensor();
        v3P3.fromRaw(ByteUtility.getBytes(b, 168, 12));

        // vBAT is the sixteenth record: 15 * 12 = 180, covering bytes 180 to 191.
        vBAT = new Sensor();
        vBAT.fromRaw(ByteUtility.getBytes(b, 180, 12));

        AVCC = new Sensor();
        AVCC.fromRaw(ByteUtility.getBytes(b, 192, 12));

        v3P3SB = new Sensor();
        v3P3SB.fromRaw(ByteUtility.getBytes(b, 204, 12));

        reserved = new Sensor();
        reserved.fromRaw(ByteUtility.getBytes(b, 216, 12));

        watchdog = new Sensor();
        watchdog.fromRaw(ByteUtility.getBytes(b, 228, 12));

        // pwr is the last record, at 20 * 12 = 240, so the input must hold at least 252 bytes for
        // every slice to cover real data.
        pwr = new Sensor();
        pwr.fromRaw(ByteUtility.getBytes(b, 240, 12));
    }

    @Override
    public int getSensorDisplayNumber()
    {
        // Returns a constant 21, the same count as the 12-byte sensor records that fromRaw
        // decodes.
        return 21;
    }

    @Override
    public String toFormatedString()
    {
        // Each block below appends one row using the inherited formatTemplate with five arguments
        // in this order: status, label, reading, lower limit and upper limit.
        StringBuffer buffer = new StringBuffer();
        // A raw reading of exactly 0 is treated as no data, and the whole row becomes N/A. A
        // sensor whose true value is zero is therefore shown as unavailable too.
        if (cpuTemp.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "CPU Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            // Temperature rows pass true to getStatusString and format the limits with
            // getHumanReadingWithSign, so a negative threshold keeps its minus sign.
            buffer.append(String.format(formatTemplate, cpuTemp.getStatusString(true), "CPU Temp", cpuTemp.getHumanReading(cpuTemp.reading)
                    + "\u00b0C", cpuTemp.getHumanReadingWithSign(cpuTemp.min) + "\u00b0C", cpuTemp.getHumanReadingWithSign(cpuTemp.max)
                    + "\u00b0C"));
        }
        // Rows are emitted in display order, not raw layout order. System and peripheral
        // temperatures come before the PCH temperature even though PCH is the second record.
        if (systemTemp.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "System Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            buffer.append(String.format(formatTemplate, systemTemp.getStatusString(true), "System Temp", systemTemp.getHumanReading(systemTemp.reading)
                    + "\u00b0C", systemTemp.getHumanReadingWithSign(systemTemp.min) + "\u00b0C", systemTemp.getHumanReadingWithSign(systemTemp.max)
                    + "\u00b0C"));
        }
        if (peripheralTemp.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "Peripheral Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            buffer.append(String.format(formatTemplate, peripheralTemp.getStatusString(true), "Peripheral Temp", peripheralTemp.getHumanReading(peripheralTemp.reading)
                    + "\u00b0C", peripheralTemp.getHumanReadingWithSign(peripheralTemp.min) + "\u00b0C",
                    peripheralTemp.getHumanReadingWithSign(peripheralTemp.max) + "\u00b0C"));
        }
        if (pchTemp.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "PCH Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            buffer.append(String.format(formatTemplate, pchTemp.getStatusString(true), "PCH Temp", pchTemp.getHumanReading(pchTemp.reading) + "\u00b0C",
                    pchTemp.getHumanReadingWithSign(pchTemp.min) + "\u00b0C", pchTemp.getHumanReadingWithSign(pchTemp.max) + "\u00b0C"));
        }
        if (dimmABvrmTemp.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "DIMMAB VRM Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            buffer.append(String.format(formatTemplate, dimmABvrmTemp.getStatusString(true), "DIMMAB VRM Temp", dimmABvrmTemp.getHumanReading(dimmABvrmTemp.reading)
                    + "\u00b0C", dimmABvrmTemp.getHumanReadingWithSign(dimmABvrmTemp.min) + "\u00b0C",
                    dimmABvrmTemp.getHumanReadingWithSign(dimmABvrmTemp.max) + "\u00b0C"));
        }
        if (dimmA1Temp.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "DIMMA1 Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            buffer.append(String.format(formatTemplate, dimmA1Temp.getStatusString(true), "DIMMA1 Temp", dimmA1Temp.getHumanReading(dimmA1Temp.reading)
                    + "\u00b0C", dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.min) + "\u00b0C", dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.max)
                    + "\u00b0C"));
        }
        if (dimmA2Temp.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "DIMMA2 Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            buffer.append(String.format(formatTemplate, dimmA2Temp.getStatusString(true), "DIMMA2 Temp", dimmA2Temp.getHumanReading(dimmA2Temp.reading)
                    + "\u00b0C", dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.min) + "\u00b0C", dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.max)
                    + "\u00b0C"));
        }
        if (dimmB1Temp.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "DIMMB1 Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            buffer.append(String.format(formatTemplate, dimmB1Temp.getStatusString(true), "DIMMB1 Temp", dimmB1Temp.getHumanReading(dimmB1Temp.reading)
                    + "\u00b0C", dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.min) + "\u00b0C", dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.max)
                    + "\u00b0C"));
        }
        if (dimmB2Temp.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "DIMMB2 Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            buffer.append(String.format(formatTemplate, dimmB2Temp.getStatusString(true), "DIMMB2 Temp", dimmB2Temp.getHumanReading(dimmB2Temp.reading)
                    + "\u00b0C", dimmB2Temp.getHumanReadingWithSign(dimmB2Temp.min) + "\u00b0C", dimmB2Temp.getHumanReadingWithSign(dimmB2Temp.max)
                    + "\u00b0C"));
        }
        // Voltage rows differ from temperature rows in two ways: they pass false to
        // getStatusString, and they format the limits with plain getHumanReading followed by a "
        // V" suffix.
        if (vCPU.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "Vcpu", "N/A", "N/A", "N/A"));
        }
        else
        {
            // Min and max come from the same Sensor as the reading, so the limits shown are the
            // ones carried in that sensor's 12-byte record.
            buffer.append(String.format(formatTemplate, vCPU.getStatusString(false), "Vcpu", vCPU.getHumanReading(vCPU.reading) + " V",
                    vCPU.getHumanReading(vCPU.min) + " V", vCPU.getHumanReading(vCPU.max) + " V"));
        }
        if (vDIMM.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "VDIMM", "N/A", "N/A", "N/A"));
        }
        else
        {
            buffer.append(String.format(formatTemplate, vDIMM.getStatusString(false), "VDIMM", vDIMM.getHumanReading(vDIMM.reading) + " V",
                    vDIMM.getHumanReading(vDIMM.min) + " V", vDIMM.getHumanReading(vDIMM.max) + " V"));
        }
        if (v5CC.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "5VCC", "N/A", "N/A", "N/A"));
        }
        else
        {
            buffer.append(String.format(formatTemplate, v5CC.getStatusString(false), "5VCC", v5CC.getHumanReading(v5CC.reading) + " V",
                    v5CC.getHumanReading(v5CC.min) + " V", v5CC.getHumanReading(v5CC.max) + " V"));
        }

        if (v3P3.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "3.3VCC", "N/A", "N/A", "N/A"));
        }
        else
        {
            buffer.append(String.format(formatTemplate, v3P3.getStatusString(false), "3.3VCC", v3P3.getHumanReading(v3P3.reading) + " V",
                    v3P3.getHumanReading(v3P3.min) + " V", v3P3.getHumanReading(v3P3.max) + " V"));
        }
        if (vBAT.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "VBAT", "N/A", "N/A", "N/A"));
        }
        else
        {
            // Only a status string containing "Lower" is passed through for the battery. Any other
            // status, including an upper-threshold one, is shown as Normal, and the upper-limit
            // column is always N/A.
            buffer.append(String.format(formatTemplate, (vBAT.getStatusString(false).contains("Lower")) ? vBAT.getStatusString(false) : "Normal", "VBAT", vBAT.getHumanReading(vBAT.reading)
                    + " V", vBAT.getHumanReading(vBAT.min) + " V", "N/A"));
        }
        if (AVCC.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "AVCC", "N/A", "N/A", "N/A"));
        }
        else
        {
            buffer.append(String.format(formatTemplate, AVCC.getStatusString(false), "AVCC", AVCC.getHumanReading(AVCC.reading) + " V", AVCC.getHumanReading(AVCC.min)
                    + " V", AVCC.getHumanReading(AVCC.max) + " V"));
        }
        if (v3P3SB.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "3.3VSB", "N/A", "N/A", "N/A"));
        }
        else
        {
            buffer.append(String.format(formatTemplate, v3P3SB.getStatusString(false), "3.3VSB", v3P3SB.getHumanReading(v3P3SB.reading) + " V",
                    v3P3SB.getHumanReading(v3P3SB.min) + " V", v3P3SB.getHumanReading(v3P3SB.max) + " V"));
        }

        if (watchdog.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "Watchdog", "N/A", "N/A", "N/A"));
        }
        else
        {
            // The watchdog status is fixed to Normal. Its raw reading is turned into text by the
            // inherited getWatchDogStatus instead of getHumanReading, and it shows no limits.
            buffer.append(String.format(formatTemplate, "Normal", "Watchdog", getWatchDogStatus(watchdog.reading), "N/A", "N/A"));
        }
        if (pwr.reading == 0)
        {
            buffer.append(String.format(formatTemplate, "N/A", "PW Consumption", "N/A", "N/A", "N/A"));
        }
        else
        {
            // The power row also uses a fixed Normal status and shows only the converted reading
            // in watts, with both limit columns N/A.
            buffer.append(String.format(formatTemplate, "Normal", "PW Consumption", pwr.getHumanReading(pwr.reading) + " W", "N/A", "N/A"));
        }
        // The result is the rows concatenated in the order appended; any line breaks between rows
        // come only from formatTemplate itself.
        return buffer.toString();
    }
}

/*
 * Decodes a fixed-layout raw byte record into 28 Sensor objects and renders them as a 28-row text
 * table. fromRaw first passes the whole array to the superclass. It then cuts the array into
 * consecutive 12-byte blocks and gives each public Sensor field its own block in a fixed order.
 * toFormatedString reads the fields back in that same order and formats each one through the
 * inherited formatTemplate as status, label, reading, minimum and maximum. getSensorDisplayNumber
 * reports the matching row count, and fromRaw must run before toFormatedString because the fields
 * stay null until it does.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * The field declarations at the bottom of the class are in a different order from the byte layout;
 * only the offsets passed to ByteUtility.getBytes in fromRaw decide which block each field reads.
 */
public class SB_B2SD2 extends AbstractSBEntity {
    @Override
    public void fromRaw(byte[] raw) {
        // The superclass gets the complete array, and the sensor blocks below are also taken from
        // offset 0 of that same array, so the slicing here does not depend on how many bytes the
        // superclass reads.
        super.fromRaw(raw);

        // Block k of the layout starts at offset 12 * k, so cpuTemp, as block 0, takes bytes 0 to
        // 11. The 28 blocks together span bytes 0 to 335, so the array must hold at least 336
        // bytes for every block to be present.
        cpuTemp = new Sensor();
        // Each call to fromRaw builds a new Sensor for every field instead of updating the old
        // one, so a caller that kept a reference to an earlier Sensor still sees the earlier
        // values after a re-parse.
        cpuTemp.fromRaw(ByteUtility.getBytes(raw, 0, 12));

        pchTemp = new Sensor();
        pchTemp.fromRaw(ByteUtility.getBytes(raw, 12, 12));

        cpuvrmTemp = new Sensor();
        cpuvrmTemp.fromRaw(ByteUtility.getBytes(raw, 24, 12));

        systemTemp = new Sensor();
        systemTemp.fromRaw(ByteUtility.getBytes(raw, 36, 12));

        peripheralTemp = new Sensor();
        peripheralTemp.fromRaw(ByteUtility.getBytes(raw, 48, 12));

        inletTemp = new Sensor();
        inletTemp.fromRaw(ByteUtility.getBytes(raw, 60, 12));

        // The two VRM temperature blocks are the seventh and eighth in the layout, indices 6 and
        // 7, at offsets 6 * 12 = 72 and 7 * 12 = 84.
        dimmABvrmTemp = new Sensor();
        dimmABvrmTemp.fromRaw(ByteUtility.getBytes(raw, 72, 12));

        dimmDEvrmTemp = new Sensor();
        dimmDEvrmTemp.fromRaw(ByteUtility.getBytes(raw, 84, 12));

        m2Temp = new Sensor();
        m2Temp.fromRaw(ByteUtility.getBytes(raw, 96, 12));

        // The four DIMM temperature blocks are consecutive, indices 9 to 12: for example, 9 * 12 =
        // 108 for dimmA1Temp, and dimmE1Temp ends at byte 155.
        dimmA1Temp = new Sensor();
        dimmA1Temp.fromRaw(ByteUtility.getBytes(raw, 108, 12));

        dimmB1Temp = new Sensor();
        dimmB1Temp.fromRaw(ByteUtility.getBytes(raw, 120, 12));

        dimmD1Temp = new Sensor();
        dimmD1Temp.fromRaw(ByteUtility.getBytes(raw, 132, 12));

        dimmE1Temp = new Sensor();
        dimmE1Temp.fromRaw(ByteUtility.getBytes(raw, 144, 12));

        // Voltage blocks begin at index 13, offset 13 * 12 = 156, right after the thirteen
        // temperature blocks, and run through p1v05 at index 24, offset 288.
        v12 = new Sensor();
        v12.fromRaw(ByteUtility.getBytes(raw, 156, 12));

        v5 = new Sensor();
        v5.fromRaw(ByteUtility.getBytes(raw, 168, 12));

        v3P3 = new Sensor();
        v3P3.fromRaw(ByteUtility.getBytes(raw, 180, 12));

        vBAT = new Sensor();
        vBAT.fromRaw(ByteUtility.getBytes(raw, 192, 12));

        vCPU = new Sensor();
        vCPU.fromRaw(ByteUtility.getBytes(raw, 204, 12));

        vDIMMAB = new Sensor();
        vDIMMAB.fromRaw(ByteUtility.getBytes(raw, 216, 12));

        vDIMMDE = new Sensor();
        vDIMMDE.fromRaw(ByteUtility.getBytes(raw, 228, 12));

        v5SB = new Sensor();
        v5SB.fromRaw(ByteUtility.getBytes(raw, 240, 12));

        v3P3SB = new Sensor();
        v3P3SB.fromRaw(ByteUtility.getBytes(raw, 252, 12));

        p1v8 = new Sensor();
        p1v8.fromRaw(ByteUtility.getBytes(raw, 264, 12));

        pvnn = new Sensor();
        pvnn.fromRaw(ByteUtility.getBytes(raw, 276, 12));

        p1v05 = new Sensor();
        p1v05.fromRaw(ByteUtility.getBytes(raw, 288, 12));

        // Watchdog and power, indices 25 and 26, are parsed as ordinary 12-byte Sensor blocks even
        // though toFormatedString shows them differently from the other rows.
        watchdog = new Sensor();
        watchdog.fromRaw(ByteUtility.getBytes(raw, 300, 12));

        pwr = new Sensor();
        pwr.fromRaw(ByteUtility.getBytes(raw, 312, 12));

        // The last block, index 27, covers bytes 324 to 335, which is where the 336-byte minimum
        // comes from.
        nvme1_SSDTemp = new Sensor();
        nvme1_SSDTemp.fromRaw(ByteUtility.getBytes(raw, 324, 12));
    }

    @Override
    public String toFormatedString() {
        // Rows are appended in the same order as the byte layout, and each sensor contributes
        // exactly one row in either branch, which keeps the row count fixed at 28.
        StringBuffer retVal = new StringBuffer();
        //CPU Temp
        if (cpuTemp.reading == 0) 
        {
            // A reading of exactly 0 counts as no data, whatever min and max hold, and prints N/A
            // in the status, reading, min and max columns; only the label is still shown.
            retVal.append(String.format(formatTemplate, "N/A", "CPU Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                cpuTemp.getStatusString(true),
                "CPU Temp",
                cpuTemp.getHumanReading(cpuTemp.reading) + "\u00b0C", 
                cpuTemp.getHumanReadingWithSign(cpuTemp.min) + "\u00b0C",
                cpuTemp.getHumanReadingWithSign(cpuTemp.max) + "\u00b0C"));
        }
        
        //PCH Temp
        if (pchTemp.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "PCH Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                pchTemp.getStatusString(true),
                "PCH Temp",
                pchTemp.getHumanReading(pchTemp.reading) + "\u00b0C", 
                pchTemp.getHumanReadingWithSign(pchTemp.min) + "\u00b0C",
                pchTemp.getHumanReadingWithSign(pchTemp.max) + "\u00b0C"));
        }
        
        //VRMCpu Temp
        if (cpuvrmTemp.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "VRMCpu Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                cpuvrmTemp.getStatusString(true),
                "VRMCpu Temp",
                cpuvrmTemp.getHumanReading(cpuvrmTemp.reading) + "\u00b0C", 
                cpuvrmTemp.getHumanReadingWithSign(cpuvrmTemp.min) + "\u00b0C",
                cpuvrmTemp.getHumanReadingWithSign(cpuvrmTemp.max) + "\u00b0C"));
        }
        
        //System Temp
        if (systemTemp.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "System Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                systemTemp.getStatusString(true),
                "System Temp",
                systemTemp.getHumanReading(systemTemp.reading) + "\u00b0C", 
                systemTemp.getHumanReadingWithSign(systemTemp.min) + "\u00b0C",
                systemTemp.getHumanReadingWithSign(systemTemp.max) + "\u00b0C"));
        }
        
        //Peripheral Temp
        if (peripheralTemp.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "Peripheral Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                peripheralTemp.getStatusString(true),
                "Peripheral Temp",
                peripheralTemp.getHumanReading(peripheralTemp.reading) + "\u00b0C", 
                peripheralTemp.getHumanReadingWithSign(peripheralTemp.min) + "\u00b0C",
                peripheralTemp.getHumanReadingWithSign(peripheralTemp.max) + "\u00b0C"));
        }
        
        //Inlet Temp
        if (inletTemp.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "Inlet Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                inletTemp.getStatusString(true),
                "Inlet Temp",
                inletTemp.getHumanReading(inletTemp.reading) + "\u00b0C", 
                inletTemp.getHumanReadingWithSign(inletTemp.min) + "\u00b0C",
                inletTemp.getHumanReadingWithSign(inletTemp.max) + "\u00b0C"));
        }
        
        //DIMMABVRM Temp
        if (dimmABvrmTemp.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "DIMMABVRM Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                dimmABvrmTemp.getStatusString(true),
                "DIMMABVRM Temp",
                dimmABvrmTemp.getHumanReading(dimmABvrmTemp.reading) + "\u00b0C", 
                dimmABvrmTemp.getHumanReadingWithSign(dimmABvrmTemp.min) + "\u00b0C",
                dimmABvrmTemp.getHumanReadingWithSign(dimmABvrmTemp.max) + "\u00b0C"));
        }
        
        //DIMMDEVRM Temp
        if (dimmDEvrmTemp.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "DIMMDEVRM Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                dimmDEvrmTemp.getStatusString(true),
                "DIMMDEVRM Temp",
                dimmDEvrmTemp.getHumanReading(dimmDEvrmTemp.reading) + "\u00b0C", 
                dimmDEvrmTemp.getHumanReadingWithSign(dimmDEvrmTemp.min) + "\u00b0C",
                dimmDEvrmTemp.getHumanReadingWithSign(dimmDEvrmTemp.max) + "\u00b0C"));
        }
        
        //M.2_Slot Temp
        if (m2Temp.reading == 0) 
        {
            // The printed labels are literal strings chosen per row, not derived from field names;
            // here the field m2Temp appears as M.2_Slot Temp.
            retVal.append(String.format(formatTemplate, "N/A", "M.2_Slot Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                m2Temp.getStatusString(true),
                "M.2_Slot Temp",
                m2Temp.getHumanReading(m2Temp.reading) + "\u00b0C", 
                m2Temp.getHumanReadingWithSign(m2Temp.min) + "\u00b0C",
                m2Temp.getHumanReadingWithSign(m2Temp.max) + "\u00b0C"));
        }
        
        //P1-DIMMA1 Temp
        if (dimmA1Temp.reading == 0) 
        {
            // The four DIMM labels carry a P1- prefix in the output, while the fields do not.
            retVal.append(String.format(formatTemplate, "N/A", "P1-DIMMA1 Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                dimmA1Temp.getStatusString(true),
                "P1-DIMMA1 Temp",
                dimmA1Temp.getHumanReading(dimmA1Temp.reading) + "\u00b0C", 
                dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.min) + "\u00b0C",
                dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.max) + "\u00b0C"));
        }
        
        //P1-DIMMB1 Temp
        if (dimmB1Temp.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "P1-DIMMB1 Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                dimmB1Temp.getStatusString(true),
                "P1-DIMMB1 Temp",
                dimmB1Temp.getHumanReading(dimmB1Temp.reading) + "\u00b0C", 
                dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.min) + "\u00b0C",
                dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.max) + "\u00b0C"));
        }
        
        //P1-DIMMD1 Temp
        if (dimmD1Temp.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "P1-DIMMD1 Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                dimmD1Temp.getStatusString(true),
                "P1-DIMMD1 Temp",
                dimmD1Temp.getHumanReading(dimmD1Temp.reading) + "\u00b0C", 
                dimmD1Temp.getHumanReadingWithSign(dimmD1Temp.min) + "\u00b0C",
                dimmD1Temp.getHumanReadingWithSign(dimmD1Temp.max) + "\u00b0C"));
        }
        
        //P1-DIMME1 Temp
        if (dimmE1Temp.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "P1-DIMME1 Temp", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                dimmE1Temp.getStatusString(true),
                "P1-DIMME1 Temp",
                dimmE1Temp.getHumanReading(dimmE1Temp.reading) + "\u00b0C", 
                dimmE1Temp.getHumanReadingWithSign(dimmE1Temp.min) + "\u00b0C",
                dimmE1Temp.getHumanReadingWithSign(dimmE1Temp.max) + "\u00b0C"));
        }
        //12V
        if (v12.reading == 0) 
        {
            // Voltage rows keep the same zero test and all-N/A row as the temperature rows.
            retVal.append(String.format(formatTemplate, "N/A", "12V", "N/A", "N/A", "N/A"));
        }
        else
        {
            // Voltage rows pass false to getStatusString and use getHumanReading, not the signed
            // variant, for reading, min and max alike, each followed by a space and V.
            retVal.append(String.format(formatTemplate, 
                v12.getStatusString(false),
                "12V",
                v12.getHumanReading(v12.reading) + " V", 
                v12.getHumanReading(v12.min) + " V",
                v12.getHumanReading(v12.max) + " V"));
        }
        //5V
        if (v5.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "5V", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                v5.getStatusString(false),
                "5V",
                v5.getHumanReading(v5.reading) + " V", 
                v5.getHumanReading(v5.min) + " V",
                v5.getHumanReading(v5.max) + " V"));
        }
        //3.3VCC
        if (v3P3.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "3.3VCC", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                v3P3.getStatusString(false),
                "3.3VCC",
                v3P3.getHumanReading(v3P3.reading) + " V", 
                v3P3.getHumanReading(v3P3.min) + " V",
                v3P3.getHumanReading(v3P3.max) + " V"));
        }
        // VBAT
        if (vBAT.reading == 0) 
        {
            // VBAT uses the same voltage formatting as the supply rails around it, with no extra
            // handling.
            retVal.append(String.format(formatTemplate, "N/A", "VBAT", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                vBAT.getStatusString(false),
                "VBAT",
                vBAT.getHumanReading(vBAT.reading) + " V", 
                vBAT.getHumanReading(vBAT.min) + " V",
                vBAT.getHumanReading(vBAT.max) + " V"));
        }
        // Vcpu
        if (vCPU.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "Vcpu", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                vCPU.getStatusString(false),
                "Vcpu",
                vCPU.getHumanReading(vCPU.reading) + " V", 
                vCPU.getHumanReading(vCPU.min) + " V",
                vCPU.getHumanReading(vCPU.max) + " V"));
        }
        // VDIMMAB
        if (vDIMMAB.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "VDIMMAB", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                vDIMMAB.getStatusString(false),
                "VDIMMAB",
                vDIMMAB.getHumanReading(vDIMMAB.reading) + " V", 
                vDIMMAB.getHumanReading(vDIMMAB.min) + " V",
                vDIMMAB.getHumanReading(vDIMMAB.max) + " V"));
        }
        // VDIMMDE
        if (vDIMMDE.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "VDIMMDE", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                vDIMMDE.getStatusString(false),
                "VDIMMDE",
                vDIMMDE.getHumanReading(vDIMMDE.reading) + " V", 
                vDIMMDE.getHumanReading(vDIMMDE.min) + " V",
                vDIMMDE.getHumanReading(vDIMMDE.max) + " V"));
        }
        // 5VSB
        if (v5SB.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "5VSB", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                v5SB.getStatusString(false),
                "5VSB",
                v5SB.getHumanReading(v5SB.reading) + " V", 
                v5SB.getHumanReading(v5SB.min) + " V",
                v5SB.getHumanReading(v5SB.max) + " V"));
        }
        // 3.3VSB
        if (v3P3SB.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "3.3VSB", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                v3P3SB.getStatusString(false),
                "3.3VSB",
                v3P3SB.getHumanReading(v3P3SB.reading) + " V", 
                v3P3SB.getHumanReading(v3P3SB.min) + " V",
                v3P3SB.getHumanReading(v3P3SB.max) + " V"));
        }
        // 1.8V PCH
        if (p1v8.reading == 0) 
        {
            // The three rows labelled PCH, 1.8V PCH, VNN PCH and 1.05V PCH, come from p1v8, pvnn
            // and p1v05, indices 22 to 24 of the byte layout.
            retVal.append(String.format(formatTemplate, "N/A", "1.8V PCH", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                p1v8.getStatusString(false),
                "1.8V PCH",
                p1v8.getHumanReading(p1v8.reading) + " V", 
                p1v8.getHumanReading(p1v8.min) + " V",
                p1v8.getHumanReading(p1v8.max) + " V"));
        }
        // VNN PCH
        if (pvnn.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "VNN PCH", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                pvnn.getStatusString(false),
                "VNN PCH",
                pvnn.getHumanReading(pvnn.reading) + " V", 
                pvnn.getHumanReading(pvnn.min) + " V",
                pvnn.getHumanReading(pvnn.max) + " V"));
        }
        // 1.05V PCH
        if (p1v05.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "1.05V PCH", "N/A", "N/A", "N/A"));
        }
        else
        {
            retVal.append(String.format(formatTemplate, 
                p1v05.getStatusString(false),
                "1.05V PCH",
                p1v05.getHumanReading(p1v05.reading) + " V", 
                p1v05.getHumanReading(p1v05.min) + " V",
                p1v05.getHumanReading(p1v05.max) + " V"));
        }
        // Watchdog, PW Consumption and NVMe1_SSDTemp
        if (watchdog.reading == 0) 
        {
            // The last three sensors do not follow the temperature or voltage pattern; each still
            // gets the all-N/A row when its reading is 0.
            retVal.append(String.format(formatTemplate, "N/A", "Watchdog", "N/A", "N/A", "N/A"));
        }
        else
        {
            // A non-zero watchdog reading always shows status Normal without asking the Sensor for
            // its status. The reading column holds whatever the inherited getWatchDogStatus
            // returns for the raw reading, and min and max are fixed to N/A.
            retVal.append(String.format(formatTemplate, "Normal", "Watchdog",
                getWatchDogStatus(watchdog.reading), "N/A", "N/A"));
        }
        // Power uses the same zero test, so a raw power reading of 0 prints N/A rather than 0 W.
        if (pwr.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "PW Consumption", "N/A", "N/A", "N/A"));
        }
        else
        {
            // Power also shows a fixed Normal status and only the converted reading with a W unit;
            // min and max columns are always N/A for this row.
            retVal.append(String.format(formatTemplate, "Normal", "PW Consumption",
                pwr.getHumanReading(pwr.reading) + " W", "N/A", "N/A"));
        }
        // The NVMe row comes after power, matching its last position in the byte layout, and is
        // formatted the same way as the temperature rows above.
        if (nvme1_SSDTemp.reading == 0) 
        {
            retVal.append(String.format(formatTemplate, "N/A", "NVMe1_SSDTemp", "N/A", "N/A", "N/A"));
        }
        else
        {
            // Same calls as the other temperature rows: getStatusString(true), unsigned reading,
            // signed min and max, each with the degree-Celsius suffix.
            retVal.append(String.format(formatTemplate, 
                nvme1_SSDTemp.getStatusString(true),
                "NVMe1_SSDTemp",
                nvme1_SSDTemp.getHumanReading(nvme1_SSDTemp.reading) + "\u00b0C", 
                nvme1_SSDTemp.getHumanReadingWithSign(nvme1_SSDTemp.min) + "\u00b0C",
                nvme1_SSDTemp.getHumanReadingWithSign(nvme1_SSDTemp.max) + "\u00b0C"));
        }
        // Rows are concatenated with nothing between them, so any line breaks or column padding in
        // the result come only from formatTemplate.
        return retVal.toString();
    }

    @Override
    public int getSensorDisplayNumber() {
        // This count must match the rows appended by toFormatedString: 13 temperature rows, 12
        // voltage rows, then watchdog, power and NVMe, for 28 in all. Adding or removing a sensor
        // means changing this value, the fromRaw offsets and the table together.
        return 28;
    }

    /**
     * These fields are public and assigned only in fromRaw; each one is null until the first
     * fromRaw call, so any caller that reads them directly must parse first.
     */
    public Sensor dimmE1Temp;
    public Sensor dimmD1Temp;
    public Sensor dimmB1Temp;
    public Sensor dimmA1Temp;
    public Sensor m2Temp;
    public Sensor dimmDEvrmTemp;
    public Sensor dimmABvrmTemp;
    public Sensor inletTemp;
    public Sensor peripheralTemp;
    public Sensor systemTemp;
    public Sensor cpuvrmTemp;
    public Sensor pchTemp;
    /**
     * cpuTemp is declared last among the temperatures here but is block 0 in the byte layout and
     * the first row of the table.
     */
    public Sensor cpuTemp;
    public Sensor v12;
    public Sensor v5;
    public Sensor v3P3;
    public Sensor vBAT;
    public Sensor vCPU;
    public Sensor vDIMMAB;
    public Sensor vDIMMDE;
    public Sensor v5SB;
    public Sensor v3P3SB;
    public Sensor p1v8;
    public Sensor pvnn;
    public Sensor p1v05;
    /**
     * The watchdog reading is displayed as text through getWatchDogStatus, not as a scaled number.
     */
    public Sensor watchdog;
    /**
     * The power reading is scaled by getHumanReading and shown in watts, with no thresholds
     * displayed.
     */
    public Sensor pwr;
    /**
     * This is block 27, the final 12 bytes of the layout, and the final row of the table.
     */
    public Sensor nvme1_SSDTemp;
}

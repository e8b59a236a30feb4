/*
 * Decodes one blade's sensor record from a raw byte array into named Sensor objects and renders
 * them as a text table. fromRaw passes the whole array to the superclass, then cuts it into
 * consecutive 12-byte slots, and a new Sensor parses each slot. The hotswap slot is read only when
 * the board type is CPU_25G. toFormatedString walks the sensors in a fixed display order that
 * differs from the byte order, formats each row through the inherited formatTemplate with
 * temperature, voltage or wattage units, and prints an N/A row for any sensor whose reading is
 * zero. The type field, set in the constructor, is the shared state that decides whether the extra
 * slot is parsed, whether the hotswap row is printed, and which count getSensorDisplayNumber
 * reports.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * Each public Sensor field maps to one fixed 12-byte slot of the raw record. The slot offset is
 * the slot's position in the layout times 12: for example, inletTemp is the fifth slot, so its
 * offset is 4 × 12 = 48.
 */
public class SB_B12SPE extends AbstractSBEntity {
    /**
     * These are board-type codes compared against type. Only CPU_25G changes behaviour, so any
     * other value, STANDARD included, parses and prints the standard layout.
     */
    public static int STANDARD = 0;
    public static int CPU_25G = 1;
    /**
     * The trailing comments give each slot's inclusive byte range. fromRaw reads 12-byte slots
     * back to back with no gaps, from offset 0 up to 480, and also 492 for CPU_25G.
     */
    public Sensor cpuTemp = new Sensor(); //span 12  0-11
    public Sensor pchTemp = new Sensor(); //12-23
    public Sensor systemTemp = new Sensor(); //24-35
    public Sensor peripheralTemp = new Sensor(); //36-47
    public Sensor inletTemp = new Sensor(); //48-59
    public Sensor cpuvrmInTemp = new Sensor(); //60-71
    public Sensor cpuvrmIOTemp = new Sensor(); //72-83
    public Sensor vrmABCDTemp = new Sensor(); //84-95
    public Sensor vrmEFGHTemp = new Sensor(); //96-107
    public Sensor dimmADTemp = new Sensor(); //108-119
    public Sensor dimmEHTemp = new Sensor(); //120-131
    public Sensor pmemADTemp = new Sensor(); //132-143
    public Sensor pmemEHTemp = new Sensor(); //144-155
    public Sensor aomSASTemp = new Sensor(); //156-167
    public Sensor hddTemp = new Sensor();//168-179
    public Sensor u2ssdTemp = new Sensor(); //180-191
    public Sensor m2ssd1Temp = new Sensor();//192-203
    public Sensor gpu1Temp = new Sensor(); //204-215
    public Sensor aocM2SSD1Temp = new Sensor(); //216-227
    public Sensor aocNic1Temp = new Sensor();//228-239
    public Sensor v12sb = new Sensor(); //240-251
    public Sensor v5 = new Sensor(); //252-263
    public Sensor v3P3 = new Sensor(); //264-275
    public Sensor vBAT = new Sensor(); //276-287
    public Sensor vCCP = new Sensor(); //288-299
    public Sensor vDIMMABCD = new Sensor(); //300-311
    /**
     * This slot sits at bytes 312–323, between vDIMMABCD and vDIMMEFGH, as read in fromRaw.
     */
    public Sensor reserve1 = new Sensor();
    public Sensor vDIMMEFGH = new Sensor(); //324-335
    public Sensor v5aux = new Sensor(); //336-347
    public Sensor v3P3aux = new Sensor();//348-359
    public Sensor reserve2 = new Sensor();//360-371

    public Sensor reserve3 = new Sensor();//372-383

    public Sensor p1v8 = new Sensor(); //384-395
    public Sensor pvnn = new Sensor(); //396-407
    public Sensor p1v05 = new Sensor();//408-419
    public Sensor pwr = new Sensor();//420-431
    public Sensor watchdog = new Sensor(); //432-443
    public Sensor nicTemp = new Sensor(); //444-455

    public Sensor gpu2Temp = new Sensor();//456-467
    public Sensor gpu3Temp = new Sensor();//468-479
    public Sensor gpu4Temp = new Sensor();//480-491
    /**
     * Slot 492–503 is parsed only for CPU_25G. For other types this field keeps whatever Sensor it
     * already held, and toFormatedString reads it only behind the same type check.
     */
    public Sensor hotSwapTemp = new Sensor();//492-503

    /**
     * The default is overwritten by the only constructor. The field is public, so changing it
     * after construction alters which slots the next fromRaw reads, whether the hotswap row
     * prints, and the count getSensorDisplayNumber returns.
     */
    public int type = STANDARD;

    /**
     * No record is loaded here. Until fromRaw runs, every field holds the Sensor created by its
     * initialiser.
     */
    public SB_B12SPE(int type) {
        this.type = type;
    }

    /**
     * The method slices each sensor slot with ByteUtility.getBytes(raw, offset, 12) and decodes it
     * with Sensor.fromRaw. The common slots run from offset 0 to 480 in steps of 12, so a standard
     * record is read up to byte 491 and a CPU_25G record up to byte 503.
     */
    @Override
    public void fromRaw(byte[] raw) {
        // The superclass gets the same full array, not a slice, before any sensor is decoded.
        super.fromRaw(raw);

        // Each field gets a new Sensor before decoding, so no value from an earlier record carries
        // into this one. Any reference a caller kept to the old Sensor still shows the previous
        // record.
        cpuTemp = new Sensor();
        cpuTemp.fromRaw(ByteUtility.getBytes(raw, 0, 12));

        pchTemp = new Sensor();
        pchTemp.fromRaw(ByteUtility.getBytes(raw, 12, 12));

        systemTemp = new Sensor();
        systemTemp.fromRaw(ByteUtility.getBytes(raw, 24, 12));

        peripheralTemp = new Sensor();
        peripheralTemp.fromRaw(ByteUtility.getBytes(raw, 36, 12));

        inletTemp = new Sensor();
        inletTemp.fromRaw(ByteUtility.getBytes(raw, 48, 12));

        cpuvrmInTemp = new Sensor();
        cpuvrmInTemp.fromRaw(ByteUtility.getBytes(raw, 60, 12));

        cpuvrmIOTemp = new Sensor();
        cpuvrmIOTemp.fromRaw(ByteUtility.getBytes(raw, 72, 12));

        vrmABCDTemp = new Sensor();
        vrmABCDTemp.fromRaw(ByteUtility.getBytes(raw, 84, 12));

        vrmEFGHTemp = new Sensor();
        vrmEFGHTemp.fromRaw(ByteUtility.getBytes(raw, 96, 12));

        dimmADTemp = new Sensor();
        dimmADTemp.fromRaw(ByteUtility.getBytes(raw, 108, 12));

        dimmEHTemp = new Sensor();
        dimmEHTemp.fromRaw(ByteUtility.getBytes(raw, 120, 12));

        pmemADTemp = new Sensor();
        pmemADTemp.fromRaw(ByteUtility.getBytes(raw, 132, 12));

        pmemEHTemp = new Sensor();
        pmemEHTemp.fromRaw(ByteUtility.getBytes(raw, 144, 12));

        aomSASTemp = new Sensor();
        aomSASTemp.fromRaw(ByteUtility.getBytes(raw, 156, 12));

        hddTemp = new Sensor();
        hddTemp.fromRaw(ByteUtility.getBytes(raw, 168, 12));

        u2ssdTemp = new Sensor();
        u2ssdTemp.fromRaw(ByteUtility.getBytes(raw, 180, 12));

        m2ssd1Temp = new Sensor();
        m2ssd1Temp.fromRaw(ByteUtility.getBytes(raw, 192, 12));

        gpu1Temp = new Sensor();
        gpu1Temp.fromRaw(ByteUtility.getBytes(raw, 204, 12));

        aocM2SSD1Temp = new Sensor();
        aocM2SSD1Temp.fromRaw(ByteUtility.getBytes(raw, 216, 12));

        aocNic1Temp = new Sensor();
        aocNic1Temp.fromRaw(ByteUtility.getBytes(raw, 228, 12));

        // Voltage slots start at slot 20 (20 × 12 = 240), right after the twenty temperature slots
        // 0–19.
        v12sb = new Sensor();
        v12sb.fromRaw(ByteUtility.getBytes(raw, 240, 12));

        v5 = new Sensor();
        v5.fromRaw(ByteUtility.getBytes(raw, 252, 12));

        v3P3 = new Sensor();
        v3P3.fromRaw(ByteUtility.getBytes(raw, 264, 12));

        vBAT = new Sensor();
        vBAT.fromRaw(ByteUtility.getBytes(raw, 276, 12));

        vCCP = new Sensor();
        vCCP.fromRaw(ByteUtility.getBytes(raw, 288, 12));

        vDIMMABCD = new Sensor();
        vDIMMABCD.fromRaw(ByteUtility.getBytes(raw, 300, 12));

        // This is slot 26: 26 × 12 = 312, filling the span between vDIMMABCD at 300 and vDIMMEFGH
        // at 324.
        reserve1 = new Sensor();
        reserve1.fromRaw(ByteUtility.getBytes(raw, 312, 12));

        vDIMMEFGH = new Sensor();
        vDIMMEFGH.fromRaw(ByteUtility.getBytes(raw, 324, 12));

        v5aux = new Sensor();
        v5aux.fromRaw(ByteUtility.getBytes(raw, 336, 12));

        v3P3aux = new Sensor();
        v3P3aux.fromRaw(ByteUtility.getBytes(raw, 348, 12));

        reserve2 = new Sensor();
        reserve2.fromRaw(ByteUtility.getBytes(raw, 360, 12));

        reserve3 = new Sensor();
        reserve3.fromRaw(ByteUtility.getBytes(raw, 372, 12));

        p1v8 = new Sensor();
        p1v8.fromRaw(ByteUtility.getBytes(raw, 384, 12));

        pvnn = new Sensor();
        pvnn.fromRaw(ByteUtility.getBytes(raw, 396, 12));

        p1v05 = new Sensor();
        p1v05.fromRaw(ByteUtility.getBytes(raw, 408, 12));

        // Power and watchdog occupy slots 35 and 36 (offsets 420 and 432). toFormatedString prints
        // them with a fixed "Normal" status and no thresholds, unlike the voltage rows.
        pwr = new Sensor();
        pwr.fromRaw(ByteUtility.getBytes(raw, 420, 12));

        watchdog = new Sensor();
        watchdog.fromRaw(ByteUtility.getBytes(raw, 432, 12));

        nicTemp = new Sensor();
        nicTemp.fromRaw(ByteUtility.getBytes(raw, 444, 12));

        // GPU2–4 follow nicTemp in the byte layout (slot 38, 38 × 12 = 456), even though they are
        // printed right after GPU1.
        gpu2Temp = new Sensor();
        gpu2Temp.fromRaw(ByteUtility.getBytes(raw, 456, 12));

        gpu3Temp = new Sensor();
        gpu3Temp.fromRaw(ByteUtility.getBytes(raw, 468, 12));

        gpu4Temp = new Sensor();
        gpu4Temp.fromRaw(ByteUtility.getBytes(raw, 480, 12));

        // The hotswap slot is decoded only for CPU_25G. For other types hotSwapTemp is left
        // untouched, and every read of it in toFormatedString sits behind the same type check.
        if (type == CPU_25G) {
            hotSwapTemp = new Sensor();
            hotSwapTemp.fromRaw(ByteUtility.getBytes(raw, 492, 12));
        }

    }

    /**
     * The method builds one row per displayed sensor by calling String.format on the inherited
     * formatTemplate with five values: status, label, reading, min and max. Temperature rows pass
     * true to getStatusString and add a °C suffix, while voltage rows pass false and add a V
     * suffix. The row order is fixed here and differs from the byte layout: temperatures, the
     * optional hotswap row, voltages, power, watchdog, and U2_SSD last.
     */
    @Override
    public String toFormatedString() {
        StringBuffer result = new StringBuffer();

        // A reading of exactly 0 counts as an absent sensor: status, reading, min and max all
        // become N/A, and the Sensor's status and thresholds are not consulted. Every row below
        // repeats this rule.
        if (cpuTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "CPU Temp", "N/A", "N/A", "N/A"));
        } else {
            // The reading goes through getHumanReading, while min and max go through
            // getHumanReadingWithSign. Keep this split when adding a temperature row so it matches
            // the others.
            result.append(String.format(formatTemplate, cpuTemp.getStatusString(true), "CPU Temp",
                    cpuTemp.getHumanReading(cpuTemp.reading) + "°C",
                    cpuTemp.getHumanReadingWithSign(cpuTemp.min) + "°C",
                    cpuTemp.getHumanReadingWithSign(cpuTemp.max) + "°C"));
        }

        if (pchTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "PCH Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, pchTemp.getStatusString(true), "PCH Temp",
                    pchTemp.getHumanReading(pchTemp.reading) + "°C",
                    pchTemp.getHumanReadingWithSign(pchTemp.min) + "°C",
                    pchTemp.getHumanReadingWithSign(pchTemp.max) + "°C"));
        }

        if (systemTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "System Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, systemTemp.getStatusString(true), "System Temp",
                    systemTemp.getHumanReading(systemTemp.reading) + "°C",
                    systemTemp.getHumanReadingWithSign(systemTemp.min) + "°C",
                    systemTemp.getHumanReadingWithSign(systemTemp.max) + "°C"));
        }

        if (peripheralTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "Peripheral Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, peripheralTemp.getStatusString(true), "Peripheral Temp",
                    peripheralTemp.getHumanReading(peripheralTemp.reading) + "°C",
                    peripheralTemp.getHumanReadingWithSign(peripheralTemp.min) + "°C",
                    peripheralTemp.getHumanReadingWithSign(peripheralTemp.max) + "°C"));
        }

        if (inletTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "Inlet Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, inletTemp.getStatusString(true), "Inlet Temp",
                    inletTemp.getHumanReading(inletTemp.reading) + "°C",
                    inletTemp.getHumanReadingWithSign(inletTemp.min) + "°C",
                    inletTemp.getHumanReadingWithSign(inletTemp.max) + "°C"));
        }

        if (cpuvrmInTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "CPU_VRMIN Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, cpuvrmInTemp.getStatusString(true), "CPU_VRMIN Temp",
                    cpuvrmInTemp.getHumanReading(cpuvrmInTemp.reading) + "°C",
                    cpuvrmInTemp.getHumanReadingWithSign(cpuvrmInTemp.min) + "°C",
                    cpuvrmInTemp.getHumanReadingWithSign(cpuvrmInTemp.max) + "°C"));
        }

        if (cpuvrmIOTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "CPU_VRMIO Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, cpuvrmIOTemp.getStatusString(true), "CPU_VRMIO Temp",
                    cpuvrmIOTemp.getHumanReading(cpuvrmIOTemp.reading) + "°C",
                    cpuvrmIOTemp.getHumanReadingWithSign(cpuvrmIOTemp.min) + "°C",
                    cpuvrmIOTemp.getHumanReadingWithSign(cpuvrmIOTemp.max) + "°C"));
        }

        if (vrmABCDTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "VRMABCD Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, vrmABCDTemp.getStatusString(true), "VRMABCD Temp",
                    vrmABCDTemp.getHumanReading(vrmABCDTemp.reading) + "°C",
                    vrmABCDTemp.getHumanReadingWithSign(vrmABCDTemp.min) + "°C",
                    vrmABCDTemp.getHumanReadingWithSign(vrmABCDTemp.max) + "°C"));
        }

        if (vrmEFGHTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "VRMEFGH Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, vrmEFGHTemp.getStatusString(true), "VRMEFGH Temp",
                    vrmEFGHTemp.getHumanReading(vrmEFGHTemp.reading) + "°C",
                    vrmEFGHTemp.getHumanReadingWithSign(vrmEFGHTemp.min) + "°C",
                    vrmEFGHTemp.getHumanReadingWithSign(vrmEFGHTemp.max) + "°C"));
        }

        if (dimmADTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "DIMMA~D Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, dimmADTemp.getStatusString(true), "DIMMA~D Temp",
                    dimmADTemp.getHumanReading(dimmADTemp.reading) + "°C",
                    dimmADTemp.getHumanReadingWithSign(dimmADTemp.min) + "°C",
                    dimmADTemp.getHumanReadingWithSign(dimmADTemp.max) + "°C"));
        }

        if (dimmEHTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "DIMME~H Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, dimmEHTemp.getStatusString(true), "DIMME~H Temp",
                    dimmEHTemp.getHumanReading(dimmEHTemp.reading) + "°C",
                    dimmEHTemp.getHumanReadingWithSign(dimmEHTemp.min) + "°C",
                    dimmEHTemp.getHumanReadingWithSign(dimmEHTemp.max) + "°C"));
        }

        if (pmemADTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "PMEMA~D Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, pmemADTemp.getStatusString(true), "PMEMA~D Temp",
                    pmemADTemp.getHumanReading(pmemADTemp.reading) + "°C",
                    pmemADTemp.getHumanReadingWithSign(pmemADTemp.min) + "°C",
                    pmemADTemp.getHumanReadingWithSign(pmemADTemp.max) + "°C"));
        }

        if (pmemEHTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "PMEME~H Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, pmemEHTemp.getStatusString(true), "PMEME~H Temp",
                    pmemEHTemp.getHumanReading(pmemEHTemp.reading) + "°C",
                    pmemEHTemp.getHumanReadingWithSign(pmemEHTemp.min) + "°C",
                    pmemEHTemp.getHumanReadingWithSign(pmemEHTemp.max) + "°C"));
        }

        if (aomSASTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "AOM-SAS Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, aomSASTemp.getStatusString(true), "AOM-SAS Temp",
                    aomSASTemp.getHumanReading(aomSASTemp.reading) + "°C",
                    aomSASTemp.getHumanReadingWithSign(aomSASTemp.min) + "°C",
                    aomSASTemp.getHumanReadingWithSign(aomSASTemp.max) + "°C"));
        }

        if (hddTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "HDD Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, hddTemp.getStatusString(true), "HDD Temp",
                    hddTemp.getHumanReading(hddTemp.reading) + "°C",
                    hddTemp.getHumanReadingWithSign(hddTemp.min) + "°C",
                    hddTemp.getHumanReadingWithSign(hddTemp.max) + "°C"));
        }

        // u2ssdTemp sits between hddTemp and m2ssd1Temp in the bytes, but it is not printed here;
        // its row comes at the very end of the table.
        if (m2ssd1Temp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "M2 SSD1 Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, m2ssd1Temp.getStatusString(true), "M.2 SSD1 Temp",
                    m2ssd1Temp.getHumanReading(m2ssd1Temp.reading) + "°C",
                    m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.min) + "°C",
                    m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.max) + "°C"));
        }

        if (gpu1Temp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "GPU1 Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, gpu1Temp.getStatusString(true), "GPU1 Temp",
                    gpu1Temp.getHumanReading(gpu1Temp.reading) + "°C",
                    gpu1Temp.getHumanReadingWithSign(gpu1Temp.min) + "°C",
                    gpu1Temp.getHumanReadingWithSign(gpu1Temp.max) + "°C"));
        }

        // GPU2–4 are printed straight after GPU1, although their slots come after nicTemp in the
        // record.
        if (gpu2Temp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "GPU2 Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, gpu2Temp.getStatusString(true), "GPU2 Temp",
                    gpu2Temp.getHumanReading(gpu2Temp.reading) + "°C",
                    gpu2Temp.getHumanReadingWithSign(gpu2Temp.min) + "°C",
                    gpu2Temp.getHumanReadingWithSign(gpu2Temp.max) + "°C"));
        }

        if (gpu3Temp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "GPU3 Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, gpu3Temp.getStatusString(true), "GPU3 Temp",
                    gpu3Temp.getHumanReading(gpu3Temp.reading) + "°C",
                    gpu3Temp.getHumanReadingWithSign(gpu3Temp.min) + "°C",
                    gpu3Temp.getHumanReadingWithSign(gpu3Temp.max) + "°C"));
        }

        if (gpu4Temp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "GPU4 Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, gpu4Temp.getStatusString(true), "GPU4 Temp",
                    gpu4Temp.getHumanReading(gpu4Temp.reading) + "°C",
                    gpu4Temp.getHumanReadingWithSign(gpu4Temp.min) + "°C",
                    gpu4Temp.getHumanReadingWithSign(gpu4Temp.max) + "°C"));
        }

        if (aocNic1Temp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "AOC-NIC1  Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, aocNic1Temp.getStatusString(true), "AOC-NIC1  Temp",
                    aocNic1Temp.getHumanReading(aocNic1Temp.reading) + "°C",
                    aocNic1Temp.getHumanReadingWithSign(aocNic1Temp.min) + "°C",
                    aocNic1Temp.getHumanReadingWithSign(aocNic1Temp.max) + "°C"));
        }

        if (nicTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "NIC Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, nicTemp.getStatusString(true), "NIC Temp",
                    nicTemp.getHumanReading(nicTemp.reading) + "°C",
                    nicTemp.getHumanReadingWithSign(nicTemp.min) + "°C",
                    nicTemp.getHumanReadingWithSign(nicTemp.max) + "°C"));
        }

        // The hotswap row appears only for CPU_25G, matching the conditional parse in fromRaw. The
        // zero-reading rule still applies inside it, so a CPU_25G board with a zero hotswap
        // reading prints an N/A row rather than no row.
        if (type == CPU_25G) {
            if (hotSwapTemp.reading == 0) {
                result.append(String.format(formatTemplate, "N/A", "Hotswap Temp", "N/A", "N/A", "N/A"));
            } else {
                result.append(String.format(formatTemplate, hotSwapTemp.getStatusString(true), "Hotswap Temp",
                        hotSwapTemp.getHumanReading(hotSwapTemp.reading) + "°C",
                        hotSwapTemp.getHumanReadingWithSign(hotSwapTemp.min) + "°C",
                        hotSwapTemp.getHumanReadingWithSign(hotSwapTemp.max) + "°C"));
            }
        }


        // Voltage rows call getStatusString(false) and format reading, min and max with plain
        // getHumanReading, each with a " V" suffix, so no threshold goes through the signed
        // formatter.
        if (v12sb.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "12VSB", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, v12sb.getStatusString(false), "12VSB",
                    v12sb.getHumanReading(v12sb.reading) + " V",
                    v12sb.getHumanReading(v12sb.min) + " V",
                    v12sb.getHumanReading(v12sb.max) + " V"));
        }

        if (v5.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "5VCC", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, v5.getStatusString(false), "5VCC",
                    v5.getHumanReading(v5.reading) + " V",
                    v5.getHumanReading(v5.min) + " V",
                    v5.getHumanReading(v5.max) + " V"));
        }

        if (v3P3.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "3.3VCC", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, v3P3.getStatusString(false), "3.3VCC",
                    v3P3.getHumanReading(v3P3.reading) + " V",
                    v3P3.getHumanReading(v3P3.min) + " V",
                    v3P3.getHumanReading(v3P3.max) + " V"));
        }

        // VBAT prints no voltage: a non-zero reading yields the literal "presence" in the reading
        // column and N/A for both thresholds.
        if (vBAT.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "VBAT", "N/A", "N/A", "N/A"));
        } else {
            // The status is passed through only when getStatusString(false) contains "Lower". Any
            // other status text, for example one that mentions only an upper limit, is replaced by
            // "Normal". getStatusString is called twice when it matches.
            result.append(String.format(formatTemplate,
                    vBAT.getStatusString(false).contains("Lower") ? vBAT.getStatusString(false) : "Normal",
                    "VBAT", "presence", "N/A", "N/A"));
        }

        if (vCCP.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "VCCP", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, vCCP.getStatusString(false), "VCCP",
                    vCCP.getHumanReading(vCCP.reading) + " V",
                    vCCP.getHumanReading(vCCP.min) + " V",
                    vCCP.getHumanReading(vCCP.max) + " V"));
        }

        if (vDIMMABCD.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "VDIMMABCD", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, vDIMMABCD.getStatusString(false), "VDIMMABCD",
                    vDIMMABCD.getHumanReading(vDIMMABCD.reading) + " V",
                    vDIMMABCD.getHumanReading(vDIMMABCD.min) + " V",
                    vDIMMABCD.getHumanReading(vDIMMABCD.max) + " V"));
        }

        if (vDIMMEFGH.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "VDIMMEFGH", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, vDIMMEFGH.getStatusString(false), "VDIMMEFGH",
                    vDIMMEFGH.getHumanReading(vDIMMEFGH.reading) + " V",
                    vDIMMEFGH.getHumanReading(vDIMMEFGH.min) + " V",
                    vDIMMEFGH.getHumanReading(vDIMMEFGH.max) + " V"));
        }

        if (v5aux.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "5V_AUX", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, v5aux.getStatusString(false), "5V_AUX",
                    v5aux.getHumanReading(v5aux.reading) + " V",
                    v5aux.getHumanReading(v5aux.min) + " V",
                    v5aux.getHumanReading(v5aux.max) + " V"));
        }

        if (v3P3aux.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "3.3V_AUX", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, v3P3aux.getStatusString(false), "3.3V_AUX",
                    v3P3aux.getHumanReading(v3P3aux.reading) + " V",
                    v3P3aux.getHumanReading(v3P3aux.min) + " V",
                    v3P3aux.getHumanReading(v3P3aux.max) + " V"));
        }

        // The PCH rails (slots 32–34, offsets 384–419) are printed after the AUX rails, using the
        // same voltage format.
        if (p1v8.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "1.8V PCH", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, p1v8.getStatusString(false), "1.8V PCH",
                    p1v8.getHumanReading(p1v8.reading) + " V",
                    p1v8.getHumanReading(p1v8.min) + " V",
                    p1v8.getHumanReading(p1v8.max) + " V"));
        }

        if (pvnn.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "VNN PCH", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, pvnn.getStatusString(false), "VNN PCH",
                    pvnn.getHumanReading(pvnn.reading) + " V",
                    pvnn.getHumanReading(pvnn.min) + " V",
                    pvnn.getHumanReading(pvnn.max) + " V"));
        }

        if (p1v05.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "1.05V PCH", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, p1v05.getStatusString(false), "1.05V PCH",
                    p1v05.getHumanReading(p1v05.reading) + " V",
                    p1v05.getHumanReading(p1v05.min) + " V",
                    p1v05.getHumanReading(p1v05.max) + " V"));
        }

        // Power has no threshold or status check. Any non-zero reading prints "Normal" with the
        // value in W, and N/A for min and max.
        if (pwr.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "PW Consumption", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, "Normal", "PW Consumption",
                    pwr.getHumanReading(pwr.reading) + " W",
                    "N/A", "N/A"));
        }

        // The watchdog reading is turned into text by getWatchDogStatus instead of a unit
        // conversion, and its status column is fixed at "Normal". Only a zero reading gives N/A.
        if (watchdog.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "Watchdog", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, "Normal", "Watchdog", getWatchDogStatus(watchdog.reading), "N/A", "N/A"));
        }

        // U2_SSD is printed last, after the power and watchdog rows, even though its slot
        // (180–191) lies among the temperature slots.
        if (u2ssdTemp.reading == 0) {
            result.append(String.format(formatTemplate, "N/A", "U2_SSD Temp", "N/A", "N/A", "N/A"));
        } else {
            result.append(String.format(formatTemplate, u2ssdTemp.getStatusString(true), "U2_SSD Temp",
                    u2ssdTemp.getHumanReading(u2ssdTemp.reading) + "°C",
                    u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.min) + "°C",
                    u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.max) + "°C"));
        }

        // The rows are appended with no separator, so any line break between rows must come from
        // formatTemplate itself.
        return result.toString();
    }

    /**
     * Returns 42 for CPU_25G and 41 otherwise. The one-unit difference follows the hotswap slot,
     * which only CPU_25G parses and prints.
     */
    @Override
    public int getSensorDisplayNumber() {
        if (type == CPU_25G)
            return 42;
        else
            return 41;
    }
}

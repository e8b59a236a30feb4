/*
 * Decodes one board's flat sensor buffer into named Sensor objects and prints them as a
 * fixed-width text table. fromRaw first passes the whole buffer to the superclass. It then cuts
 * the buffer into consecutive 12-byte records, one per Sensor field in declaration order, and
 * hands each record to a fresh Sensor. toFormatedString later reads the reading, min and max held
 * by those Sensors and writes one row per listed sensor, with separate rules for temperature,
 * voltage, power and watchdog rows. The Sensor fields are the only state the two methods share, so
 * the table shows decoded values only after fromRaw has run.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * Board-specific entity with three hand-kept lists. The byte layout is fixed by the literal
 * offsets in fromRaw, the rows, labels and units by toFormatedString, and the sensor count by
 * getSensorDisplayNumber. Adding, moving or removing a sensor means editing all three.
 */
public class SB_B13DET extends AbstractSBEntity {

    /**
     * Each field starts as an empty Sensor, so toFormatedString can dereference every field before
     * any parse. Declaration order matches byte order: the field at position k, counting from 0 at
     * cpu1Temp, is decoded from bytes 12k to 12k+11.
     */
    public Sensor cpu1Temp = new Sensor();
    public Sensor cpu2Temp = new Sensor();
    public Sensor pchTemp = new Sensor();
    public Sensor systemTemp = new Sensor();
    public Sensor peripheralTemp = new Sensor();
    public Sensor inletTemp = new Sensor();
    public Sensor cpu1vrmINTemp = new Sensor();
    public Sensor cpu1vrmIOTemp = new Sensor();
    public Sensor cpu2vrmINTemp = new Sensor();
    public Sensor cpu2vrmIOTemp = new Sensor();
    public Sensor p1vrmVCCDTemp = new Sensor();
    public Sensor p2vrmVCCDTemp = new Sensor();
    public Sensor p1dimmADTemp = new Sensor();
    public Sensor p1dimmEHTemp = new Sensor();
    public Sensor p2dimmADTemp = new Sensor();
    public Sensor p2dimmEHTemp = new Sensor();
    public Sensor p1pmemADTemp = new Sensor();
    public Sensor p1pmemEHTemp = new Sensor();
    public Sensor p2pmemADTemp = new Sensor();
    public Sensor p2pmemEHTemp = new Sensor();
    public Sensor AOM_SASTemp = new Sensor();
    public Sensor hddTemp = new Sensor();
    public Sensor u2ssdTemp = new Sensor();
    public Sensor m2ssd1Temp = new Sensor();
    public Sensor gpu1Temp = new Sensor();
    public Sensor AOC_M2SSD1Temp = new Sensor();
    public Sensor AOC_nic1Temp = new Sensor();
    public Sensor nicTemp = new Sensor();
    public Sensor hotswapTemp = new Sensor();

    /**
     * Slot 29, bytes 348–359, decoded right after hotswapTemp.
     */
    public Sensor PWRConnectorTemp = new Sensor();
    /**
     * Slot 30, bytes 360–371. Offsets in fromRaw are written as literals rather than computed from
     * field position, so this slot stays part of the layout whatever is done to the field.
     */
    public Sensor reserved4 = new Sensor();

    /**
     * Voltage group: slots 31 to 52, bytes 372–635. These rows are printed with
     * getStatusString(false), unsigned values and a " V" unit, unlike the temperature group above.
     */
    public Sensor vCPU1vccIn = new Sensor();
    public Sensor vCPU1vccFAON = new Sensor();
    public Sensor vCPU2vccIn = new Sensor();
    public Sensor vCPU2vccFAON = new Sensor();
    public Sensor vCPU1vccD = new Sensor();
    public Sensor vCPU2vccD = new Sensor();
    public Sensor v12SB = new Sensor();
    public Sensor v5 = new Sensor();
    public Sensor v3P3 = new Sensor();
    public Sensor vBAT = new Sensor();
    public Sensor v5SB = new Sensor();
    public Sensor v3P3SB = new Sensor();
    public Sensor p1v8 = new Sensor();
    public Sensor pvnn = new Sensor();
    public Sensor p1v05 = new Sensor();
    public Sensor v2p5BMC = new Sensor();
    public Sensor v1p8BMC = new Sensor();
    public Sensor v1p2BMC = new Sensor();
    public Sensor v1BMC = new Sensor();
    public Sensor v1P2LAN = new Sensor();
    public Sensor v1P8LAN = new Sensor();
    public Sensor vCore = new Sensor();

    /**
     * pwr is slot 53 (bytes 636–647) and watchdog is slot 54 (bytes 648–659). Both get hand-built
     * rows in toFormatedString instead of the threshold layout.
     */
    public Sensor pwr = new Sensor();
    public Sensor watchdog = new Sensor();
    /**
     * Slots 55 to 58 (bytes 660–707) close the buffer. pump2RPM's record ends at byte 707, so the
     * full layout spans 708 bytes, which is 59 records of 12.
     */
    public Sensor pump1Temp = new Sensor();
    public Sensor pump2Temp = new Sensor();
    public Sensor pump1RPM = new Sensor();
    public Sensor pump2RPM = new Sensor();

    /**
     * Parses in two stages: the superclass receives the whole array, then each Sensor is rebuilt
     * from its own 12-byte record. The record for slot k is ByteUtility.getBytes(bytes, 12k, 12);
     * for example, inletTemp is slot 5, so it reads from offset 60 and covers bytes 60–71. A new
     * Sensor is assigned to every field on every call, so a caller still holding a Sensor
     * reference from an earlier parse keeps that earlier object's values.
     */
    @Override
    public void fromRaw(byte[] bytes) {
        // Runs before any slicing and receives the full array, not a slice. Every record offset
        // below is therefore counted from the start of the same array the superclass sees.
        super.fromRaw(bytes);

        // Slot 0, bytes 0–11. Each pair of lines below repeats this pattern with the offset raised
        // by 12. Every offset must equal 12 × slot, or two Sensors would read overlapping bytes
        // and one record would go undecoded.
        cpu1Temp = new Sensor();
        cpu1Temp.fromRaw(ByteUtility.getBytes(bytes, 0, 12));

        cpu2Temp = new Sensor();
        cpu2Temp.fromRaw(ByteUtility.getBytes(bytes, 12, 12));

        pchTemp = new Sensor();
        pchTemp.fromRaw(ByteUtility.getBytes(bytes, 24, 12));

        systemTemp = new Sensor();
        systemTemp.fromRaw(ByteUtility.getBytes(bytes, 36, 12));

        peripheralTemp = new Sensor();
        peripheralTemp.fromRaw(ByteUtility.getBytes(bytes, 48, 12));

        inletTemp = new Sensor();
        inletTemp.fromRaw(ByteUtility.getBytes(bytes, 60, 12));

        // Slot 6, offset 72; printed later under the label CPU1_VRMIN Temp.
        cpu1vrmINTemp = new Sensor();
        cpu1vrmINTemp.fromRaw(ByteUtility.getBytes(bytes, 72, 12));

        // Slot 7, offset 84. The field name says IO, but its table label is CPU1_VRMON Temp.
        cpu1vrmIOTemp = new Sensor();
        cpu1vrmIOTemp.fromRaw(ByteUtility.getBytes(bytes, 84, 12));

        cpu2vrmINTemp = new Sensor();
        cpu2vrmINTemp.fromRaw(ByteUtility.getBytes(bytes, 96, 12));

        cpu2vrmIOTemp = new Sensor();
        cpu2vrmIOTemp.fromRaw(ByteUtility.getBytes(bytes, 108, 12));

        // Slots 10 and 11 (offsets 120 and 132) hold p1vrmVCCDTemp and p2vrmVCCDTemp, which the
        // table shows as CPU1_VRMHV Temp and CPU2_VRMHV Temp.
        p1vrmVCCDTemp = new Sensor();
        p1vrmVCCDTemp.fromRaw(ByteUtility.getBytes(bytes, 120, 12));

        p2vrmVCCDTemp = new Sensor();
        p2vrmVCCDTemp.fromRaw(ByteUtility.getBytes(bytes, 132, 12));

        // Slots 12–19 (offsets 144–228) are four DIMM records followed by four PMEM records. Each
        // kind runs in the order P1 A~D, P1 E~H, P2 A~D, P2 E~H, the same order the table prints
        // them.
        p1dimmADTemp = new Sensor();
        p1dimmADTemp.fromRaw(ByteUtility.getBytes(bytes, 144, 12));

        p1dimmEHTemp = new Sensor();
        p1dimmEHTemp.fromRaw(ByteUtility.getBytes(bytes, 156, 12));

        p2dimmADTemp = new Sensor();
        p2dimmADTemp.fromRaw(ByteUtility.getBytes(bytes, 168, 12));

        p2dimmEHTemp = new Sensor();
        p2dimmEHTemp.fromRaw(ByteUtility.getBytes(bytes, 180, 12));

        p1pmemADTemp = new Sensor();
        p1pmemADTemp.fromRaw(ByteUtility.getBytes(bytes, 192, 12));

        p1pmemEHTemp = new Sensor();
        p1pmemEHTemp.fromRaw(ByteUtility.getBytes(bytes, 204, 12));

        p2pmemADTemp = new Sensor();
        p2pmemADTemp.fromRaw(ByteUtility.getBytes(bytes, 216, 12));

        p2pmemEHTemp = new Sensor();
        p2pmemEHTemp.fromRaw(ByteUtility.getBytes(bytes, 228, 12));

        // Slots 20 to 24 use offsets 240, 252, 264, 276 and 288, in field declaration order.
        AOM_SASTemp = new Sensor();
        AOM_SASTemp.fromRaw(ByteUtility.getBytes(bytes, 240, 12));

        hddTemp = new Sensor();
        hddTemp.fromRaw(ByteUtility.getBytes(bytes, 252, 12));

        u2ssdTemp = new Sensor();
        u2ssdTemp.fromRaw(ByteUtility.getBytes(bytes, 264, 12));

        m2ssd1Temp = new Sensor();
        m2ssd1Temp.fromRaw(ByteUtility.getBytes(bytes, 276, 12));

        gpu1Temp = new Sensor();
        gpu1Temp.fromRaw(ByteUtility.getBytes(bytes, 288, 12));

        // Slot 25 (offset 300) comes before AOC_nic1Temp at slot 26 (offset 312), although the
        // table prints the NIC1 row first. Byte order and display order are independent of each
        // other.
        AOC_M2SSD1Temp = new Sensor();
        AOC_M2SSD1Temp.fromRaw(ByteUtility.getBytes(bytes, 300, 12));

        AOC_nic1Temp = new Sensor();
        AOC_nic1Temp.fromRaw(ByteUtility.getBytes(bytes, 312, 12));

        nicTemp = new Sensor();
        nicTemp.fromRaw(ByteUtility.getBytes(bytes, 324, 12));

        hotswapTemp = new Sensor();
        hotswapTemp.fromRaw(ByteUtility.getBytes(bytes, 336, 12));

        // Slot 29, offset 348 = 29 × 12.
        PWRConnectorTemp = new Sensor();
        PWRConnectorTemp.fromRaw(ByteUtility.getBytes(bytes, 348, 12));

        reserved4 = new Sensor();
        reserved4.fromRaw(ByteUtility.getBytes(bytes, 360, 12));

        // First voltage record: slot 31, offset 372 = 31 × 12.
        vCPU1vccIn = new Sensor();
        vCPU1vccIn.fromRaw(ByteUtility.getBytes(bytes, 372, 12));

        // Slot 32, offset 384; shown in the table as CPU1_VCCON.
        vCPU1vccFAON = new Sensor();
        vCPU1vccFAON.fromRaw(ByteUtility.getBytes(bytes, 384, 12));

        vCPU2vccIn = new Sensor();
        vCPU2vccIn.fromRaw(ByteUtility.getBytes(bytes, 396, 12));

        vCPU2vccFAON = new Sensor();
        vCPU2vccFAON.fromRaw(ByteUtility.getBytes(bytes, 408, 12));

        // Slots 35 and 36 (offsets 420 and 432) are the two vcc D rails, shown as CPU1_VCCHV and
        // CPU2_VCCHV. In the buffer, CPU2's In and FAON records (396 and 408) sit between CPU1's
        // FAON record and CPU1's D record.
        vCPU1vccD = new Sensor();
        vCPU1vccD.fromRaw(ByteUtility.getBytes(bytes, 420, 12));

        vCPU2vccD = new Sensor();
        vCPU2vccD.fromRaw(ByteUtility.getBytes(bytes, 432, 12));

        // Slot 37, offset 444; the first of the board rails printed with the MB prefix.
        v12SB = new Sensor();
        v12SB.fromRaw(ByteUtility.getBytes(bytes, 444, 12));

        v5 = new Sensor();
        v5.fromRaw(ByteUtility.getBytes(bytes, 456, 12));

        v3P3 = new Sensor();
        v3P3.fromRaw(ByteUtility.getBytes(bytes, 468, 12));

        // Slot 40, offset 480. Unlike the other voltages, its table row shows a status and the
        // word presence rather than a value.
        vBAT = new Sensor();
        vBAT.fromRaw(ByteUtility.getBytes(bytes, 480, 12));

        v5SB = new Sensor();
        v5SB.fromRaw(ByteUtility.getBytes(bytes, 492, 12));

        v3P3SB = new Sensor();
        v3P3SB.fromRaw(ByteUtility.getBytes(bytes, 504, 12));

        // Slots 43–45 (offsets 516–540) are printed under the PCH labels.
        p1v8 = new Sensor();
        p1v8.fromRaw(ByteUtility.getBytes(bytes, 516, 12));

        pvnn = new Sensor();
        pvnn.fromRaw(ByteUtility.getBytes(bytes, 528, 12));

        p1v05 = new Sensor();
        p1v05.fromRaw(ByteUtility.getBytes(bytes, 540, 12));

        // Slots 46–49 (offsets 552–588) are the four BMC rails, in falling order of the voltage in
        // their labels.
        v2p5BMC = new Sensor();
        v2p5BMC.fromRaw(ByteUtility.getBytes(bytes, 552, 12));

        v1p8BMC = new Sensor();
        v1p8BMC.fromRaw(ByteUtility.getBytes(bytes, 564, 12));

        v1p2BMC = new Sensor();
        v1p2BMC.fromRaw(ByteUtility.getBytes(bytes, 576, 12));

        v1BMC = new Sensor();
        v1BMC.fromRaw(ByteUtility.getBytes(bytes, 588, 12));

        v1P2LAN = new Sensor();
        v1P2LAN.fromRaw(ByteUtility.getBytes(bytes, 600, 12));

        v1P8LAN = new Sensor();
        v1P8LAN.fromRaw(ByteUtility.getBytes(bytes, 612, 12));

        // Slot 52, offset 624; the last voltage record.
        vCore = new Sensor();
        vCore.fromRaw(ByteUtility.getBytes(bytes, 624, 12));

        // Slot 53, offset 636; its reading is printed in watts.
        pwr = new Sensor();
        pwr.fromRaw(ByteUtility.getBytes(bytes, 636, 12));

        // Slot 54, offset 648. Its raw reading is passed unconverted to getWatchDogStatus when the
        // table is built.
        watchdog = new Sensor();
        watchdog.fromRaw(ByteUtility.getBytes(bytes, 648, 12));

        pump1Temp = new Sensor();
        pump1Temp.fromRaw(ByteUtility.getBytes(bytes, 660, 12));

        pump2Temp = new Sensor();
        pump2Temp.fromRaw(ByteUtility.getBytes(bytes, 672, 12));

        pump1RPM = new Sensor();
        pump1RPM.fromRaw(ByteUtility.getBytes(bytes, 684, 12));

        // Last record: slot 58, offset 696, covering bytes 696–707.
        pump2RPM = new Sensor();
        pump2RPM.fromRaw(ByteUtility.getBytes(bytes, 696, 12));

    }

    /**
     * Builds the table body row by row, with no header. Each row has five columns: status, label,
     * reading, min threshold and max threshold. Any sensor whose raw reading equals 0 gets N/A in
     * every column except the label, so a real zero value also prints as N/A. Rows appear in the
     * order written here, not the byte order used by fromRaw.
     */
    @Override
    public String toFormatedString() {

        // One buffer collects every row. Each format string ends with a newline, so the result has
        // exactly one line per printed sensor.
        StringBuffer sb = new StringBuffer();

        //temp
        if(cpu1Temp.reading == 0){
            // Every row uses this format. Each %-Ns left-aligns and pads to N characters but never
            // truncates, so a row is 71 characters including the newline when no value overflows.
            // Worked example: this row is " N/A" plus 12 spaces, " | ", "CPU1 Temp" plus 6 spaces,
            // " | ", "N/A" plus 9 spaces, and so on.
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU1 Temp", "N/A", "N/A", "N/A"));
        }else{
            // Temperature layout: the status comes from getStatusString(true) and the current
            // value from getHumanReading. Min and max come from getHumanReadingWithSign, and all
            // three carry a °C suffix. The min and max columns are 7 wide, so a converted value
            // plus °C longer than that pushes the later columns to the right.
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    cpu1Temp.getStatusString(true),
                    "CPU1 Temp",
                    cpu1Temp.getHumanReading(cpu1Temp.reading) + "°C",
                    cpu1Temp.getHumanReadingWithSign(cpu1Temp.min) + "°C",
                    cpu1Temp.getHumanReadingWithSign(cpu1Temp.max) + "°C"));
        }

        if(cpu2Temp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU2 Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    cpu2Temp.getStatusString(true),
                    "CPU2 Temp",
                    cpu2Temp.getHumanReading(cpu2Temp.reading) + "°C",
                    cpu2Temp.getHumanReadingWithSign(cpu2Temp.min) + "°C",
                    cpu2Temp.getHumanReadingWithSign(cpu2Temp.max) + "°C"));
        }

        if(pchTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "PCH Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    pchTemp.getStatusString(true),
                    "PCH Temp",
                    pchTemp.getHumanReading(pchTemp.reading) + "°C",
                    pchTemp.getHumanReadingWithSign(pchTemp.min) + "°C",
                    pchTemp.getHumanReadingWithSign(pchTemp.max) + "°C"));
        }

        if(systemTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "System Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    systemTemp.getStatusString(true),
                    "System Temp",
                    systemTemp.getHumanReading(systemTemp.reading) + "°C",
                    systemTemp.getHumanReadingWithSign(systemTemp.min) + "°C",
                    systemTemp.getHumanReadingWithSign(systemTemp.max) + "°C"));
        }

        // Peripheral Temp is 15 characters and fills the label column with no padding; no label
        // here is longer than 15, which keeps the label column aligned.
        if(peripheralTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "Peripheral Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    peripheralTemp.getStatusString(true),
                    "Peripheral Temp",
                    peripheralTemp.getHumanReading(peripheralTemp.reading) + "°C",
                    peripheralTemp.getHumanReadingWithSign(peripheralTemp.min) + "°C",
                    peripheralTemp.getHumanReadingWithSign(peripheralTemp.max) + "°C"));
        }

        if(inletTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "Inlet Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    inletTemp.getStatusString(true),
                    "Inlet Temp",
                    inletTemp.getHumanReading(inletTemp.reading) + "°C",
                    inletTemp.getHumanReadingWithSign(inletTemp.min) + "°C",
                    inletTemp.getHumanReadingWithSign(inletTemp.max) + "°C"));
        }

        if(cpu1vrmINTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU1_VRMIN Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    cpu1vrmINTemp.getStatusString(true),
                    "CPU1_VRMIN Temp",
                    cpu1vrmINTemp.getHumanReading(cpu1vrmINTemp.reading) + "°C",
                    cpu1vrmINTemp.getHumanReadingWithSign(cpu1vrmINTemp.min) + "°C",
                    cpu1vrmINTemp.getHumanReadingWithSign(cpu1vrmINTemp.max) + "°C"));
        }

        if(cpu1vrmIOTemp.reading == 0){
            // The label CPU1_VRMON is paired with the field cpu1vrmIOTemp; keep that pairing if
            // either one is renamed.
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU1_VRMON Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    cpu1vrmIOTemp.getStatusString(true),
                    "CPU1_VRMON Temp",
                    cpu1vrmIOTemp.getHumanReading(cpu1vrmIOTemp.reading) + "°C",
                    cpu1vrmIOTemp.getHumanReadingWithSign(cpu1vrmIOTemp.min) + "°C",
                    cpu1vrmIOTemp.getHumanReadingWithSign(cpu1vrmIOTemp.max) + "°C"));
        }

        if(cpu2vrmINTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU2_VRMIN Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    cpu2vrmINTemp.getStatusString(true),
                    "CPU2_VRMIN Temp",
                    cpu2vrmINTemp.getHumanReading(cpu2vrmINTemp.reading) + "°C",
                    cpu2vrmINTemp.getHumanReadingWithSign(cpu2vrmINTemp.min) + "°C",
                    cpu2vrmINTemp.getHumanReadingWithSign(cpu2vrmINTemp.max) + "°C"));
        }

        if(cpu2vrmIOTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU2_VRMON Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    cpu2vrmIOTemp.getStatusString(true),
                    "CPU2_VRMON Temp",
                    cpu2vrmIOTemp.getHumanReading(cpu2vrmIOTemp.reading) + "°C",
                    cpu2vrmIOTemp.getHumanReadingWithSign(cpu2vrmIOTemp.min) + "°C",
                    cpu2vrmIOTemp.getHumanReadingWithSign(cpu2vrmIOTemp.max) + "°C"));
        }

        if(p1vrmVCCDTemp.reading == 0){
            // p1vrmVCCDTemp is shown as CPU1_VRMHV, and p2vrmVCCDTemp below as CPU2_VRMHV.
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU1_VRMHV Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    p1vrmVCCDTemp.getStatusString(true),
                    "CPU1_VRMHV Temp",
                    p1vrmVCCDTemp.getHumanReading(p1vrmVCCDTemp.reading) + "°C",
                    p1vrmVCCDTemp.getHumanReadingWithSign(p1vrmVCCDTemp.min) + "°C",
                    p1vrmVCCDTemp.getHumanReadingWithSign(p1vrmVCCDTemp.max) + "°C"));
        }

        if(p2vrmVCCDTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU2_VRMHV Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    p2vrmVCCDTemp.getStatusString(true),
                    "CPU2_VRMHV Temp",
                    p2vrmVCCDTemp.getHumanReading(p2vrmVCCDTemp.reading) + "°C",
                    p2vrmVCCDTemp.getHumanReadingWithSign(p2vrmVCCDTemp.min) + "°C",
                    p2vrmVCCDTemp.getHumanReadingWithSign(p2vrmVCCDTemp.max) + "°C"));
        }

        if(p1dimmADTemp.reading == 0){
            // The tilde labels are literal text, and each uses all 15 characters of the label
            // column.
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1_DIMMA~D Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    p1dimmADTemp.getStatusString(true),
                    "P1_DIMMA~D Temp",
                    p1dimmADTemp.getHumanReading(p1dimmADTemp.reading) + "°C",
                    p1dimmADTemp.getHumanReadingWithSign(p1dimmADTemp.min) + "°C",
                    p1dimmADTemp.getHumanReadingWithSign(p1dimmADTemp.max) + "°C"));
        }

        if(p1dimmEHTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1_DIMME~H Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    p1dimmEHTemp.getStatusString(true),
                    "P1_DIMME~H Temp",
                    p1dimmEHTemp.getHumanReading(p1dimmEHTemp.reading) + "°C",
                    p1dimmEHTemp.getHumanReadingWithSign(p1dimmEHTemp.min) + "°C",
                    p1dimmEHTemp.getHumanReadingWithSign(p1dimmEHTemp.max) + "°C"));
        }

        if(p2dimmADTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2_DIMMA~D Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    p2dimmADTemp.getStatusString(true),
                    "P2_DIMMA~D Temp",
                    p2dimmADTemp.getHumanReading(p2dimmADTemp.reading) + "°C",
                    p2dimmADTemp.getHumanReadingWithSign(p2dimmADTemp.min) + "°C",
                    p2dimmADTemp.getHumanReadingWithSign(p2dimmADTemp.max) + "°C"));
        }

        if(p2dimmEHTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2_DIMME~H Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    p2dimmEHTemp.getStatusString(true),
                    "P2_DIMME~H Temp",
                    p2dimmEHTemp.getHumanReading(p2dimmEHTemp.reading) + "°C",
                    p2dimmEHTemp.getHumanReadingWithSign(p2dimmEHTemp.min) + "°C",
                    p2dimmEHTemp.getHumanReadingWithSign(p2dimmEHTemp.max) + "°C"));
        }

        if(p1pmemADTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1_PMEMA~D Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    p1pmemADTemp.getStatusString(true),
                    "P1_PMEMA~D Temp",
                    p1pmemADTemp.getHumanReading(p1pmemADTemp.reading) + "°C",
                    p1pmemADTemp.getHumanReadingWithSign(p1pmemADTemp.min) + "°C",
                    p1pmemADTemp.getHumanReadingWithSign(p1pmemADTemp.max) + "°C"));
        }

        if(p1pmemEHTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1_PMEME~H Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    p1pmemEHTemp.getStatusString(true),
                    "P1_PMEME~H Temp",
                    p1pmemEHTemp.getHumanReading(p1pmemEHTemp.reading) + "°C",
                    p1pmemEHTemp.getHumanReadingWithSign(p1pmemEHTemp.min) + "°C",
                    p1pmemEHTemp.getHumanReadingWithSign(p1pmemEHTemp.max) + "°C"));
        }

        if(p2pmemADTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2_PMEMA~D Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    p2pmemADTemp.getStatusString(true),
                    "P2_PMEMA~D Temp",
                    p2pmemADTemp.getHumanReading(p2pmemADTemp.reading) + "°C",
                    p2pmemADTemp.getHumanReadingWithSign(p2pmemADTemp.min) + "°C",
                    p2pmemADTemp.getHumanReadingWithSign(p2pmemADTemp.max) + "°C"));
        }

        if(p2pmemEHTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2_PMEME~H Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    p2pmemEHTemp.getStatusString(true),
                    "P2_PMEME~H Temp",
                    p2pmemEHTemp.getHumanReading(p2pmemEHTemp.reading) + "°C",
                    p2pmemEHTemp.getHumanReadingWithSign(p2pmemEHTemp.min) + "°C",
                    p2pmemEHTemp.getHumanReadingWithSign(p2pmemEHTemp.max) + "°C"));
        }

        // The add-on card rows print NIC1 before M2SSD1, the reverse of their byte order (slots 26
        // and 25).
        if(AOC_nic1Temp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "AOC-NIC1 Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    AOC_nic1Temp.getStatusString(true),
                    "AOC-NIC1 Temp",
                    AOC_nic1Temp.getHumanReading(AOC_nic1Temp.reading) + "°C",
                    AOC_nic1Temp.getHumanReadingWithSign(AOC_nic1Temp.min) + "°C",
                    AOC_nic1Temp.getHumanReadingWithSign(AOC_nic1Temp.max) + "°C"));
        }

        if(AOC_M2SSD1Temp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "AOC-M2SSD1 Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    AOC_M2SSD1Temp.getStatusString(true),
                    "AOC-M2SSD1 Temp",
                    AOC_M2SSD1Temp.getHumanReading(AOC_M2SSD1Temp.reading) + "°C",
                    AOC_M2SSD1Temp.getHumanReadingWithSign(AOC_M2SSD1Temp.min) + "°C",
                    AOC_M2SSD1Temp.getHumanReadingWithSign(AOC_M2SSD1Temp.max) + "°C"));
        }

        if(nicTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "NIC Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    nicTemp.getStatusString(true),
                    "NIC Temp",
                    nicTemp.getHumanReading(nicTemp.reading) + "°C",
                    nicTemp.getHumanReadingWithSign(nicTemp.min) + "°C",
                    nicTemp.getHumanReadingWithSign(nicTemp.max) + "°C"));
        }

        // U2_SSD and M2_SSD1 follow NIC Temp here, although in the buffer they sit at slots 22 and
        // 23, ahead of the add-on card records.
        if(u2ssdTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "U2_SSD Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    u2ssdTemp.getStatusString(true),
                    "U2_SSD Temp",
                    u2ssdTemp.getHumanReading(u2ssdTemp.reading) + "°C",
                    u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.min) + "°C",
                    u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.max) + "°C"));
        }

        if(m2ssd1Temp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "M2_SSD1 Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    m2ssd1Temp.getStatusString(true),
                    "M2_SSD1 Temp",
                    m2ssd1Temp.getHumanReading(m2ssd1Temp.reading) + "°C",
                    m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.min) + "°C",
                    m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.max) + "°C"));
        }

        // Hotswap Temp is the last temperature row; the voltage rows start after it.
        if(hotswapTemp.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "Hotswap Temp", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    hotswapTemp.getStatusString(true),
                    "Hotswap Temp",
                    hotswapTemp.getHumanReading(hotswapTemp.reading) + "°C",
                    hotswapTemp.getHumanReadingWithSign(hotswapTemp.min) + "°C",
                    hotswapTemp.getHumanReadingWithSign(hotswapTemp.max) + "°C"));
        }

        //volt
        if(vCPU1vccIn.reading == 0){
            // Voltage layout differs from temperature: the status comes from
            // getStatusString(false), and the unsigned getHumanReading is used for the reading,
            // min and max alike, each with a " V" suffix.
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU1_VCCIN", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    vCPU1vccIn.getStatusString(false),
                    "CPU1_VCCIN",
                    vCPU1vccIn.getHumanReading(vCPU1vccIn.reading) + " V",
                    vCPU1vccIn.getHumanReading(vCPU1vccIn.min) + " V",
                    vCPU1vccIn.getHumanReading(vCPU1vccIn.max) + " V"));
        }

        if(vCPU1vccFAON.reading == 0){
            // vCPU1vccFAON is printed as CPU1_VCCON.
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU1_VCCON", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    vCPU1vccFAON.getStatusString(false),
                    "CPU1_VCCON",
                    vCPU1vccFAON.getHumanReading(vCPU1vccFAON.reading) + " V",
                    vCPU1vccFAON.getHumanReading(vCPU1vccFAON.min) + " V",
                    vCPU1vccFAON.getHumanReading(vCPU1vccFAON.max) + " V"));
        }

        if(vCPU1vccD.reading == 0){
            // The table shows CPU1's three rails together (IN, ON, HV), even though CPU1's D
            // record is at slot 35, after CPU2's IN and FAON records.
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU1_VCCHV", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    vCPU1vccD.getStatusString(false),
                    "CPU1_VCCHV",
                    vCPU1vccD.getHumanReading(vCPU1vccD.reading) + " V",
                    vCPU1vccD.getHumanReading(vCPU1vccD.min) + " V",
                    vCPU1vccD.getHumanReading(vCPU1vccD.max) + " V"));
        }

        if(vCPU2vccIn.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU2_VCCIN", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    vCPU2vccIn.getStatusString(false),
                    "CPU2_VCCIN",
                    vCPU2vccIn.getHumanReading(vCPU2vccIn.reading) + " V",
                    vCPU2vccIn.getHumanReading(vCPU2vccIn.min) + " V",
                    vCPU2vccIn.getHumanReading(vCPU2vccIn.max) + " V"));
        }

        if(vCPU2vccFAON.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU2_VCCON", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    vCPU2vccFAON.getStatusString(false),
                    "CPU2_VCCON",
                    vCPU2vccFAON.getHumanReading(vCPU2vccFAON.reading) + " V",
                    vCPU2vccFAON.getHumanReading(vCPU2vccFAON.min) + " V",
                    vCPU2vccFAON.getHumanReading(vCPU2vccFAON.max) + " V"));
        }

        if(vCPU2vccD.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU2_VCCHV", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    vCPU2vccD.getStatusString(false),
                    "CPU2_VCCHV",
                    vCPU2vccD.getHumanReading(vCPU2vccD.reading) + " V",
                    vCPU2vccD.getHumanReading(vCPU2vccD.min) + " V",
                    vCPU2vccD.getHumanReading(vCPU2vccD.max) + " V"));
        }

        if(v12SB.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "MB 12VSB", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    v12SB.getStatusString(false),
                    "MB 12VSB",
                    v12SB.getHumanReading(v12SB.reading) + " V",
                    v12SB.getHumanReading(v12SB.min) + " V",
                    v12SB.getHumanReading(v12SB.max) + " V"));
        }

        if(v5.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "MB 5VCC", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    v5.getStatusString(false),
                    "MB 5VCC",
                    v5.getHumanReading(v5.reading) + " V",
                    v5.getHumanReading(v5.min) + " V",
                    v5.getHumanReading(v5.max) + " V"));
        }

        if(v3P3.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "MB 3.3VCC", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    v3P3.getStatusString(false),
                    "MB 3.3VCC",
                    v3P3.getHumanReading(v3P3.reading) + " V",
                    v3P3.getHumanReading(v3P3.min) + " V",
                    v3P3.getHumanReading(v3P3.max) + " V"));
        }

        // A zero VBAT reading gets the ordinary N/A row, but a non-zero one gets its own row
        // below.
        if(vBAT.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "VBAT", "N/A", "N/A", "N/A"));
        }else{
            // The VBAT row shows no measured value. The status column keeps the sensor's own
            // status string only when that string contains the text Lower, and shows Normal
            // otherwise. The reading column holds the literal presence, and both threshold columns
            // are N/A. getStatusString(false) is called twice, once for the test and once for the
            // value.
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    vBAT.getStatusString(false).contains("Lower")?vBAT.getStatusString(false):"Normal",
                    "VBAT",
                    "presence",
                    "N/A",
                    "N/A"));
        }

        if(v5SB.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "MB 5VSB", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    v5SB.getStatusString(false),
                    "MB 5VSB",
                    v5SB.getHumanReading(v5SB.reading) + " V",
                    v5SB.getHumanReading(v5SB.min) + " V",
                    v5SB.getHumanReading(v5SB.max) + " V"));
        }

        if(v3P3SB.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "MB 3.3VSB", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    v3P3SB.getStatusString(false),
                    "MB 3.3VSB",
                    v3P3SB.getHumanReading(v3P3SB.reading) + " V",
                    v3P3SB.getHumanReading(v3P3SB.min) + " V",
                    v3P3SB.getHumanReading(v3P3SB.max) + " V"));
        }

        // The LAN, CPU VCore, BMC and PCH rails are printed in that order. In the buffer the order
        // differs: PCH records at slots 43–45 come before BMC at 46–49, LAN at 50–51 and VCore at
        // 52.
        if(v1P2LAN.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "LAN 1.2V", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    v1P2LAN.getStatusString(false),
                    "LAN 1.2V",
                    v1P2LAN.getHumanReading(v1P2LAN.reading) + " V",
                    v1P2LAN.getHumanReading(v1P2LAN.min) + " V",
                    v1P2LAN.getHumanReading(v1P2LAN.max) + " V"));
        }

        if(v1P8LAN.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "LAN 1.8V", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    v1P8LAN.getStatusString(false),
                    "LAN 1.8V",
                    v1P8LAN.getHumanReading(v1P8LAN.reading) + " V",
                    v1P8LAN.getHumanReading(v1P8LAN.min) + " V",
                    v1P8LAN.getHumanReading(v1P8LAN.max) + " V"));
        }

        if(vCore.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU VCore", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    vCore.getStatusString(false),
                    "CPU VCore",
                    vCore.getHumanReading(vCore.reading) + " V",
                    vCore.getHumanReading(vCore.min) + " V",
                    vCore.getHumanReading(vCore.max) + " V"));
        }

        if(v2p5BMC.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "BMC 2.5V", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    v2p5BMC.getStatusString(false),
                    "BMC 2.5V",
                    v2p5BMC.getHumanReading(v2p5BMC.reading) + " V",
                    v2p5BMC.getHumanReading(v2p5BMC.min) + " V",
                    v2p5BMC.getHumanReading(v2p5BMC.max) + " V"));
        }

        if(v1p8BMC.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "BMC 1.8V", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    v1p8BMC.getStatusString(false),
                    "BMC 1.8V",
                    v1p8BMC.getHumanReading(v1p8BMC.reading) + " V",
                    v1p8BMC.getHumanReading(v1p8BMC.min) + " V",
                    v1p8BMC.getHumanReading(v1p8BMC.max) + " V"));
        }

        if(v1p2BMC.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "BMC 1.2V", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    v1p2BMC.getStatusString(false),
                    "BMC 1.2V",
                    v1p2BMC.getHumanReading(v1p2BMC.reading) + " V",
                    v1p2BMC.getHumanReading(v1p2BMC.min) + " V",
                    v1p2BMC.getHumanReading(v1p2BMC.max) + " V"));
        }

        if(v1BMC.reading == 0){
            // The field v1BMC is printed under the label BMC 1.0V.
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "BMC 1.0V", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    v1BMC.getStatusString(false),
                    "BMC 1.0V",
                    v1BMC.getHumanReading(v1BMC.reading) + " V",
                    v1BMC.getHumanReading(v1BMC.min) + " V",
                    v1BMC.getHumanReading(v1BMC.max) + " V"));
        }

        if(p1v8.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "PCH 1.8V", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    p1v8.getStatusString(false),
                    "PCH 1.8V",
                    p1v8.getHumanReading(p1v8.reading) + " V",
                    p1v8.getHumanReading(p1v8.min) + " V",
                    p1v8.getHumanReading(p1v8.max) + " V"));
        }

        if(pvnn.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "PCH VNN", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    pvnn.getStatusString(false),
                    "PCH VNN",
                    pvnn.getHumanReading(pvnn.reading) + " V",
                    pvnn.getHumanReading(pvnn.min) + " V",
                    pvnn.getHumanReading(pvnn.max) + " V"));
        }

        if(p1v05.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "PCH 1.05V", "N/A", "N/A", "N/A"));
        }else{
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    p1v05.getStatusString(false),
                    "PCH 1.05V",
                    p1v05.getHumanReading(p1v05.reading) + " V",
                    p1v05.getHumanReading(p1v05.min) + " V",
                    p1v05.getHumanReading(p1v05.max) + " V"));
        }

        // The power row still uses the shared N/A row when the reading is zero.
        if(pwr.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "PW Consumption", "N/A", "N/A", "N/A"));
        }else{
            // For any non-zero reading the status is the fixed text Normal, and getStatusString is
            // not consulted. The value gets a W suffix, and both threshold columns are N/A.
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    "Normal",
                    "PW Consumption",
                    pwr.getHumanReading(pwr.reading) + " W",
                    "N/A",
                    "N/A"));
        }

        if(watchdog.reading == 0){
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "Watchdog", "N/A", "N/A", "N/A"));
        }else{
            // Watchdog row: the status is fixed at Normal. The reading column holds the text that
            // the inherited getWatchDogStatus returns for the raw reading, with no unit and no
            // conversion through getHumanReading.
            sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                    "Normal",
                    "Watchdog",
                    getWatchDogStatus(watchdog.reading),
                    "N/A",
                    "N/A"));
        }

        // The returned text ends with the watchdog row's newline; nothing is appended after it.
        return sb.toString();
    }


    /**
     * Returns a fixed 59, the number of Sensor fields and of 12-byte records that fromRaw decodes
     * (offsets 0 to 696). Keep it in step with that list when sensors are added or removed.
     */
    @Override
    public int getSensorDisplayNumber() {
        return 59;
    }
}

/*
 * Decodes one blade's block of sensor data and renders it as a text table. fromRaw first passes
 * the whole byte array to the parent class. It then cuts the array into consecutive 12-byte slices
 * from offset zero and gives each slice to its own Sensor, in the fixed order of the fields, so 35
 * slices span 420 bytes. toFormatedString later reads each Sensor's parsed reading, min and max
 * and formats rows through the inherited formatTemplate, so fromRaw has to run first for the table
 * to show device data. Temperatures, voltages, power and the watchdog each get their own units and
 * status handling, and a zero reading marks a sensor as having no data.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * The formatTemplate field and getWatchDogStatus are inherited, since neither is declared here.
 * This class only supplies the slot layout and the row formatting for its own set of sensors.
 */
public class SB_B4SA1 extends AbstractSBEntity {
    /**
     * Each field holds one parsed sensor, and the declaration order mirrors the slot order fromRaw
     * uses. For example, cpuTemp is slot 0 at bytes 0–11 and aocNIC1Temp is slot 34 at bytes
     * 408–419. The instances created here keep every field non-null before the first parse.
     */
    public Sensor cpuTemp = new Sensor();
    public Sensor pchTemp = new Sensor();
    public Sensor systemTemp = new Sensor();
    public Sensor peripheralTemp = new Sensor();
    public Sensor inletTemp = new Sensor();
    public Sensor cpuvrmTemp = new Sensor();
    public Sensor dimmA1Temp = new Sensor();
    public Sensor dimmA2Temp = new Sensor();
    public Sensor dimmB1Temp = new Sensor();
    public Sensor dimmB2Temp = new Sensor();
    public Sensor m2ssd1Temp = new Sensor();
    public Sensor m2ssd2Temp = new Sensor();
    public Sensor nicTemp = new Sensor();
    public Sensor hotSwapTemp = new Sensor();
    /**
     * Fields v12sb through p1v05PCH are the voltage slots, 14 to 24, occupying bytes 168–299 of
     * raw.
     */
    public Sensor v12sb = new Sensor();
    public Sensor v5 = new Sensor();
    public Sensor v3P3 = new Sensor();
    public Sensor vBAT = new Sensor();
    public Sensor vDDQ = new Sensor();
    public Sensor vCCIN = new Sensor();
    public Sensor v5aux = new Sensor();
    public Sensor v3P3aux = new Sensor();
    public Sensor p1v8PCH = new Sensor();
    public Sensor vnnPCH = new Sensor();
    public Sensor p1v05PCH = new Sensor();
    /**
     * pwr is slot 25 at bytes 300–311 and is printed in watts.
     */
    public Sensor pwr = new Sensor();
    /**
     * watchdog is slot 26 at bytes 312–323, and its reading is turned into text rather than
     * scaled.
     */
    public Sensor watchdog = new Sensor();
    /**
     * nvmeSSDATemp, nvmeSSDBTemp, aomSASTemp, hddTemp, gpu1Temp, aocM2SSD1Temp and aocNIC1Temp are
     * printed only when their reading is non-zero, unlike the sensors above them.
     */
    public Sensor nvmeSSDATemp = new Sensor();
    public Sensor nvmeSSDBTemp = new Sensor();
    public Sensor aomSASTemp = new Sensor();
    public Sensor hddTemp = new Sensor();
    /**
     * aocSSD1Status is slot 31 at bytes 372–383, between hddTemp and gpu1Temp. Its slice has to
     * stay in this position so that gpu1Temp, aocM2SSD1Temp and aocNIC1Temp keep their offsets.
     */
    public Sensor aocSSD1Status = new Sensor();
    public Sensor gpu1Temp = new Sensor();
    public Sensor aocM2SSD1Temp = new Sensor();
    public Sensor aocNIC1Temp = new Sensor();

    /**
     * All fields are initialised where they are declared, so the constructor only chains to the
     * parent.
     */
    public SB_B4SA1()
    {
        super();
    }

    /**
     * Returns 35, which equals the number of Sensor fields and the number of 12-byte slots fromRaw
     * reads. If a field is added or removed, this count and the parse sequence have to change
     * together to stay in step.
     */
    @Override
    public int getSensorDisplayNumber() {
        return 35;
    }

    /**
     * Parses raw in two passes over the same array. The parent's fromRaw runs first, then the
     * sensor slots are read starting again at offset 0. The slot layout is therefore measured from
     * the start of raw, not from any position the parent reaches.
     */
    @Override
    public void fromRaw(byte[] raw) {
        // Runs the parent's decoding on the full array before the slots are read. The offsets
        // below are independent of it, because currentIndex starts at zero.
        super.fromRaw(raw);
        // Running offset into raw. After slot k has been read it equals 12 * (k + 1); for example,
        // it is 48 once peripheralTemp, slot 3, has been read.
        int currentIndex = 0;
        // Every sensor slice is 12 bytes. Changing this value shifts every later offset and
        // changes the length of each slice handed to Sensor.fromRaw.
        int dataLengthPerSensor = 12;

        // A fresh Sensor replaces the previous one on each parse, so values from an earlier call
        // never carry over. Any outside reference to the old instance keeps the old values.
        this.cpuTemp = new Sensor();
        // getBytes is given the current offset and the slice size, which for this first slot
        // covers bytes 0–11 of raw.
        this.cpuTemp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        // Advancing after each slot keeps the slices contiguous. Dropping or repeating one of
        // these increments would shift every later sensor by 12 bytes.
        currentIndex += dataLengthPerSensor;

        // pchTemp is slot 1 and reads bytes 12–23.
        this.pchTemp = new Sensor();
        this.pchTemp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.systemTemp = new Sensor();
        this.systemTemp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.peripheralTemp = new Sensor();
        this.peripheralTemp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.inletTemp = new Sensor();
        this.inletTemp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.cpuvrmTemp = new Sensor();
        this.cpuvrmTemp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.dimmA1Temp = new Sensor();
        this.dimmA1Temp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.dimmA2Temp = new Sensor();
        this.dimmA2Temp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.dimmB1Temp = new Sensor();
        this.dimmB1Temp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.dimmB2Temp = new Sensor();
        this.dimmB2Temp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        // m2ssd1Temp is slot 10 at bytes 120–131, and m2ssd2Temp follows at 132–143.
        this.m2ssd1Temp = new Sensor();
        this.m2ssd1Temp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.m2ssd2Temp = new Sensor();
        this.m2ssd2Temp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.nicTemp = new Sensor();
        this.nicTemp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.hotSwapTemp = new Sensor();
        this.hotSwapTemp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        // v12sb is slot 14, read from bytes 168–179, and is the first of the voltage slots.
        this.v12sb = new Sensor();
        this.v12sb.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.v5 = new Sensor();
        this.v5.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.v3P3 = new Sensor();
        this.v3P3.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        // vBAT is slot 17 at bytes 204–215. It is still parsed like any other Sensor, even though
        // the table shows only its status.
        this.vBAT = new Sensor();
        this.vBAT.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.vDDQ = new Sensor();
        this.vDDQ.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.vCCIN = new Sensor();
        this.vCCIN.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.v5aux = new Sensor();
        this.v5aux.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.v3P3aux = new Sensor();
        this.v3P3aux.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.p1v8PCH = new Sensor();
        this.p1v8PCH.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.vnnPCH = new Sensor();
        this.vnnPCH.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.p1v05PCH = new Sensor();
        this.p1v05PCH.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        // pwr at bytes 300–311 is the last slot before the watchdog.
        this.pwr = new Sensor();
        this.pwr.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.watchdog = new Sensor();
        this.watchdog.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        // nvmeSSDATemp is slot 27 at bytes 324–335 and is the first of the slots whose rows are
        // optional.
        this.nvmeSSDATemp = new Sensor();
        this.nvmeSSDATemp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.nvmeSSDBTemp = new Sensor();
        this.nvmeSSDBTemp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.aomSASTemp = new Sensor();
        this.aomSASTemp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.hddTemp = new Sensor();
        this.hddTemp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.aocSSD1Status = new Sensor();
        this.aocSSD1Status.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        // gpu1Temp is slot 32 at bytes 384–395, directly after the aocSSD1Status slice.
        this.gpu1Temp = new Sensor();
        this.gpu1Temp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.aocM2SSD1Temp = new Sensor();
        this.aocM2SSD1Temp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
        currentIndex += dataLengthPerSensor;

        this.aocNIC1Temp = new Sensor();
        // This is the last slot, 34, at bytes 408–419. No increment follows because nothing is
        // read after it, so raw needs at least 420 bytes to cover every slot.
        this.aocNIC1Temp.fromRaw(ByteUtility.getBytes(raw, currentIndex, dataLengthPerSensor));
    }

    /**
     * Builds the whole table as one string, formatting one row per printed sensor with five
     * values: status, label, reading, min and max. Rows appear in the order of the blocks below,
     * so moving a block moves its row in the output.
     */
    @Override
    public String toFormatedString() {
        // Only formatted rows are appended to the buffer, so any line break between rows has to
        // come from formatTemplate itself.
        StringBuffer buffer = new StringBuffer();

        // A zero reading is treated as no data. The row is still printed, with N/A in the status,
        // reading, min and max columns, so each of these fixed sensors keeps its place in the
        // table.
        if (this.cpuTemp.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "CPU Temp", "N/A", "N/A", "N/A"));
        else {
            // Temperature rows pass true to getStatusString and format the reading with
            // getHumanReading. Min and max use getHumanReadingWithSign instead, and each of the
            // three values gets the degree Celsius suffix.
            buffer.append(String.format(this.formatTemplate,
                    this.cpuTemp.getStatusString(true),
                    "CPU Temp",
                    this.cpuTemp.getHumanReading(this.cpuTemp.reading) + "\u00B0C",
                    this.cpuTemp.getHumanReadingWithSign(this.cpuTemp.min) + "\u00B0C",
                    this.cpuTemp.getHumanReadingWithSign(this.cpuTemp.max) + "\u00B0C"));
        }

        if (this.pchTemp.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "PCH Temp", "N/A", "N/A", "N/A"));
        else {
            // Same temperature pattern as the CPU row: status with true, a plain reading, and
            // signed min and max.
            buffer.append(String.format(this.formatTemplate,
                    this.pchTemp.getStatusString(true),
                    "PCH Temp",
                    this.pchTemp.getHumanReading(this.pchTemp.reading) + "\u00B0C",
                    this.pchTemp.getHumanReadingWithSign(this.pchTemp.min) + "\u00B0C",
                    this.pchTemp.getHumanReadingWithSign(this.pchTemp.max) + "\u00B0C"));
        }

        if (this.systemTemp.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "System Temp", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.systemTemp.getStatusString(true),
                    "System Temp",
                    this.systemTemp.getHumanReading(this.systemTemp.reading) + "\u00B0C",
                    this.systemTemp.getHumanReadingWithSign(this.systemTemp.min) + "\u00B0C",
                    this.systemTemp.getHumanReadingWithSign(this.systemTemp.max) + "\u00B0C"));
        }

        // The temperature rows from here to Hotswap Temp repeat the same zero check and format,
        // and differ only in the sensor and its label.
        if (this.peripheralTemp.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "Peripheral Temp", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.peripheralTemp.getStatusString(true),
                    "Peripheral Temp",
                    this.peripheralTemp.getHumanReading(this.peripheralTemp.reading) + "\u00B0C",
                    this.peripheralTemp.getHumanReadingWithSign(this.peripheralTemp.min) + "\u00B0C",
                    this.peripheralTemp.getHumanReadingWithSign(this.peripheralTemp.max) + "\u00B0C"));
        }

        if (this.inletTemp.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "Inlet Temp", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.inletTemp.getStatusString(true),
                    "Inlet Temp",
                    this.inletTemp.getHumanReading(this.inletTemp.reading) + "\u00B0C",
                    this.inletTemp.getHumanReadingWithSign(this.inletTemp.min) + "\u00B0C",
                    this.inletTemp.getHumanReadingWithSign(this.inletTemp.max) + "\u00B0C"));
        }

        if (this.cpuvrmTemp.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "CPU_VRM Temp", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.cpuvrmTemp.getStatusString(true),
                    "CPU_VRM Temp",
                    this.cpuvrmTemp.getHumanReading(this.cpuvrmTemp.reading) + "\u00B0C",
                    this.cpuvrmTemp.getHumanReadingWithSign(this.cpuvrmTemp.min) + "\u00B0C",
                    this.cpuvrmTemp.getHumanReadingWithSign(this.cpuvrmTemp.max) + "\u00B0C"));
        }

        // The four DIMM rows follow the field order A1, A2, B1, B2, matching slots 6 to 9.
        if (this.dimmA1Temp.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "DIMMA1 Temp", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.dimmA1Temp.getStatusString(true),
                    "DIMMA1 Temp",
                    this.dimmA1Temp.getHumanReading(this.dimmA1Temp.reading) + "\u00B0C",
                    this.dimmA1Temp.getHumanReadingWithSign(this.dimmA1Temp.min) + "\u00B0C",
                    this.dimmA1Temp.getHumanReadingWithSign(this.dimmA1Temp.max) + "\u00B0C"));
        }

        if (this.dimmA2Temp.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "DIMMA2 Temp", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.dimmA2Temp.getStatusString(true),
                    "DIMMA2 Temp",
                    this.dimmA2Temp.getHumanReading(this.dimmA2Temp.reading) + "\u00B0C",
                    this.dimmA2Temp.getHumanReadingWithSign(this.dimmA2Temp.min) + "\u00B0C",
                    this.dimmA2Temp.getHumanReadingWithSign(this.dimmA2Temp.max) + "\u00B0C"));
        }

        if (this.dimmB1Temp.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "DIMMB1 Temp", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.dimmB1Temp.getStatusString(true),
                    "DIMMB1 Temp",
                    this.dimmB1Temp.getHumanReading(this.dimmB1Temp.reading) + "\u00B0C",
                    this.dimmB1Temp.getHumanReadingWithSign(this.dimmB1Temp.min) + "\u00B0C",
                    this.dimmB1Temp.getHumanReadingWithSign(this.dimmB1Temp.max) + "\u00B0C"));
        }

        if (this.dimmB2Temp.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "DIMMB2 Temp", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.dimmB2Temp.getStatusString(true),
                    "DIMMB2 Temp",
                    this.dimmB2Temp.getHumanReading(this.dimmB2Temp.reading) + "\u00B0C",
                    this.dimmB2Temp.getHumanReadingWithSign(this.dimmB2Temp.min) + "\u00B0C",
                    this.dimmB2Temp.getHumanReadingWithSign(this.dimmB2Temp.max) + "\u00B0C"));
        }

        if (this.m2ssd1Temp.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "M2 SSD1 Temp", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.m2ssd1Temp.getStatusString(true),
                    "M.2 SSD1 Temp",
                    this.m2ssd1Temp.getHumanReading(this.m2ssd1Temp.reading) + "\u00B0C",
                    this.m2ssd1Temp.getHumanReadingWithSign(this.m2ssd1Temp.min) + "\u00B0C",
                    this.m2ssd1Temp.getHumanReadingWithSign(this.m2ssd1Temp.max) + "\u00B0C"));
        }

        if (this.m2ssd2Temp.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "M2 SSD2 Temp", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.m2ssd2Temp.getStatusString(true),
                    "M.2 SSD2 Temp",
                    this.m2ssd2Temp.getHumanReading(this.m2ssd2Temp.reading) + "\u00B0C",
                    this.m2ssd2Temp.getHumanReadingWithSign(this.m2ssd2Temp.min) + "\u00B0C",
                    this.m2ssd2Temp.getHumanReadingWithSign(this.m2ssd2Temp.max) + "\u00B0C"));
        }

        // NIC Temp uses slot 12. Its zero check prints N/A rather than dropping the row, unlike
        // the add-on NIC row at the end.
        if (this.nicTemp.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "NIC Temp", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.nicTemp.getStatusString(true),
                    "NIC Temp",
                    this.nicTemp.getHumanReading(this.nicTemp.reading) + "\u00B0C",
                    this.nicTemp.getHumanReadingWithSign(this.nicTemp.min) + "\u00B0C",
                    this.nicTemp.getHumanReadingWithSign(this.nicTemp.max) + "\u00B0C"));
        }

        // Hotswap Temp is the last temperature row that is always printed; the voltage rows come
        // next.
        if (this.hotSwapTemp.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "Hotswap Temp", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.hotSwapTemp.getStatusString(true),
                    "Hotswap Temp",
                    this.hotSwapTemp.getHumanReading(this.hotSwapTemp.reading) + "\u00B0C",
                    this.hotSwapTemp.getHumanReadingWithSign(this.hotSwapTemp.min) + "\u00B0C",
                    this.hotSwapTemp.getHumanReadingWithSign(this.hotSwapTemp.max) + "\u00B0C"));
        }

        // Voltage rows pass false to getStatusString. They format the reading, min and max all
        // with getHumanReading, with no sign variant, and append " V" to each.
        if (this.v12sb.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "12VSB", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.v12sb.getStatusString(false),
                    "12VSB",
                    this.v12sb.getHumanReading(this.v12sb.reading) + " V",
                    this.v12sb.getHumanReading(this.v12sb.min) + " V",
                    this.v12sb.getHumanReading(this.v12sb.max) + " V"));
        }

        // The 5VCC row has the same voltage format, with the label text given here instead of the
        // field name.
        if (this.v5.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "5VCC", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.v5.getStatusString(false),
                    "5VCC",
                    this.v5.getHumanReading(this.v5.reading) + " V",
                    this.v5.getHumanReading(this.v5.min) + " V",
                    this.v5.getHumanReading(this.v5.max) + " V"));
        }

        if (this.v3P3.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "3.3VCC", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.v3P3.getStatusString(false),
                    "3.3VCC",
                    this.v3P3.getHumanReading(this.v3P3.reading) + " V",
                    this.v3P3.getHumanReading(this.v3P3.min) + " V",
                    this.v3P3.getHumanReading(this.v3P3.max) + " V"));
        }

        // VBAT appears as a presence check rather than a measured value. When the reading is
        // non-zero, the reading column holds the literal word presence and both limit columns show
        // N/A.
        if (this.vBAT.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "VBAT", "N/A", "N/A", "N/A"));
        else
        {
            // Only a status whose text contains "Lower" is passed through. Any other status text
            // is replaced by Normal in the row below.
            boolean isLowerThanNormal = this.vBAT.getStatusString(false).contains("Lower");

            // getStatusString(false) is called again here instead of reusing a stored string, so
            // the status column shows what that second call returns.
            buffer.append(String.format(this.formatTemplate,
                isLowerThanNormal ? this.vBAT.getStatusString(false) : "Normal",
                "VBAT",
                "presence",
                "N/A",
                "N/A"));
        }

        // The CPU_VDDQ and CPU_VCCIN rows return to the ordinary voltage format, with status,
        // reading and both limits in volts.
        if (this.vDDQ.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "CPU_VDDQ", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.vDDQ.getStatusString(false),
                    "CPU_VDDQ",
                    this.vDDQ.getHumanReading(this.vDDQ.reading) + " V",
                    this.vDDQ.getHumanReading(this.vDDQ.min) + " V",
                    this.vDDQ.getHumanReading(this.vDDQ.max) + " V"));
        }

        if (this.vCCIN.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "CPU_VCCIN", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.vCCIN.getStatusString(false),
                    "CPU_VCCIN",
                    this.vCCIN.getHumanReading(this.vCCIN.reading) + " V",
                    this.vCCIN.getHumanReading(this.vCCIN.min) + " V",
                    this.vCCIN.getHumanReading(this.vCCIN.max) + " V"));
        }

        // The auxiliary rails 5V_AUX and 3.3V_AUX follow, in the same order as their slots 20 and
        // 21.
        if (this.v5aux.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "5V_AUX", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.v5aux.getStatusString(false),
                    "5V_AUX",
                    this.v5aux.getHumanReading(this.v5aux.reading) + " V",
                    this.v5aux.getHumanReading(this.v5aux.min) + " V",
                    this.v5aux.getHumanReading(this.v5aux.max) + " V"));
        }

        if (this.v3P3aux.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "3.3V_AUX", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.v3P3aux.getStatusString(false),
                    "3.3V_AUX",
                    this.v3P3aux.getHumanReading(this.v3P3aux.reading) + " V",
                    this.v3P3aux.getHumanReading(this.v3P3aux.min) + " V",
                    this.v3P3aux.getHumanReading(this.v3P3aux.max) + " V"));
        }

        // The three PCH rail rows, 1.8V, VNN and 1.05V, keep the voltage format and map to slots
        // 22 to 24.
        if (this.p1v8PCH.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "1.8V PCH", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.p1v8PCH.getStatusString(false),
                    "1.8V PCH",
                    this.p1v8PCH.getHumanReading(this.p1v8PCH.reading) + " V",
                    this.p1v8PCH.getHumanReading(this.p1v8PCH.min) + " V",
                    this.p1v8PCH.getHumanReading(this.p1v8PCH.max) + " V"));
        }

        if (this.vnnPCH.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "VNN PCH", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.vnnPCH.getStatusString(false),
                    "VNN PCH",
                    this.vnnPCH.getHumanReading(this.vnnPCH.reading) + " V",
                    this.vnnPCH.getHumanReading(this.vnnPCH.min) + " V",
                    this.vnnPCH.getHumanReading(this.vnnPCH.max) + " V"));
        }

        if (this.p1v05PCH.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "1.05V PCH", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    this.p1v05PCH.getStatusString(false),
                    "1.05V PCH",
                    this.p1v05PCH.getHumanReading(this.p1v05PCH.reading) + " V",
                    this.p1v05PCH.getHumanReading(this.p1v05PCH.min) + " V",
                    this.p1v05PCH.getHumanReading(this.p1v05PCH.max) + " V"));
        }

        // Power gets no status evaluation. A non-zero reading always prints Normal, with the value
        // in W and N/A in both limit columns.
        if (this.pwr.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "PW Consumption", "N/A", "N/A", "N/A"));
        else {
            buffer.append(String.format(this.formatTemplate,
                    "Normal",
                    "PW Consumption",
                    this.pwr.getHumanReading(this.pwr.reading) + " W",
                    "N/A",
                    "N/A"));
        }

        // The watchdog's status column is fixed to Normal. Its reading column carries the text
        // getWatchDogStatus returns for the raw reading, without passing through getHumanReading.
        if (this.watchdog.reading == 0)
            buffer.append(String.format(this.formatTemplate, "N/A", "Watchdog", "N/A", "N/A", "N/A"));
        else {

            buffer.append(String.format(this.formatTemplate,
                    "Normal",
                    "Watchdog",
                    getWatchDogStatus(this.watchdog.reading),
                    "N/A",
                    "N/A"));
        }

        // These rows use only the non-zero check and have no else branch, so a zero reading
        // removes the row instead of printing N/A. The length of the table therefore depends on
        // which of these sensors report data.
        if (this.nvmeSSDATemp.reading != 0) {
            buffer.append(String.format(this.formatTemplate,
                    this.nvmeSSDATemp.getStatusString(true),
                    "NVME SSDA Temp",
                    this.nvmeSSDATemp.getHumanReading(this.nvmeSSDATemp.reading) + "\u00B0C",
                    this.nvmeSSDATemp.getHumanReadingWithSign(this.nvmeSSDATemp.min) + "\u00B0C",
                    this.nvmeSSDATemp.getHumanReadingWithSign(this.nvmeSSDATemp.max) + "\u00B0C"));
        }

        // NVME SSDB Temp follows the same optional rule and temperature format as SSDA.
        if (this.nvmeSSDBTemp.reading != 0) {
            buffer.append(String.format(this.formatTemplate,
                    this.nvmeSSDBTemp.getStatusString(true),
                    "NVME SSDB Temp",
                    this.nvmeSSDBTemp.getHumanReading(this.nvmeSSDBTemp.reading) + "\u00B0C",
                    this.nvmeSSDBTemp.getHumanReadingWithSign(this.nvmeSSDBTemp.min) + "\u00B0C",
                    this.nvmeSSDBTemp.getHumanReadingWithSign(this.nvmeSSDBTemp.max) + "\u00B0C"));
        }

        // AOM-SAS Temp is printed only when slot 29 holds a non-zero reading.
        if (this.aomSASTemp.reading != 0) {
            buffer.append(String.format(this.formatTemplate,
                    this.aomSASTemp.getStatusString(true),
                    "AOM-SAS Temp",
                    this.aomSASTemp.getHumanReading(this.aomSASTemp.reading) + "\u00B0C",
                    this.aomSASTemp.getHumanReadingWithSign(this.aomSASTemp.min) + "\u00B0C",
                    this.aomSASTemp.getHumanReadingWithSign(this.aomSASTemp.max) + "\u00B0C"));
        }

        // HDD Temp is optional and uses slot 30 at bytes 360–371.
        if (this.hddTemp.reading != 0) {
            buffer.append(String.format(this.formatTemplate,
                    this.hddTemp.getStatusString(true),
                    "HDD Temp",
                    this.hddTemp.getHumanReading(this.hddTemp.reading) + "\u00B0C",
                    this.hddTemp.getHumanReadingWithSign(this.hddTemp.min) + "\u00B0C",
                    this.hddTemp.getHumanReadingWithSign(this.hddTemp.max) + "\u00B0C"));
        }

        // GPU1 Temp uses the signed min and max format like every other temperature row.
        if (this.gpu1Temp.reading != 0) {
            buffer.append(String.format(this.formatTemplate,
                    this.gpu1Temp.getStatusString(true),
                    "GPU1 Temp",
                    this.gpu1Temp.getHumanReading(this.gpu1Temp.reading) + "\u00B0C",
                    this.gpu1Temp.getHumanReadingWithSign(this.gpu1Temp.min) + "\u00B0C",
                    this.gpu1Temp.getHumanReadingWithSign(this.gpu1Temp.max) + "\u00B0C"));
        }

        // AOC_M2SSD1 Temp is optional and uses slot 33, bytes 396–407.
        if (this.aocM2SSD1Temp.reading != 0) {
            buffer.append(String.format(this.formatTemplate,
                    this.aocM2SSD1Temp.getStatusString(true),
                    "AOC_M2SSD1 Temp",
                    this.aocM2SSD1Temp.getHumanReading(this.aocM2SSD1Temp.reading) + "\u00B0C",
                    this.aocM2SSD1Temp.getHumanReadingWithSign(this.aocM2SSD1Temp.min) + "\u00B0C",
                    this.aocM2SSD1Temp.getHumanReadingWithSign(this.aocM2SSD1Temp.max) + "\u00B0C"));
        }

        // This is the final row, AOC_NIC1 Temp, which appears only when slot 34 reports a non-zero
        // reading.
        if (this.aocNIC1Temp.reading != 0) {
            buffer.append(String.format(this.formatTemplate,
                    this.aocNIC1Temp.getStatusString(true),
                    "AOC_NIC1 Temp",
                    this.aocNIC1Temp.getHumanReading(this.aocNIC1Temp.reading) + "\u00B0C",
                    this.aocNIC1Temp.getHumanReadingWithSign(this.aocNIC1Temp.min) + "\u00B0C",
                    this.aocNIC1Temp.getHumanReadingWithSign(this.aocNIC1Temp.max) + "\u00B0C"));
        }

        // No header or trailer is added here, so the returned string holds only the appended rows.
        return buffer.toString();
    }

}

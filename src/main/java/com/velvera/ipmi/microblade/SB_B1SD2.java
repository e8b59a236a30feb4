/*
 * Decodes one blade's raw sensor block into 23 Sensor objects and renders them as a text table.
 * fromRaw lets the base class parse the buffer first, then cuts consecutive 12-byte records, one
 * per field, at offsets that step by 12 from 0. toFormatedString reads those fields back, so it
 * depends on fromRaw having run on the same object. Each printed row passes status, label,
 * reading, min and max to the inherited formatTemplate. A raw reading of exactly zero is treated
 * as an absent sensor and printed as N/A across the row.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * Field order matches record order in the buffer: nine temperature slots, then twelve voltage
 * slots, then watchdog and power.
 */
public class SB_B1SD2 extends AbstractSBEntity {

    /**
     * Every sensor field stays null until fromRaw assigns it, and each fromRaw call replaces every
     * field with a new Sensor, so no values carry over between frames.
     */
    public Sensor cpuTemp;
    public Sensor pchTemp;
    public Sensor reserve1;
    public Sensor systemTemp;
    public Sensor peripheralTemp;
    public Sensor dimmA1Temp;
    public Sensor dimmA2Temp;
    public Sensor dimmB1Temp;
    public Sensor dimmB2Temp;
    
    public Sensor vCPU;
    public Sensor vDIMM;
    public Sensor v12;
    public Sensor v5CC;
    public Sensor v3P3;
    public Sensor vBAT;
    public Sensor v5SB;
    public Sensor v3P3SB;
    public Sensor p1v5;
    public Sensor p1v2;
    public Sensor p1v05;
    public Sensor reserved;
    
    public Sensor watchdog;
    public Sensor pwr;

    @Override
    public void fromRaw(byte[] data) {
        // The superclass parses the same array first. The offsets below start at 0, so they index
        // the whole array passed in, not what is left after the base class's part.
        super.fromRaw(data);

        // CPU Temperature
        cpuTemp = new Sensor();
        // Record i sits at offset 12 * i with length 12, so the CPU record covers bytes 0 to 11.
        cpuTemp.fromRaw(ByteUtility.getBytes(data, 0, 12));

        // PCH temperature
        pchTemp = new Sensor();
        pchTemp.fromRaw(ByteUtility.getBytes(data, 12, 12));

        // reserve1
        reserve1 = new Sensor();
        reserve1.fromRaw(ByteUtility.getBytes(data, 24, 12));

        // System Temp
        systemTemp = new Sensor();
        systemTemp.fromRaw(ByteUtility.getBytes(data, 36, 12));

        // Peripheral Temp
        peripheralTemp = new Sensor();
        peripheralTemp.fromRaw(ByteUtility.getBytes(data, 48, 12));

        // DIMMA1 Temp
        dimmA1Temp = new Sensor();
        // Sixth record: 5 * 12 = 60, so it covers bytes 60 to 71.
        dimmA1Temp.fromRaw(ByteUtility.getBytes(data, 60, 12));

        // DIMMA2 Temp
        dimmA2Temp = new Sensor();
        dimmA2Temp.fromRaw(ByteUtility.getBytes(data, 72, 12));

        // DIMMB1 Temp
        dimmB1Temp = new Sensor();
        dimmB1Temp.fromRaw(ByteUtility.getBytes(data, 84, 12));

        // DIMMB2 Temp
        dimmB2Temp = new Sensor();
        dimmB2Temp.fromRaw(ByteUtility.getBytes(data, 96, 12));

        // Vcpu
        vCPU = new Sensor();
        // Voltage records begin right after the nine temperature records, at 9 * 12 = 108.
        vCPU.fromRaw(ByteUtility.getBytes(data, 108, 12));

        // VDIMM
        vDIMM = new Sensor();
        vDIMM.fromRaw(ByteUtility.getBytes(data, 120, 12));

        // 12VSB
        v12 = new Sensor();
        v12.fromRaw(ByteUtility.getBytes(data, 132, 12));

        // 5VCC
        v5CC = new Sensor();
        v5CC.fromRaw(ByteUtility.getBytes(data, 144, 12));

        // 3.3VCC
        v3P3 = new Sensor();
        v3P3.fromRaw(ByteUtility.getBytes(data, 156, 12));

        // VBAT
        vBAT = new Sensor();
        // Decoded as the fifteenth record, at 14 * 12 = 168, although toFormatedString prints it
        // last among the voltages.
        vBAT.fromRaw(ByteUtility.getBytes(data, 168, 12));

        // 5VSB
        v5SB = new Sensor();
        v5SB.fromRaw(ByteUtility.getBytes(data, 180, 12));

        // 3.3 VSB
        v3P3SB = new Sensor();
        v3P3SB.fromRaw(ByteUtility.getBytes(data, 192, 12));

        // 1.5V PCH
        p1v5 = new Sensor();
        // The 1.5V record comes before the 1.2V record here, at 17 * 12 = 204, while the table
        // prints 1.2V first.
        p1v5.fromRaw(ByteUtility.getBytes(data, 204, 12));

        // 1.2V BMC
        p1v2 = new Sensor();
        p1v2.fromRaw(ByteUtility.getBytes(data, 216, 12));
        
        // 1.05V PCH
        p1v05 = new Sensor();
        p1v05.fromRaw(ByteUtility.getBytes(data, 228, 12));
        
        //Reserved Sensor
        reserved = new Sensor();
        reserved.fromRaw(ByteUtility.getBytes(data, 240, 12));
        
        //watch dog
        watchdog = new Sensor();
        watchdog.fromRaw(ByteUtility.getBytes(data, 252, 12));

        //P.W Consumption
        pwr = new Sensor();
        // Last record, at 22 * 12 = 264, spanning bytes 264 to 275, so the full layout needs a
        // block of 276 bytes.
        pwr.fromRaw(ByteUtility.getBytes(data, 264, 12));
    }

    @Override
    public int getSensorDisplayNumber() {
        // Equals the 23 records decoded in fromRaw: 9 temperature, 12 voltage, watchdog and power.
        return 23;
    }

    @Override
    public String toFormatedString() {

        // Rows are appended in display order, which differs from decode order. 1.2V BMC comes
        // before 1.5V PCH, and VBAT follows the PCH rails. If fromRaw has not run, the first field
        // access throws NullPointerException.
        StringBuffer sb = new StringBuffer();
        
        // Zero is the absent-sensor test, so a sensor whose raw reading is 0 prints as N/A
        // whatever that value would convert to. Temperature rows pass true to getStatusString and
        // format min and max with getHumanReadingWithSign, adding a degree suffix.
        if (cpuTemp.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "CPU Temp", "N/A", "N/A", "N/A"));
        } else {
            // Arguments fill the template columns in order: status, label, converted reading, min,
            // max.
            sb.append(String.format(formatTemplate,
                cpuTemp.getStatusString(true),
                "CPU Temp",
                cpuTemp.getHumanReading(cpuTemp.reading) + "°C",
                cpuTemp.getHumanReadingWithSign(cpuTemp.min) + "°C",
                cpuTemp.getHumanReadingWithSign(cpuTemp.max) + "°C"));
        }

        // Same pattern as the CPU row. Only the label and the sensor field change from row to row.
        if (systemTemp.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "System Temp", "N/A", "N/A", "N/A"));
        } else {
            sb.append(String.format(formatTemplate,
                systemTemp.getStatusString(true),
                "System Temp",
                systemTemp.getHumanReading(systemTemp.reading) + "°C",
                systemTemp.getHumanReadingWithSign(systemTemp.min) + "°C",
                systemTemp.getHumanReadingWithSign(systemTemp.max) + "°C"));
        }

        if (peripheralTemp.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "Peripheral Temp", "N/A", "N/A", "N/A"));
        } else {
            sb.append(String.format(formatTemplate,
                peripheralTemp.getStatusString(true),
                "Peripheral Temp",
                peripheralTemp.getHumanReading(peripheralTemp.reading) + "°C",
                peripheralTemp.getHumanReadingWithSign(peripheralTemp.min) + "°C",
                peripheralTemp.getHumanReadingWithSign(peripheralTemp.max) + "°C"));
        }
        
        // The four DIMM rows repeat this shape in A1, A2, B1, B2 order, matching their decode
        // offsets 60, 72, 84 and 96.
        if (dimmA1Temp.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "DIMMA1 Temp", "N/A", "N/A", "N/A"));
        } else {
            sb.append(String.format(formatTemplate,
                dimmA1Temp.getStatusString(true),
                "DIMMA1 Temp",
                dimmA1Temp.getHumanReading(dimmA1Temp.reading) + "°C",
                dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.min) + "°C",
                dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.max) + "°C"));
        }

        if (dimmA2Temp.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "DIMMA2 Temp", "N/A", "N/A", "N/A"));
        } else {
            sb.append(String.format(formatTemplate,
                dimmA2Temp.getStatusString(true),
                "DIMMA2 Temp",
                dimmA2Temp.getHumanReading(dimmA2Temp.reading) + "°C",
                dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.min) + "°C",
                dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.max) + "°C"));
        }
        
        if (dimmB1Temp.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "DIMMB1 Temp", "N/A", "N/A", "N/A"));
        } else {
            sb.append(String.format(formatTemplate,
                    dimmB1Temp.getStatusString(true),
                "DIMMB1 Temp",
                dimmB1Temp.getHumanReading(dimmB1Temp.reading) + "°C",
                dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.min) + "°C",
                dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.max) + "°C"));
        }

        if (dimmB2Temp.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "DIMMB2 Temp", "N/A", "N/A", "N/A"));
        } else {
            sb.append(String.format(formatTemplate,
                dimmB2Temp.getStatusString(true),
                "DIMMB2 Temp",
                dimmB2Temp.getHumanReading(dimmB2Temp.reading) + "°C",
                dimmB2Temp.getHumanReadingWithSign(dimmB2Temp.min) + "°C",
                dimmB2Temp.getHumanReadingWithSign(dimmB2Temp.max) + "°C"));
        }

        // Vcpu
        if (vCPU.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "Vcpu", "N/A", "N/A", "N/A"));
        } else {
            // Voltage rows differ from temperature rows in two ways: getStatusString gets false,
            // and min and max go through getHumanReading without a sign, with a V suffix.
            sb.append(String.format(formatTemplate,
                this.vCPU.getStatusString(false),
                "Vcpu",
                this.vCPU.getHumanReading(this.vCPU.reading) + " V",
                this.vCPU.getHumanReading(this.vCPU.min) + " V",
                this.vCPU.getHumanReading(this.vCPU.max) + " V"));
        }

        // VDIMM
        if (vDIMM.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "VDIMM", "N/A", "N/A", "N/A"));
        } else {
            sb.append(String.format(formatTemplate,
                this.vDIMM.getStatusString(false),
                "VDIMM",
                this.vDIMM.getHumanReading(this.vDIMM.reading) + " V",
                this.vDIMM.getHumanReading(this.vDIMM.min) + " V",
                this.vDIMM.getHumanReading(this.vDIMM.max) + " V"));
        }

        // 12VSB
        if (v12.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "12VSB", "N/A", "N/A", "N/A"));
        } else {
            // The field is named v12, but the printed label is 12VSB, following the label in
            // fromRaw's comment.
            sb.append(String.format(formatTemplate,
                this.v12.getStatusString(false),
                "12VSB",
                this.v12.getHumanReading(this.v12.reading) + " V",
                this.v12.getHumanReading(this.v12.min) + " V",
                this.v12.getHumanReading(this.v12.max) + " V"));
        }

        // 5VCC
        if (v5CC.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "5VCC", "N/A", "N/A", "N/A"));
        } else {
            sb.append(String.format(formatTemplate,
                this.v5CC.getStatusString(false),
                "5VCC",
                this.v5CC.getHumanReading(this.v5CC.reading) + " V",
                this.v5CC.getHumanReading(this.v5CC.min) + " V",
                this.v5CC.getHumanReading(this.v5CC.max) + " V"));
        }

        // 3.3VCC
        if (v3P3.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "3.3VCC", "N/A", "N/A", "N/A"));
        } else {
            sb.append(String.format(formatTemplate,
                this.v3P3.getStatusString(false),
                "3.3VCC",
                this.v3P3.getHumanReading(this.v3P3.reading) + " V",
                this.v3P3.getHumanReading(this.v3P3.min) + " V",
                this.v3P3.getHumanReading(this.v3P3.max) + " V"));
        }

        // 5VSB
        if (v5SB.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "5VSB", "N/A", "N/A", "N/A"));
        } else {
            sb.append(String.format(formatTemplate,
                this.v5SB.getStatusString(false),
                "5VSB",
                this.v5SB.getHumanReading(this.v5SB.reading) + " V",
                this.v5SB.getHumanReading(this.v5SB.min) + " V",
                this.v5SB.getHumanReading(this.v5SB.max) + " V"));
        }

        // 3.3VSB
        if (v3P3SB.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "3.3VSB", "N/A", "N/A", "N/A"));
        } else {
            sb.append(String.format(formatTemplate,
                this.v3P3SB.getStatusString(false),
                "3.3VSB",
                this.v3P3SB.getHumanReading(this.v3P3SB.reading) + " V",
                this.v3P3SB.getHumanReading(this.v3P3SB.min) + " V",
                this.v3P3SB.getHumanReading(this.v3P3SB.max) + " V"));
        }

        // 1.2V BMC
        if (p1v2.reading == 0) {
            // Printed before the 1.5V PCH row even though its record is decoded later, at offset
            // 216.
            sb.append(String.format(formatTemplate, "N/A", "1.2V BMC", "N/A", "N/A", "N/A"));
        } else {
            sb.append(String.format(formatTemplate,
                this.p1v2.getStatusString(false),
                "1.2V BMC",
                this.p1v2.getHumanReading(this.p1v2.reading) + " V",
                this.p1v2.getHumanReading(this.p1v2.min) + " V",
                this.p1v2.getHumanReading(this.p1v2.max) + " V"));
        }

        // 1.5V PCH
        if (p1v5.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "1.5V PCH", "N/A", "N/A", "N/A"));
        } else {
            sb.append(String.format(formatTemplate,
                this.p1v5.getStatusString(false),
                "1.5V PCH",
                this.p1v5.getHumanReading(this.p1v5.reading) + " V",
                this.p1v5.getHumanReading(this.p1v5.min) + " V",
                this.p1v5.getHumanReading(this.p1v5.max) + " V"));
        }
        // 1.05V PCH
        if (p1v05.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "1.05V PCH", "N/A", "N/A", "N/A"));
        } else {
            sb.append(String.format(formatTemplate,
                this.p1v05.getStatusString(false),
                "1.05V PCH",
                this.p1v05.getHumanReading(this.p1v05.reading) + " V",
                this.p1v05.getHumanReading(this.p1v05.min) + " V",
                this.p1v05.getHumanReading(this.p1v05.max) + " V"));
        }

        // VBAT
        if (vBAT.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "VBAT", "N/A", "N/A", "N/A"));
        } else {
            // VBAT shows the sensor's own status only when that text contains "Lower". Any other
            // status text is replaced by Normal. The max column is fixed to N/A, so vBAT.max is
            // never printed.
            sb.append(String.format(formatTemplate,
                    vBAT.getStatusString(false).contains("Lower") ? this.vBAT.getStatusString(false) : "Normal",
                    "VBAT",
                    this.vBAT.getHumanReading(vBAT.reading) + " V",
                    this.vBAT.getHumanReading(vBAT.min) + " V", "N/A"));
        }
        
        //watchdog
        if (this.watchdog.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "Watchdog", "N/A", "N/A", "N/A"));
        } else {
            // The watchdog status column is always Normal. The reading column comes from the
            // inherited getWatchDogStatus applied to the raw reading rather than from
            // getHumanReading, and both limit columns are N/A.
            sb.append(String.format(formatTemplate, "Normal", "Watchdog", getWatchDogStatus(watchdog.reading), "N/A", "N/A"));
        }
        if (this.pwr.reading == 0) {
            sb.append(String.format(formatTemplate, "N/A", "PW Consumption", "N/A", "N/A", "N/A"));
        } else {
            // Power shows only its converted reading, in watts. Status is fixed to Normal and
            // neither min nor max is printed.
            sb.append(String.format(formatTemplate, "Normal", "PW Consumption", pwr.getHumanReading(pwr.reading)+" W", "N/A", "N/A"));
        }

        // The result is the 20 appended rows joined as they are. Any separation between rows comes
        // from formatTemplate itself.
        return sb.toString();
    }

}

/*
 * Decodes one fixed-size motherboard sensor record for a blade into temperature and voltage fields
 * and grades each reading against fixed limits. fromRaw fills the fields from byte offsets. The
 * *Formula getters scale voltage bytes into volts. The check* methods turn a reading into 0
 * (within limits), 1 (out of range) or 2 (the special cases described at each check).
 * generateFailureReport, toFormatedString and getTemperatures each run those checks and turn the
 * results into failure entries, a text table or temperature records. The isPECI byte decides
 * whether the remote temperatures are labelled as two whole-CPU readings or four per-core
 * readings.
 */
package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;

import java.util.ArrayList;

public class MB_B7DBE_SensorEntity extends AbstractMBSensorEntity {
    /**
     * Holds the same array passed to the last successful fromRaw, not a copy, so toString's RAW
     * line also shows bytes 18 to 26, which no field decodes; it stays null until fromRaw
     * succeeds.
     */
    protected byte[] raw;
    /**
     * Each byte field below holds the undecoded signed value from its offset in the record;
     * temperatures are compared as they stand, and voltages are scaled by the matching *Formula
     * getter.
     */
    protected byte pollCount;
    protected byte isPECI;
    protected byte remoteCPU1Temp;
    protected byte remoteCPU2Temp;
    protected byte remoteCPU3Temp;
    protected byte remoteCPU4Temp;
    protected byte systemTemp;
    protected byte cpu1CoreVoltage;
    protected byte cpu2CoreVoltage;
    protected byte v1p2;
    protected byte v1p8;
    protected byte v1p5;
    protected byte v3p3;
    protected byte v12;
    protected byte v5;
    protected byte v5sb;
    protected byte batteryVoltage;
    protected byte cpuTempHighLimit;
    protected byte systemTempHighLimit;
    /**
     * checkDIMMTemp compares against the literal 85 rather than this constant, so the two have to
     * be kept equal by hand.
     */
    public static final byte DIMM_TEMP_HIGH_LIMIT = 85;

    /**
     * Display names used by getTemperatures; generateFailureReport and toFormatedString spell the
     * same strings as literals, so renaming a constant changes only getTemperatures output.
     */
    public static final String CPU1 = "CPU1 Temp";
    public static final String CPU2 = "CPU2 Temp";
    public static final String CPU1_CORE_A = "CPU1 Core A Temp";
    public static final String CPU1_CORE_B = "CPU1 Core B Temp";
    public static final String CPU2_CORE_A = "CPU2 Core A Temp";
    public static final String CPU2_CORE_B = "CPU2 Core B Temp";
    public static final String SYSTEM_TEMP = "System Temp";
    public static final String CPU1_VOLTAGE = "CPU1 Vcore";
    public static final String CPU2_VOLTAGE = "CPU2 Vcore";
    public static final String CPU_VTT = "CPU VTT";
    public static final String V1P2 = "1.2V";
    public static final String V1P5 = "1.5V";
    public static final String V1P8 = "Memory Voltage";
    public static final String V3P3 = "3.3V";
    public static final String V12 = "12V";
    public static final String V5 = "5V";
    public static final String V5SB = "5VSB";
    public static final String BATTERY_VOLTAGE = "VBAT";

    /**
     * Dumps every decoded field as hex, followed in parentheses by the signed byte for
     * temperatures or the scaled volts for voltages, then the whole raw array; a cpu1CoreVoltage
     * byte of 150 shows about 1.2 in the parentheses.
     */
    public String toString() {
        return new StringBuffer().append(
            "\npollCount = 0x" + ByteUtility.byteToHex(this.pollCount)
        ).append(
            "\nflag = 0x" + ByteUtility.byteToHex(this.flag)
        ).append(
            "\nisPECI = 0x" + ByteUtility.byteToHex(this.isPECI)
        ).append(
            "\nremoteCPU1Temp = 0x" + ByteUtility.byteToHex(this.remoteCPU1Temp) + "(" + getRemoteCPU1Temp() + ")"
        ).append(
            "\nremoteCPU2Temp = 0x" + ByteUtility.byteToHex(this.remoteCPU2Temp) + "(" + getRemoteCPU2Temp() + ")"
        ).append(
            "\nremoteCPU3Temp = 0x" + ByteUtility.byteToHex(this.remoteCPU3Temp) + "(" + getRemoteCPU3Temp() + ")"
        ).append(
            "\nremoteCPU4Temp = 0x" + ByteUtility.byteToHex(this.remoteCPU4Temp) + "(" + getRemoteCPU4Temp() + ")"
        ).append(
            "\nsystemTemp = 0x" + ByteUtility.byteToHex(this.systemTemp) + "(" + getSystemTemp() + ")"
        ).append(
            "\ncpu1CoreVoltage = 0x" + ByteUtility.byteToHex(this.cpu1CoreVoltage) + "(" + getCpu1CoreVoltageFormula() + ")"
        ).append(
            "\ncpu2CoreVoltage = 0x" + ByteUtility.byteToHex(this.cpu2CoreVoltage) + "(" + getCpu2CoreVoltageFormula() + ")"
        ).append(
            "\nv1p2 = 0x" + ByteUtility.byteToHex(this.v1p2) + "(" + getV1p2Formula() + ")"
        ).append(
            "\nv1p8 = 0x" + ByteUtility.byteToHex(this.v1p8) + "(" + getV1p8Formula() + ")"
        ).append(
            "\nv1p5 = 0x" + ByteUtility.byteToHex(this.v1p5) + "(" + getV1p5Formula() + ")"
        ).append(
            "\nv3p3 = 0x" + ByteUtility.byteToHex(this.v3p3) + "(" + getV3p3Formula() + ")"
        ).append(
            "\nv12 = 0x" + ByteUtility.byteToHex(this.v12) + "(" + getV12Formula() + ")"
        ).append(
            "\nv5 = 0x" + ByteUtility.byteToHex(this.v5) + "(" + getV5Formula() + ")"
        ).append(
            "\nv5sb = 0x" + ByteUtility.byteToHex(this.v5sb) + "(" + getV5sbFormula() + ")"
        ).append(
            "\nbatteryVoltage = 0x" + ByteUtility.byteToHex(this.batteryVoltage) + "(" + getBatteryVoltageFormula() + ")"
        ).append(
            "\nRAW =" + ByteUtility.bytesToHex(this.raw)
        ).toString();
    }

    /**
     * Accepts only an array of exactly BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE bytes and
     * returns false for any other length, leaving every field unchanged; a null array throws
     * NullPointerException at the length test. Offsets 0 to 17 map one-to-one to fields, 18 to 26
     * are skipped, and 27 and 28 are read as well, so the expected size has to exceed 28 or an
     * ArrayIndexOutOfBoundsException follows.
     */
    public boolean fromRaw(byte[] data) {
        if (data.length != BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE) {
            return false;
        }
        this.pollCount = data[0];
        this.flag = data[1];
        this.isPECI = data[2];
        this.remoteCPU1Temp = data[3];
        this.remoteCPU2Temp = data[4];
        this.remoteCPU3Temp = data[5];
        this.remoteCPU4Temp = data[6];
        this.systemTemp = data[7];
        this.cpu1CoreVoltage = data[8];
        this.cpu2CoreVoltage = data[9];
        this.v1p2 = data[10];
        this.v1p8 = data[11];
        this.v1p5 = data[12];
        this.v3p3 = data[13];
        this.v12 = data[14];
        this.v5 = data[15];
        this.v5sb = data[16];
        this.batteryVoltage = data[17];
        this.cpuTempHighLimit = data[27];
        this.systemTempHighLimit = data[28];
        // Stored by reference: later writes to the caller's array show up in toString's RAW line
        // but not in the fields already copied above.
        this.raw = data;
        return true;
    }

    /**
     * Setters overwrite single fields without touching raw, so toString's RAW line can then
     * disagree with the decoded values; toFormatedString uses the core-voltage setters to zero
     * readings.
     */
    public void setPollCount(byte pollCount) {
        this.pollCount = pollCount;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setIsPECI(byte isPECI) {
        this.isPECI = isPECI;
    }

    public void setRemoteCPU1Temp(byte remoteCPU1Temp) {
        this.remoteCPU1Temp = remoteCPU1Temp;
    }

    public void setRemoteCPU2Temp(byte remoteCPU2Temp) {
        this.remoteCPU2Temp = remoteCPU2Temp;
    }

    public void setRemoteCPU3Temp(byte remoteCPU3Temp) {
        this.remoteCPU3Temp = remoteCPU3Temp;
    }

    public void setRemoteCPU4Temp(byte remoteCPU4Temp) {
        this.remoteCPU4Temp = remoteCPU4Temp;
    }

    public void setSystemTemp(byte systemTemp) {
        this.systemTemp = systemTemp;
    }

    public void setCpu1CoreVoltage(byte cpu1CoreVoltage) {
        this.cpu1CoreVoltage = cpu1CoreVoltage;
    }

    public void setCpu2CoreVoltage(byte cpu2CoreVoltage) {
        this.cpu2CoreVoltage = cpu2CoreVoltage;
    }

    public void setV1p2(byte v1p2) {
        this.v1p2 = v1p2;
    }

    public void setV1p8(byte v1p8) {
        this.v1p8 = v1p8;
    }

    public void setV1p5(byte v1p5) {
        this.v1p5 = v1p5;
    }

    public void setV3p3(byte v3p3) {
        this.v3p3 = v3p3;
    }

    public void setV12(byte v12) {
        this.v12 = v12;
    }

    public void setV5(byte v5) {
        this.v5 = v5;
    }

    public void setV5sb(byte v5sb) {
        this.v5sb = v5sb;
    }

    public void setBatteryVoltage(byte batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    /**
     * Getters return the raw signed byte; for voltages, the matching *Formula getter gives volts.
     */
    public byte getPollCount() {
        return this.pollCount;
    }

    public byte getFlag() {
        return this.flag;
    }

    public byte getIsPECI() {
        return this.isPECI;
    }

    public byte getRemoteCPU1Temp() {
        return this.remoteCPU1Temp;
    }

    public byte getRemoteCPU2Temp() {
        return this.remoteCPU2Temp;
    }

    public byte getRemoteCPU3Temp() {
        return this.remoteCPU3Temp;
    }

    public byte getRemoteCPU4Temp() {
        return this.remoteCPU4Temp;
    }

    public byte getSystemTemp() {
        return this.systemTemp;
    }

    public byte getCpu1CoreVoltage() {
        return this.cpu1CoreVoltage;
    }

    /**
     * Masks with 0xFF so the byte reads as 0 to 255 before scaling at 8 mV per step; a byte of 150
     * gives about 1.2 V, and the signed byte -106 also gives 150 after the mask. The largest
     * possible result is 255 times 0.008, about 2.04 V.
     */
    public double getCpu1CoreVoltageFormula() {
        return (this.cpu1CoreVoltage & 0xFF) * 0.008D;
    }

    public byte getCpu2CoreVoltage() {
        return this.cpu2CoreVoltage;
    }

    public double getCpu2CoreVoltageFormula() {
        return (this.cpu2CoreVoltage & 0xFF) * 0.008D;
    }

    public byte getV1p2() {
        return this.v1p2;
    }

    public double getV1p2Formula() {
        return (this.v1p2 & 0xFF) * 0.008D;
    }

    public byte getV1p8() {
        return this.v1p8;
    }

    /**
     * Uses a 16 mV step: 0x70 (112) gives about 1.79 V, inside the 1.34 to 1.98 V limits.
     */
    public double getV1p8Formula() {
        return (this.v1p8 & 0xFF) * 0.016D;
    }

    public byte getV1p5() {
        return this.v1p5;
    }

    public double getV1p5Formula() {
        return (this.v1p5 & 0xFF) * 0.016D;
    }

    public byte getV3p3() {
        return this.v3p3;
    }

    /**
     * 0xCE (206) times 0.016 gives about 3.30 V, between the 2.96 and 3.63 V limits.
     */
    public double getV3p3Formula() {
        return (this.v3p3 & 0xFF) * 0.016D;
    }

    public byte getV12() {
        return this.v12;
    }

    /**
     * Multiplying by 0.008 and then dividing by one twelfth equals a step of 0.096 V; a byte of
     * 125 gives 1.0, then 12.0 V, inside the 10.75 to 13.25 V limits.
     */
    public double getV12Formula() {
        return (this.v12 & 0xFF) * 0.008D / 0.08333333333333333D;
    }

    public byte getV5() {
        return this.v5;
    }

    /**
     * 24 mV per step: 0xD0 (208) gives about 4.99 V; the top byte 255 gives 6.12 V, above the 5.5
     * V high limit.
     */
    public double getV5Formula() {
        return (this.v5 & 0xFF) * 0.024D;
    }

    public byte getV5sb() {
        return this.v5sb;
    }

    public double getV5sbFormula() {
        return (this.v5sb & 0xFF) * 0.024D;
    }

    public byte getBatteryVoltage() {
        return this.batteryVoltage;
    }

    /**
     * Same 16 mV step and same limits as the 3.3 V rail: 0xBC (188) gives about 3.01 V, just above
     * the 2.96 V low limit.
     */
    public double getBatteryVoltageFormula() {
        return (this.batteryVoltage & 0xFF) * 0.016D;
    }

    /**
     * Prints a freshly constructed entity, so every decoded byte shows as zero and fromRaw has not
     * yet set the raw array.
     */
    public static void main(String[] args) {
        MB_B7DBE_SensorEntity entity = new MB_B7DBE_SensorEntity();

        System.out.println(entity.toString());
    }

    /**
     * Returns 2 when the byte equals -127 (0x81), 1 when the signed byte reaches the limit of 95,
     * and 0 otherwise; 0x5F (95) already gives 1 and 0x5E (94) gives 0. The next three methods
     * apply the same rule to the other remote readings.
     */
    public int checkRemoteCPU1Temp() {
        if (getRemoteCPU1Temp() == -127) {
            return 2;
        }
        if (getRemoteCPU1Temp() >= getRemoteCPU1TempHighLimit()) {
            return 1;
        }
        return 0;
    }

    public int checkRemoteCPU2Temp() {
        if (getRemoteCPU2Temp() == -127) {
            return 2;
        }

        if (getRemoteCPU2Temp() >= getRemoteCPU2TempHighLimit()) {
            return 1;
        }
        return 0;
    }

    public int checkRemoteCPU3Temp() {
        if (getRemoteCPU3Temp() == -127) {
            return 2;
        }
        if (getRemoteCPU3Temp() >= getRemoteCPU3TempHighLimit()) {
            return 1;
        }
        return 0;
    }

    public int checkRemoteCPU4Temp() {
        if (getRemoteCPU4Temp() == -127) {
            return 2;
        }

        if (getRemoteCPU4Temp() >= getRemoteCPU4TempHighLimit()) {
            return 1;
        }
        return 0;
    }

    /**
     * Has no -127 case, so it returns only 0 or 1; a byte of 85 or more, compared as a signed
     * value, gives 1.
     */
    public int checkSystemTemp() {
        if (getSystemTemp() >= getSystemTempHighLimit()) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns 2 before looking at the voltage when CPU1's temperature byte is -127, and also when
     * the voltage byte is 0, the only byte that scales to 0.0. Both limits count as failures:
     * exactly 0.92 or 1.38 V returns 1, while about 1.2 V from byte 150 returns 0.
     */
    public int checkCpu1CoreVoltage() {
        if (getRemoteCPU1Temp() == -127) {
            return 2;
        }
        if (getCpu1CoreVoltageFormula() == 0.0D) {
            return 2;
        }
        if ((getCpu1CoreVoltageFormula() <= getCpu1CoreVoltageLowLimit()) || (getCpu1CoreVoltageFormula() >= getCpu1CoreVoltageHighLimit())) {
            return 1;
        }
        return 0;
    }

    /**
     * The temperature that gates this check depends on isPECI: with a positive isPECI it is
     * remoteCPU2Temp (CPU2's whole-CPU reading), otherwise remoteCPU3Temp (CPU2 core A), matching
     * the labels in generateFailureReport. isPECI is compared as a signed value, so a byte of 0x80
     * or more takes the per-core branch.
     */
    public int checkCpu2CoreVoltage() {
        if (getIsPECI() > 0) {
            if (getRemoteCPU2Temp() == -127) {
                return 2;
            }
        } else if (getRemoteCPU3Temp() == -127) {
            return 2;
        }
        if (getCpu2CoreVoltageFormula() == 0.0D) {
            return 2;
        }
        if ((getCpu2CoreVoltageFormula() <= getCpu2CoreVoltageLowLimit()) || (getCpu2CoreVoltageFormula() >= getCpu2CoreVoltageHighLimit())) {
            return 1;
        }
        return 0;
    }

    /**
     * Grades the same v1p2 reading as checkCPUVTT, but against the 1.08 to 1.32 V limits instead
     * of 0.99 to 1.32 V.
     */
    public int checkV1p2() {
        if (getV1p2Formula() == 0.0D) {
            return 2;
        }
        if ((getV1p2Formula() <= getV1p2LowLimit()) || (getV1p2Formula() >= getV1p2HighLimit())) {
            return 1;
        }
        return 0;
    }

    /**
     * The CPU VTT row reads the v1p2 byte in 8 mV steps: byte 124 (about 0.992 V) is the lowest in
     * range, and byte 123 (0.984 V) returns 1.
     */
    public int checkCPUVTT() {
        if (getV1p2Formula() == 0.0D) {
            return 2;
        }
        if ((getV1p2Formula() <= getCPUVTTLowLimit()) || (getV1p2Formula() >= getCPUVTTHighLimit())) {
            return 1;
        }
        return 0;
    }

    public int checkV1p5() {
        if (getV1p5Formula() == 0.0D) {
            return 2;
        }
        if ((getV1p5Formula() <= getV1p5LowLimit()) || (getV1p5Formula() >= getV1p5HighLimit())) {
            return 1;
        }
        return 0;
    }

    public int checkV1p8() {
        if (getV1p8Formula() == 0.0D) {
            return 2;
        }
        if ((getV1p8Formula() <= getV1p8LowLimit()) || (getV1p8Formula() >= getV1p8HighLimit())) {
            return 1;
        }
        return 0;
    }

    public int checkV3p3() {
        if (getV3p3Formula() == 0.0D) {
            return 2;
        }
        if ((getV3p3Formula() <= getV3p3LowLimit()) || (getV3p3Formula() >= getV3p3HighLimit())) {
            return 1;
        }
        return 0;
    }

    /**
     * A byte of 0 returns 2; byte 125 gives 12.0 V and returns 0, and byte 112 gives about 10.75 V
     * and still returns 0, while byte 111 gives about 10.66 V and returns 1.
     */
    public int checkV12() {
        if (getV12Formula() == 0.0D) {
            return 2;
        }
        if ((getV12Formula() <= getV12LowLimit()) || (getV12Formula() >= getV12HighLimit())) {
            return 1;
        }
        return 0;
    }

    public int checkV5() {
        if (getV5Formula() == 0.0D) {
            return 2;
        }
        if ((getV5Formula() <= getV5LowLimit()) || (getV5Formula() >= getV5HighLimit())) {
            return 1;
        }
        return 0;
    }

    public int checkV5sb() {
        if (getV5sbFormula() == 0.0D) {
            return 2;
        }
        if ((getV5sbFormula() <= getV5sbLowLimit()) || (getV5sbFormula() >= getV5sbHighLimit())) {
            return 1;
        }
        return 0;
    }

    /**
     * The battery shares the 3.3 V rail's scale and limits, so one byte value grades the same way
     * in both checks.
     */
    public int checkBatteryVoltage() {
        if (getBatteryVoltageFormula() == 0.0D) {
            return 2;
        }
        if ((getBatteryVoltageFormula() <= getBatteryVoltageLowLimit()) || (getBatteryVoltageFormula() >= getBatteryVoltageHighLimit())) {
            return 1;
        }
        return 0;
    }

    /**
     * Every entry built here has level 2, the current time, the blade as its source object and the
     * same detail text; nodeNumber is zero-based in the source label, so node 0 becomes "Blade 1".
     */
    protected FailureEntity generateBladeSensorFailure(BladeEntity blade, int nodeNumber, String sensor) {
        FailureEntity failureEntity = new FailureEntity();
        failureEntity.setLevel(2);
        failureEntity.setCurrentDataTime();
        failureEntity.setSourceObject(blade);
        failureEntity.setSource("Blade " + (nodeNumber + 1));
        failureEntity.setFailureItem(sensor);
        failureEntity.setFailureDetail("Reading out of range");
        return failureEntity;
    }

    /**
     * Returns an empty list unless the flag byte is exactly 1; otherwise it adds one failure for
     * each check that returns 1, and statuses 0 and 2 add nothing. The untyped list holds
     * FailureEntity objects in check order.
     */
    public ArrayList generateFailureReport(BladeEntity blade, int nodeNumber) {
        ArrayList result = new ArrayList();

        if (getFlag() != 1) {
            return result;
        }

        // With a positive isPECI, the first two remote readings are whole-CPU temperatures;
        // otherwise they are CPU1's cores A and B.
        if (checkRemoteCPU1Temp() == 1) {
            if (getIsPECI() > 0)
            	result.add(generateBladeSensorFailure(blade, nodeNumber, "CPU1 Temp"));
            else {
            	result.add(generateBladeSensorFailure(blade, nodeNumber, "CPU1 Core A Temp"));
            }
        }
        if (checkRemoteCPU2Temp() == 1) {
        	if (getIsPECI() > 0)
        		result.add(generateBladeSensorFailure(blade, nodeNumber, "CPU2 Temp"));
        	else {
        		result.add(generateBladeSensorFailure(blade, nodeNumber, "CPU1 Core B Temp"));
        	}
        }
        // Remote readings 3 and 4 are reported only when isPECI is exactly 0.
        if ((checkRemoteCPU3Temp() == 1) &&
                (getIsPECI() == 0)) {
            result.add(generateBladeSensorFailure(blade, nodeNumber, "CPU2 Core A Temp"));
        }
        if ((checkRemoteCPU4Temp() == 1) &&
                (getIsPECI() == 0)) {
            result.add(generateBladeSensorFailure(blade, nodeNumber, "CPU2 Core B Temp"));
        }
        if (checkSystemTemp() == 1) {
            result.add(generateBladeSensorFailure(blade, nodeNumber, "System Temp"));
        }
        if (checkCpu1CoreVoltage() == 1) {
            result.add(generateBladeSensorFailure(blade, nodeNumber, "CPU1 Vcore"));
        }
        if (checkCpu2CoreVoltage() == 1) {
            result.add(generateBladeSensorFailure(blade, nodeNumber, "CPU2 Vcore"));
        }
        // The CPU VTT failure is driven by the v1p2 byte, and no separate 1.2V entry is produced.
        if (checkCPUVTT() == 1) {
            result.add(generateBladeSensorFailure(blade, nodeNumber, "CPU VTT"));
        }
        if (checkV1p5() == 1) {
            result.add(generateBladeSensorFailure(blade, nodeNumber, "1.5V"));
        }
        if (checkV1p8() == 1) {
            result.add(generateBladeSensorFailure(blade, nodeNumber, "Memory Voltage"));
        }
        if (checkV3p3() == 1) {
            result.add(generateBladeSensorFailure(blade, nodeNumber, "3.3V"));
        }
        if (checkV12() == 1) {
            result.add(generateBladeSensorFailure(blade, nodeNumber, "12V"));
        }
        if (checkV5() == 1) {
            result.add(generateBladeSensorFailure(blade, nodeNumber, "5V"));
        }
        if (checkV5sb() == 1) {
            result.add(generateBladeSensorFailure(blade, nodeNumber, "5VSB"));
        }
        if (checkBatteryVoltage() == 1) {
            result.add(generateBladeSensorFailure(blade, nodeNumber, "VBAT"));
        }

        return result;
    }

    /**
     * Replaces the formatedString buffer on each call, so earlier output is discarded; each row
     * goes through addRaw with the check status, label, reading and limits, and temperatures show
     * N/A as their low limit.
     */
    public String toFormatedString() {
        this.formatedString = new StringBuffer();

        this.formatedString.append(
                String.format(this.formatTemplate, new Object[]{"Status", "Sensor", "Reading", "Low Limit", "High Limit"}));
        this.formatedString.append(
                String.format(this.formatTemplate, new Object[]{"------", "------", "-------", "---------", "----------"}));

        if (getIsPECI() > 0) {
            addRaw(checkRemoteCPU1Temp(), "CPU1 Temp", showCandF(getRemoteCPU1Temp()), "N/A", showCandF(getRemoteCPU1TempHighLimit()) + "");
            addRaw(checkRemoteCPU2Temp(), "CPU2 Temp", showCandF(getRemoteCPU2Temp()), "N/A", showCandF(getRemoteCPU2TempHighLimit()) + "");
        } else {
            addRaw(checkRemoteCPU1Temp(), "CPU1 Core A Temp", showCandF(getRemoteCPU1Temp()), "N/A", showCandF(getRemoteCPU1TempHighLimit()) + "");
            addRaw(checkRemoteCPU2Temp(), "CPU1 Core B Temp", showCandF(getRemoteCPU2Temp()), "N/A", showCandF(getRemoteCPU2TempHighLimit()) + "");
            addRaw(checkRemoteCPU3Temp(), "CPU2 Core A Temp", showCandF(getRemoteCPU3Temp()), "N/A", showCandF(getRemoteCPU3TempHighLimit()) + "");
            addRaw(checkRemoteCPU4Temp(), "CPU2 Core B Temp", showCandF(getRemoteCPU4Temp()), "N/A", showCandF(getRemoteCPU4TempHighLimit()) + "");
        }

        addRaw(checkSystemTemp(), "System Temp", showCandF(getSystemTemp()), "N/A", showCandF(getSystemTempHighLimit()) + "");
        // Zeroing a core voltage when its CPU's temperature byte is -127 makes the Vcore row show
        // a 0 reading; the check already returns 2 in that case. The write stays on this object,
        // so later toString output, voltage getters and reports see 0, and the original byte
        // survives only in raw.
        if (getIsPECI() > 0) {
            if (getRemoteCPU1Temp() == -127) {
                setCpu1CoreVoltage((byte) 0);
            }
            if (getRemoteCPU2Temp() == -127)
                setCpu2CoreVoltage((byte) 0);
        } else {
            if (getRemoteCPU1Temp() == -127) {
                setCpu1CoreVoltage((byte) 0);
            }
            if (getRemoteCPU3Temp() == -127) {
                setCpu2CoreVoltage((byte) 0);
            }
        }
        addRaw(checkCpu1CoreVoltage(), "CPU1 Vcore", d2StrV(getCpu1CoreVoltageFormula()), d2StrV(getCpu1CoreVoltageLowLimit()), d2StrV(getCpu1CoreVoltageHighLimit()));
        addRaw(checkCpu2CoreVoltage(), "CPU2 Vcore", d2StrV(getCpu2CoreVoltageFormula()), d2StrV(getCpu2CoreVoltageLowLimit()), d2StrV(getCpu2CoreVoltageHighLimit()));
        addRaw(checkCPUVTT(), "CPU VTT", d2StrV(getV1p2Formula()), d2StrV(getCPUVTTLowLimit()), d2StrV(getCPUVTTHighLimit()));
        addRaw(checkV1p5(), "1.5V", d2StrV(getV1p5Formula()), d2StrV(getV1p5LowLimit()), d2StrV(getV1p5HighLimit()));
        addRaw(checkV1p8(), "Memory Voltage", d2StrV(getV1p8Formula()), d2StrV(getV1p8LowLimit()), d2StrV(getV1p8HighLimit()));
        addRaw(checkV3p3(), "3.3V", d2StrV(getV3p3Formula()), d2StrV(getV3p3LowLimit()), d2StrV(getV3p3HighLimit()));
        addRaw(checkV12(), "12V", d2StrV(getV12Formula()), d2StrV(getV12LowLimit()), d2StrV(getV12HighLimit()));
        addRaw(checkV5(), "5V", d2StrV(getV5Formula()), d2StrV(getV5LowLimit()), d2StrV(getV5HighLimit()));
        addRaw(checkV5sb(), "5VSB", d2StrV(getV5sbFormula()), d2StrV(getV5sbLowLimit()), d2StrV(getV5sbHighLimit()));
        addRaw(checkBatteryVoltage(), "VBAT", d2StrV(getBatteryVoltageFormula()), d2StrV(getBatteryVoltageLowLimit()), d2StrV(getBatteryVoltageHighLimit()));
        return this.formatedString.toString();
    }

    /**
     * Builds the temperature rows of toFormatedString as TemperatureData records, using the name
     * constants and leaving the voltage fields untouched; a positive isPECI gives three records,
     * and any other value gives five.
     */
    public ArrayList<TemperatureData> getTemperatures() {
        ArrayList<TemperatureData> temperatureDatas = new ArrayList<>();
        if (getIsPECI() > 0) {
            temperatureDatas.add(createTemperatureData(checkRemoteCPU1Temp(),
                    CPU1, showCandF(getRemoteCPU1Temp()), "N/A", showCandF(getRemoteCPU1TempHighLimit()) + ""));
            temperatureDatas.add(createTemperatureData(checkRemoteCPU2Temp(),
                    CPU2, showCandF(getRemoteCPU2Temp()), "N/A", showCandF(getRemoteCPU2TempHighLimit()) + ""));
        } else {
            temperatureDatas.add(createTemperatureData(checkRemoteCPU1Temp(),
                    CPU1_CORE_A, showCandF(getRemoteCPU1Temp()), "N/A", showCandF(getRemoteCPU1TempHighLimit()) + ""));
            temperatureDatas.add(createTemperatureData(checkRemoteCPU2Temp(),
                    CPU1_CORE_B, showCandF(getRemoteCPU2Temp()), "N/A", showCandF(getRemoteCPU2TempHighLimit()) + ""));
            temperatureDatas.add(createTemperatureData(checkRemoteCPU3Temp(),
                    CPU2_CORE_A, showCandF(getRemoteCPU3Temp()), "N/A", showCandF(getRemoteCPU3TempHighLimit()) + ""));
            temperatureDatas.add(createTemperatureData(checkRemoteCPU4Temp(),
                    CPU2_CORE_B, showCandF(getRemoteCPU4Temp()), "N/A", showCandF(getRemoteCPU4TempHighLimit()) + ""));
        }
        temperatureDatas.add(createTemperatureData(checkSystemTemp(),
                SYSTEM_TEMP, showCandF(getSystemTemp()), "N/A", showCandF(getSystemTempHighLimit()) + ""));
        return temperatureDatas;
    }

    /**
     * Takes a DIMM temperature byte from the caller, unlike the other checks; 0 returns 2, and the
     * byte is read as unsigned, so 0x55 (85) and above, including 0xFF, return 1 while 0x54
     * returns 0.
     */
    public int checkDIMMTemp(byte temp) {
        if (temp == 0) {
            return 2;
        }
        if ((temp & 0xFF) >= 85) {
            return 1;
        }
        return 0;
    }

    /**
     * Limit getters return fixed values; they are public and non-final, so a subclass can override
     * them, and the voltage, CPU and system temperature checks read their limits only through
     * them.
     */
    public double getBatteryVoltageHighLimit() {
        return 3.63D;
    }

    public double getBatteryVoltageLowLimit() {
        return 2.96D;
    }

    public double getCPUVTTHighLimit() {
        return 1.32D;
    }

    public double getCPUVTTLowLimit() {
        return 0.99D;
    }

    public double getCpu1CoreVoltageHighLimit() {
        return 1.38D;
    }

    public double getCpu1CoreVoltageLowLimit() {
        return 0.92D;
    }

    public double getCpu2CoreVoltageHighLimit() {
        return 1.38D;
    }

    public double getCpu2CoreVoltageLowLimit() {
        return 0.92D;
    }

    /**
     * The four remote CPU limits are all 95 and are compared with the signed reading byte; the
     * system limit is 85.
     */
    public byte getRemoteCPU1TempHighLimit() {
        return 95;
    }

    public byte getRemoteCPU2TempHighLimit() {
        return 95;
    }

    public byte getRemoteCPU3TempHighLimit() {
        return 95;
    }

    public byte getRemoteCPU4TempHighLimit() {
        return 95;
    }

    public byte getSystemTempHighLimit() {
        return 85;
    }

    public double getV12HighLimit() {
        return 13.25D;
    }

    public double getV12LowLimit() {
        return 10.75D;
    }

    public double getV1p2HighLimit() {
        return 1.32D;
    }

    public double getV1p2LowLimit() {
        return 1.08D;
    }

    public double getV1p5HighLimit() {
        return 1.65D;
    }

    public double getV1p5LowLimit() {
        return 1.34D;
    }

    public double getV1p8HighLimit() {
        return 1.98D;
    }

    public double getV1p8LowLimit() {
        return 1.34D;
    }

    /**
     * The 3.3V and VBAT checks both use 2.96 to 3.63 V, and 5V and 5VSB both use 4.49 to 5.5 V.
     */
    public double getV3p3HighLimit() {
        return 3.63D;
    }

    public double getV3p3LowLimit() {
        return 2.96D;
    }

    public double getV5HighLimit() {
        return 5.5D;
    }

    public double getV5LowLimit() {
        return 4.49D;
    }

    public double getV5sbHighLimit() {
        return 5.5D;
    }

    public double getV5sbLowLimit() {
        return 4.49D;
    }
}

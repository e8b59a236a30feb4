/*
 * Decodes a motherboard sensor frame for another board variant. It reuses the parent's fields for
 * temperatures and most rails, and adds two CPU DIMM rails and a 3.3VSB rail. fromRaw reads its
 * own layout: bytes 0 to 14, plus the CPU and system temperature limits at bytes 27 and 28. Check
 * methods return 0, 1 or 2. generateFailureReport reports every 1, and toFormatedString and
 * getTemperatures present the same codes. Formula and limit getters are overridden here with this
 * board's scales and thresholds.
 */
package com.velvera.ipmi.blade;

import java.util.ArrayList;

public class MB_B8DTT_ACER_SensorEntity extends MB_B7DBE_SensorEntity {

    public static final String CPU1_TEMP = "CPU1 Temp";

    public static final String CPU2_TEMP = "CPU2 Temp";

    public static final String SYSTEM_TEMP1 = "System Temp";

    public static final String CPU1_DIMM_VOLTAGE = "CPU1 DIMM";

    public static final String CPU2_DIMM_VOLTAGE = "CPU2 DIMM";

    public static final String V3VSB = "3.3VSB";

    /**
     * Raw bytes for the rails only this board reports; each is read unsigned and scaled in its
     * formula getter.
     */
    private byte v3vsb;

    private byte cpu1DIMMVoltage;

    private byte cpu2DIMMVoltage;

    /**
     * Returns false with all fields unchanged when the length differs from the frame size. Bytes
     * 15 to 26 are not read. The bytes at 27 and 28 fill cpuTempHighLimit and systemTempHighLimit,
     * so those limits come from the frame rather than from constants.
     */
    public boolean fromRaw(byte[] data) {
        if (data.length != BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE) {
            return false;
        }
        pollCount = data[0];
        flag = data[1];
        remoteCPU1Temp = data[2];
        remoteCPU2Temp = data[3];
        systemTemp = data[4];
        cpu1CoreVoltage = data[5];
        cpu2CoreVoltage = data[6];
        cpu1DIMMVoltage = data[7];
        cpu2DIMMVoltage = data[8];
        v1p5 = data[9];
        v3p3 = data[10];
        v3vsb = data[11];
        v5 = data[12];
        v12 = data[13];
        batteryVoltage = data[14];
        cpuTempHighLimit = data[27];
        systemTempHighLimit = data[28];

        // raw refers to the caller's array itself, not a copy.
        raw = data;
        return true;
    }

    /**
     * Returns an empty list unless the flag byte is exactly 1. Otherwise it adds one failure per
     * sensor whose check returns 1, in the same sensor order as the table, using the same names as
     * the constants above.
     */
    public ArrayList generateFailureReport(BladeEntity blade, int blade_id) {
        ArrayList failures = new ArrayList();
        if (getFlag() != 1) {
            return failures;
        }
        if (checkRemoteCPU1Temp() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "CPU1 Temp"));
        }
        if (checkRemoteCPU2Temp() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "CPU2 Temp"));
        }
        if (checkSystemTemp() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "System Temp"));
        }
        if (checkCpu1CoreVoltage() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "CPU1 Vcore"));
        }
        if (checkCpu2CoreVoltage() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "CPU2 Vcore"));
        }
        if (checkCpu1DIMMVoltage() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "CPU1 DIMM"));
        }
        if (checkCpu2DIMMVoltage() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "CPU2 DIMM"));
        }
        if (checkV1p5() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "1.5V"));
        }

        if (checkV3p3() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "3.3V"));
        }
        if (checkV3vsb() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "3.3VSB"));
        }
        if (checkV5() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "5V"));
        }
        if (checkV12() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "12V"));
        }

        if (checkBatteryVoltage() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "VBAT"));
        }

        return failures;
    }

    /**
     * Rebuilds the shared buffer on each call. Unlike getTemperatures, the CPU temperature rows
     * here go through showCandF and show their high limits.
     */
    public String toFormatedString() {
        this.formatedString = new StringBuffer();
        this.formatedString.append(String.format(this.formatTemplate, new Object[]{"Status", "Sensor", "Reading", "Low Limit", "High Limit"}));
        this.formatedString.append(String.format(this.formatTemplate, new Object[]{"------", "------", "-------", "---------", "----------"}));

        addRaw(checkRemoteCPU1Temp(), "CPU1 Temp", showCandF(getRemoteCPU1Temp()), "N/A", showCandF(getRemoteCPU1TempHighLimit()) + "");
        addRaw(checkRemoteCPU2Temp(), "CPU2 Temp", showCandF(getRemoteCPU2Temp()), "N/A", showCandF(getRemoteCPU2TempHighLimit()) + "");
        addRaw(checkSystemTemp(), "System Temp", showCandF(getSystemTemp()), "N/A", showCandF(getSystemTempHighLimit()) + "");

        // When a CPU's temperature byte is 7, its stored core voltage is overwritten with 0 before
        // the Vcore rows are written. The change stays on the object, so later formula calls also
        // see 0 until fromRaw runs again.
        if (getRemoteCPU1Temp() == 7) {
            setCpu1CoreVoltage((byte) 0);
        }
        if (getRemoteCPU2Temp() == 7) {
            setCpu2CoreVoltage((byte) 0);
        }

        addRaw(checkCpu1CoreVoltage(), "CPU1 Vcore", d2StrV(getCpu1CoreVoltageFormula()), d2StrV(getCpu1CoreVoltageLowLimit()), d2StrV(getCpu1CoreVoltageHighLimit()));
        addRaw(checkCpu2CoreVoltage(), "CPU2 Vcore", d2StrV(getCpu2CoreVoltageFormula()), d2StrV(getCpu2CoreVoltageLowLimit()), d2StrV(getCpu2CoreVoltageHighLimit()));
        addRaw(checkCpu1DIMMVoltage(), "CPU1 DIMM", d2StrV(getCpu1DIMMVoltageFormula()), d2StrV(getCpu1DIMMVoltageLowLimit()), d2StrV(getCpu1DIMMVoltageHighLimit()));
        addRaw(checkCpu2DIMMVoltage(), "CPU2 DIMM", d2StrV(getCpu2DIMMVoltageFormula()), d2StrV(getCpu2DIMMVoltageLowLimit()), d2StrV(getCpu2DIMMVoltageHighLimit()));
        addRaw(checkV1p5(), "1.5V", d2StrV(getV1p5Formula()), d2StrV(getV1p5LowLimit()), d2StrV(getV1p5HighLimit()));
        addRaw(checkV3p3(), "3.3V", d2StrV(getV3p3Formula()), d2StrV(getV3p3LowLimit()), d2StrV(getV3p3HighLimit()));
        addRaw(checkV3vsb(), "3.3VSB", d2StrV(getV3vsbFormula()), d2StrV(getV3vsbLowLimit()), d2StrV(getV3vsbHighLimit()));
        addRaw(checkV5(), "5V", d2StrV(getV5Formula()), d2StrV(getV5LowLimit()), d2StrV(getV5HighLimit()));
        addRaw(checkV12(), "12V", d2StrV(getV12Formula()), d2StrV(getV12LowLimit()), d2StrV(getV12HighLimit()));
        addRaw(checkBatteryVoltage(), "VBAT", d2StrV(getBatteryVoltageFormula()), d2StrV(getBatteryVoltageLowLimit()), d2StrV(getBatteryVoltageHighLimit()));
        return this.formatedString.toString();
    }

    /**
     * Builds three entries: the CPU rows use showCPUTempString with no limits, and the system row
     * shows its frame limit.
     */
    public ArrayList<TemperatureData> getTemperatures() {
        ArrayList temperatures = new ArrayList();
        temperatures.add(createTemperatureData(checkRemoteCPU1Temp(), "CPU1 Temp", showCPUTempString(getRemoteCPU1Temp()), "N/A", "N/A"));
        temperatures.add(createTemperatureData(checkRemoteCPU2Temp(), "CPU2 Temp", showCPUTempString(getRemoteCPU2Temp()), "N/A", "N/A"));
        temperatures.add(createTemperatureData(checkSystemTemp(), "System Temp", showCandF(getSystemTemp()), "N/A", showCandF(getSystemTempHighLimit()) + ""));
        return temperatures;
    }

    /**
     * Scales at 0.008 V per count, half the 0.016 step used by MB_B8DTG_SensorEntity. Raw 180
     * gives 1.44 V, inside the 1.2 to 1.65 V window.
     */
    public double getCpu1DIMMVoltageFormula() {
        return ((this.cpu1DIMMVoltage & 0xFF) * 0.008D);
    }

    public double getCpu2DIMMVoltageFormula() {
        return ((this.cpu2DIMMVoltage & 0xFF) * 0.008D);
    }

    /**
     * Scales at 0.024 V per count: raw 137 gives 3.288 V, inside the 2.96 to 3.63 V window checked
     * by checkV3vsb.
     */
    public double getV3vsbFormula() {
        return ((this.v3vsb & 0xFF) * 0.024D);
    }

    /**
     * v1p5, v3p3 and batteryVoltage are parent fields; these overrides apply this board's scaling
     * to them.
     */
    public double getV1p5Formula() {
        return ((this.v1p5 & 0xFF) * 0.008D);
    }

    public double getV3p3Formula() {
        return ((this.v3p3 & 0xFF) * 0.024D);
    }

    /**
     * Applies two factors: raw 125 gives 125 * 0.008 * 5.02 = 5.02 V.
     */
    public double getV5Formula() {
        return ((this.v5 & 0xFF) * 0.008D * 5.02D);
    }

    /**
     * Scales at 0.024 V per count, so raw 125 gives 3.0 V.
     */
    public double getBatteryVoltageFormula() {
        return ((this.batteryVoltage & 0xFF) * 0.024D);
    }

    /**
     * A CPU1 temperature byte of 7 returns 2 without looking at the voltage, and a formula result
     * of exactly 0.0 also returns 2. Otherwise a value at or beyond either limit returns 1, so the
     * passing window is exclusive.
     */
    public int checkCpu1CoreVoltage() {
        if (getRemoteCPU1Temp() == 7) {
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
     * Same rule as checkCpu1CoreVoltage, gated by the CPU2 temperature byte.
     */
    public int checkCpu2CoreVoltage() {
        if (getRemoteCPU2Temp() == 7) {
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
     * Unlike the Vcore checks, no temperature byte gates the DIMM checks; only a raw byte of 0
     * returns 2. Example: raw 140 gives 1.12 V, below 1.2, and returns 1.
     */
    public int checkCpu1DIMMVoltage() {
        if (getCpu1DIMMVoltageFormula() == 0.0D) {
            return 2;
        }
        if ((getCpu1DIMMVoltageFormula() <= getCpu1DIMMVoltageLowLimit()) || (getCpu1DIMMVoltageFormula() >= getCpu1DIMMVoltageHighLimit())) {
            return 1;
        }
        return 0;
    }

    public int checkCpu2DIMMVoltage() {
        if (getCpu2DIMMVoltageFormula() == 0.0D) {
            return 2;
        }
        if ((getCpu2DIMMVoltageFormula() <= getCpu2DIMMVoltageLowLimit()) || (getCpu2DIMMVoltageFormula() >= getCpu2DIMMVoltageHighLimit())) {
            return 1;
        }
        return 0;
    }

    /**
     * A raw byte of 0 returns 2. Raw 160 gives 3.84 V, above 3.63, and returns 1.
     */
    public int checkV3vsb() {
        if (getV3vsbFormula() == 0.0D) {
            return 2;
        }
        if ((getV3vsbFormula() <= getV3vsbLowLimit()) || (getV3vsbFormula() >= getV3vsbHighLimit())) {
            return 1;
        }
        return 0;
    }

    /**
     * Setters store the raw byte, not volts; the formula getters rescale it on read.
     */
    public void setCpu1DIMMVoltage(byte cpu1DIMMVoltage) {
        this.cpu1DIMMVoltage = cpu1DIMMVoltage;
    }

    public void setCpu2DIMMVoltage(byte cpu2DIMMVoltage) {
        this.cpu2DIMMVoltage = cpu2DIMMVoltage;
    }

    public void setV3vsb(byte v3vsb) {
        this.v3vsb = v3vsb;
    }

    public byte getCpu1DIMMVoltage() {
        return this.cpu1DIMMVoltage;
    }

    public byte getCpu2DIMMVoltage() {
        return this.cpu2DIMMVoltage;
    }

    public byte getV3vsb() {
        return this.v3vsb;
    }

    /**
     * Vcore low limit is lowered to 0.6 V for this board; the high limit is inherited.
     */
    public double getCpu1CoreVoltageLowLimit() {
        return 0.6D;
    }

    /**
     * DIMM window of 1.2 V to 1.65 V, the same for both CPUs and exclusive at both ends.
     */
    public double getCpu1DIMMVoltageHighLimit() {
        return 1.65D;
    }

    public double getCpu1DIMMVoltageLowLimit() {
        return 1.2D;
    }

    public double getCpu2CoreVoltageLowLimit() {
        return 0.6D;
    }

    public double getCpu2DIMMVoltageHighLimit() {
        return 1.65D;
    }

    public double getCpu2DIMMVoltageLowLimit() {
        return 1.2D;
    }

    /**
     * 3.3VSB window of 2.96 V to 3.63 V; checkV3vsb treats a value equal to either bound as a
     * failure.
     */
    public double getV3vsbHighLimit() {
        return 3.63D;
    }

    public double getV3vsbLowLimit() {
        return 2.96D;
    }
}

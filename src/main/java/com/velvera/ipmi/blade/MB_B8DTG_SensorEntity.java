/*
 * Decodes one motherboard sensor frame for a board that adds two GPU temperatures and two CPU DIMM
 * voltage rails to the fields inherited from MB_B7DBE_SensorEntity. fromRaw must run first,
 * because every check, formula, report and table method reads the fields it fills. Each check
 * method turns a reading into 0, 1 or 2. generateFailureReport reports every 1, while
 * toFormatedString and getTemperatures pass the same codes, with readings and limits, to addRaw
 * and createTemperatureData. DIMM voltages come from unsigned raw bytes times a fixed scale and
 * are compared against constant limits. GPU limits are read from the frame itself.
 */
package com.velvera.ipmi.blade;

import java.util.ArrayList;

public class MB_B8DTG_SensorEntity extends MB_B7DBE_SensorEntity {

    public static final String CPU1_DIMM_VOLTAGE = "CPU1 DIMM voltage";

    public static final String CPU2_DIMM_VOLTAGE = "CPU2 DIMM voltage";

    public static final String GPU1_TEMP = "GPU1 Temp";

    public static final String GPU2_TEMP = "GPU2 Temp";

    /**
     * Signed raw GPU temperature bytes, compared directly with gpu1TempLimit and gpu2TempLimit; no
     * scaling or masking is applied to them.
     */
    private byte gpu1Temp;

    private byte gpu2Temp;

    /**
     * Raw DIMM voltage bytes; the formula getters read them as unsigned 0..255 and scale them to
     * volts.
     */
    private byte cpu1DIMMVoltage;

    private byte cpu2DIMMVoltage;

    /**
     * Per-frame GPU thresholds taken from bytes 18 and 19, so the GPU limit can differ from one
     * poll to the next.
     */
    private byte gpu1TempLimit;

    private byte gpu2TempLimit;

    /**
     * Returns false and leaves every field unchanged when the array length differs from the
     * expected frame size. Otherwise it fills fields from fixed offsets 0 to 19, and any change to
     * the frame layout has to move these indexes.
     */
    public boolean fromRaw(byte[] data) {
        if (data.length != BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE) {
            return false;
        }
        pollCount = data[0];
        flag = data[1];
        isPECI = data[2];
        remoteCPU1Temp = data[3];
        remoteCPU2Temp = data[4];
        gpu1Temp = data[5];
        gpu2Temp = data[6];
        systemTemp = data[7];
        cpu1CoreVoltage = data[8];
        cpu2CoreVoltage = data[9];
        v1p2 = data[10];
        cpu1DIMMVoltage = data[11];
        cpu2DIMMVoltage = data[12];
        v3p3 = data[13];
        v12 = data[14];
        v5 = data[15];
        v5sb = data[16];
        batteryVoltage = data[17];
        gpu1TempLimit = data[18];
        gpu2TempLimit = data[19];
        // raw refers to the caller's array itself, so later writes to that array by the caller
        // show through it.
        raw = data;
        return true;
    }

    /**
     * Returns an empty list unless the flag byte is exactly 1. Otherwise it adds one failure per
     * sensor whose check returns 1, in the same order as the rows of toFormatedString; results 0
     * and 2 are skipped. Example: a GPU1 reading of 90 with a frame limit of 85 yields one "GPU1
     * Temp" entry.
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
        if (checkGPU1Temp() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "GPU1 Temp"));
        }
        if (checkGPU2Temp() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "GPU2 Temp"));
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
        if (checkCPUVTT() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "CPU VTT"));
        }
        if (checkCPU1DIMMVoltage() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "CPU1 DIMM voltage"));
        }
        if (checkCPU2DIMMVoltage() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "CPU2 DIMM voltage"));
        }
        if (checkV3p3() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "3.3V"));
        }
        if (checkV12() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "12V"));
        }
        if (checkV5() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "5V"));
        }
        if (checkV5sb() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "5VSB"));
        }
        if (checkBatteryVoltage() == 1) {
            failures.add(generateBladeSensorFailure(blade, blade_id, "VBAT"));
        }
        return failures;
    }

    /**
     * Returns 2 for a raw reading of exactly -127 before any limit test. It returns 0 when the
     * reading is strictly below the frame's limit and 1 otherwise, so a reading equal to the limit
     * counts as a failure. Example: reading 70 with limit 85 gives 0, and reading 85 gives 1.
     */
    public int checkGPU1Temp() {
        if (getGPU1Temp() == -127) {
            return 2;
        }
        if (getGPU1Temp() < getGPU1TempLimit()) {
            return 0;
        }
        return 1;
    }

    public byte getGPU1Temp() {
        return this.gpu1Temp;
    }

    public byte getGPU1TempLimit() {
        return this.gpu1TempLimit;
    }

    /**
     * Same rule as checkGPU1Temp, applied to the GPU2 reading and limit.
     */
    public int checkGPU2Temp() {
        if (getGPU2Temp() == -127) {
            return 2;
        }
        if (getGPU2Temp() < getGPU2TempLimit()) {
            return 0;
        }
        return 1;
    }

    public byte getGPU2Temp() {
        return this.gpu2Temp;
    }

    public byte getGPU2TempLimit() {
        return this.gpu2TempLimit;
    }

    /**
     * A CPU1 temperature byte of 7 returns 2 before the voltage is looked at, and so does a raw
     * byte of 0. Otherwise the bounds are exclusive: a value at or beyond 1.2 V or 1.65 V returns
     * 1. Example: raw byte 90 gives 90 * 0.016 = 1.44 V, which returns 0.
     */
    public int checkCPU1DIMMVoltage() {
        if (getRemoteCPU1Temp() == 7) {
            return 2;
        }
        if (getCPU1DIMMVoltageFormula() == 0.0D) {
            return 2;
        }
        if ((getCPU1DIMMVoltageFormula() <= getCPU1DIMMVoltageLowLimit()) || (getCPU1DIMMVoltageFormula() >= getCPU1DIMMVoltageHighLimit())) {
            return 1;
        }
        return 0;
    }

    /**
     * Masking with 0xFF makes the signed byte unsigned, so raw byte -1 becomes 255 and scales to
     * 4.08 V instead of a negative value.
     */
    public double getCPU1DIMMVoltageFormula() {
        return ((this.cpu1DIMMVoltage & 0xFF) * 0.016D);
    }

    /**
     * Mirrors checkCPU1DIMMVoltage, but is gated by the CPU2 temperature byte.
     */
    public int checkCPU2DIMMVoltage() {
        if (getRemoteCPU2Temp() == 7) {
            return 2;
        }
        if (getCPU2DIMMVoltageFormula() == 0.0D) {
            return 2;
        }
        if ((getCPU2DIMMVoltageFormula() <= getCPU2DIMMVoltageLowLimit()) || (getCPU2DIMMVoltageFormula() >= getCPU2DIMMVoltageHighLimit())) {
            return 1;
        }
        return 0;
    }

    public double getCPU2DIMMVoltageFormula() {
        return ((this.cpu2DIMMVoltage & 0xFF) * 0.016D);
    }

    /**
     * Rebuilds the shared formatedString buffer on every call: a header row, a dash row, then one
     * addRaw row per sensor. CPU temperature rows show text from showCPUTempString with no limits,
     * while the GPU rows put the per-frame limit in the high-limit column.
     */
    public String toFormatedString() {
        this.formatedString = new StringBuffer();
        this.formatedString.append(String.format(this.formatTemplate, new Object[]{"Status", "Sensor", "Reading", "Low Limit", "High Limit"}));
        this.formatedString.append(String.format(this.formatTemplate, new Object[]{"------", "------", "-------", "---------", "----------"}));

        addRaw(checkRemoteCPU1Temp(), "CPU1 Temp", showCPUTempString(getRemoteCPU1Temp()), "N/A", "N/A");
        addRaw(checkRemoteCPU2Temp(), "CPU2 Temp", showCPUTempString(getRemoteCPU2Temp()), "N/A", "N/A");
        addRaw(checkGPU1Temp(), "GPU1 Temp", showCandF(getGPU1Temp()), "N/A", showCandF(getGPU1TempLimit()) + "");
        addRaw(checkGPU2Temp(), "GPU2 Temp", showCandF(getGPU2Temp()), "N/A", showCandF(getGPU2TempLimit()) + "");
        addRaw(checkSystemTemp(), "System Temp", showCandF(getSystemTemp()), "N/A", showCandF(getSystemTempHighLimit()) + "");
        addRaw(checkCpu1CoreVoltage(), "CPU1 Vcore", d2StrV(getCpu1CoreVoltageFormula()), d2StrV(getCpu1CoreVoltageLowLimit()), d2StrV(getCpu1CoreVoltageHighLimit()));
        addRaw(checkCpu2CoreVoltage(), "CPU2 Vcore", d2StrV(getCpu2CoreVoltageFormula()), d2StrV(getCpu2CoreVoltageLowLimit()), d2StrV(getCpu2CoreVoltageHighLimit()));
        addRaw(checkCPUVTT(), "CPU VTT", d2StrV(getV1p2Formula()), d2StrV(getCPUVTTLowLimit()), d2StrV(getCPUVTTHighLimit()));
        addRaw(checkCPU1DIMMVoltage(), "CPU1 DIMM voltage", d2StrV(getCPU1DIMMVoltageFormula()), d2StrV(getCPU1DIMMVoltageLowLimit()), d2StrV(getCPU1DIMMVoltageHighLimit()));
        addRaw(checkCPU2DIMMVoltage(), "CPU2 DIMM voltage", d2StrV(getCPU2DIMMVoltageFormula()), d2StrV(getCPU2DIMMVoltageLowLimit()), d2StrV(getCPU2DIMMVoltageHighLimit()));
        addRaw(checkV3p3(), "3.3V", d2StrV(getV3p3Formula()), d2StrV(getV3p3LowLimit()), d2StrV(getV3p3HighLimit()));
        addRaw(checkV12(), "12V", d2StrV(getV12Formula()), d2StrV(getV12LowLimit()), d2StrV(getV12HighLimit()));
        addRaw(checkV5(), "5V", d2StrV(getV5Formula()), d2StrV(getV5LowLimit()), d2StrV(getV5HighLimit()));
        addRaw(checkV5sb(), "5VSB", d2StrV(getV5sbFormula()), d2StrV(getV5sbLowLimit()), d2StrV(getV5sbHighLimit()));
        addRaw(checkBatteryVoltage(), "VBAT", d2StrV(getBatteryVoltageFormula()), d2StrV(getBatteryVoltageLowLimit()), d2StrV(getBatteryVoltageHighLimit()));

        return this.formatedString.toString();
    }

    /**
     * The CPU temperature byte is matched against discrete values rather than a threshold. Values
     * 0, 1 and 2 return 0, value 4 returns 1, and any other value, such as 3 or 7, returns 2.
     */
    public int checkRemoteCPU1Temp() {
        if ((getRemoteCPU1Temp() == 0) || (getRemoteCPU1Temp() == 1) || (getRemoteCPU1Temp() == 2)) {
            return 0;
        }
        if (getRemoteCPU1Temp() == 4) {
            return 1;
        }
        return 2;
    }

    /**
     * Same mapping as checkRemoteCPU1Temp, applied to the CPU2 byte.
     */
    public int checkRemoteCPU2Temp() {
        if ((getRemoteCPU2Temp() == 0) || (getRemoteCPU2Temp() == 1) || (getRemoteCPU2Temp() == 2)) {
            return 0;
        }
        if (getRemoteCPU2Temp() == 4) {
            return 1;
        }
        return 2;
    }

    /**
     * Builds five entries with the same status codes, readings and limits as the temperature rows
     * of toFormatedString, in the same order.
     */
    public ArrayList<TemperatureData> getTemperatures() {
        ArrayList temperatures = new ArrayList();
        temperatures.add(createTemperatureData(checkRemoteCPU1Temp(), "CPU1 Temp", showCPUTempString(getRemoteCPU1Temp()), "N/A", "N/A"));
        temperatures.add(createTemperatureData(checkRemoteCPU2Temp(), "CPU2 Temp", showCPUTempString(getRemoteCPU2Temp()), "N/A", "N/A"));
        temperatures.add(createTemperatureData(checkGPU1Temp(), "GPU1 Temp", showCandF(getGPU1Temp()), "N/A", showCandF(getGPU1TempLimit()) + ""));
        temperatures.add(createTemperatureData(checkGPU2Temp(), "GPU2 Temp", showCandF(getGPU2Temp()), "N/A", showCandF(getGPU2TempLimit()) + ""));
        temperatures.add(createTemperatureData(checkSystemTemp(), "System Temp", showCandF(getSystemTemp()), "N/A", showCandF(getSystemTempHighLimit()) + ""));
        return temperatures;
    }

    /**
     * Fixed DIMM window shared by both CPUs, 1.2 V to 1.65 V. The DIMM checks treat both ends as
     * failures.
     */
    public double getCPU1DIMMVoltageHighLimit() {
        return 1.65D;
    }

    public double getCPU1DIMMVoltageLowLimit() {
        return 1.2D;
    }

    public double getCPU2DIMMVoltageHighLimit() {
        return 1.65D;
    }

    public double getCPU2DIMMVoltageLowLimit() {
        return 1.2D;
    }

    /**
     * These overrides set the Vcore low limit to 0.8 V for this board; the high limits and the
     * Vcore formulas come from the parent.
     */
    public double getCpu1CoreVoltageLowLimit() {
        return 0.8D;
    }

    public double getCpu2CoreVoltageLowLimit() {
        return 0.8D;
    }
}

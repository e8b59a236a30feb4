/*
 * Serves as the observable base for motherboard sensor entities that parse raw bytes, report
 * temperatures and failures, and render readings as text. It holds a module index and a flag byte.
 * It also offers helpers that turn status codes into labels, format byte temperatures as Celsius
 * and Fahrenheit, map CPU level codes to words and format voltages. Subclasses build table rows in
 * formatedString through addRaw, using the shared five-column template.
 */
package com.velvera.ipmi.blade;

import java.util.ArrayList;
import java.util.Observable;

public abstract class AbstractMBSensorEntity extends Observable {

    /**
     * These codes drive the labels in addRaw and createTemperatureData: 0 gives "OK", 1 gives
     * "Fail", 2 gives an empty label and anything else gives "Unknown".
     */
    public static final int READING_SAFE = 0;
    public static final int READING_UNSAFE = 1;
    public static final int READING_UNKNOWN = 2;
    /**
     * Read as a signed byte this is -127, so comparing it directly with the byte argument in
     * showCandF matches raw 0x81.
     */
    public static final byte TEMPERATURE_VALUE_FOR_NO_CPU_INSTALLED = (byte) 0x81;
    /**
     * showCPUTempString renders this level code as N/A.
     */
    public static final byte TEMPERATURE_VALUE_FOR_NO_CPU_INSTALLED_STRING_TEMP_MB = 0x07;
    protected int moduleIndex;
    protected byte flag;
    /**
     * Starts null, so a subclass must assign a buffer before it calls addRaw, which appends to it.
     */
    StringBuffer formatedString = null;
    /**
     * Columns are the status 6 wide left-aligned, the name 20 wide left-aligned, then three
     * right-aligned columns 12, 9 and 10 wide; each row ends in a newline.
     */
    String formatTemplate = "  %-6s | %-20s | %12s | %9s | %10s |\n";

    public void setModuleIndex(int moduleIndex) {
        this.moduleIndex = moduleIndex;
    }

    public void setFlag(byte b) {
        this.flag = b;
    }

    public int getModuleIndex() {
        return moduleIndex;
    }

    public byte getFlag() {
        return flag;
    }

    abstract public boolean fromRaw(byte[] s);

    abstract public ArrayList<TemperatureData> getTemperatures();

    abstract public ArrayList generateFailureReport(BladeEntity entity, int error);

    /**
     * Falls back to toString unless a subclass overrides it.
     */
    public String toFormatedString() {
        return toString();
    }

    protected void addRaw(int b, String data0, String data1, String data2, String data3) {
        String temperatureStatus;

        switch (b) {
            case 0:
                temperatureStatus = "OK";
                break;
            case 1:
                temperatureStatus = "Fail";
                break;
            case 2:
                temperatureStatus = "";
                break;
            default:
                temperatureStatus = "Unknown";
                break;
        }

        // Appends one row; for example, status 0 with name "CPU1" gives a row starting "  OK     |
        // CPU1".
        formatedString.append(String.format(formatTemplate, temperatureStatus, data0, data1, data2, data3));
    }

    /**
     * Uses the same status-to-label mapping as addRaw but returns a TemperatureData object instead
     * of appending text.
     */
    public TemperatureData createTemperatureData(int status, String name, String c, String f, String value) {
        String temperatureStatus;

        switch (status) {
            case 0:
                temperatureStatus = "OK";
                break;
            case 1:
                temperatureStatus = "Fail";
                break;
            case 2:
                temperatureStatus = "";
                break;
            default:
                temperatureStatus = "Unknown";
                break;
        }

        return new TemperatureData(temperatureStatus, name, c, f, value);
    }

    // Show Celsius and Fahrenheit
    public String showCandF(byte val) {
        String temp = null;

        // Both the no-CPU marker and zero print N/A.
        if (val == TEMPERATURE_VALUE_FOR_NO_CPU_INSTALLED) {
            temp = "N/A";
        } else if (val == 0) {
            temp = "N/A";
        } else {
            // Masking reads the byte as unsigned 0 to 255, so 0xC8 gives 200 rather than -56.
            int cVal = 0xFF & val;

            // Rounds to whole degrees: 45C gives 45*1.8+32 = 113F, and 37C gives 98.6, which
            // rounds to 99F.
            long fVal = Math.round(cVal * 1.8 + 32.0);
            // A space is added before a two-digit Fahrenheit value so the columns line up: 20
            // gives "20C/ 68F" and 45 gives "45C/113F".
            temp = "" + cVal + "C/" + (fVal < 100 ? " " : "") + fVal + "F";
        }

        return temp;
    }

    public String showCPUTempString(byte val) {
        String temp = null;

        // Only 0, 1, 2 and 4 map to levels; 3, 0x07 and every other value print N/A.
        switch (val) {
            case TEMPERATURE_VALUE_FOR_NO_CPU_INSTALLED_STRING_TEMP_MB:
                temp = "N/A";
                break;
            case 0:
                temp = "Low";
                break;
            case 1:
                temp = "Medium";
                break;
            case 2:
                temp = "High";
                break;
            case 4:
                temp = "Overheat";
                break;
            default:
                temp = "N/A";
                break;
        }

        return temp;
    }

    /**
     * Zero counts as no reading; any other value prints with two decimals, so 3.3 gives "3.30 V".
     */
    public String d2StrV(double v) {
        if (v == 0) {
            return "N/A";
        } else {
            return String.format("%2.2f", v) + " V";
        }
    }
}

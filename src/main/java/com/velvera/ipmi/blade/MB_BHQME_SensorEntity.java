/*
 * Decodes a fixed-size motherboard sensor byte array into readings for four CPU temperatures, a
 * system temperature, four CPU core voltages, five supply rails and a battery, adding the third
 * and fourth CPU voltages to what the parent class handles. fromRaw fills the protected fields
 * that every other method reads, so it has to succeed first. Each check method rates a reading as
 * 0 normal, 1 failing or 2 unknown. generateFailureReport, toFormatedString and getTemperatures
 * turn those ratings into failure entries, a text table or TemperatureData rows. toFormatedString
 * also overwrites fields, so calls made after it see changed voltages.
 */
package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;

import java.util.ArrayList;

public class MB_BHQME_SensorEntity extends MB_B7DBE_SensorEntity
{

    /**
     * Raw core voltage counts for the third and fourth CPUs, taken from bytes 9 and 10 by fromRaw
     * and scaled by 0.016 per count in the Formula getters.
     */
    protected byte cpu3CoreVoltage;
    protected byte cpu4CoreVoltage;

    /**
     * Sensor labels shared by failure reports, table rows and temperature rows, so the same sensor
     * carries the same name in all three outputs.
     */
    static public final String CPU1_TEMP = "CPU1 Temp";
    static public final String CPU2_TEMP = "CPU2 Temp";
    static public final String CPU3_TEMP = "CPU3 Temp";
    static public final String CPU4_TEMP = "CPU4 Temp";
    static public final String CPU3_VOLTAGE = "CPU3 Vcore";
    static public final String CPU4_VOLTAGE = "CPU4 Vcore";

    @Override
    public String toString()
    {
        // Each line shows a stored byte in hex and then its converted value, which for voltages
        // comes from the Formula getters, so it reads in volts.
        StringBuffer sb = new StringBuffer();
        sb.append("\npollCount = 0x" + ByteUtility.byteToHex(pollCount));
        sb.append("\nflag = 0x" + ByteUtility.byteToHex(flag));
        sb.append("\nremoteCPU1Temp = 0x" + ByteUtility.byteToHex(remoteCPU1Temp) + "(" + getRemoteCPU1Temp() + ")");
        sb.append("\nremoteCPU2Temp = 0x" + ByteUtility.byteToHex(remoteCPU2Temp) + "(" + getRemoteCPU2Temp() + ")");
        sb.append("\nremoteCPU3Temp = 0x" + ByteUtility.byteToHex(remoteCPU3Temp) + "(" + getRemoteCPU3Temp() + ")");
        sb.append("\nremoteCPU4Temp = 0x" + ByteUtility.byteToHex(remoteCPU4Temp) + "(" + getRemoteCPU4Temp() + ")");
        sb.append("\nsystemTemp = 0x" + ByteUtility.byteToHex(systemTemp) + "(" + getSystemTemp() + ")");
    
        sb.append("\ncpu1CoreVoltage = 0x" + ByteUtility.byteToHex(cpu1CoreVoltage) + "(" + getCpu1CoreVoltageFormula() + ")");
        sb.append("\ncpu2CoreVoltage = 0x" + ByteUtility.byteToHex(cpu2CoreVoltage) + "(" + getCpu2CoreVoltageFormula() + ")");
        sb.append("\ncpu3CoreVoltage = 0x" + ByteUtility.byteToHex(cpu3CoreVoltage) + "(" + getCpu3CoreVoltageFormula() + ")");
        sb.append("\ncpu4CoreVoltage = 0x" + ByteUtility.byteToHex(cpu4CoreVoltage) + "(" + getCpu4CoreVoltageFormula() + ")");
        sb.append("\nv1p2 = 0x" + ByteUtility.byteToHex(v1p2) + "(" + getV1p2Formula()+ ")");
        sb.append("\nv3p3 = 0x" + ByteUtility.byteToHex(v3p3) + "(" + getV3p3Formula() + ")");
        sb.append("\nv12 = 0x" + ByteUtility.byteToHex(v12) + "(" + getV12Formula()+ ")");
        sb.append("\nv5 = 0x" + ByteUtility.byteToHex(v5) + "(" + getV5Formula()+ ")");
        sb.append("\nv5sb = 0x" + ByteUtility.byteToHex(v5sb) + "(" + getV5sbFormula()+ ")");
        sb.append("\nbatteryVoltage = 0x" + ByteUtility.byteToHex(batteryVoltage) + "(" + getBatteryVoltageFormula() + ")");

        // This is the whole array that the last successful fromRaw stored, including bytes that
        // are not decoded into fields.
        sb.append("\nRAW =" + ByteUtility.bytesToHex(raw));

        return sb.toString();
    }

    @Override
    public boolean fromRaw(byte[] raw)
    {
        // The length is checked before any index is read, so a wrong-sized array returns false and
        // leaves every field unchanged. The constant has to be at least 29, because byte 28 is
        // read below. A null array throws before this returns.
        if(raw.length != BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE)
            return false;
        // Bytes 0 to 16 map one-to-one onto the reading fields in this order. Bytes 17 to 26 are
        // not decoded.
        pollCount = raw[0];
        flag = raw[1];
        remoteCPU1Temp = raw[2];
        remoteCPU2Temp = raw[3];
        remoteCPU3Temp = raw[4];
        remoteCPU4Temp = raw[5];
        systemTemp = raw[6];
        cpu1CoreVoltage = raw[7];
        cpu2CoreVoltage = raw[8];
        cpu3CoreVoltage = raw[9];
        cpu4CoreVoltage = raw[10];
        v1p2 = raw[11];
        v3p3 = raw[12];
        v12 = raw[13];
        v5 = raw[14];
        v5sb = raw[15];
        batteryVoltage = raw[16];
        //sensor thresholds
        cpuTempHighLimit = raw[27];
        systemTempHighLimit = raw[28];

        // Only the reference is kept, not a copy, so if the caller later changes the array, the
        // RAW line in toString shows the change.
        this.raw = raw;

        return true;
    }

    public void setCpu3CoreVoltage(byte cpu3CoreVoltage)
    {
        this.cpu3CoreVoltage = cpu3CoreVoltage;
    }

    public void setCpu4CoreVoltage(byte cpu4CoreVoltage)
    {
        this.cpu4CoreVoltage = cpu4CoreVoltage;
    }

    public byte getCpu3CoreVoltage()
    {
        return cpu3CoreVoltage;
    }

    public byte getCpu4CoreVoltage()
    {
        return cpu4CoreVoltage;
    }

    public double getCpu3CoreVoltageFormula()
    {
        // Masking with 0xFF treats the byte as unsigned 0 to 255. For example, 0xC8 is -56 as a
        // signed byte but gives 200 * 0.016 = 3.2 V here. The top value is 255 * 0.016 = 4.08 V.
        return (cpu3CoreVoltage & 0xFF) * 0.016;
    }

    public double getCpu4CoreVoltageFormula()
    {
        return (cpu4CoreVoltage & 0xFF) * 0.016;
    }

    /**
     * The CPU1 and CPU2 ceilings are set to 1.5 V so all four CPUs share the same upper bound.
     */
    @Override
    public double getCpu1CoreVoltageHighLimit()
    {
        return 1.5;
    }

    @Override
    public double getCpu2CoreVoltageHighLimit()
    {
        return 1.5;
    }

    public double getCpu3CoreVoltageHighLimit()
    {
        return 1.5;
    }
    
    /**
     * With 0.016 V per count, 0.92 V falls between counts 57 (0.912 V) and 58 (0.928 V), so 57 and
     * below fail. Likewise, 1.5 V falls between 93 (1.488 V) and 94 (1.504 V), so 94 and above
     * fail.
     */
    public double getCpu3CoreVoltageLowLimit()
    {
        return 0.92;
    }

    public double getCpu4CoreVoltageHighLimit()
    {
        return 1.5;
    }

    public double getCpu4CoreVoltageLowLimit()
    {
        return 0.92;
    }

    // 0 = normal, 1 = failing, 2 = unknown
    public int checkCpu3CoreVoltage()
    {
        // A temperature reading of -127 makes the voltage rating unknown before the voltage is
        // even looked at.
        if (getRemoteCPU3Temp() == -127) {
            return 2;
        }

        // The formula gives exactly 0 only for a zero byte. This can come from the data or from
        // toFormatedString zeroing the field, and it is rated unknown rather than failing below
        // the low limit.
        if (getCpu3CoreVoltageFormula() == 0) {
            return 2;
        }

        // Both bounds are inclusive, so a reading equal to a limit counts as failing.
        if ((getCpu3CoreVoltageFormula() <= getCpu3CoreVoltageLowLimit()) || (getCpu3CoreVoltageFormula() >= getCpu3CoreVoltageHighLimit())) {
            return 1;
        }

        else {
            return 0;
        }

    }

    // 0 = normal, 1 = failing, 2 = unknown
    public int checkCpu4CoreVoltage()
    {
        // Uses the same order of tests as checkCpu3CoreVoltage: the temperature reading first,
        // then a zero voltage, then the limits.
        if (getRemoteCPU4Temp() == -127) {
            return 2;
        }

        if (getCpu4CoreVoltageFormula() == 0) {
            return 2;
        }
        
        if ((getCpu4CoreVoltageFormula() <= getCpu4CoreVoltageLowLimit()) || (getCpu4CoreVoltageFormula() >= getCpu4CoreVoltageHighLimit())) {
            return 1;
        }
        else {
            return 0;
        }

    }

    @Override
    public ArrayList generateFailureReport(BladeEntity bladeEntity, int bmcStatus)
    {
        // The list is never null. When the flag byte is not 1, it comes back empty without running
        // any check.
        ArrayList failureReports = new ArrayList();
        if (getFlag() != 1) {
            return failureReports;
        }

        // Only a rating of 1 adds an entry, so unknown (2) and normal (0) sensors are left out.
        // Entries follow this order: temperatures, core voltages, rails, then battery.
        if (checkRemoteCPU1Temp() == 1) {
            failureReports.add(generateBladeSensorFailure(bladeEntity, bmcStatus, CPU1_TEMP));
        }

        if (checkRemoteCPU2Temp() == 1) {
            failureReports.add(generateBladeSensorFailure(bladeEntity, bmcStatus, CPU2_TEMP));
        }

        if (checkRemoteCPU3Temp() == 1) {
            failureReports.add(generateBladeSensorFailure(bladeEntity, bmcStatus, CPU3_TEMP));
        }

        if (checkRemoteCPU4Temp() == 1) {
            failureReports.add(generateBladeSensorFailure(bladeEntity, bmcStatus, CPU4_TEMP));
        }

        if (checkSystemTemp() == 1) {
            failureReports.add(generateBladeSensorFailure(bladeEntity, bmcStatus, "System Temp"));
        }

        if (checkCpu1CoreVoltage() == 1) {
            failureReports.add(generateBladeSensorFailure(bladeEntity, bmcStatus, "CPU1 Vcore"));
        }

        if (checkCpu2CoreVoltage() == 1) {
            failureReports.add(generateBladeSensorFailure(bladeEntity, bmcStatus, "CPU2 Vcore"));
        }

        if (checkCpu3CoreVoltage() == 1) {
            failureReports.add(generateBladeSensorFailure(bladeEntity, bmcStatus, CPU3_VOLTAGE));
        }

        if (checkCpu4CoreVoltage() == 1) {
            failureReports.add(generateBladeSensorFailure(bladeEntity, bmcStatus, CPU4_VOLTAGE));
        }

        if (checkV1p2() == 1) {
            failureReports.add(generateBladeSensorFailure(bladeEntity, bmcStatus, "1.2V"));
        }

        if (checkV3p3() == 1) {
            failureReports.add(generateBladeSensorFailure(bladeEntity, bmcStatus, "3.3V"));
            
        }

        if (checkV12() == 1) {
            failureReports.add(generateBladeSensorFailure(bladeEntity, bmcStatus, "12V"));
        }

        if (checkV5() == 1) {
            failureReports.add(generateBladeSensorFailure(bladeEntity, bmcStatus, "5V"));
        }

        if (checkV5sb() == 1) {
            failureReports.add(generateBladeSensorFailure(bladeEntity, bmcStatus, "5VSB"));
        }

        if (checkBatteryVoltage() == 1) {
            failureReports.add(generateBladeSensorFailure(bladeEntity, bmcStatus, "VBAT"));
        }

        return failureReports;
    }

    @Override
    public String toFormatedString()
    {
        // Each call starts a new buffer in the inherited field, so repeated calls do not pile up
        // rows from earlier calls.
        formatedString = new StringBuffer();

        // The header and dash rows use the same five-column template as the sensor rows: status,
        // name, reading, low limit and high limit.
        formatedString.append(String.format(formatTemplate,
                                            "Status",
                                            "Sensor",
                                            "Reading",
                                            "Low Limit",
                                            "High Limit"));
        formatedString.append(String.format(formatTemplate,
                                            "------",
                                            "------",
                                            "-------",
                                            "---------",
                                            "----------"));

        // Temperature rows have only a ceiling, so the low limit column shows N/A. Readings and
        // limits are passed through showCandF.
        addRaw(checkRemoteCPU1Temp(),
               CPU1_TEMP,
               "" + showCandF(getRemoteCPU1Temp()),
               "N/A",
               "" + showCandF(getRemoteCPU1TempHighLimit()));


        addRaw(checkRemoteCPU2Temp(),
               CPU2_TEMP,
               "" + showCandF(getRemoteCPU2Temp()),
               "N/A",
               "" + showCandF(getRemoteCPU2TempHighLimit()));

        addRaw(checkRemoteCPU3Temp(),
               CPU3_TEMP,
               "" + showCandF(getRemoteCPU3Temp()),
               "N/A",
               "" + showCandF(getRemoteCPU3TempHighLimit()));

       addRaw(checkRemoteCPU4Temp(),
               CPU4_TEMP,
               "" + showCandF(getRemoteCPU4Temp()),
               "N/A",
               "" + showCandF(getRemoteCPU4TempHighLimit()));

       addRaw(checkSystemTemp(),
               "System Temp",
               "" + showCandF(getSystemTemp()),
               "N/A",
               "" + showCandF(getSystemTempHighLimit()));

       // This changes object state. A CPU whose temperature reads 0 has its core voltage field set
       // to 0. For CPU3 and CPU4, this makes the voltage checks below return 2 (unknown), and the
       // zero stays for later toString or generateFailureReport calls. These steps have to run
       // before the voltage rows are added.
       if (getRemoteCPU1Temp() == 0) {
            setCpu1CoreVoltage((byte) 0);
       }
       if (getRemoteCPU2Temp() == 0) {
            setCpu2CoreVoltage((byte) 0);
       }        
       if (getRemoteCPU3Temp() == 0) {
            setCpu3CoreVoltage((byte) 0);
       }
       if (getRemoteCPU4Temp() == 0) {
            setCpu4CoreVoltage((byte) 0);
        }


       // Voltage rows show the reading and both limits through d2StrV, unlike the temperature
       // rows, which use showCandF and N/A.
       addRaw(checkCpu1CoreVoltage(),
               "CPU1 Vcore",
               d2StrV(getCpu1CoreVoltageFormula()),
               d2StrV(getCpu1CoreVoltageLowLimit()),
               d2StrV(getCpu1CoreVoltageHighLimit()));

        addRaw(checkCpu2CoreVoltage(),
               "CPU2 Vcore",
               d2StrV(getCpu2CoreVoltageFormula()),
               d2StrV(getCpu2CoreVoltageLowLimit()),
               d2StrV(getCpu2CoreVoltageHighLimit()));

        addRaw(checkCpu3CoreVoltage(),
               CPU3_VOLTAGE,
               d2StrV(getCpu3CoreVoltageFormula()),
               d2StrV(getCpu3CoreVoltageLowLimit()),
               d2StrV(getCpu3CoreVoltageHighLimit()));

        addRaw(checkCpu4CoreVoltage(),
               CPU4_VOLTAGE,
               d2StrV(getCpu4CoreVoltageFormula()),
               d2StrV(getCpu4CoreVoltageLowLimit()),
               d2StrV(getCpu4CoreVoltageHighLimit()));

        // The rail and battery rows use only inherited getters and checks. Their readings come
        // from bytes 11 to 16.
        addRaw(checkV1p2(),
               "1.2V",
               d2StrV(getV1p2Formula()),
               d2StrV(getV1p2LowLimit()),
               d2StrV(getV1p2HighLimit()));
        addRaw(checkV3p3(),
               "3.3V",
               d2StrV(getV3p3Formula()),
               d2StrV(getV3p3LowLimit()),
               d2StrV(getV3p3HighLimit()));
        addRaw(checkV12(),
               "12V",
               d2StrV(getV12Formula()),
               d2StrV(getV12LowLimit()),
               d2StrV(getV12HighLimit()));
        addRaw(checkV5(),
               "5V",
               d2StrV(getV5Formula()),
               d2StrV(getV5LowLimit()),
               d2StrV(getV5HighLimit()));
        addRaw(checkV5sb(),
               "5VSB",
               d2StrV(getV5sbFormula()),
               d2StrV(getV5sbLowLimit()),
               d2StrV(getV5sbHighLimit()));
        addRaw(checkBatteryVoltage(),
               "VBAT",
               d2StrV(getBatteryVoltageFormula()),
               d2StrV(getBatteryVoltageLowLimit()),
               d2StrV(getBatteryVoltageHighLimit()));

        return formatedString.toString();
    }

    @Override
    public ArrayList<TemperatureData> getTemperatures() {
        ArrayList<TemperatureData> temperatureDatas = new ArrayList<TemperatureData>();
        // Builds the same five temperature rows as toFormatedString, but as TemperatureData
        // objects in a new list on each call. Unlike toFormatedString, it does not zero any
        // voltage field.
        temperatureDatas.add(createTemperatureData(checkRemoteCPU1Temp(),
                                                   CPU1_TEMP,
                                                   "" + showCandF(getRemoteCPU1Temp()),
                                                   "N/A",
                                                   "" + showCandF(getRemoteCPU1TempHighLimit())));
        temperatureDatas.add(createTemperatureData(checkRemoteCPU2Temp(),
                                                   CPU2_TEMP,
                                                   "" + showCandF(getRemoteCPU2Temp()),
                                                   "N/A",
                                                   "" + showCandF(getRemoteCPU2TempHighLimit())));
        temperatureDatas.add(createTemperatureData(checkRemoteCPU3Temp(),
                                                   CPU3_TEMP,
                                                   "" + showCandF(getRemoteCPU3Temp()),
                                                   "N/A",
                                                   "" + showCandF(getRemoteCPU3TempHighLimit())));
        temperatureDatas.add(createTemperatureData(checkRemoteCPU4Temp(),
                                                   CPU4_TEMP,
                                                   "" + showCandF(getRemoteCPU4Temp()),
                                                   "N/A",
                                                   "" + showCandF(getRemoteCPU4TempHighLimit())));
        temperatureDatas.add(createTemperatureData(checkSystemTemp(),
                                                   "System Temp",
                                                   "" + showCandF(getSystemTemp()),
                                                   "N/A",
                                                   "" + showCandF(getSystemTempHighLimit())));

        return temperatureDatas;
    }


}

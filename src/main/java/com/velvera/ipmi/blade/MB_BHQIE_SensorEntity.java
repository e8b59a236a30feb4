/*
 * Decodes one fixed-size motherboard sensor byte array into per-channel fields and classifies each
 * reading against fixed limits as 0 (within limits), 1 (out of limits) or 2 (no reading). Raw
 * bytes are read as unsigned counts and scaled to volts by the Formula getters, the check methods
 * compare those values with the limit getters, and three consumers build on the checks: a failure
 * list, a text table and a list of temperature entries. Fields hold the last decoded sample, so
 * fromRaw must run first. toFormatedString also writes zeros into the core voltage fields, which
 * changes what later checks and reports see.
 */
package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;

import java.util.ArrayList;

/**
 * Adds CPU3 and CPU4 core voltage, 1.1V and 3.3V standby channels to the fields and checks it
 * inherits, and takes the rest of the sample layout from the superclass.
 */
public class MB_BHQIE_SensorEntity extends MB_B7DBE_SensorEntity {
/**
 * Each byte is the raw count for one channel; every Formula getter masks it with 0xff, so
 * (byte)0xC8 counts as 200, not -56.
 */
protected byte cpu3CoreVoltage;
protected byte cpu4CoreVoltage;
protected byte v1p1;
protected byte v3sb;

/**
 * The same label strings go into failure reports, table rows and temperature entries, so one
 * sensor has the same name in all three outputs.
 */
public static final String CPU1_TEMP = "CPU1 Temp";
public static final String CPU2_TEMP = "CPU2 Temp";
public static final String CPU3_TEMP = "CPU3 Temp";
public static final String CPU4_TEMP = "CPU4 Temp";
public static final String CPU3_VOLTAGE = "CPU3 Vcore";
public static final String CPU4_VOLTAGE = "CPU4 Vcore";
public static final String V1P1 = "1.1V";
public static final String V3VSB = "3.3VSB";


public MB_BHQIE_SensorEntity() {
}

/**
 * Prints each field as a hex byte followed by its decoded value, with temperatures cast to int,
 * then the whole raw array; the line labelled v3vsb shows the v3sb field.
 */
public String toString() {
    return new StringBuffer().
	append("\npollCount = 0x" + ByteUtility.byteToHex( pollCount )).
	append("\nflag = 0x" + ByteUtility.byteToHex( flag )).
	append("\nremoteCPU1Temp = 0x" + ByteUtility.byteToHex( remoteCPU1Temp ) + "(" + (int)getRemoteCPU1Temp() + ")").
	append("\nremoteCPU2Temp = 0x" + ByteUtility.byteToHex( remoteCPU2Temp ) + "(" + (int)getRemoteCPU2Temp() + ")").
	append("\nremoteCPU3Temp = 0x" + ByteUtility.byteToHex( remoteCPU3Temp ) + "(" + (int)getRemoteCPU3Temp() + ")").
	append("\nremoteCPU4Temp = 0x" + ByteUtility.byteToHex( remoteCPU4Temp ) + "(" + (int)getRemoteCPU4Temp() + ")").
	append("\nsystemTemp = 0x" + ByteUtility.byteToHex( systemTemp ) + "(" + (int)getSystemTemp() + ")").
	append("\ncpu1CoreVoltage = 0x" + ByteUtility.byteToHex( cpu1CoreVoltage ) + "(" + getCpu1CoreVoltageFormula() + ")").
	append("\ncpu2CoreVoltage = 0x" + ByteUtility.byteToHex( cpu2CoreVoltage ) + "(" + getCpu2CoreVoltageFormula() + ")").
	append("\ncpu3CoreVoltage = 0x" + ByteUtility.byteToHex( cpu3CoreVoltage ) + "(" + getCpu3CoreVoltageFormula() + ")").
	append("\ncpu4CoreVoltage = 0x" + ByteUtility.byteToHex( cpu4CoreVoltage ) + "(" + getCpu4CoreVoltageFormula() + ")").
	append("\nv1p1 = 0x" + ByteUtility.byteToHex( v1p1 ) + "(" + getV1p1Formula() + ")").
	append("\nv3p3 = 0x" + ByteUtility.byteToHex( v3p3 )  + "(" + getV3p3Formula() + ")").
	append("\nv3vsb = 0x" + ByteUtility.byteToHex( v3sb ) + "(" + getV3sbFormula() + ")").
	append("\nv5 = 0x" + ByteUtility.byteToHex( v5 ) + "(" + getV5Formula() + ")").
	append("\nv12 = 0x" + ByteUtility.byteToHex( v12 ) + "(" + getV12Formula() + ")").
	append("\nbatteryVoltage = 0x" + ByteUtility.byteToHex( batteryVoltage ) + "(" + getBatteryVoltageFormula() + ")").
	append("\nRAW =" + ByteUtility.bytesToHex (raw)).
	toString();
}

/**
 * A null array throws at raw.length, and a wrong length returns false with every field left as it
 * was. Bytes 17 to 26 are not decoded. The array reference is kept, so later writes to the
 * caller's array show up in toString.
 */
public boolean fromRaw( byte[] raw ) {
    if( raw.length != BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE )
	return false;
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
    v1p1 = raw[11];
    v3p3 = raw[12];
    v3sb = raw[13];
    v5 = raw[14];
    v12 = raw[15];
    batteryVoltage = raw[16];
    cpuTempHighLimit = raw[27];
    systemTempHighLimit = raw[28];

    this.raw = raw;
    return true;
}

/**
 * 0.024 V per count, so 137 counts gives 3.288 V.
 */
public double getV3p3Formula() {
	return 0.024 * (((int)v3p3)&0xff);
}

/**
 * 0.008 V per count times 4, so 156 counts gives 4.992 V.
 */
public double getV5Formula() {
    return 0.008*(((int)v5)&0xff) * 4;
}

/**
 * Scales 0.008 V per count by the divisor, so 228 counts gives 1.824 / 0.15106, about 12.07 V.
 */
public double getV12Formula() {
    return 0.008*(((int)v12)&0xff) / 0.1510574018126888;
}

public byte getV1p1() {
    return v1p1;
}

/**
 * 0.008 V per count, so 137 counts gives 1.096 V.
 */
public double getV1p1Formula(){
    return 0.008*(((int)v1p1)&0xff);
}

public double getV1p1HighLimit() {
    return 1.21;
}

public double getV1p1LowLimit() {
    return 0.98;
}

// 2 = unknown (no reading), 1 = failure (out of limits), 0 = ok
public int checkV1p1() {
    // Only a raw count of 0 gives 0.0. Both limits count as failures: 122 counts (0.976 V) fails,
    // 123 counts (0.984 V) passes, 151 counts (1.208 V) passes and 152 counts (1.216 V) fails.
    if( getV1p1Formula() == 0 )
        return 2;
    return( getV1p1Formula() <= getV1p1LowLimit() ||
            getV1p1Formula() >= getV1p1HighLimit() )?
        1 : 0;
}

public byte getV3sb() {
    return v3sb;
}

/**
 * Uses the same 0.024 V per count scale as 3.3V, so 137 counts gives 3.288 V.
 */
public double getV3sbFormula() {
    return 0.024*(((int)v3sb)&0xff);
}

public double getV3sbHighLimit() {
    return 3.63;
}

public double getV3sbLowLimit() {
    return 2.96;
}

/**
 * Like checkV1p1, but with limits of 2.96 and 3.63 V: 123 counts (2.952 V) fails, 124 (2.976 V)
 * passes, 151 (3.624 V) passes and 152 (3.648 V) fails.
 */
public int checkV3sb() {
    if( getV3sbFormula() == 0 )
        return 2;
    return( getV3sbFormula() <= getV3sbLowLimit() ||
            getV3sbFormula() >= getV3sbHighLimit() )?
        1 : 0;
}

/**
 * Uses the same scale and limits as the 3.3V standby channel, so the worked counts in checkV3sb
 * hold here too.
 */
public double getBatteryVoltageFormula() {
    return 0.024*(((int)batteryVoltage)&0xff);
}

public double getBatteryVoltageHighLimit() {
    return 3.63;
}

public double getBatteryVoltageLowLimit() {
    return 2.96;
}

public int checkBatteryVoltage() {
    if( getBatteryVoltageFormula() == 0 )
        return 2;
    return( getBatteryVoltageFormula() <= getBatteryVoltageLowLimit() ||
            getBatteryVoltageFormula() >= getBatteryVoltageHighLimit() )?
        1 : 0;
}

/**
 * toFormatedString calls these setters to write zero, which makes the CPU3 and CPU4 checks report
 * 2 afterwards.
 */
public void setCpu3CoreVoltage( byte cpu3CoreVoltage ) {
    this.cpu3CoreVoltage = cpu3CoreVoltage;
}

public void setCpu4CoreVoltage( byte cpu4CoreVoltage ) {
    this.cpu4CoreVoltage= cpu4CoreVoltage;
}

public byte getCpu3CoreVoltage() {
    return cpu3CoreVoltage;
}

public byte getCpu4CoreVoltage() {
    return cpu4CoreVoltage;
}

/**
 * 0.008 V per count, so 150 counts gives 1.2 V.
 */
public double getCpu3CoreVoltageFormula() {
    return 0.008 * (((int)cpu3CoreVoltage)&0xff);
}

public double getCpu4CoreVoltageFormula() {
    return 0.008 * (((int)cpu4CoreVoltage)&0xff);
}

/**
 * All four cores share a 1.5 V upper limit; this file gives a lower limit of 0.92 V for CPU3 and
 * CPU4 only.
 */
public double getCpu1CoreVoltageHighLimit() {
    return 1.5;
}

public double getCpu2CoreVoltageHighLimit() {
    return 1.5;
}

public double getCpu3CoreVoltageHighLimit() {
    return 1.5;
}

public double getCpu3CoreVoltageLowLimit() {
    return 0.92;
}

public double getCpu4CoreVoltageHighLimit() {
    return 1.5;
}

public double getCpu4CoreVoltageLowLimit() {
    return 0.92;
}

/**
 * A remote CPU3 temperature of -127 reports 2 before the voltage is looked at, so no failure is
 * raised for that core. Otherwise a zero count reports 2, and for the limits 116 counts (0.928 V)
 * passes, 187 (1.496 V) passes and 188 (1.504 V) fails.
 */
public int checkCpu3CoreVoltage() {
    if( getRemoteCPU3Temp() == -127 )
	return 2;
    if( getCpu3CoreVoltageFormula() == 0 )
        return 2;
    return( getCpu3CoreVoltageFormula() <= getCpu3CoreVoltageLowLimit() ||
            getCpu3CoreVoltageFormula() >= getCpu3CoreVoltageHighLimit() )?
        1 : 0;
}

/**
 * Same order of tests as checkCpu3CoreVoltage, using the CPU4 temperature and voltage.
 */
public int checkCpu4CoreVoltage() {
    if( getRemoteCPU4Temp() == -127 )
	return 2;
    if( getCpu4CoreVoltageFormula() == 0 )
        return 2;
    return( getCpu4CoreVoltageFormula() <= getCpu4CoreVoltageLowLimit() ||
            getCpu4CoreVoltageFormula() >= getCpu4CoreVoltageHighLimit() )?
        1 : 0;
}

/**
 * Only status 1 adds an entry; status 2 (no reading) is skipped. Entries follow the order of the
 * checks below, and blade and sensorSrcId are passed unchanged into each one.
 */
public ArrayList generateFailureReport( BladeEntity blade, int sensorSrcId ) {
    ArrayList sensorFailureList = new ArrayList();
    // Any flag value other than 1 gives an empty list, so no sensor is checked.
    if( getFlag() != 1 )
	return sensorFailureList;
    // Temperature checks come from the superclass, and only their result value 1 is used here.
    if( checkRemoteCPU1Temp() == 1 )
	sensorFailureList.add(
	    generateBladeSensorFailure( blade, sensorSrcId, CPU1_TEMP ));
    if( checkRemoteCPU2Temp() == 1 )
	sensorFailureList.add(
	    generateBladeSensorFailure( blade, sensorSrcId, CPU2_TEMP ));
    if( checkRemoteCPU3Temp() == 1 )
	sensorFailureList.add(
	    generateBladeSensorFailure( blade, sensorSrcId, CPU3_TEMP ));
    if( checkRemoteCPU4Temp() == 1 )
	sensorFailureList.add(
	    generateBladeSensorFailure( blade, sensorSrcId, CPU4_TEMP ));
    if( checkSystemTemp() == 1 )
	sensorFailureList.add(
	    generateBladeSensorFailure( blade, sensorSrcId, "System Temp" ));
    // CPU1 and CPU2 use literal labels that match the rows in toFormatedString.
    if( checkCpu1CoreVoltage() == 1 )
	sensorFailureList.add(
	    generateBladeSensorFailure( blade, sensorSrcId, "CPU1 Vcore" ));
    if( checkCpu2CoreVoltage() == 1 )
	sensorFailureList.add(
	    generateBladeSensorFailure( blade, sensorSrcId, "CPU2 Vcore" ));
    if( checkCpu3CoreVoltage() == 1 )
	sensorFailureList.add(
	    generateBladeSensorFailure( blade, sensorSrcId, CPU3_VOLTAGE ));
    if( checkCpu4CoreVoltage() == 1 )
	sensorFailureList.add(
	    generateBladeSensorFailure( blade, sensorSrcId, CPU4_VOLTAGE ));

    // The voltage checks in this block are tested in the order 1.1V, 3.3V, 12V, 5V, standby,
    // battery, which differs from the table's row order.
    if( checkV1p1() == 1 )
        sensorFailureList.add(
            generateBladeSensorFailure(blade, sensorSrcId, V1P1));

    if( checkV3p3() == 1 )
	sensorFailureList.add(
	    generateBladeSensorFailure( blade, sensorSrcId, "3.3V" ));
    if( checkV12() == 1 )
	sensorFailureList.add(
	    generateBladeSensorFailure( blade, sensorSrcId, "12V" ));
    if( checkV5() == 1 )
	sensorFailureList.add(
	    generateBladeSensorFailure( blade, sensorSrcId, "5V" ));

    if( checkV3sb() == 1 )
	sensorFailureList.add(
	    generateBladeSensorFailure( blade, sensorSrcId, V3VSB ));
    if( checkBatteryVoltage() == 1 )
	sensorFailureList.add(
	    generateBladeSensorFailure( blade, sensorSrcId, "VBAT" ));
    return sensorFailureList;
}

public String toFormatedString() {
    // A new buffer is made on each call, so repeated calls do not pile rows onto the previous
    // table.
    formatedString = new StringBuffer();
    formatedString.append(String.format( formatTemplate, "Status", "Sensor", "Reading", "Low Limit", "High Limit" ));
    formatedString.append(String.format( formatTemplate, "------", "------", "-------", "---------", "----------" ));

    // Temperature rows have no lower limit, so "N/A" fills that column; showCandF formats both the
    // reading and the high limit.
    addRaw( checkRemoteCPU1Temp(), CPU1_TEMP, "" + showCandF(getRemoteCPU1Temp()), "N/A", "" + showCandF(getRemoteCPU1TempHighLimit()) );
    addRaw( checkRemoteCPU2Temp(), CPU2_TEMP, "" + showCandF(getRemoteCPU2Temp()), "N/A", "" + showCandF(getRemoteCPU2TempHighLimit()) );
    addRaw( checkRemoteCPU3Temp(), CPU3_TEMP, "" + showCandF(getRemoteCPU3Temp()), "N/A", "" + showCandF(getRemoteCPU3TempHighLimit()) );
    addRaw( checkRemoteCPU4Temp(), CPU4_TEMP, "" + showCandF(getRemoteCPU4Temp()), "N/A", "" + showCandF(getRemoteCPU4TempHighLimit()) );
    addRaw( checkSystemTemp(), "System Temp", "" + showCandF(getSystemTemp()), "N/A", "" + showCandF(getSystemTempHighLimit()) );

    // a CPU without a temperature reading has its core voltage cleared
    if(getRemoteCPU1Temp() == 0)
        setCpu1CoreVoltage((byte)0);
    if(getRemoteCPU2Temp() == 0)
        setCpu2CoreVoltage((byte)0);
    if(getRemoteCPU3Temp() == 0)
        setCpu3CoreVoltage((byte)0);
    if(getRemoteCPU4Temp() == 0)
        setCpu4CoreVoltage((byte)0);

    // The zeroing above runs before these rows, so a CPU whose temperature reads 0 shows 0.00 V
    // here. The zeros stay in the fields, so a later generateFailureReport sees them until fromRaw
    // runs again.
    addRaw( checkCpu1CoreVoltage(), "CPU1 Vcore", d2StrV(getCpu1CoreVoltageFormula()), d2StrV(getCpu1CoreVoltageLowLimit()), d2StrV(getCpu1CoreVoltageHighLimit()) );
    addRaw( checkCpu2CoreVoltage(), "CPU2 Vcore", d2StrV(getCpu2CoreVoltageFormula()), d2StrV(getCpu2CoreVoltageLowLimit()), d2StrV(getCpu2CoreVoltageHighLimit()) );
    addRaw( checkCpu3CoreVoltage(), CPU3_VOLTAGE, d2StrV(getCpu3CoreVoltageFormula()), d2StrV(getCpu3CoreVoltageLowLimit()), d2StrV(getCpu3CoreVoltageHighLimit()) );
    addRaw( checkCpu4CoreVoltage(), CPU4_VOLTAGE, d2StrV(getCpu4CoreVoltageFormula()), d2StrV(getCpu4CoreVoltageLowLimit()), d2StrV(getCpu4CoreVoltageHighLimit()) );
    addRaw( checkV1p1(), V1P1, d2StrV(getV1p1Formula()), d2StrV(getV1p1LowLimit()), d2StrV(getV1p1HighLimit()) );
    addRaw( checkV3p3(), "3.3V", d2StrV(getV3p3Formula()), d2StrV(getV3p3LowLimit()), d2StrV(getV3p3HighLimit()) );
    addRaw( checkV3sb(), V3VSB, d2StrV(getV3sbFormula()), d2StrV(getV3sbLowLimit()), d2StrV(getV3sbHighLimit()) );
    // Rows follow the order 1.1V, 3.3V, standby, 5V, 12V, battery, with each status taken from its
    // own check.
    addRaw( checkV5(), "5V", d2StrV(getV5Formula()), d2StrV(getV5LowLimit()), d2StrV(getV5HighLimit()) );
    addRaw( checkV12(), "12V", d2StrV(getV12Formula()), d2StrV(getV12LowLimit()), d2StrV(getV12HighLimit()) );
    addRaw( checkBatteryVoltage(), "VBAT", d2StrV(getBatteryVoltageFormula()), d2StrV(getBatteryVoltageLowLimit()), d2StrV(getBatteryVoltageHighLimit()) );
    return formatedString.toString();
}

/**
 * Returns the CPU and system temperature readings of this board.
 */
@Override
public ArrayList<TemperatureData> getTemperatures() {
    // Builds the same five temperature rows as the table, with the same status and formatting, as
    // separate objects; unlike toFormatedString it writes no fields.
    ArrayList<TemperatureData> arrayTemperatures = new ArrayList<TemperatureData>();
    arrayTemperatures.add( createTemperatureData( checkRemoteCPU1Temp(), CPU1_TEMP, "" + showCandF(getRemoteCPU1Temp()), "N/A", "" + showCandF(getRemoteCPU1TempHighLimit())));
    arrayTemperatures.add( createTemperatureData( checkRemoteCPU2Temp(), CPU2_TEMP, "" + showCandF(getRemoteCPU2Temp()), "N/A", "" + showCandF(getRemoteCPU2TempHighLimit())));
    arrayTemperatures.add( createTemperatureData( checkRemoteCPU3Temp(), CPU3_TEMP, "" + showCandF(getRemoteCPU3Temp()), "N/A", "" + showCandF(getRemoteCPU3TempHighLimit())));
    arrayTemperatures.add( createTemperatureData( checkRemoteCPU4Temp(), CPU4_TEMP, "" + showCandF(getRemoteCPU4Temp()), "N/A", "" + showCandF(getRemoteCPU4TempHighLimit())));
    arrayTemperatures.add( createTemperatureData( checkSystemTemp(), "System Temp", "" + showCandF(getSystemTemp()), "N/A", "" + showCandF(getSystemTempHighLimit())));

    return arrayTemperatures;
}
}

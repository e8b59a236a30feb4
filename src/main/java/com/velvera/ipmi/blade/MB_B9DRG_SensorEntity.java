/*
 * Decodes one fixed-size motherboard sensor record into byte fields and converts the voltage bytes
 * to volts with per-sensor scale factors. It grades readings as 0 for within limits and 1 for out
 * of limits, and several checks also use 2 for a reading treated as absent. fromRaw fills the
 * fields that every check, formula and report reads, so it must run first. generateFailureReport
 * turns grades of 1 into failure entries, toFormatedString renders all readings as a status table,
 * and getTemperatures returns the temperature rows as TemperatureData objects. Helpers such as
 * checkRemoteCPU1Temp, checkDIMMTemp, addRaw and showCandF come from the parent class.
 */
package com.velvera.ipmi.blade;

import java.util.ArrayList;

/**
 * Reuses the parent's fields for poll count, flag, CPU temperatures, core voltages and main rails.
 * It adds its own fields for memory, GPU, chipset, second system sensor and standby-rail readings.
 */
public class MB_B9DRG_SensorEntity extends MB_B7DBE_SensorEntity {
	/**
	 * Sensor labels used as row names in the table and as failure names in the report, so renaming
	 * one changes both outputs.
	 */
	public static final String DIMM_A1_TEMP = "DIMM_A1";
	public static final String DIMM_B1_TEMP = "DIMM_B1";
	public static final String DIMM_C1_TEMP = "DIMM_C1";
	public static final String DIMM_D1_TEMP = "DIMM_D1";
	public static final String DIMM_E1_TEMP = "DIMM_E1";
	public static final String DIMM_F1_TEMP = "DIMM_F1";
	public static final String DIMM_G1_TEMP = "DIMM_G1";
	public static final String DIMM_H1_TEMP = "DIMM_H1";
	public static final String VDDQP1_VOLTAGE = "VDDQP1 voltage";
	public static final String VDDQP2_VOLTAGE = "VDDQP2 voltage";
	public static final String VTTP1_VOLTAGE = "VTTP1 voltage";
	public static final String VTTP2_VOLTAGE = "VTTP2 voltage";
	public static final String PCH_TEMP = "PCH Temp";
	public static final String GPU_TEMP_1 = "GPU1 Temp";
	public static final String GPU_TEMP_2 = "GPU2 Temp";
	public static final String SYSTEM_TEMP_1 = "System";
	public static final String SYSTEM_TEMP_2 = "Peripheral";
	
	public static final String V3P3SB = "3.3VSB";

	/**
	 * Raw record bytes: voltages become volts only through the matching Formula methods, and
	 * temperatures are displayed through showCandF.
	 */
	private byte vDDQP1Voltage;
	private byte vDDQP2Voltage;
	private byte vTTP1Voltage;
	private byte vTTP2Voltage;
	private byte pchTemp;
	private byte gpu1Temp, gpu2Temp;
	/**
	 * Per-GPU limits arrive in the record itself at bytes 21 and 22, unlike the fixed chipset and
	 * system limits below.
	 */
	private byte gpu1TempLimit, gpu2TempLimit;
	/**
	 * Fixed limits that are not read from the record: 95 for the chipset, and 85 for the second
	 * system sensor, which the outputs also show as the first system sensor's limit.
	 */
	private byte staticPCHTempHighLimit = 95;
	private byte staticSystemTempHighLimit = 85;
	private byte system2Temp;
	private byte v3p3sb;
	/**
	 * CPU limits come from record bytes 34 and 35 and are only displayed here; the CPU temperature
	 * grades come from inherited checks.
	 */
	private byte cpu1TempLimit;
	private byte cpu2TempLimit;
	private byte dimmA1Temp;
	private byte dimmB1Temp;
	private byte dimmC1Temp;
	private byte dimmD1Temp;
	private byte dimmE1Temp;
	private byte dimmF1Temp;
	private byte dimmG1Temp;
	private byte dimmH1Temp;

	@Override
	public boolean fromRaw(byte[] raw) {
		// A record of any other length returns false and leaves every field as it was, so a caller
		// that ignores the result keeps reporting the previous record.
		if (raw.length != BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE)
		 {
			return false;
		}
		// The record layout fixes this byte order; parent fields are filled alongside this class's
		// own.
		pollCount = raw[0];
		flag = raw[1];
		remoteCPU1Temp = raw[2];
		remoteCPU2Temp = raw[3];
		systemTemp = raw[4];
		system2Temp = raw[5];
		pchTemp = raw[6];
		cpu1CoreVoltage = raw[7];
		cpu2CoreVoltage = raw[8];
		vDDQP1Voltage = raw[9];
		vDDQP2Voltage = raw[10];
		vTTP1Voltage = raw[11];
		vTTP2Voltage = raw[12];
		v1p5 = raw[13];
		v3p3 = raw[14];    
		v3p3sb = raw[15];        
		v5 =  raw[16];
		v12 = raw[17];
		batteryVoltage = raw[18];       
		gpu1Temp = raw[19];
		gpu2Temp = raw[20];
		gpu1TempLimit = raw[21];
		gpu2TempLimit = raw[22];
		dimmA1Temp = raw[23];
		dimmB1Temp = raw[24];
		dimmC1Temp = raw[25];
		dimmD1Temp = raw[26];
		// Bytes 27 to 29 are not read, so the last four DIMM readings start at offset 30.
		dimmE1Temp = raw[30];
		dimmF1Temp = raw[31];
		dimmG1Temp = raw[32];
		dimmH1Temp = raw[33];
		cpu1TempLimit = raw[34];
		cpu2TempLimit = raw[35];
		// Keeps a reference to the caller's array rather than a copy.
		this.raw = raw;
		return true;
	}
	
	/**
	 * Returns only 0 or 1: a reading below the fixed 85 passes and 85 or higher fails. Unlike the
	 * GPU checks, a zero reading grades 0, not 2.
	 */
	public int checkSystemTemp2(){
		if (system2Temp < staticSystemTempHighLimit){
			return 0;
		}
		return 1;
	}

	/**
	 * Scales the record byte by 0.016 V per count, so 80 gives 1.28 V; VDDQP2, VTTP1 and VTTP2 use
	 * the same scale.
	 */
	public double getVDDQP1VoltageFormula() {
		return ((double)vDDQP1Voltage) * 0.016;
	}

	/**
	 * A CPU1 temperature of exactly 7 makes this check, like the other CPU1-side checks, return 2
	 * without looking at the voltage, and a zero voltage does the same. Both bounds count as
	 * failures: byte 72 gives 1.152 V, just above 1.15, and passes, while byte 71 gives 1.136 V
	 * and returns 1.
	 */
	public int checkVDDQP1Voltage() {
		if (getRemoteCPU1Temp() == 7){
			return 2;
		}
		if (getVDDQP1VoltageFormula() == 0){
			return 2;
		}
		if ((getVDDQP1VoltageFormula() <= getVDDQP1VoltageLowLimit()) || 
				(getVDDQP1VoltageFormula() >= getVDDQP1VoltageHighLimit())) {
			return 1;
		}
		return 0;
	}

	public double getVDDQP2VoltageFormula() {
		return ((double)vDDQP2Voltage) * 0.016;
	}

	/**
	 * Mirrors checkVDDQP1Voltage but gates on the CPU2 temperature, which pairs this rail with the
	 * second processor.
	 */
	public int checkVDDQP2Voltage() {
		if (getRemoteCPU2Temp() == 7){
			return 2;
		}
		if (getVDDQP2VoltageFormula() == 0){
			return 2;
		}
		if ((getVDDQP2VoltageFormula() <= getVDDQP2VoltageLowLimit()) || 
				(getVDDQP2VoltageFormula() >= getVDDQP2VoltageHighLimit())) {
			return 1;
		}
		return 0;
	}

	public double getVTTP1VoltageFormula() {
		return ((double)vTTP1Voltage) * 0.016;
	}

	/**
	 * The window is 0.99 to 1.22 V: byte 62 gives 0.992 V and passes, and byte 77 gives 1.232 V
	 * and fails.
	 */
	public int checkVTTP1Voltage() {
		if (getRemoteCPU1Temp() == 7){
			return 2;
		}
		if (getVTTP1VoltageFormula() == 0){
			return 2;
		}
		if ((getVTTP1VoltageFormula() <= getVTTP1VoltageLowLimit()) || 
				(getVTTP1VoltageFormula() >= getVTTP1VoltageHighLimit())) {
			return 1;
		}
		return 0;
	}

	public double getVTTP2VoltageFormula() {
		return ((double)vTTP2Voltage) * 0.016;
	}

	/**
	 * Gated on the CPU2 temperature like the other second-socket rails.
	 */
	public int checkVTTP2Voltage() {
		if (getRemoteCPU2Temp() == 7){
			return 2;
		}
		if (getVTTP2VoltageFormula() == 0){
			return 2;
		}
		if ((getVTTP2VoltageFormula() <= getVTTP2VoltageLowLimit()) || 
				(getVTTP2VoltageFormula() >= getVTTP2VoltageHighLimit())) {
			return 1;
		}
		return 0;
	}

	@Override
	public double getV3p3Formula() {
		// Masks the byte to 0..255, then scales it by 0.048 V per count, so 70 gives 3.36 V.
		return ((double) (((int) v3p3) & 0xFF)) * 0.024 * 2;
	}

	/**
	 * Uses the same scale as getV3p3Formula, so the full 255 maps to 12.24 V.
	 */
	public double getV3p3sbFormula() {
		return ((double) (((int) v3p3sb) & 0xFF)) * 0.024 * 2;
	}

	/**
	 * Zero volts means no reading and returns 2. Otherwise the window is 2.96 to 3.63 V with both
	 * ends failing, so byte 62 (2.976 V) passes and byte 61 (2.928 V) returns 1.
	 */
	public int checkV3p3sb() {
		if (getV3p3sbFormula() == 0){
			return 2;
		}
		if ((getV3p3sbFormula() <= getV3p3sbLowLimit()) 
				|| (getV3p3sbFormula() >= getV3p3sbHighLimit())) {
			return 1;
		}
		return 0;
	}

	@Override
	public double getV12Formula() {
		// Worked value: byte 114 gives 0.912, dividing by 0.1510574018126888 gives about 6.04, and
		// doubling gives about 12.07 V.
		return ((double)(((int) v12) & 0xFF))
				* 0.008 / 
					0.1510574018126888 * 2;
	}

	@Override
	public double getV5Formula() {
		// The net scale is 0.064 V per count, so byte 78 gives 4.992 V.
		return ((double) (((int) v5) & 0xFF))
				* 0.008 * 4 * 2;
	}

	@Override
	public double getBatteryVoltageFormula() {
		// The scale is 0.048 V per count, so byte 63 gives 3.024 V, inside the 2.7 to 3.3 V window
		// set below.
		return ((double) (((int) batteryVoltage) & 0xFF)) * 0.024 * 2;
	}
	
	/**
	 * A zero reading returns 2. Otherwise a reading below the limit taken from the record passes
	 * and one equal or above fails, so the grade depends on fromRaw having filled byte 21.
	 */
	public int checkGPU1Temp() {
		if (gpu1Temp == 0){
			return 2;
		}
		if (gpu1Temp < gpu1TempLimit){
			return 0;
		}
		return 1;
	}
	
	public int checkGPU2Temp() {
		if (gpu2Temp == 0){
			return 2;
		}
		if (gpu2Temp < gpu2TempLimit){
			return 0;
		}
		return 1;
	}
	
	/**
	 * Compared with the fixed 95; this check has no 2 grade, so a zero reading passes.
	 */
	public int checkPCHTemp() {
		if(pchTemp < staticPCHTempHighLimit){
			return 0;
		}
		return 1;
	}
	
	@Override
	public double getCpu1CoreVoltageFormula() {
		// Reports 0 V whenever the CPU1 temperature reads 7, so the table row shows zero volts for
		// that socket. Otherwise the byte is masked to 0..255 and scaled by 0.016, so byte 75
		// gives 1.2 V.
		if (getRemoteCPU1Temp() == 7){
			return 0;
		}
		return ((double) (((int) cpu1CoreVoltage) & 0xFF)) * 0.016;
	}

	@Override
	public double getCpu2CoreVoltageFormula() {
		if (getRemoteCPU2Temp() == 7){
			return 0;
		}
		return ((double) (((int) cpu2CoreVoltage) & 0xFF)) * 0.016;
	}

	@Override
	public int checkCpu1CoreVoltage() {
		// Returns 2 for the temperature of 7 or for a zero voltage. Otherwise it fails at or
		// beyond 0.62 and 1.54 V: byte 39 gives 0.624 V and passes, byte 96 gives 1.536 V and
		// passes, and byte 97 gives 1.552 V and fails.
		if (getRemoteCPU1Temp() == 7){
			return 2;
		}
		if (getCpu1CoreVoltageFormula() == 0){
			return 2;
		}
		if ((getCpu1CoreVoltageFormula() <= getCpu1CoreVoltageLowLimit()) || 
				(getCpu1CoreVoltageFormula() >= getCpu1CoreVoltageHighLimit())) {
			return 1;
		}
		return 0;
	}

	@Override
	public int checkCpu2CoreVoltage() {
		// Applies the same rules as checkCpu1CoreVoltage to the second socket.
		if (getRemoteCPU2Temp() == 7){
			return 2;
		}
		if (getCpu2CoreVoltageFormula() == 0){
			return 2;
		}
		if ((getCpu2CoreVoltageFormula() <= getCpu2CoreVoltageLowLimit())
				|| (getCpu2CoreVoltageFormula() >= getCpu2CoreVoltageHighLimit())) {
			return 1;
		}
		return 0;
	}


	@Override
	public ArrayList generateFailureReport(BladeEntity bladeEntity, int bladeSlotNumber) {
		ArrayList failList = new ArrayList();
		// Only a record whose flag byte is 1 is examined; any other flag yields an empty list, not
		// null.
		if (getFlag() != 1) {
			return failList;
		}

		// Only grade 1 adds an entry, and grade 2 is left out. Entries follow this fixed order
		// with at most one per sensor, so a record yields at most 27 entries.
		if (checkRemoteCPU1Temp() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, "CPU1 Temp"));
		}
		if (checkRemoteCPU2Temp() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, "CPU2 Temp"));
		}
		if (checkSystemTemp() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, SYSTEM_TEMP_1));
		}
		if (checkSystemTemp2() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, SYSTEM_TEMP_2));
		}
		if (checkCpu1CoreVoltage() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, "CPU1 Vcore"));
		}
		if (checkCpu2CoreVoltage() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, "CPU2 Vcore"));
		}
		if (checkVDDQP1Voltage() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, VDDQP1_VOLTAGE));
		}
		if (checkVDDQP2Voltage() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, VDDQP2_VOLTAGE));
		}
		if (checkVTTP1Voltage() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, VTTP1_VOLTAGE));
		}
		if (checkVTTP2Voltage() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, VTTP2_VOLTAGE));
		}
		if (checkV1p5() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, "1.5V"));
		}
		if (checkV3p3() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, "3.3V"));
		}
		if (checkV3p3sb() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, V3P3SB));
		}
		if (checkV5() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, "5V"));
		}
		if (checkV12() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, "12V"));
		}
		if (checkBatteryVoltage() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, "VBAT"));
		}
		if (checkGPU1Temp() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, GPU_TEMP_1));
		}
		if (checkGPU2Temp() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, GPU_TEMP_2));
		}
		if (checkPCHTemp() == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, PCH_TEMP));
		}
		// Each DIMM byte goes through the inherited checkDIMMTemp, so this class does not set the
		// DIMM limit.
		if (checkDIMMTemp(dimmA1Temp) == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, DIMM_A1_TEMP));
		}
		if (checkDIMMTemp(dimmB1Temp) == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, DIMM_B1_TEMP));
		}
		if (checkDIMMTemp(dimmC1Temp) == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, DIMM_C1_TEMP));
		}
		if (checkDIMMTemp(dimmD1Temp) == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, DIMM_D1_TEMP));
		}
		if (checkDIMMTemp(dimmE1Temp) == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, DIMM_E1_TEMP));
		}
		if (checkDIMMTemp(dimmF1Temp) == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, DIMM_F1_TEMP));
		}
		if (checkDIMMTemp(dimmG1Temp) == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, DIMM_G1_TEMP));
		}
		if (checkDIMMTemp(dimmH1Temp) == 1) {
			failList.add(generateBladeSensorFailure(bladeEntity, bladeSlotNumber, DIMM_H1_TEMP));
		}
		return failList;
	}
	

	@Override
	public String toFormatedString() {
		// Starts a fresh buffer on each call, so the table never accumulates rows from an earlier
		// call.
		formatedString = new StringBuffer();
		formatedString.append(String.format(formatTemplate, "Status",
				"Sensor", "Reading", "Low Limit", "High Limit"));
		formatedString.append(String.format(formatTemplate, "------",
				"------", "-------", "---------", "----------"));
		// Temperature rows have no low limit and show N/A in that column.
		addRaw(checkRemoteCPU1Temp(), "CPU1 Temp",
				showCandF(getRemoteCPU1Temp()), "N/A", "" + showCandF(cpu1TempLimit));
		addRaw(checkRemoteCPU2Temp(), "CPU2 Temp",
				showCandF(getRemoteCPU2Temp()), "N/A", "" + showCandF(cpu2TempLimit));
		addRaw(checkGPU1Temp(), GPU_TEMP_1,
				showCandF(gpu1Temp), "N/A", "" + showCandF(gpu1TempLimit));
		addRaw(checkGPU2Temp(), GPU_TEMP_2,
				showCandF(gpu2Temp), "N/A", "" + showCandF(gpu2TempLimit));
		// Both system rows display the fixed 85 limit, but the first row's grade comes from the
		// inherited checkSystemTemp.
		addRaw(checkSystemTemp(), SYSTEM_TEMP_1,
				showCandF(getSystemTemp()), "N/A", "" + showCandF(staticSystemTempHighLimit));
		addRaw(checkSystemTemp2(), SYSTEM_TEMP_2,
				showCandF(system2Temp), "N/A", "" + showCandF(staticSystemTempHighLimit));
		addRaw(checkPCHTemp(), PCH_TEMP,
				showCandF(pchTemp), "N/A", "" + showCandF(staticPCHTempHighLimit));
		// Zeroes a socket's core, VDDQ and VTT fields when its temperature reads 7, and this must
		// happen before the voltage rows are built. The fields stay zeroed after the call, so
		// later Formula calls return 0 V until fromRaw runs again.
		if (getRemoteCPU1Temp() == 7){
			 cpu1CoreVoltage = 0;
			 vDDQP1Voltage = 0;
			 vTTP1Voltage = 0;
		}
		if (getRemoteCPU2Temp() == 7){
			 cpu2CoreVoltage = 0;
			 vDDQP2Voltage = 0;
			 vTTP2Voltage = 0;
		}
		addRaw(checkCpu1CoreVoltage(), "CPU1 Vcore",
				d2StrV(getCpu1CoreVoltageFormula()),
				d2StrV(getCpu1CoreVoltageLowLimit()),
				d2StrV(getCpu1CoreVoltageHighLimit()));
		addRaw(checkCpu2CoreVoltage(), "CPU2 Vcore",
				d2StrV(getCpu2CoreVoltageFormula()),
				d2StrV(getCpu2CoreVoltageLowLimit()),
				d2StrV(getCpu2CoreVoltageHighLimit()));	
		addRaw(checkVDDQP1Voltage(), VDDQP1_VOLTAGE,
				d2StrV(getVDDQP1VoltageFormula()), 
				d2StrV(getVDDQP1VoltageLowLimit()),
				d2StrV(getVDDQP1VoltageHighLimit()));
		addRaw(checkVDDQP2Voltage(), VDDQP2_VOLTAGE,
				d2StrV(getVDDQP2VoltageFormula()),
				d2StrV(getVDDQP2VoltageLowLimit()),
				d2StrV(getVDDQP2VoltageHighLimit()));			
		addRaw(checkVTTP1Voltage(), VTTP1_VOLTAGE,
				d2StrV(getVTTP1VoltageFormula()),
				d2StrV(getVTTP1VoltageLowLimit()),
				d2StrV(getVTTP1VoltageHighLimit()));
		addRaw(checkVTTP2Voltage(), VTTP2_VOLTAGE,
				d2StrV(getVTTP2VoltageFormula()),
				d2StrV(getVTTP2VoltageLowLimit()),
				d2StrV(getVTTP2VoltageHighLimit()));
		// These rows use the parent's formulas and limits except where this class overrides them:
		// 3.3V, 5V, 12V and VBAT.
		addRaw(checkV1p5(), "1.5V", d2StrV(getV1p5Formula()),
				d2StrV(getV1p5LowLimit()), d2StrV(getV1p5HighLimit()));
		addRaw(checkV3p3(), "3.3V", d2StrV(getV3p3Formula()),
				d2StrV(getV3p3LowLimit()), d2StrV(getV3p3HighLimit()));
		addRaw(checkV3p3sb(), V3P3SB, d2StrV(getV3p3sbFormula()),
				d2StrV(getV3p3sbLowLimit()), d2StrV(getV3p3sbHighLimit()));
		addRaw(checkV5(), "5V", d2StrV(getV5Formula()),
				d2StrV(getV5LowLimit()), d2StrV(getV5HighLimit()));
		addRaw(checkV12(), "12V", d2StrV(getV12Formula()),
				d2StrV(getV12LowLimit()), d2StrV(getV12HighLimit()));
		addRaw(checkBatteryVoltage(), "VBAT",
				d2StrV(getBatteryVoltageFormula()),
				d2StrV(getBatteryVoltageLowLimit()),
				d2StrV(getBatteryVoltageHighLimit()));
		// The DIMM high-limit column is a fixed 85 passed to showCandF; the grade itself comes
		// from checkDIMMTemp.
		addRaw(checkDIMMTemp(dimmA1Temp), DIMM_A1_TEMP,
				showCandF(dimmA1Temp), "N/A", "" + showCandF((byte)85));
		addRaw(checkDIMMTemp(dimmB1Temp), DIMM_B1_TEMP,
				showCandF(dimmB1Temp), "N/A", "" + showCandF((byte)85));
		addRaw(checkDIMMTemp(dimmC1Temp), DIMM_C1_TEMP,
				showCandF(dimmC1Temp), "N/A", "" + showCandF((byte)85));
		addRaw(checkDIMMTemp(dimmD1Temp), DIMM_D1_TEMP,
				showCandF(dimmD1Temp), "N/A", "" + showCandF((byte)85));
		addRaw(checkDIMMTemp(dimmE1Temp), DIMM_E1_TEMP,
				showCandF(dimmE1Temp), "N/A", "" + showCandF((byte)85));
		addRaw(checkDIMMTemp(dimmF1Temp), DIMM_F1_TEMP,
				showCandF(dimmF1Temp), "N/A", "" + showCandF((byte)85));
		addRaw(checkDIMMTemp(dimmG1Temp), DIMM_G1_TEMP,
				showCandF(dimmG1Temp), "N/A", "" + showCandF((byte)85));
		addRaw(checkDIMMTemp(dimmH1Temp), DIMM_H1_TEMP,
				showCandF(dimmH1Temp), "N/A", "" + showCandF((byte)85));
		return formatedString.toString();
	}
	
	/**
	 * Builds the same temperature rows as toFormatedString but without voltages, and in a
	 * different order with the system sensors before the GPUs. It reads the CPU limits through
	 * getters and changes no fields.
	 */
	@Override
	public ArrayList<TemperatureData> getTemperatures() {
		ArrayList<TemperatureData> temperatures = new ArrayList<TemperatureData>();
		temperatures.add(createTemperatureData(
				checkRemoteCPU1Temp(), 
				"CPU1 Temp", 
				showCandF(getRemoteCPU1Temp()),
				"N/A", 
				"" + showCandF(getCpu1TempLimit())));
		temperatures.add(createTemperatureData(
				checkRemoteCPU2Temp(), 
				"CPU2 Temp", 
				showCandF(getRemoteCPU2Temp()),
				"N/A", 
				"" + showCandF(getCpu2TempLimit())));
		temperatures.add(createTemperatureData(
				checkSystemTemp(), 
				SYSTEM_TEMP_1, 
				showCandF(getSystemTemp()),
				"N/A", 
				"" + showCandF(staticSystemTempHighLimit)));
		temperatures.add(createTemperatureData(
				checkSystemTemp2(), 
				SYSTEM_TEMP_2, 
				showCandF(system2Temp),
				"N/A", 
				"" + showCandF(staticSystemTempHighLimit)));
		temperatures.add(createTemperatureData(checkGPU1Temp(), 
				GPU_TEMP_1, 
				showCandF(gpu1Temp),
				"N/A", 
				"" + showCandF(gpu1TempLimit)));
		temperatures.add(createTemperatureData(checkGPU2Temp(), 
				GPU_TEMP_2, 
				showCandF(gpu2Temp),
				"N/A", 
				"" + showCandF(gpu2TempLimit)));
		temperatures.add(createTemperatureData(
				checkPCHTemp(), 
				PCH_TEMP, 
				showCandF(pchTemp),
				"N/A", 
				"" + showCandF(staticPCHTempHighLimit)));
		// DIMM entries carry the same fixed display limit of 85 as the table.
		temperatures.add(createTemperatureData(
				checkDIMMTemp(dimmA1Temp), 
				DIMM_A1_TEMP, 
				showCandF(dimmA1Temp),
				"N/A", 
				"" + showCandF((byte)85)));
		temperatures.add(createTemperatureData(
				checkDIMMTemp(dimmB1Temp), DIMM_B1_TEMP, 
				showCandF(dimmB1Temp),
				"N/A", 
				"" + showCandF((byte)85)));
		temperatures.add(createTemperatureData(
				checkDIMMTemp(dimmC1Temp), 
				DIMM_C1_TEMP, 
				showCandF(dimmC1Temp),
				"N/A", 
				"" + showCandF((byte)85)));
		temperatures.add(createTemperatureData(
				checkDIMMTemp(dimmD1Temp), 
				DIMM_D1_TEMP, 
				showCandF(dimmD1Temp),
				"N/A", 
				"" + showCandF((byte)85)));
		temperatures.add(createTemperatureData(
				checkDIMMTemp(dimmE1Temp), 
				DIMM_E1_TEMP, 
				showCandF(dimmE1Temp),
				"N/A", 
				"" + showCandF((byte)85)));
		temperatures.add(createTemperatureData(
				checkDIMMTemp(dimmF1Temp), 
				DIMM_F1_TEMP, 
				showCandF(dimmF1Temp),
				"N/A", 
				"" + showCandF((byte)85)));
		temperatures.add(createTemperatureData(
				checkDIMMTemp(dimmG1Temp), 
				DIMM_G1_TEMP, 
				showCandF(dimmG1Temp),
				"N/A", 
				"" + showCandF((byte)85)));
		temperatures.add(createTemperatureData(
				checkDIMMTemp(dimmH1Temp), 
				DIMM_H1_TEMP, 
				showCandF(dimmH1Temp),
				"N/A", 
				"" + showCandF((byte)85)));
		return temperatures;
		}
	
	public byte getGpu1Temp() {
		return gpu1Temp;
	}
	public byte getGpu2Temp() {
		return gpu2Temp;
	}
	public byte getGpu1TempLimit() {
		return gpu1TempLimit;
	}
	public byte getGpu2TempLimit() {
		return gpu2TempLimit;
	}
	public byte getStaticSystemTempHighLimit() {
		return staticSystemTempHighLimit;
	}
	public byte getSystem2Temp() {
		return system2Temp;
	}
	public byte getPchTemp() {
		return pchTemp;
	}
	public byte getStaticPCHTempHighLimit() {
		return staticPCHTempHighLimit;
	}

	/**
	 * Sets this board's battery window of 2.7 to 3.3 V in place of the parent's.
	 */
	@Override
	public double getBatteryVoltageHighLimit() {
		return 3.3;
	}

	@Override
	public double getBatteryVoltageLowLimit() {
		return 2.7;
	}

	/**
	 * Both sockets share the 0.62 to 1.54 V core window.
	 */
	@Override
	public double getCpu1CoreVoltageHighLimit() {
		return 1.54;
	}

	@Override
	public double getCpu1CoreVoltageLowLimit() {
		return 0.62;
	}

	@Override
	public double getCpu2CoreVoltageHighLimit() {
		return 1.54;
	}

	@Override
	public double getCpu2CoreVoltageLowLimit() {
		return 0.62;
	}
	
	/**
	 * The standby-rail window of 2.96 to 3.63 V is read only by checkV3p3sb and the 3.3VSB table
	 * row.
	 */
	public double getV3p3sbHighLimit() {
		return 3.63;
	}

	public double getV3p3sbLowLimit() {
		return 2.96;
	}
	
	/**
	 * The memory rails of both sockets share 1.15 to 1.62 V for VDDQ and 0.99 to 1.22 V for VTT.
	 */
	public double getVDDQP1VoltageHighLimit() {
		return 1.62;
	}

	public double getVDDQP1VoltageLowLimit() {
		return 1.15;
	}

	public double getVDDQP2VoltageHighLimit() {
		return 1.62;
	}

	public double getVDDQP2VoltageLowLimit() {
		return 1.15;
	}
	
	public double getVTTP1VoltageHighLimit() {
		return 1.22;
	}

	public double getVTTP1VoltageLowLimit() {
		return 0.99;
	}

	public double getVTTP2VoltageHighLimit() {
		return 1.22;
	}

	public double getVTTP2VoltageLowLimit() {
		return 0.99;
	}
	
	/**
	 * A setter's value lasts until the next fromRaw, and toFormatedString resets it to zero when
	 * the matching CPU temperature reads 7.
	 */
	public void setVDDQP1Voltage(byte vDDQP1Voltage) {
		this.vDDQP1Voltage = vDDQP1Voltage;
	}
	public void setVDDQP2Voltage(byte vDDQP2Voltage) {
		this.vDDQP2Voltage = vDDQP2Voltage;
	}
	public void setVTTP1Voltage(byte vTTP1Voltage) {
		this.vTTP1Voltage = vTTP1Voltage;
	}
	public void setVTTP2Voltage(byte vTTP2Voltage) {
		this.vTTP2Voltage = vTTP2Voltage;
	}
	public byte getCpu1TempLimit() {
		return cpu1TempLimit;
	}
	public byte getCpu2TempLimit() {
		return cpu2TempLimit;
	}
	
	public byte getDimmA1Temp() {
		return dimmA1Temp;
	}
	public byte getDimmB1Temp() {
		return dimmB1Temp;
	}
	public byte getDimmC1Temp() {
		return dimmC1Temp;
	}
	public byte getDimmD1Temp() {
		return dimmD1Temp;
	}
	public byte getDimmE1Temp() {
		return dimmE1Temp;
	}
	public byte getDimmF1Temp() {
		return dimmF1Temp;
	}
	public byte getDimmG1Temp() {
		return dimmG1Temp;
	}
	public byte getDimmH1Temp() {
		return dimmH1Temp;
	}
}

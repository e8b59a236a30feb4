/*
 * Decodes one fixed-size motherboard sensor frame into temperature and voltage fields, adding to
 * the parent entity the PCH and second system temperatures, eight DIMM temperatures, four DIMM
 * rail voltages, 1.1V, 3.3VSB and per-CPU temperature limits. fromRaw must succeed first, because
 * every other method reads the fields it fills. Voltage readings pass through a getXxxFormula
 * method that masks the byte to 0–255 and scales it, and then through a checkXxx method that
 * returns 0 for normal, 1 for out of range, and for voltages 2 when there is no reading.
 * generateFailureReport, toFormatedString and getTemperatures call the same checks with the same
 * labels, so a sensor's status agrees across the failure list, the text table and the temperature
 * list.
 */
package com.velvera.ipmi.blade;

import java.util.ArrayList;

public class MB_B9DRT_SensorEntity extends MB_B7DBE_SensorEntity {

	/**
	 * Read from offset 5 and shown as "Peripheral". It is held to the same 85 degree limit as the
	 * first system sensor.
	 */
	private byte system2Temp;

	private byte pchTemp;
	private byte dimmA1Temp;
	private byte dimmB1Temp;
	private byte dimmC1Temp;
	private byte dimmD1Temp;
	private byte dimmE1Temp;
	private byte dimmF1Temp;
	private byte dimmG1Temp;
	private byte dimmH1Temp;

	/**
	 * Taken from offsets 32 and 33 of the frame and shown as the high-limit column of the CPU
	 * temperature rows.
	 */
	private byte cpu1TempLimit;
	private byte cpu2TempLimit;

	/**
	 * Raw DIMM rail counts. The AB and CD checks depend on CPU1 being present, and the EF and GH
	 * checks on CPU2.
	 */
	private byte vDIMMABVoltage;
	private byte vDIMMCDVoltage;
	private byte vDIMMEFVoltage;
	private byte vDIMMGHVoltage;

	private byte v1p1;
	private byte v3p3sb;

	/**
	 * A reading at or above one of these thresholds counts as a failure. They are plain instance
	 * fields rather than constants, and the table also prints them as the high limit, so changing
	 * one changes both the status and the shown limit.
	 */
	private byte staticPCHTempHighLimit = 95;
	private byte staticSystemTempHighLimit = 85;

	/**
	 * These labels are shared by the failure report, the text table and the temperature list, so
	 * each sensor carries the same name in all three.
	 */
	public static final String DIMM_A1_TEMP = "DIMM_A1";
	public static final String DIMM_B1_TEMP = "DIMM_B1";
	public static final String DIMM_C1_TEMP = "DIMM_C1";
	public static final String DIMM_D1_TEMP = "DIMM_D1";
	public static final String DIMM_E1_TEMP = "DIMM_E1";
	public static final String DIMM_F1_TEMP = "DIMM_F1";
	public static final String DIMM_G1_TEMP = "DIMM_G1";
	public static final String DIMM_H1_TEMP = "DIMM_H1";
	public static final String SYSTEM_TEMP_2 = "Peripheral";
	public static final String PCH_TEMP = "PCH Temp";
	public static final String DIMM_AB_VOLTAGE = "DIMM AB voltage";
	public static final String DIMM_CD_VOLTAGE = "DIMM CD voltage";
	public static final String DIMM_EF_VOLTAGE = "DIMM EF voltage";
	public static final String DIMM_GH_VOLTAGE = "DIMM GH voltage";
	public static final String V1P1 = "1.1V";
	public static final String V3P3SB = "3.3VSB";
	public static final String SYSTEM_TEMP_1 = "System";
	/**
	 * Returns false for any frame whose length differs from the expected size, and in that case no
	 * field is touched. On success each byte is copied by fixed offset: DIMM G1 and H1 come from
	 * offsets 30 and 31, and the CPU limits from 32 and 33. The array itself is kept, not copied,
	 * so later writes by the caller show through raw.
	 */
	@Override
	public boolean fromRaw(byte[] raw) {
		if (raw.length != BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE)
			return false;
		pollCount = raw[0];
		flag = raw[1];
		remoteCPU1Temp = raw[2];
		remoteCPU2Temp = raw[3];
		systemTemp = raw[4];
		system2Temp = raw[5];
		cpu1CoreVoltage = raw[6];
		cpu2CoreVoltage = raw[7];
		vDIMMABVoltage = raw[8];
		vDIMMCDVoltage = raw[9];
		vDIMMEFVoltage = raw[10];
		vDIMMGHVoltage = raw[11];
		v1p2 = raw[12];
		v1p1 = raw[13];
		v1p5 = raw[14];
		v3p3 = raw[15];
		v3p3sb = raw[16];
		v5 = raw[17];
		v12 = raw[18];
		batteryVoltage = raw[19];
		pchTemp = raw[20];
		dimmA1Temp = raw[21];
		dimmB1Temp = raw[22];
		dimmC1Temp = raw[23];
		dimmD1Temp = raw[24];
		dimmE1Temp = raw[25];
		dimmF1Temp = raw[26];
		dimmG1Temp = raw[30];
		dimmH1Temp = raw[31];
		cpu1TempLimit = raw[32];
		cpu2TempLimit = raw[33];

		this.raw = raw;
		return true;

	}

	/**
	 * Returns an empty list unless getFlag() reports 1. Otherwise it adds one entry from
	 * generateBladeSensorFailure for each sensor whose check returns exactly 1, so "no reading"
	 * results (2) are left out. Entries follow the order of the checks below, and i is passed
	 * through unchanged.
	 */
	@Override
	public ArrayList generateFailureReport(BladeEntity blade, int i) {

		ArrayList data = new ArrayList();
		if (getFlag() != 1) {
			return data;
		}

		if (checkRemoteCPU1Temp() == 1) {
			data.add(generateBladeSensorFailure(blade, i, "CPU1 Temp"));
		}

		if (checkRemoteCPU2Temp() == 1) {
			data.add(generateBladeSensorFailure(blade, i, "CPU2 Temp"));
		}
		if (checkSystemTemp() == 1) {
			data.add(generateBladeSensorFailure(blade, i, "System"));
		}
		if (checkSystemTemp2() == 1) {
			data.add(generateBladeSensorFailure(blade, i, SYSTEM_TEMP_2));
		}

		if (checkCpu1CoreVoltage() == 1) {
			data.add(generateBladeSensorFailure(blade, i, "CPU1 Vcore"));
		}
		if (checkCpu2CoreVoltage() == 1) {
			data.add(generateBladeSensorFailure(blade, i, "CPU2 Vcore"));
		}

		if (checkVDIMMABVoltage() == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					DIMM_AB_VOLTAGE));
		}

		if (checkVDIMMCDVoltage() == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					DIMM_CD_VOLTAGE));
		}

		if (checkVDIMMEFVoltage() == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					DIMM_EF_VOLTAGE));
		}

		if (checkVDIMMGHVoltage() == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					DIMM_GH_VOLTAGE));
		}

		// The table shows the CPU VTT reading from getV1p2Formula, under the limits of
		// checkCPUVTT.
		if (checkCPUVTT() == 1) {
			data.add(generateBladeSensorFailure(blade, i, "CPU VTT"));
		}

		if (checkV1p1() == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					V1P1));
		}

		if (checkV1p5() == 1) {
			data.add(generateBladeSensorFailure(blade, i, "1.5V"));
		}
		if (checkV3p3() == 1) {
			data.add(generateBladeSensorFailure(blade, i, "3.3V"));
		}

		if (checkV3p3sb() == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					V3P3SB));
		}
		if (checkV5() == 1) {
			data.add(generateBladeSensorFailure(blade, i, "5V"));
		}
		if (checkV12() == 1) {
			data.add(generateBladeSensorFailure(blade, i, "12V"));
		}
		if (checkBatteryVoltage() == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					"VBAT"));
		}

		if (checkPCHTemp() == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					PCH_TEMP));
		}

		// Each DIMM temperature byte goes through the shared checkDIMMTemp. The table and the
		// temperature list print a literal 85 as its limit.
		if (checkDIMMTemp(dimmA1Temp) == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					DIMM_A1_TEMP));
		}

		if (checkDIMMTemp(dimmB1Temp) == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					DIMM_B1_TEMP));
		}

		if (checkDIMMTemp(dimmC1Temp) == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					DIMM_C1_TEMP));
		}

		if (checkDIMMTemp(dimmD1Temp) == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					DIMM_D1_TEMP));
		}

		if (checkDIMMTemp(dimmE1Temp) == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					DIMM_E1_TEMP));
		}

		if (checkDIMMTemp(dimmF1Temp) == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					DIMM_F1_TEMP));
		}

		if (checkDIMMTemp(dimmG1Temp) == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					DIMM_G1_TEMP));
		}

		if (checkDIMMTemp(dimmH1Temp) == 1) {
			data.add(generateBladeSensorFailure(blade, i,
					DIMM_H1_TEMP));
		}

		return data;
	}

	/**
	 * The limit is inclusive: a reading of 85 returns 1 and 84 returns 0.
	 */
	@Override
	public int checkSystemTemp() {
		if (getSystemTemp() < staticSystemTempHighLimit)
			return 0;

		return 1;
	}

	/**
	 * system2Temp is a signed byte, so raw values above 127 wrap negative. For example, 0x90 (144)
	 * reads as -112, falls below 85 and returns 0.
	 */
	public int checkSystemTemp2() {
		if (system2Temp < staticSystemTempHighLimit)
			return 0;

		return 1;
	}

	/**
	 * Both bounds fail inclusively. With limits of 0.62 and 1.54, raw 96 gives 1.536 V and passes,
	 * while raw 97 gives 1.552 V and fails. A zero reading returns 2 rather than 1, so an empty
	 * channel never shows as a low-voltage failure.
	 */
	@Override
	public int checkCpu1CoreVoltage() {
		// Need remote CPU1 temp to be available first
		if (getRemoteCPU1Temp() == 0x7) {
			return 2;
		}

		// It's N/A
		if (getCpu1CoreVoltageFormula() == 0) {
			return 2;
		}

		if ((getCpu1CoreVoltageFormula() <= getCpu1CoreVoltageLowLimit())
				|| (getCpu1CoreVoltageFormula() >= getCpu1CoreVoltageHighLimit()))
			return 1;

		return 0;
	}

	/**
	 * Mirrors the CPU1 check, using getRemoteCPU2Temp and the same 0.62–1.54 V window.
	 */
	@Override
	public int checkCpu2CoreVoltage() {
		// Need remote CPU2 temp to be available first
		if (getRemoteCPU2Temp() == 0x7) {
			return 2;
		}

		// It's N/A
		if (getCpu2CoreVoltageFormula() == 0) {
			return 2;
		}

		if ((getCpu2CoreVoltageFormula() <= getCpu2CoreVoltageLowLimit())
				|| (getCpu2CoreVoltageFormula() >= getCpu2CoreVoltageHighLimit()))
			return 1;

		return 0;
	}

	@Override
	public double getV1p2Formula() {
		// Masking with 0xFF turns the signed byte into 0–255 before scaling, so raw 0xC8 counts as
		// 200 (3.2 V) rather than -56.
		return (v1p2 & 0x0000FF) * 0.008 * 2; // 0.016
	}

	@Override
	public double getV5sbFormula() {
		return (v5sb & 0x0000FF) * 0.008 * 4 * 2; // 0.064
	}

	@Override
	public double getV5Formula() {
		// The scale is 0.064 V per count, so raw 78 gives 4.992 V.
		return (v5 & 0x0000FF) * 0.008 * 4 * 2; // 0.064
	}

	/**
	 * Returns 0 when CPU1 temp is 0x7, so the table shows 0 V for that CPU. Otherwise the scale is
	 * 0.016 V per count: raw 62 gives 0.992 V.
	 */
	@Override
	public double getCpu1CoreVoltageFormula() {
		if (getRemoteCPU1Temp() == 0x7) {
			return 0;
		}

		return (cpu1CoreVoltage & 0x0000FF) * 0.016;
	}

	@Override
	public double getCpu2CoreVoltageFormula() {
		if (getRemoteCPU2Temp() == 0x7) {
			return 0;
		}
		return (cpu2CoreVoltage & 0x0000FF) * 0.016;
	}

	@Override
	public double getBatteryVoltageFormula() {
		// The scale is 0.048 V per count, so raw 63 gives 3.024 V, inside the 2.97–3.63 V battery
		// window.
		return (batteryVoltage & 0x0000FF) * 0.024 * 2;

	}

	@Override
	public double getV3p3Formula() {
		// Uses the same 0.048 V per count as VBAT and 3.3VSB, so raw 69 gives 3.312 V.
		return (v3p3 & 0x0000FF) * 0.024 * 2;

	}

	/**
	 * The scale is 0.016 V per count, so raw 68 gives 1.088 V, just above the 1.08 V low limit.
	 */
	public double getV1p1Formula() {
		return (v1p1 & 0x0000FF) * 0.016;
	}

	/**
	 * Returns 2 only for a raw byte of 0, because that is the only input giving exactly 0.0.
	 * Otherwise it returns 1 at or beyond 1.08 and 1.32 V: raw 67 gives 1.072 V and fails.
	 */
	public int checkV1p1() {
		// It's N/A
		if (getV1p1Formula() == 0) {
			return 2;
		}
		if ((getV1p1Formula() <= getV1p1LowLimit())
				|| (getV1p1Formula() >= getV1p1HighLimit()))
			return 1;

		return 0;

	}

	/**
	 * All four DIMM rails scale at 0.016 V per count, so raw 75 gives 1.2 V.
	 */
	public double getVDIMMABVoltageFormula() {
		return (vDIMMABVoltage & 0x0000FF) * 0.016;
	}

	public double getVDIMMCDVoltageFormula() {
		return (vDIMMCDVoltage & 0x0000FF) * 0.016;
	}

	public double getVDIMMEFVoltageFormula() {
		return (vDIMMEFVoltage & 0x0000FF) * 0.016;
	}

	public double getVDIMMGHVoltageFormula() {
		return (vDIMMGHVoltage & 0x0000FF) * 0.016;
	}

	@Override
	public double getV12Formula() {
		// Example: raw 100 gives 100 × 0.008 = 0.8, which divided by the constant is about 5.296
		// and doubled about 10.59 V.
		return (v12 & 0x0000FF) * 0.008 / 0.1510574018126888 * 2;
	}

	/**
	 * Checked against the shared 1.15–1.62 V DIMM window: raw 72 gives 1.152 V and passes, while
	 * raw 71 gives 1.136 V and fails.
	 */
	public int checkVDIMMABVoltage() {
		// Need remote CPU1 temp to be available first
		if (getRemoteCPU1Temp() == 0x7) {
			return 2;
		}

		// It's N/A
		if (getVDIMMABVoltageFormula() == 0) {
			return 2;
		}
		if ((getVDIMMABVoltageFormula() <= getDIMMVoltageLowLimit())
				|| (getVDIMMABVoltageFormula() >= getDIMMVoltageHighLimit()))
			return 1;

		return 0;
	}

	public int checkVDIMMCDVoltage() {
		// Need remote CPU1 temp to be available first
		if (getRemoteCPU1Temp() == 0x7) {
			return 2;
		}

		// It's N/A
		if (getVDIMMCDVoltageFormula() == 0) {
			return 2;
		}
		if ((getVDIMMCDVoltageFormula() <= getDIMMVoltageLowLimit())
				|| (getVDIMMCDVoltageFormula() >= getDIMMVoltageHighLimit()))
			return 1;

		return 0;
	}

	/**
	 * This rail depends on CPU2 rather than CPU1, so it reports 2 whenever CPU2 temp is 0x7, even
	 * if the rail byte is nonzero.
	 */
	public int checkVDIMMEFVoltage() {
		// Need remote CPU2 temp to be available first
		if (getRemoteCPU2Temp() == 0x7) {
			return 2;
		}

		// It's N/A
		if (getVDIMMEFVoltageFormula() == 0) {
			return 2;
		}
		if ((getVDIMMEFVoltageFormula() <= getDIMMVoltageLowLimit())
				|| (getVDIMMEFVoltageFormula() >= getDIMMVoltageHighLimit()))
			return 1;

		return 0;
	}

	public int checkVDIMMGHVoltage() {
		// Need remote CPU2 temp to be available first
		if (getRemoteCPU2Temp() == 0x7) {
			return 2;
		}

		// It's N/A
		if (getVDIMMGHVoltageFormula() == 0) {
			return 2;
		}
		if ((getVDIMMGHVoltageFormula() <= getDIMMVoltageLowLimit())
				|| (getVDIMMGHVoltageFormula() >= getDIMMVoltageHighLimit()))
			return 1;

		return 0;
	}

	public double getV3p3sbFormula() {
		// The scale is 0.048 V per count, so raw 69 gives 3.312 V.
		return (v3p3sb & 0x0000FF) * 0.024 * 2;
	}

	/**
	 * Uses a 2.96–3.63 V window: raw 62 gives 2.976 V and passes, while raw 61 gives 2.928 V and
	 * fails.
	 */
	public int checkV3p3sb() {
		// It's N/A
		if (getV3p3sbFormula() == 0) {
			return 2;
		}
		if ((getV3p3sbFormula() <= getV3p3sbLowLimit())
				|| (getV3p3sbFormula() >= getV3p3sbHighLimit()))
			return 1;

		return 0;

	}

	/**
	 * Compares the signed byte against 95 inclusively, so 95 or more returns 1. Raw bytes above
	 * 127 wrap negative and return 0.
	 */
	public int checkPCHTemp() {
		if (pchTemp < staticPCHTempHighLimit)
			return 0;

		return 1;
	}

	/**
	 * These fixed limits replace the parent's values, and both CPUs share the 0.62–1.54 V window.
	 */
	@Override
	public double getCpu1CoreVoltageHighLimit() {
		return 1.540;
	}

	@Override
	public double getCpu1CoreVoltageLowLimit() {
		return 0.620;
	}

	@Override
	public double getCpu2CoreVoltageHighLimit() {
		return 1.540;
	}

	@Override
	public double getCpu2CoreVoltageLowLimit() {
		return 0.620;
	}

	@Override
	public double getBatteryVoltageHighLimit() {
		return 3.63;
	}

	@Override
	public double getBatteryVoltageLowLimit() {
		return 2.97;
	}

	public double getV1p1HighLimit() {
		return 1.32;
	}

	public double getV1p1LowLimit() {
		return 1.08;
	}

	public double getV3p3sbHighLimit() {
		return 3.63;
	}

	public double getV3p3sbLowLimit() {
		return 2.96;
	}

	public double getDIMMVoltageHighLimit() {
		return 1.62;
	}

	public double getDIMMVoltageLowLimit() {
		return 1.15;
	}

	@Override
	public String toFormatedString() {
		// The shared buffer is replaced at the start of each call, and the two header rows go in
		// before any addRaw call. Rows appear in the order of the calls below.
		formatedString = new StringBuffer();

		formatedString.append(String.format(formatTemplate, "Status", "Sensor",
				"Reading", "Low Limit", "High Limit"));
		formatedString.append(String.format(formatTemplate, "------", "------",
				"-------", "---------", "----------"));

		// The CPU rows print the limit bytes read from the frame, while the PCH and system rows
		// print the static fields.
		addRaw(checkRemoteCPU1Temp(), "CPU1 Temp",
				showCandF(getRemoteCPU1Temp()), "N/A",
				showCandF(getCpu1TempLimit()) + "");

		addRaw(checkRemoteCPU2Temp(), "CPU2 Temp",
				showCandF(getRemoteCPU2Temp()), "N/A",
				showCandF(getCpu2TempLimit()) + "");

		addRaw(checkPCHTemp(), PCH_TEMP, showCandF(pchTemp), "N/A",
				showCandF(staticPCHTempHighLimit) + "");

		addRaw(checkSystemTemp(), SYSTEM_TEMP_1, showCandF(getSystemTemp()),
				"N/A", showCandF(staticSystemTempHighLimit) + "");

		addRaw(checkSystemTemp2(), SYSTEM_TEMP_2, showCandF(system2Temp), "N/A",
				showCandF(staticSystemTempHighLimit) + "");

		// The reading, low limit and high limit are all formatted with d2StrV. A CPU marked 0x7
		// prints 0 as its reading, and its status is 2.
		addRaw(checkCpu1CoreVoltage(), "CPU1 Vcore",
				d2StrV(getCpu1CoreVoltageFormula()),
				d2StrV(getCpu1CoreVoltageLowLimit()),
				d2StrV(getCpu1CoreVoltageHighLimit()));

		addRaw(checkCpu2CoreVoltage(), "CPU2 Vcore",
				d2StrV(getCpu2CoreVoltageFormula()),
				d2StrV(getCpu2CoreVoltageLowLimit()),
				d2StrV(getCpu2CoreVoltageHighLimit()));

		addRaw(checkVDIMMABVoltage(), DIMM_AB_VOLTAGE,
				d2StrV(getVDIMMABVoltageFormula()),
				d2StrV(getDIMMVoltageLowLimit()),
				d2StrV(getDIMMVoltageHighLimit()));

		addRaw(checkVDIMMCDVoltage(), DIMM_CD_VOLTAGE,
				d2StrV(getVDIMMCDVoltageFormula()),
				d2StrV(getDIMMVoltageLowLimit()),
				d2StrV(getDIMMVoltageHighLimit()));

		addRaw(checkVDIMMEFVoltage(), DIMM_EF_VOLTAGE,
				d2StrV(getVDIMMEFVoltageFormula()),
				d2StrV(getDIMMVoltageLowLimit()),
				d2StrV(getDIMMVoltageHighLimit()));

		addRaw(checkVDIMMGHVoltage(), DIMM_GH_VOLTAGE,
				d2StrV(getVDIMMGHVoltageFormula()),
				d2StrV(getDIMMVoltageLowLimit()),
				d2StrV(getDIMMVoltageHighLimit()));

		addRaw(checkV1p1(), V1P1, d2StrV(getV1p1Formula()),
				d2StrV(getV1p1LowLimit()), d2StrV(getV1p1HighLimit()));

		addRaw(checkCPUVTT(), "CPU VTT", d2StrV(getV1p2Formula()),
				d2StrV(getCPUVTTLowLimit()), d2StrV(getCPUVTTHighLimit()));

		addRaw(checkV1p5(), "1.5V", d2StrV(getV1p5Formula()),
				d2StrV(getV1p5LowLimit()), d2StrV(getV1p5HighLimit()));

		addRaw(checkV3p3(), "3.3V", d2StrV(getV3p3Formula()),
				d2StrV(getV3p3LowLimit()), d2StrV(getV3p3HighLimit()));

		addRaw(checkV3p3sb(), V3P3SB, d2StrV(getV3p3sbFormula()),
				d2StrV(getV3p3sbLowLimit()), d2StrV(getV3p3sbHighLimit()));
		addRaw(checkV5(), "5V", d2StrV(getV5Formula()), d2StrV(getV5LowLimit()),
				d2StrV(getV5HighLimit()));

		addRaw(checkV12(), "12V", d2StrV(getV12Formula()),
				d2StrV(getV12LowLimit()), d2StrV(getV12HighLimit()));

		addRaw(checkBatteryVoltage(), "VBAT",
				d2StrV(getBatteryVoltageFormula()),
				d2StrV(getBatteryVoltageLowLimit()),
				d2StrV(getBatteryVoltageHighLimit()));

		// The 85 shown is a literal repeated here and in getTemperatures; no field supplies it.
		addRaw(checkDIMMTemp(dimmA1Temp), DIMM_A1_TEMP, showCandF(dimmA1Temp),
				"N/A", showCandF((byte) 85) + "");

		addRaw(checkDIMMTemp(dimmB1Temp), DIMM_B1_TEMP, showCandF(dimmB1Temp),
				"N/A", showCandF((byte) 85) + "");

		addRaw(checkDIMMTemp(dimmC1Temp), DIMM_C1_TEMP, showCandF(dimmC1Temp),
				"N/A", showCandF((byte) 85) + "");

		addRaw(checkDIMMTemp(dimmD1Temp), DIMM_D1_TEMP, showCandF(dimmD1Temp),
				"N/A", showCandF((byte) 85) + "");

		addRaw(checkDIMMTemp(dimmE1Temp), DIMM_E1_TEMP, showCandF(dimmE1Temp),
				"N/A", showCandF((byte) 85) + "");

		addRaw(checkDIMMTemp(dimmF1Temp), DIMM_F1_TEMP, showCandF(dimmF1Temp),
				"N/A", showCandF((byte) 85) + "");

		addRaw(checkDIMMTemp(dimmG1Temp), DIMM_G1_TEMP, showCandF(dimmG1Temp),
				"N/A", showCandF((byte) 85) + "");

		addRaw(checkDIMMTemp(dimmH1Temp), DIMM_H1_TEMP, showCandF(dimmH1Temp),
				"N/A", showCandF((byte) 85) + "");

		return formatedString.toString();

	}

	@Override
	public ArrayList<TemperatureData> getTemperatures(){
		ArrayList<TemperatureData> dataArray = new ArrayList<TemperatureData>();
		dataArray.add(createTemperatureData(checkRemoteCPU1Temp(), "CPU1 Temp",
				showCandF(getRemoteCPU1Temp()), "N/A",
				showCandF(getCpu1TempLimit()) + ""));

		dataArray.add(createTemperatureData(checkRemoteCPU2Temp(), "CPU2 Temp",
				showCandF(getRemoteCPU2Temp()), "N/A",
				showCandF(getCpu2TempLimit()) + ""));

		dataArray.add(createTemperatureData(checkPCHTemp(), PCH_TEMP,
				showCandF(pchTemp), "N/A",
				showCandF(staticPCHTempHighLimit) + ""));

		dataArray.add(createTemperatureData(checkSystemTemp(), SYSTEM_TEMP_1,
				showCandF(getSystemTemp()), "N/A",
				showCandF(staticSystemTempHighLimit) + ""));

		dataArray.add(createTemperatureData(checkSystemTemp2(), SYSTEM_TEMP_2,
				showCandF(system2Temp), "N/A",
				showCandF(staticSystemTempHighLimit) + ""));

		dataArray.add(createTemperatureData(checkDIMMTemp(dimmA1Temp), DIMM_A1_TEMP,
				showCandF(dimmA1Temp), "N/A", showCandF((byte) 85) + ""));

		dataArray.add(createTemperatureData(checkDIMMTemp(dimmB1Temp), DIMM_B1_TEMP,
				showCandF(dimmB1Temp), "N/A", showCandF((byte) 85) + ""));

		dataArray.add(createTemperatureData(checkDIMMTemp(dimmC1Temp), DIMM_C1_TEMP,
				showCandF(dimmC1Temp), "N/A", showCandF((byte) 85) + ""));

		dataArray.add(createTemperatureData(checkDIMMTemp(dimmD1Temp), DIMM_D1_TEMP,
				showCandF(dimmD1Temp), "N/A", showCandF((byte) 85) + ""));

		dataArray.add(createTemperatureData(checkDIMMTemp(dimmE1Temp), DIMM_E1_TEMP,
				showCandF(dimmE1Temp), "N/A", showCandF((byte) 85) + ""));

		dataArray.add(createTemperatureData(checkDIMMTemp(dimmF1Temp), DIMM_F1_TEMP,
				showCandF(dimmF1Temp), "N/A", showCandF((byte) 85) + ""));

		dataArray.add(createTemperatureData(checkDIMMTemp(dimmG1Temp), DIMM_G1_TEMP,
				showCandF(dimmG1Temp), "N/A", showCandF((byte) 85) + ""));

		dataArray.add(createTemperatureData(checkDIMMTemp(dimmH1Temp), DIMM_H1_TEMP,
				showCandF(dimmH1Temp), "N/A", showCandF((byte) 85) + ""));
		return dataArray;
	}

	public byte getSystem2Temp() {
		return system2Temp;
	}

	/**
	 * Returns the current instance value, which is the one both the checks and the printed limit
	 * use.
	 */
	public byte getStaticPCHTempHighLimit() {
		return staticPCHTempHighLimit;
	}

	public byte getStaticSystemTempHighLimit() {
		return staticSystemTempHighLimit;
	}

	public byte getPchTemp() {
		return pchTemp;
	}

	/**
	 * Replacing a DIMM rail byte here changes the next formula, check and table output without a
	 * new frame going through fromRaw.
	 */
	public void setVDIMMABVoltage(byte vDIMMABVoltage) {
		this.vDIMMABVoltage = vDIMMABVoltage;
	}

	public void setVDIMMCDVoltage(byte vDIMMCDVoltage) {
		this.vDIMMCDVoltage = vDIMMCDVoltage;
	}

	public void setVDIMMEFVoltage(byte vDIMMEFVoltage) {
		this.vDIMMEFVoltage = vDIMMEFVoltage;
	}

	public void setVDIMMGHVoltage(byte vDIMMGHVoltage) {
		this.vDIMMGHVoltage = vDIMMGHVoltage;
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

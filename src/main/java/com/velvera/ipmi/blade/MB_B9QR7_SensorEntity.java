/*
 * Decodes one fixed-size motherboard sensor record into per-sensor raw bytes, grades each sensor
 * as 0 (normal), 1 (critical) or 2 (not available), and reports the grades in three forms: failure
 * entries, a text table and a list of temperature records. fromRaw fills the fields that every
 * check, formula and report reads, so it must succeed before the other methods mean anything;
 * until then the fields hold Java's default zero. Voltages are raw bytes masked to 0..255 and
 * scaled by linear formulas, then tested against fixed limits. CPU temperatures are tested against
 * per-CPU limits carried inside the record. CPU-linked voltages read as not available when the
 * matching CPU temperature holds the 0xffffff81 value.
 */
package com.velvera.ipmi.blade;

import java.util.ArrayList;

public class MB_B9QR7_SensorEntity extends MB_B7DBE_SensorEntity {

	/**
	 * Labels passed to generateBladeSensorFailure; the table and temperature list spell the same
	 * text as literals, so renaming a constant alone changes only the failure entries.
	 */
	public final static String DIMM_A1_Temp = "DIMM A1 Temp";
	public final static String DIMM_B1_Temp = "DIMM B1 Temp";
	public final static String DIMM_C1_Temp = "DIMM C1 Temp";
	public final static String DIMM_D1_Temp = "DIMM D1 Temp";
	public final static String DIMM_E1_Temp = "DIMM E1 Temp";
	public final static String DIMM_F1_Temp = "DIMM F1 Temp";
	public final static String DIMM_G1_Temp = "DIMM G1 Temp";
	public final static String DIMM_H1_Temp = "DIMM H1 Temp";
	public final static String DIMM_I1_Temp = "DIMM I1 Temp";
	public final static String DIMM_J1_Temp = "DIMM J1 Temp";
	public final static String DIMM_K1_Temp = "DIMM K1 Temp";
	public final static String DIMM_L1_Temp = "DIMM L1 Temp";
	public final static String DIMM_M1_Temp = "DIMM M1 Temp";
	public final static String DIMM_N1_Temp = "DIMM N1 Temp";
	public final static String DIMM_O1_Temp = "DIMM O1 Temp";
	public final static String DIMM_P1_Temp = "DIMM P1 Temp";

	/**
	 * Shared labels for the failure report, the table rows and the temperature records.
	 */
	public final static String CPU3 = "CPU3 Temp";
	public final static String CPU4 = "CPU4 Temp";
	public final static String SYSTEM_TEMP_1 = "System";
	public final static String SYSTEM_TEMP_2 = "Peripheral";
	public final static String PCH_TEMP = "PCH Temp";

	public final static String CPU3_VOLTAGE = "CPU3 Vcore";
	public final static String CPU4_VOLTAGE = "CPU4 Vcore";

	/**
	 * Each DIMM voltage group is graded only when the CPU with the same number (ABCD with CPU1, up
	 * to MNOP with CPU4) has a temperature reading.
	 */
	public final static String DIMM_1_VOLTAGE = "DIMM ABCD voltage";
	public final static String DIMM_2_VOLTAGE = "DIMM EFGH voltage";
	public final static String DIMM_3_VOLTAGE = "DIMM IJKL voltage";
	public final static String DIMM_4_VOLTAGE = "DIMM MNOP voltage";

	public final static String V1P1 = "1.1V";
	public final static String V3P3SB = "3.3VSB";
	public final static String CurrPwr = "Power Consumption";

	/**
	 * Raw voltage bytes from record offsets 4 and 5; the matching formula masks and scales them
	 * into volts.
	 */
	private byte cpu3CoreVoltage;
	private byte cpu4CoreVoltage;

	/**
	 * Raw DIMM group voltages from offsets 6 to 9, scaled by 0.016 per count.
	 */
	private byte vDIMM1Voltage;
	private byte vDIMM2Voltage;
	private byte vDIMM3Voltage;
	private byte vDIMM4Voltage;

	private byte v3p3sb;

	/**
	 * Raw DIMM temperatures from offsets 38 to 53, each graded by checkDIMMTemp and shown against
	 * a fixed 85 limit.
	 */
	private byte dimmA1Temp;
	private byte dimmB1Temp;
	private byte dimmC1Temp;
	private byte dimmD1Temp;
	private byte dimmE1Temp;
	private byte dimmF1Temp;
	private byte dimmG1Temp;
	private byte dimmH1Temp;
	private byte dimmI1Temp;
	private byte dimmJ1Temp;
	private byte dimmK1Temp;
	private byte dimmL1Temp;
	private byte dimmM1Temp;
	private byte dimmN1Temp;
	private byte dimmO1Temp;
	private byte dimmP1Temp;

	private byte system2Temp;
	private byte pchTemp;

	/**
	 * Per-CPU temperature limits taken from offsets 54 to 57, so the CPU thresholds come from each
	 * record rather than from constants.
	 */
	private byte cpu1TempLimit;
	private byte cpu2TempLimit;
	private byte cpu3TempLimit;
	private byte cpu4TempLimit;

	/**
	 * Raw power byte from offset 58; zero is graded as not available.
	 */
	private byte pwr;

	// use static value for limit
	private byte staticSystemTempHighLimit = 85;
	/**
	 * Used only as the PCH high-limit column of the table; checkPCHTemp uses getPCHTempHighLimit
	 * instead, and both are 95, so change them together.
	 */
	private byte staticPCHTempHighLimit = 95;

	@Override
	public boolean fromRaw(byte[] data) {
		// Any other length is rejected without touching a field; the accepted size must be at
		// least 59 for offset 58 to exist, and a null array throws NullPointerException here.
		if (data.length != BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE) {
			return false;
		} else {
			// Each field takes the byte at a fixed offset, so a change in the record layout needs
			// every index below updated.
			pollCount = data[0];
			flag = data[1];

			cpu1CoreVoltage = data[2];
			cpu2CoreVoltage = data[3];
			cpu3CoreVoltage = data[4];
			cpu4CoreVoltage = data[5];

			vDIMM1Voltage = data[6];
			vDIMM2Voltage = data[7];
			vDIMM3Voltage = data[8];
			vDIMM4Voltage = data[9];

			v1p2 = data[10];
			v3p3 = data[11];
			v3p3sb = data[12];
			v5 = data[13];
			v5sb = data[14];
			v12 = data[15];

			batteryVoltage = data[16];

			// Offset 17 and offsets 25 to 37 are not read here.
			remoteCPU1Temp = data[18];
			remoteCPU2Temp = data[19];
			remoteCPU3Temp = data[20];
			remoteCPU4Temp = data[21];

			systemTemp = data[22];
			system2Temp = data[23];
			pchTemp = data[24];

			dimmA1Temp = data[38];
			dimmB1Temp = data[39];
			dimmC1Temp = data[40];
			dimmD1Temp = data[41];
			dimmE1Temp = data[42];
			dimmF1Temp = data[43];
			dimmG1Temp = data[44];
			dimmH1Temp = data[45];
			dimmI1Temp = data[46];
			dimmJ1Temp = data[47];
			dimmK1Temp = data[48];
			dimmL1Temp = data[49];
			dimmM1Temp = data[50];
			dimmN1Temp = data[51];
			dimmO1Temp = data[52];
			dimmP1Temp = data[53];

			cpu1TempLimit = data[54];
			cpu2TempLimit = data[55];
			cpu3TempLimit = data[56];
			cpu4TempLimit = data[57];

			pwr = data[58];

			// Assigning the array keeps a reference to the caller's array, so later writes to that
			// array show through raw.
			raw = data;
			return true;
		}
	}

	// sensor status: 0 = normal, 1 = critical, 2 = not available
	@Override
	public ArrayList generateFailureReport(BladeEntity be, int blade_id) {
		// Builds one failure entry per sensor graded 1; grades 0 and 2 add nothing, and entries
		// appear in the order the checks run.
		ArrayList al = new ArrayList();

		// Any flag other than 1 returns the empty list without grading any sensor.
		if (getFlag() != 1) {
			return al;
		}

		if (checkRemoteCPU1Temp() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, "CPU1 Temp"));

		if (checkRemoteCPU2Temp() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, "CPU2 Temp"));

		if (checkRemoteCPU3Temp() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, CPU3));

		if (checkRemoteCPU4Temp() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, CPU4));

		if (checkSystemTemp() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, SYSTEM_TEMP_1));

		if (checkSystemTemp2() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, SYSTEM_TEMP_2));

		if (checkPCHTemp() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, PCH_TEMP));

		// Check Voltage
		if (checkCpu1CoreVoltage() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, "CPU1 Vcore"));

		if (checkCpu2CoreVoltage() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, "CPU2 Vcore"));

		if (checkCpu3CoreVoltage() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, CPU3_VOLTAGE));

		if (checkCpu4CoreVoltage() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, CPU4_VOLTAGE));

		if (checkVDIMM1Voltage() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_1_VOLTAGE));

		if (checkVDIMM2Voltage() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_2_VOLTAGE));

		if (checkVDIMM3Voltage() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_3_VOLTAGE));

		if (checkVDIMM4Voltage() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_4_VOLTAGE));

		// CPU VTT is graded with checkp1v2, which uses this class's 0.95 to 1.21 V limits.
		if (checkp1v2() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, "CPU VTT"));

		if (checkV3p3() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, "3.3V"));

		if (checkV3p3sb() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, V3P3SB));

		if (checkV5() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, "5V"));

		if (checkV5sb() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, "5VSB"));

		if (checkV12() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, "12V"));

		if (checkBatteryVoltage() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, "VBAT"));

		if (checkPower() == 1)
			al.add(generateBladeSensorFailure(be, blade_id, CurrPwr));

		// Each DIMM temperature byte is passed to the shared checkDIMMTemp and reported under its
		// own label.
		if (checkDIMMTemp(dimmA1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_A1_Temp));

		if (checkDIMMTemp(dimmB1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_B1_Temp));

		if (checkDIMMTemp(dimmC1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_C1_Temp));

		if (checkDIMMTemp(dimmD1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_D1_Temp));

		if (checkDIMMTemp(dimmE1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_E1_Temp));

		if (checkDIMMTemp(dimmF1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_F1_Temp));

		if (checkDIMMTemp(dimmG1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_G1_Temp));

		if (checkDIMMTemp(dimmH1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_H1_Temp));

		if (checkDIMMTemp(dimmI1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_I1_Temp));
	
		if (checkDIMMTemp(dimmJ1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_J1_Temp));

		if (checkDIMMTemp(dimmK1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_K1_Temp));

		if (checkDIMMTemp(dimmL1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_L1_Temp));

		if (checkDIMMTemp(dimmM1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_M1_Temp));

		if (checkDIMMTemp(dimmN1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_N1_Temp));

		if (checkDIMMTemp(dimmO1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_O1_Temp));

		if (checkDIMMTemp(dimmP1Temp) == 1)
			al.add(generateBladeSensorFailure(be, blade_id, DIMM_P1_Temp));

		return al;

	}

	@Override
	public String toFormatedString() {
		// A fresh buffer per call keeps repeated calls from stacking rows onto an earlier table.
		formatedString = new StringBuffer();

		// Two header rows fill the shared formatTemplate with column titles and dashes before any
		// sensor row.
		formatedString.append(String.format(formatTemplate, "Status", "Sensor", "Reading", "Low Limit", "High Limit"));
		formatedString.append(String.format(formatTemplate, "------", "------", "-------", "---------", "----------"));

		// CPU temperature rows have no low limit; the high column shows that CPU's limit from the
		// record.
		addRaw(checkRemoteCPU1Temp(), "CPU1 Temp", showCandF(getRemoteCPU1Temp()), "N/A", "" + showCandF(getCpu1TempLimit()));
		addRaw(checkRemoteCPU2Temp(), "CPU2 Temp", showCandF(getRemoteCPU2Temp()), "N/A", "" + showCandF(getCpu2TempLimit()));
		addRaw(checkRemoteCPU3Temp(), CPU3, showCandF(getRemoteCPU3Temp()), "N/A", "" + showCandF(getCpu3TempLimit()));
		addRaw(checkRemoteCPU4Temp(), CPU4, showCandF(getRemoteCPU4Temp()), "N/A", "" + showCandF(getCpu4TempLimit()));
		addRaw(checkSystemTemp(), SYSTEM_TEMP_1, showCandF(getSystemTemp()), "N/A", showCandF(getSystemTempHighLimit()) + "");
		addRaw(checkSystemTemp2(), SYSTEM_TEMP_2, showCandF(system2Temp), "N/A", showCandF(getSystemTempHighLimit()) + "");
		// Peripheral shares the System limit of 85; the PCH row shows the 95 kept in
		// staticPCHTempHighLimit.
		addRaw(checkPCHTemp(), PCH_TEMP, showCandF(pchTemp), "N/A", showCandF(staticPCHTempHighLimit) + "");

		// add DIMM Temp for B9QR7
		addRaw(checkDIMMTemp(dimmA1Temp), "DIMM A1 Temp", showCandF(dimmA1Temp), "N/A", showCandF((byte)85) + "");
		// DIMM temperature rows, like the A1 row above, all show 85 as the high limit.
		addRaw(checkDIMMTemp(dimmB1Temp), "DIMM B1 Temp", showCandF(dimmB1Temp), "N/A", showCandF((byte)85) + "");
		addRaw(checkDIMMTemp(dimmC1Temp), "DIMM C1 Temp", showCandF(dimmC1Temp), "N/A", showCandF((byte)85) + "");
		addRaw(checkDIMMTemp(dimmD1Temp), "DIMM D1 Temp", showCandF(dimmD1Temp), "N/A", showCandF((byte)85) + "");
		addRaw(checkDIMMTemp(dimmE1Temp), "DIMM E1 Temp", showCandF(dimmE1Temp), "N/A", showCandF((byte)85) + "");
		addRaw(checkDIMMTemp(dimmF1Temp), "DIMM F1 Temp", showCandF(dimmF1Temp), "N/A", showCandF((byte)85) + "");
		addRaw(checkDIMMTemp(dimmG1Temp), "DIMM G1 Temp", showCandF(dimmG1Temp), "N/A", showCandF((byte)85) + "");
		addRaw(checkDIMMTemp(dimmH1Temp), "DIMM H1 Temp", showCandF(dimmH1Temp), "N/A", showCandF((byte)85) + "");
		addRaw(checkDIMMTemp(dimmI1Temp), "DIMM I1 Temp", showCandF(dimmI1Temp), "N/A", showCandF((byte)85) + "");
		addRaw(checkDIMMTemp(dimmJ1Temp), "DIMM J1 Temp", showCandF(dimmJ1Temp), "N/A", showCandF((byte)85) + "");
		addRaw(checkDIMMTemp(dimmK1Temp), "DIMM K1 Temp", showCandF(dimmK1Temp), "N/A", showCandF((byte)85) + "");
		addRaw(checkDIMMTemp(dimmL1Temp), "DIMM L1 Temp", showCandF(dimmL1Temp), "N/A", showCandF((byte)85) + "");
		addRaw(checkDIMMTemp(dimmM1Temp), "DIMM M1 Temp", showCandF(dimmM1Temp), "N/A", showCandF((byte)85) + "");
		addRaw(checkDIMMTemp(dimmN1Temp), "DIMM N1 Temp", showCandF(dimmN1Temp), "N/A", showCandF((byte)85) + "");
		addRaw(checkDIMMTemp(dimmO1Temp), "DIMM O1 Temp", showCandF(dimmO1Temp), "N/A", showCandF((byte)85) + "");
		addRaw(checkDIMMTemp(dimmP1Temp), "DIMM P1 Temp", showCandF(dimmP1Temp), "N/A", showCandF((byte)85) + "");

		// Voltage rows print the scaled reading with d2StrV; for example, a CPU1 raw byte of 80
		// gives 80 × 0.016 = 1.28 V between the 0.60 and 1.54 limits.
		addRaw(checkCpu1CoreVoltage(), "CPU1 Vcore", d2StrV(getCpu1CoreVoltageFormula()), d2StrV(getCpuCoreVoltageLowLimit()), d2StrV(getCpuCoreVoltageHighLimit()));
		addRaw(checkCpu2CoreVoltage(), "CPU2 Vcore", d2StrV(getCpu2CoreVoltageFormula()), d2StrV(getCpuCoreVoltageLowLimit()), d2StrV(getCpuCoreVoltageHighLimit()));
		addRaw(checkCpu3CoreVoltage(), CPU3_VOLTAGE, d2StrV(getCpu3CoreVoltageFormula()), d2StrV(getCpuCoreVoltageLowLimit()), d2StrV(getCpuCoreVoltageHighLimit()));
		addRaw(checkCpu4CoreVoltage(), CPU4_VOLTAGE, d2StrV(getCpu4CoreVoltageFormula()), d2StrV(getCpuCoreVoltageLowLimit()), d2StrV(getCpuCoreVoltageHighLimit()));
		addRaw(checkVDIMM1Voltage(), DIMM_1_VOLTAGE, d2StrV(getVDIMM1VoltageFormula()), d2StrV(getDIMMVoltageLowLimit()), d2StrV(getDIMMVoltageHighLimit()));
		addRaw(checkVDIMM2Voltage(), DIMM_2_VOLTAGE, d2StrV(getVDIMM2VoltageFormula()), d2StrV(getDIMMVoltageLowLimit()), d2StrV(getDIMMVoltageHighLimit()));
		addRaw(checkVDIMM3Voltage(), DIMM_3_VOLTAGE, d2StrV(getVDIMM3VoltageFormula()), d2StrV(getDIMMVoltageLowLimit()), d2StrV(getDIMMVoltageHighLimit()));
		addRaw(checkVDIMM4Voltage(), DIMM_4_VOLTAGE, d2StrV(getVDIMM4VoltageFormula()), d2StrV(getDIMMVoltageLowLimit()), d2StrV(getDIMMVoltageHighLimit()));

		// CPU VTT, 3.3V, 3.3VSB, 5V and 12V rows each pair a formula with its own low and high
		// limit getters.
		addRaw(checkV1p2(), "CPU VTT", d2StrV(getV1p2Formula()), d2StrV(getV1p2LowLimit()), d2StrV(getV1p2HighLimit()));
		addRaw(checkV3p3(), "3.3V", d2StrV(getV3p3Formula()), d2StrV(getV3p3LowLimit()), d2StrV(getV3p3HighLimit()));
		addRaw(checkV3p3sb(), V3P3SB, d2StrV(getV3p3sbFormula()), d2StrV(getV3p3sbLowLimit()), d2StrV(getV3p3sbHighLimit()));
		addRaw(checkV5(), "5V", d2StrV(getV5Formula()), d2StrV(getV5LowLimit()), d2StrV(getV5HighLimit()));
		addRaw(checkV12(), "12V", d2StrV(getV12Formula()), d2StrV(getV12LowLimit()), d2StrV(getV12HighLimit()));
		// The power row that follows uses "0" as its low column and concatenates the double 1000,
		// so its high column reads 1000.0.
		addRaw(checkBatteryVoltage(), "VBAT", d2StrV(getBatteryVoltageFormula()), d2StrV(getBatteryVoltageLowLimit()), d2StrV(getBatteryVoltageHighLimit()));

		// add for Power Consumption for B9QR7
		addRaw(checkPower(), CurrPwr, d2StrV(getPwr()), "0", getPowerHighLimit() + "");

		return formatedString.toString();
	}

	@Override
	public ArrayList<TemperatureData> getTemperatures() {

		// Records are added in a fixed order: CPUs 1 to 4, PCH, System, Peripheral, then DIMMs A1
		// to P1; the table puts PCH after Peripheral.
		ArrayList<TemperatureData> temperatures = new ArrayList<TemperatureData>();

		temperatures.add(createTemperatureData(checkRemoteCPU1Temp(), "CPU1 Temp", showCandF(getRemoteCPU1Temp()), "N/A", showCandF(getCpu1TempLimit()) + ""));
		temperatures.add(createTemperatureData(checkRemoteCPU2Temp(), "CPU2 Temp", showCandF(getRemoteCPU2Temp()), "N/A", showCandF(getCpu2TempLimit()) + ""));
		temperatures.add(createTemperatureData(checkRemoteCPU3Temp(), CPU3, showCandF(getRemoteCPU3Temp()), "N/A", showCandF(getCpu3TempLimit()) + ""));
		temperatures.add(createTemperatureData(checkRemoteCPU4Temp(), CPU4, showCandF(getRemoteCPU4Temp()), "N/A", showCandF(getCpu4TempLimit()) + ""));
		temperatures.add(createTemperatureData(checkPCHTemp(), PCH_TEMP, showCandF(pchTemp), "N/A", showCandF(getPCHTempHighLimit()) + ""));
		temperatures.add(createTemperatureData(checkSystemTemp(), SYSTEM_TEMP_1, showCandF(getSystemTemp()), "N/A", showCandF(getSystemTempHighLimit()) + ""));
		temperatures.add(createTemperatureData(checkSystemTemp2(), SYSTEM_TEMP_2, showCandF(system2Temp), "N/A", showCandF(getSystemTempHighLimit()) + ""));

		// DIMM records use the same fixed 85 high limit as the table rows.
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmA1Temp), "DIMM A1 Temp", showCandF(dimmA1Temp), "N/A", showCandF((byte)85) + ""));
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmB1Temp), "DIMM B1 Temp", showCandF(dimmB1Temp), "N/A", showCandF((byte)85) + ""));
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmC1Temp), "DIMM C1 Temp", showCandF(dimmC1Temp), "N/A", showCandF((byte)85) + ""));
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmD1Temp), "DIMM D1 Temp", showCandF(dimmD1Temp), "N/A", showCandF((byte)85) + ""));
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmE1Temp), "DIMM E1 Temp", showCandF(dimmE1Temp), "N/A", showCandF((byte)85) + ""));
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmF1Temp), "DIMM F1 Temp", showCandF(dimmF1Temp), "N/A", showCandF((byte)85) + ""));
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmG1Temp), "DIMM G1 Temp", showCandF(dimmG1Temp), "N/A", showCandF((byte)85) + ""));
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmH1Temp), "DIMM H1 Temp", showCandF(dimmH1Temp), "N/A", showCandF((byte)85) + ""));
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmI1Temp), "DIMM I1 Temp", showCandF(dimmI1Temp), "N/A", showCandF((byte)85) + ""));
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmJ1Temp), "DIMM J1 Temp", showCandF(dimmJ1Temp), "N/A", showCandF((byte)85) + ""));
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmK1Temp), "DIMM K1 Temp", showCandF(dimmK1Temp), "N/A", showCandF((byte)85) + ""));
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmL1Temp), "DIMM L1 Temp", showCandF(dimmL1Temp), "N/A", showCandF((byte)85) + ""));
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmM1Temp), "DIMM M1 Temp", showCandF(dimmM1Temp), "N/A", showCandF((byte)85) + ""));
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmN1Temp), "DIMM N1 Temp", showCandF(dimmN1Temp), "N/A", showCandF((byte)85) + ""));
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmO1Temp), "DIMM O1 Temp", showCandF(dimmO1Temp), "N/A", showCandF((byte)85) + ""));
		temperatures.add(createTemperatureData(checkDIMMTemp(dimmP1Temp), "DIMM P1 Temp", showCandF(dimmP1Temp), "N/A", showCandF((byte)85) + ""));
		return temperatures;
	}


	@Override
	public int checkRemoteCPU1Temp()
	{
		// As an int literal, 0xffffff81 is -127, the value a signed byte 0x81 takes once widened;
		// that reading grades as 2, not available.
		if (getRemoteCPU1Temp()  == 0xffffff81)
			return 2;
		// Signed comparison: a reading of 70 against a limit of 90 gives 0, while a reading equal
		// to the limit already gives 1.
		if (getRemoteCPU1Temp()  < getCpu1TempLimit())
			return 0;
		else
			return 1;
	}

	@Override
	public int checkRemoteCPU2Temp()
	{
		if (getRemoteCPU2Temp()  == 0xffffff81)
			return 2;
		if (getRemoteCPU2Temp()  < getCpu2TempLimit())
			return 0;
		else
			return 1;
	}

	@Override
	public int checkRemoteCPU3Temp()
	{
		if (getRemoteCPU3Temp()  == 0xffffff81)
			return 2;
		if (getRemoteCPU3Temp()  < getCpu3TempLimit())
			return 0;
		else
			return 1;
	}

	@Override
	public int checkRemoteCPU4Temp()
	{
		if (getRemoteCPU4Temp()  == 0xffffff81)
			return 2;
		if (getRemoteCPU4Temp()  < getCpu4TempLimit())
			return 0;
		else
			return 1;
	}

	@Override
	public int checkSystemTemp()
	{
		// No not-available case here; a reading of 84 gives 0 and 85 gives 1.
		if ((getSystemTemp()) < getSystemTempHighLimit()) {
			return 0;
		} else {
			return 1;
		}
	}

	public int checkSystemTemp2()
	{
		// Peripheral temperature uses the same 85 limit as System.
		if (system2Temp < getSystemTempHighLimit()) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int checkCpu1CoreVoltage()
	{
		// A missing CPU1 temperature marks its core voltage not available before any voltage test.
		if (getRemoteCPU1Temp()  == 0xffffff81)
			return 2;
		// A raw byte of 0 scales to 0.0, and the formula also returns 0 for the missing-CPU case,
		// so both grade as 2.
		if (getCpu1CoreVoltageFormula() ==0)
			return 2;
		
		// Both limits count as critical: raw 37 gives 0.592 V (≤ 0.60, grade 1), raw 38 gives
		// 0.608 V (grade 0), raw 97 gives 1.552 V (≥ 1.54, grade 1).
		if ((getCpu1CoreVoltageFormula() <= getCpuCoreVoltageLowLimit()) || (getCpu1CoreVoltageFormula() >= getCpuCoreVoltageHighLimit()))
			return 1;
		else
			return 0;
	}

	@Override
	public int checkCpu2CoreVoltage()
	{
		if (getRemoteCPU2Temp()  == 0xffffff81)
			return 2;
		if (getCpu2CoreVoltageFormula() ==0)
			return 2;

		if ((getCpu2CoreVoltageFormula() <= getCpuCoreVoltageLowLimit()) || (getCpu2CoreVoltageFormula() >= getCpuCoreVoltageHighLimit()))
			return 1;
		else
			return 0;
	}

	public int checkCpu3CoreVoltage()
	{
		if (getRemoteCPU3Temp()  == 0xffffff81)
			return 2;
		if (getCpu3CoreVoltageFormula() ==0)
			return 2;

		if ((getCpu3CoreVoltageFormula() <= getCpuCoreVoltageLowLimit()) || (getCpu3CoreVoltageFormula() >= getCpuCoreVoltageHighLimit()))
			return 1;
		else
			return 0;
	}

	public int checkCpu4CoreVoltage()
	{
		if (getRemoteCPU4Temp()  == 0xffffff81)
			return 2;
		if (getCpu4CoreVoltageFormula() ==0)
			return 2;

		if ((getCpu4CoreVoltageFormula() <= getCpuCoreVoltageLowLimit()) || (getCpu4CoreVoltageFormula() >= getCpuCoreVoltageHighLimit()))
			return 1;
		else
			return 0;
	}

	public int checkVDIMM1Voltage()
	{
		// The ABCD group is gated on CPU1's temperature, not on its own reading.
		if (getRemoteCPU1Temp()  == 0xffffff81)
			return 2;
		if (getVDIMM1VoltageFormula() ==0)
			return 2;

		// At 0.016 V per count, raw 71 gives 1.136 V (critical), raw 72 gives 1.152 V (normal),
		// raw 104 gives 1.664 V (critical against 1.65).
		if ((getVDIMM1VoltageFormula() <= getDIMMVoltageLowLimit()) || (getVDIMM1VoltageFormula() >= getDIMMVoltageHighLimit()))
			return 1;
		else
			return 0;
	}

	public int checkVDIMM2Voltage()
	{
		if (getRemoteCPU2Temp()  == 0xffffff81)
			return 2;
		if (getVDIMM2VoltageFormula() ==0)
			return 2;


		if ((getVDIMM2VoltageFormula() <= getDIMMVoltageLowLimit()) || (getVDIMM2VoltageFormula() >= getDIMMVoltageHighLimit()))
			return 1;
		else
			return 0;
	}

	public int checkVDIMM3Voltage()
	{
		if (getRemoteCPU3Temp()  == 0xffffff81)
			return 2;

		if (getVDIMM3VoltageFormula() ==0)
			return 2;

		if ((getVDIMM3VoltageFormula() <= getDIMMVoltageLowLimit()) || (getVDIMM3VoltageFormula() >= getDIMMVoltageHighLimit()))
			return 1;
		else
			return 0;
	}

	public int checkVDIMM4Voltage()
	{
		if (getRemoteCPU4Temp()  == 0xffffff81)
			return 2;
		if (getVDIMM4VoltageFormula() ==0)
			return 2;


		if ((getVDIMM4VoltageFormula() <= getDIMMVoltageLowLimit()) || (getVDIMM4VoltageFormula() >= getDIMMVoltageHighLimit()))
			return 1;
		else
			return 0;
	}

	public int checkV3p3sb()
	{
		// Only a raw byte of 0 grades as not available; this standby rail has no CPU gate.
		if (getV3p3sbFormula() ==0)
			return 2;

		// At 0.048 V per count, raw 61 gives 2.928 V (below 2.96, critical), raw 62 gives 2.976 V,
		// raw 76 gives 3.648 V (critical against 3.63).
		if ((getV3p3sbFormula() <= getV3p3sbLowLimit()) || (getV3p3sbFormula() >= getV3p3sbHighLimit()))
			return 1;
		else
			return 0;
	}

	public int checkPCHTemp()
	{
		// Signed comparison against 95: 94 is normal, 95 and above are critical.
		if (pchTemp < getPCHTempHighLimit()) {
			return 0;
		} else {
			return 1;
		}
	}

	// Check CPU VTT
	public int checkp1v2()
	{
		// A raw byte of 0 scales to 0.0 and reads as not available.
		if (getV1p2Formula() ==0)
			return 2;


		// At 0.016 V per count, raw 59 gives 0.944 V (critical), raw 60 gives 0.96 V, raw 76 gives
		// 1.216 V (critical against 1.21).
		if ((getV1p2Formula() <= getV1p2LowLimit()) || (getV1p2Formula() >= getV1p2HighLimit()))
			return 1;
		else
			return 0;
	}

	// add for B9QR7
	public int checkPower()
	{
		// A zero power byte grades as not available before the limit test.
		if (pwr == 0)
			return 2;

		// The signed byte is compared with the double returned by getPowerHighLimit.
		if (pwr < getPowerHighLimit()) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Limit getters return the signed bytes read from offsets 54 to 57, unchanged.
	 */
	public byte getCpu1TempLimit() {
		return cpu1TempLimit;
	}

	public byte getCpu2TempLimit() {
		return cpu2TempLimit;
	}

	public byte getCpu3TempLimit() {
		return cpu3TempLimit;
	}

	public byte getCpu4TempLimit() {
		return cpu4TempLimit;
	}

	/**
	 * Returns the raw signed byte; the table and temperature records use the field directly.
	 */
	public byte getSystem2Temp() {
		return system2Temp;
	}

	public byte getPchTemp() {
		return pchTemp;
	}

	/**
	 * DIMM getters return raw signed bytes with no scaling.
	 */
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

	public byte getDimmI1Temp() {
		return dimmI1Temp;
	}

	public byte getDimmJ1Temp() {
		return dimmJ1Temp;
	}

	public byte getDimmK1Temp() {
		return dimmK1Temp;
	}

	public byte getDimmL1Temp() {
		return dimmL1Temp;
	}

	public byte getDimmM1Temp() {
		return dimmM1Temp;
	}

	public byte getDimmN1Temp() {
		return dimmN1Temp;
	}

	public byte getDimmO1Temp() {
		return dimmO1Temp;
	}

	public byte getDimmP1Temp() {
		return dimmP1Temp;
	}

	/**
	 * Setters take raw bytes, not volts; the matching formula converts them when read.
	 */
	public void setVDIMM1Voltage(byte dIMM1Voltage) {
		vDIMM1Voltage = dIMM1Voltage;
	}

	public void setVDIMM2Voltage(byte dIMM2Voltage) {
		vDIMM2Voltage = dIMM2Voltage;
	}

	public void setVDIMM3Voltage(byte dIMM3Voltage) {
		vDIMM3Voltage = dIMM3Voltage;
	}

	public void setVDIMM4Voltage(byte dIMM4Voltage) {
		vDIMM4Voltage = dIMM4Voltage;
	}

	public void setCpu3CoreVoltage(byte cpu3CoreVoltage) {
		this.cpu3CoreVoltage = cpu3CoreVoltage;
	}

	public void setCpu4CoreVoltage(byte cpu4CoreVoltage) {
		this.cpu4CoreVoltage = cpu4CoreVoltage;
	}

	/*
	 * +1.2V : Raw * 2 * 0.008
	 */
	@Override
	public double getV1p2Formula() {
		// raw × 0.016 V; for example, raw 69 gives 1.104 V.
		return ((v1p2 & 0xFF) * 0.0080 * 2);
	}

	@Override
	public double getV5sbFormula() {
		// raw × 0.064 V; for example, raw 78 gives 4.992 V.
		return ((v5sb & 0xFF) * 0.008 * 4) * 2;
	}

	@Override
	public double getV5Formula() {
		// Same scale as 5VSB: raw 78 gives 4.992 V.
		return ((v5 & 0xFF) * 0.008 * 4) * 2;
	}

	/*
	 * CPU Core voltage * 2.0 * 0.008
	 */
	@Override
	public double getCpu1CoreVoltageFormula() {
		// Returning 0 for a missing CPU temperature lets checkCpu1CoreVoltage grade not available
		// through either of its tests.
		if (getRemoteCPU1Temp()  == 0xffffff81)
			return 0;
		else		
			return (cpu1CoreVoltage & 0xFF) * 0.0160;
	}

	@Override
	public double getCpu2CoreVoltageFormula() {
		if (getRemoteCPU2Temp()  == 0xffffff81)
			return 0;
		else
			return (cpu2CoreVoltage & 0xFF) * 0.0160;
	}

	public double getCpu3CoreVoltageFormula() {
		if (getRemoteCPU3Temp()  == 0xffffff81)
			return 0;
		else
			return (cpu3CoreVoltage & 0xFF) * 0.0160;
	}

	public double getCpu4CoreVoltageFormula() {
		if (getRemoteCPU4Temp()  == 0xffffff81)
			return 0;
		else
			return (cpu4CoreVoltage & 0xFF) * 0.0160;
	}

	/*
	 * Battery voltage = Raw * 0.024 * 2.0
	 */
	@Override
	public double getBatteryVoltageFormula() {
		// raw × 0.048 V; for example, raw 63 gives 3.024 V, inside the 2.97 to 3.63 limits.
		return ((batteryVoltage & 0xFF) * 0.024) * 2;
	}

	/*
	 * 3.3V voltage = Raw * 0.024 * 2.0
	 */
	@Override
	public double getV3p3Formula() {
		// raw × 0.048 V; for example, raw 69 gives 3.312 V.
		return ((v3p3 & 0xFF) * 0.024) * 2;
	}
	
	/*
	 * DIMM ABCD voltage formula = Raw Data * 0.016
	 */
	public double getVDIMM1VoltageFormula() {
		// Masking with 0xFF treats the byte as 0..255, so raw 0xC8 gives 200 × 0.016 = 3.2 V
		// rather than a negative value.
		return (vDIMM1Voltage & 0xFF) * 0.0160;
	}

	/*
	 * DIMM EFGH voltage formula = Raw Data * 0.016
	 */
	public double getVDIMM2VoltageFormula() {
		return (vDIMM2Voltage & 0xFF) * 0.0160;
	}
	
	/*
	 * DIMM IJKL voltage formula = Raw Data * 0.016
	 */
	public double getVDIMM3VoltageFormula() {
		return (vDIMM3Voltage & 0xFF) * 0.0160;
	}

	/*
	 * DIMM MNOP voltage formula = Raw Data * 0.016
	 */
	public double getVDIMM4VoltageFormula() {
		return (vDIMM4Voltage & 0xFF) * 0.0160;
	}

	/*
	 * 12V voltage formula = Raw * 0.008 / 0.1510574018126888 * 2.0
	 */
	@Override
	public double getV12Formula() {
		// For example, raw 113 gives 113 × 0.008 = 0.904, divided by the constant about 5.984,
		// times 2 about 11.97 V.
		return ((v12 & 0xFF) * 0.008) / 0.1510574018126888 * 2.0;
	}

	/*
	 * 3.3V standby voltage = Raw * 2 * 0.024
	 */
	public double getV3p3sbFormula() {
		// raw × 0.048 V; for example, raw 69 gives 3.312 V.
		return ((v3p3sb & 0xFF) * 0.024) * 2;
	}

	/*
	 * Power consumption is the raw value
	 */
	public double getPwr() {
		// Unmasked, a byte of 0xC8 would read -56; the mask gives 200, the value printed in the
		// table.
		return (pwr & 0xFF);
	}

	@Override
	public double getBatteryVoltageHighLimit() {
		// The checks above count readings equal to these limits as critical.
		return 3.63;
	}

	@Override
	public double getBatteryVoltageLowLimit() {
		return 2.97;
	}

	// for 1.1v checking
	@Override
	public double getV1p2HighLimit() {
		// Upper limit for the CPU VTT rail graded by checkp1v2.
		return 1.21;
	}

	@Override
	public double getV1p2LowLimit() {
		return 0.95;
	}

	public double getV3p3sbHighLimit() {
		// Standby limits used by checkV3p3sb and the 3.3VSB table row.
		return 3.63;
	}

	public double getV3p3sbLowLimit() {
		return 2.96;
	}

	/**
	 * Shared by all four CPU core voltage checks and table rows.
	 */
	public double getCpuCoreVoltageHighLimit() {
		return 1.54;
	}

	public double getCpuCoreVoltageLowLimit() {
		return 0.60;
	}

	/**
	 * Shared by all four DIMM group voltage checks and table rows.
	 */
	public double getDIMMVoltageHighLimit() {
		return 1.65;
	}

	public double getDIMMVoltageLowLimit() {
		return 1.15;
	}

	/**
	 * Returned as a byte so checkPCHTemp compares it with the signed raw reading.
	 */
	public byte getPCHTempHighLimit() {
		return 95;
	}

	/**
	 * Used by checkPower and printed as the power row's high limit.
	 */
	public double getPowerHighLimit() {
		return 1000;
	}

	@Override
	public byte getSystemTempHighLimit() {
		// One limit for both System and Peripheral, in the table and in the temperature records.
		return 85;
	}
}

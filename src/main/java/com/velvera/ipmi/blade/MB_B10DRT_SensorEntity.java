/*
 * Decodes one fixed-size block of motherboard sensor bytes into the fields inherited from
 * MB_B10DRI_SensorEntity, then reports on them in three ways: a failure list, a text table and a
 * list of temperature records. fromRaw has to succeed first, because the other three methods only
 * read the fields it fills and parse nothing themselves. The constructor's type argument picks the
 * display label for the byte at offset 23, and that one label appears in all three outputs. The
 * power ceiling is overridden to a fixed 450, which the table's power row prints.
 */
package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;

import java.util.ArrayList;

public class MB_B10DRT_SensorEntity extends MB_B10DRI_SensorEntity {
	/**
	 * Constructor selectors; any int other than these two falls back to the IBF label.
	 */
	public static final int IBF=0;
	public static final int TP=1;
	/**
	 * Label for the reading held in ibTemp; set once by the constructor and returned by
	 * getIBtempName.
	 */
	String IBtempName;
	
	public MB_B10DRT_SensorEntity(int type) {
		super();
		// For example, type 1 gives "10G Temp", while type 0 or an unknown value such as 5 gives
		// "IB Temp".
		switch(type){
		case IBF:
			IBtempName="IB Temp";
			break;
		case TP:
			IBtempName="10G Temp";
			break;
		default:
			IBtempName="IB Temp";
		}
	}

	@Override
	public boolean fromRaw(byte[] b) {
		// A buffer of any other length returns false before any field is touched, so the previous
		// readings stay in place. The highest index read below is 48, so the expected size has to
		// be at least 49 for these reads to stay in bounds.
		if (b.length != BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE)
			return false;
		// Each byte is stored as read, at a fixed offset; conversion to volts happens later in the
		// ...Formula getters, and temperatures are formatted later by showCandF.
		pollCount = b[0];
		flag = b[1];
		vccp0 = b[2];
		vccp1 = b[3];
		vDIMMABVoltage = b[4];
		vDIMMCDVoltage = b[5];
		vDIMMEFVoltage = b[6];
		vDIMMGHVoltage = b[7];
		p1v05 = b[8];
		p1v5 = b[9];
		p1v2 = b[10];
		p3v3 = b[11];
		p3v3sb = b[12];
		p5v = b[13];
		p5vsb = b[14];
		p12v = b[15];
		batteryVoltage = b[16];
		remoteCPU1Temp = b[17];
		remoteCPU2Temp = b[18];
		systemTemp = b[19];
		system2Temp = b[20];
		pchTemp = b[21];
		// Offset 22 is skipped here, and offsets 27 to 29 are skipped further down; those bytes
		// are never read into a field.
		ibTemp = b[23];
		cpu1vrmT = b[24];
		cpu2vrmT = b[25];
		dimABTemp = b[26];
		dimCDTemp = b[30];
		dimEFTemp = b[31];
		dimGHTemp = b[32];
		dimmA1Temp = b[33];
		dimmB1Temp = b[34];
		dimmC1Temp = b[35];
		dimmD1Temp = b[36];
		dimmE1Temp = b[37];
		dimmF1Temp = b[38];
		dimmG1Temp = b[39];
		dimmH1Temp = b[40];
		cpu1TempLimit = b[41];
		cpu2TempLimit = b[42];
		// Power is the only two-byte value: bytes 43 and 44 are copied into a scratch array and
		// combined by ByteUtility.twoBytesToInt, so its range is wider than a single byte's.
		byte[] temp =new byte[2];
		System.arraycopy(b, 43, temp, 0, 2);
		pwr = ByteUtility.twoBytesToInt(temp);
		systemHealth = b[45];
		hdd0Status = b[46];
		hdd1Status = b[47];
		watchdog = b[48];
		// Stores the caller's array reference rather than a copy, so later writes to that array by
		// the caller also show through raw.
		raw = b;
		return true;
	}
	
	@Override
	public ArrayList generateFailureReport(BladeEntity be, int failureType) {
		ArrayList list = new ArrayList();
		// Only a flag of exactly 0x01 makes the block reportable. For any other flag the list
		// comes back empty even when readings are outside their limits; for example, flag 0x00
		// with an overheated CPU yields no entries.
		if (getFlag() != 0x01){
			return list;
		}
		
		// Each check that returns 1 appends one entry, in this fixed order. With only CPU1 Temp
		// and 12V returning 1, the list holds two entries, with CPU1 Temp first.
		if (checkRemoteCPU1Temp() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "CPU1 Temp"));
		}
		
		if (checkRemoteCPU2Temp() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "CPU2 Temp"));
		}
		
		if (checkSystemTemp() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "System"));
		}

		if (checkSystemTemp2() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "Peripheral"));
		}
		
		if (checkCpu1CoreVoltage() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "VCPU1"));
		}
		
		if (checkCpu2CoreVoltage() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "VCPU2"));
		}
		
		if (checkVDIMMABVoltage() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "VDIMMAB"));
		}
		
		if (checkVDIMMCDVoltage() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "VDIMMCD"));
		}
		
		if (checkVDIMMEFVoltage() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "VDIMMEF"));
		}

		if (checkVDIMMGHVoltage() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "VDIMMGH"));
		}
		
		if (checkp1v05() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "1.05V PCH"));
		}

		if (checkp1v5() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "1.5V PCH"));
		}
		
		if (checkp1v2() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "1.2V BMC"));
		}

		if (checkV3p3() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "3.3VCC"));
		}		

		if (checkV3p3sb() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "3.3VSB"));
		}	

		if (checkV5() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "5VCC"));
		}	

		if (checkV5sb() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "5VSB"));
		}	

		if (checkV12() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "12V"));
		}	

		if (checkBatteryVoltage() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "VBAT"));
		}
		
		if (checkPCHTemp() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "PCH"));
		}

		// Uses the label chosen in the constructor, so the report names this sensor the same way
		// the table does.
		if (checkIBTemp() == 1){
			list.add(generateBladeSensorFailure(be, failureType, IBtempName));
		}	

		if (checkCPU1VRMTemp() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "CPU1 VRM"));
		}	

		if (checkCPU2VRMTemp() == 1){
			list.add(generateBladeSensorFailure(be, failureType, "CPU2 VRM"));
		}

		// The four DIMM-pair readings share checkDIMMXXTemp and the eight per-slot readings share
		// checkDIMMTemp, so within each group only the label string tells the entries apart.
		if (checkDIMMXXTemp(dimABTemp) == 1){
			list.add(generateBladeSensorFailure(be, failureType, "DIMMAB VRM"));
		}

		if (checkDIMMXXTemp(dimCDTemp) == 1){
			list.add(generateBladeSensorFailure(be, failureType, "DIMMCD VRM"));
		}

		if (checkDIMMXXTemp(dimEFTemp) == 1){
			list.add(generateBladeSensorFailure(be, failureType, "DIMMEF VRM"));
		}

		if (checkDIMMXXTemp(dimGHTemp) == 1){
			list.add(generateBladeSensorFailure(be, failureType, "DIMMGH VRM"));
		}

		if (checkDIMMTemp(dimmA1Temp) == 1){
			list.add(generateBladeSensorFailure(be, failureType, "DIMM_A1"));
		}
		
		if (checkDIMMTemp(dimmB1Temp) == 1){
			list.add(generateBladeSensorFailure(be, failureType, "DIMM_B1"));
		}
		
		if (checkDIMMTemp(dimmC1Temp) == 1){
			list.add(generateBladeSensorFailure(be, failureType, "DIMM_C1"));
		}
		
		if (checkDIMMTemp(dimmD1Temp) == 1){
			list.add(generateBladeSensorFailure(be, failureType, "DIMM_D1"));
		}
		
		if (checkDIMMTemp(dimmE1Temp) == 1){
			list.add(generateBladeSensorFailure(be, failureType, "DIMM_E1"));
		}
		
		if (checkDIMMTemp(dimmF1Temp) == 1){
			list.add(generateBladeSensorFailure(be, failureType, "DIMM_F1"));
		}

		if (checkDIMMTemp(dimmG1Temp) == 1){
			list.add(generateBladeSensorFailure(be, failureType, "DIMM_G1"));
		}

		if (checkDIMMTemp(dimmH1Temp) == 1){
			list.add(generateBladeSensorFailure(be, failureType, "DIMM_H1"));
		}

		// Power comes last; its result depends on the pwr value built from two bytes in fromRaw.
		if (checkPower() == 1){
			list.add(generateBladeSensorFailure(be, failureType,"Power Consumption"));	
		}
		
		return list;
	}

	@Override
	public String toFormatedString() {
		// A new buffer on each call discards the previous table, so repeated calls do not
		// accumulate rows.
		formatedString = new StringBuffer();
		formatedString.append(String.format(formatTemplate, "Status", "Sensor",
				"Reading", "Low Limit", "High Limit"));
		formatedString.append(String.format(formatTemplate, "------", "------",
				"-------", "---------", "----------"));

		// The two CPU limits are taken from bytes 41 and 42 of the block, so they can change with
		// every fromRaw call; the other temperature limits come from getters.
		addRaw(checkRemoteCPU1Temp(), "CPU1 Temp", showCandF(getRemoteCPU1Temp()), "N/A",  ""  + showCandF(cpu1TempLimit));
		addRaw(checkRemoteCPU2Temp(), "CPU2 Temp", showCandF(getRemoteCPU2Temp()), "N/A",  ""  + showCandF(cpu2TempLimit));
		addRaw(checkSystemTemp(), "System", showCandF(systemTemp), "N/A",  ""  + showCandF(getSystemHighTempLimit()));
		addRaw(checkSystemTemp2(), "Peripheral", showCandF(system2Temp), "N/A",  ""  +showCandF(getSystemHighTempLimit()));
		
		addRaw(checkCPU1VRMTemp(), "CPU1 VRM", showCandF(cpu1vrmT), "N/A",  ""  + showCandF(getCPUVRMTempHighLimit()));
		addRaw(checkCPU2VRMTemp(), "CPU2 VRM", showCandF(cpu2vrmT), "N/A",  ""  + showCandF(getCPUVRMTempHighLimit()));
		addRaw(checkDIMMXXTemp(dimABTemp), "DIMMAB VRM", showCandF(dimABTemp), "N/A", ""  + showCandF(getDIMXXVRMHighTemp()));
		addRaw(checkDIMMXXTemp(dimCDTemp), "DIMMCD VRM", showCandF(dimCDTemp), "N/A", ""  + showCandF(getDIMXXVRMHighTemp()));
		addRaw(checkDIMMXXTemp(dimEFTemp), "DIMMEF VRM", showCandF(dimEFTemp), "N/A", ""  + showCandF(getDIMXXVRMHighTemp()));
		addRaw(checkDIMMXXTemp(dimGHTemp), "DIMMGH VRM", showCandF(dimGHTemp), "N/A", ""  + showCandF(getDIMXXVRMHighTemp()));
		
		addRaw(checkPCHTemp(), "PCH", showCandF(pchTemp), "N/A",  ""  + showCandF(getControllerHighTempLimit()));
		addRaw(checkIBTemp(), IBtempName, showCandF(ibTemp), "N/A",  ""  + showCandF(getControllerHighTempLimit()));

		// Per-slot DIMM rows print a fixed 85 as their high limit. It is passed as a byte so it
		// goes through the same showCandF formatting as the readings.
		addRaw(checkDIMMTemp(dimmA1Temp), "DIMM_A1", showCandF(dimmA1Temp), "N/A", "" + showCandF((byte) 85));
		addRaw(checkDIMMTemp(dimmB1Temp), "DIMM_B1", showCandF(dimmB1Temp), "N/A", "" + showCandF((byte) 85));
		addRaw(checkDIMMTemp(dimmC1Temp), "DIMM_C1", showCandF(dimmC1Temp), "N/A", "" + showCandF((byte) 85));
		addRaw(checkDIMMTemp(dimmD1Temp), "DIMM_D1", showCandF(dimmD1Temp), "N/A", "" + showCandF((byte) 85));
		addRaw(checkDIMMTemp(dimmE1Temp), "DIMM_E1", showCandF(dimmE1Temp), "N/A", "" + showCandF((byte) 85));
		addRaw(checkDIMMTemp(dimmF1Temp), "DIMM_F1", showCandF(dimmF1Temp), "N/A", "" + showCandF((byte) 85));
		addRaw(checkDIMMTemp(dimmG1Temp), "DIMM_G1", showCandF(dimmG1Temp), "N/A", "" + showCandF((byte) 85));
		addRaw(checkDIMMTemp(dimmH1Temp), "DIMM_H1", showCandF(dimmH1Temp), "N/A", "" + showCandF((byte) 85));
		
		// Voltage rows print both a low and a high limit, and their readings go through the
		// ...Formula getters and d2StrV instead of showCandF.
		addRaw(checkCpu1CoreVoltage(), "VCPU1", d2StrV(getCpu1CoreVoltageFormula()), d2StrV(getVccpLowLimit()), d2StrV(getVccpHighLimit()));
		addRaw(checkCpu2CoreVoltage(), "VCPU2", d2StrV(getCpu2CoreVoltageFormula()), d2StrV(getVccpLowLimit()), d2StrV(getVccpHighLimit()));
		addRaw(checkVDIMMABVoltage(), "VDIMMAB", d2StrV(getVDIMMABVoltageFormula()), d2StrV(getVDIMMLowLimit()), d2StrV(getVDIMMHighLimit()));
		addRaw(checkVDIMMCDVoltage(), "VDIMMCD", d2StrV(getVDIMMCDVoltageFormula()), d2StrV(getVDIMMLowLimit()), d2StrV(getVDIMMHighLimit()));
		addRaw(checkVDIMMEFVoltage(), "VDIMMEF", d2StrV(getVDIMMEFVoltageFormula()), d2StrV(getVDIMMLowLimit()), d2StrV(getVDIMMHighLimit()));
		addRaw(checkVDIMMGHVoltage(), "VDIMMGH", d2StrV(getVDIMMGHVoltageFormula()), d2StrV(getVDIMMLowLimit()), d2StrV(getVDIMMHighLimit()));
		addRaw(checkp1v05(), "1.05V PCH", d2StrV(getP1V05Formula()), d2StrV(getP1V05LowLimit()), d2StrV(getP1V05HighLimit()));
		addRaw(checkp1v5(), "1.5V PCH", d2StrV(getP1V5Formula()), d2StrV(getP1V5LowLimit()), d2StrV(getP1V5HighLimit()));
		addRaw(checkp1v2(), "1.2V BMC", d2StrV(getP1V2Formula()), d2StrV(getP1V2LowLimit()), d2StrV(getP1V2HighLimit()));
		addRaw(checkV3p3(), "3.3VCC", d2StrV(getV3p3Formula()), d2StrV(getP3V3LowLimit()), d2StrV(getP3V3HighLimit()));
		// 3.3VSB reuses the 3.3VCC limits, just as 5VSB below reuses the 5VCC limits.
		addRaw(checkV3p3sb(), "3.3VSB", d2StrV(getV3p3sbFormula()), d2StrV(getP3V3LowLimit()), d2StrV(getP3V3HighLimit()));
		addRaw(checkV5(), "5VCC", d2StrV(getV5Formula()), d2StrV(getV5LowLimit()), d2StrV(getV5HighLimit()));
		addRaw(checkV5sb(), "5VSB", d2StrV(getV5sbFormula()), d2StrV(getV5LowLimit()), d2StrV(getV5HighLimit()));
		addRaw(checkV12(), "12V", d2StrV(getV12Formula()), d2StrV(getV12LowLimit()), d2StrV(getV12HighLimit()));
		addRaw(checkBatteryVoltage(), "VBAT", d2StrV(getBatteryVoltageFormula()), d2StrV(getBatteryVoltageLowLimit()), d2StrV(getBatteryVoltageHighLimit()));
		// Power is printed as the plain integer from bytes 43 and 44, with a low limit of 0 and
		// the 450 ceiling from getPowerHighLimit.
		addRaw(checkPower(), "Power Consumption", Integer.toString(pwr),  "0", ""  + getPowerHighLimit());
		// The watchdog row passes a fixed status of 2 instead of a check result and shows no
		// limits.
		addRaw(2, "Watchdog", getWatchDogStatus(),  "N/A", "N/A");

		return formatedString.toString();
	}

	@Override
	public ArrayList<TemperatureData> getTemperatures() {
		// Builds the temperature-only rows as TemperatureData records, leaving out voltages, power
		// and watchdog. Unlike the table, it adds an LSI Temp row and takes the system limit from
		// staticSystemTempHighLimit.
		ArrayList<TemperatureData> ar = new ArrayList<TemperatureData>();
		ar.add(createTemperatureData(checkRemoteCPU1Temp(), "CPU1 Temp", showCandF(getRemoteCPU1Temp()),"N/A",  ""  + showCandF(cpu1TempLimit)));
		ar.add(createTemperatureData(checkRemoteCPU2Temp(), "CPU2 Temp", showCandF(getRemoteCPU2Temp()),"N/A",  ""  + showCandF(cpu2TempLimit)));
		ar.add(createTemperatureData(checkSystemTemp(), "System", showCandF(getSystemTemp()),"N/A",  ""  + showCandF(staticSystemTempHighLimit)));
		ar.add(createTemperatureData(checkSystemTemp2(), "Peripheral", showCandF(system2Temp),"N/A",  ""  + showCandF(staticSystemTempHighLimit)));
		ar.add(createTemperatureData(checkPCHTemp(), "PCH", showCandF(pchTemp),"N/A",  ""  + showCandF(getControllerHighTempLimit())));
		ar.add(createTemperatureData(checkIBTemp(), IBtempName, showCandF(ibTemp),"N/A",  ""  + showCandF(getControllerHighTempLimit())));
		ar.add(createTemperatureData(checkLSITemp(), "LSI Temp", showCandF(lsiTemp),"N/A",  ""  + showCandF(getLSITempLimit())));
		
		ar.add(createTemperatureData(checkCPU1VRMTemp(), "CPU1 VRM", showCandF(cpu1vrmT), "N/A",  ""  + showCandF(getCPUVRMTempHighLimit())));
		ar.add(createTemperatureData(checkCPU2VRMTemp(), "CPU2 VRM", showCandF(cpu2vrmT), "N/A",  ""  + showCandF(getCPUVRMTempHighLimit())));
		ar.add(createTemperatureData(checkDIMMXXTemp(dimABTemp), "DIMMAB VRM", showCandF(dimABTemp), "N/A", ""  + showCandF(getDIMXXVRMHighTemp())));
		ar.add(createTemperatureData(checkDIMMXXTemp(dimCDTemp), "DIMMCD VRM", showCandF(dimCDTemp), "N/A", ""  + showCandF(getDIMXXVRMHighTemp())));
		ar.add(createTemperatureData(checkDIMMXXTemp(dimEFTemp), "DIMMEF VRM", showCandF(dimEFTemp), "N/A", ""  + showCandF(getDIMXXVRMHighTemp())));
		ar.add(createTemperatureData(checkDIMMXXTemp(dimGHTemp), "DIMMGH VRM", showCandF(dimGHTemp), "N/A", ""  + showCandF(getDIMXXVRMHighTemp())));
		
		ar.add(createTemperatureData(checkDIMMTemp(dimmA1Temp), "DIMM_A1", showCandF(dimmA1Temp), "N/A", "" + showCandF((byte) 85)));
		ar.add(createTemperatureData(checkDIMMTemp(dimmB1Temp), "DIMM_B1", showCandF(dimmB1Temp), "N/A", "" + showCandF((byte) 85)));
		ar.add(createTemperatureData(checkDIMMTemp(dimmC1Temp), "DIMM_C1", showCandF(dimmC1Temp), "N/A", "" + showCandF((byte) 85)));
		ar.add(createTemperatureData(checkDIMMTemp(dimmD1Temp), "DIMM_D1", showCandF(dimmD1Temp), "N/A", "" + showCandF((byte) 85)));
		ar.add(createTemperatureData(checkDIMMTemp(dimmE1Temp), "DIMM_E1", showCandF(dimmE1Temp), "N/A", "" + showCandF((byte) 85)));
		ar.add(createTemperatureData(checkDIMMTemp(dimmF1Temp), "DIMM_F1", showCandF(dimmF1Temp), "N/A", "" + showCandF((byte) 85)));
		ar.add(createTemperatureData(checkDIMMTemp(dimmG1Temp), "DIMM_G1", showCandF(dimmG1Temp),"N/A",  "" + showCandF((byte) 85)));
		ar.add(createTemperatureData(checkDIMMTemp(dimmH1Temp), "DIMM_H1", showCandF(dimmH1Temp),"N/A",  "" + showCandF((byte) 85)));
		
		return ar;
	}

	public String getIBtempName() {
		return IBtempName;
	}

	@Override
	public double getPowerHighLimit() {
		// Fixed ceiling that replaces the inherited value; toFormatedString prints it as the power
		// row's high limit.
		return 450;
	}	
}

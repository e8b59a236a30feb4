/*
 * Decodes a fixed-size motherboard sensor packet for one blade into per-sensor byte fields, then
 * judges and presents those readings. fromRaw must run first: it walks the array with a single
 * cursor and fills the fields that every later method reads. Each check method turns one reading
 * into a status of 0, 1 or 2. Voltage checks first scale raw bytes through the Formula methods,
 * and all checks compare against the threshold getters at the end or against limits carried in the
 * packet. generateFailureReport, toFormatedString and getTemperatures run the same checks over the
 * same fields and differ only in their output: failure entries, a text table, or TemperatureData
 * rows.
 */
package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;

import java.util.ArrayList;

/**
 * Fields and helpers used here but not declared here are inherited. These include pollCount, flag,
 * batteryVoltage, the CPU and system temperature fields, raw, formatedString, addRaw and
 * checkDIMMTemp.
 */
public class MB_B10DRI_SensorEntity extends MB_B7DBE_SensorEntity {
	/**
	 * One signed byte per sensor reading, kept exactly as it arrives. fromRaw assigns them in
	 * packet order, and the Formula and check methods interpret them, masking with 0xFF where an
	 * unsigned value is needed.
	 */
	protected byte		vccp0, vccp1,
						vDIMMABVoltage, vDIMMCDVoltage, vDIMMEFVoltage, vDIMMGHVoltage,
						p1v05, p1v5, p1v2,
						p3v3, p3v3sb, p5v, p5vsb, p12v,
						cpu1TempLimit, cpu2TempLimit,
						system2Temp, pchTemp,
						cpu1vrmT, cpu2vrmT,
						dimABTemp, dimCDTemp, dimEFTemp, dimGHTemp,
						ibTemp, 
						dimmA1Temp, dimmA2Temp, dimmB1Temp, dimmB2Temp,
						dimmC1Temp, dimmC2Temp, dimmD1Temp, dimmD2Temp,
						dimmE1Temp, dimmE2Temp, dimmF1Temp, dimmF2Temp,
						dimmG1Temp, dimmG2Temp, dimmH1Temp, dimmH2Temp,
						lsiTemp,
						hdd0Temp, hdd1Temp, hdd2Temp, hdd3Temp, hdd4Temp, hdd5Temp,
						systemHealth,
						hdd0Status, hdd1Status, hdd2Status, hdd3Status, hdd4Status, hdd5Status,
						watchdog, hotswapTemp;
	/**
	 * Power reading built from two adjacent packet bytes by ByteUtility.twoBytesToInt. It is held
	 * as an int, so it is not limited to the byte range of the other fields.
	 */
	protected int pwr;
	
	/**
	 * Display labels that name each sensor in failure entries, table rows and TemperatureData. The
	 * CPU temperature and VBAT rows use literal labels instead.
	 */
	public static final String VCCP0="VCPU1", VCCP1="VCPU2", 
			VDDQ_AB="VDIMMAB", VDDQ_CD="VDIMMCD", VDDQ_EF="VDIMMEF", VDDQ_GH="VDIMMGH", 
			P1V05_PCH="1.05V PCH", P1V5_PCH="1.5V PCH", P1V2_AUX_BMC="1.2V BMC",
			P3V3="3.3VCC", P3V3SB="3.3VSB", P5V="5VCC", P5VSB="5VSB", P12V="12V",
			PCH_TEMP="PCH", IBTemp="IB Temp",
			CPU1VRMTemp="CPU1 VRM", CPU2VRMTemp="CPU2 VRM", 
			DIMMABVRMTemp="DIMMAB VRM", DIMMCDVRMTemp="DIMMCD VRM", DIMMEFVRMTemp="DIMMEF VRM", DIMMGHVRMTemp="DIMMGH VRM",
			HDD0_TEMP="HDD0 Temp", HDD1_TEMP="HDD1 Temp", HDD2_TEMP="HDD2 Temp", HDD3_TEMP="HDD3 Temp", HDD4_TEMP="HDD4 Temp", HDD5_TEMP="HDD5 Temp",
			LSI_TEMP="LSI Temp",DIMM_A1_TEMP = "DIMM_A1", DIMM_A2_TEMP="DIMM_A2", DIMM_B1_TEMP = "DIMM_B1", DIMM_B2_TEMP="DIMM_B2",
			DIMM_C1_TEMP = "DIMM_C1", DIMM_C2_TEMP="DIMM_C2", DIMM_D1_TEMP = "DIMM_D1", DIMM_D2_TEMP="DIMM_D2",
			DIMM_E1_TEMP = "DIMM_E1", DIMM_E2_TEMP="DIMM_E2", DIMM_F1_TEMP = "DIMM_F1", DIMM_F2_TEMP="DIMM_F2",
			DIMM_G1_TEMP = "DIMM_G1", DIMM_G2_TEMP="DIMM_G2", DIMM_H1_TEMP = "DIMM_H1", DIMM_H2_TEMP="DIMM_H2",
			CurrPwr = "Power Consumption", SYSTEM_TEMP_1 = "System", SYSTEM_TEMP_2 = "Peripheral",WATCHDOG = "Watchdog",
			HOTSWAPTemp="", TenGTemp="10G Temp";
	
	protected byte staticPCHTempHighLimit = 95;
	/**
	 * getTemperatures shows this field as the system high limit, while checkSystemTemp compares
	 * against getSystemHighTempLimit(). Both are 85, so changing only one makes a row's status and
	 * printed limit disagree.
	 */
	protected byte staticSystemTempHighLimit = 85;

    public boolean fromRaw(byte[] b){
		// A packet of the wrong length is rejected before any field changes, so the entity keeps
		// its previous readings and its previous raw array.
		if (b.length != BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE)
			return false;
		int idx = 0;
		// Offsets 0 and 1 carry the poll counter and the flag that generateFailureReport tests for
		// 1.
		pollCount = b[idx++];
		flag = b[idx++];
		vccp0 = b[idx++];
		vccp1 = b[idx++];
		vDIMMABVoltage = b[idx++];
		vDIMMCDVoltage = b[idx++];
		vDIMMEFVoltage = b[idx++];
		vDIMMGHVoltage = b[idx++];
		p1v05 = b[idx++];
		p1v5 = b[idx++];
		p1v2 = b[idx++];
		p3v3 = b[idx++];
		p3v3sb = b[idx++];
		p5v = b[idx++];
		p5vsb = b[idx++];
		p12v = b[idx++];
		batteryVoltage = b[idx++];
		
		remoteCPU1Temp = b[idx++];
		remoteCPU2Temp = b[idx++];
		systemTemp = b[idx++];
		system2Temp = b[idx++];
		pchTemp = b[idx++];
		// Offset 22 is stepped over. Without this step, ibTemp and every field after it would be
		// read one byte early.
		++idx; //blank
		ibTemp = b[idx++];
		
		// The VRM readings sit at offsets 24 to 26 and 30 to 32, on either side of the three
		// skipped bytes.
		cpu1vrmT = b[idx++];
		cpu2vrmT = b[idx++];
		dimABTemp = b[idx++];
		idx += 3; // unused bytes
		dimCDTemp = b[idx++];
		dimEFTemp = b[idx++];
		dimGHTemp = b[idx++];
		
		// Sixteen per-module readings at offsets 33 through 48, two for each channel from A to H.
		dimmA1Temp = b[idx++];
		dimmA2Temp = b[idx++];
		dimmB1Temp = b[idx++];
		dimmB2Temp = b[idx++];
		dimmC1Temp = b[idx++];
		dimmC2Temp = b[idx++];
		dimmD1Temp = b[idx++];
		dimmD2Temp = b[idx++];
		dimmE1Temp = b[idx++];
		dimmE2Temp = b[idx++];
		dimmF1Temp = b[idx++];
		dimmF2Temp = b[idx++];
		dimmG1Temp = b[idx++];
		dimmG2Temp = b[idx++];
		dimmH1Temp = b[idx++];
		dimmH2Temp = b[idx++];
				
		// The two CPU temperature limits come from the packet itself, at offsets 49 and 50, rather
		// than from a threshold getter. checkRemoteCPU1Temp and checkRemoteCPU2Temp compare
		// against these bytes.
		cpu1TempLimit = b[idx++];
		cpu2TempLimit = b[idx++];
		// Offsets 51 and 52 are copied out so twoBytesToInt sees only the power pair. arraycopy
		// does not move idx, so the cursor is advanced by two by hand.
		byte [] pwrByte = new byte[2];
		System.arraycopy(b, idx, pwrByte, 0, 2);
		idx += 2;
		pwr = ByteUtility.twoBytesToInt(pwrByte);
		
		lsiTemp = b[idx++];
		hdd0Temp = b[idx++];
		hdd1Temp = b[idx++];
		hdd2Temp = b[idx++];
		hdd3Temp = b[idx++];
		hdd4Temp = b[idx++];
		hdd5Temp = b[idx++];
		systemHealth = b[idx++];
		hdd0Status = b[idx++];
		hdd1Status = b[idx++];
		hdd2Status = b[idx++];
		hdd3Status = b[idx++];
		hdd4Status = b[idx++];
		hdd5Status = b[idx++];
		// The last byte read is at offset 67, so MOTHER_BOARD_SENSORS_DATA_SIZE must be at least
		// 68, or these reads throw ArrayIndexOutOfBoundsException. Any trailing bytes are ignored
		// here but are kept in raw.
		watchdog = b[idx++];

		// Only a reference is stored, so later writes to the caller's array show through raw.
		raw = b;

		return true;		
	}
	
	// status codes: 0 = ok, 1 = warning, 2 = not available
	public ArrayList generateFailureReport(BladeEntity be, int id){
		ArrayList tmp = new ArrayList();
		// A flag other than 1 returns the empty list before any check runs.
		if (getFlag()!=1)
			return tmp;
		// Only status 1 adds an entry; a sensor reporting 2 (not available) is left out. Entries
		// appear in the order of the checks below.
		if (checkRemoteCPU1Temp()==1)
			tmp.add(generateBladeSensorFailure(be, id, "CPU1 Temp"));
		if (checkRemoteCPU2Temp()==1)
			tmp.add(generateBladeSensorFailure(be, id, "CPU2 Temp"));
		if(checkSystemTemp() ==1)
			tmp.add(generateBladeSensorFailure(be, id, SYSTEM_TEMP_1));
		if(checkSystemTemp2() ==1)
			tmp.add(generateBladeSensorFailure(be, id, SYSTEM_TEMP_2));
					
		if(checkCpu1CoreVoltage() ==1)
			tmp.add(generateBladeSensorFailure(be, id, VCCP0));
		if(checkCpu2CoreVoltage() ==1)
			tmp.add(generateBladeSensorFailure(be, id, VCCP1));
		if(checkVDIMMABVoltage()==1)
			tmp.add(generateBladeSensorFailure(be, id, VDDQ_AB));
		if(checkVDIMMCDVoltage()==1)
			tmp.add(generateBladeSensorFailure(be, id,  VDDQ_CD));
		if(checkVDIMMEFVoltage()==1)
			tmp.add(generateBladeSensorFailure(be, id, VDDQ_EF));
		if(checkVDIMMGHVoltage()==1)
			tmp.add(generateBladeSensorFailure(be, id, VDDQ_GH));
		
		if(checkp1v05()==1)
			tmp.add(generateBladeSensorFailure(be, id, P1V05_PCH));
		if(checkp1v5()==1)
			tmp.add(generateBladeSensorFailure(be, id,  P1V5_PCH));
		if(checkp1v2()==1)
			tmp.add(generateBladeSensorFailure(be, id, P1V2_AUX_BMC));

		if(checkV3p3()==1)
			tmp.add(generateBladeSensorFailure(be, id, P3V3));
		if(checkV3p3sb()==1)
			tmp.add(generateBladeSensorFailure(be, id,  P3V3SB));
		if(checkV5()==1)
			tmp.add(generateBladeSensorFailure(be, id, P5V));
		if(checkV5sb()==1)
			tmp.add(generateBladeSensorFailure(be, id, P5VSB));
		if(checkV12()==1)
			tmp.add(generateBladeSensorFailure(be, id, P12V));
		if(checkBatteryVoltage()==1)
			tmp.add(generateBladeSensorFailure(be, id, "VBAT"));

		
		if(checkPCHTemp() ==1)
			tmp.add(generateBladeSensorFailure(be, id, PCH_TEMP));
		if(checkIBTemp() ==1)
			tmp.add(generateBladeSensorFailure(be, id, IBTemp));
		if(checkCPU1VRMTemp() == 1)
			tmp.add(generateBladeSensorFailure(be, id, CPU1VRMTemp));
		if(checkCPU2VRMTemp() == 1)
			tmp.add(generateBladeSensorFailure(be, id, CPU2VRMTemp));
		// The four DIMM-pair VRM readings all go through checkDIMMXXTemp, so they share the single
		// limit from getDIMXXVRMHighTemp.
		if(checkDIMMXXTemp(dimABTemp) == 1)
			tmp.add(generateBladeSensorFailure(be, id, DIMMABVRMTemp));
		if(checkDIMMXXTemp(dimCDTemp) == 1)
			tmp.add(generateBladeSensorFailure(be, id, DIMMCDVRMTemp));
		if(checkDIMMXXTemp(dimEFTemp) == 1)
			tmp.add(generateBladeSensorFailure(be, id, DIMMEFVRMTemp));
		if(checkDIMMXXTemp(dimGHTemp) == 1)
			tmp.add(generateBladeSensorFailure(be, id, DIMMGHVRMTemp));
		
		if(checkDIMMTemp(dimmA1Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_A1_TEMP));
		if(checkDIMMTemp(dimmA2Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_A2_TEMP));
		if(checkDIMMTemp(dimmB1Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_B1_TEMP));
		if(checkDIMMTemp(dimmB2Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_B2_TEMP));
		if(checkDIMMTemp(dimmC1Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_C1_TEMP));
		if(checkDIMMTemp(dimmC2Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_C2_TEMP));
		if(checkDIMMTemp(dimmD1Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_D1_TEMP));
		if(checkDIMMTemp(dimmD2Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_D2_TEMP));
		if(checkDIMMTemp(dimmE1Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_E1_TEMP));
		if(checkDIMMTemp(dimmE2Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_E2_TEMP));
		if(checkDIMMTemp(dimmF1Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_F1_TEMP));
		if(checkDIMMTemp(dimmF2Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_F2_TEMP));
		if(checkDIMMTemp(dimmG1Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_G1_TEMP));
		if(checkDIMMTemp(dimmG2Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_G2_TEMP));
		if(checkDIMMTemp(dimmH1Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_H1_TEMP));
		if(checkDIMMTemp(dimmH2Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, DIMM_H2_TEMP));
		
		if(checkPower() ==1)
			tmp.add(generateBladeSensorFailure(be, id, CurrPwr));
		
		if(checkLSITemp() ==1)
			tmp.add(generateBladeSensorFailure(be, id, LSI_TEMP));
		if(checkHDDTemp(hdd0Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, HDD0_TEMP));
		if(checkHDDTemp(hdd1Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, HDD1_TEMP));
		if(checkHDDTemp(hdd2Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, HDD2_TEMP));
		if(checkHDDTemp(hdd3Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, HDD3_TEMP));
		if(checkHDDTemp(hdd4Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, HDD4_TEMP));
		if(checkHDDTemp(hdd5Temp) ==1)
			tmp.add(generateBladeSensorFailure(be, id, HDD5_TEMP));
		
		return tmp;
	}
	
	public String toFormatedString(){
		// A fresh buffer is made on each call, so repeated calls do not append to an earlier
		// table.
		formatedString = new StringBuffer();
		// Two header rows give the five columns: status, sensor, reading, low limit and high
		// limit. Every addRaw row below fills them in the same order.
		formatedString.append(String.format(formatTemplate, "Status", "Sensor", "Reading", "Low Limit", "High Limit"));
		formatedString.append(String.format(formatTemplate, "------", "------", "-------", "---------", "----------"));	
		
		// Temperature rows have no low limit, so that column is N/A. The CPU high limits printed
		// here are the packet bytes cpu1TempLimit and cpu2TempLimit.
		addRaw(checkRemoteCPU1Temp(), "CPU1 Temp", showCandF(getRemoteCPU1Temp()), "N/A", showCandF(cpu1TempLimit)+"");
		addRaw(checkRemoteCPU2Temp(), "CPU2 Temp", showCandF(getRemoteCPU2Temp()), "N/A", showCandF(cpu2TempLimit)+"");
		addRaw(checkSystemTemp(), SYSTEM_TEMP_1, showCandF(systemTemp), "N/A", showCandF(getSystemHighTempLimit())+"");
		addRaw(checkSystemTemp2(), SYSTEM_TEMP_2, showCandF(system2Temp), "N/A", showCandF(getSystemHighTempLimit())+"");
		
		
		addRaw( checkCPU1VRMTemp(), CPU1VRMTemp, showCandF(cpu1vrmT), "N/A", showCandF(getCPUVRMTempHighLimit())+"" );
		addRaw( checkCPU2VRMTemp(), CPU2VRMTemp, showCandF(cpu2vrmT), "N/A", showCandF(getCPUVRMTempHighLimit())+"" );
		addRaw( checkDIMMXXTemp(dimABTemp), DIMMABVRMTemp, showCandF(dimABTemp), "N/A", showCandF(getDIMXXVRMHighTemp())+"" );
		addRaw( checkDIMMXXTemp(dimCDTemp), DIMMCDVRMTemp, showCandF(dimCDTemp), "N/A", showCandF(getDIMXXVRMHighTemp())+"" );
		addRaw( checkDIMMXXTemp(dimEFTemp), DIMMEFVRMTemp, showCandF(dimEFTemp), "N/A", showCandF(getDIMXXVRMHighTemp())+"" );
		addRaw( checkDIMMXXTemp(dimGHTemp), DIMMGHVRMTemp, showCandF(dimGHTemp), "N/A", showCandF(getDIMXXVRMHighTemp())+"" );
		
		
		addRaw(checkPCHTemp(), PCH_TEMP, showCandF(pchTemp), "N/A", showCandF(getControllerHighTempLimit())+"");
		addRaw(checkIBTemp(), IBTemp, showCandF(ibTemp), "N/A", showCandF(getIBControllerHighLimit())+"");
		addRaw(checkLSITemp(), LSI_TEMP, showCandF(lsiTemp), "N/A", showCandF(getLSITempLimit())+"");
		
		// The printed DIMM limit is the literal 85 and is not taken from checkDIMMTemp, which
		// decides the status. The two are kept in step by hand.
		addRaw(checkDIMMTemp(dimmA1Temp), DIMM_A1_TEMP, showCandF(dimmA1Temp), "N/A", showCandF((byte)85) + "");
		addRaw(checkDIMMTemp(dimmA2Temp), DIMM_A2_TEMP, showCandF(dimmA2Temp), "N/A", showCandF((byte)85)+ "");
		addRaw(checkDIMMTemp(dimmB1Temp), DIMM_B1_TEMP, showCandF(dimmB1Temp), "N/A", showCandF((byte)85)+ "");
		addRaw(checkDIMMTemp(dimmB2Temp), DIMM_B2_TEMP, showCandF(dimmB2Temp), "N/A", showCandF((byte)85)+ "");
		addRaw(checkDIMMTemp(dimmC1Temp), DIMM_C1_TEMP, showCandF(dimmC1Temp), "N/A", showCandF((byte)85)+ "");
		addRaw(checkDIMMTemp(dimmC2Temp), DIMM_C2_TEMP, showCandF(dimmC2Temp), "N/A", showCandF((byte)85)+ "");
		addRaw(checkDIMMTemp(dimmD1Temp), DIMM_D1_TEMP, showCandF(dimmD1Temp), "N/A", showCandF((byte)85)+ "");
		addRaw(checkDIMMTemp(dimmD2Temp), DIMM_D2_TEMP, showCandF(dimmD2Temp), "N/A", showCandF((byte)85)+ "");
		addRaw(checkDIMMTemp(dimmE1Temp), DIMM_E1_TEMP, showCandF(dimmE1Temp), "N/A", showCandF((byte)85)+ "");
		addRaw(checkDIMMTemp(dimmE2Temp), DIMM_E2_TEMP, showCandF(dimmE2Temp), "N/A", showCandF((byte)85)+ "");
		addRaw(checkDIMMTemp(dimmF1Temp), DIMM_F1_TEMP, showCandF(dimmF1Temp), "N/A", showCandF((byte)85)+ "");
		addRaw(checkDIMMTemp(dimmF2Temp), DIMM_F2_TEMP, showCandF(dimmF2Temp), "N/A", showCandF((byte)85)+ "");
		addRaw(checkDIMMTemp(dimmG1Temp), DIMM_G1_TEMP, showCandF(dimmG1Temp), "N/A", showCandF((byte)85)+ "");
		addRaw(checkDIMMTemp(dimmG2Temp), DIMM_G2_TEMP, showCandF(dimmG2Temp), "N/A", showCandF((byte)85)+ "");
		addRaw(checkDIMMTemp(dimmH1Temp), DIMM_H1_TEMP, showCandF(dimmH1Temp), "N/A", showCandF((byte)85)+ "");
		addRaw(checkDIMMTemp(dimmH2Temp), DIMM_H2_TEMP, showCandF(dimmH2Temp), "N/A", showCandF((byte)85)+ "");
		
		
		addRaw(checkHDDTemp(hdd0Temp), HDD0_TEMP, showCandF(hdd0Temp), "N/A", showCandF(getHDDTempLimit())+"");
		addRaw(checkHDDTemp(hdd1Temp), HDD1_TEMP, showCandF(hdd1Temp), "N/A", showCandF(getHDDTempLimit())+"");
		addRaw(checkHDDTemp(hdd2Temp), HDD2_TEMP, showCandF(hdd2Temp), "N/A", showCandF(getHDDTempLimit())+"");
		addRaw(checkHDDTemp(hdd3Temp), HDD3_TEMP, showCandF(hdd3Temp), "N/A", showCandF(getHDDTempLimit())+"");
		addRaw(checkHDDTemp(hdd4Temp), HDD4_TEMP, showCandF(hdd4Temp), "N/A", showCandF(getHDDTempLimit())+"");
		addRaw(checkHDDTemp(hdd5Temp), HDD5_TEMP, showCandF(hdd5Temp), "N/A", showCandF(getHDDTempLimit())+"");
		
		
	
		// Voltage rows print scaled volts through d2StrV with both a low and a high limit, unlike
		// the temperature rows.
		addRaw(checkCpu1CoreVoltage(), VCCP0, d2StrV(getCpu1CoreVoltageFormula()), d2StrV(getVccpLowLimit()), d2StrV(getVccpHighLimit()));
		addRaw(checkCpu2CoreVoltage(), VCCP1, d2StrV(getCpu2CoreVoltageFormula()), d2StrV(getVccpLowLimit()), d2StrV(getVccpHighLimit()));
		
		addRaw(checkVDIMMABVoltage(), VDDQ_AB, d2StrV(getVDIMMABVoltageFormula()), d2StrV(getVDIMMLowLimit()), d2StrV(getVDIMMHighLimit()));
		addRaw(checkVDIMMCDVoltage(), VDDQ_CD, d2StrV(getVDIMMCDVoltageFormula()), d2StrV(getVDIMMLowLimit()), d2StrV(getVDIMMHighLimit()));
		addRaw(checkVDIMMEFVoltage(), VDDQ_EF, d2StrV(getVDIMMEFVoltageFormula()), d2StrV(getVDIMMLowLimit()), d2StrV(getVDIMMHighLimit()));
		addRaw(checkVDIMMGHVoltage(), VDDQ_GH, d2StrV(getVDIMMGHVoltageFormula()), d2StrV(getVDIMMLowLimit()), d2StrV(getVDIMMHighLimit()));
		
		
		addRaw(checkp1v05(), P1V05_PCH, d2StrV(getP1V05Formula()), d2StrV(getP1V05LowLimit()), d2StrV(getP1V05HighLimit()));
		addRaw(checkp1v5(), P1V5_PCH, d2StrV(getP1V5Formula()), d2StrV(getP1V5LowLimit()), d2StrV(getP1V5HighLimit()));
		addRaw(checkp1v2(), P1V2_AUX_BMC, d2StrV(getP1V2Formula()), d2StrV(getP1V2LowLimit()), d2StrV(getP1V2HighLimit()));
		
		addRaw(checkV3p3(), P3V3, d2StrV(getV3p3Formula()), d2StrV(getP3V3LowLimit()), d2StrV(getP3V3HighLimit()));
		// 3.3VSB is judged and shown against the same limits as 3.3VCC, and 5VSB below uses the 5V
		// limits.
		addRaw(checkV3p3sb(), P3V3SB, d2StrV(getV3p3sbFormula()), d2StrV(getP3V3LowLimit()), d2StrV(getP3V3HighLimit()));
		
		addRaw(checkV5(), P5V, d2StrV(getV5Formula()), d2StrV(getV5LowLimit()), d2StrV(getV5HighLimit()));
		addRaw(checkV5sb(), P5VSB, d2StrV(getV5sbFormula()), d2StrV(getV5LowLimit()), d2StrV(getV5HighLimit()));
		
		addRaw(checkV12(), P12V, d2StrV(getV12Formula()), d2StrV(getV12LowLimit()), d2StrV(getV12HighLimit()));
		
		addRaw(checkBatteryVoltage(), "VBAT", d2StrV(getBatteryVoltageFormula()), d2StrV(getBatteryVoltageLowLimit()), d2StrV(getBatteryVoltageHighLimit()));
		
		// Power prints the integer reading with a fixed low limit of "0".
		addRaw(checkPower(), CurrPwr, Integer.toString(pwr), "0", getPowerHighLimit()+"");
	
		
		// Watchdog is always given status 2 and no limits; only its decoded text is shown.
		addRaw(2, WATCHDOG, getWatchDogStatus(), "N/A", "N/A");	
		
		
		return formatedString.toString();
	}
	
	/**
	 * Builds the temperature part of the table as TemperatureData items, using the same checks and
	 * labels. Voltage, power and watchdog are left out. There are no header rows, and PCH, IB and
	 * LSI come before the VRM rows.
	 */
	public ArrayList<TemperatureData> getTemperatures(){
		ArrayList<TemperatureData> tds = new ArrayList<TemperatureData>();
		
	
		tds.add( createTemperatureData(checkRemoteCPU1Temp(), "CPU1 Temp", showCandF(getRemoteCPU1Temp()), "N/A", showCandF(cpu1TempLimit)+""));
		tds.add(createTemperatureData(checkRemoteCPU2Temp(), "CPU2 Temp", showCandF(getRemoteCPU2Temp()), "N/A", showCandF(cpu2TempLimit)+""));
		
		tds.add(createTemperatureData(checkSystemTemp(), SYSTEM_TEMP_1, showCandF(getSystemTemp()), "N/A", showCandF(staticSystemTempHighLimit)+""));
		tds.add(createTemperatureData(checkSystemTemp2(), SYSTEM_TEMP_2, showCandF(system2Temp), "N/A", showCandF(staticSystemTempHighLimit)+""));
				
		tds.add(createTemperatureData(checkPCHTemp(), PCH_TEMP, showCandF(pchTemp), "N/A", showCandF(getControllerHighTempLimit())+""));
		tds.add(createTemperatureData(checkIBTemp(), IBTemp, showCandF(ibTemp), "N/A", showCandF(getIBControllerHighLimit())+""));
		tds.add(createTemperatureData(checkLSITemp(), LSI_TEMP, showCandF(lsiTemp), "N/A", showCandF(getLSITempLimit())+""));
		

		tds.add(createTemperatureData(checkCPU1VRMTemp(), CPU1VRMTemp, showCandF(cpu1vrmT), "N/A", showCandF(getCPUVRMTempHighLimit())+"" ));
		tds.add(createTemperatureData(checkCPU2VRMTemp(), CPU2VRMTemp, showCandF(cpu2vrmT), "N/A", showCandF(getCPUVRMTempHighLimit())+"" ));
		tds.add(createTemperatureData(checkDIMMXXTemp( dimABTemp), DIMMABVRMTemp, showCandF(dimABTemp), "N/A", showCandF(getDIMXXVRMHighTemp())+"" ));
		tds.add(createTemperatureData(checkDIMMXXTemp( dimCDTemp), DIMMCDVRMTemp, showCandF(dimCDTemp), "N/A", showCandF(getDIMXXVRMHighTemp())+"" ));
		tds.add(createTemperatureData(checkDIMMXXTemp( dimEFTemp), DIMMEFVRMTemp, showCandF(dimEFTemp), "N/A", showCandF(getDIMXXVRMHighTemp())+"" ));
		tds.add(createTemperatureData(checkDIMMXXTemp( dimGHTemp), DIMMGHVRMTemp, showCandF(dimGHTemp), "N/A", showCandF(getDIMXXVRMHighTemp())+"" ));
		
		tds.add(createTemperatureData(checkDIMMTemp(dimmA1Temp), DIMM_A1_TEMP, showCandF(dimmA1Temp), "N/A", showCandF((byte)85) + ""));
		tds.add(createTemperatureData(checkDIMMTemp(dimmA2Temp), DIMM_A2_TEMP, showCandF(dimmA2Temp), "N/A", showCandF((byte)85)+ ""));
		tds.add(createTemperatureData(checkDIMMTemp(dimmB1Temp), DIMM_B1_TEMP, showCandF(dimmB1Temp), "N/A", showCandF((byte)85)+ ""));
		tds.add(createTemperatureData(checkDIMMTemp(dimmB2Temp), DIMM_B2_TEMP, showCandF(dimmB2Temp), "N/A", showCandF((byte)85)+ ""));
		tds.add(createTemperatureData(checkDIMMTemp(dimmC1Temp), DIMM_C1_TEMP, showCandF(dimmC1Temp), "N/A", showCandF((byte)85)+ ""));
		tds.add(createTemperatureData(checkDIMMTemp(dimmC2Temp), DIMM_C2_TEMP, showCandF(dimmC2Temp), "N/A", showCandF((byte)85)+ ""));
		tds.add(createTemperatureData(checkDIMMTemp(dimmD1Temp), DIMM_D1_TEMP, showCandF(dimmD1Temp), "N/A", showCandF((byte)85)+ ""));
		tds.add(createTemperatureData(checkDIMMTemp(dimmD2Temp), DIMM_D2_TEMP, showCandF(dimmD2Temp), "N/A", showCandF((byte)85)+ ""));
		tds.add(createTemperatureData(checkDIMMTemp(dimmE1Temp), DIMM_E1_TEMP, showCandF(dimmE1Temp), "N/A", showCandF((byte)85)+ ""));
		tds.add(createTemperatureData(checkDIMMTemp(dimmE2Temp), DIMM_E2_TEMP, showCandF(dimmE2Temp), "N/A", showCandF((byte)85)+ ""));
		tds.add(createTemperatureData(checkDIMMTemp(dimmF1Temp), DIMM_F1_TEMP, showCandF(dimmF1Temp), "N/A", showCandF((byte)85)+ ""));
		tds.add(createTemperatureData(checkDIMMTemp(dimmF2Temp), DIMM_F2_TEMP, showCandF(dimmF2Temp), "N/A", showCandF((byte)85)+ ""));
		tds.add(createTemperatureData(checkDIMMTemp(dimmG1Temp), DIMM_G1_TEMP, showCandF(dimmG1Temp), "N/A", showCandF((byte)85)+ ""));
		tds.add(createTemperatureData(checkDIMMTemp(dimmG2Temp), DIMM_G2_TEMP, showCandF(dimmG2Temp), "N/A", showCandF((byte)85)+ ""));
		tds.add(createTemperatureData(checkDIMMTemp(dimmH1Temp), DIMM_H1_TEMP, showCandF(dimmH1Temp), "N/A", showCandF((byte)85)+ ""));
		tds.add(createTemperatureData(checkDIMMTemp(dimmH2Temp), DIMM_H2_TEMP, showCandF(dimmH2Temp), "N/A", showCandF((byte)85)+ ""));
		
	
		tds.add(createTemperatureData(checkHDDTemp(hdd0Temp), HDD0_TEMP, showCandF(hdd0Temp), "N/A", showCandF(getHDDTempLimit())+""));
		tds.add(createTemperatureData(checkHDDTemp(hdd1Temp), HDD1_TEMP, showCandF(hdd1Temp), "N/A", showCandF(getHDDTempLimit())+""));
		tds.add(createTemperatureData(checkHDDTemp(hdd2Temp), HDD2_TEMP, showCandF(hdd2Temp), "N/A", showCandF(getHDDTempLimit())+""));
		tds.add(createTemperatureData(checkHDDTemp(hdd3Temp), HDD3_TEMP, showCandF(hdd3Temp), "N/A", showCandF(getHDDTempLimit())+""));
		tds.add(createTemperatureData(checkHDDTemp(hdd4Temp), HDD4_TEMP, showCandF(hdd4Temp), "N/A", showCandF(getHDDTempLimit())+""));
		tds.add(createTemperatureData(checkHDDTemp(hdd5Temp), HDD5_TEMP, showCandF(hdd5Temp), "N/A", showCandF(getHDDTempLimit())+""));
			
		
		
		return tds;
	}

	/**
	 * Setters replace the stored raw byte that the Formula and check methods read next. The array
	 * held in raw is left unchanged.
	 */
	public void setVccp0(byte vccp0) {
		this.vccp0 = vccp0;
	}
	public void setVccp1(byte vccp1) {
		this.vccp1 = vccp1;
	}

	public void setvDIMMABVoltage(byte vDIMMABVoltage) {
		this.vDIMMABVoltage = vDIMMABVoltage;
	}

	public void setvDIMMCDVoltage(byte vDIMMCDVoltage) {
		this.vDIMMCDVoltage = vDIMMCDVoltage;
	}
	public void setvDIMMEFVoltage(byte vDIMMEFVoltage) {
		this.vDIMMEFVoltage = vDIMMEFVoltage;
	}
	public void setvDIMMGHVoltage(byte vDIMMGHVoltage) {
		this.vDIMMGHVoltage = vDIMMGHVoltage;
	}

	/**
	 * Getters return the signed byte as stored, so a reading above 127 comes back negative unless
	 * the caller masks it with 0xFF.
	 */
	public byte getCpu1TempLimit() {
		return cpu1TempLimit;
	}

	public byte getCpu2TempLimit() {
		return cpu2TempLimit;
	}
	public byte getSystem2Temp() {
		return system2Temp;
	}
	public byte getPchTemp() {
		return pchTemp;
	}
	public byte getCpu1vrmT() {
		return cpu1vrmT;
	}
	public byte getCpu2vrmT() {
		return cpu2vrmT;
	}
	public byte getDimABTemp() {
		return dimABTemp;
	}
	public byte getDimCDTemp() {
		return dimCDTemp;
	}
	public byte getDimEFTemp() {
		return dimEFTemp;
	}
	public byte getDimGHTemp() {
		return dimGHTemp;
	}

	public byte getIbTemp() {
		return ibTemp;
	}
	
	public byte getDimmA1Temp() {
		return dimmA1Temp;
	}

	public byte getDimmA2Temp() {
		return dimmA2Temp;
	}

	public byte getDimmB1Temp() {
		return dimmB1Temp;
	}

	public byte getDimmB2Temp() {
		return dimmB2Temp;
	}

	public byte getDimmC1Temp() {
		return dimmC1Temp;
	}

	public byte getDimmC2Temp() {
		return dimmC2Temp;
	}

	public byte getDimmD1Temp() {
		return dimmD1Temp;
	}

	public byte getDimmD2Temp() {
		return dimmD2Temp;
	}

	public byte getDimmE1Temp() {
		return dimmE1Temp;
	}

	public byte getDimmE2Temp() {
		return dimmE2Temp;
	}

	public byte getDimmF1Temp() {
		return dimmF1Temp;
	}

	public byte getDimmF2Temp() {
		return dimmF2Temp;
	}

	public byte getDimmG1Temp() {
		return dimmG1Temp;
	}

	public byte getDimmG2Temp() {
		return dimmG2Temp;
	}

	public byte getDimmH1Temp() {
		return dimmH1Temp;
	}

	public byte getDimmH2Temp() {
		return dimmH2Temp;
	}

	public int getPwr() {
		return pwr;
	}

	public byte getLsiTemp() {
		return lsiTemp;
	}

	public byte getHdd0Temp() {
		return hdd0Temp;
	}

	public byte getHdd1Temp() {
		return hdd1Temp;
	}

	public byte getHdd2Temp() {
		return hdd2Temp;
	}

	public byte getHdd3Temp() {
		return hdd3Temp;
	}

	public byte getHdd4Temp() {
		return hdd4Temp;
	}

	public byte getHdd5Temp() {
		return hdd5Temp;
	}
	
	/**
	 * Only the codes 1, 2 and 4 have text; any other value, such as 0 or 3, gives an empty string.
	 */
	public String getWatchDogStatus() {
		switch (watchdog) {
		case 1:
			return "Tr. to Idle";
		case 2:
			return "Tr. to Active";
		case 4:
			return "Tr. to Busy";
		}
		return "";
	}

	/**
	 * Scales the byte as unsigned at 0.00977 V per count: raw 0x80 is 128, and 128 × 0.00977 =
	 * 1.25056 V. When the CPU1 temperature byte equals 0x07 it returns 0, which
	 * checkCpu1CoreVoltage then reports as not available.
	 */
	public double getCpu1CoreVoltageFormula() {//do not retrieve it from sensorData
		if (getRemoteCPU1Temp()==0x07) return 0;
		return (vccp0 & 0xFF) * 0.00977;
	}

	/**
	 * Same scale for CPU2, zeroed by the same 0x07 value in the CPU2 temperature byte.
	 */
	public double getCpu2CoreVoltageFormula() {
		if (getRemoteCPU2Temp()==0x07) return 0;
		return (vccp1 & 0xFF) * 0.00977;
	}

	/**
	 * The four memory-rail voltages use the 0.00977 V scale with no temperature test here. The
	 * matching check methods apply that test themselves.
	 */
	public double getVDIMMABVoltageFormula() {//do not retrieve it from sensorData
		return (vDIMMABVoltage & 0xFF) * 0.00977;
	}

	public double getVDIMMCDVoltageFormula() {
		return (vDIMMCDVoltage & 0xFF) * 0.00977;
	}
	
	public double getVDIMMEFVoltageFormula() {//do not retrieve it from sensorData
		return (vDIMMEFVoltage & 0xFF) * 0.00977;
	}

	public double getVDIMMGHVoltageFormula() {
		return (vDIMMGHVoltage & 0xFF) * 0.00977;
	}

	/**
	 * get P1V05 Voltage formula
	 * @return double 0.00977 * p1v05
	 */	
	public double getP1V05Formula(){//do not retrieve it from sensorData
		return (p1v05 & 0xFF) * 0.00977;
	}
	
	/**
	 * get P1V5 Voltage formula
	 * @return double 0.00977 * p1V5
	 */
	public double getP1V5Formula(){//do not retrieve it from sensorData
		return (p1v5 & 0xFF) * 0.00977;
	}

	/**
	 * get P1V2 Voltage formula
	 * @return double 0.00977 * p1v2
	 */
	public double getP1V2Formula(){
		return (p1v2 & 0xFF) * 0.00977;
	}

	/**
	 * get P3V3 Voltage formula
	 * @return double 0.01764 * p3v3
	 */
	public double getV3p3Formula() {
		// Raw 187 gives 187 × 0.01764 = 3.29868 V, inside the 2.84 to 3.66 V band, so checkV3p3
		// returns 0.
		return (p3v3 & 0xFF) * 0.01764;
	}
	/**
	 * get P3V3SB Voltage formula
	 * @return double 0.01764 * p3v3sb
	 */
	public double getV3p3sbFormula() {
		return (p3v3sb & 0xFF) * 0.01764;
	}

	/**
	 * get P12V Voltage formula
	 * @return double 0.06446 * p12v
	 */
	public double getV12Formula() {
		// Raw 186 gives 186 × 0.06446 = 11.98956 V, between the 10.32 and 13.32 V limits.
		return (p12v & 0xFF) * 0.06446;
	}

	/**
	 * get P5V Voltage formula
	 * @return double 0.02735 * p5v
	 */
	public double getV5Formula(){
		// Raw 183 gives 183 × 0.02735 = 5.00505 V, inside the 4.3 to 5.55 V band.
		return (p5v & 0xFF) * 0.02735;
	}

	/**
	 * 5VSB uses the same scale as 5VCC, so one raw value means the same voltage on both rails.
	 */
	public double getV5sbFormula(){
		return (p5vsb & 0xFF) * 0.02735;
	}
	/**
	 * get Battery Voltage formula
	 * @return double 0.029 * batteryVoltage
	 */
	public double getBatteryVoltageFormula() {
		// Raw 104 gives 104 × 0.029 = 3.016 V, between the 2.5 and 3.6 V limits.
		return (batteryVoltage & 0xFF) * 0.029;
	}
	
	/**
	 * A CPU1 temperature of -127 gives 2 first. A zero voltage also gives 2; this covers both a
	 * raw byte of 0 and the 0x07 case. The bounds are inclusive, so raw 214 (2.09078 V, at or
	 * above 2.09) gives 1, while raw 129 (1.26033 V, just above 1.26) gives 0.
	 */
	public int checkCpu1CoreVoltage() {
		if (getRemoteCPU1Temp()==-127) return 2;

		if (getCpu1CoreVoltageFormula() == 0) return 2;
		if (getCpu1CoreVoltageFormula() <= getVccpLowLimit() || getCpu1CoreVoltageFormula() >= getVccpHighLimit())
			return 1;
		return 0;
	}

	public int checkCpu2CoreVoltage() {
		if (getRemoteCPU2Temp()==-127) return 2;
		if (getCpu2CoreVoltageFormula() == 0) return 2;
		if (getCpu2CoreVoltageFormula() <= getVccpLowLimit() || getCpu2CoreVoltageFormula() >= getVccpHighLimit())
			return 1;
		return 0;
	}
	
	/**
	 * Rails AB and CD are tied to the CPU1 temperature byte, and EF and GH to the CPU2 byte. A
	 * value of 0x07 there makes the rail not available before its own voltage is examined.
	 */
	public int checkVDIMMABVoltage() {
		if (getRemoteCPU1Temp()==0x07) return 2;

		if (getVDIMMABVoltageFormula() == 0) return 2;
		if (getVDIMMABVoltageFormula() <= getVDIMMLowLimit() || getVDIMMABVoltageFormula() >= getVDIMMHighLimit())
			return 1;
		return 0;
	}

	public int checkVDIMMCDVoltage() {
		if (getRemoteCPU1Temp()==0x07) return 2;
		if (getVDIMMCDVoltageFormula() == 0) return 2;
		if (getVDIMMCDVoltageFormula() <= getVDIMMLowLimit() || getVDIMMCDVoltageFormula() >= getVDIMMHighLimit())
				return 1;
		return 0;
	}
	public int checkVDIMMEFVoltage() {
		if (getRemoteCPU2Temp()==0x07) return 2;
		if (getVDIMMEFVoltageFormula() == 0) return 2;
		if (getVDIMMEFVoltageFormula() <= getVDIMMLowLimit() || getVDIMMEFVoltageFormula() >= getVDIMMHighLimit())
				return 1;
		return 0;
	}

	public int checkVDIMMGHVoltage() {
		if (getRemoteCPU2Temp()==0x07) return 2;
		if (getVDIMMGHVoltageFormula() == 0) return 2;
		if (getVDIMMGHVoltageFormula() <= getVDIMMLowLimit() || getVDIMMGHVoltageFormula() >= getVDIMMHighLimit() )
				return 1;
		return 0;
	}

	/**
	 * The PCH, BMC, 3.3V, 5V, 12V and battery checks follow one pattern. A zero reading is 2, a
	 * value equal to or beyond either limit is 1, and anything strictly between the limits is 0.
	 */
	public int checkp1v05(){
		if (getP1V05Formula() == 0) return 2;
		if (getP1V05Formula() <= getP1V05LowLimit() || getP1V05Formula() >= getP1V05HighLimit())
			return 1;
		return 0;
	}
	
	public int checkp1v5(){
		if (getP1V5Formula() == 0) return 2;
		if (getP1V5Formula() <= getP1V5LowLimit() || getP1V5Formula() >= getP1V5HighLimit())
			return 1;
		return 0;
	}

	public int checkp1v2(){
		if (getP1V2Formula() == 0) return 2;
		if (getP1V2Formula() <= getP1V2LowLimit() || getP1V2Formula() >= getP1V2HighLimit())
			return 1;
		return 0;
	}

	public int checkV3p3(){
		if (getV3p3Formula() == 0) return 2;
		if (getV3p3Formula() <= getP3V3LowLimit() || getV3p3Formula() >= getP3V3HighLimit())
			return 1;
		return 0;
	}
	
	public int checkV3p3sb(){
		if (getV3p3sbFormula() == 0) return 2;
		if (getV3p3sbFormula() <= getP3V3LowLimit() || getV3p3sbFormula() >= getP3V3HighLimit())
			return 1;
		return 0;
	}

	public int checkV12(){
		if (getV12Formula() == 0) return 2;
		if (getV12Formula() <= getV12LowLimit() || getV12Formula() >= getV12HighLimit())
			return 1;
		return 0;
	}
	
	public int checkV5(){
		if (getV5Formula() == 0) return 2;
		if (getV5Formula() <= getV5LowLimit() || getV5Formula() >= getV5HighLimit())
			return 1;
		return 0;
	}

	public int checkV5sb(){
		if (getV5sbFormula() == 0) return 2;
		if (getV5sbFormula() <= getV5LowLimit() || getV5sbFormula() >= getV5HighLimit())
			return 1;
		return 0;
	}

	public int checkBatteryVoltage() {
		if (getBatteryVoltageFormula() == 0) return 2;
		if (getBatteryVoltageFormula() <= getBatteryVoltageLowLimit() || getBatteryVoltageFormula() >= getBatteryVoltageHighLimit())
			return 1;
		return 0;
	}
	
	/**
	 * -127 marks a missing reading. Otherwise the reading and the packet-supplied limit are
	 * compared as signed bytes, so reading 45 with limit 90 gives 0, and reading 90 gives 1.
	 */
	public int checkRemoteCPU1Temp() {
		if (getRemoteCPU1Temp()==-127) return 2;
		if (getRemoteCPU1Temp() < cpu1TempLimit)
			return 0;
		else return 1;		
	}
	
	public int checkRemoteCPU2Temp() {
		if (getRemoteCPU2Temp()==-127) return 2;
		if (getRemoteCPU2Temp() < cpu2TempLimit)
			return 0;
		else return 1;		
	}
		
	/**
	 * There is no not-available case here: a zero reading is below 85 and reports 0.
	 */
	public int checkSystemTemp() {
		if (systemTemp < getSystemHighTempLimit())
			return 0;
		else return 1;		
	}
	
	public int checkSystemTemp2(){
		if (system2Temp < getSystemHighTempLimit())
			return 0;
		else return 1;	
	}

	/**
	 * Zero counts as not available. Other values are compared as signed bytes against 95, so 94
	 * gives 0 and 95 gives 1.
	 */
	public int checkPCHTemp(){
		if(pchTemp == 0)
			return 2;
		
		if(pchTemp < getControllerHighTempLimit())
			return 0;
		else return 1;	
	}

	public int checkIBTemp(){
		if(ibTemp == 0 )
			return 2;

		if (ibTemp < getIBControllerHighLimit()) 
			return 0;
		else return 1;	
	}
	
	/**
	 * The VRM checks have no zero test and use an exclusive bound of 92: 91 gives 0 and 92 gives
	 * 1.
	 */
	public int checkCPU1VRMTemp() {
		if (cpu1vrmT < getCPUVRMTempHighLimit())
			return 0;
		else return 1;	
	}
	
	public int checkCPU2VRMTemp() {
		if (cpu2vrmT < getCPUVRMTempHighLimit())
			return 0;
		else return 1;	
	}
	
	/**
	 * Zero means not available. Otherwise the byte is masked to 0–255 before comparing, so raw
	 * 0xC8 reads as 200 and gives 1 against the limit of 100.
	 */
	public int checkDIMMXXTemp(byte d){
		if (d == 0) 
			return 2;
		if ((d & 0xFF) < getDIMXXVRMHighTemp())
			return 0;
		else return 1;	
	}
	
	/**
	 * Zero means not available. The bound is exclusive, so 549 gives 0 and 550 gives 1.
	 */
	public int checkPower(){
		if(pwr == 0)
			return 2;
		if(pwr < getPowerHighLimit())
			return 0;
		else return 1;	
	}
	
	/**
	 * Zero means not available. The bound is inclusive, so a reading of exactly 110 still reports
	 * 0.
	 */
	public int checkLSITemp() {
		if (lsiTemp == 0) 
			return 2;
		if (lsiTemp <= getLSITempLimit())
			return 0;
		else return 1;	
	}
	
	/**
	 * Shared by all six drive readings. Zero gives 2, and the bound is inclusive, so 85 gives 0
	 * and 86 gives 1.
	 */
	public int checkHDDTemp(byte d){
		if (d == 0) 
			return 2;
		if (d <= getHDDTempLimit()) 
			return 0;
		else return 1;	
	}

	/************************************************************
	 *  Threshold region
	 ************************************************************/

	public double getBatteryVoltageHighLimit(){
		// The threshold getters return constants. Because they are methods, a subclass can
		// override them. Most limits that are checked or shown are read through them; the
		// exceptions are the packet-supplied CPU limits, the DIMM literal 85 and
		// staticSystemTempHighLimit.
		return 3.6;
	}
	
	public double getBatteryVoltageLowLimit(){
		return 2.5;
	}
	
	/**
	 * The temperature limits are bytes, so each must stay within -128 to 127.
	 */
	public byte getLSITempLimit(){
		return 110;
	}
	
	public byte getIBControllerHighLimit(){
		return 100;
	}
	
	public byte getHDDTempLimit(){
		return 85;
	}

	public byte getDIMXXVRMHighTemp(){
		return 100;
	}

	public byte getCPUVRMTempHighLimit(){
		return 92;
	}

	public byte getControllerHighTempLimit() {
		return 95;
	}

	public byte getSystemHighTempLimit(){
		return 85;
	}
	
	/**
	 * Shared by all four VDIMM rails, for both the check and the printed row.
	 */
	public double getVDIMMHighLimit() {
		return 1.42;
	}
	
	public double getVDIMMLowLimit() {
		return 0.98;
	}
	
	/**
	 * Shared by both CPU core rails.
	 */
	public double getVccpHighLimit() {
		return 2.09;
	}
	
	public double getVccpLowLimit() {
		return 1.26;
	}
	
	public double getP3V3LowLimit() {
		return 2.84;
	}
	
	public double getP3V3HighLimit() {
		return 3.66;
	}
	
	public double getP1V5HighLimit(){
		return 1.65;
	}
	
	public double getP1V5LowLimit(){
		return 1.35;
	}
	
	public double getP1V2HighLimit(){
		return 1.43;
	}
	
	public double getP1V2LowLimit(){
		return 1.11;
	}

	public double getP1V05HighLimit(){
		return 1.23;
	}
	
	public double getP1V05LowLimit(){
		return 0.90;
	}
	
	public double getV12HighLimit() {
		return 13.32;
	}
	
	public double getV12LowLimit() {
		return 10.32;
	}
	
	/**
	 * Shared by 5VCC and 5VSB, just as the 3.3V pair shares getP3V3LowLimit and getP3V3HighLimit.
	 */
	public double getV5HighLimit() {
		return 5.55;
	}
	
	public double getV5LowLimit() {
		return 4.3;
	}
	
	/**
	 * Returned as a double, so checkPower widens the integer pwr to a double when it compares.
	 */
	public double getPowerHighLimit() {
		return 550;
	}

}

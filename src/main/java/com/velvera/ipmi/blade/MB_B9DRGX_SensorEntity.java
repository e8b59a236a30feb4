/*
 * Turns a fixed-size motherboard sensor frame into temperature and voltage fields, then judges
 * each reading against a limit and reports the result in three ways. fromRaw must run first,
 * because every other method reads the fields it fills. generateFailureReport, toFormatedString
 * and getTemperatures all call the same check methods, so a sensor's status is the same in the
 * failure list, the text table and the temperature list. Each check returns 0 when the reading is
 * in range and 1 when it is out of range. Some checks return 2 when a reading is treated as
 * absent, and only a 1 is ever reported as a failure.
 */
package com.velvera.ipmi.blade;

import java.util.ArrayList;

public class MB_B9DRGX_SensorEntity extends MB_B7DBE_SensorEntity{
	
	public static final String SYSTEM_TEMP_1 = "System";
	public static final String SYSTEM_TEMP_2 = "Peripheral";
	
	public static final String PCH_TEMP = "PCH Temp";
	
	public static final String GPU1_TEMP = "GPU1 Temp";
	public static final String GPU2_TEMP = "GPU2 Temp";
	public static final String GPU3_TEMP = "GPU3 Temp";
	
	public static final String DIMM_AB_VOLTAGE = "DIMM AB voltage";
	public static final String DIMM_CD_VOLTAGE = "DIMM CD voltage";
	public static final String DIMM_EF_VOLTAGE = "DIMM EF voltage";
	public static final String DIMM_GH_VOLTAGE = "DIMM GH voltage";
	
	public static final String V1P1 = "1.1V";
	public static final String V3P3SB = "3.3VSB";
	
	
	public static final String DIMM_A1_Temp = "DIMM A1 Temp";
	public static final String DIMM_B1_Temp = "DIMM B1 Temp";
	public static final String DIMM_C1_Temp = "DIMM C1 Temp";
	public static final String DIMM_D1_Temp = "DIMM D1 Temp";
	public static final String DIMM_E1_Temp = "DIMM E1 Temp";
	public static final String DIMM_F1_Temp = "DIMM F1 Temp";
	public static final String DIMM_G1_Temp = "DIMM G1 Temp";
	public static final String DIMM_H1_Temp = "DIMM H1 Temp";
	
	
	/**
	 * The GPU limits start at 85 but are overwritten by frame bytes 24 to 26 on every successful
	 * fromRaw. The PCH and system limits below are never touched by fromRaw and stay fixed.
	 */
	private byte gpu1TempLimit = 85;
	private byte gpu2TempLimit = 85;
	private byte gpu3TempLimit = 85;
	private byte staticPCHTempHighLimit = 95;
	private byte staticSystemTempHighLimit = 85;
	
	/**
	 * Raw, still-unscaled byte counts as they arrive in the frame. The matching get...Formula
	 * methods mask them to 0..255 and scale them to volts.
	 */
	private byte vDIMMABVoltage;
	private byte vDIMMCDVoltage;
	private byte vDIMMEFVoltage;
	private byte vDIMMGHVoltage;
	private byte v3p3sb;
	private byte v1p1;
	
	private byte tr1Critical;
	private byte td1Critical;
	
	private byte simblEthPath;
	
	/**
	 * Filled only from frame bytes 38 and 39, so they read 0 until fromRaw has succeeded. Here
	 * they are used only as the displayed high limit for the CPU temperature rows.
	 */
	private byte cpu1TempLimit; 
	private byte cpu2TempLimit; 
	
	private byte pchTemp;
	private byte gpu1Temp;
	private byte gpu2Temp;
	private byte gpu3Temp;
	
	
	private byte system2Temp;
	
	private byte p1_DIMM_A1_Temp;
	private byte p1_DIMM_B1_Temp;
	private byte p1_DIMM_C1_Temp;
	private byte p1_DIMM_D1_Temp;
	
	private byte p2_DIMM_E1_Temp;
	private byte p2_DIMM_F1_Temp;
	private byte p2_DIMM_G1_Temp;
	private byte p2_DIMM_H1_Temp;
	
	public byte getP1_DIMM_A1_Temp() {
		return p1_DIMM_A1_Temp;
	}

	public byte getP1_DIMM_B1_Temp() {
		return p1_DIMM_B1_Temp;
	}

	public byte getP1_DIMM_C1_Temp() {
		return p1_DIMM_C1_Temp;
	}

	public byte getP1_DIMM_D1_Temp() {
		return p1_DIMM_D1_Temp;
	}

	public byte getP2_DIMM_E1_Temp() {
		return p2_DIMM_E1_Temp;
	}

	public byte getP2_DIMM_F1_Temp() {
		return p2_DIMM_F1_Temp;
	}

	public byte getP2_DIMM_G1_Temp() {
		return p2_DIMM_G1_Temp;
	}

	public byte getP2_DIMM_H1_Temp() {
		return p2_DIMM_H1_Temp;
	}

	@Override
	public boolean fromRaw(byte[] result) {
		// A frame of the wrong length is rejected with false and leaves every field unchanged. A
		// null array throws before anything is read. The body reads indices 0 through 39, so the
		// size constant must be at least 40.
		if(result.length != BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE) return false;
		pollCount=result[0];
		flag=result[1];
		remoteCPU1Temp=result[2];
		remoteCPU2Temp=result[3];
		systemTemp=result[4];
		system2Temp=result[5];
		cpu1CoreVoltage=result[6];
		cpu2CoreVoltage=result[7];
		
		vDIMMABVoltage = result[8];
		vDIMMCDVoltage = result[9];
		vDIMMEFVoltage = result[10];
		vDIMMGHVoltage = result[11];
		
		// v1p2, v1p5, v3p3, v5, v12 and batteryVoltage are inherited fields. The frame interleaves
		// them with fields that only this class has, so the byte order here must match the frame
		// layout exactly.
		v1p2 = result[12];
		v1p1 = result[13];
		v1p5 = result[14];
		v3p3 = result[15];
		
		v3p3sb = result[16];  
		
		v5 = result[17];
		v12 = result[18];
		batteryVoltage = result[19];
		
		pchTemp= result[20];
		
		gpu1Temp= result[21];
		gpu2Temp= result[22];
		gpu3Temp= result[23];
		
		
		// Per-frame GPU limits replace the field defaults of 85. A frame that carries 0 here makes
		// every nonzero GPU reading compare as at or over its limit.
		gpu1TempLimit= result[24];
		gpu2TempLimit= result[25];
		gpu3TempLimit= result[26];
		
		td1Critical=result[27];	
		tr1Critical = result[28];
		
		simblEthPath = result[29];

		p1_DIMM_A1_Temp = result[30];
		p1_DIMM_B1_Temp = result[31];
		p1_DIMM_C1_Temp = result[32];
		p1_DIMM_D1_Temp = result[33];
		
		
		p2_DIMM_E1_Temp = result[34];
		p2_DIMM_F1_Temp = result[35];
		p2_DIMM_G1_Temp = result[36];
		p2_DIMM_H1_Temp = result[37];

		cpu1TempLimit= result[38];
		cpu2TempLimit= result[39];
		
		// Keeps a reference to the caller's array itself, so later changes to that array show
		// through raw.
		this.raw = result;
		return true;
	}
	
	
	@Override
	public ArrayList generateFailureReport(BladeEntity u, int slotId) {
		ArrayList al = new ArrayList();
		// Unless the frame's flag byte is exactly 1, an empty list is returned and none of the
		// checks run.
		if(this.getFlag()!=1) return al;
		
		int res;
		
		// Each check that returns 1 adds one failure entry named by the label. A return of 0 or 2
		// adds nothing, so sensors that are treated as absent never appear here.
		res = this.checkRemoteCPU1Temp();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,"CPU1 Temp"));
		
		res = this.checkRemoteCPU2Temp();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,"CPU2 Temp"));
		
		
		res = this.checkSystemTemp();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,SYSTEM_TEMP_1));
		
		res = this.checkSystemTemp2();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,SYSTEM_TEMP_2));
		
		
		res = this.checkCpu1CoreVoltage();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,"CPU1 Vcore"));
		
		res = this.checkCpu2CoreVoltage();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,"CPU2 Vcore"));
		

		res = this.checkVDIMMABVoltage();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,DIMM_AB_VOLTAGE));
		
		res = this.checkVDIMMCDVoltage();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,DIMM_CD_VOLTAGE));
		
		res = this.checkVDIMMEFVoltage();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,DIMM_EF_VOLTAGE));
		
		res = this.checkVDIMMGHVoltage();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,DIMM_GH_VOLTAGE));

		
		// CPU VTT is judged by the inherited checkCPUVTT, while its reading in the text table
		// comes from getV1p2Formula, which is frame byte 12.
		res = this.checkCPUVTT();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,"CPU VTT"));
		
		res = this.checkV1p1();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,V1P1));		

		res = this.checkV1p5();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,"1.5V"));
		
		res = this.checkV3p3();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,"3.3V"));
		
		res = this.checkV3p3sb();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,V3P3SB));	
		
		
		res = this.checkV5();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,"5V"));
		
		res = this.checkV12();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,"12V"));
		
		
		res = this.checkBatteryVoltage();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,"VBAT"));
		
		
		
		res = this.checkPCHTemp();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,PCH_TEMP));
		
		
		res = this.checkGPU1Temp();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,GPU1_TEMP));
		
		res = this.checkGPU2Temp();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,GPU2_TEMP));
		
		res = this.checkGPU3Temp();
		if(res==1)al.add(generateBladeSensorFailure(u,slotId,GPU3_TEMP));
		
		// The DIMM temperature fields are passed by value to the inherited checkDIMMTemp, which
		// decides their status. No limit for them is stored in this class.
		if (this.checkDIMMTemp(p1_DIMM_A1_Temp) == 1) {
			al.add(generateBladeSensorFailure(u, slotId, DIMM_A1_Temp));
        }

        if (this.checkDIMMTemp(p1_DIMM_B1_Temp) == 1) {
        	al.add(generateBladeSensorFailure(u, slotId, DIMM_B1_Temp));
        }

        if (this.checkDIMMTemp(p1_DIMM_C1_Temp) == 1) {
        	al.add(generateBladeSensorFailure(u, slotId, DIMM_C1_Temp));
        }

        if (this.checkDIMMTemp(p1_DIMM_D1_Temp) == 1) {
        	al.add(generateBladeSensorFailure(u, slotId, DIMM_D1_Temp));
        }

        if (this.checkDIMMTemp(p2_DIMM_E1_Temp) == 1) {
        	al.add(generateBladeSensorFailure(u, slotId, DIMM_E1_Temp));
        }

        if (this.checkDIMMTemp(p2_DIMM_F1_Temp) == 1) {
        	al.add(generateBladeSensorFailure(u, slotId, DIMM_F1_Temp));
        }

        if (this.checkDIMMTemp(p2_DIMM_G1_Temp) == 1) {
        	al.add(generateBladeSensorFailure(u, slotId, DIMM_G1_Temp));
        }

        if (this.checkDIMMTemp(p2_DIMM_H1_Temp) == 1) {
        	al.add(generateBladeSensorFailure(u, slotId, DIMM_H1_Temp));
        }
		
		
		return al;
	}
	

	@Override
	public int checkSystemTemp() {
		// The comparison is strict, so a reading equal to the limit fails. With the fixed limit of
		// 85, a reading of 84 returns 0 and a reading of 85 returns 1.
		if(this.getSystemTemp() < this.staticSystemTempHighLimit ){
			return 0;
		}else
			return 1;
	}
	
	public int checkSystemTemp2() {
		// The second system reading (frame byte 5) uses the same fixed high limit as the first.
		if(this.system2Temp < this.staticSystemTempHighLimit ){
			return 0;
		}else
			return 1;
	}
		
	@Override
	public int checkCpu1CoreVoltage() {		
		// A CPU1 temperature reading of exactly 7 makes this check return 2. The CPU1 DIMM voltage
		// checks apply the same rule, so none of them can be reported as a failure.
		if(getRemoteCPU1Temp()==7) return 2;
		// A reading of 0 volts comes from a raw count of 0 or from the CPU1 sentinel above, and is
		// treated as absent rather than as below the low limit.
		if(this.getCpu1CoreVoltageFormula() == 0.0)return 2;
		
		// Both bounds are inclusive failures. For example, raw 64 gives 64 × 0.016 = 1.024 V,
		// which lies inside 0.62..1.54 and returns 0. Raw 39 gives 0.624 V, which passes, while
		// raw 38 gives 0.608 V and fails.
		if(this.getCpu1CoreVoltageFormula()<=this.getCpu1CoreVoltageLowLimit()
				|| this.getCpu1CoreVoltageFormula()>= getCpu1CoreVoltageHighLimit()
				){
			return 1;
		}else
			return 0;
	}
	
	@Override
	public int checkCpu2CoreVoltage() {
		if(getRemoteCPU2Temp()==7) return 2;
		if(this.getCpu2CoreVoltageFormula() == 0.0)return 2;
		
		if(this.getCpu2CoreVoltageFormula()<=this.getCpu2CoreVoltageLowLimit()
				|| this.getCpu2CoreVoltageFormula()>= this.getCpu2CoreVoltageHighLimit()
				){
			return 1;
		}else
			return 0;
	}
	
	
	@Override
	public double getV1p2Formula() {
		// The mask turns the signed byte into 0..255 before scaling. For example, raw 75 gives 75
		// × 0.008 × 2 = 1.2 V.
		return (double)((v1p2&0xff)*0.008)*2;
	}
	@Override
	public double getV5sbFormula() {
		return (double)((v5sb&0xff)*0.008)*4*2;
	}
	@Override
	public double getV5Formula() {
		// Each count is worth 0.008 × 4 × 2 = 0.064 V. For example, raw 78 gives 4.992 V.
		return (double)((v5&0xff)*0.008)*4*2;
	}
	@Override
	public double getCpu1CoreVoltageFormula() {
		if(getRemoteCPU1Temp()==7) return 0;
		// The step is 0.016 V per count. The sentinel return of 0 here is what makes
		// checkCpu1CoreVoltage return 2.
		return (double)((cpu1CoreVoltage&0xff)*0.016);
	}
	@Override
	public double getCpu2CoreVoltageFormula() {
		if(getRemoteCPU2Temp()==7) return 0;
		return (double)((cpu2CoreVoltage&0xff)*0.016);
	}
	@Override
	public double getBatteryVoltageFormula() {
		// Each count is worth 0.048 V. For example, raw 63 gives 3.024 V, just inside the
		// 2.97..3.63 window.
		return (double)((batteryVoltage&0xff)*0.024)*2;
	}
	@Override
	public double getV3p3Formula() {
		// Each count is worth 0.048 V. For example, raw 69 gives 3.312 V.
		return (double)((v3p3&0xff)*0.024)*2;
	}
	
	
	public double getV1p1Formula() {
		// The step is 0.016 V per count. For example, raw 69 gives 1.104 V, and raw 83 gives 1.328
		// V, which reaches the 1.32 high limit.
		return (double)((v1p1&0xff)*0.016);
	}
	public int checkV1p1() {
		
		// Unlike the CPU core checks, this one has no CPU temperature sentinel, so only a raw
		// count of 0 is skipped.
		if(this.getV1p1Formula() == 0.0)return 2;
		
		if(this.getV1p1Formula() <= this.getV1p1LowLimit()
				|| this.getV1p1Formula()>=this.getV1p1HighLimit() 			
				){
			return 1;
		}else
			return 0;
	}
	
	
	
	public double getVDIMMABVoltageFormula() {
		// All four DIMM voltages share the step of 0.016 V per count and the window 1.15..1.62.
		// For example, raw 72 gives 1.152 V and passes, while raw 71 gives 1.136 V and fails.
		return (double)((vDIMMABVoltage&0xff)*0.016);
	}
	
	public double getVDIMMCDVoltageFormula() {
		return (double)((vDIMMCDVoltage&0xff)*0.016);
	}
	
	public double getVDIMMEFVoltageFormula() {
		return (double)((vDIMMEFVoltage&0xff)*0.016);
	}
	
	public double getVDIMMGHVoltageFormula() {
		return (double)((vDIMMGHVoltage&0xff)*0.016);
	}
	
	
	
	
	
	@Override
	public double getV12Formula() {
		// Each count is worth 0.008 / 0.1510574018126888 × 2 ≈ 0.1059 V. For example, raw 113
		// gives about 11.97 V.
		return (double)((v12&0xff)*0.008/0.1510574018126888D*2);
	}
	
	public int checkVDIMMABVoltage() {
		// AB and CD are skipped on the CPU1 temperature sentinel, while EF and GH are skipped on
		// the CPU2 one.
		if(getRemoteCPU1Temp()==7) return 2;
		if(this.getVDIMMABVoltageFormula() == 0.0)return 2;
		if(this.getVDIMMABVoltageFormula() <= this.getDIMMVoltageLowLimit() 
				|| this.getVDIMMABVoltageFormula()>=this.getDIMMVoltageHighLimit() 			
				){
			return 1;
		}else
			return 0;
	}
	
	public int checkVDIMMCDVoltage() {
		if(getRemoteCPU1Temp()==7) return 2;
		if(this.getVDIMMCDVoltageFormula() == 0.0)return 2;
		if(this.getVDIMMCDVoltageFormula() <= this.getDIMMVoltageLowLimit()
				|| this.getVDIMMCDVoltageFormula()>=this.getDIMMVoltageHighLimit() 			
				){
			return 1;
		}else
			return 0;
	}
	

	public int checkVDIMMEFVoltage() {
		// This check is tied to CPU2 in the same way that AB and CD are tied to CPU1.
		if(getRemoteCPU2Temp()==7) return 2;
		if(this.getVDIMMEFVoltageFormula() == 0.0)return 2;
		if(this.getVDIMMEFVoltageFormula() <= this.getDIMMVoltageLowLimit()
				|| this.getVDIMMEFVoltageFormula()>=this.getDIMMVoltageHighLimit() 			
				){
			return 1;
		}else
			return 0;
	}
	
	public int checkVDIMMGHVoltage() {
		if(getRemoteCPU2Temp()==7) return 2;
		if(this.getVDIMMGHVoltageFormula() == 0.0)return 2;
		if(this.getVDIMMGHVoltageFormula() <= this.getDIMMVoltageLowLimit() 
				|| this.getVDIMMGHVoltageFormula()>=this.getDIMMVoltageHighLimit() 			
				){
			return 1;
		}else
			return 0;
	}
	
	
	
	
	
	public double getV3p3sbFormula() {
		// Same scale as the 3.3V rail, 0.048 V per count. For example, raw 69 gives 3.312 V inside
		// 2.96..3.63.
		return (double)((v3p3sb&0xff)*0.024)*2;
	}
	
	public int checkV3p3sb() {
		if(this.getV3p3sbFormula() == 0.0)return 2;
		if(this.getV3p3sbFormula() <= this.getV3p3sbLowLimit()
				|| this.getV3p3sbFormula()>=this.getV3p3sbHighLimit() 			
				){
			return 1;
		}else
			return 0;
	}
	
	
	
	

	
	
	public int checkPCHTemp(){	
		// The raw byte is compared without masking, against the fixed limit of 95. Since the
		// comparison is strict, a reading of 95 fails.
		if(this.pchTemp < this.staticPCHTempHighLimit ){
			return 0;
		}else
			return 1;
	}
	
	public int checkGPU1Temp(){	
		// A GPU reading of 0 is treated as absent and returns 2, so it never appears in the
		// failure report.
		if(this.gpu1Temp==0) return 2;
		// The limit used here is the one taken from the last frame, not necessarily the default of
		// 85.
		if(this.gpu1Temp < this.gpu1TempLimit ){
			return 0;
		}else
			return 1;
	}
	
	public int checkGPU2Temp(){	
		if(this.gpu2Temp==0) return 2;
		if(this.gpu2Temp < this.gpu2TempLimit ){
			return 0;
		}else
			return 1;
	}
	
	public int checkGPU3Temp(){	
		if(this.gpu3Temp==0) return 2;
		if(this.gpu3Temp < this.gpu3TempLimit ){
			return 0;
		}else
			return 1;
	}
	
	
	@Override
	public String toFormatedString(){
		// Assigning a fresh buffer on each call means repeated calls do not pile up rows from
		// earlier calls. The two header rows fix the column order as status, sensor, reading, low
		// limit, high limit.
		formatedString=new StringBuffer();
		formatedString.append( String.format(formatTemplate, "Status","Sensor",                   "Reading",               "Low Limit",          "High Limit") );
		formatedString.append( String.format(formatTemplate, "------",   "------",                "-------",                  "---------",             "----------") );
		
		// Temperature rows have no low limit, so "N/A" fills that column, and the high limit is
		// shown through showCandF like the reading itself.
		addRaw(this.checkRemoteCPU1Temp(),"CPU1 Temp",   
				showCandF(this.getRemoteCPU1Temp()),   
				"N/A",
				""+ showCandF(this.getCpu1TempLimit()));
		
		addRaw(this.checkRemoteCPU2Temp(),"CPU2 Temp",   
				showCandF(this.getRemoteCPU2Temp()),   
				"N/A",
				""+ showCandF(this.getCpu2TempLimit()));
		
		
		
		addRaw(this.checkPCHTemp(),PCH_TEMP,
				showCandF(this.pchTemp),
				"N/A",
				""+ showCandF(this.staticPCHTempHighLimit));
				
		
		
		addRaw(this.checkSystemTemp(),SYSTEM_TEMP_1,
				showCandF(this.getSystemTemp()),
				"N/A",
				""+ showCandF(this.staticSystemTempHighLimit));
		
		
		
		addRaw(this.checkSystemTemp2(),SYSTEM_TEMP_2,
				showCandF(this.system2Temp),
				"N/A",
				""+ showCandF(this.staticSystemTempHighLimit));
		
		
		addRaw(this.checkCpu1CoreVoltage(),"CPU1 Vcore",   
				d2StrV(this.getCpu1CoreVoltageFormula()),
				d2StrV(this.getCpu1CoreVoltageLowLimit()),
				d2StrV(this.getCpu1CoreVoltageHighLimit()));
		
		addRaw(this.checkCpu2CoreVoltage(),"CPU2 Vcore",   
				d2StrV(this.getCpu2CoreVoltageFormula()),
				d2StrV(this.getCpu2CoreVoltageLowLimit()),
				d2StrV(this.getCpu2CoreVoltageHighLimit()));
		
		
		
		addRaw(this.checkVDIMMABVoltage(),DIMM_AB_VOLTAGE,   
				d2StrV(this.getVDIMMABVoltageFormula()),
				d2StrV(this.getDIMMVoltageLowLimit()),
				d2StrV(this.getDIMMVoltageHighLimit()));
		
		addRaw(this.checkVDIMMCDVoltage(),DIMM_CD_VOLTAGE,   
				d2StrV(this.getVDIMMCDVoltageFormula()),
				d2StrV(this.getDIMMVoltageLowLimit()),
				d2StrV(this.getDIMMVoltageHighLimit()));
		
		
		addRaw(this.checkVDIMMEFVoltage(),DIMM_EF_VOLTAGE,   
				d2StrV(this.getVDIMMEFVoltageFormula()),
				d2StrV(this.getDIMMVoltageLowLimit()),
				d2StrV(this.getDIMMVoltageHighLimit()));
		
		addRaw(this.checkVDIMMGHVoltage(),DIMM_GH_VOLTAGE,   
				d2StrV(this.getVDIMMGHVoltageFormula()),
				d2StrV(this.getDIMMVoltageLowLimit()),
				d2StrV(this.getDIMMVoltageHighLimit()));
		
		
		addRaw(this.checkV1p1(),   																 V1P1,
				d2StrV(this.getV1p1Formula()),
				d2StrV(this.getV1p1LowLimit()),
				d2StrV(this.getV1p1HighLimit()));		
		
		// The CPU VTT row takes its reading from getV1p2Formula and its limits from the inherited
		// CPU VTT getters.
		addRaw(this.checkCPUVTT(),   																 "CPU VTT",
				d2StrV(this.getV1p2Formula()),
				d2StrV(this.getCPUVTTLowLimit()),
				d2StrV(this.getCPUVTTHighLimit()));		
		addRaw(this.checkV1p5(),																	"1.5V",
				d2StrV(this.getV1p5Formula()),
				d2StrV(this.getV1p5LowLimit()),
				d2StrV(this.getV1p5HighLimit()));
		
		addRaw(this.checkV3p3(),																	"3.3V",
				d2StrV(this.getV3p3Formula()),
				d2StrV(this.getV3p3LowLimit()),
				d2StrV(this.getV3p3HighLimit()));
		
		addRaw(this.checkV3p3sb(),																	V3P3SB,
				d2StrV(this.getV3p3sbFormula()),
				d2StrV(this.getV3p3sbLowLimit()),
				d2StrV(this.getV3p3sbHighLimit()));
		
		addRaw(this.checkV5(),																		"5V",
				d2StrV(this.getV5Formula()),
				d2StrV(this.getV5LowLimit()),
				d2StrV(this.getV5HighLimit()));
		
		addRaw(this.checkV12(),																		"12V",
				d2StrV(this.getV12Formula()),
				d2StrV(this.getV12LowLimit()),
				d2StrV(this.getV12HighLimit()));
		
		addRaw(this.checkBatteryVoltage(),															"VBAT",
				d2StrV(this.getBatteryVoltageFormula()),
				d2StrV(this.getBatteryVoltageLowLimit()),
				d2StrV(this.getBatteryVoltageHighLimit()));
		
		
		addRaw(this.checkGPU1Temp(),GPU1_TEMP,
				showCandF(this.gpu1Temp),
				"N/A",
				""+ showCandF(this.gpu1TempLimit));
		
		addRaw(this.checkGPU2Temp(),GPU2_TEMP,
				showCandF(this.gpu2Temp),
				"N/A",
				""+ showCandF(this.gpu2TempLimit));
		
		addRaw(this.checkGPU3Temp(),GPU3_TEMP,
				showCandF(this.gpu3Temp),
				"N/A",
				""+ showCandF(this.gpu3TempLimit));
		
		
        // The displayed high limit for every DIMM temperature row is a literal 85, independent of
        // whatever checkDIMMTemp compares against.
        addRaw(this.checkDIMMTemp(p1_DIMM_A1_Temp), DIMM_A1_Temp,
                showCandF(p1_DIMM_A1_Temp),
                "N/A",
                "" + showCandF((byte) 85));
        addRaw(this.checkDIMMTemp(p1_DIMM_B1_Temp), DIMM_B1_Temp,
                showCandF(p1_DIMM_B1_Temp),
                "N/A",
                "" + showCandF((byte) 85));
        addRaw(this.checkDIMMTemp(p1_DIMM_C1_Temp), DIMM_C1_Temp,
                showCandF(p1_DIMM_C1_Temp),
                "N/A",
                "" + showCandF((byte) 85));
        addRaw(this.checkDIMMTemp(p1_DIMM_D1_Temp), DIMM_D1_Temp,
                showCandF(p1_DIMM_D1_Temp),
                "N/A",
                "" + showCandF((byte) 85));
        addRaw(this.checkDIMMTemp(p2_DIMM_E1_Temp), DIMM_E1_Temp,
                showCandF(p2_DIMM_E1_Temp),
                "N/A",
                "" + showCandF((byte) 85));
        addRaw(this.checkDIMMTemp(p2_DIMM_F1_Temp), DIMM_F1_Temp,
                showCandF(p2_DIMM_F1_Temp),
                "N/A",
                "" + showCandF((byte) 85));
        addRaw(this.checkDIMMTemp(p2_DIMM_G1_Temp), DIMM_G1_Temp,
                showCandF(p2_DIMM_G1_Temp),
                "N/A",
                "" + showCandF((byte) 85));
        addRaw(this.checkDIMMTemp(p2_DIMM_H1_Temp), DIMM_H1_Temp,
                showCandF(p2_DIMM_H1_Temp),
                "N/A",
                "" + showCandF((byte) 85));
        
		
		return formatedString.toString();		
	}
	
	
	@Override
	public ArrayList<TemperatureData> getTemperatures() {
		// Builds the same temperature rows as toFormatedString, with the same statuses, labels and
		// limits, but without any voltage rows. The order is CPU, PCH, system, GPU, then DIMM.
		ArrayList<TemperatureData> al = new ArrayList<TemperatureData>();
		al.add(this.createTemperatureData(
				this.checkRemoteCPU1Temp(),
				"CPU1 Temp",
				showCandF(this.getRemoteCPU1Temp()),
				"N/A",
				""+ showCandF(this.getCpu1TempLimit())));
		
		
		al.add(this.createTemperatureData(
				this.checkRemoteCPU2Temp(),
				"CPU2 Temp",
				showCandF(this.getRemoteCPU2Temp()),
				"N/A",
				""+ showCandF(this.getCpu2TempLimit())));
		
		al.add(this.createTemperatureData(
				this.checkPCHTemp(),
				PCH_TEMP,
				showCandF(this.pchTemp),
				"N/A",
				""+ showCandF(this.staticPCHTempHighLimit)));

		al.add(this.createTemperatureData(
				this.checkSystemTemp(),
				SYSTEM_TEMP_1,
				showCandF(this.getSystemTemp()),
				"N/A",
				""+ showCandF(this.staticSystemTempHighLimit)));
		
		al.add(this.createTemperatureData(
				this.checkSystemTemp2(),
				SYSTEM_TEMP_2,
				showCandF(this.system2Temp),
				"N/A",
				""+ showCandF(this.staticSystemTempHighLimit)));
		
		al.add(this.createTemperatureData(
				this.checkGPU1Temp(),
				GPU1_TEMP,
				showCandF(this.gpu1Temp),
				"N/A",
				""+ showCandF(this.gpu1TempLimit)));
		
		al.add(this.createTemperatureData(
				this.checkGPU2Temp(),
				GPU2_TEMP,
				showCandF(this.gpu2Temp),
				"N/A",
				""+ showCandF(this.gpu2TempLimit)));
		
		al.add(this.createTemperatureData(
				this.checkGPU3Temp(),
				GPU3_TEMP,
				showCandF(this.gpu3Temp),
				"N/A",
				""+ showCandF(this.gpu3TempLimit)));
		
        al.add(this.createTemperatureData(this.checkDIMMTemp(p1_DIMM_A1_Temp),
                DIMM_A1_Temp,
                showCandF(p1_DIMM_A1_Temp),
                "N/A",
                "" + showCandF((byte) 85)));
        al.add(this.createTemperatureData(this.checkDIMMTemp(p1_DIMM_B1_Temp),
                DIMM_B1_Temp,
                showCandF(p1_DIMM_B1_Temp),
                "N/A",
                "" + showCandF((byte) 85)));
        al.add(this.createTemperatureData(this.checkDIMMTemp(p1_DIMM_C1_Temp),
                DIMM_C1_Temp,
                showCandF(p1_DIMM_C1_Temp),
                "N/A",
                "" + showCandF((byte) 85)));
        al.add(this.createTemperatureData(this.checkDIMMTemp(p1_DIMM_D1_Temp),
                DIMM_D1_Temp,
                showCandF(p1_DIMM_D1_Temp),
                "N/A",
                "" + showCandF((byte) 85)));
        al.add(this.createTemperatureData(this.checkDIMMTemp(p2_DIMM_E1_Temp),
                DIMM_E1_Temp,
                showCandF(p2_DIMM_E1_Temp),
                "N/A",
                "" + showCandF((byte) 85)));
        al.add(this.createTemperatureData(this.checkDIMMTemp(p2_DIMM_F1_Temp),
                DIMM_F1_Temp,
                showCandF(p2_DIMM_F1_Temp),
                "N/A",
                "" + showCandF((byte) 85)));
        al.add(this.createTemperatureData(this.checkDIMMTemp(p2_DIMM_G1_Temp),
                DIMM_G1_Temp,
                showCandF(p2_DIMM_G1_Temp),
                "N/A",
                "" + showCandF((byte) 85)));
        al.add(this.createTemperatureData(this.checkDIMMTemp(p2_DIMM_H1_Temp),
                DIMM_H1_Temp,
                showCandF(p2_DIMM_H1_Temp),
                "N/A",
                "" + showCandF((byte) 85)));
		
		
		
		return al;
	}
	
	public byte getSystem2Temp() {
		return system2Temp;
	}
	
	public byte getStaticPCHTempHighLimit() {
		return staticPCHTempHighLimit;
	}
	
	public byte getStaticSystemTempHighLimit() {
		return staticSystemTempHighLimit;
	}
	
	public byte getPchTemp() {
		return pchTemp;
	}
	
	public byte getGpu1Temp() {
		return gpu1Temp;
	}

	public byte getGpu1TempLimit() {
		return gpu1TempLimit;
	}

	public byte getGpu2Temp() {
		return gpu2Temp;
	}

	public byte getGpu2TempLimit() {
		return gpu2TempLimit;
	}

	public byte getGpu3Temp() {
		return gpu3Temp;
	}

	public byte getGpu3TempLimit() {
		return gpu3TempLimit;
	}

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
	
	/**
	 * These overrides replace inherited limits, and the checks and table rows in this class read
	 * them through the getters. Changing a value here therefore moves the pass/fail boundary and
	 * the displayed limit together.
	 */
	@Override
	public double getBatteryVoltageHighLimit() {
		return 3.63d;
	}
	@Override
	public double getBatteryVoltageLowLimit() {
		return 2.97d;
	}

	@Override
	public double getCpu1CoreVoltageHighLimit() {
		return 1.54d;
	}
	@Override
	public double getCpu1CoreVoltageLowLimit() {
		return 0.62d;
	}
	
	@Override
	public double getCpu2CoreVoltageHighLimit() {
		return 1.54d;
	}
	@Override
	public double getCpu2CoreVoltageLowLimit() {
		return 0.62d;
	}
	
	/**
	 * One window serves all four DIMM voltage checks and their table rows.
	 */
	public double getDIMMVoltageHighLimit() {
		return 1.62d;
	}
	public double getDIMMVoltageLowLimit() {
		return 1.15d;
	}
	
	/**
	 * An inclusive window for the 1.1V rail. A reading of exactly 1.08 or exactly 1.32 counts as a
	 * failure.
	 */
	public double getV1p1HighLimit() {
		return 1.32d;
	}
	public double getV1p1LowLimit() {
		return 1.08d;
	}
	
	/**
	 * The low limit of 2.96 differs from the 2.97 battery low limit, although both rails share the
	 * same 3.63 high limit.
	 */
	public double getV3p3sbHighLimit() {
		return 3.63d;
	}
	public double getV3p3sbLowLimit() {
		return 2.96d;
	}
}

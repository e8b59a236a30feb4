/*
 * Decodes a fixed-size motherboard sensor packet into one byte field per sensor, then turns those
 * bytes into scaled voltages and status codes (0 OK, 1 failure, 2 no reading). fromRaw must run
 * first, because the check methods, the failure report, the formatted table and the temperature
 * list all read the fields it fills. Many fields and helpers come from MB_B7DBE_SensorEntity. This
 * class adds the two DIMM rails and the 3.3VSB standby rail, and defines its own scale formulas,
 * limits and CPU temperature checks. A CPU temperature byte of 7 marks that CPU's core voltage as
 * having no reading.
 */
package com.velvera.ipmi.blade;

import java.util.ArrayList;

/**
 *Get MB_B8DTT mother board sensor data.
 */
public class MB_B8DTT_SensorEntity extends MB_B7DBE_SensorEntity {
/**
 * Sensor names shared by the failure report, the formatted table and the temperature list, so the
 * same label appears in each.
 */
public static final String CPU1_DIMM_VOLTAGE = "CPU1 DIMM"; 
	
	public static final String CPU2_DIMM_VOLTAGE = "CPU2 DIMM";
	
	public static final String V3VSB = "3.3VSB";
	
	public static final String CPU1_TEMP = "CPU1 Temp";
	
	public static final String CPU2_TEMP = "CPU2 Temp";
	
	public static final String SYSTEM_TEMP1 = "System Temp";
	
	/**
	 * Raw, unscaled bytes from packet offsets 7, 8 and 11; the Formula getters turn them into
	 * volts.
	 */
	private byte cpu1DIMMVoltage;
	
	private byte cpu2DIMMVoltage;
	
	private byte v3vsb;
	
	/**
	 * Returns false and changes nothing when the length differs from
	 * MOTHER_BOARD_SENSORS_DATA_SIZE, and a null array throws NullPointerException at the length
	 * check. Offsets 0 to 14 map one byte per sensor, 15 to 26 are not read here, and 27 and 28
	 * hold the CPU and system temperature high limits.
	 */
	public boolean fromRaw(byte[] raw) 
	{
		if (raw.length != BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE) 
		{
			return false;
		}
		this.pollCount = raw[0];
		this.flag = raw[1];
		this.remoteCPU1Temp = raw[2];
		this.remoteCPU2Temp = raw[3];
		this.systemTemp = raw[4];
		this.cpu1CoreVoltage = raw[5];
		this.cpu2CoreVoltage = raw[6];
		this.cpu1DIMMVoltage = raw[7];
		this.cpu2DIMMVoltage = raw[8];
		this.v1p5 = raw[9];
		this.v3p3 = raw[10];
		this.v3vsb = raw[11];
		this.v5 = raw[12];
		this.v12 = raw[13];
		this.batteryVoltage = raw[14];
		this.cpuTempHighLimit = raw[27];
		this.systemTempHighLimit = raw[28];
		// Keeps a reference to the caller's array itself, not a copy, so later changes to that
		// array show up through raw.
		this.raw = raw;
		return true;
	}
	
	/**
	 * Returns one alert per sensor whose check returns 1. Readings with status 0 or 2 add nothing,
	 * so a zero or missing reading never raises an alert.
	 */
	public ArrayList generateFailureReport (BladeEntity blade, int position) {
		ArrayList alerts = new ArrayList();
		// Unless the flag byte from offset 1 equals 1, the list comes back empty without checking
		// any sensor.
		if (getFlag() != 1) return alerts;
		if (checkRemoteCPU1Temp() == 1)  {
			alerts.add(generateBladeSensorFailure(blade, position, CPU1_TEMP));
		}
		if (checkRemoteCPU2Temp() == 1)  {
			alerts.add(generateBladeSensorFailure(blade, position, CPU2_TEMP));
		}
		if (checkSystemTemp() == 1) {
			alerts.add(generateBladeSensorFailure(blade, position, SYSTEM_TEMP1));
		}
		if (checkCpu1CoreVoltage() == 1)
		{
			alerts.add(generateBladeSensorFailure(blade, position, "CPU1 Vcore"));
		}
		if (checkCpu2CoreVoltage() == 1)
		{
			alerts.add(generateBladeSensorFailure(blade, position, "CPU2 Vcore"));
		}
		if (checkCpu1DIMMVoltage() == 1)
		{
			alerts.add(generateBladeSensorFailure(blade, position, CPU1_DIMM_VOLTAGE));
		}
		if (checkCpu2DIMMVoltage() == 1)
		{
			alerts.add(generateBladeSensorFailure(blade, position, CPU2_DIMM_VOLTAGE));
		}
		if (checkV1p5() == 1)
		{
			alerts.add(generateBladeSensorFailure(blade, position, "1.5V"));
		}
		if (checkV3p3() == 1)
		{
			alerts.add(generateBladeSensorFailure(blade, position, "3.3V"));
		}
		if (checkV3vsb() == 1)
		{
			alerts.add(generateBladeSensorFailure(blade, position, V3VSB));
		}
		if (checkV5() == 1)
		{
			alerts.add(generateBladeSensorFailure(blade, position, "5V"));
		}
		if (checkV12() == 1)
		{
			alerts.add(generateBladeSensorFailure(blade, position, "12V"));
		}
		if (checkBatteryVoltage() == 1)
		{
			alerts.add(generateBladeSensorFailure(blade, position, "VBAT"));
		}
		return alerts;
	}
	
	/**
	 * Rebuilds the table from scratch on every call: two header rows, then one row per sensor in
	 * the same order as the failure report.
	 */
	public String toFormatedString() {
		formatedString = new StringBuffer();
		formatedString.append(String.format(formatTemplate, "Status", "Sensor", "Reading", "Low Limit", "High Limit"));
		formatedString.append(String.format(formatTemplate, "------", "------", "-------", "---------", "----------"));
		addRaw(checkRemoteCPU1Temp() , CPU1_TEMP, showCandF(getRemoteCPU1Temp()), "N/A" , "" + showCandF(getRemoteCPU1TempHighLimit()));
		addRaw(checkRemoteCPU2Temp(), CPU2_TEMP, showCandF(getRemoteCPU2Temp()), "N/A", "" + showCandF(getRemoteCPU2TempHighLimit()));
		addRaw(checkSystemTemp(), SYSTEM_TEMP1, showCandF(getSystemTemp()), "N/A", "" + showCandF(getSystemTempHighLimit()));
		// When a CPU temperature byte is 7, its stored core voltage is overwritten with zero
		// before the Vcore rows are built; the change stays in the object after this method
		// returns.
		if(getRemoteCPU1Temp() == 7)
		{
			setCpu1CoreVoltage((byte)0);
		}
		if(getRemoteCPU2Temp() == 7)
		{
			setCpu2CoreVoltage((byte)0);
		}
		addRaw(checkCpu1CoreVoltage(), "CPU1 Vcore", d2StrV(getCpu1CoreVoltageFormula()), d2StrV(getCpu1CoreVoltageLowLimit()), d2StrV(getCpu1CoreVoltageHighLimit()));
		addRaw(checkCpu2CoreVoltage(), "CPU2 Vcore", d2StrV(getCpu2CoreVoltageFormula()), d2StrV(getCpu2CoreVoltageLowLimit()), d2StrV(getCpu2CoreVoltageHighLimit()));
		addRaw(checkCpu1DIMMVoltage() , CPU1_DIMM_VOLTAGE, d2StrV(getCpu1DIMMVoltageFormula()), d2StrV(getCpu1DIMMVoltageLowLimit()), d2StrV(getCpu1DIMMVoltageHighLimit()));
		addRaw(checkCpu2DIMMVoltage() , CPU2_DIMM_VOLTAGE, d2StrV(getCpu2DIMMVoltageFormula()), d2StrV(getCpu2DIMMVoltageLowLimit()), d2StrV(getCpu2DIMMVoltageHighLimit()));
		addRaw(checkV1p5() , "1.5V", d2StrV(getV1p5Formula()), d2StrV(getV1p5LowLimit()), d2StrV(getV1p5HighLimit()));
		addRaw(checkV3p3() , "3.3V", d2StrV(getV3p3Formula()), d2StrV(getV3p3LowLimit()), d2StrV(getV3p3HighLimit()));
		addRaw(checkV3vsb() , V3VSB, d2StrV(getV3vsbFormula()), d2StrV(getV3vsbLowLimit()), d2StrV(getV3vsbHighLimit()));
		addRaw(checkV5() , "5V", d2StrV(getV5Formula()), d2StrV(getV5LowLimit()), d2StrV(getV5HighLimit()));
		addRaw(checkV12() , "12V", d2StrV(getV12Formula()), d2StrV(getV12LowLimit()), d2StrV(getV12HighLimit()));
		addRaw(checkBatteryVoltage() , "VBAT", d2StrV(getBatteryVoltageFormula()), d2StrV(getBatteryVoltageLowLimit()), d2StrV(getBatteryVoltageHighLimit()));	
		return formatedString.toString();
	}
	
	/**
	 * CPU rows use showCPUTempString and report no limits, while the system row shows showCandF
	 * output plus its high limit. Status codes come from the same checks as the failure report.
	 */
	public ArrayList<TemperatureData> getTemperatures() 
	{
		ArrayList<TemperatureData> temps = new ArrayList<TemperatureData>();
		temps.add(createTemperatureData(checkRemoteCPU1Temp() , CPU1_TEMP, showCPUTempString(getRemoteCPU1Temp()), "N/A", "N/A"));
		temps.add(createTemperatureData(checkRemoteCPU2Temp() , CPU2_TEMP, showCPUTempString(getRemoteCPU2Temp()), "N/A", "N/A"));
		temps.add(createTemperatureData(checkSystemTemp() , SYSTEM_TEMP1, showCandF(getSystemTemp()), "N/A", "" + showCandF(getSystemTempHighLimit())));
		return temps;
	}
	
	/**
	 * Masking with 0xff reads the byte as unsigned 0 to 255 before scaling, so a byte of -76
	 * (0xB4) becomes 180 and gives 180 * 0.008 = 1.44 V, inside the 1.2 to 1.65 DIMM range.
	 */
	public double getCpu1DIMMVoltageFormula()
	{
		return (((int)cpu1DIMMVoltage & 0xff) * 0.008);
	}
	
	public double getCpu2DIMMVoltageFormula()
	{
		return (((int)cpu2DIMMVoltage & 0xff) * 0.008);
	}
	
	/**
	 * 3.3VSB uses a coarser 0.024 V step: a byte of 138 gives 3.312 V, inside 2.96 to 3.63, and
	 * the full 255 gives 6.12 V.
	 */
	public double getV3vsbFormula()
	{
		return (((int)v3vsb & 0xff) * 0.024);
	}
	
	public double getV1p5Formula()
	{
		return (((int)v1p5 & 0xff) * 0.008);
	}
	
	public double getV3p3Formula()
	{
		return (((int)v3p3 & 0xff) * 0.024);
	}
	
	/**
	 * The 5 V rail scales by 0.008 and then by 5.02, so a byte of 125 gives 1.0 * 5.02 = 5.02 V.
	 */
	public double getV5Formula()
	{
		return ((((int)v5 & 0xff) * 0.008) * 5.02);
	}
	
	public double getBatteryVoltageFormula()
	{
		return (((int)batteryVoltage & 0xff) * 0.024);
	}
	
	/*
	 * check the CPU1 Core Voltage value.
	 * @return int: The status of CPU Core voltage. 0=OK // 1=failure // 2=no reading
	 */
	public int checkCpu1CoreVoltage()
	{
		// A CPU1 temperature byte of 7 marks the core voltage as no reading before any limit test,
		// whatever the voltage byte holds.
		if (getRemoteCPU1Temp() == 7)
			return 2;
		if(getCpu1CoreVoltageFormula() == 0)
		{
			return 2;
		}
		// Both bounds are inclusive, so a reading exactly on a limit counts as a failure; the high
		// limit is not defined in this class.
		if((getCpu1CoreVoltageFormula() <= getCpu1CoreVoltageLowLimit()) || 
				(getCpu1CoreVoltageFormula() >= getCpu1CoreVoltageHighLimit()) )
		{
			return 1;
		}
		return 0;
	}
	
	/*
	 * check the CPU2 Core Voltage value.
	 * @return int: The status of CPU Core voltage. 0=OK // 1=failure // 2=no reading
	 */
	public int checkCpu2CoreVoltage()
	{
		if (getRemoteCPU2Temp() == 7)
			return 2;
		if(getCpu2CoreVoltageFormula() == 0)
		{
			return 2;
		}
		if((getCpu2CoreVoltageFormula() <= getCpu2CoreVoltageLowLimit()) || 
				(getCpu2CoreVoltageFormula() >= getCpu2CoreVoltageHighLimit()) )
		{
			return 1;
		}
		return 0;
	}
	
	/*
	 * check the CPU1 DIMM Voltage value.
	 * @return int: The status of CPU DIMM voltage. 0=OK // 1=failure // 2=no reading
	 */
	public int checkCpu1DIMMVoltage()
	{
		// A zero reading means no reading (2) rather than an under-voltage failure, so it never
		// reaches the limit test.
		if(getCpu1DIMMVoltageFormula() == 0)
		{
			return 2;
		}
		if((getCpu1DIMMVoltageFormula() <= getCpu1DIMMVoltageLowLimit()) || 
				(getCpu1DIMMVoltageFormula() >= getCpu1DIMMVoltageHighLimit()) )
		{
			return 1;
		}
		return 0;
	}
	
	/*
	 * check the CPU2 DIMM Voltage value.
	 * @return int: The status of CPU DIMM voltage. 0=OK // 1=failure // 2=no reading
	 */
	public int checkCpu2DIMMVoltage()
	{
		if(getCpu2DIMMVoltageFormula() == 0)
		{
			return 2;
		}
		if((getCpu2DIMMVoltageFormula() <= getCpu2DIMMVoltageLowLimit()) || 
				(getCpu2DIMMVoltageFormula() >= getCpu2DIMMVoltageHighLimit()) )
		{
			return 1;
		}
		return 0;
	}
	
	public int checkV3vsb()
	{
		if(getV3vsbFormula() == 0)
		{
			return 2;
		}
		if((getV3vsbFormula() <= getV3vsbLowLimit()) || 
				(getV3vsbFormula() >= getV3vsbHighLimit()) )
		{
			return 1;
		}
		return 0;
	}
	
	public int checkRemoteCPU1Temp()
	{
		// The temperature byte is compared against codes rather than limits: 0, 1 and 2 are OK, 4
		// is a failure, and every other value, including 3 and 7, returns 2.
		if((getRemoteCPU1Temp() == 0x00) || (getRemoteCPU1Temp() == 0x01) || (getRemoteCPU1Temp() == 0x02))
		{
			return 0;
		}
		else if (getRemoteCPU1Temp() == 0x04)
		{
			return 1;
		}
		return 2;
	}
	
	public int checkRemoteCPU2Temp()
	{
		if((getRemoteCPU2Temp() == 0x00) || (getRemoteCPU2Temp() == 0x01) || (getRemoteCPU2Temp() == 0x02))
		{
			return 0;
		} else if (getRemoteCPU2Temp() == 0x04)
		{
			return 1;
		}
		return 2;
	}

	/**
	 * Setters store a raw byte without scaling or range checks; the Formula getters apply the
	 * scale when the value is read.
	 */
	public void setCpu1DIMMVoltage(byte cpu1DIMMVoltage) {
		this.cpu1DIMMVoltage = cpu1DIMMVoltage;
	}

	public void setCpu2DIMMVoltage(byte cpu2DIMMVoltage) {
		this.cpu2DIMMVoltage = cpu2DIMMVoltage;
	}

	public void setV3vsb(byte v3vsb) {
		this.v3vsb = v3vsb;
	}

	public byte getCpu1DIMMVoltage() {
		return cpu1DIMMVoltage;
	}

	public byte getCpu2DIMMVoltage() {
		return cpu2DIMMVoltage;
	}

	public byte getV3vsb() {
		return v3vsb;
	}
	
		/**
		 * Get the Limit of CPU core Voltage.
		 * @return double: CPU core voltage low limit value.
		 */
		public double getCpu1CoreVoltageLowLimit()
		{
			// checkCpu1CoreVoltage treats a scaled reading at or below 0.8 V as a failure.
			return 0.8;
		}
		
		/**
		 * Get the Limit of CPU DIMM Voltage.
		 * @return double: CPU DIMM voltage high limit value.
		 */
		public double getCpu1DIMMVoltageHighLimit()
		{
			return 1.65;
		}
		
		/**
		 * Get the Limit of CPU DIMM Voltage.
		 * @return double: CPU DIMM voltage low limit value.
		 */
		public double getCpu1DIMMVoltageLowLimit()
		{
			return 1.2;
		}
		
		/**
		 * Get the Limit of CPU core voltage.
		 * @return double: CPU core voltage low limit value.
		 */
		public double getCpu2CoreVoltageLowLimit()
		{
			return 0.8;
		}
		
		/**
		 * Get the Limit of CPU DIMM Voltage.
		 * @return double: CPU DIMM voltage high limit value.
		 */
		public double getCpu2DIMMVoltageHighLimit()
		{
			return 1.65;
		}
		
		/**
		 * Get the Limit of CPU DIMM Voltage.
		 * @return double: CPU DIMM voltage low limit value.
		 */
		public double getCpu2DIMMVoltageLowLimit()
		{
			return 1.2;
		}
		
		/**
		 * Standby rail window used by checkV3vsb; readings at or outside 2.96 and 3.63 V fail.
		 */
		public double getV3vsbHighLimit()
		{
			return 3.63;
		}
		
		public double getV3vsbLowLimit()
		{
			return 2.96;
		}
}

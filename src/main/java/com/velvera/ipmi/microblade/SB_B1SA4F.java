/*
 * Decodes a fixed block of sensor records for one board into fourteen Sensor objects and renders
 * them as text. fromRaw must run first: it lets the superclass handle the raw bytes, then cuts the
 * array into consecutive 12-byte slices and gives each slice to a new Sensor. toString dumps every
 * sensor plus the raw bytes as hex. toFormatedString builds one formatTemplate row per displayed
 * sensor, and getSensorDisplayNumber reports how many rows that is.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

public class SB_B1SA4F extends AbstractSBEntity
{
	
	/**
	 * Each field holds one decoded record, declared in the same order as its slice in the byte
	 * array; all stay null until fromRaw runs.
	 */
	public  Sensor cpu1Temp;
	public  Sensor system1Temp;
	public  Sensor system2Temp;
	public  Sensor dimmA1Temp;
	public  Sensor dimmB1Temp;
	public  Sensor v12SB;
	public  Sensor v5SB;
	public  Sensor v3P3SB;
	public  Sensor v3P3;
	public  Sensor vDDR;
	public  Sensor vCCP;
	public  Sensor vBAT;
	public  Sensor watchdog;
	public  Sensor pwr;
	
	/**
	 * Calls super.fromRaw before slicing, so whatever the superclass does with the array comes
	 * first. Fourteen records of 12 bytes span offsets 0 to 167, so raw needs at least 168 bytes.
	 * Each sensor is rebuilt on every call, so a second call drops the earlier objects.
	 */
	@Override
	public void fromRaw(byte[] raw)
	{
		super.fromRaw(raw);
		
		// each sensor entry is 12 bytes
		cpu1Temp = new Sensor();
		cpu1Temp.fromRaw(ByteUtility.getBytes(raw, 0, 12));
		
		system1Temp = new Sensor();
		system1Temp.fromRaw(ByteUtility.getBytes(raw, 12, 12));
		
		system2Temp = new Sensor();
		system2Temp.fromRaw(ByteUtility.getBytes(raw, 24, 12));
		
		dimmA1Temp = new Sensor();
		dimmA1Temp.fromRaw(ByteUtility.getBytes(raw, 36, 12));
		
		dimmB1Temp = new Sensor();
		dimmB1Temp.fromRaw(ByteUtility.getBytes(raw, 48, 12));
		
		v12SB = new Sensor();
		v12SB.fromRaw(ByteUtility.getBytes(raw, 60, 12));
		
		v5SB = new Sensor();
		v5SB.fromRaw(ByteUtility.getBytes(raw, 72, 12));
		
		v3P3SB = new Sensor();
		v3P3SB.fromRaw(ByteUtility.getBytes(raw, 84, 12));
		
		v3P3 = new Sensor();
		v3P3.fromRaw(ByteUtility.getBytes(raw, 96, 12));
		
		vDDR = new Sensor();
		vDDR.fromRaw(ByteUtility.getBytes(raw, 108, 12));
		
		vCCP = new Sensor();
		vCCP.fromRaw(ByteUtility.getBytes(raw, 120, 12));
		
		vBAT = new Sensor();
		vBAT.fromRaw(ByteUtility.getBytes(raw, 132, 12));
		
		watchdog = new Sensor();
		watchdog.fromRaw(ByteUtility.getBytes(raw, 144, 12));
		
		pwr = new Sensor();
		// pwr is record index 13, so its slice starts at 13 * 12 = 156 and ends just before 168.
		pwr.fromRaw(ByteUtility.getBytes(raw, 156, 12));
	}
	
	/**
	 * Lists all fourteen sensors, vBAT included, then the inherited raw array as hex. If fromRaw
	 * has not run, string concatenation prints each sensor as "null" rather than throwing.
	 */
	@Override
	public String toString()
	{
		StringBuffer ret = new StringBuffer();
		
		ret
		.append("cpu1Temp :\n" + cpu1Temp)
		.append("\nsystem1Temp :\n" + system1Temp)
		.append("\nsystem2Temp :\n" + system2Temp)
		.append("\ndimmA1Temp :\n" + dimmA1Temp)
		.append("\ndimmB1Temp :\n" + dimmB1Temp)
		.append("\nv12SB :\n" + v12SB)
		.append("\nv5SB :\n" + v5SB)
		.append("\nv3P3SB :\n" + v3P3SB)
		.append("\nv3P3 :\n" + v3P3)
		.append("\nvDDR :\n" + vDDR)
		.append("\nvCCP :\n" + vCCP)
		.append("\nvBAT :\n" + vBAT)
		.append("\nWatchdog :\n" + watchdog)
		.append("\nPW Consumption :\n" + pwr)
		.append("\nRAW :\n" + ByteUtility.bytesToHex(raw));
		
		return ret.toString();
	}

	/**
	 * Emits one row per sensor in display order, which differs from the byte layout: temperatures
	 * first, then VCORE, VDIMM and the supply rails, then watchdog and power. vBAT is decoded but
	 * never shown here. Each sensor's reading field is read directly, so calling this before
	 * fromRaw throws a NullPointerException.
	 */
	@Override
	public String toFormatedString() {
		StringBuffer ret = new StringBuffer();
		
		// A reading of exactly 0 is treated as absent, and the whole row becomes N/A, so a sensor
		// that truly reports 0 can't be told apart from a missing one. Every row below follows
		// this rule.
		if (0 == cpu1Temp.reading)
		{
		    ret.append(String.format(formatTemplate, "N/A", "CPU Temp", "N/A", "N/A", "N/A"));
		}
		else
		{
			// Temperature rows pass true to getStatusString and show min and max through
			// getHumanReadingWithSign, while the current value uses getHumanReading. Char 176 is
			// the Unicode degree sign, so each value ends in °C.
			ret.append(
			    	String.format(formatTemplate
				    	, cpu1Temp.getStatusString(true)
						, "CPU Temp"
			    		, cpu1Temp.getHumanReading(cpu1Temp.reading) + "" + (char)176 + "C"
				    	, cpu1Temp.getHumanReadingWithSign(cpu1Temp.min) + "" + (char)176 + "C"
				    	, cpu1Temp.getHumanReadingWithSign(cpu1Temp.max) + "" + (char)176 + "C"
					));
		}
		
		if (0 == system1Temp.reading)
		{
		    ret.append(String.format(formatTemplate, "N/A", "System Temp", "N/A", "N/A", "N/A"));
		}
		else
		{
			ret.append(
			    	String.format(formatTemplate
				    	, system1Temp.getStatusString(true)
						, "System Temp"
			    		, system1Temp.getHumanReading(system1Temp.reading) + "" + (char)176 + "C"
				    	, system1Temp.getHumanReadingWithSign(system1Temp.min) + "" + (char)176 + "C"
				    	, system1Temp.getHumanReadingWithSign(system1Temp.max) + "" + (char)176 + "C"
					));
		}
		
		if (0 == system2Temp.reading)
		{
		    ret.append(String.format(formatTemplate, "N/A", "Peripheral Temp", "N/A", "N/A", "N/A"));
		}
		else
		{
			ret.append(
			    	String.format(formatTemplate
				    	, system2Temp.getStatusString(true)
						, "Peripheral Temp"
			    		, system2Temp.getHumanReading(system2Temp.reading) + "" + (char)176 + "C"
				    	, system2Temp.getHumanReadingWithSign(system2Temp.min) + "" + (char)176 + "C"
				    	, system2Temp.getHumanReadingWithSign(system2Temp.max) + "" + (char)176 + "C"
					));
		}
		
		if (0 == dimmA1Temp.reading)
		{
		    ret.append(String.format(formatTemplate, "N/A", "DIMM A1 Temp", "N/A", "N/A", "N/A"));
		}
		else
		{
			ret.append(
			    	String.format(formatTemplate
				    	, dimmA1Temp.getStatusString(true)
						, "DIMM A1 Temp"
			    		, dimmA1Temp.getHumanReading(dimmA1Temp.reading) + "" + (char)176 + "C"
				    	, dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.min) + "" + (char)176 + "C"
				    	, dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.max) + "" + (char)176 + "C"
					));
		}
		
		if (0 == dimmB1Temp.reading)
		{
		    ret.append(String.format(formatTemplate, "N/A", "DIMM B1 Temp", "N/A", "N/A", "N/A"));
		}
		else
		{
			ret.append(
			    	String.format(formatTemplate
				    	, dimmB1Temp.getStatusString(true)
						, "DIMM B1 Temp"
			    		, dimmB1Temp.getHumanReading(dimmB1Temp.reading) + "" + (char)176 + "C"
				    	, dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.min) + "" + (char)176 + "C"
				    	, dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.max) + "" + (char)176 + "C"
					));
		}
		
		// Voltage rows pass false to getStatusString and format reading, min and max the same way
		// with getHumanReading, each followed by " V".
		if (0 == vCCP.reading)
		{
		    ret.append(String.format(formatTemplate, "N/A", "VCORE", "N/A", "N/A", "N/A"));
		}
		else
		{
			ret.append(
			    	String.format(formatTemplate
				    	, vCCP.getStatusString(false)
						, "VCORE"
			    		, vCCP.getHumanReading(vCCP.reading) + " V"
				    	, vCCP.getHumanReading(vCCP.min) + " V"
				    	, vCCP.getHumanReading(vCCP.max) + " V"
					));
		}
		
		if (0 == vDDR.reading)
		{
		    ret.append(String.format(formatTemplate, "N/A", "VDIMM", "N/A", "N/A", "N/A"));
		}
		else
		{
			ret.append(
			    	String.format(formatTemplate
				    	, vDDR.getStatusString(false)
						, "VDIMM"
			    		, vDDR.getHumanReading(vDDR.reading) + " V"
				    	, vDDR.getHumanReading(vDDR.min) + " V"
				    	, vDDR.getHumanReading(vDDR.max) + " V"
					));
		}
		
		if (0 == v12SB.reading)
		{
		    ret.append(String.format(formatTemplate, "N/A", "12VSB", "N/A", "N/A", "N/A"));
		}
		else
		{
			ret.append(
			    	String.format(formatTemplate
				    	, v12SB.getStatusString(false)
						, "12VSB"
			    		, v12SB.getHumanReading(v12SB.reading) + " V"
				    	, v12SB.getHumanReading(v12SB.min) + " V"
				    	, v12SB.getHumanReading(v12SB.max) + " V"
					));
		}
		
		if (0 == v3P3.reading)
		{
		    ret.append(String.format(formatTemplate, "N/A", "3.3VCC", "N/A", "N/A", "N/A"));
		}
		else
		{
			ret.append(
			    	String.format(formatTemplate
				    	, v3P3.getStatusString(false)
						, "3.3VCC"
			    		, v3P3.getHumanReading(v3P3.reading) + " V"
				    	, v3P3.getHumanReading(v3P3.min) + " V"
				    	, v3P3.getHumanReading(v3P3.max) + " V"
					));
		}
		
		if (0 == v5SB.reading)
		{
		    ret.append(String.format(formatTemplate, "N/A", "5VSB", "N/A", "N/A", "N/A"));
		}
		else
		{
			ret.append(
			    	String.format(formatTemplate
				    	, v5SB.getStatusString(false)
						, "5VSB"
			    		, v5SB.getHumanReading(v5SB.reading) + " V"
				    	, v5SB.getHumanReading(v5SB.min) + " V"
				    	, v5SB.getHumanReading(v5SB.max) + " V"
					));
		}
		
		if (0 == v3P3SB.reading)
		{
		    ret.append(String.format(formatTemplate, "N/A", "3V3SB", "N/A", "N/A", "N/A"));
		}
		else
		{
			ret.append(
			    	String.format(formatTemplate
				    	, v3P3SB.getStatusString(false)
						, "3V3SB"
			    		, v3P3SB.getHumanReading(v3P3SB.reading) + " V"
				    	, v3P3SB.getHumanReading(v3P3SB.min) + " V"
				    	, v3P3SB.getHumanReading(v3P3SB.max) + " V"
					));
		}
		
		// The watchdog row always shows status "Normal" and no limits; its value column is the
		// text that getWatchDogStatus returns for the raw reading.
		if (0 == watchdog.reading)
		{
		    ret.append(String.format(formatTemplate, "N/A", "Watchdog", "N/A", "N/A", "N/A"));
		}
		else
		{
			ret.append(
			    	String.format(formatTemplate
				    	, "Normal"
						, "Watchdog"
			    		, getWatchDogStatus(watchdog.reading)
				    	, "N/A"
				    	, "N/A"
					));
		}
		
		// Power also has a fixed "Normal" status and no limits, and only its reading is converted,
		// shown in watts.
		if (0 == pwr.reading)
		{
		    ret.append(String.format(formatTemplate, "N/A", "PW Consumption", "N/A", "N/A", "N/A"));
		}
		else
		{
			ret.append(
			    	String.format(formatTemplate
				    	, "Normal"
						, "PW Consumption"
			    		, pwr.getHumanReading(pwr.reading) + " W"
				    	, "N/A"
				    	, "N/A"
					));
		}
		return ret.toString();
	}

  /**
   * Matches the thirteen rows toFormatedString appends: five temperatures, six voltages, watchdog
   * and power. If a row is added or removed there, this count must change too.
   */
  @Override
  public int getSensorDisplayNumber(){
    return 13;
  }
}

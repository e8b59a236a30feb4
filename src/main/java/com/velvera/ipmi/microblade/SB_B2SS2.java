/*
 * Decodes one fixed-size binary record into nineteen Sensor objects and renders them as a text
 * table of status, name, reading, minimum and maximum. fromRaw hands the buffer to the parent
 * parser, then cuts it into consecutive 12-byte slices, one per sensor field, in declaration
 * order. toFormatedString reads those fields back in a different order, with temperatures before
 * voltages, and emits one row per sensor, which is why getSensorDisplayNumber reports 19. fromRaw
 * must run before toFormatedString, because every field starts out null and the formatter
 * dereferences each one.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

public class SB_B2SS2 extends AbstractSBEntity {
	
	/**
	 * Each field holds the decoded 12-byte slice for one sensor; field order matches the slice
	 * order in fromRaw, not the row order in toFormatedString.
	 */
	public Sensor cpuTemp;
	public Sensor pchTemp;
	public Sensor cpu1vrmTemp;
	public Sensor systemTemp;
	public Sensor peripheralTemp;
	public Sensor dimmA1Temp;
	public Sensor dimmA2Temp;
	public Sensor dimmB1Temp;
	public Sensor dimmB2Temp;
	public Sensor vCPU;
	public Sensor vDDQ;
	public Sensor vCCSA;
	public Sensor v12;
	public Sensor v5SB;
	public Sensor v3P3;
	public Sensor vBAT;
	public Sensor v3P3Dual;
	public Sensor watchdog;
	public Sensor pwr;
	
	/**
	 * Slice n, counting from zero, starts at byte 12 * n, so the last slice (pwr, n = 18) starts
	 * at 216 and ends at byte 227, and the buffer must hold at least 19 * 12 = 228 bytes. Every
	 * call replaces all nineteen Sensor objects, so a second call discards the previous readings
	 * rather than merging with them.
	 */
	@Override
	public void fromRaw(byte[] raw){	
			// The parent receives the whole buffer, and the slices below also begin at offset 0 of
			// that same array rather than after any part the parent reads.
			super.fromRaw(raw);
			cpuTemp = new Sensor();
			cpuTemp.fromRaw(ByteUtility.getBytes(raw,0,12));
			pchTemp = new Sensor();
			pchTemp.fromRaw(ByteUtility.getBytes(raw,12,12));
			cpu1vrmTemp = new Sensor();
			cpu1vrmTemp.fromRaw(ByteUtility.getBytes(raw,24,12));
			systemTemp = new Sensor();
			systemTemp.fromRaw(ByteUtility.getBytes(raw,36,12));
			peripheralTemp = new Sensor();
			peripheralTemp.fromRaw(ByteUtility.getBytes(raw,48,12));
			dimmA1Temp = new Sensor();
			dimmA1Temp.fromRaw(ByteUtility.getBytes(raw,60,12));
			dimmA2Temp = new Sensor();
			dimmA2Temp.fromRaw(ByteUtility.getBytes(raw,72,12));
			dimmB1Temp = new Sensor();
			dimmB1Temp.fromRaw(ByteUtility.getBytes(raw,84,12));
			dimmB2Temp = new Sensor();
			dimmB2Temp.fromRaw(ByteUtility.getBytes(raw,96,12));
			// Voltage slices begin at offset 108, right after the nine temperature slices (9 * 12
			// = 108).
			vCPU = new Sensor();
			vCPU.fromRaw(ByteUtility.getBytes(raw,108,12));
			vDDQ = new Sensor();
			vDDQ.fromRaw(ByteUtility.getBytes(raw,120,12));
			vCCSA = new Sensor();
			vCCSA.fromRaw(ByteUtility.getBytes(raw,132,12));
			v12 = new Sensor();
			v12.fromRaw(ByteUtility.getBytes(raw,144,12));
			v5SB = new Sensor();
			v5SB.fromRaw(ByteUtility.getBytes(raw,156,12));
			v3P3 = new Sensor();
			v3P3.fromRaw(ByteUtility.getBytes(raw,168,12));
			vBAT = new Sensor();
			vBAT.fromRaw(ByteUtility.getBytes(raw,180,12));
			v3P3Dual = new Sensor();
			v3P3Dual.fromRaw(ByteUtility.getBytes(raw,192,12));
			// The watchdog and power slices, at 204 and 216, are the last two; toFormatedString
			// formats their readings differently from the rest.
			watchdog = new Sensor();
			watchdog.fromRaw(ByteUtility.getBytes(raw,204,12));
			pwr = new Sensor();
			pwr.fromRaw(ByteUtility.getBytes(raw,216,12));
	}
	
	/**
	 * Must equal the number of rows toFormatedString appends; it emits one row for each of the
	 * nineteen fields, whether the row shows a reading or N/A.
	 */
	@Override
	public int getSensorDisplayNumber(){
		return 19;
	}

	/**
	 * Each row passes five values to the shared formatTemplate in this order: status, label,
	 * reading, minimum, maximum. Any sensor whose raw reading is 0 gets N/A in every column except
	 * the label, so a genuine zero reading also shows as N/A.
	 */
	@Override
	public String toFormatedString() {
		// Rows are appended in display order and joined into one string only at the end.
		StringBuffer format_output = new StringBuffer();
		
		// a reading of 0 means the sensor is not available
		if(cpuTemp.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "CPU Temp", "N/A", "N/A", "N/A"));
		}
		else
		{
			// Temperatures ask for the status with true and print min and max through
			// getHumanReadingWithSign, so thresholds can carry a sign, while the current reading
			// uses the plain getHumanReading conversion; all three get a degree-Celsius suffix.
			format_output.append(String.format(formatTemplate, 
					cpuTemp.getStatusString(true),
					"CPU Temp",
					cpuTemp.getHumanReading(cpuTemp.reading) + "\u00b0" + "C",
					cpuTemp.getHumanReadingWithSign(cpuTemp.min) + "\u00b0" + "C",
					cpuTemp.getHumanReadingWithSign(cpuTemp.max) + "\u00b0" + "C"));
		}
		// Display order differs from parse order: the System and Peripheral rows come before PCH
		// and CPU1VRM, even though PCH and CPU1VRM were parsed second and third.
		if(systemTemp.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "System Temp", "N/A", "N/A", "N/A"));
		}
		else
		{
			format_output.append(String.format(formatTemplate, 
					systemTemp.getStatusString(true),
					"System Temp",
					systemTemp.getHumanReading(systemTemp.reading) + "\u00b0" + "C",
					systemTemp.getHumanReadingWithSign(systemTemp.min) + "\u00b0" + "C",
					systemTemp.getHumanReadingWithSign(systemTemp.max) + "\u00b0" + "C"));
		}
		if(peripheralTemp.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "Peripheral Temp", "N/A", "N/A", "N/A"));
		}
		else
		{
			format_output.append(String.format(formatTemplate, 
					peripheralTemp.getStatusString(true),
					"Peripheral Temp",
					peripheralTemp.getHumanReading(peripheralTemp.reading) + "\u00b0" + "C",
					peripheralTemp.getHumanReadingWithSign(peripheralTemp.min) + "\u00b0" + "C",
					peripheralTemp.getHumanReadingWithSign(peripheralTemp.max) + "\u00b0" + "C"));
		}
		if(pchTemp.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "PCH Temp", "N/A", "N/A", "N/A"));
		}
		else
		{
			format_output.append(String.format(formatTemplate, 
					pchTemp.getStatusString(true),
					"PCH Temp",
					pchTemp.getHumanReading(pchTemp.reading) + "\u00b0" + "C",
					pchTemp.getHumanReadingWithSign(pchTemp.min) + "\u00b0" + "C",
					pchTemp.getHumanReadingWithSign(pchTemp.max) + "\u00b0" + "C"));
		}
		if(cpu1vrmTemp.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "CPU1VRM Temp", "N/A", "N/A", "N/A"));
		}
		else
		{
			format_output.append(String.format(formatTemplate, 
					cpu1vrmTemp.getStatusString(true),
					"CPU1VRM Temp",
					cpu1vrmTemp.getHumanReading(cpu1vrmTemp.reading) + "\u00b0" + "C",
					cpu1vrmTemp.getHumanReadingWithSign(cpu1vrmTemp.min) + "\u00b0" + "C",
					cpu1vrmTemp.getHumanReadingWithSign(cpu1vrmTemp.max) + "\u00b0" + "C"));
		}
		if(dimmA1Temp.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "DIMMA1 Temp", "N/A", "N/A", "N/A"));
		}
		else
		{
			format_output.append(String.format(formatTemplate, 
					dimmA1Temp.getStatusString(true),
					"DIMMA1 Temp",
					dimmA1Temp.getHumanReading(dimmA1Temp.reading) + "\u00b0" + "C",
					dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.min) + "\u00b0" + "C",
					dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.max) + "\u00b0" + "C"));
		}
		if(dimmA2Temp.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "DIMMA2 Temp", "N/A", "N/A", "N/A"));
		}
		else
		{
			format_output.append(String.format(formatTemplate, 
					dimmA2Temp.getStatusString(true),
					"DIMMA2 Temp",
					dimmA2Temp.getHumanReading(dimmA2Temp.reading) + "\u00b0" + "C",
					dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.min) + "\u00b0" + "C",
					dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.max) + "\u00b0" + "C"));
		}
		if(dimmB1Temp.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "DIMMB1 Temp", "N/A", "N/A", "N/A"));
		}
		else
		{
			format_output.append(String.format(formatTemplate, 
					dimmB1Temp.getStatusString(true),
					"DIMMB1 Temp",
					dimmB1Temp.getHumanReading(dimmB1Temp.reading) + "\u00b0" + "C",
					dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.min) + "\u00b0" + "C",
					dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.max) + "\u00b0" + "C"));
		}
		if(dimmB2Temp.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "DIMMB2 Temp", "N/A", "N/A", "N/A"));
		}
		else
		{
			format_output.append(String.format(formatTemplate, 
					dimmB2Temp.getStatusString(true),
					"DIMMB2 Temp",
					dimmB2Temp.getHumanReading(dimmB2Temp.reading) + "\u00b0" + "C",
					dimmB2Temp.getHumanReadingWithSign(dimmB2Temp.min) + "\u00b0" + "C",
					dimmB2Temp.getHumanReadingWithSign(dimmB2Temp.max) + "\u00b0" + "C"));
		}
		// From here the voltage rows pass false to getStatusString and use getHumanReading for
		// reading, min and max, each suffixed with " V"; VCCSA is printed before Vcpu and VDIMM
		// although it was parsed after them.
		if(vCCSA.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "VCCSA", "N/A", "N/A", "N/A"));
		}
		else
		{
			format_output.append(String.format(formatTemplate, 
					vCCSA.getStatusString(false),
					"VCCSA",
					vCCSA.getHumanReading(vCCSA.reading) + " V",
					vCCSA.getHumanReading(vCCSA.min) + " V",
					vCCSA.getHumanReading(vCCSA.max) + " V"));
		}
		if(vCPU.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "Vcpu", "N/A", "N/A", "N/A"));
		}
		else
		{
			format_output.append(String.format(formatTemplate, 
					vCPU.getStatusString(false),
					"Vcpu",
					vCPU.getHumanReading(vCPU.reading) + " V",
					vCPU.getHumanReading(vCPU.min) + " V",
					vCPU.getHumanReading(vCPU.max) + " V"));
		}
		// The row labelled VDIMM is fed from the vDDQ field, so the label and the field name
		// differ.
		if(vDDQ.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "VDIMM", "N/A", "N/A", "N/A"));
		}
		else
		{
			format_output.append(String.format(formatTemplate, 
					vDDQ.getStatusString(false),
					"VDIMM",
					vDDQ.getHumanReading(vDDQ.reading) + " V",
					vDDQ.getHumanReading(vDDQ.min) + " V",
					vDDQ.getHumanReading(vDDQ.max) + " V"));
		}
		if(v12.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "12V", "N/A", "N/A", "N/A"));
		}
		else
		{
			format_output.append(String.format(formatTemplate, 
					v12.getStatusString(false),
					"12V",
					v12.getHumanReading(v12.reading) + " V",
					v12.getHumanReading(v12.min) + " V",
					v12.getHumanReading(v12.max) + " V"));
		}
		if(v5SB.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "5VSB", "N/A", "N/A", "N/A"));
		}
		else
		{
			format_output.append(String.format(formatTemplate, 
					v5SB.getStatusString(false),
					"5VSB",
					v5SB.getHumanReading(v5SB.reading) + " V",
					v5SB.getHumanReading(v5SB.min) + " V",
					v5SB.getHumanReading(v5SB.max) + " V"));
		}
		if(v3P3.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "3.3VCC", "N/A", "N/A", "N/A"));
		}
		else
		{
			format_output.append(String.format(formatTemplate, 
					v3P3.getStatusString(false),
					"3.3VCC",
					v3P3.getHumanReading(v3P3.reading) + " V",
					v3P3.getHumanReading(v3P3.min) + " V",
					v3P3.getHumanReading(v3P3.max) + " V"));
		}
		// The row labelled 3.3VSB is fed from v3P3Dual and is placed after 3.3VCC but before VBAT,
		// unlike the parse order where VBAT precedes it.
		if(v3P3Dual.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "3.3VSB", "N/A", "N/A", "N/A"));
		}
		else
		{
			format_output.append(String.format(formatTemplate, 
					v3P3Dual.getStatusString(false),
					"3.3VSB",
					v3P3Dual.getHumanReading(v3P3Dual.reading) + " V",
					v3P3Dual.getHumanReading(v3P3Dual.min) + " V",
					v3P3Dual.getHumanReading(v3P3Dual.max) + " V"));
		}
		if(vBAT.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "VBAT", "N/A", "N/A", "N/A"));
		}
		else
		{
			// VBAT reports its real status only when the status string contains "Lower"; any other
			// status, for example one containing "Upper", is shown as "Normal". Its maximum column
			// is always N/A, so only the lower threshold is displayed.
			format_output.append(String.format(formatTemplate, 
					(vBAT.getStatusString(false).contains("Lower")? vBAT. getStatusString(false) : "Normal"),
					"VBAT",
					vBAT.getHumanReading(vBAT.reading) + " V",
					vBAT.getHumanReading(vBAT.min) + " V",
					"N/A"));
		}
		if(watchdog.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "Watchdog", "N/A", "N/A", "N/A"));
		}
		else
		{
			// The watchdog status column is always "Normal"; its reading column is the text
			// getWatchDogStatus derives from the raw reading instead of a converted number, and
			// min and max are N/A.
			format_output.append(String.format(formatTemplate, 
					"Normal",
					"Watchdog",
					getWatchDogStatus(watchdog.reading),
					"N/A",
					"N/A"));
		}
		if(pwr.reading == 0)
		{
			format_output.append(String.format(formatTemplate, "N/A", "PW Consumption", "N/A", "N/A", "N/A"));
		}
		else
		{
			// Power consumption also reports a fixed "Normal" status, shows its converted reading
			// in watts, and prints N/A for both thresholds.
			format_output.append(String.format(formatTemplate, 
					"Normal",
					"PW Consumption",
					pwr.getHumanReading(pwr.reading) + " W",
					"N/A",
					"N/A"));
		}
		
		// The result holds nineteen formatted rows, one per sensor, in the display order built
		// above.
		return format_output.toString();
	}

}

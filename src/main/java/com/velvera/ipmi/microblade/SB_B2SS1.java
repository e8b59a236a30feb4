/*
 * Decodes a byte buffer holding nineteen 12-byte sensor records for one blade board and renders
 * them as a text table. fromRaw must run before toFormatedString. fromRaw lets the parent parse
 * the buffer, then slices it into Sensor objects kept in public fields, which toFormatedString
 * reads later. Each table row is one String.format call on the inherited formatTemplate with five
 * values: status, label, reading, min and max. A zero reading turns a row into N/A placeholders,
 * and temperatures, voltages, the watchdog and power each use their own units and status rules.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

public class SB_B2SS1 extends AbstractSBEntity {

	/**
	 * Each Sensor field is null until fromRaw runs, so calling toFormatedString first throws a
	 * NullPointerException. Every fromRaw call puts a new Sensor in each field, so references a
	 * caller kept from an earlier parse no longer match the fields.
	 */
	public Sensor watchdog;
	public Sensor pwr;
	public Sensor cpuTemp;
	public Sensor pchTemp;
	public Sensor cpu1vrmTemp;
	public Sensor systemTemp;
	public Sensor peripheralTemp;
	public Sensor dimmA1Temp;
	public Sensor dimmA2Temp;
	public Sensor dimmB1Temp;
	public Sensor dimmB2Temp;
	public Sensor vDDQ;
	public Sensor vCPU;
	public Sensor vCCSA;
	public Sensor v12SB;
	public Sensor v5SB;
	public Sensor v3P3;
	public Sensor vBAT;
	public Sensor v3P3Dual;


	@Override
	public void fromRaw(byte[] data) {
		// The parent sees the whole buffer first. The offsets below still count from index 0 of
		// data, so this class reads the same bytes the parent receives, not what is left after
		// them.
		super.fromRaw(data);
		// Records sit back to back, 12 bytes each, and record n starts at n*12. cpuTemp covers
		// bytes 0 to 11, pchTemp 12 to 23, cpu1vrmTemp 24 to 35, and so on.
		cpuTemp = new Sensor();
		cpuTemp.fromRaw(ByteUtility.getBytes(data, 0, 12));
		pchTemp = new Sensor();
		pchTemp.fromRaw(ByteUtility.getBytes(data, 12, 12));
		cpu1vrmTemp = new Sensor();
		cpu1vrmTemp.fromRaw(ByteUtility.getBytes(data, 24, 12));
		systemTemp = new Sensor();
		systemTemp.fromRaw(ByteUtility.getBytes(data, 36, 12));
		peripheralTemp = new Sensor();
		peripheralTemp.fromRaw(ByteUtility.getBytes(data, 48, 12));
		dimmA1Temp = new Sensor();
		dimmA1Temp.fromRaw(ByteUtility.getBytes(data, 60, 12));
		dimmA2Temp = new Sensor();
		dimmA2Temp.fromRaw(ByteUtility.getBytes(data, 72, 12));
		dimmB1Temp = new Sensor();
		dimmB1Temp.fromRaw(ByteUtility.getBytes(data, 84, 12));
		dimmB2Temp = new Sensor();
		dimmB2Temp.fromRaw(ByteUtility.getBytes(data, 96, 12));
		// Buffer order is not the order the fields are declared in: vCPU comes at 108, before vDDQ
		// at 120.
		vCPU = new Sensor();
		vCPU.fromRaw(ByteUtility.getBytes(data, 108, 12));
		vDDQ = new Sensor();
		vDDQ.fromRaw(ByteUtility.getBytes(data, 120, 12));
		vCCSA = new Sensor();
		vCCSA.fromRaw(ByteUtility.getBytes(data, 132, 12));
		v12SB = new Sensor();
		v12SB.fromRaw(ByteUtility.getBytes(data, 144, 12));
		v5SB = new Sensor();
		v5SB.fromRaw(ByteUtility.getBytes(data, 156, 12));
		v3P3 = new Sensor();
		v3P3.fromRaw(ByteUtility.getBytes(data, 168, 12));
		vBAT = new Sensor();
		vBAT.fromRaw(ByteUtility.getBytes(data, 180, 12));
		v3P3Dual = new Sensor();
		v3P3Dual.fromRaw(ByteUtility.getBytes(data, 192, 12));
		// watchdog and pwr are declared first but are the last two records, at 204 and 216. pwr
		// ends at byte 227, so the full layout spans 228 bytes.
		watchdog = new Sensor();
		watchdog.fromRaw(ByteUtility.getBytes(data, 204, 12));
		pwr = new Sensor();
		pwr.fromRaw(ByteUtility.getBytes(data, 216, 12));
	}

	@Override
	public String toFormatedString() {
		// Rows are appended in display order, which differs from buffer order. For example, System
		// Temp and Peripheral Temp print before PCH Temp, although PCH Temp is the second record
		// in the buffer.
		StringBuffer stringBuffer = new StringBuffer();
		// A raw reading of exactly 0 means no data here, and status, reading, min and max all
		// print as N/A. A sensor that really reads 0 would show the same way.
		if (cpuTemp.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "CPU Temp",
							"N/A", "N/A", "N/A"));
		}
		else {
			// Temperature rows pass true to getStatusString. The reading uses getHumanReading,
			// while min and max use getHumanReadingWithSign, and all three get a °C suffix.
			stringBuffer.append(String.format(formatTemplate,
					cpuTemp.getStatusString(true), "CPU Temp",
					cpuTemp.getHumanReading(cpuTemp.reading) + "°C",
					cpuTemp.getHumanReadingWithSign(cpuTemp.min) + "°C",
					cpuTemp.getHumanReadingWithSign(cpuTemp.max) + "°C" ));
		}
		
		// System Temp follows the same temperature pattern: the zero test, then status, reading
		// and signed limits in °C.
		if (systemTemp.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "System Temp",
							"N/A", "N/A", "N/A"));
		}
		else {
			stringBuffer.append(String.format(formatTemplate,
					systemTemp.getStatusString(true), "System Temp",
					systemTemp.getHumanReading(systemTemp.reading) + "°C",
					systemTemp.getHumanReadingWithSign(systemTemp.min) + "°C",
					systemTemp.getHumanReadingWithSign(systemTemp.max) + "°C" ));
		}
		
		if (peripheralTemp.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "Peripheral Temp",
							"N/A", "N/A", "N/A"));
		}
		else {
			stringBuffer.append(String.format(formatTemplate,
					peripheralTemp.getStatusString(true), "Peripheral Temp",
					peripheralTemp.getHumanReading(peripheralTemp.reading) + "°C",
					peripheralTemp.getHumanReadingWithSign(peripheralTemp.min) + "°C",
					peripheralTemp.getHumanReadingWithSign(peripheralTemp.max) + "°C" ));
		}
		
		if (pchTemp.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "PCH Temp",
							"N/A", "N/A", "N/A"));
		}
		else {
			stringBuffer.append(String.format(formatTemplate,
					pchTemp.getStatusString(true), "PCH Temp",
					pchTemp.getHumanReading(pchTemp.reading) + "°C",
					pchTemp.getHumanReadingWithSign(pchTemp.min) + "°C",
					pchTemp.getHumanReadingWithSign(pchTemp.max) + "°C" ));
		}
		
		if (cpu1vrmTemp.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "CPU1VRM Temp",
							"N/A", "N/A", "N/A"));
		}
		else {
			stringBuffer.append(String.format(formatTemplate,
					cpu1vrmTemp.getStatusString(true), "CPU1VRM Temp",
					cpu1vrmTemp.getHumanReading(cpu1vrmTemp.reading) + "°C",
					cpu1vrmTemp.getHumanReadingWithSign(cpu1vrmTemp.min) + "°C",
					cpu1vrmTemp.getHumanReadingWithSign(cpu1vrmTemp.max) + "°C" ));
		}
		
		if (dimmA1Temp.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "DIMMA1 Temp",
							"N/A", "N/A", "N/A"));
		}
		else {
			stringBuffer.append(String.format(formatTemplate,
					dimmA1Temp.getStatusString(true), "DIMMA1 Temp",
					dimmA1Temp.getHumanReading(dimmA1Temp.reading) + "°C",
					dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.min) + "°C",
					dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.max) + "°C" ));
		}
		
		if (dimmA2Temp.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "DIMMA2 Temp",
							"N/A", "N/A", "N/A"));
		}
		else {
			stringBuffer.append(String.format(formatTemplate,
					dimmA2Temp.getStatusString(true), "DIMMA2 Temp",
					dimmA2Temp.getHumanReading(dimmA2Temp.reading) + "°C",
					dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.min) + "°C",
					dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.max) + "°C" ));
		}
		
		if (dimmB1Temp.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "DIMMB1 Temp",
							"N/A", "N/A", "N/A"));
		}
		else {
			stringBuffer.append(String.format(formatTemplate,
					dimmB1Temp.getStatusString(true), "DIMMB1 Temp",
					dimmB1Temp.getHumanReading(dimmB1Temp.reading) + "°C",
					dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.min) + "°C",
					dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.max) + "°C" ));
		}
		
		if (dimmB2Temp.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "DIMMB2 Temp",
							"N/A", "N/A", "N/A"));
		}
		else {
			stringBuffer.append(String.format(formatTemplate,
					dimmB2Temp.getStatusString(true), "DIMMB2 Temp",
					dimmB2Temp.getHumanReading(dimmB2Temp.reading) + "°C",
					dimmB2Temp.getHumanReadingWithSign(dimmB2Temp.min) + "°C",
					dimmB2Temp.getHumanReadingWithSign(dimmB2Temp.max) + "°C" ));
		}

		if (vCCSA.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "VCCSA",
							"N/A", "N/A", "N/A"));
		}
		else {
			// Voltage rows pass false to getStatusString and format reading, min and max all with
			// getHumanReading plus a " V" suffix, with no signed variant.
			stringBuffer.append(String.format(formatTemplate,
					vCCSA.getStatusString(false), "VCCSA",
					vCCSA.getHumanReading(vCCSA.reading) + " V",
					vCCSA.getHumanReading(vCCSA.min) + " V",
					vCCSA.getHumanReading(vCCSA.max) + " V" ));
		}
		
		// Vcpu prints after VCCSA even though vCPU comes earlier in the buffer.
		if (vCPU.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "Vcpu",
							"N/A", "N/A", "N/A"));
		}
		else {
			stringBuffer.append(String.format(formatTemplate,
					vCPU.getStatusString(false), "Vcpu",
					vCPU.getHumanReading(vCPU.reading) + " V",
					vCPU.getHumanReading(vCPU.min) + " V",
					vCPU.getHumanReading(vCPU.max) + " V" ));
		}
		
		if (vDDQ.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "VDIMM",
							"N/A", "N/A", "N/A"));
		}
		else {
			// The vDDQ sensor is shown under the label VDIMM.
			stringBuffer.append(String.format(formatTemplate,
					vDDQ.getStatusString(false), "VDIMM",
					vDDQ.getHumanReading(vDDQ.reading) + " V",
					vDDQ.getHumanReading(vDDQ.min) + " V",
					vDDQ.getHumanReading(vDDQ.max) + " V" ));
		}
		
		if (v12SB.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "12VSB",
							"N/A", "N/A", "N/A"));
		}
		else {
			stringBuffer.append(String.format(formatTemplate,
					v12SB.getStatusString(false), "12VSB",
					v12SB.getHumanReading(v12SB.reading) + " V",
					v12SB.getHumanReading(v12SB.min) + " V",
					v12SB.getHumanReading(v12SB.max) + " V" ));
		}
		
		if (v5SB.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "5VSB",
							"N/A", "N/A", "N/A"));
		}
		else {
			stringBuffer.append(String.format(formatTemplate,
					v5SB.getStatusString(false), "5VSB",
					v5SB.getHumanReading(v5SB.reading) + " V",
					v5SB.getHumanReading(v5SB.min) + " V",
					v5SB.getHumanReading(v5SB.max) + " V" ));
		}
		
		if (v3P3.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "3.3VCC",
							"N/A", "N/A", "N/A"));
		}
		else {
			stringBuffer.append(String.format(formatTemplate,
					v3P3.getStatusString(false), "3.3VCC",
					v3P3.getHumanReading(v3P3.reading) + " V",
					v3P3.getHumanReading(v3P3.min) + " V",
					v3P3.getHumanReading(v3P3.max) + " V" ));
		}

		if (v3P3Dual.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "3.3VSB",
							"N/A", "N/A", "N/A"));
		}
		else {
			// The v3P3Dual sensor is shown under the label 3.3VSB, next to 3.3VCC for v3P3.
			stringBuffer.append(String.format(formatTemplate,
					v3P3Dual.getStatusString(false), "3.3VSB",
					v3P3Dual.getHumanReading(v3P3Dual.reading) + " V",
					v3P3Dual.getHumanReading(v3P3Dual.min) + " V",
					v3P3Dual.getHumanReading(v3P3Dual.max) + " V" ));
		}
		
		if (vBAT.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "VBAT",
							"N/A", "N/A", "N/A"));
		}
		else {
			// VBAT's status is replaced with Normal unless the status text contains "Lower", so
			// only a low-side status shows through. The max column is always N/A, and only the
			// lower limit is shown.
			stringBuffer.append(String.format(formatTemplate,
					!vBAT.getStatusString(false).contains("Lower") ? "Normal" : vBAT.getStatusString(false), "VBAT",
					vBAT.getHumanReading(vBAT.reading) + " V",
					vBAT.getHumanReading(vBAT.min) + " V", "N/A"));
		}
		
		if (watchdog.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "Watchdog",
							"N/A", "N/A", "N/A"));
		}
		else {
			// The watchdog's status is fixed at Normal. Its reading column holds the text
			// getWatchDogStatus builds from the raw reading, and min and max stay N/A.
			stringBuffer.append(String.format(formatTemplate,
					"Normal", "Watchdog",
					getWatchDogStatus(watchdog.reading), "N/A",
					"N/A"));
		}
		
		if (pwr.reading == 0) {
			stringBuffer.append(String.format(
					formatTemplate, "N/A", "PW Consumption",
							"N/A", "N/A", "N/A"));
		}
		else {
			// Power gets a fixed Normal status and a reading in watts with no limits. Like every
			// other row, it turns into N/A only when the raw reading is 0.
			stringBuffer.append(String.format(formatTemplate,
					"Normal", "PW Consumption",
					pwr.getHumanReading(pwr.reading) + " W",
					"N/A",
					"N/A"));
		}
		
		// Each sensor adds exactly one row in either branch, so the result always has nineteen
		// rows in a fixed order.
		return stringBuffer.toString();
	}
	
	@Override
	public int getSensorDisplayNumber() {
		// Returns a constant; the count is not derived from the sensors parsed or the rows
		// appended above.
		return 20; 
	}

}

/*
 * Decodes one blade's flat block of sensor data into 38 Sensor objects and renders them as a text
 * table. fromRaw first passes the whole array to the parent class. It then cuts the array into
 * consecutive 12-byte slices, one per field in declaration order, and hands each slice to a fresh
 * Sensor. toFormatedString later reads the reading, min and max held by those Sensors and appends
 * one row per displayed sensor through the inherited formatTemplate, so its output reflects raw
 * data only after fromRaw has run. Any sensor whose reading is exactly zero is printed with N/A in
 * every value column.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * The order of the Sensor fields below matches the byte layout: the field at position n, counting
 * from zero, is parsed from bytes n*12 to n*12+11 of the raw array.
 */
public class SB_B3ST1 extends AbstractSBEntity
{
	/**
	 * Every field starts as a new Sensor, so none is null before fromRaw runs; cpuTemp is position
	 * 0, bytes 0 to 11.
	 */
	public Sensor cpuTemp = new Sensor();
	public Sensor pchTemp = new Sensor();
	public Sensor systemTemp = new Sensor();
	public Sensor peripheralTemp = new Sensor();
	public Sensor inletTemp = new Sensor();
	public Sensor cpuvccpTemp = new Sensor();
	public Sensor cpuvccsaTemp = new Sensor();
	public Sensor vrmABCDTemp = new Sensor();
	public Sensor vrmEFGHTemp = new Sensor();
	/**
	 * dimmA1Temp is position 9, so fromRaw reads it from offset 9*12 = 108.
	 */
	public Sensor dimmA1Temp = new Sensor();
	public Sensor dimmA2Temp = new Sensor();
	public Sensor dimmB1Temp = new Sensor();
	public Sensor dimmB2Temp = new Sensor();
	public Sensor aomSASTemp = new Sensor();
	public Sensor hddTemp = new Sensor();
	public Sensor u2ssdTemp = new Sensor();
	public Sensor m2ssd1Temp = new Sensor();
	public Sensor nicTemp = new Sensor();
	public Sensor hotSwapTemp = new Sensor();
	/**
	 * Voltage sensors begin here at position 19 (offset 228); toFormatedString shows them in
	 * volts, without the signed min and max used for temperatures.
	 */
	public Sensor v12sb = new Sensor();
	public Sensor v5 = new Sensor();
	public Sensor v3P3 = new Sensor();
	/**
	 * vBAT, at position 22 (offset 264), is displayed as a presence marker plus a status, never as
	 * a voltage.
	 */
	public Sensor vBAT = new Sensor();
	public Sensor vCCP = new Sensor();
	public Sensor vDDQ = new Sensor();
	/**
	 * The four reserve fields (positions 25, 30, 31 and 32) have their own 12-byte slots and are
	 * parsed, but toFormatedString prints no row for any of them.
	 */
	public Sensor reserve1 = new Sensor();
	public Sensor vCCSA = new Sensor();
	public Sensor v5aux = new Sensor();
	public Sensor v3P3aux = new Sensor();
	public Sensor vCCIO = new Sensor();
	public Sensor reserve2 = new Sensor();
	public Sensor reserve3 = new Sensor();
	public Sensor reserve4 = new Sensor();
	public Sensor pvnn = new Sensor();
	public Sensor p1v8AUX = new Sensor();
	/**
	 * pwr is displayed in watts with a fixed Normal status and no thresholds.
	 */
	public Sensor pwr = new Sensor();
	/**
	 * The raw reading of watchdog is turned into text by the inherited getWatchDogStatus rather
	 * than shown as a number.
	 */
	public Sensor watchdog = new Sensor();
	/**
	 * Last slot, position 37: bytes 444 to 455, so the layout spans 38 * 12 = 456 bytes in total.
	 */
	public Sensor m2ssd2Temp = new Sensor();
	
	/**
	 * The parent sees the whole array first; then each of the 38 slices is copied out with
	 * ByteUtility.getBytes(raw, offset, 12) and parsed into a new Sensor. Offsets are literal
	 * values, each 12 above the previous one, so inserting or reordering a sensor means
	 * renumbering every offset after it.
	 */
	@Override
	public void fromRaw(byte[] raw) {
		// The parent decodes the array before any slicing happens; the slices below still start at
		// offset 0, independent of what the parent reads.
		super.fromRaw(raw);

		// Each field is replaced by a new Sensor before parsing, so state held by the Sensor from
		// an earlier call is discarded rather than overwritten.
		cpuTemp = new Sensor();
		// Slice n is ByteUtility.getBytes(raw, n*12, 12); for cpuTemp, n = 0.
		cpuTemp.fromRaw(ByteUtility.getBytes(raw,0,12));
		pchTemp = new Sensor();
		pchTemp.fromRaw(ByteUtility.getBytes(raw, 12, 12));
		systemTemp = new Sensor();
		systemTemp.fromRaw(ByteUtility.getBytes(raw, 24, 12));
		peripheralTemp = new Sensor();
		peripheralTemp.fromRaw(ByteUtility.getBytes(raw, 36, 12));
		inletTemp = new Sensor();
		inletTemp.fromRaw(ByteUtility.getBytes(raw, 48, 12));
		cpuvccpTemp = new Sensor();
		cpuvccpTemp.fromRaw(ByteUtility.getBytes(raw, 60, 12));
		cpuvccsaTemp = new Sensor();
		cpuvccsaTemp.fromRaw(ByteUtility.getBytes(raw, 72, 12));
		vrmABCDTemp = new Sensor();
		vrmABCDTemp.fromRaw(ByteUtility.getBytes(raw, 84, 12));
		vrmEFGHTemp = new Sensor();
		vrmEFGHTemp.fromRaw(ByteUtility.getBytes(raw, 96, 12));
		dimmA1Temp = new Sensor();
		dimmA1Temp.fromRaw(ByteUtility.getBytes(raw, 108, 12));
		dimmA2Temp = new Sensor();
		dimmA2Temp.fromRaw(ByteUtility.getBytes(raw, 120, 12));
		dimmB1Temp = new Sensor();
		dimmB1Temp.fromRaw(ByteUtility.getBytes(raw, 132, 12));
		dimmB2Temp = new Sensor();
		dimmB2Temp.fromRaw(ByteUtility.getBytes(raw, 144, 12));
		aomSASTemp = new Sensor();
		aomSASTemp.fromRaw(ByteUtility.getBytes(raw, 156, 12));
		hddTemp = new Sensor();
		hddTemp.fromRaw(ByteUtility.getBytes(raw, 168, 12));
		u2ssdTemp = new Sensor();
		u2ssdTemp.fromRaw(ByteUtility.getBytes(raw, 180, 12));
		m2ssd1Temp = new Sensor();
		m2ssd1Temp.fromRaw(ByteUtility.getBytes(raw, 192, 12));
		nicTemp = new Sensor();
		nicTemp.fromRaw(ByteUtility.getBytes(raw, 204, 12));
		hotSwapTemp = new Sensor();
		hotSwapTemp.fromRaw(ByteUtility.getBytes(raw, 216, 12));
		// From here the slots hold voltage readings; v12sb is position 19, and 19*12 = 228.
		v12sb = new Sensor();
		v12sb.fromRaw(ByteUtility.getBytes(raw, 228, 12));
		v5 = new Sensor();
		v5.fromRaw(ByteUtility.getBytes(raw, 240, 12));
		v3P3 = new Sensor();
		v3P3.fromRaw(ByteUtility.getBytes(raw, 252, 12));
		vBAT = new Sensor();
		vBAT.fromRaw(ByteUtility.getBytes(raw, 264, 12));
		vCCP = new Sensor();
		vCCP.fromRaw(ByteUtility.getBytes(raw, 276, 12));
		vDDQ = new Sensor();
		vDDQ.fromRaw(ByteUtility.getBytes(raw, 288, 12));
		// reserve1 fills position 25 (offset 300), between vDDQ at 288 and vCCSA at 312.
		reserve1 = new Sensor();
		reserve1.fromRaw(ByteUtility.getBytes(raw, 300, 12));
		vCCSA = new Sensor();
		vCCSA.fromRaw(ByteUtility.getBytes(raw, 312, 12));
		v5aux = new Sensor();
		v5aux.fromRaw(ByteUtility.getBytes(raw, 324, 12));
		v3P3aux = new Sensor();
		v3P3aux.fromRaw(ByteUtility.getBytes(raw, 336, 12));
		vCCIO = new Sensor();
		vCCIO.fromRaw(ByteUtility.getBytes(raw, 348, 12));
		reserve2 = new Sensor();
		reserve2.fromRaw(ByteUtility.getBytes(raw, 360, 12));
		reserve3 = new Sensor();
		reserve3.fromRaw(ByteUtility.getBytes(raw, 372, 12));
		reserve4 = new Sensor();
		reserve4.fromRaw(ByteUtility.getBytes(raw, 384, 12));
		pvnn = new Sensor();
		pvnn.fromRaw(ByteUtility.getBytes(raw, 396, 12));
		p1v8AUX = new Sensor();
		p1v8AUX.fromRaw(ByteUtility.getBytes(raw, 408, 12));
		pwr = new Sensor();
		pwr.fromRaw(ByteUtility.getBytes(raw, 420, 12));
		watchdog = new Sensor();
		watchdog.fromRaw(ByteUtility.getBytes(raw, 432, 12));
		// Final slot, at 444 = 37*12; it comes after watchdog in the layout even though it holds a
		// temperature.
		m2ssd2Temp = new Sensor();
		m2ssd2Temp.fromRaw(ByteUtility.getBytes(raw, 444, 12));
	}
	
	/**
	 * Returns the number of Sensor fields that fromRaw parses (38); toFormatedString emits 34 rows
	 * because the four reserve sensors get none.
	 */
	@Override
	public int getSensorDisplayNumber() {
		return 38;
	}

	@Override
	public String toFormatedString() {
		// Rows are appended in field order, skipping the reserves. Each String.format call fills
		// formatTemplate with five values in this order: status, label, current reading, min and
		// max.
		StringBuffer buffer = new StringBuffer();

		// A reading of exactly 0 puts N/A in the status, reading, min and max columns. Otherwise a
		// temperature row takes its status from getStatusString(true), its reading from
		// getHumanReading, and its min and max from getHumanReadingWithSign, each suffixed with
		// the degree sign and C.
		if (cpuTemp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"CPU Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, cpuTemp.getStatusString(true),
					"CPU Temp", cpuTemp.getHumanReading(cpuTemp.reading) + "\u00B0C",
					cpuTemp.getHumanReadingWithSign(cpuTemp.min) + "\u00B0C",
					cpuTemp.getHumanReadingWithSign(cpuTemp.max) + "\u00B0C"));

		if (pchTemp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"PCH Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, pchTemp.getStatusString(true),
					"PCH Temp", pchTemp.getHumanReading(pchTemp.reading) + "\u00B0C",
					pchTemp.getHumanReadingWithSign(pchTemp.min) + "\u00B0C",
					pchTemp.getHumanReadingWithSign(pchTemp.max) + "\u00B0C"));

		if (systemTemp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"System Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, systemTemp.getStatusString(true),
					"System Temp", systemTemp.getHumanReading(systemTemp.reading) + "\u00B0C",
					systemTemp.getHumanReadingWithSign(systemTemp.min) + "\u00B0C",
					systemTemp.getHumanReadingWithSign(systemTemp.max) + "\u00B0C"));

		if (peripheralTemp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"Peripheral Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, peripheralTemp.getStatusString(true),
					"Peripheral Temp", peripheralTemp.getHumanReading(peripheralTemp.reading) + "\u00B0C",
					peripheralTemp.getHumanReadingWithSign(peripheralTemp.min) + "\u00B0C",
					peripheralTemp.getHumanReadingWithSign(peripheralTemp.max) + "\u00B0C"));

		if (inletTemp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"Inlet Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, inletTemp.getStatusString(true),
					"Inlet Temp", inletTemp.getHumanReading(inletTemp.reading) + "\u00B0C",
					inletTemp.getHumanReadingWithSign(inletTemp.min) + "\u00B0C",
					inletTemp.getHumanReadingWithSign(inletTemp.max) + "\u00B0C"));

		// CPU_VCCP and CPU_VCCSA are temperature rows in °C, separate from the VCCP and VCCSA
		// voltage rows further down.
		if (cpuvccpTemp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"CPU_VCCP Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, cpuvccpTemp.getStatusString(true),
					"CPU_VCCP Temp", cpuvccpTemp.getHumanReading(cpuvccpTemp.reading) + "\u00B0C",
					cpuvccpTemp.getHumanReadingWithSign(cpuvccpTemp.min) + "\u00B0C",
					cpuvccpTemp.getHumanReadingWithSign(cpuvccpTemp.max) + "\u00B0C"));

		if (cpuvccsaTemp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"CPU_VCCSA Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, cpuvccsaTemp.getStatusString(true),
					"CPU_VCCSA Temp", cpuvccsaTemp.getHumanReading(cpuvccsaTemp.reading) + "\u00B0C",
					cpuvccsaTemp.getHumanReadingWithSign(cpuvccsaTemp.min) + "\u00B0C",
					cpuvccsaTemp.getHumanReadingWithSign(cpuvccsaTemp.max) + "\u00B0C"));

		if (vrmABCDTemp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"VRMABCD Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, vrmABCDTemp.getStatusString(true),
					"VRMABCD Temp", vrmABCDTemp.getHumanReading(vrmABCDTemp.reading) + "\u00B0C",
					vrmABCDTemp.getHumanReadingWithSign(vrmABCDTemp.min) + "\u00B0C",
					vrmABCDTemp.getHumanReadingWithSign(vrmABCDTemp.max) + "\u00B0C"));

		if (vrmEFGHTemp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"VRMEFGH Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, vrmEFGHTemp.getStatusString(true),
					"VRMEFGH Temp", vrmEFGHTemp.getHumanReading(vrmEFGHTemp.reading) + "\u00B0C",
					vrmEFGHTemp.getHumanReadingWithSign(vrmEFGHTemp.min) + "\u00B0C",
					vrmEFGHTemp.getHumanReadingWithSign(vrmEFGHTemp.max) + "\u00B0C"));

		// The four DIMM rows follow the same A1, A2, B1, B2 order as their byte slots at 108, 120,
		// 132 and 144.
		if (dimmA1Temp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"DIMMA1 Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, dimmA1Temp.getStatusString(true),
					"DIMMA1 Temp", dimmA1Temp.getHumanReading(dimmA1Temp.reading) + "\u00B0C",
					dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.min) + "\u00B0C",
					dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.max) + "\u00B0C"));

		if (dimmA2Temp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"DIMMA2 Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, dimmA2Temp.getStatusString(true),
					"DIMMA2 Temp", dimmA2Temp.getHumanReading(dimmA2Temp.reading) + "\u00B0C",
					dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.min) + "\u00B0C",
					dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.max) + "\u00B0C"));

		if (dimmB1Temp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"DIMMB1 Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, dimmB1Temp.getStatusString(true),
					"DIMMB1 Temp", dimmB1Temp.getHumanReading(dimmB1Temp.reading) + "\u00B0C",
					dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.min) + "\u00B0C",
					dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.max) + "\u00B0C"));

		if (dimmB2Temp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"DIMMB2 Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, dimmB2Temp.getStatusString(true),
					"DIMMB2 Temp", dimmB2Temp.getHumanReading(dimmB2Temp.reading) + "\u00B0C",
					dimmB2Temp.getHumanReadingWithSign(dimmB2Temp.min) + "\u00B0C",
					dimmB2Temp.getHumanReadingWithSign(dimmB2Temp.max) + "\u00B0C"));

		if (aomSASTemp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"AOM-SAS Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, aomSASTemp.getStatusString(true),
					"AOM-SAS Temp", aomSASTemp.getHumanReading(aomSASTemp.reading) + "\u00B0C",
					aomSASTemp.getHumanReadingWithSign(aomSASTemp.min) + "\u00B0C",
					aomSASTemp.getHumanReadingWithSign(aomSASTemp.max) + "\u00B0C"));

		if (hddTemp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"HDD Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, hddTemp.getStatusString(true),
					"HDD Temp", hddTemp.getHumanReading(hddTemp.reading) + "\u00B0C",
					hddTemp.getHumanReadingWithSign(hddTemp.min) + "\u00B0C",
					hddTemp.getHumanReadingWithSign(hddTemp.max) + "\u00B0C"));

		if (u2ssdTemp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"U2_SSD Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, u2ssdTemp.getStatusString(true),
					"U2_SSD Temp", u2ssdTemp.getHumanReading(u2ssdTemp.reading) + "\u00B0C",
					u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.min) + "\u00B0C",
					u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.max) + "\u00B0C"));

		if (m2ssd1Temp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"M2 SSD1 Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, m2ssd1Temp.getStatusString(true),
					"M.2 SSD1 Temp", m2ssd1Temp.getHumanReading(m2ssd1Temp.reading) + "\u00B0C",
					m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.min) + "\u00B0C",
					m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.max) + "\u00B0C"));

		if (nicTemp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"NIC Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, nicTemp.getStatusString(true),
					"NIC Temp", nicTemp.getHumanReading(nicTemp.reading) + "\u00B0C",
					nicTemp.getHumanReadingWithSign(nicTemp.min) + "\u00B0C",
					nicTemp.getHumanReadingWithSign(nicTemp.max) + "\u00B0C"));

		// Last temperature row before the voltage rows; hotSwapTemp is slot 18, at offset 216.
		if (hotSwapTemp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"Hotswap Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, hotSwapTemp.getStatusString(true),
					"Hotswap Temp", hotSwapTemp.getHumanReading(hotSwapTemp.reading) + "\u00B0C",
					hotSwapTemp.getHumanReadingWithSign(hotSwapTemp.min) + "\u00B0C",
					hotSwapTemp.getHumanReadingWithSign(hotSwapTemp.max) + "\u00B0C"));

		// Voltage rows call getStatusString(false) and use the unsigned getHumanReading for min
		// and max, each with a " V" suffix.
		if (v12sb.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"12VSB", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, v12sb.getStatusString(false),
					"12VSB", v12sb.getHumanReading(v12sb.reading) + " V",
					v12sb.getHumanReading(v12sb.min) + " V",
					v12sb.getHumanReading(v12sb.max) + " V"));

		if (v5.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"5VCC", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, v5.getStatusString(false),
					"5VCC", v5.getHumanReading(v5.reading) + " V",
					v5.getHumanReading(v5.min) + " V",
					v5.getHumanReading(v5.max) + " V"));

		if (v3P3.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"3.3VCC", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, v3P3.getStatusString(false),
					"3.3VCC", v3P3.getHumanReading(v3P3.reading) + " V",
					v3P3.getHumanReading(v3P3.min) + " V",
					v3P3.getHumanReading(v3P3.max) + " V"));

		// VBAT never shows a number. A status string containing "Lower" is passed through as is,
		// any other status is shown as Normal, and the reading column holds the word "presence"
		// with N/A in both threshold columns.
		if (vBAT.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"VBAT", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate,
					vBAT.getStatusString(false).contains("Lower") ? vBAT.getStatusString(false) : "Normal",
					"VBAT", "presence", "N/A", "N/A"));

		if (vCCP.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"VCCP", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, vCCP.getStatusString(false),
					"VCCP", vCCP.getHumanReading(vCCP.reading) + " V",
					vCCP.getHumanReading(vCCP.min) + " V",
					vCCP.getHumanReading(vCCP.max) + " V"));

		if (vDDQ.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"VDDQ", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, vDDQ.getStatusString(false),
					"VDDQ", vDDQ.getHumanReading(vDDQ.reading) + " V",
					vDDQ.getHumanReading(vDDQ.min) + " V",
					vDDQ.getHumanReading(vDDQ.max) + " V"));

		// reserve1 has no row, so VCCSA follows VDDQ directly in the output even though slot 25
		// lies between them in the raw layout.
		if (vCCSA.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"VCCSA", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, vCCSA.getStatusString(false),
					"VCCSA", vCCSA.getHumanReading(vCCSA.reading) + " V",
					vCCSA.getHumanReading(vCCSA.min) + " V",
					vCCSA.getHumanReading(vCCSA.max) + " V"));

		if (v5aux.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"5V_AUX", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, v5aux.getStatusString(false),
					"5V_AUX", v5aux.getHumanReading(v5aux.reading) + " V",
					v5aux.getHumanReading(v5aux.min) + " V",
					v5aux.getHumanReading(v5aux.max) + " V"));

		if (v3P3aux.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"3.3V_AUX", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, v3P3aux.getStatusString(false),
					"3.3V_AUX", v3P3aux.getHumanReading(v3P3aux.reading) + " V",
					v3P3aux.getHumanReading(v3P3aux.min) + " V",
					v3P3aux.getHumanReading(v3P3aux.max) + " V"));

		if (vCCIO.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"VCCIO", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, vCCIO.getStatusString(false),
					"VCCIO", vCCIO.getHumanReading(vCCIO.reading) + " V",
					vCCIO.getHumanReading(vCCIO.min) + " V",
					vCCIO.getHumanReading(vCCIO.max) + " V"));

		// Likewise reserve2 to reserve4 (slots 30 to 32) are skipped, so VNN PCH from slot 33
		// follows VCCIO from slot 29.
		if (pvnn.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"VNN PCH", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, pvnn.getStatusString(false),
					"VNN PCH", pvnn.getHumanReading(pvnn.reading) + " V",
					pvnn.getHumanReading(pvnn.min) + " V",
					pvnn.getHumanReading(pvnn.max) + " V"));

		if (p1v8AUX.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"1.8V AUX", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, p1v8AUX.getStatusString(false),
					"1.8V AUX", p1v8AUX.getHumanReading(p1v8AUX.reading) + " V",
					p1v8AUX.getHumanReading(p1v8AUX.min) + " V",
					p1v8AUX.getHumanReading(p1v8AUX.max) + " V"));

		// Any nonzero power reading shows as Normal with a " W" suffix; no status lookup or
		// threshold is consulted.
		if (pwr.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"PW Consumption", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, "Normal",
					"PW Consumption", pwr.getHumanReading(pwr.reading) + " W",
					"N/A", "N/A"));

		// The watchdog status is fixed at Normal, and its reading column holds the text returned
		// by getWatchDogStatus rather than a scaled value.
		if (watchdog.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"Watchdog", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, "Normal",
					"Watchdog", getWatchDogStatus(watchdog.reading),
					"N/A", "N/A"));

		// Printed last, matching slot 37 at the end of the raw layout; like the other temperatures
		// it uses signed °C thresholds.
		if (m2ssd2Temp.reading == 0)
			buffer.append(String.format(formatTemplate, "N/A",
					"M2 SSD2 Temp", "N/A", "N/A",
					"N/A"));
		else
			buffer.append(String.format(formatTemplate, m2ssd2Temp.getStatusString(true),
					"M.2 SSD2 Temp", m2ssd2Temp.getHumanReading(m2ssd2Temp.reading) + "\u00B0C",
					m2ssd2Temp.getHumanReadingWithSign(m2ssd2Temp.min) + "\u00B0C",
					m2ssd2Temp.getHumanReadingWithSign(m2ssd2Temp.max) + "\u00B0C"));

		// The result is the formatted rows joined in order; no separator is added here beyond
		// whatever formatTemplate itself produces.
		return buffer.toString();
	}

}

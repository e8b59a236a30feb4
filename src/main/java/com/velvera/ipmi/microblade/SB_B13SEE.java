/*
 * Parses a byte array holding 38 fixed-size sensor records and renders the decoded sensors as a
 * text table. fromRaw gives the whole array to the superclass, then slices it from byte 0 into
 * consecutive 12-byte pieces. Each piece is decoded by a new Sensor, in the order the fields are
 * declared. toFormatedString reads the same fields in a different order and emits one
 * formatTemplate row per sensor, using temperature, voltage or special formatting for each.
 * getSensorDisplayNumber reports that row count, so the field list, the parse sequence, the
 * display sequence and the count have to change together.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

public class SB_B13SEE extends AbstractSBEntity {

	/**
	 * Fields are declared in the order their records appear in the raw array: cpuTemp is record 0
	 * at byte 0 and hotSwapTemp is record 37 at byte 444. Each starts as a constructed Sensor
	 * rather than null, so toFormatedString can read .reading even if fromRaw has never been
	 * called.
	 */
	public Sensor cpuTemp = new Sensor();
	public Sensor pchTemp = new Sensor();
	public Sensor systemTemp = new Sensor();
	public Sensor peripheralTemp = new Sensor();
	public Sensor inletTemp = new Sensor();
	/**
	 * cpuvrmInTemp, cpuvrmIOTemp and vrmVCCDTemp are records 5 to 7, covering bytes 60 to 95 of
	 * the raw array.
	 */
	public Sensor cpuvrmInTemp = new Sensor();
	public Sensor cpuvrmIOTemp = new Sensor();
	public Sensor vrmVCCDTemp = new Sensor();
	public Sensor dimmADTemp = new Sensor();
	public Sensor dimmEHTemp = new Sensor();
	public Sensor pmemADTemp = new Sensor();
	public Sensor pmemEHTemp = new Sensor();
	public Sensor aomSASTemp = new Sensor();
	public Sensor hddTemp = new Sensor();
	/**
	 * Record 14, bytes 168 to 179; it is parsed between hddTemp and m2ssd1Temp but printed as the
	 * final table row.
	 */
	public Sensor u2ssdTemp = new Sensor();
	public Sensor m2ssd1Temp = new Sensor();
	public Sensor gpu1Temp = new Sensor();
	public Sensor aocM2SSD1Temp = new Sensor();
	public Sensor aocNic1Temp = new Sensor();
	/**
	 * Records 19 to 30, vcpu1VCCIn through p1v05, are printed as voltages; pwr and watchdog follow
	 * as records 31 and 32, and each has its own row format.
	 */
	public Sensor vcpu1VCCIn = new Sensor();
	public Sensor vcpu1VCCFAON = new Sensor();
	public Sensor vcpu1VCCD = new Sensor();
	public Sensor v12 = new Sensor();
	public Sensor v5 = new Sensor();
	public Sensor v3P3 = new Sensor();
	/**
	 * vBAT is record 25 at byte 300; its numeric value is never printed, only status text.
	 */
	public Sensor vBAT = new Sensor();
	public Sensor v5aux = new Sensor();
	public Sensor v3P3aux = new Sensor();
	public Sensor p1v8 = new Sensor();
	public Sensor pvnn = new Sensor();
	public Sensor p1v05 = new Sensor();
	public Sensor pwr = new Sensor();
	/**
	 * Record 32 at byte 384; its reading is not printed as a number but turned into text by
	 * getWatchDogStatus.
	 */
	public Sensor watchdog = new Sensor();
	/**
	 * Records 33 to 37, nicTemp through hotSwapTemp, come after the power and watchdog records in
	 * the raw layout, yet toFormatedString prints them among the other temperatures.
	 */
	public Sensor nicTemp = new Sensor();
	public Sensor gpu2Temp = new Sensor();
	public Sensor gpu3Temp = new Sensor();
	public Sensor gpu4Temp = new Sensor();
	public Sensor hotSwapTemp = new Sensor();

	/**
	 * Replaces all 38 sensor fields from one raw array. The calls run in a fixed sequence because
	 * a record's position comes only from how many 12-byte reads came before it.
	 */
	@Override
	public void fromRaw(byte[] data) {
		// The superclass receives the full array first. The offset below restarts at 0, so the
		// sensor slicing does not depend on anything the superclass reads.
		super.fromRaw(data);

		// each sensor record is 12 bytes, laid out back to back
		int offset = 0;
		// A new Sensor is assigned rather than the old one being refilled, so a reference taken
		// before a reparse keeps its earlier values.
		cpuTemp = new Sensor();
		cpuTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		pchTemp = new Sensor();
		pchTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		systemTemp = new Sensor();
		systemTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		peripheralTemp = new Sensor();
		peripheralTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		inletTemp = new Sensor();
		inletTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		cpuvrmInTemp = new Sensor();
		cpuvrmInTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		cpuvrmIOTemp = new Sensor();
		cpuvrmIOTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		vrmVCCDTemp = new Sensor();
		vrmVCCDTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		dimmADTemp = new Sensor();
		dimmADTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		dimmEHTemp = new Sensor();
		dimmEHTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		pmemADTemp = new Sensor();
		pmemADTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		pmemEHTemp = new Sensor();
		pmemEHTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		aomSASTemp = new Sensor();
		aomSASTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		hddTemp = new Sensor();
		hddTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		u2ssdTemp = new Sensor();
		u2ssdTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		m2ssd1Temp = new Sensor();
		m2ssd1Temp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		gpu1Temp = new Sensor();
		gpu1Temp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		aocM2SSD1Temp = new Sensor();
		aocM2SSD1Temp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		aocNic1Temp = new Sensor();
		aocNic1Temp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		// Offset is 19 × 12 = 228 here. Moving any of these assign-read-advance blocks changes
		// which bytes every later sensor receives, not just the one moved.
		vcpu1VCCIn = new Sensor();
		vcpu1VCCIn.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		vcpu1VCCFAON = new Sensor();
		vcpu1VCCFAON.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		vcpu1VCCD = new Sensor();
		vcpu1VCCD.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		v12 = new Sensor();
		v12.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		v5 = new Sensor();
		v5.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		v3P3 = new Sensor();
		v3P3.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		vBAT = new Sensor();
		vBAT.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		v5aux = new Sensor();
		v5aux.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		v3P3aux = new Sensor();
		v3P3aux.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		p1v8 = new Sensor();
		p1v8.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		pvnn = new Sensor();
		pvnn.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		p1v05 = new Sensor();
		p1v05.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		// pwr is read from byte 372 and watchdog from byte 384. Both use the same 12-byte Sensor
		// decoding even though they are displayed differently from the other sensors.
		pwr = new Sensor();
		pwr.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		watchdog = new Sensor();
		watchdog.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		nicTemp = new Sensor();
		nicTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		gpu2Temp = new Sensor();
		gpu2Temp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		gpu3Temp = new Sensor();
		gpu3Temp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		gpu4Temp = new Sensor();
		gpu4Temp.fromRaw(ByteUtility.getBytes(data, offset, 12));
		offset += 12;
		// hotSwapTemp is the last record, at offset 37 × 12 = 444; no advance follows because
		// nothing is read after it.
		hotSwapTemp = new Sensor();
		hotSwapTemp.fromRaw(ByteUtility.getBytes(data, offset, 12));
	}

	/**
	 * Builds the table in a display order that differs from the parse order. It appends one
	 * formatTemplate row per sensor and returns their concatenation, adding no separator of its
	 * own between rows.
	 */
	@Override
	public String toFormatedString() {

		StringBuffer buffer = new StringBuffer();

		// A raw reading of exactly 0 is the only test for an absent sensor. Every column except
		// the label then becomes "N/A", and the Sensor's status, min and max are not consulted,
		// whatever they hold.
		if (cpuTemp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "CPU Temp", "N/A", "N/A", "N/A"));
		} else {
			// Temperature rows pass true to getStatusString. They format the reading with
			// getHumanReading but min and max with getHumanReadingWithSign, and add a
			// degree-Celsius suffix to each. formatTemplate receives five values in this order:
			// status, label, reading, min, max.
			buffer.append(String.format(formatTemplate, cpuTemp.getStatusString(true),

					"CPU Temp", cpuTemp.getHumanReading(cpuTemp.reading) + "\u00b0C",
					cpuTemp.getHumanReadingWithSign(cpuTemp.min) + "\u00b0C", cpuTemp.getHumanReadingWithSign(cpuTemp.max) + "\u00b0C"));
		}
		// The same zero-check-then-format block repeats for every temperature sensor. Adding one
		// means copying a block, choosing its table position and raising getSensorDisplayNumber.
		if (pchTemp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "PCH Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, pchTemp.getStatusString(true),

					"PCH Temp", pchTemp.getHumanReading(pchTemp.reading) + "\u00b0C",
					pchTemp.getHumanReadingWithSign(pchTemp.min) + "\u00b0C", pchTemp.getHumanReadingWithSign(pchTemp.max) + "\u00b0C"));
		}
		if (systemTemp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "System Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, systemTemp.getStatusString(true), "System Temp",

					systemTemp.getHumanReading(systemTemp.reading) + "\u00b0C",
					systemTemp.getHumanReadingWithSign(systemTemp.min) + "\u00b0C",
					systemTemp.getHumanReadingWithSign(systemTemp.max) + "\u00b0C"));

		}
		if (peripheralTemp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "Peripheral Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, peripheralTemp.getStatusString(true),

					"Peripheral Temp", peripheralTemp.getHumanReading(peripheralTemp.reading) + "\u00b0C",
					peripheralTemp.getHumanReadingWithSign(peripheralTemp.min) + "\u00b0C",
					peripheralTemp.getHumanReadingWithSign(peripheralTemp.max) + "\u00b0C"));
		}
		// Rows for records 0 to 13, cpuTemp through hddTemp, print in the same order they were
		// parsed.
		if (inletTemp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "Inlet Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, inletTemp.getStatusString(true),

					"Inlet Temp", inletTemp.getHumanReading(inletTemp.reading) + "\u00b0C",
					inletTemp.getHumanReadingWithSign(inletTemp.min) + "\u00b0C",
					inletTemp.getHumanReadingWithSign(inletTemp.max) + "\u00b0C"));
		}
		if (cpuvrmInTemp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "CPU_VRMIN Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, cpuvrmInTemp.getStatusString(true),

					"CPU_VRMIN Temp", cpuvrmInTemp.getHumanReading(cpuvrmInTemp.reading) + "\u00b0C",
					cpuvrmInTemp.getHumanReadingWithSign(cpuvrmInTemp.min) + "\u00b0C",
					cpuvrmInTemp.getHumanReadingWithSign(cpuvrmInTemp.max) + "\u00b0C"));
		}
		if (cpuvrmIOTemp.reading == 0) {
			buffer.append(String.format(formatTemplate, "N/A", "CPU_VRMIO Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, cpuvrmIOTemp.getStatusString(true),

					"CPU_VRMIO Temp", cpuvrmIOTemp.getHumanReading(cpuvrmIOTemp.reading) + "\u00b0C",
					cpuvrmIOTemp.getHumanReadingWithSign(cpuvrmIOTemp.min) + "\u00b0C",
					cpuvrmIOTemp.getHumanReadingWithSign(cpuvrmIOTemp.max) + "\u00b0C"));
		}
		if (vrmVCCDTemp.reading == 0) {
			buffer.append(String.format(formatTemplate, "N/A", "VRMVCCD Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, vrmVCCDTemp.getStatusString(true), "VRMVCCD Temp",
					vrmVCCDTemp.getHumanReading(vrmVCCDTemp.reading) + "\u00b0C",
					vrmVCCDTemp.getHumanReadingWithSign(vrmVCCDTemp.min) + "\u00b0C",
					vrmVCCDTemp.getHumanReadingWithSign(vrmVCCDTemp.max) + "\u00b0C"));
		}
		if (dimmADTemp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "DIMMA~D Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, dimmADTemp.getStatusString(true),

					"DIMMA~D Temp", dimmADTemp.getHumanReading(dimmADTemp.reading) + "\u00b0C",
					dimmADTemp.getHumanReadingWithSign(dimmADTemp.min) + "\u00b0C",
					dimmADTemp.getHumanReadingWithSign(dimmADTemp.max) + "\u00b0C"));
		}
		if (dimmEHTemp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "DIMME~H Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, dimmEHTemp.getStatusString(true),

					"DIMME~H Temp", dimmEHTemp.getHumanReading(dimmEHTemp.reading) + "\u00b0C",
					dimmEHTemp.getHumanReadingWithSign(dimmEHTemp.min) + "\u00b0C",
					dimmEHTemp.getHumanReadingWithSign(dimmEHTemp.max) + "\u00b0C"));
		}
		if (pmemADTemp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "PMEMA~D Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, pmemADTemp.getStatusString(true),

					"PMEMA~D Temp", pmemADTemp.getHumanReading(pmemADTemp.reading) + "\u00b0C",
					pmemADTemp.getHumanReadingWithSign(pmemADTemp.min) + "\u00b0C",
					pmemADTemp.getHumanReadingWithSign(pmemADTemp.max) + "\u00b0C"));
		}
		if (pmemEHTemp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "PMEME~H Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, pmemEHTemp.getStatusString(true),

					"PMEME~H Temp", pmemEHTemp.getHumanReading(pmemEHTemp.reading) + "\u00b0C",
					pmemEHTemp.getHumanReadingWithSign(pmemEHTemp.min) + "\u00b0C",
					pmemEHTemp.getHumanReadingWithSign(pmemEHTemp.max) + "\u00b0C"));
		}
		if (aomSASTemp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "AOM-SAS Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, aomSASTemp.getStatusString(true),

					"AOM-SAS Temp", aomSASTemp.getHumanReading(aomSASTemp.reading) + "\u00b0C",
					aomSASTemp.getHumanReadingWithSign(aomSASTemp.min) + "\u00b0C",
					aomSASTemp.getHumanReadingWithSign(aomSASTemp.max) + "\u00b0C"));
		}
		if (hddTemp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "HDD Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, hddTemp.getStatusString(true),

					"HDD Temp", hddTemp.getHumanReading(hddTemp.reading) + "\u00b0C",
					hddTemp.getHumanReadingWithSign(hddTemp.min) + "\u00b0C", hddTemp.getHumanReadingWithSign(hddTemp.max) + "\u00b0C"));
		}
		// Display order departs from parse order here: record 14, u2ssdTemp, is held back and
		// printed last, so m2ssd1Temp (record 15) directly follows hddTemp (record 13).
		if (m2ssd1Temp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "M2 SSD1 Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, m2ssd1Temp.getStatusString(true),

					"M.2 SSD1 Temp", m2ssd1Temp.getHumanReading(m2ssd1Temp.reading) + "\u00b0C",
					m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.min) + "\u00b0C",
					m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.max) + "\u00b0C"));
		}
		if (gpu1Temp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "GPU1 Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, gpu1Temp.getStatusString(true),

					"GPU1 Temp", gpu1Temp.getHumanReading(gpu1Temp.reading) + "\u00b0C",
					gpu1Temp.getHumanReadingWithSign(gpu1Temp.min) + "\u00b0C",
					gpu1Temp.getHumanReadingWithSign(gpu1Temp.max) + "\u00b0C"));
		}
		// gpu2Temp to gpu4Temp are records 34 to 36 near the end of the array, but they print
		// directly after gpu1Temp, which is record 16.
		if (gpu2Temp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "GPU2 Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, gpu2Temp.getStatusString(true),

					"GPU2 Temp", gpu2Temp.getHumanReading(gpu2Temp.reading) + "\u00b0C",
					gpu2Temp.getHumanReadingWithSign(gpu2Temp.min) + "\u00b0C",
					gpu2Temp.getHumanReadingWithSign(gpu2Temp.max) + "\u00b0C"));
		}
		if (gpu3Temp.reading == 0) {
			buffer.append(String.format(formatTemplate, "N/A", "GPU3 Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, gpu3Temp.getStatusString(true), "GPU3 Temp",
					gpu3Temp.getHumanReading(gpu3Temp.reading) + "\u00b0C",
					gpu3Temp.getHumanReadingWithSign(gpu3Temp.min) + "\u00b0C",
					gpu3Temp.getHumanReadingWithSign(gpu3Temp.max) + "\u00b0C"));
		}
		if (gpu4Temp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "GPU4 Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, gpu4Temp.getStatusString(true),

					"GPU4 Temp", gpu4Temp.getHumanReading(gpu4Temp.reading) + "\u00b0C",
					gpu4Temp.getHumanReadingWithSign(gpu4Temp.min) + "\u00b0C",
					gpu4Temp.getHumanReadingWithSign(gpu4Temp.max) + "\u00b0C"));
		}
		// The AOC rows, records 17 and 18, print after the whole GPU group rather than right after
		// gpu1Temp as in the raw layout.
		if (aocM2SSD1Temp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "AOC-M2SSD1 Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, aocM2SSD1Temp.getStatusString(true),

					"AOC-M2SSD1 Temp", aocM2SSD1Temp.getHumanReading(aocM2SSD1Temp.reading) + "\u00b0C",
					aocM2SSD1Temp.getHumanReadingWithSign(aocM2SSD1Temp.min) + "\u00b0C",
					aocM2SSD1Temp.getHumanReadingWithSign(aocM2SSD1Temp.max) + "\u00b0C"));
		}
		if (aocNic1Temp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "AOC-NIC1  Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, aocNic1Temp.getStatusString(true),

					"AOC-NIC1  Temp", aocNic1Temp.getHumanReading(aocNic1Temp.reading) + "\u00b0C",
					aocNic1Temp.getHumanReadingWithSign(aocNic1Temp.min) + "\u00b0C",
					aocNic1Temp.getHumanReadingWithSign(aocNic1Temp.max) + "\u00b0C"));
		}
		// nicTemp (record 33) and hotSwapTemp (record 37) close the temperature group, which then
		// totals 23 rows.
		if (nicTemp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "NIC Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, nicTemp.getStatusString(true),

					"NIC Temp", nicTemp.getHumanReading(nicTemp.reading) + "\u00b0C",
					nicTemp.getHumanReadingWithSign(nicTemp.min) + "\u00b0C",
					nicTemp.getHumanReadingWithSign(nicTemp.max) + "\u00b0C"));
		}
		if (hotSwapTemp.reading == 0) {
			buffer.append(String.format(formatTemplate, "N/A", "Hotswap Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, hotSwapTemp.getStatusString(true), "Hotswap Temp",
					hotSwapTemp.getHumanReading(hotSwapTemp.reading) + "\u00b0C",
					hotSwapTemp.getHumanReadingWithSign(hotSwapTemp.min) + "\u00b0C",
					hotSwapTemp.getHumanReadingWithSign(hotSwapTemp.max) + "\u00b0C"));
		}
		// Voltage rows pass false to getStatusString and use plain getHumanReading, with no sign
		// variant, for reading, min and max, each with a " V" suffix.
		if (vcpu1VCCIn.reading == 0) {
			buffer.append(String.format(formatTemplate, "N/A", "CPU_VCCIN", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, vcpu1VCCIn.getStatusString(false),

					"CPU_VCCIN", vcpu1VCCIn.getHumanReading(vcpu1VCCIn.reading) + " V",
					vcpu1VCCIn.getHumanReading(vcpu1VCCIn.min) + " V", vcpu1VCCIn.getHumanReading(vcpu1VCCIn.max) + " V"));
		}
		// Row labels are literal strings separate from field names; for example, vcpu1VCCFAON
		// prints as CPU_VCCON, so renaming a field leaves the table text unchanged.
		if (vcpu1VCCFAON.reading == 0) {
			buffer.append(String.format(formatTemplate, "N/A", "CPU_VCCON", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, vcpu1VCCFAON.getStatusString(false),

					"CPU_VCCON", vcpu1VCCFAON.getHumanReading(vcpu1VCCFAON.reading) + " V",
					vcpu1VCCFAON.getHumanReading(vcpu1VCCFAON.min) + " V",
					vcpu1VCCFAON.getHumanReading(vcpu1VCCFAON.max) + " V"));
		}
		if (vcpu1VCCD.reading == 0) {
			buffer.append(String.format(formatTemplate, "N/A", "CPU_VCCHV", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, vcpu1VCCD.getStatusString(false),

					"CPU_VCCHV", vcpu1VCCD.getHumanReading(vcpu1VCCD.reading) + " V",
					vcpu1VCCD.getHumanReading(vcpu1VCCD.min) + " V", vcpu1VCCD.getHumanReading(vcpu1VCCD.max) + " V"));
		}
		// 12V through 1.05V PCH follow the plain voltage pattern; only the Sensor and the label
		// change from block to block.
		if (v12.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "12V", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, v12.getStatusString(false),

					"12V", v12.getHumanReading(v12.reading) + " V", v12.getHumanReading(v12.min) + " V",
					v12.getHumanReading(v12.max) + " V"));
		}
		if (v5.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "5VCC", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, v5.getStatusString(false),

					"5VCC", v5.getHumanReading(v5.reading) + " V", v5.getHumanReading(v5.min) + " V",
					v5.getHumanReading(v5.max) + " V"));
		}
		if (v3P3.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "3.3VCC", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, v3P3.getStatusString(false),

					"3.3VCC", v3P3.getHumanReading(v3P3.reading) + " V", v3P3.getHumanReading(v3P3.min) + " V",
					v3P3.getHumanReading(v3P3.max) + " V"));
		}
		if (vBAT.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "VBAT", "N/A", "N/A", "N/A"));
		} else {
			// VBAT prints no number: the reading column holds the literal "presence", and min and
			// max are N/A. Its status text is kept only when getStatusString(false) contains
			// "Lower"; any other status text is replaced by "Normal".
			buffer.append(String.format(formatTemplate,
					vBAT.getStatusString(false).contains("Lower") ? vBAT.getStatusString(false) : "Normal", "VBAT",
					"presence", "N/A", "N/A"));
		}
		if (v5aux.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "5V_AUX", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, v5aux.getStatusString(false),

					"5V_AUX", v5aux.getHumanReading(v5aux.reading) + " V", v5aux.getHumanReading(v5aux.min) + " V",
					v5aux.getHumanReading(v5aux.max) + " V"));
		}
		if (v3P3aux.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "3.3V_AUX", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, v3P3aux.getStatusString(false),

					"3.3V_AUX", v3P3aux.getHumanReading(v3P3aux.reading) + " V",
					v3P3aux.getHumanReading(v3P3aux.min) + " V", v3P3aux.getHumanReading(v3P3aux.max) + " V"));
		}
		if (p1v8.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "1.8V PCH", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, p1v8.getStatusString(false),

					"1.8V PCH", p1v8.getHumanReading(p1v8.reading) + " V", p1v8.getHumanReading(p1v8.min) + " V",
					p1v8.getHumanReading(p1v8.max) + " V"));
		}
		if (pvnn.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "VNN PCH", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, pvnn.getStatusString(false),

					"VNN PCH", pvnn.getHumanReading(pvnn.reading) + " V", pvnn.getHumanReading(pvnn.min) + " V",
					pvnn.getHumanReading(pvnn.max) + " V"));
		}
		if (p1v05.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "1.05V PCH", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, p1v05.getStatusString(false),

					"1.05V PCH", p1v05.getHumanReading(p1v05.reading) + " V", p1v05.getHumanReading(p1v05.min) + " V",
					p1v05.getHumanReading(p1v05.max) + " V"));
		}
		if (pwr.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "PW Consumption", "N/A", "N/A", "N/A"));
		} else {
			// Power rows show "Normal" for any nonzero reading and print only the reading with a W
			// suffix. The Sensor's min, max and status string are not used.
			buffer.append(String.format(formatTemplate, "Normal", "PW Consumption", pwr.getHumanReading(pwr.reading) + " W",
					"N/A", "N/A"));
		}
		if (watchdog.reading == 0) {
			buffer.append(String.format(formatTemplate, "N/A", "Watchdog", "N/A", "N/A", "N/A"));
		} else {
			// getWatchDogStatus converts the watchdog reading into the text of the reading column.
			// The status column is fixed to "Normal", and min and max are N/A.
			buffer.append(String.format(formatTemplate, "Normal", "Watchdog", getWatchDogStatus(watchdog.reading), "N/A",
					"N/A"));
		}
		// u2ssdTemp, record 14 at byte 168, is appended last, after power and watchdog, yet it
		// still uses the temperature format.
		if (u2ssdTemp.reading == 0) {

			buffer.append(String.format(formatTemplate, "N/A", "U2_SSD Temp", "N/A", "N/A", "N/A"));
		} else {
			buffer.append(String.format(formatTemplate, u2ssdTemp.getStatusString(true),

					"U2_SSD Temp", u2ssdTemp.getHumanReading(u2ssdTemp.reading) + "\u00b0C",
					u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.min) + "\u00b0C",
					u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.max) + "\u00b0C"));
		}
		return buffer.toString();
	}

	/**
	 * Matches the rows toFormatedString appends: 23 temperature rows, 12 voltage-group rows from
	 * CPU_VCCIN to 1.05V PCH, then power, watchdog and U2_SSD, which also equals the 38 Sensor
	 * fields. Adding or removing a sensor without updating this value makes it disagree with the
	 * table.
	 */
	@Override
	public int getSensorDisplayNumber() {
		return 38;
	}
}

/*
 * Decodes one fixed-layout binary record of blade sensor data into 62 named Sensor objects and
 * renders them as a plain-text table. fromRaw first hands the whole buffer to the superclass. It
 * then cuts the buffer into consecutive 12-byte blocks, one per Sensor, in a fixed byte order that
 * differs from both the field order and the display order. toFormatedString reads only the Sensor
 * fields that fromRaw filled, so fromRaw must run first; on a fresh object every field is null and
 * the first row check throws NullPointerException. getSensorDisplayNumber reports 62, which
 * matches both the number of blocks parsed and the number of rows appended.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * Ties one blade record to Sensor: both the byte layout and the table rows are hard-coded here.
 * Per-sensor status text and reading conversion come from Sensor, and watchdog text comes from the
 * inherited getWatchDogStatus.
 */
public class SB_B11DPE extends AbstractSBEntity {
	/**
	 * Temperature sensors. Each stays null until fromRaw runs, and each fromRaw call replaces it
	 * with a new Sensor. Declaration order is not byte order: AOC_OPHTemp is declared among these
	 * but is read from offset 660, after the voltage block.
	 */
	public Sensor cpu1Temp;
	public Sensor cpu2Temp;
	public Sensor pchTemp;
	public Sensor cpu1vrm1Temp;
	public Sensor cpu1vrm2Temp;
	public Sensor cpu2vrm1Temp;
	public Sensor cpu2vrm2Temp;
	public Sensor dimmABCvrmTemp;
	public Sensor dimmDEFvrmTemp;
	public Sensor dimmGHJvrmTemp;
	public Sensor dimmKLMvrmTemp;
	/**
	 * system1Temp is shown as System Temp and system2Temp as Peripheral Temp; the table labels are
	 * literal strings, not derived from field names.
	 */
	public Sensor system1Temp;
	public Sensor system2Temp;
	/**
	 * Read from offset 156, but shown under the label AOC-LSI Temp, after the AOC rows rather than
	 * beside the system rows.
	 */
	public Sensor lsiTemp;
	public Sensor inletTemp;
	/**
	 * These four come from scattered offsets: AOC_IBHTemp at 180, AOC_OPHTemp at 660, AOM_B_4MTemp
	 * at 696 and AOC_B25GTemp at 708.
	 */
	public Sensor AOC_IBHTemp;
	public Sensor AOC_OPHTemp;
	public Sensor AOM_B_4MTemp;
	public Sensor AOC_B25GTemp;
	
	/**
	 * Twelve P1 DIMM temperatures, read as one contiguous run from offset 192 through 324, that is
	 * 192 + 11 × 12.
	 */
	public Sensor p1dimmA1Temp;
	public Sensor p1dimmA2Temp;
	public Sensor p1dimmB1Temp;
	public Sensor p1dimmB2Temp;
	public Sensor p1dimmC1Temp;
	public Sensor p1dimmC2Temp;
	public Sensor p1dimmD1Temp;
	public Sensor p1dimmD2Temp;
	public Sensor p1dimmE1Temp;
	public Sensor p1dimmE2Temp;
	public Sensor p1dimmF1Temp;
	public Sensor p1dimmF2Temp;
	
	/**
	 * Twelve P2 DIMM temperatures from offset 336 through 468. The run starts right where the P1
	 * run ends: 324 + 12 = 336.
	 */
	public Sensor p2dimmA1Temp;
	public Sensor p2dimmA2Temp;
	public Sensor p2dimmB1Temp;
	public Sensor p2dimmB2Temp;
	public Sensor p2dimmC1Temp;
	public Sensor p2dimmC2Temp;
	public Sensor p2dimmD1Temp;
	public Sensor p2dimmD2Temp;
	public Sensor p2dimmE1Temp;
	public Sensor p2dimmE2Temp;
	public Sensor p2dimmF1Temp;
	public Sensor p2dimmF2Temp;
	
	/**
	 * Voltage sensors at offsets 480 through 648, in this byte order: v12, v5, v3P3, vBAT, vCPU1,
	 * vDIMMABC, vCPU2, vDIMMDEF, v5SB, v3P3SB, vDIMMGHJ, vDIMMKLM, p1v8, pvnn, p1v05. The table
	 * lists them in a different order.
	 */
	public Sensor v12;
	public Sensor v5;
	public Sensor v3P3;
	/**
	 * Its numeric value is never printed. The table only shows the word presence when the raw
	 * reading is nonzero, with the status reduced to Lower-containing text or Normal.
	 */
	public Sensor vBAT;
	public Sensor vCPU1;
	public Sensor vDIMMABC;
	public Sensor vCPU2;
	public Sensor vDIMMDEF;
	public Sensor v5SB;
	public Sensor v3P3SB;
	public Sensor vDIMMGHJ;
	public Sensor vDIMMKLM;
	public Sensor p1v8;
	public Sensor pvnn;
	public Sensor p1v05;
	/**
	 * These two are declared among the voltages but are read last, at 720 and 732, and are
	 * formatted as temperature rows.
	 */
	public Sensor nvme1_SSDTemp;
	public Sensor storageTemp;
	
	/**
	 * Read at 672. A nonzero raw reading is turned into text by the inherited getWatchDogStatus,
	 * and its status column is then always the fixed text Normal.
	 */
	public Sensor watchdog;
	/**
	 * Read at 684 and shown in watts, with no min or max column.
	 */
	public Sensor pwr;

	/**
	 * Fills every Sensor field from rawData. The layout is 62 blocks of 12 bytes at offsets 0, 12,
	 * ..., 732, so the block with index i starts at i × 12 and the last one ends at byte 744 (61 ×
	 * 12 + 12). Every field gets a fresh Sensor, so a second call replaces all objects, and
	 * references taken earlier keep the old values. Adding a sensor means choosing an unused
	 * offset here, adding a row in toFormatedString and changing getSensorDisplayNumber to match.
	 */
	@Override
	public void fromRaw(byte[] rawData) {
		// Runs the superclass decoding on the same full buffer before any sensor is read. The
		// offsets below all count from index 0 of rawData, not from wherever the superclass stops.
		super.fromRaw(rawData);
		cpu1Temp = new Sensor();
		// Block 0 at offset 0. Offsets are literal numbers, so inserting a block in the middle
		// means renumbering every later call by hand.
		cpu1Temp.fromRaw(ByteUtility.getBytes(rawData, 0, 12));
		cpu2Temp = new Sensor();
		cpu2Temp.fromRaw(ByteUtility.getBytes(rawData, 12, 12));
		pchTemp = new Sensor();
		// Block 2: 2 × 12 = 24. Each call passes the start offset and the fixed length 12.
		pchTemp.fromRaw(ByteUtility.getBytes(rawData, 24, 12));
		cpu1vrm1Temp = new Sensor();
		cpu1vrm1Temp.fromRaw(ByteUtility.getBytes(rawData, 36, 12));
		cpu1vrm2Temp = new Sensor();
		cpu1vrm2Temp.fromRaw(ByteUtility.getBytes(rawData, 48, 12));
		cpu2vrm1Temp = new Sensor();
		cpu2vrm1Temp.fromRaw(ByteUtility.getBytes(rawData, 60, 12));
		cpu2vrm2Temp = new Sensor();
		cpu2vrm2Temp.fromRaw(ByteUtility.getBytes(rawData, 72, 12));
		dimmABCvrmTemp = new Sensor();
		dimmABCvrmTemp.fromRaw(ByteUtility.getBytes(rawData, 84, 12));
		dimmDEFvrmTemp = new Sensor();
		dimmDEFvrmTemp.fromRaw(ByteUtility.getBytes(rawData, 96, 12));
		dimmGHJvrmTemp = new Sensor();
		dimmGHJvrmTemp.fromRaw(ByteUtility.getBytes(rawData, 108, 12));
		dimmKLMvrmTemp = new Sensor();
		dimmKLMvrmTemp.fromRaw(ByteUtility.getBytes(rawData, 120, 12));
		system1Temp = new Sensor();
		system1Temp.fromRaw(ByteUtility.getBytes(rawData, 132, 12));
		system2Temp = new Sensor();
		system2Temp.fromRaw(ByteUtility.getBytes(rawData, 144, 12));
		lsiTemp = new Sensor();
		lsiTemp.fromRaw(ByteUtility.getBytes(rawData, 156, 12));
		inletTemp = new Sensor();
		inletTemp.fromRaw(ByteUtility.getBytes(rawData, 168, 12));
		AOC_IBHTemp = new Sensor();
		// AOC_IBHTemp is block 15 (15 × 12 = 180), placed directly before the P1 DIMM run.
		AOC_IBHTemp.fromRaw(ByteUtility.getBytes(rawData, 180, 12));
		p1dimmA1Temp = new Sensor();
		// The P1 DIMM run begins at block 16: 16 × 12 = 192.
		p1dimmA1Temp.fromRaw(ByteUtility.getBytes(rawData, 192, 12));
		p1dimmA2Temp = new Sensor();
		p1dimmA2Temp.fromRaw(ByteUtility.getBytes(rawData, 204, 12));
		p1dimmB1Temp = new Sensor();
		p1dimmB1Temp.fromRaw(ByteUtility.getBytes(rawData, 216, 12));
		p1dimmB2Temp = new Sensor();
		p1dimmB2Temp.fromRaw(ByteUtility.getBytes(rawData, 228, 12));
		p1dimmC1Temp = new Sensor();
		p1dimmC1Temp.fromRaw(ByteUtility.getBytes(rawData, 240, 12));
		p1dimmC2Temp = new Sensor();
		p1dimmC2Temp.fromRaw(ByteUtility.getBytes(rawData, 252, 12));
		p1dimmD1Temp = new Sensor();
		p1dimmD1Temp.fromRaw(ByteUtility.getBytes(rawData, 264, 12));
		p1dimmD2Temp = new Sensor();
		p1dimmD2Temp.fromRaw(ByteUtility.getBytes(rawData, 276, 12));
		p1dimmE1Temp = new Sensor();
		p1dimmE1Temp.fromRaw(ByteUtility.getBytes(rawData, 288, 12));
		p1dimmE2Temp = new Sensor();
		p1dimmE2Temp.fromRaw(ByteUtility.getBytes(rawData, 300, 12));
		p1dimmF1Temp = new Sensor();
		p1dimmF1Temp.fromRaw(ByteUtility.getBytes(rawData, 312, 12));
		p1dimmF2Temp = new Sensor();
		p1dimmF2Temp.fromRaw(ByteUtility.getBytes(rawData, 324, 12));
		//CPU2 DIMM
		p2dimmA1Temp = new Sensor();
		// The P2 DIMM run begins at block 28: 28 × 12 = 336.
		p2dimmA1Temp.fromRaw(ByteUtility.getBytes(rawData, 336, 12));
		p2dimmA2Temp = new Sensor();
		p2dimmA2Temp.fromRaw(ByteUtility.getBytes(rawData, 348, 12));
		p2dimmB1Temp = new Sensor();
		p2dimmB1Temp.fromRaw(ByteUtility.getBytes(rawData, 360, 12));
		p2dimmB2Temp = new Sensor();
		p2dimmB2Temp.fromRaw(ByteUtility.getBytes(rawData, 372, 12));
		p2dimmC1Temp = new Sensor();
		p2dimmC1Temp.fromRaw(ByteUtility.getBytes(rawData, 384, 12));
		p2dimmC2Temp = new Sensor();
		p2dimmC2Temp.fromRaw(ByteUtility.getBytes(rawData, 396, 12));
		p2dimmD1Temp = new Sensor();
		p2dimmD1Temp.fromRaw(ByteUtility.getBytes(rawData, 408, 12));
		p2dimmD2Temp = new Sensor();
		p2dimmD2Temp.fromRaw(ByteUtility.getBytes(rawData, 420, 12));
		p2dimmE1Temp = new Sensor();
		p2dimmE1Temp.fromRaw(ByteUtility.getBytes(rawData, 432, 12));
		p2dimmE2Temp = new Sensor();
		p2dimmE2Temp.fromRaw(ByteUtility.getBytes(rawData, 444, 12));
		p2dimmF1Temp = new Sensor();
		p2dimmF1Temp.fromRaw(ByteUtility.getBytes(rawData, 456, 12));
		p2dimmF2Temp = new Sensor();
		p2dimmF2Temp.fromRaw(ByteUtility.getBytes(rawData, 468, 12));
		v12 = new Sensor();
		// The voltage run begins at block 40: 40 × 12 = 480, directly after the last P2 DIMM block
		// at 468.
		v12.fromRaw(ByteUtility.getBytes(rawData, 480, 12));
		v5 = new Sensor();
		v5.fromRaw(ByteUtility.getBytes(rawData, 492, 12));
		v3P3 = new Sensor();
		v3P3.fromRaw(ByteUtility.getBytes(rawData, 504, 12));
		vBAT = new Sensor();
		vBAT.fromRaw(ByteUtility.getBytes(rawData, 516, 12));
		vCPU1 = new Sensor();
		vCPU1.fromRaw(ByteUtility.getBytes(rawData, 528, 12));
		vDIMMABC = new Sensor();
		vDIMMABC.fromRaw(ByteUtility.getBytes(rawData, 540, 12));
		vCPU2= new Sensor();
		// vCPU2 sits between vDIMMABC and vDIMMDEF in the buffer, even though the table prints it
		// right after Vcpu1.
		vCPU2.fromRaw(ByteUtility.getBytes(rawData, 552, 12));
		vDIMMDEF= new Sensor();
		vDIMMDEF.fromRaw(ByteUtility.getBytes(rawData, 564, 12));
		v5SB= new Sensor();
		v5SB.fromRaw(ByteUtility.getBytes(rawData, 576, 12));
		v3P3SB= new Sensor();
		v3P3SB.fromRaw(ByteUtility.getBytes(rawData, 588, 12));
		vDIMMGHJ= new Sensor();
		vDIMMGHJ.fromRaw(ByteUtility.getBytes(rawData, 600, 12));
		vDIMMKLM= new Sensor();
		vDIMMKLM.fromRaw(ByteUtility.getBytes(rawData, 612, 12));
		p1v8= new Sensor();
		p1v8.fromRaw(ByteUtility.getBytes(rawData, 624, 12));
		pvnn= new Sensor();
		pvnn.fromRaw(ByteUtility.getBytes(rawData, 636, 12));
		p1v05= new Sensor();
		p1v05.fromRaw(ByteUtility.getBytes(rawData, 648, 12));
		AOC_OPHTemp = new Sensor();
		// Blocks 55 to 61 (offsets 660 to 732) hold seven non-voltage sensors after the voltages.
		// How each is printed depends on its own branch in toFormatedString, not on its position
		// here.
		AOC_OPHTemp.fromRaw(ByteUtility.getBytes(rawData, 660, 12));
		watchdog = new Sensor();
		// Block 56: 56 × 12 = 672.
		watchdog.fromRaw(ByteUtility.getBytes(rawData, 672, 12));
		pwr = new Sensor();
		pwr.fromRaw(ByteUtility.getBytes(rawData, 684, 12));
		AOM_B_4MTemp = new Sensor();
		AOM_B_4MTemp.fromRaw(ByteUtility.getBytes(rawData, 696, 12));
		AOC_B25GTemp = new Sensor();
		AOC_B25GTemp.fromRaw(ByteUtility.getBytes(rawData, 708, 12));
		nvme1_SSDTemp = new Sensor();
		nvme1_SSDTemp.fromRaw(ByteUtility.getBytes(rawData, 720, 12));
		storageTemp = new Sensor();
		// Last block, index 61: 61 × 12 = 732, so a full record spans at least 744 bytes.
		storageTemp.fromRaw(ByteUtility.getBytes(rawData, 732, 12));
	}

	/**
	 * Returns the number of rows toFormatedString produces. That method appends exactly 62 rows,
	 * one per block parsed in fromRaw, so adding or removing a row means changing this constant as
	 * well.
	 */
	@Override
	public int getSensorDisplayNumber(){
		return 62;
	}

	/**
	 * Builds one line per sensor in a fixed display order that differs from byte order. Each line
	 * has five left-aligned columns (status 15, name 15, reading 12, min 7, max 7), joined by " |
	 * " and ending in a newline. A raw reading of exactly 0 counts as absent and yields N/A in
	 * every column except the name. Widths pad but never truncate, so a longer value widens its
	 * column on that line only.
	 */
	@Override
	public String toFormatedString() {
		// Accumulates all rows. Each branch below appends exactly one line, which keeps the row
		// count fixed at 62.
		StringBuffer sb = new StringBuffer();
		// The zero test is on the raw reading field before any conversion, so a sensor whose raw
		// value is 0 is always shown as N/A, whatever getHumanReading would make of it.
		if (cpu1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU1 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			// Temperature rows pass true to getStatusString. The reading goes through
			// getHumanReading, while min and max go through getHumanReadingWithSign; each gets the
			// degree sign U+00B0 and C appended.
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", cpu1Temp.getStatusString(true),
					"CPU1 Temp",
					cpu1Temp.getHumanReading(cpu1Temp.reading) + "\u00B0C",
					cpu1Temp.getHumanReadingWithSign(cpu1Temp.min) + "\u00B0C",
					cpu1Temp.getHumanReadingWithSign(cpu1Temp.max) + "\u00B0C"));
		}
		if (cpu2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU2 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", cpu2Temp.getStatusString(true),
					"CPU2 Temp",
					cpu2Temp.getHumanReading(cpu2Temp.reading) + "\u00B0C",
					cpu2Temp.getHumanReadingWithSign(cpu2Temp.min) + "\u00B0C",
					cpu2Temp.getHumanReadingWithSign(cpu2Temp.max) + "\u00B0C"));
		}
		if (pchTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "PCH Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", pchTemp.getStatusString(true),
					"PCH Temp",
					pchTemp.getHumanReading(pchTemp.reading) + "\u00B0C",
					pchTemp.getHumanReadingWithSign(pchTemp.min) + "\u00B0C",
					pchTemp.getHumanReadingWithSign(pchTemp.max) + "\u00B0C"));
		}
		// The four CPU VRM rows follow, in the same order as their blocks at 36 through 72.
		if (cpu1vrm1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU1 VRM1 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", cpu1vrm1Temp.getStatusString(true),
					"CPU1 VRM1 Temp",
					cpu1vrm1Temp.getHumanReading(cpu1vrm1Temp.reading) + "\u00B0C",
					cpu1vrm1Temp.getHumanReadingWithSign(cpu1vrm1Temp.min) + "\u00B0C",
					cpu1vrm1Temp.getHumanReadingWithSign(cpu1vrm1Temp.max) + "\u00B0C"));
		}
		if (cpu1vrm2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU1 VRM2 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", cpu1vrm2Temp.getStatusString(true),
					"CPU1 VRM2 Temp",
					cpu1vrm2Temp.getHumanReading(cpu1vrm2Temp.reading) + "\u00B0C",
					cpu1vrm2Temp.getHumanReadingWithSign(cpu1vrm2Temp.min) + "\u00B0C",
					cpu1vrm2Temp.getHumanReadingWithSign(cpu1vrm2Temp.max) + "\u00B0C"));
		}
		if (cpu2vrm1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU2 VRM1 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", cpu2vrm1Temp.getStatusString(true),
					"CPU2 VRM1 Temp",
					cpu2vrm1Temp.getHumanReading(cpu2vrm1Temp.reading) + "\u00B0C",
					cpu2vrm1Temp.getHumanReadingWithSign(cpu2vrm1Temp.min) + "\u00B0C",
					cpu2vrm1Temp.getHumanReadingWithSign(cpu2vrm1Temp.max) + "\u00B0C"));
		}
		if (cpu2vrm2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU2 VRM2 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", cpu2vrm2Temp.getStatusString(true),
					"CPU2 VRM2 Temp",
					cpu2vrm2Temp.getHumanReading(cpu2vrm2Temp.reading) + "\u00B0C",
					cpu2vrm2Temp.getHumanReadingWithSign(cpu2vrm2Temp.min) + "\u00B0C",
					cpu2vrm2Temp.getHumanReadingWithSign(cpu2vrm2Temp.max) + "\u00B0C"));
		}
		if (dimmABCvrmTemp.reading == 0) {
			// The label DIMMABC VRM Temp is 16 characters, one more than the %-15s width. It
			// prints in full and shifts the rest of this line one column right; the other three
			// DIMM VRM labels are the same length.
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "DIMMABC VRM Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", dimmABCvrmTemp.getStatusString(true),
					"DIMMABC VRM Temp",
					dimmABCvrmTemp.getHumanReading(dimmABCvrmTemp.reading) + "\u00B0C",
					dimmABCvrmTemp.getHumanReadingWithSign(dimmABCvrmTemp.min) + "\u00B0C",
					dimmABCvrmTemp.getHumanReadingWithSign(dimmABCvrmTemp.max) + "\u00B0C"));
		}
		if (dimmDEFvrmTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "DIMMDEF VRM Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", dimmDEFvrmTemp.getStatusString(true),
					"DIMMDEF VRM Temp",
					dimmDEFvrmTemp.getHumanReading(dimmDEFvrmTemp.reading) + "\u00B0C",
					dimmDEFvrmTemp.getHumanReadingWithSign(dimmDEFvrmTemp.min) + "\u00B0C",
					dimmDEFvrmTemp.getHumanReadingWithSign(dimmDEFvrmTemp.max) + "\u00B0C"));
		}
		if (dimmGHJvrmTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "DIMMGHJ VRM Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", dimmGHJvrmTemp.getStatusString(true),
					"DIMMGHJ VRM Temp",
					dimmGHJvrmTemp.getHumanReading(dimmGHJvrmTemp.reading) + "\u00B0C",
					dimmGHJvrmTemp.getHumanReadingWithSign(dimmGHJvrmTemp.min) + "\u00B0C",
					dimmGHJvrmTemp.getHumanReadingWithSign(dimmGHJvrmTemp.max) + "\u00B0C"));
		}
		if (dimmKLMvrmTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "DIMMKLM VRM Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", dimmKLMvrmTemp.getStatusString(true),
					"DIMMKLM VRM Temp",
					dimmKLMvrmTemp.getHumanReading(dimmKLMvrmTemp.reading) + "\u00B0C",
					dimmKLMvrmTemp.getHumanReadingWithSign(dimmKLMvrmTemp.min) + "\u00B0C",
					dimmKLMvrmTemp.getHumanReadingWithSign(dimmKLMvrmTemp.max) + "\u00B0C"));
		}
		if (system1Temp.reading == 0) {
			// The label here is System Temp, and the next row labels system2Temp as Peripheral
			// Temp, which at 15 characters exactly fills its column.
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "System Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", system1Temp.getStatusString(true),
					"System Temp",
					system1Temp.getHumanReading(system1Temp.reading) + "\u00B0C",
					system1Temp.getHumanReadingWithSign(system1Temp.min) + "\u00B0C",
					system1Temp.getHumanReadingWithSign(system1Temp.max) + "\u00B0C"));
		}
		if (system2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "Peripheral Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", system2Temp.getStatusString(true),
					"Peripheral Temp",
					system2Temp.getHumanReading(system2Temp.reading) + "\u00B0C",
					system2Temp.getHumanReadingWithSign(system2Temp.min) + "\u00B0C",
					system2Temp.getHumanReadingWithSign(system2Temp.max) + "\u00B0C"));
		}
		// From here display order departs from byte order. Inlet (offset 168) is followed by
		// AOC-B25G (708), AOC-IBH (180), AOC-OPH (660), AOC-LSI (156) and AOM-B-4M (696).
		if (inletTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "Inlet Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", inletTemp.getStatusString(true),
					"Inlet Temp",
					inletTemp.getHumanReading(inletTemp.reading) + "\u00B0C",
					inletTemp.getHumanReadingWithSign(inletTemp.min) + "\u00B0C",
					inletTemp.getHumanReadingWithSign(inletTemp.max) + "\u00B0C"));
		}
		if (AOC_B25GTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "AOC-B25G Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", AOC_B25GTemp.getStatusString(true),
					"AOC-B25G Temp",
					AOC_B25GTemp.getHumanReading(AOC_B25GTemp.reading) + "\u00B0C",
					AOC_B25GTemp.getHumanReadingWithSign(AOC_B25GTemp.min) + "\u00B0C",
					AOC_B25GTemp.getHumanReadingWithSign(AOC_B25GTemp.max) + "\u00B0C"));
		}
		if (AOC_IBHTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "AOC-IBH Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", AOC_IBHTemp.getStatusString(true),
					"AOC-IBH Temp",
					AOC_IBHTemp.getHumanReading(AOC_IBHTemp.reading) + "\u00B0C",
					AOC_IBHTemp.getHumanReadingWithSign(AOC_IBHTemp.min) + "\u00B0C",
					AOC_IBHTemp.getHumanReadingWithSign(AOC_IBHTemp.max) + "\u00B0C"));
		}
		if (AOC_OPHTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "AOC-OPH Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", AOC_OPHTemp.getStatusString(true),
					"AOC-OPH Temp",
					AOC_OPHTemp.getHumanReading(AOC_OPHTemp.reading) + "\u00B0C",
					AOC_OPHTemp.getHumanReadingWithSign(AOC_OPHTemp.min) + "\u00B0C",
					AOC_OPHTemp.getHumanReadingWithSign(AOC_OPHTemp.max) + "\u00B0C"));
		}
		if (lsiTemp.reading == 0) {
			// lsiTemp is labelled AOC-LSI Temp, so it appears beside the other add-on rows even
			// though its block sits among the system temperatures.
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "AOC-LSI Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", lsiTemp.getStatusString(true),
					"AOC-LSI Temp",
					lsiTemp.getHumanReading(lsiTemp.reading) + "\u00B0C",
					lsiTemp.getHumanReadingWithSign(lsiTemp.min) + "\u00B0C",
					lsiTemp.getHumanReadingWithSign(lsiTemp.max) + "\u00B0C"));
		}
		if (AOM_B_4MTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "AOM-B-4M Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", AOM_B_4MTemp.getStatusString(true),
					"AOM-B-4M Temp",
					AOM_B_4MTemp.getHumanReading(AOM_B_4MTemp.reading) + "\u00B0C",
					AOM_B_4MTemp.getHumanReadingWithSign(AOM_B_4MTemp.min) + "\u00B0C",
					AOM_B_4MTemp.getHumanReadingWithSign(AOM_B_4MTemp.max) + "\u00B0C"));
		}
		// The twelve P1 DIMM rows, A1 through F2, follow the temperature pattern above and keep
		// the same order as their blocks.
		if (p1dimmA1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1-DIMMA1 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmA1Temp.getStatusString(true),
					"P1-DIMMA1 Temp",
					p1dimmA1Temp.getHumanReading(p1dimmA1Temp.reading) + "\u00B0C",
					p1dimmA1Temp.getHumanReadingWithSign(p1dimmA1Temp.min) + "\u00B0C",
					p1dimmA1Temp.getHumanReadingWithSign(p1dimmA1Temp.max) + "\u00B0C"));
		}
		if (p1dimmA2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1-DIMMA2 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmA2Temp.getStatusString(true),
					"P1-DIMMA2 Temp",
					p1dimmA2Temp.getHumanReading(p1dimmA2Temp.reading) + "\u00B0C",
					p1dimmA2Temp.getHumanReadingWithSign(p1dimmA2Temp.min) + "\u00B0C",
					p1dimmA2Temp.getHumanReadingWithSign(p1dimmA2Temp.max) + "\u00B0C"));
		}
		if (p1dimmB1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1-DIMMB1 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmB1Temp.getStatusString(true),
					"P1-DIMMB1 Temp",
					p1dimmB1Temp.getHumanReading(p1dimmB1Temp.reading) + "\u00B0C",
					p1dimmB1Temp.getHumanReadingWithSign(p1dimmB1Temp.min) + "\u00B0C",
					p1dimmB1Temp.getHumanReadingWithSign(p1dimmB1Temp.max) + "\u00B0C"));
		}
		if (p1dimmB2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1-DIMMB2 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmB2Temp.getStatusString(true),
					"P1-DIMMB2 Temp",
					p1dimmB2Temp.getHumanReading(p1dimmB2Temp.reading) + "\u00B0C",
					p1dimmB2Temp.getHumanReadingWithSign(p1dimmB2Temp.min) + "\u00B0C",
					p1dimmB2Temp.getHumanReadingWithSign(p1dimmB2Temp.max) + "\u00B0C"));
		}
		if (p1dimmC1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1-DIMMC1 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmC1Temp.getStatusString(true),
					"P1-DIMMC1 Temp",
					p1dimmC1Temp.getHumanReading(p1dimmC1Temp.reading) + "\u00B0C",
					p1dimmC1Temp.getHumanReadingWithSign(p1dimmC1Temp.min) + "\u00B0C",
					p1dimmC1Temp.getHumanReadingWithSign(p1dimmC1Temp.max) + "\u00B0C"));
		}
		if (p1dimmC2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1-DIMMC2 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmC2Temp.getStatusString(true),
					"P1-DIMMC2 Temp",
					p1dimmC2Temp.getHumanReading(p1dimmC2Temp.reading) + "\u00B0C",
					p1dimmC2Temp.getHumanReadingWithSign(p1dimmC2Temp.min) + "\u00B0C",
					p1dimmC2Temp.getHumanReadingWithSign(p1dimmC2Temp.max) + "\u00B0C"));
		}
		if (p1dimmD1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1-DIMMD1 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmD1Temp.getStatusString(true),
					"P1-DIMMD1 Temp",
					p1dimmD1Temp.getHumanReading(p1dimmD1Temp.reading) + "\u00B0C",
					p1dimmD1Temp.getHumanReadingWithSign(p1dimmD1Temp.min) + "\u00B0C",
					p1dimmD1Temp.getHumanReadingWithSign(p1dimmD1Temp.max) + "\u00B0C"));
		}
		if (p1dimmD2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1-DIMMD2 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmD2Temp.getStatusString(true),
					"P1-DIMMD2 Temp",
					p1dimmD2Temp.getHumanReading(p1dimmD2Temp.reading) + "\u00B0C",
					p1dimmD2Temp.getHumanReadingWithSign(p1dimmD2Temp.min) + "\u00B0C",
					p1dimmD2Temp.getHumanReadingWithSign(p1dimmD2Temp.max) + "\u00B0C"));
		}
		if (p1dimmE1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1-DIMME1 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmE1Temp.getStatusString(true),
					"P1-DIMME1 Temp",
					p1dimmE1Temp.getHumanReading(p1dimmE1Temp.reading) + "\u00B0C",
					p1dimmE1Temp.getHumanReadingWithSign(p1dimmE1Temp.min) + "\u00B0C",
					p1dimmE1Temp.getHumanReadingWithSign(p1dimmE1Temp.max) + "\u00B0C"));
		}
		if (p1dimmE2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1-DIMME2 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmE2Temp.getStatusString(true),
					"P1-DIMME2 Temp",
					p1dimmE2Temp.getHumanReading(p1dimmE2Temp.reading) + "\u00B0C",
					p1dimmE2Temp.getHumanReadingWithSign(p1dimmE2Temp.min) + "\u00B0C",
					p1dimmE2Temp.getHumanReadingWithSign(p1dimmE2Temp.max) + "\u00B0C"));
		}
		if (p1dimmF1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1-DIMMF1 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmF1Temp.getStatusString(true),
					"P1-DIMMF1 Temp",
					p1dimmF1Temp.getHumanReading(p1dimmF1Temp.reading) + "\u00B0C",
					p1dimmF1Temp.getHumanReadingWithSign(p1dimmF1Temp.min) + "\u00B0C",
					p1dimmF1Temp.getHumanReadingWithSign(p1dimmF1Temp.max) + "\u00B0C"));
		}
		if (p1dimmF2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1-DIMMF2 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmF2Temp.getStatusString(true),
					"P1-DIMMF2 Temp",
					p1dimmF2Temp.getHumanReading(p1dimmF2Temp.reading) + "\u00B0C",
					p1dimmF2Temp.getHumanReadingWithSign(p1dimmF2Temp.min) + "\u00B0C",
					p1dimmF2Temp.getHumanReadingWithSign(p1dimmF2Temp.max) + "\u00B0C"));
		}
		//CPU2 DIMM
		if (p2dimmA1Temp.reading == 0) {
			// The P2 rows mirror the P1 rows one for one; only the field and the label change.
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2-DIMMA1 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmA1Temp.getStatusString(true),
					"P2-DIMMA1 Temp",
					p2dimmA1Temp.getHumanReading(p2dimmA1Temp.reading) + "\u00B0C",
					p2dimmA1Temp.getHumanReadingWithSign(p2dimmA1Temp.min) + "\u00B0C",
					p2dimmA1Temp.getHumanReadingWithSign(p2dimmA1Temp.max) + "\u00B0C"));
		}
		if (p2dimmA2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2-DIMMA2 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmA2Temp.getStatusString(true),
					"P2-DIMMA2 Temp",
					p2dimmA2Temp.getHumanReading(p2dimmA2Temp.reading) + "\u00B0C",
					p2dimmA2Temp.getHumanReadingWithSign(p2dimmA2Temp.min) + "\u00B0C",
					p2dimmA2Temp.getHumanReadingWithSign(p2dimmA2Temp.max) + "\u00B0C"));
		}
		if (p2dimmB1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2-DIMMB1 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmB1Temp.getStatusString(true),
					"P2-DIMMB1 Temp",
					p2dimmB1Temp.getHumanReading(p2dimmB1Temp.reading) + "\u00B0C",
					p2dimmB1Temp.getHumanReadingWithSign(p2dimmB1Temp.min) + "\u00B0C",
					p2dimmB1Temp.getHumanReadingWithSign(p2dimmB1Temp.max) + "\u00B0C"));
		}
		if (p2dimmB2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2-DIMMB2 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmB2Temp.getStatusString(true),
					"P2-DIMMB2 Temp",
					p2dimmB2Temp.getHumanReading(p2dimmB2Temp.reading) + "\u00B0C",
					p2dimmB2Temp.getHumanReadingWithSign(p2dimmB2Temp.min) + "\u00B0C",
					p2dimmB2Temp.getHumanReadingWithSign(p2dimmB2Temp.max) + "\u00B0C"));
		}
		if (p2dimmC1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2-DIMMC1 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmC1Temp.getStatusString(true),
					"P2-DIMMC1 Temp",
					p2dimmC1Temp.getHumanReading(p2dimmC1Temp.reading) + "\u00B0C",
					p2dimmC1Temp.getHumanReadingWithSign(p2dimmC1Temp.min) + "\u00B0C",
					p2dimmC1Temp.getHumanReadingWithSign(p2dimmC1Temp.max) + "\u00B0C"));
		}
		if (p2dimmC2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2-DIMMC2 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmC2Temp.getStatusString(true),
					"P2-DIMMC2 Temp",
					p2dimmC2Temp.getHumanReading(p2dimmC2Temp.reading) + "\u00B0C",
					p2dimmC2Temp.getHumanReadingWithSign(p2dimmC2Temp.min) + "\u00B0C",
					p2dimmC2Temp.getHumanReadingWithSign(p2dimmC2Temp.max) + "\u00B0C"));
		}
		if (p2dimmD1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2-DIMMD1 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmD1Temp.getStatusString(true),
					"P2-DIMMD1 Temp",
					p2dimmD1Temp.getHumanReading(p2dimmD1Temp.reading) + "\u00B0C",
					p2dimmD1Temp.getHumanReadingWithSign(p2dimmD1Temp.min) + "\u00B0C",
					p2dimmD1Temp.getHumanReadingWithSign(p2dimmD1Temp.max) + "\u00B0C"));
		}
		if (p2dimmD2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2-DIMMD2 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmD2Temp.getStatusString(true),
					"P2-DIMMD2 Temp",
					p2dimmD2Temp.getHumanReading(p2dimmD2Temp.reading) + "\u00B0C",
					p2dimmD2Temp.getHumanReadingWithSign(p2dimmD2Temp.min) + "\u00B0C",
					p2dimmD2Temp.getHumanReadingWithSign(p2dimmD2Temp.max) + "\u00B0C"));
		}
		if (p2dimmE1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2-DIMME1 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmE1Temp.getStatusString(true),
					"P2-DIMME1 Temp",
					p2dimmE1Temp.getHumanReading(p2dimmE1Temp.reading) + "\u00B0C",
					p2dimmE1Temp.getHumanReadingWithSign(p2dimmE1Temp.min) + "\u00B0C",
					p2dimmE1Temp.getHumanReadingWithSign(p2dimmE1Temp.max) + "\u00B0C"));
		}
		if (p2dimmE2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2-DIMME2 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmE2Temp.getStatusString(true),
					"P2-DIMME2 Temp",
					p2dimmE2Temp.getHumanReading(p2dimmE2Temp.reading) + "\u00B0C",
					p2dimmE2Temp.getHumanReadingWithSign(p2dimmE2Temp.min) + "\u00B0C",
					p2dimmE2Temp.getHumanReadingWithSign(p2dimmE2Temp.max) + "\u00B0C"));
		}
		if (p2dimmF1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2-DIMMF1 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmF1Temp.getStatusString(true),
					"P2-DIMMF1 Temp",
					p2dimmF1Temp.getHumanReading(p2dimmF1Temp.reading) + "\u00B0C",
					p2dimmF1Temp.getHumanReadingWithSign(p2dimmF1Temp.min) + "\u00B0C",
					p2dimmF1Temp.getHumanReadingWithSign(p2dimmF1Temp.max) + "\u00B0C"));
		}
		if (p2dimmF2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2-DIMMF2 Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmF2Temp.getStatusString(true),
					"P2-DIMMF2 Temp",
					p2dimmF2Temp.getHumanReading(p2dimmF2Temp.reading) + "\u00B0C",
					p2dimmF2Temp.getHumanReadingWithSign(p2dimmF2Temp.min) + "\u00B0C",
					p2dimmF2Temp.getHumanReadingWithSign(p2dimmF2Temp.max) + "\u00B0C"));
		}
		// Voltage rows pass false to getStatusString. Reading, min and max all go through
		// getHumanReading with " V" appended; unlike temperature rows, none of them uses
		// getHumanReadingWithSign.
		if (v12.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "12V", "N/A", "N/A",
					"N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v12.getStatusString(false),
					"12V", v12.getHumanReading(v12.reading) + " V",
					v12.getHumanReading(v12.min) + " V",
					v12.getHumanReading(v12.max) + " V"));
		}
		if (v5.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "5V", "N/A", "N/A",
					"N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v5.getStatusString(false),
					"5V", v5.getHumanReading(v5.reading) + " V",
					v5.getHumanReading(v5.min) + " V",
					v5.getHumanReading(v5.max) + " V"));
		}
		// Labels here are literal: v3P3 prints as 3.3VCC and v3P3SB further down as 3.3VSB.
		if (v3P3.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "3.3VCC", "N/A", "N/A",
					"N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v3P3.getStatusString(false),
					"3.3VCC", v3P3.getHumanReading(v3P3.reading) + " V",
					v3P3.getHumanReading(v3P3.min) + " V",
					v3P3.getHumanReading(v3P3.max) + " V"));
		}
		if (vBAT.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "VBAT", "N/A", "N/A",
					"N/A"));
		} else {
			// VBAT shows no number. The status column keeps getStatusString(false) only if that
			// text contains Lower, and otherwise prints Normal; the reading column is the fixed
			// word presence. For example, a status text without Lower prints Normal, whatever else
			// it says.
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", vBAT.getStatusString(false).contains("Lower")? vBAT.getStatusString(false):"Normal",
					"VBAT", "presence" , "N/A"  ,"N/A"));
		}
		if (vCPU1.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "Vcpu1", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", vCPU1.getStatusString(false),
					"Vcpu1", vCPU1.getHumanReading(vCPU1.reading) + " V",
					vCPU1.getHumanReading(vCPU1.min) + " V",
					vCPU1.getHumanReading(vCPU1.max) + " V"));
		}
		// Vcpu2 is printed right after Vcpu1, although its block comes after vDIMMABC.
		if (vCPU2.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "Vcpu2", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", vCPU2.getStatusString(false),
					"Vcpu2", vCPU2.getHumanReading(vCPU2.reading) + " V",
					vCPU2.getHumanReading(vCPU2.min) + " V",
					vCPU2.getHumanReading(vCPU2.max) + " V"));
		}
		if (vDIMMABC.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "VDIMMABC", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", vDIMMABC.getStatusString(false),
					"VDIMMABC", vDIMMABC.getHumanReading(vDIMMABC.reading) + " V",
					vDIMMABC.getHumanReading(vDIMMABC.min) + " V",
					vDIMMABC.getHumanReading(vDIMMABC.max) + " V"));
		}
		if (vDIMMDEF.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "VDIMMDEF", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", vDIMMDEF.getStatusString(false),
					"VDIMMDEF", vDIMMDEF.getHumanReading(vDIMMDEF.reading) + " V",
					vDIMMDEF.getHumanReading(vDIMMDEF.min) + " V",
					vDIMMDEF.getHumanReading(vDIMMDEF.max) + " V"));
		}
		if (vDIMMGHJ.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "VDIMMGHJ", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", vDIMMGHJ.getStatusString(false),
					"VDIMMGHJ", vDIMMGHJ.getHumanReading(vDIMMGHJ.reading) + " V",
					vDIMMGHJ.getHumanReading(vDIMMGHJ.min) + " V",
					vDIMMGHJ.getHumanReading(vDIMMGHJ.max) + " V"));
		}
		if (vDIMMKLM.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "VDIMMKLM", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", vDIMMKLM.getStatusString(false),
					"VDIMMKLM", vDIMMKLM.getHumanReading(vDIMMKLM.reading) + " V",
					vDIMMKLM.getHumanReading(vDIMMKLM.min) + " V",
					vDIMMKLM.getHumanReading(vDIMMKLM.max) + " V"));
		}
		// The two standby rails come after all four VDIMM rows, although their blocks at 576 and
		// 588 sit between vDIMMDEF and vDIMMGHJ.
		if (v5SB.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "5VSB", "N/A", "N/A",
					"N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v5SB.getStatusString(false),
					"5VSB", v5SB.getHumanReading(v5SB.reading) + " V",
					v5SB.getHumanReading(v5SB.min) + " V",
					v5SB.getHumanReading(v5SB.max) + " V"));
		}
		if (v3P3SB.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "3.3VSB", "N/A", "N/A",
					"N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v3P3SB.getStatusString(false),
					"3.3VSB", v3P3SB.getHumanReading(v3P3SB.reading) + " V",
					v3P3SB.getHumanReading(v3P3SB.min) + " V",
					v3P3SB.getHumanReading(v3P3SB.max) + " V"));
		}
		// The three PCH rails print as VNN PCH, 1.8V PCH and 1.05V PCH. Their byte order is p1v8
		// at 624, pvnn at 636, then p1v05 at 648.
		if (pvnn.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "VNN PCH", "N/A", "N/A",
					"N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", pvnn.getStatusString(false),
					"VNN PCH", pvnn.getHumanReading(pvnn.reading) + " V",
					pvnn.getHumanReading(pvnn.min) + " V",
					pvnn.getHumanReading(pvnn.max) + " V"));
		}
		if (p1v8.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "1.8V PCH", "N/A", "N/A",
					"N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1v8.getStatusString(false),
					"1.8V PCH", p1v8.getHumanReading(p1v8.reading) + " V",
					p1v8.getHumanReading(p1v8.min) + " V",
					p1v8.getHumanReading(p1v8.max) + " V"));
		}
		if (p1v05.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "1.05V PCH", "N/A", "N/A",
					"N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1v05.getStatusString(false),
					"1.05V PCH", p1v05.getHumanReading(p1v05.reading) + " V",
					p1v05.getHumanReading(p1v05.min) + " V",
					p1v05.getHumanReading(p1v05.max) + " V"));
		}
		// For the watchdog, zero still means N/A. Otherwise the status column is the fixed text
		// Normal, and the reading column is whatever getWatchDogStatus returns for the raw value,
		// with no unit.
		if (watchdog.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "Watchdog", "N/A", "N/A",
					"N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "Normal",
					"Watchdog",getWatchDogStatus(watchdog.reading), "N/A" ,"N/A"));
		}
		if (pwr.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "PW Consumption", "N/A", "N/A",
					"N/A"));
		} else {
			// Power row: the status is fixed as Normal and the reading is converted by
			// getHumanReading with " W" appended. The min and max columns are always N/A.
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "Normal",
					"PW Consumption", pwr.getHumanReading(pwr.reading) + " W", "N/A" ,"N/A"));
		}
		// nvme1_SSDTemp, read at 720, is formatted like the other temperatures, with the true
		// status flag, signed limits and the degree suffix.
		if (nvme1_SSDTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "NVMe1_SSDTemp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", nvme1_SSDTemp.getStatusString(true),
					"NVMe1_SSDTemp", nvme1_SSDTemp.getHumanReading(nvme1_SSDTemp.reading) + "\u00B0C", nvme1_SSDTemp.getHumanReadingWithSign(nvme1_SSDTemp.min) + "\u00B0C",
						nvme1_SSDTemp.getHumanReadingWithSign(nvme1_SSDTemp.max) + "\u00B0C"));
		}
		// storageTemp is the last block (732) and also the last row, using the same temperature
		// formatting.
		if (storageTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "Storage Temp", "N/A",
					"N/A", "N/A"));
		} else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", storageTemp.getStatusString(true),
					"Storage Temp", storageTemp.getHumanReading(storageTemp.reading) + "\u00B0C",
					storageTemp.getHumanReadingWithSign(storageTemp.min) + "\u00B0C",
					storageTemp.getHumanReadingWithSign(storageTemp.max) + "\u00B0C"));
		}
		// Returns all 62 lines joined together. The final line also ends in a newline, and no
		// header line is added here.
		return sb.toString();
	}

}

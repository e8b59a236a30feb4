/*
 * Decodes a fixed-layout block of 56 sensor records for one board and renders them as a text
 * table. fromRaw hands the whole buffer to the base class. It then cuts the buffer into
 * consecutive 12-byte slices, one per public Sensor field, in the order the fields are declared.
 * toFormatedString walks those fields in the same order and emits one pipe-separated row per
 * sensor. The two methods share state only through the Sensor fields, so fromRaw must run before
 * toFormatedString for the table to show decoded data. getSensorDisplayNumber reports the sensor
 * count the table is built around.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * Every sensor is a public field set up at construction, so none is null even before fromRaw runs,
 * and toFormatedString can be called on a new instance without a NullPointerException. The
 * declaration order is also the wire order: the nth field, counting from zero, reads its 12 bytes
 * at offset 12*n in fromRaw, and the table rows follow the same sequence. Adding, removing or
 * reordering a field means changing every later offset, the matching output row and the count from
 * getSensorDisplayNumber together.
 */
public class SB_B13DEE extends AbstractSBEntity
{
	/* Data */
	public Sensor cpu1Temp = new Sensor(), cpu2Temp = new Sensor(),
			pchTemp = new Sensor(), systemTemp = new Sensor(), peripheralTemp = new Sensor(),
			inletTemp = new Sensor(), cpu1vrmINTemp = new Sensor(),
			cpu1vrmONTemp = new Sensor(), cpu1vrmHVTemp = new Sensor(),
			cpu2vrmINTemp = new Sensor(), cpu2vrmONTemp = new Sensor(),
			cpu2vrmHVTemp = new Sensor(), p1dimmADTemp = new Sensor(),
			p1dimmEHTemp = new Sensor(), p2dimmADTemp = new Sensor(),
			p2dimmEHTemp = new Sensor(), p1pmemADTemp = new Sensor(),
			p1pmemEHTemp = new Sensor(), p2pmemADTemp = new Sensor(),
			p2pmemEHTemp = new Sensor(), vCPU1vccIn = new Sensor(),
			vCPU1vccFAON = new Sensor(), vCPU1vccHV = new Sensor(),
			vCPU2vccIn = new Sensor(), vCPU2vccFAON = new Sensor(),
			vCPU2vccHV = new Sensor(), v12SB = new Sensor(), v5 = new Sensor(),
			v3P3 = new Sensor(), vBAT = new Sensor(), v5SB = new Sensor(),
			v3P3SB = new Sensor(), p1v8 = new Sensor(), pvnn = new Sensor(),
			p1v05 = new Sensor(), v2p5BMC = new Sensor(), v1p8BMC = new Sensor(),
			v1p2BMC = new Sensor(), v1BMC = new Sensor(), ov9MB = new Sensor(),
			v1P8LAN = new Sensor(), vCore = new Sensor(), pwr = new Sensor(), 
			watchdog=new Sensor(),hotswapTemp=new Sensor(),nicTemp=new Sensor(),m2ssd1Temp=new Sensor(),
			AOC_M2SSD1Temp=new Sensor(),u2ssdTemp=new Sensor(),AOC_nic1Temp=new Sensor(),AOC_nic2Temp=new Sensor(),
			gpu1Temp=new Sensor(),gpu2Temp=new Sensor(),sasTemp=new Sensor(),hddTemp=new Sensor(),ssdTemp=new Sensor()
			;

	/* Function */
	@Override
	public int getSensorDisplayNumber()
	{
		// Equals the number of Sensor fields decoded in fromRaw: 56 slices of 12 bytes, at offsets
		// 0 through 660. It is also the largest row count toFormatedString can produce. The first
		// 53 sensors always emit a row, while the SAS, HDD and SSD rows appear only when their
		// reading is non-zero, so the table has between 53 and 56 lines.
		return 56;
	}

	/**
	 * Decodes raw into the 56 sensors as a flat run of equal 12-byte records with no gaps, so
	 * sensor n starts at 12*n. The last record (ssdTemp, n = 55) covers bytes 660 through 671, so
	 * raw must hold at least 672 bytes for every slice to come from real data. fromRaw itself does
	 * not check the length, so what a shorter array yields depends on ByteUtility.getBytes.
	 */
	@Override
	public void fromRaw(byte[] raw)
	{
		// The base class receives the same complete array. The sensor offsets below are literal
		// positions counted from index 0 of that array, not from a point after any base-class
		// header, so nothing the base class reads moves them.
		super.fromRaw(raw);
		// Each sensor field gets a new instance before decoding instead of reusing its current
		// object. No value from an earlier fromRaw call or from the field initialiser can carry
		// into the new reading, and any caller still holding the old Sensor reference keeps the
		// old data.
		this.cpu1Temp = new Sensor();
		// Offset 0, length 12: the first record. Every following sensor repeats this pattern with
		// the offset advanced by 12.
		this.cpu1Temp.fromRaw(ByteUtility.getBytes(raw, 0, 12));
		this.cpu2Temp = new Sensor();
		this.cpu2Temp.fromRaw(ByteUtility.getBytes(raw, 12, 12));
		this.pchTemp = new Sensor();
		// Example of the offset rule: pchTemp is the third field (n = 2), so its slice starts at 2
		// * 12 = 24.
		this.pchTemp.fromRaw(ByteUtility.getBytes(raw, 24, 12));
		this.systemTemp = new Sensor();
		this.systemTemp.fromRaw(ByteUtility.getBytes(raw, 36, 12));
		this.peripheralTemp = new Sensor();
		this.peripheralTemp.fromRaw(ByteUtility.getBytes(raw, 48, 12));
		this.inletTemp = new Sensor();
		this.inletTemp.fromRaw(ByteUtility.getBytes(raw, 60, 12));
		this.cpu1vrmINTemp = new Sensor();
		this.cpu1vrmINTemp.fromRaw(ByteUtility.getBytes(raw, 72, 12));
		this.cpu1vrmONTemp = new Sensor();
		this.cpu1vrmONTemp.fromRaw(ByteUtility.getBytes(raw, 84, 12));
		this.cpu1vrmHVTemp = new Sensor();
		this.cpu1vrmHVTemp.fromRaw(ByteUtility.getBytes(raw, 96, 12));
		this.cpu2vrmINTemp = new Sensor();
		this.cpu2vrmINTemp.fromRaw(ByteUtility.getBytes(raw, 108, 12));
		this.cpu2vrmONTemp = new Sensor();
		this.cpu2vrmONTemp.fromRaw(ByteUtility.getBytes(raw, 120, 12));
		this.cpu2vrmHVTemp = new Sensor();
		this.cpu2vrmHVTemp.fromRaw(ByteUtility.getBytes(raw, 132, 12));
		this.p1dimmADTemp = new Sensor();
		this.p1dimmADTemp.fromRaw(ByteUtility.getBytes(raw, 144, 12));
		this.p1dimmEHTemp = new Sensor();
		this.p1dimmEHTemp.fromRaw(ByteUtility.getBytes(raw, 156, 12));
		this.p2dimmADTemp = new Sensor();
		this.p2dimmADTemp.fromRaw(ByteUtility.getBytes(raw, 168, 12));
		this.p2dimmEHTemp = new Sensor();
		this.p2dimmEHTemp.fromRaw(ByteUtility.getBytes(raw, 180, 12));
		this.p1pmemADTemp = new Sensor();
		this.p1pmemADTemp.fromRaw(ByteUtility.getBytes(raw, 192, 12));
		this.p1pmemEHTemp = new Sensor();
		this.p1pmemEHTemp.fromRaw(ByteUtility.getBytes(raw, 204, 12));
		this.p2pmemADTemp = new Sensor();
		this.p2pmemADTemp.fromRaw(ByteUtility.getBytes(raw, 216, 12));
		this.p2pmemEHTemp = new Sensor();
		// The twentieth temperature record (n = 19) spans bytes 228 through 239 and closes the
		// block of board temperatures; the voltage records follow with no gap.
		this.p2pmemEHTemp.fromRaw(ByteUtility.getBytes(raw, 228, 12));

		// First voltage rail record: n = 20, so offset 20 * 12 = 240. Temperatures and voltages
		// are both decoded from 12-byte slices by Sensor.fromRaw; only toFormatedString treats
		// them differently.
		this.vCPU1vccIn = new Sensor();
		this.vCPU1vccIn.fromRaw(ByteUtility.getBytes(raw, 240, 12));
		this.vCPU1vccFAON = new Sensor();
		this.vCPU1vccFAON.fromRaw(ByteUtility.getBytes(raw, 252, 12));
		this.vCPU1vccHV = new Sensor();
		this.vCPU1vccHV.fromRaw(ByteUtility.getBytes(raw, 264, 12));
		this.vCPU2vccIn = new Sensor();
		this.vCPU2vccIn.fromRaw(ByteUtility.getBytes(raw, 276, 12));
		this.vCPU2vccFAON = new Sensor();
		this.vCPU2vccFAON.fromRaw(ByteUtility.getBytes(raw, 288, 12));
		this.vCPU2vccHV = new Sensor();
		this.vCPU2vccHV.fromRaw(ByteUtility.getBytes(raw, 300, 12));
		this.v12SB = new Sensor();
		this.v12SB.fromRaw(ByteUtility.getBytes(raw, 312, 12));
		this.v5 = new Sensor();
		this.v5.fromRaw(ByteUtility.getBytes(raw, 324, 12));
		this.v3P3 = new Sensor();
		this.v3P3.fromRaw(ByteUtility.getBytes(raw, 336, 12));
		this.vBAT = new Sensor();
		// vBAT is decoded like every other rail. Only its table row differs, showing a fixed
		// presence text and a filtered status instead of a voltage.
		this.vBAT.fromRaw(ByteUtility.getBytes(raw, 348, 12));
		this.v5SB = new Sensor();
		this.v5SB.fromRaw(ByteUtility.getBytes(raw, 360, 12));
		this.v3P3SB = new Sensor();
		this.v3P3SB.fromRaw(ByteUtility.getBytes(raw, 372, 12));
		this.p1v8 = new Sensor();
		this.p1v8.fromRaw(ByteUtility.getBytes(raw, 384, 12));
		this.pvnn = new Sensor();
		this.pvnn.fromRaw(ByteUtility.getBytes(raw, 396, 12));
		this.p1v05 = new Sensor();
		this.p1v05.fromRaw(ByteUtility.getBytes(raw, 408, 12));
		this.v2p5BMC = new Sensor();
		this.v2p5BMC.fromRaw(ByteUtility.getBytes(raw, 420, 12));
		this.v1p8BMC = new Sensor();
		this.v1p8BMC.fromRaw(ByteUtility.getBytes(raw, 432, 12));
		this.v1p2BMC = new Sensor();
		this.v1p2BMC.fromRaw(ByteUtility.getBytes(raw, 444, 12));
		this.v1BMC = new Sensor();
		this.v1BMC.fromRaw(ByteUtility.getBytes(raw, 456, 12));
		this.ov9MB = new Sensor();
		this.ov9MB.fromRaw(ByteUtility.getBytes(raw, 468, 12));
		this.v1P8LAN = new Sensor();
		this.v1P8LAN.fromRaw(ByteUtility.getBytes(raw, 480, 12));
		this.vCore = new Sensor();
		this.vCore.fromRaw(ByteUtility.getBytes(raw, 492, 12));
		this.pwr = new Sensor();
		// Power consumption (n = 42, offset 504) uses the same record format as the rails; the
		// table prints it in watts with no thresholds.
		this.pwr.fromRaw(ByteUtility.getBytes(raw, 504, 12));
		this.watchdog = new Sensor();
		// The watchdog record (n = 43, offset 516) is also parsed as an ordinary Sensor. Its
		// reading is later turned into text by getWatchDogStatus rather than by the sensor's own
		// conversion.
		this.watchdog.fromRaw(ByteUtility.getBytes(raw, 516, 12));
		this.hotswapTemp = new Sensor();
		this.hotswapTemp.fromRaw(ByteUtility.getBytes(raw, 528, 12));
		this.nicTemp = new Sensor();
		this.nicTemp.fromRaw(ByteUtility.getBytes(raw, 540, 12));
		this.m2ssd1Temp = new Sensor();
		this.m2ssd1Temp.fromRaw(ByteUtility.getBytes(raw, 552, 12));
		this.AOC_M2SSD1Temp = new Sensor();
		this.AOC_M2SSD1Temp.fromRaw(ByteUtility.getBytes(raw, 564, 12));
		this.u2ssdTemp = new Sensor();
		this.u2ssdTemp.fromRaw(ByteUtility.getBytes(raw, 576, 12));
		this.AOC_nic1Temp = new Sensor();
		this.AOC_nic1Temp.fromRaw(ByteUtility.getBytes(raw, 588, 12));
		this.AOC_nic2Temp = new Sensor();
		this.AOC_nic2Temp.fromRaw(ByteUtility.getBytes(raw, 600, 12));
		this.gpu1Temp = new Sensor();
		this.gpu1Temp.fromRaw(ByteUtility.getBytes(raw, 612, 12));
		this.gpu2Temp = new Sensor();
		this.gpu2Temp.fromRaw(ByteUtility.getBytes(raw, 624, 12));
		this.sasTemp = new Sensor();
		this.sasTemp.fromRaw(ByteUtility.getBytes(raw, 636, 12));
		this.hddTemp = new Sensor();
		this.hddTemp.fromRaw(ByteUtility.getBytes(raw, 648, 12));
		this.ssdTemp = new Sensor();		
		// Last record, n = 55: offset 660, ending at byte 671. A further sensor appended to the
		// layout would start at 672.
		this.ssdTemp.fromRaw(ByteUtility.getBytes(raw, 660, 12));
	}

	/**
	 * Builds a fixed-width text table with one row per sensor, in fromRaw order. Each row has five
	 * columns: status, label, current reading with unit, lower value and upper value. A sensor
	 * whose raw reading is exactly 0 is treated as absent: it prints as an all-N/A row, or for the
	 * last three sensors it is skipped. Temperature rows pass true to getStatusString and format
	 * min and max with getHumanReadingWithSign; voltage rows pass false and use getHumanReading
	 * for all three values.
	 */
	@Override
	public String toFormatedString()
	{
		// Collects all rows in order. Each row already ends with the newline from the format
		// pattern, so the buffer's content is returned as is.
		StringBuffer sb = new StringBuffer();
		
		// Every row uses the same pattern: left-justified columns padded to 15, 15, 12, 7 and 7
		// characters, joined by ' | ' with a leading and trailing space. Padding only sets a
		// minimum width, so a longer value widens its column and misaligns that row instead of
		// being cut. A raw reading of 0 is taken to mean no value: the row keeps its label and
		// shows N/A in the other four columns.
		if (this.cpu1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "CPU1 Temp", "N/A", "N/A", "N/A"));
		}
		else {
			// Temperature row: the current value comes from getHumanReading, while min and max go
			// through getHumanReadingWithSign. All three calls use the same Sensor instance, so
			// every value gets that sensor's own conversion. Each value gets a °C suffix with no
			// space, unlike the ' V' suffix on voltage rows.
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.cpu1Temp.getStatusString(true), 
				"CPU1 Temp",
				this.cpu1Temp.getHumanReading(this.cpu1Temp.reading) + "°C",
				this.cpu1Temp.getHumanReadingWithSign(this.cpu1Temp.min) + "°C",
				this.cpu1Temp.getHumanReadingWithSign(this.cpu1Temp.max) + "°C"));
		}
		
		// Each sensor block stands alone. The zero test for CPU2 does not depend on CPU1, so a
		// missing CPU2 still leaves the CPU1 row with its values.
		if (this.cpu2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "CPU2 Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.cpu2Temp.getStatusString(true), 
				"CPU2 Temp",
				this.cpu2Temp.getHumanReading(this.cpu2Temp.reading) + "°C",
				this.cpu2Temp.getHumanReadingWithSign(this.cpu2Temp.min) + "°C",
				this.cpu2Temp.getHumanReadingWithSign(this.cpu2Temp.max) + "°C"));
		}

		if (this.pchTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "PCH Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.pchTemp.getStatusString(true), 
				"PCH Temp",
				this.pchTemp.getHumanReading(this.pchTemp.reading) + "°C",
				this.pchTemp.getHumanReadingWithSign(this.pchTemp.min) + "°C",
				this.pchTemp.getHumanReadingWithSign(this.pchTemp.max) + "°C"));
		}

		if (this.systemTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "System Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.systemTemp.getStatusString(true), 
				"System Temp",
				this.systemTemp.getHumanReading(this.systemTemp.reading) + "°C",
				this.systemTemp.getHumanReadingWithSign(this.systemTemp.min) + "°C",
				this.systemTemp.getHumanReadingWithSign(this.systemTemp.max) + "°C"));
		}
		
		if (this.peripheralTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "Peripheral Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.peripheralTemp.getStatusString(true), 
				"Peripheral Temp",
				this.peripheralTemp.getHumanReading(this.peripheralTemp.reading) + "°C",
				this.peripheralTemp.getHumanReadingWithSign(this.peripheralTemp.min) + "°C",
				this.peripheralTemp.getHumanReadingWithSign(this.peripheralTemp.max) + "°C"));
		}
		
		if (this.inletTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "Inlet Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.inletTemp.getStatusString(true), 
				"Inlet Temp",
				this.inletTemp.getHumanReading(this.inletTemp.reading) + "°C",
				this.inletTemp.getHumanReadingWithSign(this.inletTemp.min) + "°C",
				this.inletTemp.getHumanReadingWithSign(this.inletTemp.max) + "°C"));
		}
		
		// 'CPU1_VRMIN Temp' is exactly 15 characters, the full width of the label column. A longer
		// label would push the remaining columns of this row to the right.
		if (this.cpu1vrmINTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "CPU1_VRMIN Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.cpu1vrmINTemp.getStatusString(true), 
				"CPU1_VRMIN Temp",
				this.cpu1vrmINTemp.getHumanReading(this.cpu1vrmINTemp.reading) + "°C",
				this.cpu1vrmINTemp.getHumanReadingWithSign(this.cpu1vrmINTemp.min) + "°C",
				this.cpu1vrmINTemp.getHumanReadingWithSign(this.cpu1vrmINTemp.max) + "°C"));
		}
		
		if (this.cpu1vrmONTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "CPU1_VRMON Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.cpu1vrmONTemp.getStatusString(true), 
				"CPU1_VRMON Temp",
				this.cpu1vrmONTemp.getHumanReading(this.cpu1vrmONTemp.reading) + "°C",
				this.cpu1vrmONTemp.getHumanReadingWithSign(this.cpu1vrmONTemp.min) + "°C",
				this.cpu1vrmONTemp.getHumanReadingWithSign(this.cpu1vrmONTemp.max) + "°C"));
		}
		
		if (this.cpu1vrmHVTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "CPU1_VRMHV Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.cpu1vrmHVTemp.getStatusString(true), 
				"CPU1_VRMHV Temp",
				this.cpu1vrmHVTemp.getHumanReading(this.cpu1vrmHVTemp.reading) + "°C",
				this.cpu1vrmHVTemp.getHumanReadingWithSign(this.cpu1vrmHVTemp.min) + "°C",
				this.cpu1vrmHVTemp.getHumanReadingWithSign(this.cpu1vrmHVTemp.max) + "°C"));
		}
		
		
		if (this.cpu2vrmINTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "CPU2_VRMIN Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.cpu2vrmINTemp.getStatusString(true), 
				"CPU2_VRMIN Temp",
				this.cpu2vrmINTemp.getHumanReading(this.cpu2vrmINTemp.reading) + "°C",
				this.cpu2vrmINTemp.getHumanReadingWithSign(this.cpu2vrmINTemp.min) + "°C",
				this.cpu2vrmINTemp.getHumanReadingWithSign(this.cpu2vrmINTemp.max) + "°C"));
		}
		
		if (this.cpu2vrmONTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "CPU2_VRMON Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.cpu2vrmONTemp.getStatusString(true), 
				"CPU2_VRMON Temp",
				this.cpu2vrmONTemp.getHumanReading(this.cpu2vrmONTemp.reading) + "°C",
				this.cpu2vrmONTemp.getHumanReadingWithSign(this.cpu2vrmONTemp.min) + "°C",
				this.cpu2vrmONTemp.getHumanReadingWithSign(this.cpu2vrmONTemp.max) + "°C"));
		}
		
		if (this.cpu2vrmHVTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "CPU2_VRMHV Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.cpu2vrmHVTemp.getStatusString(true), 
				"CPU2_VRMHV Temp",
				this.cpu2vrmHVTemp.getHumanReading(this.cpu2vrmHVTemp.reading) + "°C",
				this.cpu2vrmHVTemp.getHumanReadingWithSign(this.cpu2vrmHVTemp.min) + "°C",
				this.cpu2vrmHVTemp.getHumanReadingWithSign(this.cpu2vrmHVTemp.max) + "°C"));
		}
		
		// The '~' in labels such as 'P1_DIMMA~D Temp' is literal output text. These DIMM and PMEM
		// labels are also exactly 15 characters long.
		if (this.p1dimmADTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "P1_DIMMA~D Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.p1dimmADTemp.getStatusString(true), 
				"P1_DIMMA~D Temp",
				this.p1dimmADTemp.getHumanReading(this.p1dimmADTemp.reading) + "°C",
				this.p1dimmADTemp.getHumanReadingWithSign(this.p1dimmADTemp.min) + "°C",
				this.p1dimmADTemp.getHumanReadingWithSign(this.p1dimmADTemp.max) + "°C"));
		}
		
		if (this.p1dimmEHTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "P1_DIMME~H Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.p1dimmEHTemp.getStatusString(true), 
				"P1_DIMME~H Temp",
				this.p1dimmEHTemp.getHumanReading(this.p1dimmEHTemp.reading) + "°C",
				this.p1dimmEHTemp.getHumanReadingWithSign(this.p1dimmEHTemp.min) + "°C",
				this.p1dimmEHTemp.getHumanReadingWithSign(this.p1dimmEHTemp.max) + "°C"));
		}
		
		if (this.p2dimmADTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "P2_DIMMA~D Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.p2dimmADTemp.getStatusString(true), 
				"P2_DIMMA~D Temp",
				this.p2dimmADTemp.getHumanReading(this.p2dimmADTemp.reading) + "°C",
				this.p2dimmADTemp.getHumanReadingWithSign(this.p2dimmADTemp.min) + "°C",
				this.p2dimmADTemp.getHumanReadingWithSign(this.p2dimmADTemp.max) + "°C"));
		}
		
		if (this.p2dimmEHTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "P2_DIMME~H Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.p2dimmEHTemp.getStatusString(true), 
				"P2_DIMME~H Temp",
				this.p2dimmEHTemp.getHumanReading(this.p2dimmEHTemp.reading) + "°C",
				this.p2dimmEHTemp.getHumanReadingWithSign(this.p2dimmEHTemp.min) + "°C",
				this.p2dimmEHTemp.getHumanReadingWithSign(this.p2dimmEHTemp.max) + "°C"));
		}
		
		if (this.p1pmemADTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "P1_PMEMA~D Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.p1pmemADTemp.getStatusString(true), 
				"P1_PMEMA~D Temp",
				this.p1pmemADTemp.getHumanReading(this.p1pmemADTemp.reading) + "°C",
				this.p1pmemADTemp.getHumanReadingWithSign(this.p1pmemADTemp.min) + "°C",
				this.p1pmemADTemp.getHumanReadingWithSign(this.p1pmemADTemp.max) + "°C"));
		}
		
		if (this.p1pmemEHTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "P1_PMEME~H Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.p1pmemEHTemp.getStatusString(true), 
				"P1_PMEME~H Temp",
				this.p1pmemEHTemp.getHumanReading(this.p1pmemEHTemp.reading) + "°C",
				this.p1pmemEHTemp.getHumanReadingWithSign(this.p1pmemEHTemp.min) + "°C",
				this.p1pmemEHTemp.getHumanReadingWithSign(this.p1pmemEHTemp.max) + "°C"));
		}
		
		if (this.p2pmemADTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "P2_PMEMA~D Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.p2pmemADTemp.getStatusString(true), 
				"P2_PMEMA~D Temp",
				this.p2pmemADTemp.getHumanReading(this.p2pmemADTemp.reading) + "°C",
				this.p2pmemADTemp.getHumanReadingWithSign(this.p2pmemADTemp.min) + "°C",
				this.p2pmemADTemp.getHumanReadingWithSign(this.p2pmemADTemp.max) + "°C"));
		}
		
		if (this.p2pmemEHTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "P2_PMEME~H Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.p2pmemEHTemp.getStatusString(true), 
				"P2_PMEME~H Temp",
				this.p2pmemEHTemp.getHumanReading(this.p2pmemEHTemp.reading) + "°C",
				this.p2pmemEHTemp.getHumanReadingWithSign(this.p2pmemEHTemp.min) + "°C",
				this.p2pmemEHTemp.getHumanReadingWithSign(this.p2pmemEHTemp.max) + "°C"));
		}
		
		// Voltage rows start here. Unlike temperature rows, they pass false to getStatusString,
		// use getHumanReading for min and max as well as the reading, and append ' V' with a
		// separating space.
		if (this.vCPU1vccIn.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "CPU1_VCCIN", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.vCPU1vccIn.getStatusString(false), 
				"CPU1_VCCIN",
				this.vCPU1vccIn.getHumanReading(this.vCPU1vccIn.reading) + " V",
				this.vCPU1vccIn.getHumanReading(this.vCPU1vccIn.min) + " V",
				this.vCPU1vccIn.getHumanReading(this.vCPU1vccIn.max) + " V"));
		}
		
		if (this.vCPU1vccFAON.reading == 0) {
			// The label printed for vCPU1vccFAON is 'CPU1_VCCON', not a form of the field name;
			// match output rows to fields by this label. The CPU2 row below uses the same pattern.
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "CPU1_VCCON", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.vCPU1vccFAON.getStatusString(false), 
				"CPU1_VCCON",
				this.vCPU1vccFAON.getHumanReading(this.vCPU1vccFAON.reading) + " V",
				this.vCPU1vccFAON.getHumanReading(this.vCPU1vccFAON.min) + " V",
				this.vCPU1vccFAON.getHumanReading(this.vCPU1vccFAON.max) + " V"));
		}
		
		if (this.vCPU1vccHV.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "CPU1_VCCHV", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.vCPU1vccHV.getStatusString(false), 
				"CPU1_VCCHV",
				this.vCPU1vccHV.getHumanReading(this.vCPU1vccHV.reading) + " V",
				this.vCPU1vccHV.getHumanReading(this.vCPU1vccHV.min) + " V",
				this.vCPU1vccHV.getHumanReading(this.vCPU1vccHV.max) + " V"));
		}
		
		if (this.vCPU2vccIn.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "CPU2_VCCIN", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.vCPU2vccIn.getStatusString(false), 
				"CPU2_VCCIN",
				this.vCPU2vccIn.getHumanReading(this.vCPU2vccIn.reading) + " V",
				this.vCPU2vccIn.getHumanReading(this.vCPU2vccIn.min) + " V",
				this.vCPU2vccIn.getHumanReading(this.vCPU2vccIn.max) + " V"));
		}
		
		if (this.vCPU2vccFAON.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "CPU2_VCCON", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.vCPU2vccFAON.getStatusString(false), 
				"CPU2_VCCON",
				this.vCPU2vccFAON.getHumanReading(this.vCPU2vccFAON.reading) + " V",
				this.vCPU2vccFAON.getHumanReading(this.vCPU2vccFAON.min) + " V",
				this.vCPU2vccFAON.getHumanReading(this.vCPU2vccFAON.max) + " V"));
		}
		
		if (this.vCPU2vccHV.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "CPU2_VCCHV", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.vCPU2vccHV.getStatusString(false), 
				"CPU2_VCCHV",
				this.vCPU2vccHV.getHumanReading(this.vCPU2vccHV.reading) + " V",
				this.vCPU2vccHV.getHumanReading(this.vCPU2vccHV.min) + " V",
				this.vCPU2vccHV.getHumanReading(this.vCPU2vccHV.max) + " V"));
		}
		
		// The voltage in each board-rail label is fixed text. The printed value comes only from
		// the sensor's conversion of its reading.
		if (this.v12SB.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "MB 12VSB", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.v12SB.getStatusString(false), 
				"MB 12VSB",
				this.v12SB.getHumanReading(this.v12SB.reading) + " V",
				this.v12SB.getHumanReading(this.v12SB.min) + " V",
				this.v12SB.getHumanReading(this.v12SB.max) + " V"));
		}
		
		if (this.v5.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "MB 5VCC", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.v5.getStatusString(false), 
				"MB 5VCC",
				this.v5.getHumanReading(this.v5.reading) + " V",
				this.v5.getHumanReading(this.v5.min) + " V",
				this.v5.getHumanReading(this.v5.max) + " V"));
		}
		
		if (this.v3P3.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "MB 3.3VCC", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.v3P3.getStatusString(false), 
				"MB 3.3VCC",
				this.v3P3.getHumanReading(this.v3P3.reading) + " V",
				this.v3P3.getHumanReading(this.v3P3.min) + " V",
				this.v3P3.getHumanReading(this.v3P3.max) + " V"));
		}
		
		// A zero reading still gives VBAT the usual N/A row. Its populated row below reports
		// presence rather than a voltage.
		if (this.vBAT.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "VBAT", "N/A", "N/A", "N/A"));
		}
		else {
			// A status text containing 'Lower' anywhere is printed unchanged. Any other status
			// text, including one that names an upper threshold, is shown as 'Normal'. The reading
			// column holds the fixed word 'presence' and both threshold columns are N/A, so the
			// battery voltage itself never appears in the table.
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.vBAT.getStatusString(false).contains("Lower") ? this.vBAT.getStatusString(false) : "Normal", 
				"VBAT",
				"presence",
				"N/A",
				"N/A"));
		}
		
		if (this.v5SB.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "MB 5VSB", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.v5SB.getStatusString(false), 
				"MB 5VSB",
				this.v5SB.getHumanReading(this.v5SB.reading) + " V",
				this.v5SB.getHumanReading(this.v5SB.min) + " V",
				this.v5SB.getHumanReading(this.v5SB.max) + " V"));
		}
		
		if (this.v3P3SB.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "MB 3.3VSB", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.v3P3SB.getStatusString(false), 
				"MB 3.3VSB",
				this.v3P3SB.getHumanReading(this.v3P3SB.reading) + " V",
				this.v3P3SB.getHumanReading(this.v3P3SB.min) + " V",
				this.v3P3SB.getHumanReading(this.v3P3SB.max) + " V"));
		}
		
		if (this.p1v8.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "PCH 1.8V", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.p1v8.getStatusString(false), 
				"PCH 1.8V",
				this.p1v8.getHumanReading(this.p1v8.reading) + " V",
				this.p1v8.getHumanReading(this.p1v8.min) + " V",
				this.p1v8.getHumanReading(this.p1v8.max) + " V"));
		}
		
		if (this.pvnn.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "PCH VNN", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.pvnn.getStatusString(false), 
				"PCH VNN",
				this.pvnn.getHumanReading(this.pvnn.reading) + " V",
				this.pvnn.getHumanReading(this.pvnn.min) + " V",
				this.pvnn.getHumanReading(this.pvnn.max) + " V"));
		}
		
		if (this.p1v05.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "PCH 1.05V", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.p1v05.getStatusString(false), 
				"PCH 1.05V",
				this.p1v05.getHumanReading(this.p1v05.reading) + " V",
				this.p1v05.getHumanReading(this.p1v05.min) + " V",
				this.p1v05.getHumanReading(this.p1v05.max) + " V"));
		}
		
		// BMC rails use the same voltage row; a rail whose raw reading is 0 shows N/A in all value
		// columns.
		if (this.v2p5BMC.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "BMC 2.5V", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.v2p5BMC.getStatusString(false), 
				"BMC 2.5V",
				this.v2p5BMC.getHumanReading(this.v2p5BMC.reading) + " V",
				this.v2p5BMC.getHumanReading(this.v2p5BMC.min) + " V",
				this.v2p5BMC.getHumanReading(this.v2p5BMC.max) + " V"));
		}
		
		if (this.v1p8BMC.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "BMC 1.8V", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.v1p8BMC.getStatusString(false), 
				"BMC 1.8V",
				this.v1p8BMC.getHumanReading(this.v1p8BMC.reading) + " V",
				this.v1p8BMC.getHumanReading(this.v1p8BMC.min) + " V",
				this.v1p8BMC.getHumanReading(this.v1p8BMC.max) + " V"));
		}
		
		if (this.v1p2BMC.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "BMC 1.2V", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.v1p2BMC.getStatusString(false), 
				"BMC 1.2V",
				this.v1p2BMC.getHumanReading(this.v1p2BMC.reading) + " V",
				this.v1p2BMC.getHumanReading(this.v1p2BMC.min) + " V",
				this.v1p2BMC.getHumanReading(this.v1p2BMC.max) + " V"));
		}
		
		if (this.v1BMC.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "BMC 1.0V", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.v1BMC.getStatusString(false), 
				"BMC 1.0V",
				this.v1BMC.getHumanReading(this.v1BMC.reading) + " V",
				this.v1BMC.getHumanReading(this.v1BMC.min) + " V",
				this.v1BMC.getHumanReading(this.v1BMC.max) + " V"));
		}
		
		if (this.ov9MB.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "MB 0.9V", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.ov9MB.getStatusString(false), 
				"MB 0.9V",
				this.ov9MB.getHumanReading(this.ov9MB.reading) + " V",
				this.ov9MB.getHumanReading(this.ov9MB.min) + " V",
				this.ov9MB.getHumanReading(this.ov9MB.max) + " V"));
		}
		
		if (this.v1P8LAN.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "LAN 1.8V", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.v1P8LAN.getStatusString(false), 
				"LAN 1.8V",
				this.v1P8LAN.getHumanReading(this.v1P8LAN.reading) + " V",
				this.v1P8LAN.getHumanReading(this.v1P8LAN.min) + " V",
				this.v1P8LAN.getHumanReading(this.v1P8LAN.max) + " V"));
		}
		
		// vCore is printed under the label 'LAN VCore', directly after the LAN 1.8V row.
		if (this.vCore.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "LAN VCore", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.vCore.getStatusString(false), 
				"LAN VCore",
				this.vCore.getHumanReading(this.vCore.reading) + " V",
				this.vCore.getHumanReading(this.vCore.min) + " V",
				this.vCore.getHumanReading(this.vCore.max) + " V"));
		}
		
		// Power consumption shows no thresholds in this table.
		if (this.pwr.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "PW Consumption", "N/A", "N/A", "N/A"));
		}
		else {
			// Status is the constant 'Normal', whatever getStatusString would report. The reading
			// gets a ' W' suffix and min and max are N/A, so only the value itself is shown.
			// Example: a human reading of 250 prints as '250 W'.
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				"Normal", 
				"PW Consumption",
				this.pwr.getHumanReading(this.pwr.reading) + " W",
				"N/A",
				"N/A"));
		}
		// The watchdog uses the same zero test as the sensors. A raw reading of 0 yields an N/A
		// row and getWatchDogStatus is not called.
		if (this.watchdog.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "Watchdog", "N/A", "N/A", "N/A"));
		}
		else {
			// getWatchDogStatus is not defined in this class and is called without a qualifier or
			// static import, so it comes from the AbstractSBEntity hierarchy. It receives the raw
			// watchdog reading, and its text fills the 12-wide reading column. Status is fixed at
			// 'Normal' and both threshold columns are N/A.
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"Normal", 
					"Watchdog",
					getWatchDogStatus(this.watchdog.reading),
					"N/A",
					"N/A"));
		}
		
		// Rows after the watchdog return to the temperature format, with °C and signed thresholds.
		if (this.hotswapTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "Hotswap Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.hotswapTemp.getStatusString(true), 
				"Hotswap Temp",
				this.hotswapTemp.getHumanReading(this.hotswapTemp.reading) + "°C",
				this.hotswapTemp.getHumanReadingWithSign(this.hotswapTemp.min) + "°C",
				this.hotswapTemp.getHumanReadingWithSign(this.hotswapTemp.max) + "°C"));
		}
		if (this.nicTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "NIC Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
				this.nicTemp.getStatusString(true), 
				"NIC Temp",
				this.nicTemp.getHumanReading(this.nicTemp.reading) + "°C",
				this.nicTemp.getHumanReadingWithSign(this.nicTemp.min) + "°C",
				this.nicTemp.getHumanReadingWithSign(this.nicTemp.max) + "°C"));
		}
		if (this.m2ssd1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "M2_SSD1 Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					this.m2ssd1Temp.getStatusString(true), 
				"M2_SSD1 Temp",
				this.m2ssd1Temp.getHumanReading(this.m2ssd1Temp.reading) + "°C",
				this.m2ssd1Temp.getHumanReadingWithSign(this.m2ssd1Temp.min) + "°C",
				this.m2ssd1Temp.getHumanReadingWithSign(this.m2ssd1Temp.max) + "°C"));
		}
		// The AOC_ fields are used without 'this.'. They still resolve to the instance fields,
		// because no local variable or parameter here has the same name.
		if (this.AOC_M2SSD1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "AOC-M2SSD1 Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					AOC_M2SSD1Temp.getStatusString(true),
				"AOC-M2SSD1 Temp",
				AOC_M2SSD1Temp.getHumanReading(AOC_M2SSD1Temp.reading) + "°C",
				AOC_M2SSD1Temp.getHumanReadingWithSign(AOC_M2SSD1Temp.min) + "°C",
				AOC_M2SSD1Temp.getHumanReadingWithSign(AOC_M2SSD1Temp.max) + "°C"));
		}
		
		// u2ssdTemp is printed under the label 'NVMe_SSDA Temp'.
		if (this.u2ssdTemp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "NVMe_SSDA Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					this.u2ssdTemp.getStatusString(true),
					"NVMe_SSDA Temp",
					this.u2ssdTemp.getHumanReading(this.u2ssdTemp.reading) + "°C",
					this.u2ssdTemp.getHumanReadingWithSign(this.u2ssdTemp.min) + "°C",
					this.u2ssdTemp.getHumanReadingWithSign(this.u2ssdTemp.max) + "°C"));
		}
		
		if (AOC_nic1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "AOC-NIC1 Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					AOC_nic1Temp.getStatusString(true),
				"AOC-NIC1 Temp",
				AOC_nic1Temp.getHumanReading(AOC_nic1Temp.reading) + "°C",
				AOC_nic1Temp.getHumanReadingWithSign(AOC_nic1Temp.min) + "°C",
				AOC_nic1Temp.getHumanReadingWithSign(AOC_nic1Temp.max) + "°C"));
		}
		
		if (AOC_nic2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "AOC-NIC2 Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					AOC_nic2Temp.getStatusString(true),
				"AOC-NIC2 Temp",
				AOC_nic2Temp.getHumanReading(AOC_nic2Temp.reading) + "°C",
				AOC_nic2Temp.getHumanReadingWithSign(AOC_nic2Temp.min) + "°C",
				AOC_nic2Temp.getHumanReadingWithSign(AOC_nic2Temp.max) + "°C"));
		}
		
		// GPU rows are always emitted, as N/A when the reading is 0, unlike the storage rows that
		// follow.
		if (this.gpu1Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "GPU1 Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					this.gpu1Temp.getStatusString(true),
					"GPU1 Temp",
					this.gpu1Temp.getHumanReading(this.gpu1Temp.reading) + "°C",
					this.gpu1Temp.getHumanReadingWithSign(this.gpu1Temp.min) + "°C",
					this.gpu1Temp.getHumanReadingWithSign(this.gpu1Temp.max) + "°C"));
		}
		
		if (this.gpu2Temp.reading == 0) {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					"N/A", "GPU2 Temp", "N/A", "N/A", "N/A"));
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					this.gpu2Temp.getStatusString(true),
					"GPU2 Temp",
					this.gpu2Temp.getHumanReading(this.gpu2Temp.reading) + "°C",
					this.gpu2Temp.getHumanReadingWithSign(this.gpu2Temp.min) + "°C",
					this.gpu2Temp.getHumanReadingWithSign(this.gpu2Temp.max) + "°C"));
		}
		
		// For SAS, HDD and SSD the zero branch is empty, so a zero reading produces no row at all
		// instead of an N/A row. These three are the last rows, so dropping one never shifts the
		// position of any earlier row.
		if (this.sasTemp.reading == 0) {		
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					this.sasTemp.getStatusString(true),
					"SAS Temp",
					this.sasTemp.getHumanReading(this.sasTemp.reading) + "°C",
					this.sasTemp.getHumanReadingWithSign(this.sasTemp.min) + "°C",
					this.sasTemp.getHumanReadingWithSign(this.sasTemp.max) + "°C"));
		}
		
		// Same rule as the SAS row: a zero reading drops the HDD row, and a non-zero one gets a
		// normal temperature row.
		if (this.hddTemp.reading == 0) {		
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					this.hddTemp.getStatusString(true),
					"HDD Temp",
					this.hddTemp.getHumanReading(this.hddTemp.reading) + "°C",
					this.hddTemp.getHumanReadingWithSign(this.hddTemp.min) + "°C",
					this.hddTemp.getHumanReadingWithSign(this.hddTemp.max) + "°C"));
		}
		
		// SSD follows the same drop-on-zero rule and is the last possible row.
		if (this.ssdTemp.reading == 0) {		
		}
		else {
			sb.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
					this.ssdTemp.getStatusString(true),
					"SSD Temp",
					this.ssdTemp.getHumanReading(this.ssdTemp.reading) + "°C",
					this.ssdTemp.getHumanReadingWithSign(this.ssdTemp.min) + "°C",
					this.ssdTemp.getHumanReadingWithSign(this.ssdTemp.max) + "°C"));
		}
		
		// The returned table has no header line, and each row, including the last, ends with a
		// space followed by a newline.
		return sb.toString();
		
	}
}

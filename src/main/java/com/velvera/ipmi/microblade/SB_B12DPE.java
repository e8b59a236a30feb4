/*
 * Decodes a fixed-layout byte buffer for one blade board into named sensor objects and renders
 * them as a text table. fromRaw first gives the whole buffer to AbstractSBEntity, then cuts it
 * into 51 consecutive 12-byte slices and hands each to a freshly created Sensor in field order.
 * toFormatedString reads each Sensor's reading, min and max and writes one pipe-separated row per
 * displayed sensor: temperatures first, then voltages, power and watchdog. The public fields are
 * the only state the two methods share, so fromRaw has to run first for the table to reflect a
 * buffer.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * Each public Sensor field below maps to one 12-byte slot. Its offset is twelve times the field's
 * position in the declaration list, counting from zero. If a field is added, removed or moved, the
 * matching getBytes offset in fromRaw has to move with it.
 */
public class SB_B12DPE extends AbstractSBEntity{
	/**
	 * Slot 0 covers bytes 0 to 11. The initializer gives every field a non-null Sensor before
	 * fromRaw ever runs, so toFormatedString can read .reading without a null check.
	 */
	public Sensor cpu1Temp = new Sensor();
	public Sensor cpu2Temp = new Sensor();
	public Sensor pchTemp = new Sensor();
	public Sensor systemTemp = new Sensor();
	public Sensor peripheralTemp = new Sensor();
	/**
	 * Slot 5, at offset 5 × 12 = 60.
	 */
	public Sensor inletTemp = new Sensor();
	public Sensor cpu1vrmINTemp = new Sensor();
	public Sensor cpu1vrmIOTemp = new Sensor();
	public Sensor cpu2vrmINTemp = new Sensor();
	public Sensor cpu2vrmIOTemp = new Sensor();
	/**
	 * Slot 10, at offset 120; the four DIMM VRM slots together span bytes 120 to 167.
	 */
	public Sensor p1dimmABCDvrmTemp = new Sensor();
	public Sensor p1dimmEFGHvrmTemp = new Sensor();
	public Sensor p2dimmABCDvrmTemp = new Sensor();
	public Sensor p2dimmEFGHvrmTemp = new Sensor();
	/**
	 * Slot 14, at offset 168; the four DIMM slots span bytes 168 to 215.
	 */
	public Sensor p1dimmADTemp = new Sensor();
	public Sensor p1dimmEHTemp = new Sensor();
	public Sensor p2dimmADTemp = new Sensor();
	public Sensor p2dimmEHTemp = new Sensor();
	/**
	 * Slot 18, at offset 216; the four DCPM slots span bytes 216 to 263.
	 */
	public Sensor p1dcpmADTemp = new Sensor();
	public Sensor p1dcpmEHTemp = new Sensor();
	public Sensor p2dcpmADTemp = new Sensor();
	public Sensor p2dcpmEHTemp = new Sensor();
	/**
	 * Slot 22, at offset 264.
	 */
	public Sensor AOM_SASTemp = new Sensor();
	public Sensor hddTemp = new Sensor();
	public Sensor u2ssdTemp = new Sensor();
	public Sensor m2ssd1Temp = new Sensor();
	public Sensor gpu1Temp = new Sensor();
	public Sensor AOC_M2SSD1Temp = new Sensor();
	public Sensor AOC_nic1Temp = new Sensor();
	public Sensor nicTemp = new Sensor();
	public Sensor hotswapTemp = new Sensor();
	public Sensor PWRConnectorTemp = new Sensor();
	public Sensor FrontIOTemp = new Sensor();
	/**
	 * Slot 33, at offset 396. This is the first slot that toFormatedString prints with a volt
	 * unit.
	 */
	public Sensor v12SB = new Sensor();
	public Sensor v5 = new Sensor();
	public Sensor v3P3 = new Sensor();
	/**
	 * Slot 36, at offset 432. The table shows only a status and the word presence for this slot,
	 * never its value.
	 */
	public Sensor vBAT = new Sensor();
	public Sensor v5SB = new Sensor();
	public Sensor v3P3SB = new Sensor();
	public Sensor p1v8 = new Sensor();
	public Sensor pvnn = new Sensor();
	public Sensor p1v05 = new Sensor();
	public Sensor v2p5BMC = new Sensor();
	public Sensor v1p8BMC = new Sensor();
	public Sensor v1p2BMC = new Sensor();
	public Sensor v1BMC = new Sensor();
	/**
	 * Slot 46, at offset 552.
	 */
	public Sensor v1P2LAN = new Sensor();
	public Sensor v1P8LAN = new Sensor();
	public Sensor vCore = new Sensor();
	/**
	 * Slot 49, at offset 588. It is printed in watts with a fixed status.
	 */
	public Sensor pwr = new Sensor();
	/**
	 * Slot 50, at offset 600, ending at byte 611, so the whole layout covers 612 bytes.
	 */
	public Sensor watchdog = new Sensor();
	
	/**
	 * The parent receives the full, unsliced array before any slicing happens here.
	 */
	@Override
	public void fromRaw(byte[] raw) {
		// This runs first so that whatever the parent sets up from the buffer is in place before
		// the sensors are filled. The slice offsets below are counted from the start of raw, not
		// from any position the parent reached.
		super.fromRaw(raw);
		// Each field gets a new Sensor before parsing, so nothing from an earlier call carries
		// into this one. A Sensor reference taken before this call keeps its old values rather
		// than being overwritten.
		cpu1Temp = new Sensor();
		// The slice at offset 0, length 12, goes to this sensor's own fromRaw, which decodes
		// reading, min, max and status from it.
		cpu1Temp.fromRaw(ByteUtility.getBytes(raw, 0, 12));
		cpu2Temp = new Sensor();
		// Offsets step by 12: the second slice starts at 12, the third at 24, so slot n starts at
		// 12 × n.
		cpu2Temp.fromRaw(ByteUtility.getBytes(raw, 12, 12));
		pchTemp = new Sensor();
		pchTemp.fromRaw(ByteUtility.getBytes(raw, 24, 12));
		systemTemp = new Sensor();
		systemTemp.fromRaw(ByteUtility.getBytes(raw, 36, 12));
		peripheralTemp = new Sensor();
		peripheralTemp.fromRaw(ByteUtility.getBytes(raw, 48, 12));
		inletTemp = new Sensor();
		inletTemp.fromRaw(ByteUtility.getBytes(raw, 60, 12));
		cpu1vrmINTemp = new Sensor();
		// Slot 6: 6 × 12 = 72. The four VRM slices run from 72 up to byte 119.
		cpu1vrmINTemp.fromRaw(ByteUtility.getBytes(raw, 72, 12));
		cpu1vrmIOTemp = new Sensor();
		cpu1vrmIOTemp.fromRaw(ByteUtility.getBytes(raw, 84, 12));
		cpu2vrmINTemp = new Sensor();
		cpu2vrmINTemp.fromRaw(ByteUtility.getBytes(raw, 96, 12));
		cpu2vrmIOTemp = new Sensor();
		cpu2vrmIOTemp.fromRaw(ByteUtility.getBytes(raw, 108, 12));
		p1dimmABCDvrmTemp = new Sensor();
		p1dimmABCDvrmTemp.fromRaw(ByteUtility.getBytes(raw, 120, 12));
		p1dimmEFGHvrmTemp = new Sensor();
		p1dimmEFGHvrmTemp.fromRaw(ByteUtility.getBytes(raw, 132, 12));
		p2dimmABCDvrmTemp = new Sensor();
		p2dimmABCDvrmTemp.fromRaw(ByteUtility.getBytes(raw, 144, 12));
		p2dimmEFGHvrmTemp = new Sensor();
		// Slot 13 ends at byte 167; the DIMM group starts right after it at 168.
		p2dimmEFGHvrmTemp.fromRaw(ByteUtility.getBytes(raw, 156, 12));
		p1dimmADTemp = new Sensor();
		p1dimmADTemp.fromRaw(ByteUtility.getBytes(raw, 168, 12));
		p1dimmEHTemp = new Sensor();
		p1dimmEHTemp.fromRaw(ByteUtility.getBytes(raw, 180, 12));
		p2dimmADTemp = new Sensor();
		p2dimmADTemp.fromRaw(ByteUtility.getBytes(raw, 192, 12));
		p2dimmEHTemp = new Sensor();
		p2dimmEHTemp.fromRaw(ByteUtility.getBytes(raw, 204, 12));
		p1dcpmADTemp = new Sensor();
		p1dcpmADTemp.fromRaw(ByteUtility.getBytes(raw, 216, 12));
		p1dcpmEHTemp = new Sensor();
		p1dcpmEHTemp.fromRaw(ByteUtility.getBytes(raw, 228, 12));
		p2dcpmADTemp = new Sensor();
		p2dcpmADTemp.fromRaw(ByteUtility.getBytes(raw, 240, 12));
		p2dcpmEHTemp = new Sensor();
		// Slot 21, at 252, is the last DCPM slice and ends at byte 263.
		p2dcpmEHTemp.fromRaw(ByteUtility.getBytes(raw, 252, 12));
		AOM_SASTemp = new Sensor();
		AOM_SASTemp.fromRaw(ByteUtility.getBytes(raw, 264, 12));
		hddTemp = new Sensor();
		hddTemp.fromRaw(ByteUtility.getBytes(raw, 276, 12));
		u2ssdTemp = new Sensor();
		u2ssdTemp.fromRaw(ByteUtility.getBytes(raw, 288, 12));
		m2ssd1Temp = new Sensor();
		m2ssd1Temp.fromRaw(ByteUtility.getBytes(raw, 300, 12));
		gpu1Temp = new Sensor();
		gpu1Temp.fromRaw(ByteUtility.getBytes(raw, 312, 12));
		AOC_M2SSD1Temp = new Sensor();
		AOC_M2SSD1Temp.fromRaw(ByteUtility.getBytes(raw, 324, 12));
		AOC_nic1Temp = new Sensor();
		AOC_nic1Temp.fromRaw(ByteUtility.getBytes(raw, 336, 12));
		nicTemp = new Sensor();
		nicTemp.fromRaw(ByteUtility.getBytes(raw, 348, 12));
		hotswapTemp = new Sensor();
		hotswapTemp.fromRaw(ByteUtility.getBytes(raw, 360, 12));
		PWRConnectorTemp = new Sensor();
		PWRConnectorTemp.fromRaw(ByteUtility.getBytes(raw, 372, 12));
		FrontIOTemp = new Sensor();
		FrontIOTemp.fromRaw(ByteUtility.getBytes(raw, 384, 12));
		v12SB = new Sensor();
		// Slot 33 at 396 begins the values later printed as voltages. The parse order here follows
		// the field list, not the order of rows in the table.
		v12SB.fromRaw(ByteUtility.getBytes(raw, 396, 12));
		v5 = new Sensor();
		v5.fromRaw(ByteUtility.getBytes(raw, 408, 12));
		v3P3 = new Sensor();
		v3P3.fromRaw(ByteUtility.getBytes(raw, 420, 12));
		vBAT = new Sensor();
		// Slot 36 at 432.
		vBAT.fromRaw(ByteUtility.getBytes(raw, 432, 12));
		v5SB = new Sensor();
		v5SB.fromRaw(ByteUtility.getBytes(raw, 444, 12));
		v3P3SB = new Sensor();
		v3P3SB.fromRaw(ByteUtility.getBytes(raw, 456, 12));
		p1v8 = new Sensor();
		p1v8.fromRaw(ByteUtility.getBytes(raw, 468, 12));
		pvnn = new Sensor();
		pvnn.fromRaw(ByteUtility.getBytes(raw, 480, 12));
		p1v05 = new Sensor();
		p1v05.fromRaw(ByteUtility.getBytes(raw, 492, 12));
		v2p5BMC = new Sensor();
		v2p5BMC.fromRaw(ByteUtility.getBytes(raw, 504, 12));
		v1p8BMC = new Sensor();
		v1p8BMC.fromRaw(ByteUtility.getBytes(raw, 516, 12));
		v1p2BMC = new Sensor();
		v1p2BMC.fromRaw(ByteUtility.getBytes(raw, 528, 12));
		v1BMC = new Sensor();
		v1BMC.fromRaw(ByteUtility.getBytes(raw, 540, 12));
		v1P2LAN = new Sensor();
		v1P2LAN.fromRaw(ByteUtility.getBytes(raw, 552, 12));
		v1P8LAN = new Sensor();
		v1P8LAN.fromRaw(ByteUtility.getBytes(raw, 564, 12));
		vCore = new Sensor();
		vCore.fromRaw(ByteUtility.getBytes(raw, 576, 12));
		pwr = new Sensor();
		// Slot 49 at 588, the power value.
		pwr.fromRaw(ByteUtility.getBytes(raw, 588, 12));
		watchdog = new Sensor();
		// Final slice, bytes 600 to 611. No bytes of raw after index 611 are read by this method.
		watchdog.fromRaw(ByteUtility.getBytes(raw, 600, 12));
	}
	
	/**
	 * Builds the table one line per sensor. Each line is a single String.format with five
	 * left-aligned columns: status (15), label (15), reading (12), minimum (7) and maximum (7),
	 * separated by " | ".
	 */
	@Override
	public String toFormatedString() {
		// All rows go into one buffer, and no header line is written. Every row follows the same
		// rule: a raw reading of exactly 0 gives a row with only the label filled in and N/A in
		// the other four columns; otherwise the sensor's own status and formatted values are used.
		StringBuffer buffer = new StringBuffer();
		
		// TEMPERATURE
		if(cpu1Temp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU1 Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", cpu1Temp.getStatusString(true), "CPU1 Temp", cpu1Temp.getHumanReading(cpu1Temp.reading) + "°C", cpu1Temp.getHumanReadingWithSign(cpu1Temp.min) + "°C", cpu1Temp.getHumanReadingWithSign(cpu1Temp.max) + "°C"));
		
		// Temperature rows pass true to getStatusString. They format min and max with
		// getHumanReadingWithSign and the reading with getHumanReading, and all three values get
		// the °C suffix.
		if(cpu2Temp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU2 Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", cpu2Temp.getStatusString(true), "CPU2 Temp", cpu2Temp.getHumanReading(cpu2Temp.reading) + "°C", cpu2Temp.getHumanReadingWithSign(cpu2Temp.min) + "°C", cpu2Temp.getHumanReadingWithSign(cpu2Temp.max) + "°C"));
		
		if(pchTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "PCH Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", pchTemp.getStatusString(true), "PCH Temp", pchTemp.getHumanReading(pchTemp.reading) + "°C", pchTemp.getHumanReadingWithSign(pchTemp.min) + "°C", pchTemp.getHumanReadingWithSign(pchTemp.max) + "°C"));
		
		// Example: if systemTemp.reading is 0, the row is N/A padded to 15, then System Temp, then
		// N/A in the three value columns. Any nonzero raw reading, however small, takes the second
		// branch.
		if(systemTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "System Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", systemTemp.getStatusString(true), "System Temp", systemTemp.getHumanReading(systemTemp.reading) + "°C", systemTemp.getHumanReadingWithSign(systemTemp.min) + "°C", systemTemp.getHumanReadingWithSign(systemTemp.max) + "°C"));
		
		// "Peripheral Temp" is exactly 15 characters and fills its column. %-15s pads shorter text
		// but never truncates, so a longer label would push the later columns to the right.
		if(peripheralTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "Peripheral Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", peripheralTemp.getStatusString(true), "Peripheral Temp", peripheralTemp.getHumanReading(peripheralTemp.reading) + "°C", peripheralTemp.getHumanReadingWithSign(peripheralTemp.min) + "°C", peripheralTemp.getHumanReadingWithSign(peripheralTemp.max) + "°C"));
		
		if(inletTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "Inlet Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", inletTemp.getStatusString(true), "Inlet Temp", inletTemp.getHumanReading(inletTemp.reading) + "°C", inletTemp.getHumanReadingWithSign(inletTemp.min) + "°C", inletTemp.getHumanReadingWithSign(inletTemp.max) + "°C"));
		
		// "CPU1_VRMIN Temp" is also exactly 15 characters, at the column width.
		if(cpu1vrmINTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU1_VRMIN Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", cpu1vrmINTemp.getStatusString(true), "CPU1_VRMIN Temp", cpu1vrmINTemp.getHumanReading(cpu1vrmINTemp.reading) + "°C", cpu1vrmINTemp.getHumanReadingWithSign(cpu1vrmINTemp.min) + "°C", cpu1vrmINTemp.getHumanReadingWithSign(cpu1vrmINTemp.max) + "°C"));
		
		if(cpu1vrmIOTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU1_VRMIO Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", cpu1vrmIOTemp.getStatusString(true), "CPU1_VRMIO Temp", cpu1vrmIOTemp.getHumanReading(cpu1vrmIOTemp.reading) + "°C", cpu1vrmIOTemp.getHumanReadingWithSign(cpu1vrmIOTemp.min) + "°C", cpu1vrmIOTemp.getHumanReadingWithSign(cpu1vrmIOTemp.max) + "°C"));
		
		if(cpu2vrmINTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU2_VRMIN Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", cpu2vrmINTemp.getStatusString(true), "CPU2_VRMIN Temp", cpu2vrmINTemp.getHumanReading(cpu2vrmINTemp.reading) + "°C", cpu2vrmINTemp.getHumanReadingWithSign(cpu2vrmINTemp.min) + "°C", cpu2vrmINTemp.getHumanReadingWithSign(cpu2vrmINTemp.max) + "°C"));
		
		if(cpu2vrmIOTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "CPU2_VRMIO Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", cpu2vrmIOTemp.getStatusString(true), "CPU2_VRMIO Temp", cpu2vrmIOTemp.getHumanReading(cpu2vrmIOTemp.reading) + "°C", cpu2vrmIOTemp.getHumanReadingWithSign(cpu2vrmIOTemp.min) + "°C", cpu2vrmIOTemp.getHumanReadingWithSign(cpu2vrmIOTemp.max) + "°C"));
		
		// The label text differs from the field name; the row reads p1dimmABCDvrmTemp, which comes
		// from slot 10 at offset 120.
		if(p1dimmABCDvrmTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1_VRMABCD Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmABCDvrmTemp.getStatusString(true), "P1_VRMABCD Temp", p1dimmABCDvrmTemp.getHumanReading(p1dimmABCDvrmTemp.reading) + "°C", p1dimmABCDvrmTemp.getHumanReadingWithSign(p1dimmABCDvrmTemp.min) + "°C", p1dimmABCDvrmTemp.getHumanReadingWithSign(p1dimmABCDvrmTemp.max) + "°C"));
		
		if(p1dimmEFGHvrmTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1_VRMEFGH Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmEFGHvrmTemp.getStatusString(true), "P1_VRMEFGH Temp", p1dimmEFGHvrmTemp.getHumanReading(p1dimmEFGHvrmTemp.reading) + "°C", p1dimmEFGHvrmTemp.getHumanReadingWithSign(p1dimmEFGHvrmTemp.min) + "°C", p1dimmEFGHvrmTemp.getHumanReadingWithSign(p1dimmEFGHvrmTemp.max) + "°C"));
		
		if(p2dimmABCDvrmTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2_VRMABCD Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmABCDvrmTemp.getStatusString(true), "P2_VRMABCD Temp", p2dimmABCDvrmTemp.getHumanReading(p2dimmABCDvrmTemp.reading) + "°C", p2dimmABCDvrmTemp.getHumanReadingWithSign(p2dimmABCDvrmTemp.min) + "°C", p2dimmABCDvrmTemp.getHumanReadingWithSign(p2dimmABCDvrmTemp.max) + "°C"));
		
		if(p2dimmEFGHvrmTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2_VRMEFGH Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmEFGHvrmTemp.getStatusString(true), "P2_VRMEFGH Temp", p2dimmEFGHvrmTemp.getHumanReading(p2dimmEFGHvrmTemp.reading) + "°C", p2dimmEFGHvrmTemp.getHumanReadingWithSign(p2dimmEFGHvrmTemp.min) + "°C", p2dimmEFGHvrmTemp.getHumanReadingWithSign(p2dimmEFGHvrmTemp.max) + "°C"));
		
		// The tilde in the label is literal text; the row reads the slot at offset 168.
		if(p1dimmADTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1_DIMMA~D Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmADTemp.getStatusString(true), "P1_DIMMA~D Temp", p1dimmADTemp.getHumanReading(p1dimmADTemp.reading) + "°C", p1dimmADTemp.getHumanReadingWithSign(p1dimmADTemp.min) + "°C", p1dimmADTemp.getHumanReadingWithSign(p1dimmADTemp.max) + "°C"));
		
		if(p1dimmEHTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1_DIMME~H Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dimmEHTemp.getStatusString(true), "P1_DIMME~H Temp", p1dimmEHTemp.getHumanReading(p1dimmEHTemp.reading) + "°C", p1dimmEHTemp.getHumanReadingWithSign(p1dimmEHTemp.min) + "°C", p1dimmEHTemp.getHumanReadingWithSign(p1dimmEHTemp.max) + "°C"));
		
		if(p2dimmADTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2_DIMMA~D Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmADTemp.getStatusString(true), "P2_DIMMA~D Temp", p2dimmADTemp.getHumanReading(p2dimmADTemp.reading) + "°C", p2dimmADTemp.getHumanReadingWithSign(p2dimmADTemp.min) + "°C", p2dimmADTemp.getHumanReadingWithSign(p2dimmADTemp.max) + "°C"));
		
		if(p2dimmEHTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2_DIMME~H Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dimmEHTemp.getStatusString(true), "P2_DIMME~H Temp", p2dimmEHTemp.getHumanReading(p2dimmEHTemp.reading) + "°C", p2dimmEHTemp.getHumanReadingWithSign(p2dimmEHTemp.min) + "°C", p2dimmEHTemp.getHumanReadingWithSign(p2dimmEHTemp.max) + "°C"));
		
		// The DCPM rows, slots 18 to 21, are formatted the same way as the DIMM rows above them.
		if(p1dcpmADTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1_DCPMA~D Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dcpmADTemp.getStatusString(true), "P1_DCPMA~D Temp", p1dcpmADTemp.getHumanReading(p1dcpmADTemp.reading) + "°C", p1dcpmADTemp.getHumanReadingWithSign(p1dcpmADTemp.min) + "°C", p1dcpmADTemp.getHumanReadingWithSign(p1dcpmADTemp.max) + "°C"));
		
		if(p1dcpmEHTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P1_DCPME~H Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1dcpmEHTemp.getStatusString(true), "P1_DCPME~H Temp", p1dcpmEHTemp.getHumanReading(p1dcpmEHTemp.reading) + "°C", p1dcpmEHTemp.getHumanReadingWithSign(p1dcpmEHTemp.min) + "°C", p1dcpmEHTemp.getHumanReadingWithSign(p1dcpmEHTemp.max) + "°C"));
		
		if(p2dcpmADTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2_DCPMA~D Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dcpmADTemp.getStatusString(true), "P2_DCPMA~D Temp", p2dcpmADTemp.getHumanReading(p2dcpmADTemp.reading) + "°C", p2dcpmADTemp.getHumanReadingWithSign(p2dcpmADTemp.min) + "°C", p2dcpmADTemp.getHumanReadingWithSign(p2dcpmADTemp.max) + "°C"));
		
		if(p2dcpmEHTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "P2_DCPME~H Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p2dcpmEHTemp.getStatusString(true), "P2_DCPME~H Temp", p2dcpmEHTemp.getHumanReading(p2dcpmEHTemp.reading) + "°C", p2dcpmEHTemp.getHumanReadingWithSign(p2dcpmEHTemp.min) + "°C", p2dcpmEHTemp.getHumanReadingWithSign(p2dcpmEHTemp.max) + "°C"));
		
		// "AOM-SAS Temp" uses a hyphen, while the field name uses an underscore.
		if(AOM_SASTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "AOM-SAS Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", AOM_SASTemp.getStatusString(true), "AOM-SAS Temp", AOM_SASTemp.getHumanReading(AOM_SASTemp.reading) + "°C", AOM_SASTemp.getHumanReadingWithSign(AOM_SASTemp.min) + "°C", AOM_SASTemp.getHumanReadingWithSign(AOM_SASTemp.max) + "°C"));
		
		if(hddTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "HDD Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", hddTemp.getStatusString(true), "HDD Temp", hddTemp.getHumanReading(hddTemp.reading) + "°C", hddTemp.getHumanReadingWithSign(hddTemp.min) + "°C", hddTemp.getHumanReadingWithSign(hddTemp.max) + "°C"));
		
		// From here the row order departs from slot order. AOC-NIC1 (slot 28) is printed before
		// AOC-M2SSD1 (slot 27), and NIC (slot 29) before U2_SSD (slot 24).
		if(AOC_nic1Temp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "AOC-NIC1 Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", AOC_nic1Temp.getStatusString(true), "AOC-NIC1 Temp", AOC_nic1Temp.getHumanReading(AOC_nic1Temp.reading) + "°C", AOC_nic1Temp.getHumanReadingWithSign(AOC_nic1Temp.min) + "°C", AOC_nic1Temp.getHumanReadingWithSign(AOC_nic1Temp.max) + "°C"));
		
		if(AOC_M2SSD1Temp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "AOC-M2SSD1 Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", AOC_M2SSD1Temp.getStatusString(true), "AOC-M2SSD1 Temp", AOC_M2SSD1Temp.getHumanReading(AOC_M2SSD1Temp.reading) + "°C", AOC_M2SSD1Temp.getHumanReadingWithSign(AOC_M2SSD1Temp.min) + "°C", AOC_M2SSD1Temp.getHumanReadingWithSign(AOC_M2SSD1Temp.max) + "°C"));
		
		if(nicTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "NIC Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", nicTemp.getStatusString(true), "NIC Temp", nicTemp.getHumanReading(nicTemp.reading) + "°C", nicTemp.getHumanReadingWithSign(nicTemp.min) + "°C", nicTemp.getHumanReadingWithSign(nicTemp.max) + "°C"));
		
		// Changing the order of these blocks changes only the table layout; it does not change
		// which bytes each sensor was parsed from.
		if(u2ssdTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "U2_SSD Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", u2ssdTemp.getStatusString(true), "U2_SSD Temp", u2ssdTemp.getHumanReading(u2ssdTemp.reading) + "°C", u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.min) + "°C", u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.max) + "°C"));
		
		if(m2ssd1Temp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "M2_SSD1 Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", m2ssd1Temp.getStatusString(true), "M2_SSD1 Temp", m2ssd1Temp.getHumanReading(m2ssd1Temp.reading) + "°C", m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.min) + "°C", m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.max) + "°C"));
		
		if(hotswapTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "Hotswap Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", hotswapTemp.getStatusString(true), "Hotswap Temp", hotswapTemp.getHumanReading(hotswapTemp.reading) + "°C", hotswapTemp.getHumanReadingWithSign(hotswapTemp.min) + "°C", hotswapTemp.getHumanReadingWithSign(hotswapTemp.max) + "°C"));
		
		// The label "PWConn Temp" is for field PWRConnectorTemp. This is the last temperature row
		// before the voltage section.
		if(PWRConnectorTemp.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "PWConn Temp", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", PWRConnectorTemp.getStatusString(true), "PWConn Temp", PWRConnectorTemp.getHumanReading(PWRConnectorTemp.reading) + "°C", PWRConnectorTemp.getHumanReadingWithSign(PWRConnectorTemp.min) + "°C", PWRConnectorTemp.getHumanReadingWithSign(PWRConnectorTemp.max) + "°C"));
		
		
		// VOLTAGE
		if(v12SB.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "12VSB", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v12SB.getStatusString(false), "12VSB", v12SB.getHumanReading(v12SB.reading) + " V", v12SB.getHumanReading(v12SB.min) + " V", v12SB.getHumanReading(v12SB.max) + " V"));
		
		// Voltage rows pass false to getStatusString. They use getHumanReading for reading, min
		// and max alike, each followed by " V", so min and max do not go through the sign-aware
		// formatter that the temperature rows use.
		if(v5.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "5VCC", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v5.getStatusString(false), "5VCC", v5.getHumanReading(v5.reading) + " V", v5.getHumanReading(v5.min) + " V", v5.getHumanReading(v5.max) + " V"));
		
		// Same pattern as 5VCC: status, label, then three values in volts.
		if(v3P3.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "3.3VCC", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v3P3.getStatusString(false), "3.3VCC", v3P3.getHumanReading(v3P3.reading) + " V", v3P3.getHumanReading(v3P3.min) + " V", v3P3.getHumanReading(v3P3.max) + " V"));
		
		// For VBAT, a nonzero reading never prints a number. The status column keeps the sensor's
		// status text only when it contains "Lower" and shows "Normal" otherwise, and the reading
		// column holds the literal word presence. getStatusString(false) is called twice on that
		// path, once for the test and once for the output.
		if(vBAT.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "VBAT", "N/A", "N/A", "N/A"));
		else 
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
					vBAT.getStatusString(false).contains("Lower") ? vBAT.getStatusString(false) : "Normal", 
					"VBAT", "presence", "N/A", "N/A"));
		
		// 1.2V_LAN (slot 46) follows VBAT (slot 36) directly, because voltage rows are ordered
		// independently of their byte offsets.
		if(v1P2LAN.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "1.2V_LAN", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v1P2LAN.getStatusString(false), "1.2V_LAN", v1P2LAN.getHumanReading(v1P2LAN.reading) + " V", v1P2LAN.getHumanReading(v1P2LAN.min) + " V", v1P2LAN.getHumanReading(v1P2LAN.max) + " V"));
		
		if(v1P8LAN.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "1.8V_LAN", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v1P8LAN.getStatusString(false), "1.8V_LAN", v1P8LAN.getHumanReading(v1P8LAN.reading) + " V", v1P8LAN.getHumanReading(v1P8LAN.min) + " V", v1P8LAN.getHumanReading(v1P8LAN.max) + " V"));
		
		// This reads v1p8BMC from slot 43 at offset 516.
		if(v1p8BMC.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "1.8V BMC", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v1p8BMC.getStatusString(false), "1.8V BMC", v1p8BMC.getHumanReading(v1p8BMC.reading) + " V", v1p8BMC.getHumanReading(v1p8BMC.min) + " V", v1p8BMC.getHumanReading(v1p8BMC.max) + " V"));
		
		// VCore comes from slot 48 at offset 576, yet it is printed between two BMC rows.
		if(vCore.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "VCore", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", vCore.getStatusString(false), "VCore", vCore.getHumanReading(vCore.reading) + " V", vCore.getHumanReading(vCore.min) + " V", vCore.getHumanReading(vCore.max) + " V"));
		
		// This reads v2p5BMC from slot 42 at offset 504.
		if(v2p5BMC.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "2.5V BMC", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v2p5BMC.getStatusString(false), "2.5V BMC", v2p5BMC.getHumanReading(v2p5BMC.reading) + " V", v2p5BMC.getHumanReading(v2p5BMC.min) + " V", v2p5BMC.getHumanReading(v2p5BMC.max) + " V"));
		
		// 5VSB (slot 37) and 3.3VSB (slot 38) are printed after the BMC and core rows even though
		// their offsets come earlier.
		if(v5SB.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "5VSB", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v5SB.getStatusString(false), "5VSB", v5SB.getHumanReading(v5SB.reading) + " V", v5SB.getHumanReading(v5SB.min) + " V", v5SB.getHumanReading(v5SB.max) + " V"));
		
		if(v3P3SB.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "3.3VSB", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v3P3SB.getStatusString(false), "3.3VSB", v3P3SB.getHumanReading(v3P3SB.reading) + " V", v3P3SB.getHumanReading(v3P3SB.min) + " V", v3P3SB.getHumanReading(v3P3SB.max) + " V"));
		
		// This reads v1p2BMC from slot 44 at offset 528.
		if(v1p2BMC.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "1.2V BMC", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v1p2BMC.getStatusString(false), "1.2V BMC", v1p2BMC.getHumanReading(v1p2BMC.reading) + " V", v1p2BMC.getHumanReading(v1p2BMC.min) + " V", v1p2BMC.getHumanReading(v1p2BMC.max) + " V"));
		
		// The label "1.0V BMC" is for field v1BMC, slot 45 at offset 540.
		if(v1BMC.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "1.0V BMC", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", v1BMC.getStatusString(false), "1.0V BMC", v1BMC.getHumanReading(v1BMC.reading) + " V", v1BMC.getHumanReading(v1BMC.min) + " V", v1BMC.getHumanReading(v1BMC.max) + " V"));
		
		// p1v8 is labelled "1.8V PCH". Together with VNN PCH and 1.05V PCH it closes the voltage
		// section.
		if(p1v8.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "1.8V PCH", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1v8.getStatusString(false), "1.8V PCH", p1v8.getHumanReading(p1v8.reading) + " V", p1v8.getHumanReading(p1v8.min) + " V", p1v8.getHumanReading(p1v8.max) + " V"));
		
		// This reads pvnn from slot 40 at offset 480.
		if(pvnn.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "VNN PCH", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", pvnn.getStatusString(false), "VNN PCH", pvnn.getHumanReading(pvnn.reading) + " V", pvnn.getHumanReading(pvnn.min) + " V", pvnn.getHumanReading(pvnn.max) + " V"));
		
		// This reads p1v05 from slot 41 at offset 492.
		if(p1v05.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "1.05V PCH", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", p1v05.getStatusString(false), "1.05V PCH", p1v05.getHumanReading(p1v05.reading) + " V", p1v05.getHumanReading(p1v05.min) + " V", p1v05.getHumanReading(p1v05.max) + " V"));
		
		// The power row uses only the reading. Its status is the constant "Normal" whatever the
		// sensor reports, the value takes a " W" suffix, and min and max are always N/A.
		if(pwr.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "PW Consumption", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "Normal", "PW Consumption", pwr.getHumanReading(pwr.reading) + " W", "N/A", "N/A"));
		
		// The watchdog row shows "Normal" and puts the text returned by getWatchDogStatus for the
		// raw reading into the reading column. That method comes from the parent class, since this
		// class declares none.
		if(watchdog.reading == 0)
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "N/A", "Watchdog", "N/A", "N/A", "N/A"));
		else
			buffer.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", "Normal", "Watchdog", getWatchDogStatus(watchdog.reading), "N/A", "N/A"));
		
		// Every row, including the watchdog row, ends with "\n", so the returned text ends with a
		// newline.
		return buffer.toString();
	}

	/**
	 * A count reported to callers. It is the constant 51, which equals the number of 12-byte slots
	 * fromRaw decodes, and it does not depend on parsed data.
	 */
	@Override
	public int getSensorDisplayNumber() {
		return 51;
	}

}

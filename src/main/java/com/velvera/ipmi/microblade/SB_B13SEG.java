/*
 * Decodes a flat byte block of 54 twelve-byte sensor records into named Sensor fields and renders
 * them as a text table, one row per sensor. fromRaw first hands the whole array to the superclass,
 * then cuts it into consecutive 12-byte slices, each parsed by a fresh Sensor, so the field order
 * is the byte order. toFormatedString walks the sensors in that same order and formats each row
 * through the shared formatTemplate. Temperatures are shown in °C, rails in V and power in W, and
 * a few rows use their own status rules. A zero reading marks a sensor as absent: the core sensors
 * then print an N/A row, while the optional and add-on sensors print nothing.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * The sensor fields are public and swapped for new objects on every fromRaw call, so a caller that
 * keeps a reference to a Sensor from an earlier parse still sees the old values.
 */
public class SB_B13SEG extends AbstractSBEntity  {
	
	/**
	 * The initializers make every field non-null from construction, so toFormatedString can
	 * dereference each one even before fromRaw has run. cpuTemp is record 0 and takes bytes 0 to
	 * 11.
	 */
	public Sensor cpuTemp				= new Sensor();	
	public Sensor pchTemp				= new Sensor();	
	public Sensor systemTemp			= new Sensor();	
	public Sensor peripheralTemp		= new Sensor();	
	public Sensor inletTemp				= new Sensor();
	public Sensor cpuvrmInTemp			= new Sensor();
	public Sensor cpuvrmOnTemp			= new Sensor();
	public Sensor cpuvrmHVTemp			= new Sensor();
	public Sensor dimmADTemp			= new Sensor();
	public Sensor dimmEHTemp			= new Sensor();
	/**
	 * The PMEM temperatures sit at records 10 and 11 (offsets 120 and 132). Like the DIMM pair
	 * before them, they always produce a row, either data or N/A.
	 */
	public Sensor pmemADTemp			= new Sensor();
	public Sensor pmemEHTemp			= new Sensor();
	/**
	 * aomSASTemp and hddTemp, at records 12 and 13, are the first sensors whose row is dropped
	 * entirely when the reading is zero.
	 */
	public Sensor aomSASTemp			= new Sensor();
	public Sensor hddTemp				= new Sensor();
	public Sensor u2ssdTemp				= new Sensor();
	public Sensor m2ssd1Temp			= new Sensor();
	public Sensor m2ssd2Temp			= new Sensor();
	/**
	 * Both GPU temperatures (records 17 and 18) are optional rows. They only appear when the
	 * reading is non-zero.
	 */
	public Sensor gpu1Temp				= new Sensor();
	public Sensor gpu2Temp				= new Sensor();
	public Sensor aocM2SSD1Temp			= new Sensor();
	public Sensor aocNic1Temp			= new Sensor();
	public Sensor nicTemp				= new Sensor();
	public Sensor hotSwapTemp			= new Sensor();
	/**
	 * The CPU rail voltages begin at record 23 (offset 276). From here through vcore, rows use
	 * volt units and the non-temperature status form.
	 */
	public Sensor vcpu1VCCIn			= new Sensor();
	public Sensor vcpu1VCCON			= new Sensor();
	public Sensor vcpu1VCCHV			= new Sensor();
	public Sensor vcpu1VCCFIV			= new Sensor();
	public Sensor vcpu1VCCEHV			= new Sensor();
	public Sensor v12sb					= new Sensor();
	public Sensor v12					= new Sensor();
	public Sensor v3P3					= new Sensor();
	/**
	 * vBAT is printed as a presence row rather than as a voltage. Only its status and the zero or
	 * non-zero state of its reading affect the output.
	 */
	public Sensor vBAT					= new Sensor();
	public Sensor v5sb					= new Sensor();
	public Sensor v3P3sb				= new Sensor();
	public Sensor p1v8					= new Sensor();
	public Sensor pvnn					= new Sensor();
	public Sensor p1v05					= new Sensor();
	public Sensor v2p5BMC				= new Sensor();
	public Sensor v1p8BMC				= new Sensor();
	public Sensor v1p2BMC				= new Sensor();
	public Sensor v1BMC					= new Sensor();
	public Sensor v1p2LAN				= new Sensor();
	public Sensor v1p8LAN				= new Sensor();
	public Sensor vcore					= new Sensor();
	/**
	 * The pwr reading is shown in watts. Its status column is fixed at "Normal" and it shows no
	 * limits.
	 */
	public Sensor pwr					= new Sensor();
	/**
	 * The watchdog reading, record 45 at offset 540, is turned into text by getWatchDogStatus
	 * instead of by a Sensor method.
	 */
	public Sensor watchdog				= new Sensor();
	/**
	 * The fields from here to the end, records 46 to 53, come after watchdog in the byte layout
	 * even though they are temperatures. All of them are omitted from the table when their reading
	 * is zero.
	 */
	public Sensor aocM2SSD2Temp			= new Sensor();
	public Sensor aocAIOM1Temp			= new Sensor();
	public Sensor aocNic2Temp			= new Sensor();
	public Sensor aocSas2Temp			= new Sensor();
	public Sensor aocSSD1Temp			= new Sensor();
	public Sensor aocSSD2Temp			= new Sensor();
	/**
	 * The two SSD status records are the last two slices. Their reading is treated as a status
	 * code, not a measurement.
	 */
	public Sensor aocSSD1Status			= new Sensor();
	public Sensor aocSSD2Status			= new Sensor();

	
	/* (non-Javadoc)
	 * @see com.velvera.ipmi.microblade.AbstractSBEntity#fromRaw(byte[])
	 */
	@Override
	public void fromRaw(byte[] bs) {
		// Runs the superclass decoding on the full array first. The slices below also start at
		// offset 0, so both read the same leading bytes.
		super.fromRaw(bs);
		
		// each sensor occupies 12 bytes
		cpuTemp = new Sensor();
		// Record k starts at offset 12 * k. For example, index 5 (cpuvrmInTemp) starts at 60, and
		// index 45 (watchdog) starts at 540.
		cpuTemp.fromRaw(ByteUtility.getBytes(bs, 0, 12));
		pchTemp = new Sensor();
		// Each slice is handed to Sensor.fromRaw as its own 12-byte array, so each Sensor parses
		// its fields relative to index 0 of its slice.
		pchTemp.fromRaw(ByteUtility.getBytes(bs, 12, 12));
		systemTemp = new Sensor();
		systemTemp.fromRaw(ByteUtility.getBytes(bs, 24, 12));
		peripheralTemp = new Sensor();
		peripheralTemp.fromRaw(ByteUtility.getBytes(bs, 36, 12));
		inletTemp = new Sensor();
		inletTemp.fromRaw(ByteUtility.getBytes(bs, 48, 12));
		cpuvrmInTemp = new Sensor();
		cpuvrmInTemp.fromRaw(ByteUtility.getBytes(bs, 60, 12));
		cpuvrmOnTemp = new Sensor();
		cpuvrmOnTemp.fromRaw(ByteUtility.getBytes(bs, 72, 12));
		cpuvrmHVTemp = new Sensor();
		cpuvrmHVTemp.fromRaw(ByteUtility.getBytes(bs, 84, 12));
		dimmADTemp = new Sensor();
		dimmADTemp.fromRaw(ByteUtility.getBytes(bs, 96, 12));
		dimmEHTemp = new Sensor();
		dimmEHTemp.fromRaw(ByteUtility.getBytes(bs, 108, 12));
		pmemADTemp = new Sensor();
		pmemADTemp.fromRaw(ByteUtility.getBytes(bs, 120, 12));
		pmemEHTemp = new Sensor();
		pmemEHTemp.fromRaw(ByteUtility.getBytes(bs, 132, 12));
		aomSASTemp = new Sensor();
		aomSASTemp.fromRaw(ByteUtility.getBytes(bs, 144, 12));
		hddTemp = new Sensor();
		hddTemp.fromRaw(ByteUtility.getBytes(bs, 156, 12));
		u2ssdTemp = new Sensor();
		u2ssdTemp.fromRaw(ByteUtility.getBytes(bs, 168, 12));
		m2ssd1Temp = new Sensor();
		m2ssd1Temp.fromRaw(ByteUtility.getBytes(bs, 180, 12));
		m2ssd2Temp = new Sensor();
		m2ssd2Temp.fromRaw(ByteUtility.getBytes(bs, 192, 12));
		gpu1Temp = new Sensor();
		gpu1Temp.fromRaw(ByteUtility.getBytes(bs, 204, 12));
		gpu2Temp = new Sensor();
		gpu2Temp.fromRaw(ByteUtility.getBytes(bs, 216, 12));
		aocM2SSD1Temp = new Sensor();
		aocM2SSD1Temp.fromRaw(ByteUtility.getBytes(bs, 228, 12));
		aocNic1Temp = new Sensor();
		aocNic1Temp.fromRaw(ByteUtility.getBytes(bs, 240, 12));
		nicTemp = new Sensor();
		nicTemp.fromRaw(ByteUtility.getBytes(bs, 252, 12));
		hotSwapTemp = new Sensor();
		// hotSwapTemp is record 22 (22 * 12 = 264). It is the last temperature before the voltage
		// block that starts at 276.
		hotSwapTemp.fromRaw(ByteUtility.getBytes(bs, 264, 12));
		vcpu1VCCIn = new Sensor();
		vcpu1VCCIn.fromRaw(ByteUtility.getBytes(bs, 276, 12));
		vcpu1VCCON = new Sensor();
		vcpu1VCCON.fromRaw(ByteUtility.getBytes(bs, 288, 12));
		vcpu1VCCHV = new Sensor();
		vcpu1VCCHV.fromRaw(ByteUtility.getBytes(bs, 300, 12));
		vcpu1VCCFIV = new Sensor();
		vcpu1VCCFIV.fromRaw(ByteUtility.getBytes(bs, 312, 12));
		vcpu1VCCEHV = new Sensor();
		vcpu1VCCEHV.fromRaw(ByteUtility.getBytes(bs, 324, 12));
		v12sb = new Sensor();
		v12sb.fromRaw(ByteUtility.getBytes(bs, 336, 12));
		v12 = new Sensor();
		v12.fromRaw(ByteUtility.getBytes(bs, 348, 12));
		v3P3 = new Sensor();
		v3P3.fromRaw(ByteUtility.getBytes(bs, 360, 12));
		vBAT = new Sensor();
		vBAT.fromRaw(ByteUtility.getBytes(bs, 372, 12));
		v5sb = new Sensor();
		v5sb.fromRaw(ByteUtility.getBytes(bs, 384, 12));
		v3P3sb = new Sensor();
		v3P3sb.fromRaw(ByteUtility.getBytes(bs, 396, 12));
		p1v8 = new Sensor();
		p1v8.fromRaw(ByteUtility.getBytes(bs, 408, 12));
		pvnn = new Sensor();
		pvnn.fromRaw(ByteUtility.getBytes(bs, 420, 12));
		p1v05 = new Sensor();
		// p1v05 at 432 is record 36, the last of the three PCH rails (records 34 to 36).
		p1v05.fromRaw(ByteUtility.getBytes(bs, 432, 12));
		v2p5BMC = new Sensor();
		v2p5BMC.fromRaw(ByteUtility.getBytes(bs, 444, 12));
		v1p8BMC = new Sensor();
		v1p8BMC.fromRaw(ByteUtility.getBytes(bs, 456, 12));
		v1p2BMC = new Sensor();
		v1p2BMC.fromRaw(ByteUtility.getBytes(bs, 468, 12));
		v1BMC = new Sensor();
		v1BMC.fromRaw(ByteUtility.getBytes(bs, 480, 12));
		v1p2LAN = new Sensor();
		v1p2LAN.fromRaw(ByteUtility.getBytes(bs, 492, 12));
		v1p8LAN = new Sensor();
		v1p8LAN.fromRaw(ByteUtility.getBytes(bs, 504, 12));
		vcore = new Sensor();
		vcore.fromRaw(ByteUtility.getBytes(bs, 516, 12));
		pwr = new Sensor();
		pwr.fromRaw(ByteUtility.getBytes(bs, 528, 12));
		watchdog = new Sensor();
		// Record 45 = 45 * 12 = 540. The order of these calls must match the record order in the
		// byte block. Moving one line would swap what two fields hold.
		watchdog.fromRaw(ByteUtility.getBytes(bs, 540, 12));
		aocM2SSD2Temp = new Sensor();
		aocM2SSD2Temp.fromRaw(ByteUtility.getBytes(bs, 552, 12));
		aocAIOM1Temp = new Sensor();
		aocAIOM1Temp.fromRaw(ByteUtility.getBytes(bs, 564, 12));
		aocNic2Temp = new Sensor();
		aocNic2Temp.fromRaw(ByteUtility.getBytes(bs, 576, 12));
		aocSas2Temp = new Sensor();
		aocSas2Temp.fromRaw(ByteUtility.getBytes(bs, 588, 12));
		aocSSD1Temp = new Sensor();
		aocSSD1Temp.fromRaw(ByteUtility.getBytes(bs, 600, 12));
		aocSSD2Temp = new Sensor();
		aocSSD2Temp.fromRaw(ByteUtility.getBytes(bs, 612, 12));
		aocSSD1Status = new Sensor();
		aocSSD1Status.fromRaw(ByteUtility.getBytes(bs, 624, 12));
		aocSSD2Status = new Sensor();
		// The final slice covers bytes 636 to 647. The 54 records therefore span 648 bytes from
		// the start of the array.
		aocSSD2Status.fromRaw(ByteUtility.getBytes(bs, 636, 12));
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.velvera.ipmi.microblade.AbstractSBEntity#toFormatedString()
	 */
	@Override
	public String toFormatedString() {
		// Each branch below appends exactly one formatted row or nothing. The table order
		// therefore follows the same order as the byte layout.
		StringBuffer sb = new StringBuffer();
		
 
		// A reading of zero is taken as "sensor not present". For core sensors like this one, a
		// placeholder row with N/A in every column except the label keeps the row in the table.
		if(cpuTemp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","CPU Temp", "N/A", "N/A", "N/A"));
		}else{
			// The five arguments fill status, label, reading, minimum and maximum, in that order.
			// Temperatures pass true to getStatusString. The current reading goes through
			// getHumanReading, while the limits go through getHumanReadingWithSign, and each value
			// gets the °C suffix with no space.
			sb.append(String.format(formatTemplate,
					cpuTemp.getStatusString(true),
					"CPU Temp",
					cpuTemp.getHumanReading(cpuTemp.reading) + "°C",
					cpuTemp.getHumanReadingWithSign(cpuTemp.min) + "°C",
					cpuTemp.getHumanReadingWithSign(cpuTemp.max) + "°C"));
		}
		
		if(pchTemp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","PCH Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					pchTemp.getStatusString(true),
					"PCH Temp",
					pchTemp.getHumanReading(pchTemp.reading) + "°C",
					pchTemp.getHumanReadingWithSign(pchTemp.min) + "°C",
					pchTemp.getHumanReadingWithSign(pchTemp.max) + "°C"));
		}
		
		// The system, peripheral and inlet temperatures follow the same two-branch pattern as
		// cpuTemp. Only the label text differs.
		if(systemTemp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","System Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					systemTemp.getStatusString(true),
					"System Temp",
					systemTemp.getHumanReading(systemTemp.reading) + "°C",
					systemTemp.getHumanReadingWithSign(systemTemp.min) + "°C",
					systemTemp.getHumanReadingWithSign(systemTemp.max) + "°C"));
		}
		
		if(peripheralTemp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","Peripheral Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					peripheralTemp.getStatusString(true),
					"Peripheral Temp",
					peripheralTemp.getHumanReading(peripheralTemp.reading) + "°C",
					peripheralTemp.getHumanReadingWithSign(peripheralTemp.min) + "°C",
					peripheralTemp.getHumanReadingWithSign(peripheralTemp.max) + "°C"));
		}
		
		if(inletTemp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","Inlet Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					inletTemp.getStatusString(true),
					"Inlet Temp",
					inletTemp.getHumanReading(inletTemp.reading) + "°C",
					inletTemp.getHumanReadingWithSign(inletTemp.min) + "°C",
					inletTemp.getHumanReadingWithSign(inletTemp.max) + "°C"));
		}
		
		// The three CPU VRM temperature labels use an underscore form, CPU_VRMIN, CPU_VRMON and
		// CPU_VRMHV. Each shows up as N/A rather than disappearing when its reading is zero.
		if(cpuvrmInTemp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","CPU_VRMIN Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					cpuvrmInTemp.getStatusString(true),
					"CPU_VRMIN Temp",
					cpuvrmInTemp.getHumanReading(cpuvrmInTemp.reading) + "°C",
					cpuvrmInTemp.getHumanReadingWithSign(cpuvrmInTemp.min) + "°C",
					cpuvrmInTemp.getHumanReadingWithSign(cpuvrmInTemp.max) + "°C"));
		}
		
		if(cpuvrmOnTemp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","CPU_VRMON Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					cpuvrmOnTemp.getStatusString(true),
					"CPU_VRMON Temp",
					cpuvrmOnTemp.getHumanReading(cpuvrmOnTemp.reading) + "°C",
					cpuvrmOnTemp.getHumanReadingWithSign(cpuvrmOnTemp.min) + "°C",
					cpuvrmOnTemp.getHumanReadingWithSign(cpuvrmOnTemp.max) + "°C"));
		}
		
		if(cpuvrmHVTemp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","CPU_VRMHV Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					cpuvrmHVTemp.getStatusString(true),
					"CPU_VRMHV Temp",
					cpuvrmHVTemp.getHumanReading(cpuvrmHVTemp.reading) + "°C",
					cpuvrmHVTemp.getHumanReadingWithSign(cpuvrmHVTemp.min) + "°C",
					cpuvrmHVTemp.getHumanReadingWithSign(cpuvrmHVTemp.max) + "°C"));
		}
		
		// The label keeps the tilde range notation (DIMMA~D). The same style is used for the DIMM
		// E~H and PMEM pairs.
		if(dimmADTemp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","DIMMA~D Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					dimmADTemp.getStatusString(true),
					"DIMMA~D Temp",
					dimmADTemp.getHumanReading(dimmADTemp.reading) + "°C",
					dimmADTemp.getHumanReadingWithSign(dimmADTemp.min) + "°C",
					dimmADTemp.getHumanReadingWithSign(dimmADTemp.max) + "°C"));
		}
		
		if(dimmEHTemp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","DIMME~H Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					dimmEHTemp.getStatusString(true),
					"DIMME~H Temp",
					dimmEHTemp.getHumanReading(dimmEHTemp.reading) + "°C",
					dimmEHTemp.getHumanReadingWithSign(dimmEHTemp.min) + "°C",
					dimmEHTemp.getHumanReadingWithSign(dimmEHTemp.max) + "°C"));
		}
		
		if(pmemADTemp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","PMEMA~D Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					pmemADTemp.getStatusString(true),
					"PMEMA~D Temp",
					pmemADTemp.getHumanReading(pmemADTemp.reading) + "°C",
					pmemADTemp.getHumanReadingWithSign(pmemADTemp.min) + "°C",
					pmemADTemp.getHumanReadingWithSign(pmemADTemp.max) + "°C"));
		}
		
		if(pmemEHTemp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","PMEME~H Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					pmemEHTemp.getStatusString(true),
					"PMEME~H Temp",
					pmemEHTemp.getHumanReading(pmemEHTemp.reading) + "°C",
					pmemEHTemp.getHumanReadingWithSign(pmemEHTemp.min) + "°C",
					pmemEHTemp.getHumanReadingWithSign(pmemEHTemp.max) + "°C"));
		}
		
		// The then-branch is empty, so a zero reading appends no row at all. This is the
		// difference between optional sensors like this one and the N/A rows above.
		if(aomSASTemp.reading == 0x00){
		}else{
			sb.append(String.format(formatTemplate,
					aomSASTemp.getStatusString(true),
					"AOM-SAS Temp",
					aomSASTemp.getHumanReading(aomSASTemp.reading) + "°C",
					aomSASTemp.getHumanReadingWithSign(aomSASTemp.min) + "°C",
					aomSASTemp.getHumanReadingWithSign(aomSASTemp.max) + "°C"));
		}
		
		// hddTemp follows the optional pattern. With both aomSASTemp and hddTemp at zero, the
		// U2_SSD row directly follows PMEME~H.
		if(hddTemp.reading == 0x00){
		}else{
			sb.append(String.format(formatTemplate,
					hddTemp.getStatusString(true),
					"HDD Temp",
					hddTemp.getHumanReading(hddTemp.reading) + "°C",
					hddTemp.getHumanReadingWithSign(hddTemp.min) + "°C",
					hddTemp.getHumanReadingWithSign(hddTemp.max) + "°C"));
		}
		
		// u2ssdTemp returns to the always-printed pattern and still yields an N/A row on a zero
		// reading.
		if(u2ssdTemp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","U2_SSD Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					u2ssdTemp.getStatusString(true),
					"U2_SSD Temp",
					u2ssdTemp.getHumanReading(u2ssdTemp.reading) + "°C",
					u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.min) + "°C",
					u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.max) + "°C"));
		}
		
		
		

		// Both on-board M.2 SSD temperatures always appear. Compare aocM2SSD1Temp below, which is
		// skipped when zero.
		if(m2ssd1Temp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","M2 SSD1 Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					m2ssd1Temp.getStatusString(true),
					"M2 SSD1 Temp",
					m2ssd1Temp.getHumanReading(m2ssd1Temp.reading) + "°C",
					m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.min) + "°C",
					m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.max) + "°C"));
		}

		if(m2ssd2Temp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","M2 SSD2 Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					m2ssd2Temp.getStatusString(true),
					"M2 SSD2 Temp",
					m2ssd2Temp.getHumanReading(m2ssd2Temp.reading) + "°C",
					m2ssd2Temp.getHumanReadingWithSign(m2ssd2Temp.min) + "°C",
					m2ssd2Temp.getHumanReadingWithSign(m2ssd2Temp.max) + "°C"));
		}

		// gpu1Temp and gpu2Temp are optional. A board reporting zero for both produces no GPU
		// rows.
		if(gpu1Temp.reading == 0x00){
		}else{
			sb.append(String.format(formatTemplate,
					gpu1Temp.getStatusString(true),
					"GPU1 Temp",
					gpu1Temp.getHumanReading(gpu1Temp.reading) + "°C",
					gpu1Temp.getHumanReadingWithSign(gpu1Temp.min) + "°C",
					gpu1Temp.getHumanReadingWithSign(gpu1Temp.max) + "°C"));
		}

		if(gpu2Temp.reading == 0x00){
		}else{
			sb.append(String.format(formatTemplate,
					gpu2Temp.getStatusString(true),
					"GPU2 Temp",
					gpu2Temp.getHumanReading(gpu2Temp.reading) + "°C",
					gpu2Temp.getHumanReadingWithSign(gpu2Temp.min) + "°C",
					gpu2Temp.getHumanReadingWithSign(gpu2Temp.max) + "°C"));
		}
		

		// The label text here contains two spaces before "Temp". The AOC-NIC1, AOC-NIC2 and
		// AOC-SAS2 labels do too, so their rows differ in width from the single-spaced labels.
		if(aocM2SSD1Temp.reading == 0x00){
		}else{
			sb.append(String.format(formatTemplate,
					aocM2SSD1Temp.getStatusString(true),
					"AOC-M2SSD1  Temp",
					aocM2SSD1Temp.getHumanReading(aocM2SSD1Temp.reading) + "°C",
					aocM2SSD1Temp.getHumanReadingWithSign(aocM2SSD1Temp.min) + "°C",
					aocM2SSD1Temp.getHumanReadingWithSign(aocM2SSD1Temp.max) + "°C"));
		}	

		if(aocNic1Temp.reading == 0x00){
		}else{
			sb.append(String.format(formatTemplate,
					aocNic1Temp.getStatusString(true),
					"AOC-NIC1  Temp",
					aocNic1Temp.getHumanReading(aocNic1Temp.reading) + "°C",
					aocNic1Temp.getHumanReadingWithSign(aocNic1Temp.min) + "°C",
					aocNic1Temp.getHumanReadingWithSign(aocNic1Temp.max) + "°C"));
		}
		
		// nicTemp and hotSwapTemp always produce a row, unlike the AOC NIC sensor just above.
		if(nicTemp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","NIC Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					nicTemp.getStatusString(true),
					"NIC Temp",
					nicTemp.getHumanReading(nicTemp.reading) + "°C",
					nicTemp.getHumanReadingWithSign(nicTemp.min) + "°C",
					nicTemp.getHumanReadingWithSign(nicTemp.max) + "°C"));
		}
		
		if(hotSwapTemp.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","Hotswap Temp", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					hotSwapTemp.getStatusString(true),
					"Hotswap Temp",
					hotSwapTemp.getHumanReading(hotSwapTemp.reading) + "°C",
					hotSwapTemp.getHumanReadingWithSign(hotSwapTemp.min) + "°C",
					hotSwapTemp.getHumanReadingWithSign(hotSwapTemp.max) + "°C"));
		}
		
		// Voltage rows pass false to getStatusString and use getHumanReading for the reading and
		// both limits, with no signed variant. A space goes before the V suffix, unlike the °C
		// suffix used on temperature rows.
		if(vcpu1VCCIn.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","CPU_VCCIN", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					vcpu1VCCIn.getStatusString(false),
					"CPU_VCCIN",
					vcpu1VCCIn.getHumanReading(vcpu1VCCIn.reading) + " V",
					vcpu1VCCIn.getHumanReading(vcpu1VCCIn.min) + " V",
					vcpu1VCCIn.getHumanReading(vcpu1VCCIn.max) + " V"));
		}
		
		// vcpu1VCCON through vcpu1VCCEHV repeat the voltage pattern. Each always yields either a
		// data row or an N/A row.
		if(vcpu1VCCON.reading == 0x00){	
			sb.append(String.format(formatTemplate, "N/A","CPU_VCCON", "N/A", "N/A", "N/A"));
		}else{	
			sb.append(String.format(formatTemplate,
					vcpu1VCCON.getStatusString(false),
					"CPU_VCCON",
					vcpu1VCCON.getHumanReading(vcpu1VCCON.reading) + " V",
					vcpu1VCCON.getHumanReading(vcpu1VCCON.min) + " V",
					vcpu1VCCON.getHumanReading(vcpu1VCCON.max) + " V"));
		}
		
		if(vcpu1VCCHV.reading == 0x00){	
			sb.append(String.format(formatTemplate, "N/A","CPU_VCCHV", "N/A", "N/A", "N/A"));
		}else{	
			sb.append(String.format(formatTemplate,
					vcpu1VCCHV.getStatusString(false),
					"CPU_VCCHV",
					vcpu1VCCHV.getHumanReading(vcpu1VCCHV.reading) + " V",
					vcpu1VCCHV.getHumanReading(vcpu1VCCHV.min) + " V",
					vcpu1VCCHV.getHumanReading(vcpu1VCCHV.max) + " V"));
		}

		if(vcpu1VCCFIV.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","CPU_VCCFIV", "N/A", "N/A", "N/A"));
		}else{	
			sb.append(String.format(formatTemplate,
					vcpu1VCCFIV.getStatusString(false),
					"CPU_VCCFIV",
					vcpu1VCCFIV.getHumanReading(vcpu1VCCFIV.reading) + " V",
					vcpu1VCCFIV.getHumanReading(vcpu1VCCFIV.min) + " V",
					vcpu1VCCFIV.getHumanReading(vcpu1VCCFIV.max) + " V"));
		}

		if(vcpu1VCCEHV.reading == 0x00){	
			sb.append(String.format(formatTemplate, "N/A","CPU_VCCEHV", "N/A", "N/A", "N/A"));
		}else{	
			sb.append(String.format(formatTemplate,
					vcpu1VCCEHV.getStatusString(false),
					"CPU_VCCEHV",
					vcpu1VCCEHV.getHumanReading(vcpu1VCCEHV.reading) + " V",
					vcpu1VCCEHV.getHumanReading(vcpu1VCCEHV.min) + " V",
					vcpu1VCCEHV.getHumanReading(vcpu1VCCEHV.max) + " V"));
		}
		
		// The 12V standby and main rails are formatted like the CPU rails, with only the label
		// changed.
		if(v12sb.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","12VSB", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					v12sb.getStatusString(false),
					"12VSB",
					v12sb.getHumanReading(v12sb.reading) + " V",
					v12sb.getHumanReading(v12sb.min) + " V",
					v12sb.getHumanReading(v12sb.max) + " V"));
		}
		
		if(v12.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","12V", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					v12.getStatusString(false),
					"12V",
					v12.getHumanReading(v12.reading) + " V",
					v12.getHumanReading(v12.min) + " V",
					v12.getHumanReading(v12.max) + " V"));
		}
				
		if(v3P3.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","3.3VCC", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					v3P3.getStatusString(false),
					"3.3VCC",
					v3P3.getHumanReading(v3P3.reading) + " V",
					v3P3.getHumanReading(v3P3.min) + " V",
					v3P3.getHumanReading(v3P3.max) + " V"));
		}
		
		// A zero reading still gives an N/A row. Otherwise VBAT shows no numeric value: the
		// reading column is the literal "presence", and both limits are N/A.
		if(vBAT.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","VBAT", "N/A", "N/A", "N/A"));
		}else{
			// getStatusString(false) is passed through only when it contains the text "Lower". Any
			// other status string is replaced by "Normal", so only a low-side condition is shown
			// for the battery.
			sb.append(String.format(formatTemplate,
					vBAT.getStatusString(false).contains("Lower") ? (vBAT.getStatusString(false)) : "Normal",
					"VBAT",
					"presence",
					"N/A",
					"N/A"));
		}
		
		if(v5sb.reading == 0x00){	
			sb.append(String.format(formatTemplate, "N/A","5VSB", "N/A", "N/A", "N/A"));
		}else{	
			sb.append(String.format(formatTemplate,
					v5sb.getStatusString(false),
					"5VSB",
					v5sb.getHumanReading(v5sb.reading) + " V",
					v5sb.getHumanReading(v5sb.min) + " V",
					v5sb.getHumanReading(v5sb.max) + " V"));
		}
		
		if(v3P3sb.reading == 0x00){	
			sb.append(String.format(formatTemplate, "N/A","3.3V_SB", "N/A", "N/A", "N/A"));
		}else{	
			sb.append(String.format(formatTemplate,
					v3P3sb.getStatusString(false),
					"3.3V_SB",
					v3P3sb.getHumanReading(v3P3sb.reading) + " V",
					v3P3sb.getHumanReading(v3P3sb.min) + " V",
					v3P3sb.getHumanReading(v3P3sb.max) + " V"));
		}
		
		// The three PCH rails (1.8V, VNN and 1.05V) each get an N/A row on a zero reading.
		if(p1v8.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","1.8V PCH", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					p1v8.getStatusString(false),
					"1.8V PCH",
					p1v8.getHumanReading(p1v8.reading) + " V",
					p1v8.getHumanReading(p1v8.min) + " V",
					p1v8.getHumanReading(p1v8.max) + " V"));
		}
		
		if(pvnn.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","VNN PCH", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					pvnn.getStatusString(false),
					"VNN PCH",
					pvnn.getHumanReading(pvnn.reading) + " V",
					pvnn.getHumanReading(pvnn.min) + " V",
					pvnn.getHumanReading(pvnn.max) + " V"));
		}
		
		
		if(p1v05.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","1.05V PCH", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					p1v05.getStatusString(false),
					"1.05V PCH",
					p1v05.getHumanReading(p1v05.reading) + " V",
					p1v05.getHumanReading(p1v05.min) + " V",
					p1v05.getHumanReading(p1v05.max) + " V"));
		}
		
		// The four BMC rails follow the standard voltage layout. Their labels put the rail name
		// before the voltage, as in "BMC 2.5V".
		if(v2p5BMC.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","BMC 2.5V", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					v2p5BMC.getStatusString(false),
					"BMC 2.5V",
					v2p5BMC.getHumanReading(v2p5BMC.reading) + " V",
					v2p5BMC.getHumanReading(v2p5BMC.min) + " V",
					v2p5BMC.getHumanReading(v2p5BMC.max) + " V"));
		}
		
		if(v1p8BMC.reading == 0x00){	
			sb.append(String.format(formatTemplate, "N/A","BMC 1.8V", "N/A", "N/A", "N/A"));
		}else{	
			sb.append(String.format(formatTemplate,
					v1p8BMC.getStatusString(false),
					"BMC 1.8V",
					v1p8BMC.getHumanReading(v1p8BMC.reading) + " V",
					v1p8BMC.getHumanReading(v1p8BMC.min) + " V",
					v1p8BMC.getHumanReading(v1p8BMC.max) + " V"));
		}		
		
		if(v1p2BMC.reading == 0x00){	
			sb.append(String.format(formatTemplate, "N/A","BMC 1.2V", "N/A", "N/A", "N/A"));
		}else{	
			sb.append(String.format(formatTemplate,
					v1p2BMC.getStatusString(false),
					"BMC 1.2V",
					v1p2BMC.getHumanReading(v1p2BMC.reading) + " V",
					v1p2BMC.getHumanReading(v1p2BMC.min) + " V",
					v1p2BMC.getHumanReading(v1p2BMC.max) + " V"));
		}		
		
		if(v1BMC.reading == 0x00){	
			sb.append(String.format(formatTemplate, "N/A","BMC 1.0V", "N/A", "N/A", "N/A"));
		}else{	
			sb.append(String.format(formatTemplate,
					v1BMC.getStatusString(false),
					"BMC 1.0V",
					v1BMC.getHumanReading(v1BMC.reading) + " V",
					v1BMC.getHumanReading(v1BMC.min) + " V",
					v1BMC.getHumanReading(v1BMC.max) + " V"));
		}
		
		// The LAN 1.2V and 1.8V rows use the same layout. The vcore field that follows is labelled
		// "LAN VCore", not as a CPU rail.
		if(v1p2LAN.reading == 0x00){	
			sb.append(String.format(formatTemplate, "N/A","LAN 1.2V", "N/A", "N/A", "N/A"));
		}else{	
			sb.append(String.format(formatTemplate,
					v1p2LAN.getStatusString(false),
					"LAN 1.2V",
					v1p2LAN.getHumanReading(v1p2LAN.reading) + " V",
					v1p2LAN.getHumanReading(v1p2LAN.min) + " V",
					v1p2LAN.getHumanReading(v1p2LAN.max) + " V"));
		}
		
		if(v1p8LAN.reading == 0x00){	
			sb.append(String.format(formatTemplate, "N/A","LAN 1.8V", "N/A", "N/A", "N/A"));
		}else{	
			sb.append(String.format(formatTemplate,
					v1p8LAN.getStatusString(false),
					"LAN 1.8V",
					v1p8LAN.getHumanReading(v1p8LAN.reading) + " V",
					v1p8LAN.getHumanReading(v1p8LAN.min) + " V",
					v1p8LAN.getHumanReading(v1p8LAN.max) + " V"));
		}		
		if(vcore.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","LAN VCore", "N/A", "N/A", "N/A"));
		}else{
			sb.append(String.format(formatTemplate,
					vcore.getStatusString(false),
					"LAN VCore",
					vcore.getHumanReading(vcore.reading) + " V",
					vcore.getHumanReading(vcore.min) + " V",
					vcore.getHumanReading(vcore.max) + " V"));
		}
		
		// Power consumption is suppressed to N/A only when the raw reading is zero.
		if(pwr.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","PW Consumption", "N/A", "N/A", "N/A"));
		}else{
			// With a non-zero reading, the status column is always "Normal", because no status
			// string is queried. The reading is shown with a " W" suffix and both limit columns
			// are N/A.
			sb.append(String.format(formatTemplate,
					"Normal",
					"PW Consumption",
					pwr.getHumanReading(pwr.reading) + " W",
					"N/A",
					"N/A"));
		}
		
		// A zero watchdog reading gives the N/A row, so getWatchDogStatus is only called for
		// non-zero values.
		if(watchdog.reading == 0x00){
			sb.append(String.format(formatTemplate, "N/A","Watchdog", "N/A", "N/A", "N/A"));
		}else{
			// The status column is fixed at "Normal". The reading column carries the text returned
			// by getWatchDogStatus for the raw reading.
			sb.append(String.format(formatTemplate,
					"Normal",
					"Watchdog",
					getWatchDogStatus(watchdog.reading),
					"N/A",
					"N/A"));
		}
		
		// The trailing add-on temperatures (AOC-M2SSD2, AOC-AIOM1, AOC-NIC2, AOC-SAS2, AOC-SSD1,
		// AOC-SSD2) all use the optional pattern. When absent they add no rows after Watchdog.
		if(aocM2SSD2Temp.reading == 0x00){
		}else{
			sb.append(String.format(formatTemplate,
					aocM2SSD2Temp.getStatusString(true),
					"AOC-M2SSD2 Temp",
					aocM2SSD2Temp.getHumanReading(aocM2SSD2Temp.reading) + "°C",
					aocM2SSD2Temp.getHumanReadingWithSign(aocM2SSD2Temp.min) + "°C",
					aocM2SSD2Temp.getHumanReadingWithSign(aocM2SSD2Temp.max) + "°C"));
		}	

		// aocAIOM1Temp uses the same temperature formatting as the others: status with true,
		// signed limits, and the °C suffix.
		if(aocAIOM1Temp.reading == 0x00){
		}else{
			sb.append(String.format(formatTemplate,
					aocAIOM1Temp.getStatusString(true),
					"AOC-AIOM1 Temp",
					aocAIOM1Temp.getHumanReading(aocAIOM1Temp.reading) + "°C",
					aocAIOM1Temp.getHumanReadingWithSign(aocAIOM1Temp.min) + "°C",
					aocAIOM1Temp.getHumanReadingWithSign(aocAIOM1Temp.max) + "°C"));
		}	

		if(aocNic2Temp.reading == 0x00){
		}else{
			sb.append(String.format(formatTemplate,
					aocNic2Temp.getStatusString(true),
					"AOC-NIC2  Temp",
					aocNic2Temp.getHumanReading(aocNic2Temp.reading) + "°C",
					aocNic2Temp.getHumanReadingWithSign(aocNic2Temp.min) + "°C",
					aocNic2Temp.getHumanReadingWithSign(aocNic2Temp.max) + "°C"));
		}

		if(aocSas2Temp.reading == 0x00){
		}else{
			sb.append(String.format(formatTemplate,
					aocSas2Temp.getStatusString(true),
					"AOC-SAS2  Temp",
					aocSas2Temp.getHumanReading(aocSas2Temp.reading) + "°C",
					aocSas2Temp.getHumanReadingWithSign(aocSas2Temp.min) + "°C",
					aocSas2Temp.getHumanReadingWithSign(aocSas2Temp.max) + "°C"));
		}
		
		// aocSSD1Temp and aocSSD2Temp are separate records from the SSD status sensors that
		// follow. A slot can show a temperature row without a status row, or the other way round.
		if(aocSSD1Temp.reading == 0x00){
		}else{
			sb.append(String.format(formatTemplate,
					aocSSD1Temp.getStatusString(true),
					"AOC-SSD1 Temp",
					aocSSD1Temp.getHumanReading(aocSSD1Temp.reading) + "°C",
					aocSSD1Temp.getHumanReadingWithSign(aocSSD1Temp.min) + "°C",
					aocSSD1Temp.getHumanReadingWithSign(aocSSD1Temp.max) + "°C"));
		}
		
		if(aocSSD2Temp.reading == 0x00){
		}else{
			sb.append(String.format(formatTemplate,
					aocSSD2Temp.getStatusString(true),
					"AOC-SSD2 Temp",
					aocSSD2Temp.getHumanReading(aocSSD2Temp.reading) + "°C",
					aocSSD2Temp.getHumanReadingWithSign(aocSSD2Temp.min) + "°C",
					aocSSD2Temp.getHumanReadingWithSign(aocSSD2Temp.max) + "°C"));
		}

		// The SSD status rows are also optional and are omitted when the reading is zero.
		if(aocSSD1Status.reading == 0x00){
		}else{
			// A reading of exactly 0x03 puts "Error" in the status column, and every other
			// non-zero value shows "Normal". The raw value is also turned into text by
			// getSSDStatusString for the reading column, and both limits are N/A.
			sb.append(String.format(formatTemplate,
					aocSSD1Status.reading == 0x03? "Error": "Normal",
					"AOC_SSD1_status",
					aocSSD1Status.getSSDStatusString(aocSSD1Status.reading),
					"N/A",
					"N/A"));
		}
		
		// The second SSD status row uses the same 0x03 rule and formatting as the first, with its
		// own label.
		if(aocSSD2Status.reading == 0x00){
		}else{
			sb.append(String.format(formatTemplate,
					aocSSD2Status.reading == 0x03? "Error": "Normal",
					"AOC_SSD2_status",
					aocSSD2Status.getSSDStatusString(aocSSD2Status.reading),
					"N/A",
					"N/A"));
		}
		// The result is the concatenation of every appended row. The table has at least 40 rows
		// (the always-printed sensors) and at most 54 (when all 14 optional sensors are non-zero).
		return sb.toString();
	}



	/* (non-Javadoc)
	 * @see com.velvera.ipmi.microblade.AbstractSBEntity#getSensorDisplayNumber()
	 */
	@Override
	public int getSensorDisplayNumber() {
		// 54 equals the number of sensor fields and 12-byte records decoded by fromRaw. It does
		// not depend on how many rows toFormatedString actually emits.
		return 54;
	}

}

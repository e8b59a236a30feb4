/*
 * Decodes a block of fixed-size sensor records into named Sensor fields and prints them as a text
 * table. fromRaw first hands the body to the superclass. It then walks this class's declared
 * fields by reflection and gives each one the next 12-byte slice, so a field's position decides
 * which record it receives. toFormatedString reads the reading, min and max stored in each Sensor
 * and appends one row per displayed sensor through the inherited formatTemplate. Each sensor gets
 * temperature, voltage or special handling. The two methods share only the Sensor objects, so the
 * table reflects whatever the last fromRaw call stored.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

import java.lang.reflect.Field;

/**
 * Every field declared in this class must be a Sensor and must sit in record order, because
 * fromRaw casts each declared field to Sensor and assigns slices by position. A field of another
 * type would make fromRaw throw ClassCastException. Inserting a field shifts every later record by
 * 12 bytes.
 */
public class SB_BH12SSI extends AbstractSBEntity {
	/**
	 * Slot 0 covers bytes 0 to 11 of the body. In general, the field at index i reads bytes 12*i
	 * through 12*i+11.
	 */
	public Sensor		cpuTemp           = new Sensor();
	public Sensor		systemTemp        = new Sensor();
	public Sensor		peripheralTemp    = new Sensor();
	public Sensor		inletTemp         = new Sensor();
	public Sensor		cpuvrmInTemp      = new Sensor();
	public Sensor		cpuvrmIOTemp      = new Sensor();
	public Sensor		vrmABCDTemp       = new Sensor();
	public Sensor		vrmEFGHTemp       = new Sensor();
	public Sensor		dimmADTemp        = new Sensor();
	public Sensor		dimmEHTemp        = new Sensor();
	public Sensor		aomSASTemp        = new Sensor();
	public Sensor		hddTemp           = new Sensor();
	/**
	 * u2ssdTemp is slot 12 (offset 144), but toFormatedString prints it as the very last row.
	 */
	public Sensor		u2ssdTemp         = new Sensor();
	/**
	 * m2ssd1Temp is slot 13, offset 156; gpu1Temp follows at slot 14, offset 168.
	 */
	public Sensor		m2ssd1Temp        = new Sensor();
	public Sensor		gpu1Temp          = new Sensor();
	/**
	 * aocM2SSD1Temp is decoded at slot 15 (offset 180) but gets no row in toFormatedString. It
	 * still occupies its slot, which keeps nicTemp at offset 192.
	 */
	public Sensor		aocM2SSD1Temp     = new Sensor();
	public Sensor		nicTemp           = new Sensor();
	public Sensor		v12               = new Sensor();
	public Sensor		v3P3              = new Sensor();
	public Sensor		vBAT              = new Sensor();
	public Sensor		vddcrCPU          = new Sensor();
	public Sensor		vDIMMABCD         = new Sensor();
	/**
	 * reserve1 takes slot 22 (offset 264) and is never displayed. Removing it would move vDIMMEFGH
	 * from offset 276 down to 264 and misalign every later field.
	 */
	public Sensor		reserve1          = new Sensor();
	public Sensor		vDIMMEFGH         = new Sensor();
	public Sensor		v5aux             = new Sensor();
	public Sensor		v3P3aux           = new Sensor();
	/**
	 * reserve2 and reserve3 take slots 26 and 27 (offsets 312 and 324). This places vddcrSOC at
	 * 336 and v0P9 at 348.
	 */
	public Sensor		reserve2          = new Sensor();
	public Sensor		reserve3          = new Sensor();
	public Sensor		vddcrSOC          = new Sensor();
	public Sensor		v0P9              = new Sensor();

	/**
	 * These five follow the first thirty, so pwr starts at offset 360 and aocNic1Temp at 408. The
	 * full layout spans 35 × 12 = 420 bytes.
	 */
	public Sensor	pwr						= new Sensor();
	public Sensor	watchdog				= new Sensor();
	public Sensor	m2ssd2Temp				= new Sensor();
	public Sensor	gpu2Temp				= new Sensor();
	public Sensor	aocNic1Temp				= new Sensor();

	@Override
	public void fromRaw(byte[] body) {
		// The superclass parses the same body first. The loop below still starts at offset 0, so
		// both read from the start of the array.
		super.fromRaw(body);
		// Each declared sensor field takes the next 12-byte record, in declaration order
		Field[] fields = getClass().getDeclaredFields();
		// Byte position of the current field's record, advanced by 12 per declared field.
		int offset= 0;
		for(Field f : fields){
			// f.get(this) returns the Sensor created by the field initializer, and its fromRaw
			// fills that object in place, so the field references never change.
			try {
				((Sensor)f.get(this)).fromRaw(ByteUtility.getBytes(body, offset, 12));
			} catch (IllegalAccessException e) {
				// A failed access only prints the trace and the loop continues. Every field here
				// is public, so Field.get does not throw IllegalAccessException for them.
				e.printStackTrace();
			}
			// The offset advances even after a caught exception, so one failed field does not
			// shift the records of those after it.
			offset+=12;
		}
	}

	/**
	 * Rows follow their own order rather than field order. m2ssd2Temp comes right after
	 * m2ssd1Temp, gpu2Temp after gpu1Temp, aocNic1Temp before nicTemp, and u2ssdTemp last. Each
	 * row fills formatTemplate with five values: status, label, reading, min and max.
	 */
	@Override
	public String toFormatedString() {
		// Collects the rows in sequence; the finished string is returned once at the end.
		StringBuffer sb = new StringBuffer();

		// A reading of exactly 0 is treated as absent and fills every value column with N/A, so a
		// sensor that truly reads 0 prints the same way. Present temperature rows take their
		// status from getStatusString(true). They render the reading with getHumanReading and min
		// and max with getHumanReadingWithSign, each followed by a degree sign.
		if(this.cpuTemp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "CPU Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, cpuTemp.getStatusString(true), "CPU Temp",   cpuTemp.getHumanReading(cpuTemp.reading)+"\u00B0C",      cpuTemp.getHumanReadingWithSign(cpuTemp.min)+"\u00B0C",    cpuTemp.getHumanReadingWithSign(cpuTemp.max)+"\u00B0C"));

		if(this.systemTemp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "System Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, systemTemp.getStatusString(true), "System Temp",   systemTemp.getHumanReading(systemTemp.reading)+"\u00B0C",      systemTemp.getHumanReadingWithSign(systemTemp.min)+"\u00B0C",    systemTemp.getHumanReadingWithSign(systemTemp.max)+"\u00B0C"));

		if(this.peripheralTemp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "Peripheral Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, peripheralTemp.getStatusString(true), "Peripheral Temp",   peripheralTemp.getHumanReading(peripheralTemp.reading)+"\u00B0C",      peripheralTemp.getHumanReadingWithSign(peripheralTemp.min)+"\u00B0C",    peripheralTemp.getHumanReadingWithSign(peripheralTemp.max)+"\u00B0C"));

		if(this.inletTemp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "Inlet Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, inletTemp.getStatusString(true), "Inlet Temp",   inletTemp.getHumanReading(inletTemp.reading)+"\u00B0C",      inletTemp.getHumanReadingWithSign(inletTemp.min)+"\u00B0C",    inletTemp.getHumanReadingWithSign(inletTemp.max)+"\u00B0C"));

		if(this.cpuvrmInTemp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "CPU_VRMIN Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, cpuvrmInTemp.getStatusString(true), "CPU_VRMIN Temp",   cpuvrmInTemp.getHumanReading(cpuvrmInTemp.reading)+"\u00B0C",      cpuvrmInTemp.getHumanReadingWithSign(cpuvrmInTemp.min)+"\u00B0C",    cpuvrmInTemp.getHumanReadingWithSign(cpuvrmInTemp.max)+"\u00B0C"));

		if(this.cpuvrmIOTemp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "CPU_VRMIO Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, cpuvrmIOTemp.getStatusString(true), "CPU_VRMIO Temp",   cpuvrmIOTemp.getHumanReading(cpuvrmIOTemp.reading)+"\u00B0C",      cpuvrmIOTemp.getHumanReadingWithSign(cpuvrmIOTemp.min)+"\u00B0C",    cpuvrmIOTemp.getHumanReadingWithSign(cpuvrmIOTemp.max)+"\u00B0C"));

		if(this.vrmABCDTemp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "VRMABCD Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, vrmABCDTemp.getStatusString(true), "VRMABCD Temp",   vrmABCDTemp.getHumanReading(vrmABCDTemp.reading)+"\u00B0C",      vrmABCDTemp.getHumanReadingWithSign(vrmABCDTemp.min)+"\u00B0C",    vrmABCDTemp.getHumanReadingWithSign(vrmABCDTemp.max)+"\u00B0C"));

		if(this.vrmEFGHTemp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "VRMEFGH Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, vrmEFGHTemp.getStatusString(true), "VRMEFGH Temp",   vrmEFGHTemp.getHumanReading(vrmEFGHTemp.reading)+"\u00B0C",      vrmEFGHTemp.getHumanReadingWithSign(vrmEFGHTemp.min)+"\u00B0C",    vrmEFGHTemp.getHumanReadingWithSign(vrmEFGHTemp.max)+"\u00B0C"));

		if(this.dimmADTemp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "DIMMA~D Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, dimmADTemp.getStatusString(true), "DIMMA~D Temp",   dimmADTemp.getHumanReading(dimmADTemp.reading)+"\u00B0C",      dimmADTemp.getHumanReadingWithSign(dimmADTemp.min)+"\u00B0C",    dimmADTemp.getHumanReadingWithSign(dimmADTemp.max)+"\u00B0C"));

		if(this.dimmEHTemp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "DIMME~H Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, dimmEHTemp.getStatusString(true), "DIMME~H Temp",   dimmEHTemp.getHumanReading(dimmEHTemp.reading)+"\u00B0C",      dimmEHTemp.getHumanReadingWithSign(dimmEHTemp.min)+"\u00B0C",    dimmEHTemp.getHumanReadingWithSign(dimmEHTemp.max)+"\u00B0C"));

		if(this.aomSASTemp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "AOM-SAS Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, aomSASTemp.getStatusString(true), "AOM-SAS Temp",   aomSASTemp.getHumanReading(aomSASTemp.reading)+"\u00B0C",      aomSASTemp.getHumanReadingWithSign(aomSASTemp.min)+"\u00B0C",    aomSASTemp.getHumanReadingWithSign(aomSASTemp.max)+"\u00B0C"));

		//HDD Temp
		if(this.hddTemp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "HDD Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, hddTemp.getStatusString(true), "HDD Temp",   hddTemp.getHumanReading(hddTemp.reading)+"\u00B0C",      hddTemp.getHumanReadingWithSign(hddTemp.min)+"\u00B0C",    hddTemp.getHumanReadingWithSign(hddTemp.max)+"\u00B0C"));

		// m2ssd2Temp's record lies at offset 384, far from m2ssd1Temp's, yet its row is printed
		// right after the SSD1 row.
		if(m2ssd1Temp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "M2 SSD1 Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, m2ssd1Temp.getStatusString(true), "M.2 SSD1 Temp",   m2ssd1Temp.getHumanReading(m2ssd1Temp.reading)+"\u00B0C",      m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.min)+"\u00B0C",    m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.max)+"\u00B0C"));

		if(m2ssd2Temp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "M2 SSD2 Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, m2ssd2Temp.getStatusString(true), "M.2 SSD2 Temp",   m2ssd2Temp.getHumanReading(m2ssd2Temp.reading)+"\u00B0C",      m2ssd2Temp.getHumanReadingWithSign(m2ssd2Temp.min)+"\u00B0C",    m2ssd2Temp.getHumanReadingWithSign(m2ssd2Temp.max)+"\u00B0C"));


		// gpu2Temp's row follows this one, although gpu2Temp is slot 33 in the layout.
		if(this.gpu1Temp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "GPU1 Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, gpu1Temp.getStatusString(true), "GPU1 Temp",   gpu1Temp.getHumanReading(gpu1Temp.reading)+"\u00B0C",      gpu1Temp.getHumanReadingWithSign(gpu1Temp.min)+"\u00B0C",    gpu1Temp.getHumanReadingWithSign(gpu1Temp.max)+"\u00B0C"));

		if(gpu2Temp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "GPU2 Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, gpu2Temp.getStatusString(true), "GPU2 Temp",   gpu2Temp.getHumanReading(gpu2Temp.reading)+"\u00B0C",      gpu2Temp.getHumanReadingWithSign(gpu2Temp.min)+"\u00B0C",    gpu2Temp.getHumanReadingWithSign(gpu2Temp.max)+"\u00B0C"));

		// The aocNic1Temp row (slot 34) comes before the nicTemp row (slot 16).
		if(this.aocNic1Temp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "AOC-NIC1  Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, aocNic1Temp.getStatusString(true), "AOC-NIC1  Temp",   aocNic1Temp.getHumanReading(aocNic1Temp.reading)+"\u00B0C",      aocNic1Temp.getHumanReadingWithSign(aocNic1Temp.min)+"\u00B0C",    aocNic1Temp.getHumanReadingWithSign(aocNic1Temp.max)+"\u00B0C"));

		if(this.nicTemp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "NIC Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, nicTemp.getStatusString(true), "NIC Temp",   nicTemp.getHumanReading(nicTemp.reading)+"\u00B0C",      nicTemp.getHumanReadingWithSign(nicTemp.min)+"\u00B0C",    nicTemp.getHumanReadingWithSign(nicTemp.max)+"\u00B0C"));

		// Voltage rows pass false to getStatusString and use getHumanReading without a sign for
		// reading, min and max, each suffixed " V".
		if(this.v12.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "12V", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, v12.getStatusString(false), "12V",   v12.getHumanReading(v12.reading)+" V",      v12.getHumanReading(v12.min)+" V",    v12.getHumanReading(v12.max)+" V"));

		if(this.v3P3.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "3.3VCC", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, v3P3.getStatusString(false), "3.3VCC",   v3P3.getHumanReading(v3P3.reading)+" V",      v3P3.getHumanReading(v3P3.min)+" V",    v3P3.getHumanReading(v3P3.max)+" V"));

		// VBAT shows its own status text only when that text contains "Lower"; any other status
		// prints as "Normal". The reading column holds the literal "presence" and both thresholds
		// are N/A. getStatusString(false) is called twice when the battery reading is nonzero.
		if(vBAT.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "VBAT", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, vBAT.getStatusString(false).contains("Lower") ? vBAT.getStatusString(false):"Normal", "VBAT",   "presence",      "N/A",    "N/A"));

		if(this.vddcrCPU.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "VDDCR_CPU", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, vddcrCPU.getStatusString(false), "VDDCR_CPU",   vddcrCPU.getHumanReading(vddcrCPU.reading)+" V",      vddcrCPU.getHumanReading(vddcrCPU.min)+" V",    vddcrCPU.getHumanReading(vddcrCPU.max)+" V"));

		if(this.vDIMMABCD.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "VDIMMABCD", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, vDIMMABCD.getStatusString(false), "VDIMMABCD",   vDIMMABCD.getHumanReading(vDIMMABCD.reading)+" V",      vDIMMABCD.getHumanReading(vDIMMABCD.min)+" V",    vDIMMABCD.getHumanReading(vDIMMABCD.max)+" V"));

		if(this.vDIMMEFGH.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "VDIMMEFGH", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, vDIMMEFGH.getStatusString(false), "VDIMMEFGH",   vDIMMEFGH.getHumanReading(vDIMMEFGH.reading)+" V",      vDIMMEFGH.getHumanReading(vDIMMEFGH.min)+" V",    vDIMMEFGH.getHumanReading(vDIMMEFGH.max)+" V"));

		if(this.v5aux.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "5V_AUX", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, v5aux.getStatusString(false), "5V_AUX",   v5aux.getHumanReading(v5aux.reading)+" V",      v5aux.getHumanReading(v5aux.min)+" V",    v5aux.getHumanReading(v5aux.max)+" V"));

		if(this.v3P3aux.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "3.3V_AUX", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, v3P3aux.getStatusString(false), "3.3V_AUX",   v3P3aux.getHumanReading(v3P3aux.reading)+" V",      v3P3aux.getHumanReading(v3P3aux.min)+" V",    v3P3aux.getHumanReading(v3P3aux.max)+" V"));

		if(this.vddcrSOC.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "VDDCR_SOC", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, vddcrSOC.getStatusString(false), "VDDCR_SOC",   vddcrSOC.getHumanReading(vddcrSOC.reading)+" V",      vddcrSOC.getHumanReading(vddcrSOC.min)+" V",    vddcrSOC.getHumanReading(vddcrSOC.max)+" V"));

		if(this.v0P9.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "0.9V_AUX", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, v0P9.getStatusString(false), "0.9V_AUX",   v0P9.getHumanReading(v0P9.reading)+" V",      v0P9.getHumanReading(v0P9.min)+" V",    v0P9.getHumanReading(v0P9.max)+" V"));

		// Power consumption always reports "Normal" as its status, whatever its thresholds are.
		// Its reading is printed in W with no min or max.
		if(this.pwr.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "PW Consumption", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, "Normal", "PW Consumption",   pwr.getHumanReading(pwr.reading)+" W",      "N/A",    "N/A"));

		// The watchdog's raw reading is turned into text by getWatchDogStatus, which is not
		// declared in this class. The status column is fixed at "Normal".
		if(watchdog.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "Watchdog", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, "Normal", "Watchdog",   getWatchDogStatus(watchdog.reading),      "N/A",    "N/A"));

		// U2_SSD is emitted last, after the power and watchdog rows, even though its record sits
		// at slot 12.
		if(this.u2ssdTemp.reading==0)
			sb.append(String.format(formatTemplate, "N/A", "U2_SSD Temp", "N/A",   "N/A",   "N/A"));
		else	sb.append(String.format(formatTemplate, u2ssdTemp.getStatusString(true), "U2_SSD Temp",   u2ssdTemp.getHumanReading(u2ssdTemp.reading)+"\u00B0C",      u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.min)+"\u00B0C",    u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.max)+"\u00B0C"));

		// The table holds 31 rows: reserve1, reserve2, reserve3 and aocM2SSD1Temp are decoded but
		// never printed.
		return sb.toString();
	}

	@Override
	public int getSensorDisplayNumber() {
		// A fixed 35, the same as the number of Sensor fields declared in this class.
		return 35;
	}


}

/*
 * Decodes one blade's raw sensor buffer into 38 Sensor fields and renders them as a text table.
 * fromRaw hands the whole buffer to the base class, then cuts fixed 12-byte records and passes
 * each to a Sensor field found by reflection. toFormatedString pairs each sensor with a display
 * title and a one-letter kind, and formats one row per sensor through the inherited
 * formatTemplate. The rows show whatever readings fromRaw last stored, so it should run first.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.text.MOut;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class SB_B11SPE extends AbstractSBEntity {

	/**
	 * Every field here is visited by reflection in fromRaw, so adding, removing or moving a field
	 * changes which 12-byte record each later sensor gets, and any field that is not a Sensor
	 * would fail the cast there.
	 */
	public Sensor cpu1Temp = new Sensor();
	public Sensor pchTemp = new Sensor();
	public Sensor cpu1vrm1Temp = new Sensor();
	public Sensor cpu1vrm2Temp = new Sensor();
	public Sensor dimmABCvrmTemp = new Sensor();
	public Sensor dimmDEFvrmTemp = new Sensor();
	public Sensor system1Temp = new Sensor();
	public Sensor system2Temp = new Sensor();
	public Sensor lsiTemp = new Sensor();
	public Sensor inletTemp = new Sensor();
	public Sensor p1DimmA1Temp = new Sensor();
	public Sensor p1DimmA2Temp = new Sensor();
	public Sensor p1DimmB1Temp = new Sensor();
	public Sensor p1DimmB2Temp = new Sensor();
	public Sensor p1DimmC1Temp = new Sensor();
	public Sensor p1DimmC2Temp = new Sensor();
	public Sensor p1DimmD1Temp = new Sensor();
	public Sensor p1DimmD2Temp = new Sensor();
	public Sensor p1DimmE1Temp = new Sensor();
	public Sensor p1DimmE2Temp = new Sensor();
	public Sensor p1DimmF1Temp = new Sensor();
	public Sensor p1DimmF2Temp = new Sensor();
	public Sensor v12SB = new Sensor();
	public Sensor v5 = new Sensor();
	public Sensor v3P3 = new Sensor();
	public Sensor vBAT = new Sensor();
	public Sensor vCpu1 = new Sensor();
	public Sensor vDIMMABC = new Sensor();
	public Sensor vDIMMDEF = new Sensor();
	public Sensor v5SB = new Sensor();
	public Sensor v3P3SB = new Sensor();
	public Sensor p1V8_PCH = new Sensor();
	public Sensor pVNN_PCH = new Sensor();
	public Sensor p1V05_PCH = new Sensor();
	public Sensor watchdog = new Sensor();
	public Sensor pwr = new Sensor();
	public Sensor nvme1_SSDTemp = new Sensor();
	public Sensor storageTemp = new Sensor();

	// Each declared sensor field takes the next 12 bytes of the raw data, in declaration order.
	@Override
	public void fromRaw(byte[] raw) {
		super.fromRaw(raw);
		Field[] declaredFields = this.getClass().getDeclaredFields();
		// Offsets count from the start of raw, whatever the base class read; with 38 fields the
		// loop reads records at 0, 12, … 444, so 456 bytes in all.
		int index = 0;
		for (Field field : declaredFields) {
			try {
				((Sensor) field.get(this)).fromRaw(ByteUtility.getBytes(raw,
						index, 12));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// This step sits outside the try, so a field that cannot be read still takes up its 12
			// bytes and later sensors keep their offsets.
			index += 12;
		}
	}

	@Override
	public String toFormatedString() {
		StringBuffer sb = new StringBuffer();
		// LinkedHashMap keeps insertion order, so rows follow the put calls below rather than the
		// field order; for example, VNN PCH prints before 1.8V PCH, while the fields are declared
		// the other way round.
		Map<Sensor, String[]> map = new LinkedHashMap<Sensor, String[]>();

		// The second element picks the formatting branch: T for temperature, V for voltage, B for
		// battery, W for watchdog and P for power.
		map.put(this.cpu1Temp, new String[] { "CPU1 Temp", "T" });
		map.put(this.pchTemp, new String[] { "PCH Temp", "T" });
		map.put(this.cpu1vrm1Temp, new String[] { "CPU1VRM1 Temp", "T" });
		map.put(this.cpu1vrm2Temp, new String[] { "CPU1VRM2 Temp", "T" });
		map.put(this.dimmABCvrmTemp, new String[] { "DIMMABCVRM Temp", "T" });
		map.put(this.dimmDEFvrmTemp, new String[] { "DIMMDEFVRM Temp", "T" });
		map.put(this.system1Temp, new String[] { "System Temp", "T" });
		map.put(this.system2Temp, new String[] { "Peripheral Temp", "T" });
		map.put(this.lsiTemp, new String[] { "AOC-LSI Temp", "T" });
		map.put(this.inletTemp, new String[] { "Inlet Temp", "T" });
		map.put(this.p1DimmA1Temp, new String[] { "P1-DIMMA1 Temp", "T" });
		map.put(this.p1DimmA2Temp, new String[] { "P1-DIMMA2 Temp", "T" });
		map.put(this.p1DimmB1Temp, new String[] { "P1-DIMMB1 Temp", "T" });
		map.put(this.p1DimmB2Temp, new String[] { "P1-DIMMB2 Temp", "T" });
		map.put(this.p1DimmC1Temp, new String[] { "P1-DIMMC1 Temp", "T" });
		map.put(this.p1DimmC2Temp, new String[] { "P1-DIMMC2 Temp", "T" });
		map.put(this.p1DimmD1Temp, new String[] { "P1-DIMMD1 Temp", "T" });
		map.put(this.p1DimmD2Temp, new String[] { "P1-DIMMD2 Temp", "T" });
		map.put(this.p1DimmE1Temp, new String[] { "P1-DIMME1 Temp", "T" });
		map.put(this.p1DimmE2Temp, new String[] { "P1-DIMME2 Temp", "T" });
		map.put(this.p1DimmF1Temp, new String[] { "P1-DIMMF1 Temp", "T" });
		map.put(this.p1DimmF2Temp, new String[] { "P1-DIMMF2 Temp", "T" });
		map.put(this.v12SB, new String[] { "12VSB", "V" });
		map.put(this.v5, new String[] { "5V", "V" });
		map.put(this.v3P3, new String[] { "3.3VCC", "V" });
		map.put(this.vBAT, new String[] { "VBAT", "B" });
		map.put(this.vCpu1, new String[] { "Vcpu1", "V" });
		map.put(this.vDIMMABC, new String[] { "VDIMMABC", "V" });
		map.put(this.vDIMMDEF, new String[] { "VDIMMDEF", "V" });
		map.put(this.v5SB, new String[] { "5VSB", "V" });
		map.put(this.v3P3SB, new String[] { "3.3VSB", "V" });
		map.put(this.pVNN_PCH, new String[] { "VNN PCH", "V" });
		map.put(this.p1V8_PCH, new String[] { "1.8V PCH", "V" });
		map.put(this.p1V05_PCH, new String[] { "1.05V PCH", "V" });
		map.put(this.watchdog, new String[] { "Watchdog", "W" });
		map.put(this.pwr, new String[] { "PW Consumption", "P" });
		map.put(this.nvme1_SSDTemp, new String[] { "NVMe1_SSDTemp", "T" });
		map.put(this.storageTemp, new String[] { "Storage Temp", "T" });	
		
		for (Map.Entry<Sensor, String[]> entry : map.entrySet()) {
			try {
				Sensor sensor = entry.getKey();
				String title = entry.getValue()[0];
				String type = entry.getValue()[1];

				// A zero reading gives an all-N/A row for every kind, so it also takes priority
				// over the battery, watchdog and power branches.
				if (sensor.reading == 0) {
					sb.append(String.format(this.formatTemplate, "N/A", title,
							"N/A", "N/A", "N/A"));

				} else if ("T".equalsIgnoreCase(type)) {
					// Temperatures pass true to getStatusString and print min and max with a sign,
					// unlike the voltage rows.
					sb.append(String.format(this.formatTemplate,
							sensor.getStatusString(true), title,
							sensor.getHumanReading(sensor.reading) + "°C",
							sensor.getHumanReadingWithSign(sensor.min) + "°C",
							sensor.getHumanReadingWithSign(sensor.max) + "°C"));
				} else if ("V".equalsIgnoreCase(type)) {
					sb.append(String.format(this.formatTemplate,
							sensor.getStatusString(false), title,
							sensor.getHumanReading(sensor.reading) + " V",
							sensor.getHumanReading(sensor.min) + " V",
							sensor.getHumanReading(sensor.max) + " V"));

				} else if ("B".equalsIgnoreCase(type)) {
					// The battery row shows the vBAT status only when it contains "Lower", and
					// otherwise shows "Normal". It prints the fixed word presence in place of a
					// value.
					sb.append(String.format(this.formatTemplate, vBAT
							.getStatusString(false).contains("Lower") ? vBAT
							.getStatusString(false) : "Normal", "VBAT",
							"presence", "N/A", "N/A"));

				} else if ("W".equalsIgnoreCase(type)) {
					// The status is fixed to Normal, and the value column is the inherited
					// getWatchDogStatus text for the raw reading.
					sb.append(String.format(this.formatTemplate, "Normal",
							"Watchdog", this.getWatchDogStatus(watchdog.reading), "N/A",
							"N/A"));

				} else if ("P".equalsIgnoreCase(type)) {
					sb.append(String.format(this.formatTemplate, "Normal",
							"PW Consumption",
							pwr.getHumanReading(pwr.reading) + " W", "N/A",
							"N/A"));

				} else {
					// An unknown kind adds no row, so the output would then have fewer rows than
					// getSensorDisplayNumber reports.
					MOut.G().println("Sensor Type Not Found.");
				}
			} catch (Exception e) {
				// The catch is inside the loop, so an exception drops only that sensor's row and
				// the other sensors still print.
				e.printStackTrace();
			}

		}
		return sb.toString();
	}


	@Override
	public int getSensorDisplayNumber() {
		// This matches the 38 put calls in toFormatedString, which give one row each.
		return 38;
	}

}

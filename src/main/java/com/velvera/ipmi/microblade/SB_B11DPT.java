/*
 * Holds the readings of 54 board sensors, fills them from a raw byte record and renders them as a
 * text table. fromRaw first lets the parent class read the record. It then hands each declared
 * Sensor field a 12-byte slice by that field's position, so field order is the byte layout.
 * toFormatedString walks the same sensors in a separate fixed display order and picks a label and
 * a kind code for each; the code chooses the units and columns. Readings exist only after fromRaw
 * has run.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.text.MOut;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SB_B11DPT extends AbstractSBEntity {

	/**
	 * Every Sensor field below is read by position in fromRaw, so inserting, removing or
	 * reordering fields shifts the 12-byte slice each one receives; a declared field of any other
	 * type would fail the Sensor cast there.
	 */
	public Sensor cpu1Temp = new Sensor();
	public Sensor cpu2Temp = new Sensor();
	public Sensor pchTemp = new Sensor();
	public Sensor cpu1vrm1Temp = new Sensor();
	public Sensor cpu1vrm2Temp = new Sensor();
	public Sensor cpu2vrm1Temp = new Sensor();
	public Sensor cpu2vrm2Temp = new Sensor();
	public Sensor dimmABCvrmTemp = new Sensor();
	public Sensor dimmDEFvrmTemp = new Sensor();
	public Sensor dimmGHJvrmTemp = new Sensor();
	public Sensor dimmKLMvrmTemp = new Sensor();
	public Sensor system1Temp = new Sensor();
	public Sensor system2Temp = new Sensor();
	public Sensor lsiTemp = new Sensor();
	public Sensor inletTemp = new Sensor();
	public Sensor AOC_IBHTemp = new Sensor();
	public Sensor dimmA1Temp = new Sensor();
	public Sensor dimmA2Temp = new Sensor();
	public Sensor dimmB1Temp = new Sensor();
	public Sensor dimmC1Temp = new Sensor();
	public Sensor dimmD1Temp = new Sensor();
	public Sensor dimmD2Temp = new Sensor();
	public Sensor dimmE1Temp = new Sensor();
	public Sensor dimmF1Temp = new Sensor();
	public Sensor dimmG1Temp = new Sensor();
	public Sensor dimmG2Temp = new Sensor();
	public Sensor dimmH1Temp = new Sensor();
	public Sensor dimmJ1Temp = new Sensor();
	public Sensor dimmK1Temp = new Sensor();
	public Sensor dimmK2Temp = new Sensor();
	public Sensor dimmL1Temp = new Sensor();
	public Sensor dimmM1Temp = new Sensor();
	public Sensor v12 = new Sensor();
	public Sensor v5 = new Sensor();
	public Sensor v3P3 = new Sensor();
	public Sensor vBAT = new Sensor();
	public Sensor vCPU1 = new Sensor();
	public Sensor vDIMMABC = new Sensor();
	public Sensor vCPU2 = new Sensor();
	public Sensor vDIMMDEF = new Sensor();
	public Sensor v5SB = new Sensor();
	public Sensor v3P3SB = new Sensor();
	public Sensor vDIMMGHJ = new Sensor();
	public Sensor vDIMMKLM = new Sensor();
	public Sensor p1v8 = new Sensor();
	public Sensor pvnn = new Sensor();
	public Sensor p1v05 = new Sensor();
	public Sensor AOC_OPHTemp = new Sensor();
	public Sensor watchdog = new Sensor();
	public Sensor pwr = new Sensor();
	public Sensor AOM_B_4MTemp = new Sensor();
	public Sensor AOC_B25GTemp = new Sensor();
	public Sensor nvme1_SSDTemp = new Sensor();
	public Sensor storageTemp = new Sensor();

	@Override
	public int getSensorDisplayNumber() {
		// Equals the 54 Sensor fields and the 54 rows put into the map in toFormatedString, so it
		// must change whenever a sensor is added or removed.
		return 54;
	}

	@Override
	public String toFormatedString() {
		StringBuffer sb = new StringBuffer();
		// LinkedHashMap keeps insertion order, so the put calls below fix the row order of the
		// table, which differs from field order; each value holds the printed label, then a
		// one-letter kind code matched below.
		LinkedHashMap<Sensor, String[]> sensorMap = new LinkedHashMap<Sensor, String[]>();
		sensorMap.put(cpu1Temp, new String[] { "CPU1 Temp", "T" });
		sensorMap.put(cpu2Temp, new String[] { "CPU2 Temp", "T" });
		sensorMap.put(pchTemp, new String[] { "PCH Temp", "T" });
		sensorMap.put(cpu1vrm1Temp, new String[] { "CPU1VRM1 Temp", "T" });
		sensorMap.put(cpu1vrm2Temp, new String[] { "CPU1VRM2 Temp", "T" });
		sensorMap.put(cpu2vrm1Temp, new String[] { "CPU2VRM1 Temp", "T" });
		sensorMap.put(cpu2vrm2Temp, new String[] { "CPU2VRM2 Temp", "T" });
		sensorMap.put(dimmABCvrmTemp, new String[] { "VDIMMABCVRM Temp", "T" });
		sensorMap.put(dimmDEFvrmTemp, new String[] { "VDIMMDEFVRM Temp", "T" });
		sensorMap.put(dimmGHJvrmTemp, new String[] { "VDIMMGHJVRM Temp", "T" });
		sensorMap.put(dimmKLMvrmTemp, new String[] { "VDIMMKLMVRM Temp", "T" });
		sensorMap.put(system1Temp, new String[] { "System Temp", "T" });
		sensorMap.put(system2Temp, new String[] { "Peripheral Temp", "T" });
		sensorMap.put(inletTemp, new String[] { "Inlet Temp", "T" });
		sensorMap.put(AOC_B25GTemp, new String[] { "AOC-B25G Temp", "T" });
		sensorMap.put(AOC_IBHTemp, new String[] { "AOC-IBH Temp", "T" });
		sensorMap.put(AOC_OPHTemp, new String[] { "AOC-OPH Temp", "T" });
		sensorMap.put(lsiTemp, new String[] { "AOC-LSI Temp", "T" });
		sensorMap.put(AOM_B_4MTemp, new String[] { "AOM-B-4M Temp", "T" });
		sensorMap.put(dimmA1Temp, new String[] { "P1-DIMMA1 Temp", "T" });
		sensorMap.put(dimmA2Temp, new String[] { "P1-DIMMA2 Temp", "T" });
		sensorMap.put(dimmB1Temp, new String[] { "P1-DIMMB1 Temp", "T" });
		sensorMap.put(dimmC1Temp, new String[] { "P1-DIMMC1 Temp", "T" });
		sensorMap.put(dimmD1Temp, new String[] { "P1-DIMMD1 Temp", "T" });
		sensorMap.put(dimmD2Temp, new String[] { "P1-DIMMD2 Temp", "T" });
		sensorMap.put(dimmE1Temp, new String[] { "P1-DIMME1 Temp", "T" });
		sensorMap.put(dimmF1Temp, new String[] { "P1-DIMMF1 Temp", "T" });
		// The fields named G through M carry the P2 labels for slots A through F.
		sensorMap.put(dimmG1Temp, new String[] { "P2-DIMMA1 Temp", "T" });
		sensorMap.put(dimmG2Temp, new String[] { "P2-DIMMA2 Temp", "T" });
		sensorMap.put(dimmH1Temp, new String[] { "P2-DIMMB1 Temp", "T" });
		sensorMap.put(dimmJ1Temp, new String[] { "P2-DIMMC1 Temp", "T" });
		sensorMap.put(dimmK1Temp, new String[] { "P2-DIMMD1 Temp", "T" });
		sensorMap.put(dimmK2Temp, new String[] { "P2-DIMMD2 Temp", "T" });
		sensorMap.put(dimmL1Temp, new String[] { "P2-DIMME1 Temp", "T" });
		sensorMap.put(dimmM1Temp, new String[] { "P2-DIMMF1 Temp", "T" });
		sensorMap.put(storageTemp, new String[] { "Storage Temp", "T" });
		sensorMap.put(v12, new String[] { "12V", "V" });
		sensorMap.put(v5, new String[] { "5VCC", "V" });
		sensorMap.put(v3P3, new String[] { "3.3VCC", "V" });
		sensorMap.put(vBAT, new String[] { "VBAT", "B" });
		sensorMap.put(vCPU1, new String[] { "Vcpu1", "V" });
		sensorMap.put(vCPU2, new String[] { "Vcpu2", "V" });
		sensorMap.put(vDIMMABC, new String[] { "VDIMMABC", "V" });
		sensorMap.put(vDIMMDEF, new String[] { "VDIMMDEF", "V" });
		sensorMap.put(vDIMMGHJ, new String[] { "VDIMMGHJ", "V" });
		sensorMap.put(vDIMMKLM, new String[] { "VDIMMKLM", "V" });
		sensorMap.put(v5SB, new String[] { "5VSB", "V" });
		sensorMap.put(v3P3SB, new String[] { "3.3VSB", "V" });
		sensorMap.put(pvnn, new String[] { "VNN PCH", "V" });
		sensorMap.put(p1v8, new String[] { "1.8V PCH", "V" });
		sensorMap.put(p1v05, new String[] { "1.05V PCH", "V" });
		sensorMap.put(watchdog, new String[] { "Watchdog", "W" });
		sensorMap.put(pwr, new String[] { "PW Consumption", "P" });
		sensorMap.put(nvme1_SSDTemp, new String[] { "NVMe1_SSDTemp", "T" });
		Iterator it = sensorMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			try {
				Sensor sensor = (Sensor) pair.getKey();
				String sensorName = ((String[]) pair.getValue())[0];
				String sensorType = ((String[]) pair.getValue())[1];
				// A zero reading is treated as absent: every column of the row, status included,
				// shows N/A and the kind code is never consulted.
				if (sensor.reading == 0) {
					sb.append(String.format(formatTemplate, "N/A", sensorName, "N/A", "N/A", "N/A"));
					continue;
				}
				// Temperatures pass true to getStatusString and format min and max with the signed
				// variant, while voltages below use the unsigned one.
				if ("T".equalsIgnoreCase(sensorType)) {
					sb.append(String.format(
							formatTemplate, sensor.getStatusString(true), sensorName,
							sensor.getHumanReading(sensor.reading) + "°C",
							sensor.getHumanReadingWithSign(sensor.min) + "°C",
							sensor.getHumanReadingWithSign(sensor.max) + "°C"));
				} else if ("V".equalsIgnoreCase(sensorType)) {
					sb.append(String.format(
							formatTemplate, sensor.getStatusString(false), sensorName,
							sensor.getHumanReading(sensor.reading) + " V",
							sensor.getHumanReading(sensor.min) + " V",
							sensor.getHumanReading(sensor.max) + " V"));
				} else if ("B".equalsIgnoreCase(sensorType)) {
					// The battery row reads vBAT directly rather than the map key, shows its
					// status text only when it contains "Lower" and otherwise reports Normal, and
					// prints "presence" instead of a value.
					sb.append(String.format(formatTemplate,
							vBAT.getStatusString(false).contains("Lower")
									? vBAT.getStatusString(false)
									: "Normal",
							"VBAT", "presence", "N/A", "N/A"));
				} else if ("W".equalsIgnoreCase(sensorType)) {
					// Status is fixed at Normal; the value column is whatever getWatchDogStatus
					// makes of the raw watchdog reading, and no thresholds are shown.
					sb.append(String.format(formatTemplate, "Normal", "Watchdog",
							getWatchDogStatus(watchdog.reading), "N/A", "N/A"));
				} else if ("P".equalsIgnoreCase(sensorType)) {
					// Power shows only the current reading in watts with a fixed Normal status.
					sb.append(String.format(formatTemplate, "Normal", "PW Consumption",
							pwr.getHumanReading(pwr.reading) + " W", "N/A", "N/A"));
				} else {
					// An unknown code adds no row, so the table would have fewer rows than
					// getSensorDisplayNumber reports.
					MOut.G().println("Sensor Type Not Found.");
				}

			} catch (Exception e) {
				// Catching per row means one failing sensor prints a stack trace and the remaining
				// rows are still produced.
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	@Override
	public void fromRaw(byte[] raw) {
		// The parent reads the record first; the offsets below also start at 0 of the same array,
		// not after any part the parent consumed.
		super.fromRaw(raw);
		// Each declared sensor field takes 12 bytes of the raw data, in declaration order
		Field[] fields = this.getClass().getDeclaredFields();
		// Field k gets bytes 12k to 12k+11: cpu1Temp takes 0 to 11, cpu2Temp 12 to 23, and the
		// 54th field, storageTemp, 636 to 647, so all sensors need at least 648 bytes.
		int pos = 0;
		for (Field field : fields) {
			try {
				((Sensor) field.get(this)).fromRaw(ByteUtility.getBytes(raw, pos, 12));
			} catch (IllegalAccessException e) {
				// Only reflection access failures are caught; any other exception from the cast or
				// the slice leaves the loop and the method.
				e.printStackTrace();
			}
			// The offset advances even after a failed field so later fields keep their own slices.
			pos += 12;
		}
	}

}

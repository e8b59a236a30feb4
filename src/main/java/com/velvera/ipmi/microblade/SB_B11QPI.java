/*
 * Decodes a block of raw bytes into 100 Sensor objects and renders them as a formatted text table.
 * fromRaw lets the superclass parse the buffer first. It then walks this class's declared fields
 * by reflection and hands each Sensor the next 12-byte slice, so field order defines the byte
 * layout. toFormatedString later reads the same Sensor objects and pairs each with a display label
 * and a one-letter type code that picks how its reading, minimum and maximum are shown. The two
 * methods share state only through these fields, so fromRaw must run before formatting for the
 * rows to show decoded values.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.text.MOut;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every field declared directly in this class must be a Sensor, because fromRaw casts each
 * declared field to Sensor; inherited fields are not visited by that loop.
 */
public class SB_B11QPI extends AbstractSBEntity{
	/**
	 * Each Sensor field below takes one 12-byte record in the raw buffer, at 12 times its position
	 * in this list: cpu1Temp at byte 0, cpu2Temp at 12, and the last field, storageTemp, at 1188,
	 * for 1200 bytes in all.
	 */
	public Sensor cpu1Temp    = new Sensor();//CPU1 temp
	public Sensor cpu2Temp    = new Sensor();//CPU2 temp
	public Sensor cpu3Temp    = new Sensor();//CPU3 temp
	public Sensor cpu4Temp    = new Sensor();//CPU4 temp
	public Sensor pchTemp         = new Sensor();
	public Sensor cpu1vrm1Temp    = new Sensor();//CPU1VRM temp
	public Sensor cpu1vrm2Temp    = new Sensor();//CPU1VRM temp
	public Sensor cpu2vrm1Temp    = new Sensor();//CPU2VRM temp
	public Sensor cpu2vrm2Temp    = new Sensor();//CPU2VRM temp
	public Sensor cpu3vrm1Temp    = new Sensor();//CPU3VRM temp
	public Sensor cpu3vrm2Temp    = new Sensor();//CPU3VRM temp
	public Sensor cpu4vrm1Temp    = new Sensor();//CPU4VRM temp
	public Sensor cpu4vrm2Temp    = new Sensor();//CPU4VRM temp
	public Sensor dimmABCvrmTemp    = new Sensor();//DIMMABCVRM temp
	public Sensor dimmDEFvrmTemp    = new Sensor();//DIMMDEFVRM temp
	public Sensor dimmGHJvrmTemp    = new Sensor();//DIMMGHJVRM temp
	public Sensor dimmKLMvrmTemp    = new Sensor();//DIMMKLMVRM temp
	public Sensor dimmNPQvrmTemp    = new Sensor();//DIMMNPQVRM temp
	public Sensor dimmRSTvrmTemp    = new Sensor();//DIMMRSTVRM temp
	public Sensor dimmUVWvrmTemp    = new Sensor();//DIMMUVWVRM temp
	public Sensor dimmXYZvrmTemp    = new Sensor();//DIMMXYZVRM temp
	public Sensor system1Temp     = new Sensor();//SYSTEM1 temp
	public Sensor system2Temp     = new Sensor();//SYSTEM2 temp
	public Sensor inletTemp     = new Sensor();//Inlet temp
	public Sensor AOC_IBHTemp     = new Sensor();//AOC-IBH temp
	public Sensor p1DimmA1Temp    = new Sensor();
	public Sensor p1DimmA2Temp    = new Sensor();
	public Sensor p1DimmB1Temp    = new Sensor();
	public Sensor p1DimmB2Temp    = new Sensor();
	public Sensor p1DimmC1Temp    = new Sensor();
	public Sensor p1DimmC2Temp    = new Sensor();
	public Sensor p1DimmD1Temp    = new Sensor();
	public Sensor p1DimmD2Temp    = new Sensor();
	public Sensor p1DimmE1Temp    = new Sensor();
	public Sensor p1DimmE2Temp    = new Sensor();
	public Sensor p1DimmF1Temp    = new Sensor();
	public Sensor p1DimmF2Temp    = new Sensor();
	public Sensor p2DimmA1Temp    = new Sensor();
	public Sensor p2DimmA2Temp    = new Sensor();
	public Sensor p2DimmB1Temp    = new Sensor();
	public Sensor p2DimmB2Temp    = new Sensor();
	public Sensor p2DimmC1Temp    = new Sensor();
	public Sensor p2DimmC2Temp    = new Sensor();
	public Sensor p2DimmD1Temp    = new Sensor();
	public Sensor p2DimmD2Temp    = new Sensor();
	public Sensor p2DimmE1Temp    = new Sensor();
	public Sensor p2DimmE2Temp    = new Sensor();
	public Sensor p2DimmF1Temp    = new Sensor();
	public Sensor p2DimmF2Temp    = new Sensor();
	public Sensor p3DimmA1Temp    = new Sensor();
	public Sensor p3DimmA2Temp    = new Sensor();
	public Sensor p3DimmB1Temp    = new Sensor();
	public Sensor p3DimmB2Temp    = new Sensor();
	public Sensor p3DimmC1Temp    = new Sensor();
	public Sensor p3DimmC2Temp    = new Sensor();
	public Sensor p3DimmD1Temp    = new Sensor();
	public Sensor p3DimmD2Temp    = new Sensor();
	public Sensor p3DimmE1Temp    = new Sensor();
	public Sensor p3DimmE2Temp    = new Sensor();
	public Sensor p3DimmF1Temp    = new Sensor();
	public Sensor p3DimmF2Temp    = new Sensor();
	public Sensor p4DimmA1Temp    = new Sensor();
	public Sensor p4DimmA2Temp    = new Sensor();
	public Sensor p4DimmB1Temp    = new Sensor();
	public Sensor p4DimmB2Temp    = new Sensor();
	public Sensor p4DimmC1Temp    = new Sensor();
	public Sensor p4DimmC2Temp    = new Sensor();
	public Sensor p4DimmD1Temp    = new Sensor();
	public Sensor p4DimmD2Temp    = new Sensor();
	public Sensor p4DimmE1Temp    = new Sensor();
	public Sensor p4DimmE2Temp    = new Sensor();
	public Sensor p4DimmF1Temp    = new Sensor();
	public Sensor p4DimmF2Temp    = new Sensor();
	public Sensor v12SB           = new Sensor();
	/**
	 * reserved still takes its 12-byte slot, which keeps later fields aligned (v3P3 stays at byte
	 * 900), but toFormatedString never adds it to the display map.
	 */
	public Sensor reserved        = new Sensor();
	public Sensor v3P3            = new Sensor();
	public Sensor vBAT            = new Sensor();
	public Sensor vCpu1             = new Sensor();
	public Sensor vCpu2             = new Sensor();
	public Sensor vCpu3             = new Sensor();
	public Sensor vCpu4             = new Sensor();
	public Sensor v5SB            = new Sensor();
	public Sensor v3P3SB          = new Sensor();
	public Sensor vDIMMGHJ            = new Sensor();
	public Sensor vDIMMKLM            = new Sensor();
	public Sensor p1V8_PCH        = new Sensor();
	public Sensor pVNN_PCH        = new Sensor();
	public Sensor p1V05_PCH       = new Sensor();
	/**
	 * The watchdog reading is displayed through getWatchDogStatus rather than as a number.
	 */
	public Sensor watchdog        = new Sensor();
	/**
	 * The power reading is displayed in watts, with no thresholds.
	 */
	public Sensor pwr             = new Sensor();
	public Sensor AOM_B_4MTemp  = new Sensor();//AOM-B-4M temp
	public Sensor AOC_OPHTemp     = new Sensor();
	public Sensor AOC2_IBHTemp  = new Sensor();
	public Sensor AOM2_B_4MTemp= new Sensor();
	public Sensor AOC2_OPHTemp    = new Sensor();
	public Sensor LSITemp     = new Sensor();//AOC-LSI temp
	public Sensor AOC1_B25GTemp   = new Sensor();//AOC1-B25G temp
	public Sensor AOC2_B25GTemp   = new Sensor();//AOC2-B25G temp
	public Sensor nvme1_SSDTemp  = new Sensor();
	public Sensor storageTemp  = new Sensor();


	@Override
	public void fromRaw(byte[] raw) {
		// The superclass parses raw first, but the loop below still starts at offset 0, so sensor
		// records are read from the start of the same buffer whatever the superclass did with it.
		super.fromRaw(raw);
		int offset = 0;

		// each declared sensor field takes 12 bytes, in declaration order
		Field[] fields = this.getClass().getDeclaredFields();
		// getDeclaredFields returns only this class's own fields, static ones included, so any
		// field added here is read as a sensor record and moves every later record by 12 bytes.
		for (Field field : fields) {
			try {
				// The fields are public, so get works without setAccessible. A non-Sensor field
				// would throw ClassCastException, which the catch below does not handle, and that
				// would end the whole loop.
				Sensor f = (Sensor) field.get(this);
				f.fromRaw(ByteUtility.getBytes(raw, offset, 12));
			} catch (IllegalAccessException e) {
				// An access error is only printed, and that Sensor keeps whatever values it held
				// before.
				e.printStackTrace();
			}
			// Advancing outside the try keeps each field's offset at 12 times its index even when
			// reading that field failed.
			offset += 12;
		}
	}

	@Override
	public String toFormatedString() {
		StringBuffer sb = new StringBuffer();

		// A LinkedHashMap keeps insertion order, so rows print in the order of the puts below, not
		// in raw byte order; for example, AOC2_IBHTemp is listed right after AOC_IBHTemp although
		// it is declared much later. Each value holds a label and a one-letter code: T
		// temperature, V voltage, B battery, W watchdog, P power.
		Map<Sensor, String[]> sensorMap = new LinkedHashMap<Sensor, String[]>();
		sensorMap.put(this.cpu1Temp, new String[] {"CPU1 Temp", "T"});
		sensorMap.put(this.cpu2Temp, new String[] {"CPU2 Temp", "T"});
		sensorMap.put(this.cpu3Temp, new String[] {"CPU3 Temp", "T"});
		sensorMap.put(this.cpu4Temp, new String[] {"CPU4 Temp", "T"});
		sensorMap.put(this.pchTemp, new String[] {"PCH Temp", "T"});
		sensorMap.put(this.cpu1vrm1Temp, new String[] {"CPU1VRM1 Temp", "T"});
		sensorMap.put(this.cpu1vrm2Temp, new String[] {"CPU1VRM2 Temp", "T"});
		sensorMap.put(this.cpu2vrm1Temp, new String[] {"CPU2VRM1 Temp", "T"});
		sensorMap.put(this.cpu2vrm2Temp, new String[] {"CPU2VRM2 Temp", "T"});
		sensorMap.put(this.cpu3vrm1Temp, new String[] {"CPU3VRM1 Temp", "T"});
		sensorMap.put(this.cpu3vrm2Temp, new String[] {"CPU3VRM2 Temp", "T"});
		sensorMap.put(this.cpu4vrm1Temp, new String[] {"CPU4VRM1 Temp", "T"});
		sensorMap.put(this.cpu4vrm2Temp, new String[] {"CPU4VRM2 Temp", "T"});
		sensorMap.put(this.dimmABCvrmTemp, new String[] {"DIMMABCVRM Temp", "T"});
		sensorMap.put(this.dimmDEFvrmTemp, new String[] {"DIMMDEFVRM Temp", "T"});
		sensorMap.put(this.dimmGHJvrmTemp, new String[] {"DIMMGHJVRM Temp", "T"});
		sensorMap.put(this.dimmKLMvrmTemp, new String[] {"DIMMKLMVRM Temp", "T"});
		sensorMap.put(this.dimmNPQvrmTemp, new String[] {"DIMMNPQVRM Temp", "T"});
		sensorMap.put(this.dimmRSTvrmTemp, new String[] {"DIMMRSTVRM Temp", "T"});
		sensorMap.put(this.dimmUVWvrmTemp, new String[] {"DIMMUVWVRM Temp", "T"});
		sensorMap.put(this.dimmXYZvrmTemp, new String[] {"DIMMXYZVRM Temp", "T"});
		sensorMap.put(this.system1Temp, new String[] {"System Temp", "T"});
		// The second system sensor is shown under the label Peripheral Temp.
		sensorMap.put(this.system2Temp, new String[] {"Peripheral Temp", "T"});
		sensorMap.put(this.inletTemp, new String[] {"Inlet Temp", "T"});
		sensorMap.put(this.AOC_IBHTemp, new String[] {"AOC-IBH Temp", "T"});
		sensorMap.put(this.AOC2_IBHTemp, new String[] {"AOC2-IBH Temp", "T"});
		sensorMap.put(this.AOC_OPHTemp, new String[] {"AOC-OPH Temp", "T"});
		sensorMap.put(this.AOC2_OPHTemp, new String[] {"AOC2-OPH Temp", "T"});
		sensorMap.put(this.AOC1_B25GTemp, new String[] {"AOC1-B25G Temp", "T"});
		sensorMap.put(this.AOC2_B25GTemp, new String[] {"AOC2-B25G Temp", "T"});
		sensorMap.put(this.LSITemp, new String[] {"AOC-LSI Temp", "T"});
		sensorMap.put(this.AOM_B_4MTemp, new String[] {"AOM-B-4M Temp", "T"});
		sensorMap.put(this.AOM2_B_4MTemp, new String[] {"AOM2-B-4M Temp", "T"});
		sensorMap.put(this.p1DimmA1Temp, new String[] {"P1-DIMMA1 Temp", "T"});
		sensorMap.put(this.p1DimmA2Temp, new String[] {"P1-DIMMA2 Temp", "T"});
		sensorMap.put(this.p1DimmB1Temp, new String[] {"P1-DIMMB1 Temp", "T"});
		sensorMap.put(this.p1DimmB2Temp, new String[] {"P1-DIMMB2 Temp", "T"});
		sensorMap.put(this.p1DimmC1Temp, new String[] {"P1-DIMMC1 Temp", "T"});
		sensorMap.put(this.p1DimmC2Temp, new String[] {"P1-DIMMC2 Temp", "T"});
		sensorMap.put(this.p1DimmD1Temp, new String[] {"P1-DIMMD1 Temp", "T"});
		sensorMap.put(this.p1DimmD2Temp, new String[] {"P1-DIMMD2 Temp", "T"});
		sensorMap.put(this.p1DimmE1Temp, new String[] {"P1-DIMME1 Temp", "T"});
		sensorMap.put(this.p1DimmE2Temp, new String[] {"P1-DIMME2 Temp", "T"});
		sensorMap.put(this.p1DimmF1Temp, new String[] {"P1-DIMMF1 Temp", "T"});
		sensorMap.put(this.p1DimmF2Temp, new String[] {"P1-DIMMF2 Temp", "T"});
		sensorMap.put(this.p2DimmA1Temp, new String[] {"P2-DIMMA1 Temp", "T"});
		sensorMap.put(this.p2DimmA2Temp, new String[] {"P2-DIMMA2 Temp", "T"});
		sensorMap.put(this.p2DimmB1Temp, new String[] {"P2-DIMMB1 Temp", "T"});
		sensorMap.put(this.p2DimmB2Temp, new String[] {"P2-DIMMB2 Temp", "T"});
		sensorMap.put(this.p2DimmC1Temp, new String[] {"P2-DIMMC1 Temp", "T"});
		sensorMap.put(this.p2DimmC2Temp, new String[] {"P2-DIMMC2 Temp", "T"});
		sensorMap.put(this.p2DimmD1Temp, new String[] {"P2-DIMMD1 Temp", "T"});
		sensorMap.put(this.p2DimmD2Temp, new String[] {"P2-DIMMD2 Temp", "T"});
		sensorMap.put(this.p2DimmE1Temp, new String[] {"P2-DIMME1 Temp", "T"});
		sensorMap.put(this.p2DimmE2Temp, new String[] {"P2-DIMME2 Temp", "T"});
		sensorMap.put(this.p2DimmF1Temp, new String[] {"P2-DIMMF1 Temp", "T"});
		sensorMap.put(this.p2DimmF2Temp, new String[] {"P2-DIMMF2 Temp", "T"});
		sensorMap.put(this.p3DimmA1Temp, new String[] {"P3-DIMMA1 Temp", "T"});
		sensorMap.put(this.p3DimmA2Temp, new String[] {"P3-DIMMA2 Temp", "T"});
		sensorMap.put(this.p3DimmB1Temp, new String[] {"P3-DIMMB1 Temp", "T"});
		sensorMap.put(this.p3DimmB2Temp, new String[] {"P3-DIMMB2 Temp", "T"});
		sensorMap.put(this.p3DimmC1Temp, new String[] {"P3-DIMMC1 Temp", "T"});
		sensorMap.put(this.p3DimmC2Temp, new String[] {"P3-DIMMC2 Temp", "T"});
		sensorMap.put(this.p3DimmD1Temp, new String[] {"P3-DIMMD1 Temp", "T"});
		sensorMap.put(this.p3DimmD2Temp, new String[] {"P3-DIMMD2 Temp", "T"});
		sensorMap.put(this.p3DimmE1Temp, new String[] {"P3-DIMME1 Temp", "T"});
		sensorMap.put(this.p3DimmE2Temp, new String[] {"P3-DIMME2 Temp", "T"});
		sensorMap.put(this.p3DimmF1Temp, new String[] {"P3-DIMMF1 Temp", "T"});
		sensorMap.put(this.p3DimmF2Temp, new String[] {"P3-DIMMF2 Temp", "T"});
		sensorMap.put(this.p4DimmA1Temp, new String[] {"P4-DIMMA1 Temp", "T"});
		sensorMap.put(this.p4DimmA2Temp, new String[] {"P4-DIMMA2 Temp", "T"});
		sensorMap.put(this.p4DimmB1Temp, new String[] {"P4-DIMMB1 Temp", "T"});
		sensorMap.put(this.p4DimmB2Temp, new String[] {"P4-DIMMB2 Temp", "T"});
		sensorMap.put(this.p4DimmC1Temp, new String[] {"P4-DIMMC1 Temp", "T"});
		sensorMap.put(this.p4DimmC2Temp, new String[] {"P4-DIMMC2 Temp", "T"});
		sensorMap.put(this.p4DimmD1Temp, new String[] {"P4-DIMMD1 Temp", "T"});
		sensorMap.put(this.p4DimmD2Temp, new String[] {"P4-DIMMD2 Temp", "T"});
		sensorMap.put(this.p4DimmE1Temp, new String[] {"P4-DIMME1 Temp", "T"});
		sensorMap.put(this.p4DimmE2Temp, new String[] {"P4-DIMME2 Temp", "T"});
		sensorMap.put(this.p4DimmF1Temp, new String[] {"P4-DIMMF1 Temp", "T"});
		sensorMap.put(this.p4DimmF2Temp, new String[] {"P4-DIMMF2 Temp", "T"});
		// The reserved sensor has no entry here, so of the 100 decoded sensors, 99 produce rows.
		sensorMap.put(this.v12SB, new String[] {"12VSB", "V"});
		sensorMap.put(this.v3P3, new String[] {"3.3VCC", "V"});
		// vBAT uses code B, so its row shows a presence marker instead of a voltage.
		sensorMap.put(this.vBAT, new String[] {"VBAT", "B"});
		sensorMap.put(this.vCpu1, new String[] {"Vcpu1", "V"});
		sensorMap.put(this.vCpu2, new String[] {"Vcpu2", "V"});
		sensorMap.put(this.vCpu3, new String[] {"Vcpu3", "V"});
		sensorMap.put(this.vCpu4, new String[] {"Vcpu4", "V"});
		sensorMap.put(this.v5SB, new String[] {"5VSB", "V"});
		sensorMap.put(this.v3P3SB, new String[] {"3.3VSB", "V"});
		sensorMap.put(this.vDIMMGHJ, new String[] {"VDIMMGHJ", "V"});
		sensorMap.put(this.vDIMMKLM, new String[] {"VDIMMKLM", "V"});
		sensorMap.put(this.p1V8_PCH, new String[] {"1.8V PCH", "V"});
		sensorMap.put(this.pVNN_PCH, new String[] {"VNN PCH", "V"});
		sensorMap.put(this.p1V05_PCH, new String[] {"1.05V PCH", "V"});
		sensorMap.put(this.watchdog, new String[] {"Watchdog", "W"});
		sensorMap.put(this.pwr, new String[] {"PW Consumption", "P"});
		sensorMap.put(this.nvme1_SSDTemp, new String[] {"NVMe1_SSDTemp", "T"});
		sensorMap.put(this.storageTemp, new String[] {"Storage Temp", "T"});
		// Each entry is formatted inside its own try, so an exception on one sensor is printed and
		// the remaining rows are still built.
		for(Map.Entry<Sensor, String[]> entry:sensorMap.entrySet()){
			try{
				Sensor sensor = entry.getKey();
				String s = entry.getValue()[0];
				String type = entry.getValue()[1];
				// A reading of exactly 0 is treated as no data: status, reading, min and max all
				// print N/A while the label is kept. This check runs before the type switch, so it
				// covers every code, including watchdog and power.
				if(sensor.reading == 0x0){
					sb.append(String.format(this.formatTemplate, "N/A", s, "N/A", "N/A", "N/A"));
				}else {
					// Temperatures pass true to getStatusString and format min and max with
					// getHumanReadingWithSign, so the thresholds can carry a sign, while the
					// current reading uses the unsigned form; each value gets a degree Celsius
					// suffix.
					if("T".equalsIgnoreCase(type)){
						sb.append(String.format(this.formatTemplate,
								sensor.getStatusString(true),
								s,
								sensor.getHumanReading(sensor.reading) +"\u00B0C",
								sensor.getHumanReadingWithSign(sensor.min) +"\u00B0C",
								sensor.getHumanReadingWithSign(sensor.max) +"\u00B0C"));
					}else if("V".equalsIgnoreCase(type)){
						// Voltages pass false to getStatusString and use getHumanReading for the
						// reading and both thresholds, each with a V suffix.
						sb.append(String.format(this.formatTemplate,
								sensor.getStatusString(false),
								s,
								sensor.getHumanReading(sensor.reading) +" V",
								sensor.getHumanReading(sensor.min) +" V",
								sensor.getHumanReading(sensor.max) +" V"));
					}else if("B".equalsIgnoreCase(type)){
						// The battery row ignores the numeric reading and thresholds. Its status
						// is vBAT's own status string only when that string contains Lower; any
						// other status is replaced by Normal, and the reading column is the
						// literal text presence.
						sb.append(String.format(this.formatTemplate,
								(vBAT.getStatusString(false)).contains("Lower") ?vBAT.getStatusString(false):  "Normal",
										"VBAT",
										"presence",
										"N/A",
										"N/A"
								));
					}else if("W".equalsIgnoreCase(type)){
						// The watchdog status is always Normal, and its reading column is the text
						// getWatchDogStatus derives from the raw reading, with no thresholds.
						sb.append(String.format(this.formatTemplate, "Normal", "Watchdog", getWatchDogStatus(this.watchdog.reading), "N/A", "N/A"));
					}else if("P".equalsIgnoreCase(type)) {
						// Power likewise reports Normal in every case and shows the converted
						// reading in watts, without thresholds.
						sb.append(String.format(this.formatTemplate, "Normal", "PW Consumption", pwr.getHumanReading(pwr.reading) +" W", "N/A", "N/A"));
					}else{
						// An unknown code appends no row, only a console message, so that sensor
						// is absent from the returned table.
						MOut.G().println("Sensor Type Not Found.");
					}
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Rows are joined with no separator added here, so any line breaks must come from
		// formatTemplate.
		return sb.toString();
	}

	@Override
	public int getSensorDisplayNumber() {
		// The constant equals the number of Sensor fields declared above, but it is not computed
		// from them, so adding or removing a field leaves it unchanged.
		return 100;
	}
}

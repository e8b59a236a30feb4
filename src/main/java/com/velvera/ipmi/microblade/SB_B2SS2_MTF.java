/*
 * Decodes a blade's sensor block into nineteen Sensor objects and renders them as table rows.
 * fromRaw walks the class's declared fields by reflection and gives each Sensor the next 12 bytes.
 * toFormatedString then lists the same sensors in a separate, fixed display order, formatting each
 * row by sensor kind. The two methods share only the Sensor fields, so fromRaw must run first;
 * otherwise every row shows N/A because every reading is still zero.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.text.MOut;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class SB_B2SS2_MTF extends AbstractSBEntity{

	/**
	 * Field order fixes the byte offsets: cpuTemp reads bytes 0-11, pchTemp 12-23, and so on to
	 * pwr at 216-227, so reordering or inserting a field shifts every later sensor.
	 */
	public Sensor cpuTemp = new Sensor();
	public Sensor pchTemp = new Sensor();
	public Sensor cpu1vrm1Temp = new Sensor();
	public Sensor cpu1vrm2Temp = new Sensor();
	public Sensor systemTemp = new Sensor();
	public Sensor peripheralTemp = new Sensor();
	public Sensor x710_10GTemp = new Sensor();
	public Sensor dimmA1Temp = new Sensor();
	public Sensor dimmB1Temp = new Sensor();
	public Sensor v12SB = new Sensor();
	public Sensor v5SB = new Sensor();
	public Sensor v3P3 = new Sensor();
	public Sensor vBAT = new Sensor();
	public Sensor vCPU = new Sensor();
	public Sensor vCCSA = new Sensor();
	public Sensor vDIMM = new Sensor();
	public Sensor v3P3SB = new Sensor();
	public Sensor watchdog = new Sensor();
	public Sensor pwr = new Sensor();
	
	@Override
	public int getSensorDisplayNumber(){
		// Matches the nineteen Sensor fields and the nineteen rows toFormatedString emits.
		return 19;
	}

	// Each declared sensor field consumes the next 12-byte block of the raw data, in declaration order.
	@Override
	public void fromRaw(byte[] raw) {
		super.fromRaw(raw);
		// Every declared field is cast to Sensor; a field of another type would throw
		// ClassCastException, which the catch below does not handle.
		Field[] declaredFields = getClass().getDeclaredFields();
		int k = 0;
		for (Field field : declaredFields) {
			try {
				Sensor temp = (Sensor)field.get(this);
				temp.fromRaw(ByteUtility.getBytes(raw, k, Sensor.SENSOR_LENGTH));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// The offset advances even when a field could not be read, so later sensors keep their
			// positions.
			k += Sensor.SENSOR_LENGTH;
		}
	}
	
	@Override
	public String toFormatedString() {
		String format = formatTemplate;
		StringBuffer sb = new StringBuffer();
		// LinkedHashMap keeps insertion order, so rows print in this order, not in field order.
		LinkedHashMap<Sensor, String[]> map = new LinkedHashMap<Sensor, String[]>();
		map.put(cpuTemp, new String[]{"CPU Temp", "T"});
		map.put(systemTemp, new String[]{"System Temp", "T"});
		map.put(peripheralTemp, new String[]{"Peripheral Temp", "T"});
		map.put(x710_10GTemp, new String[]{"X710 10G Temp", "T"});
		map.put(pchTemp, new String[]{"PCH Temp", "T"});
		map.put(cpu1vrm1Temp, new String[]{"CPU1VRM1 Temp", "T"});
		map.put(cpu1vrm2Temp, new String[]{"CPU1VRM2 Temp", "T"});
		map.put(dimmA1Temp, new String[]{"P1_DIMMA1 Temp", "T"});
		map.put(dimmB1Temp, new String[]{"P1_DIMMB1 Temp", "T"});
		map.put(vCCSA, new String[]{"VCCSA", "V"});
		map.put(vCPU, new String[]{"Vcpu", "V"});
		map.put(vDIMM, new String[]{"VDIMM", "V"});
		map.put(v3P3, new String[]{"3.3VCC", "V"});
		map.put(v12SB, new String[]{"12VSB", "V"});
		map.put(v5SB, new String[]{"5VSB", "V"});
		map.put(v3P3SB, new String[]{"3.3VSB", "V"});
		map.put(vBAT, new String[]{"VBAT", "B"});
		map.put(watchdog, new String[]{"Watchdog", "W"});
		map.put(pwr, new String[]{"PW Consumption", "P"});

		for (Map.Entry<Sensor, String[]> entry: map.entrySet()) {
			try{
				Sensor sensor = entry.getKey();
				String s = entry.getValue()[0];
				String t = entry.getValue()[1];
				// A zero raw byte blanks the whole row before the type is checked, and this
				// includes the watchdog and power rows.
				if (sensor.reading == 0){
					sb.append(String.format(format, "N/A", s, "N/A", "N/A", "N/A"));
				} else if ("T".equalsIgnoreCase(t)) {
					// Thresholds use the signed conversion so sub-zero limits show: min byte 0xF6
					// with M=1, B=0 and zero exponents prints -10°C, while the reading itself is
					// taken as unsigned.
					sb.append(String.format(format, sensor.getStatusString(true), s, sensor.getHumanReading(sensor.reading)+"°C", sensor.getHumanReadingWithSign(sensor.min)+"°C", sensor.getHumanReadingWithSign(sensor.max)+"°C"));
				} else if ("V".equalsIgnoreCase(t)) {
					sb.append(String.format(format, sensor.getStatusString(false), s, sensor.getHumanReading(sensor.reading)+" V", sensor.getHumanReading(sensor.min)+" V", sensor.getHumanReading(sensor.max)+" V"));
				} else if ("B".equalsIgnoreCase(t)) {
					// The battery row shows a status only when that status contains Lower, and it
					// never shows a maximum.
					sb.append(String.format(format, vBAT.getStatusString(false).contains("Lower")?vBAT.getStatusString(false):"Normal", "VBAT", vBAT.getHumanReading(vBAT.reading)+" V", vBAT.getHumanReading(vBAT.min)+" V", "N/A"));
				} else if ("W".equalsIgnoreCase(t)) {
					sb.append(String.format(format, "Normal", "Watchdog", getWatchDogStatus(watchdog.reading), "N/A", "N/A"));
				} else if ("P".equalsIgnoreCase(t)) {
					sb.append(String.format(format, "Normal", "PW Consumption", pwr.getHumanReading(pwr.reading)+" W", "N/A", "N/A"));
				} else {
					MOut.G().println("Sensor Type Not Found.");
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return sb.toString();
	}
}

/*
 * Turns the first sensor-state byte into a space-separated list of the names whose bits are set,
 * or "Normal" when none of bits 0 to 5 is set.
 */
package com.velvera.ipmi.nm.sensor;

import java.util.HashMap;
import java.util.Map;

public class CPUThermalStatusSensor extends DiscreteSensor {

	/**
	 * Maps each bit position of the state byte to the name printed when that bit is 1.
	 */
	private static final Map<Integer, String> statusDefine = new HashMap<>();
	static {
		statusDefine.put(0, "CT");
		statusDefine.put(1, "PROCHOT");
		statusDefine.put(2, "TCC");
		statusDefine.put(3, "LOG_CT");
		statusDefine.put(4, "LOG_PROCHOT");
		statusDefine.put(5, "LOG_TCC");
	}

	private byte status;
	
	public CPUThermalStatusSensor(SensorDefine define, byte[] readingData) {
		super(define, readingData);
		this.status = sr.getSensorState()[0];
	}

	@Override
	public String getNormalSensorStateDesc() {
		StringBuilder description = new StringBuilder();
		for (Map.Entry<Integer, String> entry : statusDefine.entrySet()) {
			int bitMask = entry.getKey();
			String name = entry.getValue();
			
			// Shifts the wanted bit down to bit 0 and tests it; e.g. status 0x06 sets bits 1 and
			// 2, so PROCHOT and TCC are printed.
			boolean isSet = (status >> bitMask & 0x01) == 1;
			if (isSet) {
				description.append(name).append(" ");
			}
		}
		
		if (description.length() == 0) {
			description.append("Normal");
		}
		
		return description.toString();
	}

}

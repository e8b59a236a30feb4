/*
 * Shows the unsigned reading byte as a decimal number instead of the sensor-state bits.
 */
package com.velvera.ipmi.nm.sensor;

public class DiscreteReadingSensor extends DiscreteSensor {

	public DiscreteReadingSensor(SensorDefine define, byte[] readingData) {
		super(define, readingData);
	}

	@Override
	public String getNormalSensorStateDesc() {
		return String.valueOf(sr.getReading());
	}

}

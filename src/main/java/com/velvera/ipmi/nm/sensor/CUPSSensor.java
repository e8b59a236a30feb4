/*
 * Scales a 0-255 raw reading to a rounded 0-100 percentage.
 */
package com.velvera.ipmi.nm.sensor;

public class CUPSSensor extends ThresholdSensor {

	public CUPSSensor(SensorDefine define, byte[] readingData,
			SensorThreshold th) {
		super(define, readingData, th);
	}

	@Override
	public int getReading() {
		int rawData = sr.getReading();
		// E.g. raw 128 gives 50.2, which rounds to 50.
		return (int)Math.round((double)(rawData * 100F / 255F));
	}

}

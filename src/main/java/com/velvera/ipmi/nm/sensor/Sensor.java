/*
 * Base for every sensor: wraps the raw reading bytes in a SensorReading, keeps the static
 * SensorDefine, and forwards id, name, unit and reading to them.
 */
package com.velvera.ipmi.nm.sensor;

import com.velvera.ipmi.ByteUtility;

public abstract class Sensor {

	public enum STATUS {
		NORMAL, NOT_SCANNING, UNAVAILABLE
	}

	protected final SensorReading sr;
	protected final SensorDefine sd;

	public Sensor(SensorDefine define, byte[] readingData) {
		this.sr = new SensorReading(readingData);
		this.sd = define;
	}

	/**
	 * Returns only UNAVAILABLE or NORMAL, decided by the availability bit of the reading.
	 */
	public STATUS getStatus() {
		if (sr.isAvailable() == false)
			return STATUS.UNAVAILABLE;

		return STATUS.NORMAL;
	}

	public int getId() {
		return sd.getId();
	}

	public String getName() {
		return sd.getName();
	}

	public String getUnit() {
		return sd.getUnit();
	}

	public int getReading() {
		return sr.getReading();
	}

	public String getReadingDataString() {
		if (sr.getRaw() == null)
			return null;
		
		return ByteUtility.bytesToHex(sr.getRaw());
	}

}

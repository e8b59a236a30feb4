/*
 * Decodes reading response bytes: byte 0 is the reading, byte 1 holds status flags, and byte 2,
 * plus byte 3 when present, hold the sensor state.
 */
package com.velvera.ipmi.nm.sensor;

import java.util.Arrays;

public class SensorReading {

	private static final int OFF_READING = 0;
	private static final int OFF_READING_STATUS = 1;
	private static final int OFF_SENSOR_STATE = 2;
	private static final int OFF_SENSOR_STATE_OPT = 3;

	private static final int BIT_MASK_SCAN = 0x40;
	private static final int BIT_MASK_AVAIL = 0x20;

	private byte[] readingData = null;

	public SensorReading(byte[] readingData) {
		this.readingData = readingData;
	}

	public byte[] getRaw() {
		return readingData;
	}
	
	public int getReading() {
		// Masking gives an unsigned value, e.g. 0xC8 reads as 200 rather than -56.
		return (int)readingData[OFF_READING] & 0xff;
	}

	public byte[] getSensorState() {
		// Four bytes yield a copy of both state bytes; any other length yields only byte 2.
		if (readingData.length == 4) {
			return Arrays.copyOfRange(readingData, OFF_SENSOR_STATE, OFF_SENSOR_STATE_OPT + 1);
		}
		else {
			return new byte[] {readingData[OFF_SENSOR_STATE]};
		}
	}

	public boolean isScanning() {
		return (readingData[OFF_READING_STATUS] & BIT_MASK_SCAN) == BIT_MASK_SCAN;
	}

	public boolean isAvailable() {
		// Available means the 0x20 bit is clear, e.g. status 0x40 is available and 0x60 is not.
		return (readingData[OFF_READING_STATUS] & BIT_MASK_AVAIL) != BIT_MASK_AVAIL;
	}

}

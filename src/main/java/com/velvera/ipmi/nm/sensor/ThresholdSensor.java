/*
 * Adds lower and upper critical limits, read from its SensorThreshold, and gives -1 when there is
 * no threshold or the limit cannot be read.
 */
package com.velvera.ipmi.nm.sensor;

public class ThresholdSensor extends Sensor {

	private final SensorThreshold th;

	public ThresholdSensor(SensorDefine define, byte[] readingData,
			SensorThreshold th) {
		super(define, readingData);
		this.th = th;
	}

	public boolean hasThreshold() {
		return th != null;
	}

	public int getLowLimit() {
		if (hasThreshold()) {
			return th.getLowerC();
		}
		else {
			return -1;
		}
	}

	public int getHighLimit() {
		if (hasThreshold()) {
			return th.getUpperC();
		}
		else {
			return -1;
		}
	}

}

/*
 * Picks the DiscreteSensor subclass for a definition. The sensor-specific event type is checked
 * first, then fixed id ranges pick reading or CPU-thermal display, and anything else falls back to
 * hex state.
 */
package com.velvera.ipmi.nm.sensor;

public class DiscreteSensorFactory {

	public static DiscreteSensor getSensor(SensorDefine define, byte[] readingData) {
		int id = define.getId();

		// event/reading type 0x6f: sensor-specific
		if (define.getEventType() == 0x6f) {
			return new DiscreteSensorSpecific(define, readingData);
		}

		if ((id >= 0x24 && id <= 0x27) ||
			(id >= 0xf3 && id <= 0xfa) ||
			(id >= 0x30 && id <= 0x33)) {
			return new DiscreteReadingSensor(define, readingData);
		}

		if ((id >= 0x1c && id <= 0x1f) ||
			(id >= 0xeb && id <= 0xee)) {
			return new CPUThermalStatusSensor(define, readingData);
		}

		return new DiscreteSensor(define, readingData);
	}

}

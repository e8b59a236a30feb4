/*
 * Base for discrete sensors: getSensorStateDesc gives "N/A" unless the reading is available, and
 * otherwise defers to getNormalSensorStateDesc, which by default shows the state bytes in hex.
 */
package com.velvera.ipmi.nm.sensor;

import com.velvera.ipmi.ByteUtility;

public class DiscreteSensor extends Sensor {

	public DiscreteSensor(SensorDefine define, byte[] readingData) {
		super(define, readingData);
	}

	public final String getSensorStateDesc() {
		if (getStatus() == STATUS.NORMAL) {
			return getNormalSensorStateDesc();
		}

		return "N/A";
	}

	protected String getNormalSensorStateDesc() {
		return ByteUtility.bytesToHex(sr.getSensorState());
	}

}

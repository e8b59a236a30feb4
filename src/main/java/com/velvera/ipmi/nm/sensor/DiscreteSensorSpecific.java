/*
 * Describes the first state byte through the sensor-type lookup and keeps only the text after the
 * first '='.
 */
package com.velvera.ipmi.nm.sensor;

import com.velvera.ipmi.GlobalDefine;

public class DiscreteSensorSpecific extends DiscreteSensor {

	public DiscreteSensorSpecific(SensorDefine define, byte[] readingData) {
		super(define, readingData);
	}

	@Override
	protected String getNormalSensorStateDesc() {
		String str = GlobalDefine.LookupSensorType(
						sd.getSensorType(),
						sr.getSensorState()[0], (byte)0, (byte)0);
		// Skips the '=' and the one character after it.
		return str.substring(str.indexOf('=') + 2);
	}

}

/*
 * Holds the fixed description of one sensor, built through Builder; id and name are required and
 * the rest are optional.
 */
package com.velvera.ipmi.nm.sensor;

public class SensorDefine {

	public static class Builder {
		private final int id;
		private final String name;
		/**
		 * Stays 0 if eventType or sensorType is never called. GetSensor then treats the sensor as
		 * discrete, and DiscreteSensorFactory does not treat it as sensor-specific.
		 */
		private byte eventType;
		private byte sensorType;
		private String unit;
		private boolean isEventOnly = false;

		public Builder(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public Builder eventType(byte eventType) {
			this.eventType = eventType;
			return this;
		}

		public Builder sensorType(byte sensorType) {
			this.sensorType = sensorType;
			return this;
		}

		public Builder unit(String unit) {
			this.unit = unit;
			return this;
		}

		public Builder eventOnly() {
			this.isEventOnly = true;
			return this;
		}

		public SensorDefine build() {
			return new SensorDefine(this);
		}
	}

	private final int id;
	private final String name;
	private final byte eventType;
	private final byte sensorType;
	private final String unit;
	private final boolean isEventOnly;

	private SensorDefine(Builder builder) {
		this.id = builder.id;
		this.name = builder.name;
		this.eventType = builder.eventType;
		this.sensorType = builder.sensorType;
		this.unit = builder.unit;
		this.isEventOnly = builder.isEventOnly;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public byte getEventType() {
		return eventType;
	}

	public byte getSensorType() {
		return sensorType;
	}

	/**
	 * An explicit unit wins, even an empty one; otherwise the sensor type picks it. E.g. type 0x01
	 * with no unit gives "C", which GetSensor prints as Celsius and Fahrenheit.
	 */
	public String getUnit() {
		if (unit != null)
			return unit;

		switch (sensorType) {
		case 0x01:
			return "C";
		case 0x02:
			return "V";
		case 0x04:
			return "RPM";
		default:
			return "";
		}
	}

	public boolean isEventOnly() {
		return isEventOnly;
	}

}

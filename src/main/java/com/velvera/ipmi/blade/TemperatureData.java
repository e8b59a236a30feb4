/*
 * Holds one temperature sensor's status, name, reading and low and high limits as plain strings,
 * without parsing or validating them.
 */
package com.velvera.ipmi.blade;

public class TemperatureData  {

	private String status;
	private String sensor;
	private String reading;
	private String hiLimit;
	private String lowLimit;

	/**
	 * The low limit comes before the high limit here, which is the reverse of the field order, so
	 * callers must pass them in that sequence.
	 */
	public TemperatureData(final String status, final String sensor, final String reading, final String lowLimit , final String hiLimit) {
		super();
		this.status = status;
		this.sensor = sensor;
		this.reading = reading;
		this.lowLimit = lowLimit;
		this.hiLimit = hiLimit;
	}

	/**
	 * Leaves every field null until its setter is called.
	 */
	public TemperatureData() {
		super();
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSensor(String sensor) {
		this.sensor = sensor;
	}

	public void setReading(String reading) {
		this.reading = reading;
	}

	public void setHiLimit(String hiLimit) {
		this.hiLimit = hiLimit;
	}

	public void setLowLimit(String lowLimit) {
		this.lowLimit = lowLimit;
	}

	public String getStatus() {
		return status;
	}

	public String getSensor() {
		return sensor;
	}

	public String getReading() {
		return reading;
	}

	public String getHiLimit() {
		return hiLimit;
	}

	public String getLowLimit() {
		return lowLimit;
	}
}

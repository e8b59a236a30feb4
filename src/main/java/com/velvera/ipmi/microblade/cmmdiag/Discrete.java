/*
 * Wraps one raw discrete byte reading with a system-status flag. The constructor sets only the
 * reading, so the flag starts false until its setter is called.
 */
package com.velvera.ipmi.microblade.cmmdiag;

public class Discrete {
	byte reading;
	boolean isSystemStatus = false;

	public Discrete(byte reading) {
		super();
		this.reading = reading;
	}

	public byte getReading() {
		return reading;
	}

	public void setReading(byte reading) {
		this.reading = reading;
	}

	public boolean isSystemStatus() {
		return isSystemStatus;
	}

	public void setSystemStatus(boolean isSystemStatus) {
		this.isSystemStatus = isSystemStatus;
	}

}

/*
 * Holds one CPU temperature value with a high-temperature flag. Both are set together by the
 * constructor or separately through the setters.
 */
package com.velvera.ipmi.microblade.cmmdiag;

public class CMMDiagCpuTemp {
	boolean isHighCT;
	int temperature;
	public boolean isHighCT() {
		return isHighCT;
	}
	public void setHighCT(boolean isHighCT) {
		this.isHighCT = isHighCT;
	}
	public int getTemperature() {
		return temperature;
	}
	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}
	public CMMDiagCpuTemp(boolean isHighCT, int temperature) {
		super();
		this.isHighCT = isHighCT;
		this.temperature = temperature;
	}

}

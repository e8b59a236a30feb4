package com.velvera.ipmi.activation;

/**
 * One software product key activated on a BMC, known by its software name (SFT-OOB-LIC,
 * SFT-DCMS-Single, ...).
 */
public class CSWProductKey {
	private String swName;

	public CSWProductKey(String swName) {
		this.swName = swName;
	}

	public String getSwName() {
		return swName;
	}
}

package com.velvera.ipmi.trap.usm;

/**
 * The privacy protocol of a USM user, by its name (PrivacyGeneric's protocol strings).
 */
public class PrivProtocol {
	private String protocol;

	public PrivProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getProtocol() {
		return protocol;
	}
}

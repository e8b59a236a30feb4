package com.velvera.ipmi.trap.usm;

/**
 * The authentication protocol of a USM user, by its name (AuthGeneric's protocol strings).
 */
public class AuthProtocol {
	private String protocol;

	public AuthProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getProtocol() {
		return protocol;
	}
}

/*
 * Holds one SNMPv3 USM user's settings in plain mutable fields. They are filled either all at once
 * by the five-argument constructor or one by one through the setters after the empty constructor.
 */
package com.velvera.ipmi.trap.usm;

/**
 * One SNMPv3 USM user: name, authentication protocol and password, privacy protocol and password.
 */
public class UserTable {
	private String name;
	private AuthProtocol authProtocol;
	private String authPassword;
	private PrivProtocol privProtocol;
	private String privPassword;

	/**
	 * Leaves every field null until the setters run.
	 */
	public UserTable() {
	}

	/**
	 * Stores the arguments as given, without any checks, so any of them may be null.
	 */
	public UserTable(String name, AuthProtocol authProtocol, String authPassword, PrivProtocol privProtocol,
			String privPassword) {
		this.name = name;
		this.authProtocol = authProtocol;
		this.authPassword = authPassword;
		this.privProtocol = privProtocol;
		this.privPassword = privPassword;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the same AuthProtocol object that was stored, not a copy.
	 */
	public AuthProtocol getAuthProtocol() {
		return authProtocol;
	}

	public void setAuthProtocol(AuthProtocol authProtocol) {
		this.authProtocol = authProtocol;
	}

	public String getAuthPassword() {
		return authPassword;
	}

	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}

	public PrivProtocol getPrivProtocol() {
		return privProtocol;
	}

	public void setPrivProtocol(PrivProtocol privProtocol) {
		this.privProtocol = privProtocol;
	}

	public String getPrivPassword() {
		return privPassword;
	}

	public void setPrivPassword(String privPassword) {
		this.privPassword = privPassword;
	}
}

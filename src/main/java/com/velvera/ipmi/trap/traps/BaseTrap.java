/*
 * Common state for all trap kinds: a number, a type code from the TRAP_ constants that each shown
 * subclass sets in its constructor, and the sender's IP string.
 */
package com.velvera.ipmi.trap.traps;

/**
 * A base class for all trap classes.
 * 
 */
public class BaseTrap {
	public static final int TRAP_SNMP_V1 = 0;
	public static final int TRAP_SNMP_V3 = 1;
	public static final int TRAP_REDFISH = 2;
	public static final int TRAP_SMTP = 3;

	protected int num;
	protected int trapType;
	protected String trapSourceIP;

	/**
	 * Empty by default; SNMPv3Trap overrides it to clear its decoded fields.
	 */
	public void flushTrap() {
	}

	/**
	 * Returns null unless overridden.
	 */
	public String dumpFormatTrap() {
		return null;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getTrapType() {
		return trapType;
	}

	public void setTrapType(int trapType) {
		this.trapType = trapType;
	}

	public String getTrapSourceIP() {
		return trapSourceIP;
	}

	public void setTrapSourceIP(String trapSourceIP) {
		this.trapSourceIP = trapSourceIP;
	}

}

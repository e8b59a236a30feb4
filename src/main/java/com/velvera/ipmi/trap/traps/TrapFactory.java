package com.velvera.ipmi.trap.traps;

/**
 * A simple factory class for trap creation.
 * 
 */
public class TrapFactory {
	public TrapFactory() {
		super();
	}

	/**
	 * Returns the SNMPv1Trap object if the given trap is an SNMPv1Trap.
	 * @param baseTrap the trap to be checked.
	 * @return the SNMPv1Trap object or null
	 */
	public static SNMPv1Trap getSNMPv1Trap(BaseTrap baseTrap) {
		// The decision uses trapType, not the runtime class. If trapType says V1 but the object is
		// another class, the cast throws ClassCastException. A null trap throws
		// NullPointerException.
		if (baseTrap.getTrapType() == BaseTrap.TRAP_SNMP_V1) {
			return (SNMPv1Trap) baseTrap;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Returns the SNMPv3Trap object if the given trap is an SNMPv3Trap.
	 * @param baseTrap the trap to be checked.
	 * @return the SNMPv3Trap object or null
	 */
	public static SNMPv3Trap getSNMPv3Trap(BaseTrap baseTrap) {
		// Same rule as getSNMPv1Trap, keyed on TRAP_SNMP_V3.
		if (baseTrap.getTrapType() == BaseTrap.TRAP_SNMP_V3) {
			return (SNMPv3Trap) baseTrap;
		}
		else {
			return null;
		}
	}
}

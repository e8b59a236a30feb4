/*
 * Holds one decoded variable binding: its OID and value as strings plus a length. SNMPv3Trap
 * collects these in its bindings list, and the fields are stored without validation.
 */
package com.velvera.ipmi.trap.traps;

/**
 * The format of SNMPv3 variable bindings object
 */
public class VariableBindings {
	private int varBindLength;
	private String varBindOID;
	private String varBindValue;
	
	public int getVarBindLength() {
		return varBindLength;
	}
	
	public String getVarBindOID() {
		return varBindOID;
	}
	
	public String getVarBindValue() {
		return varBindValue;
	}
	
	public void setVarBindLength(int varBindLength) {
		this.varBindLength = varBindLength;
	}
	
	public void setVarBindOID(String varBindOID) {
		this.varBindOID = varBindOID;
	}
	
	public void setVarBindValue(String varBindValue) {
		this.varBindValue = varBindValue;
	}
	
}

/*
 * Message contract with two byte-array accessors, raw and humanReadRaw.
 */
package com.velvera.ipmi;

public interface IIPMIMessage {
	public byte[] raw();
	public byte[] humanReadRaw();
}

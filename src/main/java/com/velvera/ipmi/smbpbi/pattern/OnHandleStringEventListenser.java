/*
 * Converts raw response bytes into display text; commands pass one of these to getData, or pass
 * null.
 */
package com.velvera.ipmi.smbpbi.pattern;

public interface OnHandleStringEventListenser {
	
	String onResultPostHandleEvent(byte[] rawData);
}

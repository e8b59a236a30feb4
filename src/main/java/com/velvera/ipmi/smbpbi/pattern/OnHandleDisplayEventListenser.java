/*
 * Callback taking output strings and MaxLength integers as vectors and returning a boolean.
 */
package com.velvera.ipmi.smbpbi.pattern;

import java.util.Vector;

public interface OnHandleDisplayEventListenser {
	boolean onDisplayHandleEvent(Vector<String> outputBuffer,Vector<Integer> MaxLength); 
}

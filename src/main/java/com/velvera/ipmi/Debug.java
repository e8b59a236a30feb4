/*
 * A single public, mutable static flag, initially false, shared program-wide.
 */
package com.velvera.ipmi;

public class Debug {
	public static boolean bladeSystemGetDataDebug = false;
}

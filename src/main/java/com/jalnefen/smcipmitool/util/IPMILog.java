/*
 * Logging calls by level, each taking a tag and a message; every method body is empty, so no call
 * produces output.
 */
package com.jalnefen.smcipmitool.util;

public class IPMILog {

	public static void LogV(String lTag,String lString) {
	}

	public static void LogI(String lTag,String lString) {
	}

	public static void LogW(String lTag,String lString) {
	}

	public static void LogE(String lTag,String lString) {
	}

	public static void LogD(String lTag,String lString) {
	}

}

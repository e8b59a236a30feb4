package com.jalnefen.smcipmitool.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class IPMICommonFunction {

	/**
	 * The current local time as shown in the "updated" lines, e.g. "2024/04/01 13:05:09".
	 */
	public static String getCurrentDateTimeString() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
	}
}

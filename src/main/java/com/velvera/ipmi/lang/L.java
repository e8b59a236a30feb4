package com.velvera.ipmi.lang;

/**
 * Text of a message key such as "mel.Getting_MEL_entry": the words after the last dot, with
 * underscores as spaces ("Getting MEL entry"). The tree ships English only.
 */
public class L {

	public static String t(String key) {
		return key.substring(key.lastIndexOf('.') + 1).replace('_', ' ');
	}
}

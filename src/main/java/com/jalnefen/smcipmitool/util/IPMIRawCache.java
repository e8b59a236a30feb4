/*
 * A process-wide singleton that maps an id to a list of message strings. _addItem appends to an
 * id's list, creating the list on first use; _getItem returns the live list or null; _remove drops
 * one id; _release empties the map. No method is synchronized.
 */
package com.jalnefen.smcipmitool.util;

import java.util.ArrayList;
import java.util.HashMap;

public class IPMIRawCache {
	private HashMap<String, ArrayList<String>> mRawMessages = new HashMap<String, ArrayList<String>>();
	private static final IPMIRawCache instance = new IPMIRawCache();

	private IPMIRawCache() {

	}

	public static IPMIRawCache getInstance() {
		return instance;
	}

	/**
	 * Adding "a" and then "b" under id "x" leaves ["a", "b"], with the existing list extended in
	 * place.
	 */
	public void _addItem(String id, String message) {
		if (mRawMessages != null) {
			ArrayList<String> list = new ArrayList<String>();
			if (_getItem(id) == null) {
				list.add(message);
			} else {
				list = _getItem(id);
				list.add(message);
			}
			mRawMessages.put(id, list);
		}
	}

	public ArrayList<String> _getItem(String id) {
		return mRawMessages.get(id);
	}

	public void _remove(String id) {
		if (mRawMessages != null && mRawMessages.get(id) != null) {
			mRawMessages.remove(id);
		}
	}

	public void _release() {
		if (mRawMessages != null) {
			mRawMessages.clear();
		}
	}

}

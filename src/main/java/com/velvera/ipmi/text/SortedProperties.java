/*
 * Each override builds a fresh sorted copy on every call. An enumeration or set already handed out
 * does not follow later changes to the properties.
 */
package com.velvera.ipmi.text;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Properties that list and store their keys in sorted order, so the hosts file stays readable.
 */
public class SortedProperties extends java.util.Properties {

	@Override
	public synchronized Enumeration<Object> keys() {
		return Collections.enumeration(new TreeSet<Object>(super.keySet()));
	}

	@Override
	public Enumeration<?> propertyNames() {
		return Collections.enumeration(new TreeSet<String>(stringPropertyNames()));
	}

	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
		// Keys are sorted by their string form; two keys with the same text keep only the last
		// entry seen.
		TreeMap<String, Map.Entry<Object, Object>> sorted = new TreeMap<String, Map.Entry<Object, Object>>();
		for (Map.Entry<Object, Object> e : super.entrySet()) {
			sorted.put(String.valueOf(e.getKey()), e);
		}
		return Collections.synchronizedSet(new LinkedHashSet<Map.Entry<Object, Object>>(sorted.values()));
	}
}

/*
 * Holds an ordered list of health components; the getter returns the live list itself, so callers'
 * changes reach it directly.
 */
package com.velvera.ipmi;

import java.util.ArrayList;
import java.util.List;

public class HealthServer {
	private List<HealthComponent> componentList = new ArrayList<HealthComponent>();

	public List<HealthComponent> getHealthComponentList() {
		return componentList;
	}

	public void addHealthComponent(HealthComponent component) {
		componentList.add(component);
	}
}

/*
 * Keeps one process-wide registry of deploy targets, keyed by IP address. createDeployTarget
 * checks the config's IP, builds a target, has DeployTaskFactory attach a task to it, and stores
 * it in the map. listStatus and clear then walk that same map; clear also empties it.
 */
package com.velvera.ipmi.text.deploy;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * Deploy Manager
 *
 */
public class DeployManager {

	/**
	 * Created eagerly; the constructor is private, so getInstance is the only way to reach this
	 * object.
	 */
	private static DeployManager instance = new DeployManager();

	HashMap<String, DeployTarget> deployTargets;

	private DeployManager() {
		deployTargets = new HashMap<String, DeployTarget>();
	}

	public static DeployManager getInstance() {
		return instance;
	}

	/**
	 * Returns the live map rather than a copy, so changes a caller makes show up in the registry.
	 */
	public HashMap getDeployTargets() {
		return deployTargets;
	}

	public DeployTarget createDeployTarget(IPMIInterfaceConfig config, String name)
			throws IPMIException {
		// The literal's equals is false for a null IP, so a null value passes this test and is
		// caught by the next branch.
		if ("0.0.0.0".equals(config.getIp()))
			throw new IPMIException("IP = 0.0.0.0");
		else if (config.getIp() == null)
			throw new IPMIException("IP = null");

		DeployTarget dTarget = new DeployTarget(config, name);
		DeployTaskFactory.createDeployTask(dTarget);
		// A second target with the same IP replaces the earlier one.
		deployTargets.put(config.getIp(), dTarget);
		return dTarget;
	}

	public String listStatus() {
		StringBuffer sb = new StringBuffer();
		Object item;
		DeployTarget dTarget;
		// Statuses are joined with no separator, in HashMap iteration order, which is not defined.
		for (Iterator<String> iter = deployTargets.keySet().iterator(); iter.hasNext();) {
			item = iter.next();
			dTarget = deployTargets.get(item);
			try {
				sb.append(dTarget.getStatus());
			} catch (IPMIException ex) {
				// A failed status read becomes "unknown", so one bad target does not stop the
				// listing.
				sb.append("unknown");
				ex.printStackTrace();
			}
		}

		return sb.toString();
	}

	public void clear() {

		Object item;
		DeployTarget dTarget;
		for (Iterator<String> iter = deployTargets.keySet().iterator(); iter.hasNext();) {
			item = iter.next();
			dTarget = deployTargets.get(item);
			if (dTarget.getDeployTask() != null) {
				try {
					// Each task is cleared on its own; any exception is printed and the loop moves
					// on to the next target.
					dTarget.getDeployTask().clear();
				} catch (IPMIException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// The map is emptied only after every task has had its clear attempted.
		deployTargets.clear();
	}

}

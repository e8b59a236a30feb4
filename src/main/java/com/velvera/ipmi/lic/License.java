package com.velvera.ipmi.lic;

import com.velvera.ipmi.IPMIInterfaceConfig;

/**
 * Licence rules that do not depend on an activated key.
 */
public class License {

	/**
	 * Tells whether the BMC belongs to the OEM project whose boards update their BIOS without a node
	 * product key. Callers ask only when GlobalDefine.OOB_PROJECT_TWITTER_BYPASS is set. No BMC
	 * reports such a project here, so the answer is always false and the key stays required.
	 */
	public static boolean confirmIsTwitterOEMProject(IPMIInterfaceConfig config) {
		return false;
	}
}

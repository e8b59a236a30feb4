package com.velvera.ipmi.text.nm.summary;

import com.velvera.ipmi.nm.Common;
import com.velvera.ipmi.text.NMPolicyDto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Domain policy information wrap class.
 * 
 * 
 */
public class NMDomain {
	public final int domainId;

	/**
	 * This is -1 until the first policy is added. After that it is fixed to 1 or 0 from that
	 * policy's domain flag, and later policies do not change it.
	 */
	private int state = -1;
	/**
	 * Insertion order is the scan order, which the table follows. Adding an existing id replaces
	 * the policy but keeps its position.
	 */
	private Map<Integer, NMPolicyDto> policies = new LinkedHashMap<Integer, NMPolicyDto>();

	public NMDomain(int domainId) {
		this.domainId = domainId;
	}

	/**
	 * Add policy.
	 * 
	 * @param key
	 *            policy id
	 * @param p
	 *            policy information
	 */
	public void addPolicy(int key, NMPolicyDto p) {
		this.policies.put(key, p);
		if (this.state == -1) {
			this.state = p.isDomainEnable() ? 1 : 0;
		}
	}

	/**
	 * Get all policies.
	 */
	public Map<Integer, NMPolicyDto> getPolicies() {
		// This returns the live map, so changes made by a caller affect this domain.
		return this.policies;
	}

	/**
	 * Get domain state.
	 * 
	 * @return the domain state
	 */
	public int getState() {
		return this.state;
	}

	/**
	 * Get policy count.
	 * 
	 * @return the policy count
	 */
	public int getCount() {
		return this.policies.size();
	}

	/**
	 * Get domain text.
	 * 
	 * @return domain text
	 */
	public String getDomain() {
		return Common.Domain.getDesc(this.domainId);
	}

}

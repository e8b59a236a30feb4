/*
 * Looks up one Node Manager policy and keeps it as an NMPolicyDto, or null when the lookup fails;
 * hasExist reports which case holds.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;

public class NMPolicyFinder {
	public final int pid;
	public final NMPolicyDto policy;

	private IPMINM20Command ipmiCommand;

	/**
	 * Searches the domains itself and never throws; a failed search leaves policy null.
	 */
	public NMPolicyFinder(IPMINM20Command ipmiCommand, int policyId) {
		this.ipmiCommand = ipmiCommand;
		this.pid = policyId;
		this.policy = findById();
	}

	/**
	 * Queries only the given domain, and an IPMIException from the device reaches the caller.
	 */
	public NMPolicyFinder(IPMINM20Command ipmiCommand, int domainId, int policyId) throws IPMIException {
		this.ipmiCommand = ipmiCommand;
		this.pid = policyId;
		this.policy = find(domainId, policyId);
	}

	// tries each domain in turn and returns the first policy found, or null
	private NMPolicyDto findById() {
		// Domain 3 is not tried; any exception, including one from a null reply reaching the
		// NMPolicyDto constructor, moves on to the next domain.
		final int[] domains = new int[]{0, 1, 2, 4};
		NMPolicyDto policy = null;
		for (int domain: domains) {
			try {
				policy = find(domain, pid);
			} catch (Exception ex) {
				continue;
			}

			break;
		}

		return policy;
	}

	private NMPolicyDto find(final int domainId, final int policyId) throws IPMIException {
		IPMINM20Command.NodeManagerPolicy p = ipmiCommand.getNodeManagerPolicy(
			(byte)domainId, (byte)policyId
		);

		return new NMPolicyDto(p);
	}

	public boolean hasExist() {
		return policy != null;
	}
}

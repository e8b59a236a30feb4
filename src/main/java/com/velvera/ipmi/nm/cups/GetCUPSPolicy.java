/*
 * Wraps one getCUPSPolicy call on the given command object, using the domain and target fixed at
 * construction.
 */
package com.velvera.ipmi.nm.cups;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;

/**
 * Get CUPS Policies of a certain policy domain
 */
public class GetCUPSPolicy {
    private int domain;
    private int target;
    private IPMINM20Command ipmiCommand;
    
    public GetCUPSPolicy(IPMINM20Command ipmiCommand, int domain, int target) {
        this.domain = domain;
        this.target = target;
        this.ipmiCommand = ipmiCommand;
    }

    public IPMINM20Command.CUPSPolicy execute() throws IPMIException {
        // Both ints are narrowed to byte, so only their low eight bits are sent; 256 becomes 0.
        IPMINM20Command.CUPSPolicy policy = ipmiCommand.getCUPSPolicy((byte)domain, (byte)target);

        return policy;
    }
}

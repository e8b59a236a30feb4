/*
 * Sends one CUPS policy through setCUPSPolicyCommand and turns a failed call into an
 * IPMIException. A null reply gives a generic failure, and a nonzero completion code goes with the
 * local code table to Common.cCodeToException.
 */
package com.velvera.ipmi.nm.cups;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.nm.Common;

import java.util.HashMap;
import java.util.Map;

public class SetCUPSPolicy {
    /**
     * Keys are completion codes written as hex text, such as "80", and the table is passed to
     * Common.cCodeToException.
     */
    private static final Map<String, String> completionCodeToString;
    static {
        completionCodeToString = new HashMap<String, String>();
        completionCodeToString.put("80", "Policy ID Invalid.");
    }

    private CUPSPolicyParam policy;
    private IPMINM20Command ipmiCommand;
    
    public SetCUPSPolicy(IPMINM20Command ipmiCommand, CUPSPolicyParam policy) {
        this.ipmiCommand = ipmiCommand;
        this.policy = policy;
    }

    public void execute() throws IPMIException {
        // Policy fields are passed in the order the command declares its parameters. Nothing is
        // read from a successful reply.
        IPMIMessage result = ipmiCommand.setCUPSPolicyCommand(
                policy.policyID, policy.targetID, policy.policyStatus,
                policy.policyType, policy.policyActions,
                policy.CUPSThreshold, policy.avgWindow);
        if (result == null) {
            throw new IPMIException("Call SetCUPSPolicies failed");
        }
        else if (result.completionCode != 0) {
            throw Common.cCodeToException(completionCodeToString, result);
        }
    }
}

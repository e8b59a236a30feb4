package com.velvera.ipmi.text.nm.summary;

import com.velvera.ipmi.IPMINM20Command;

/**
 * One CUPS policy as the rows of the CUPS policy table show it.
 */
public class CUPSPolicyDto {
    public final String domain;
    public final String target;
    public final String state;
    public final int threshold;

    public CUPSPolicyDto(IPMINM20Command.CUPSPolicy policy) {
        // The policy id packs the domain in bits 0-2 and the target in bit 4.
        if ((policy.policyID & 1) == 1) {
            this.domain = "Core";
        } else if ((policy.policyID & 2) == 2) {
            this.domain = "Memory";
        } else if ((policy.policyID & 4) == 4) {
            this.domain = "IO";
        } else {
            this.domain = "Unknown";
        }
        this.target = (policy.policyID & 16) == 16 ? "Remote Console" : "BMC";
        this.state = (policy.policyStatus & 1) == 1 ? "Enabled" : "Disabled";
        this.threshold = policy.cupsThreshold & 0xFF;
    }
}

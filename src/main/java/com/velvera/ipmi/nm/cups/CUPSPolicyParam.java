/*
 * Holds the values of one CUPS policy as final fields. SetCUPSPolicy unpacks them into its set
 * command, and toString renders them for logs.
 */
package com.velvera.ipmi.nm.cups;

import com.velvera.ipmi.ByteUtility;

public class CUPSPolicyParam {
    public final byte policyID;
    public final byte targetID;
    public final byte policyStatus;
    public final byte policyType;
    public final byte policyActions;
    public final byte CUPSThreshold;
    /**
     * Stored as given, not copied, so later changes to the caller's array show through here.
     */
    public final byte[] avgWindow;

    public CUPSPolicyParam(
            byte policyID,
            byte targetID,
            byte policyStatus,
            byte policyType,
            byte policyActions,
            byte CUPSThreshold,
            byte[] avgWindow
            )
    {
        this.policyID = policyID;
        this.targetID = targetID;
        this.policyStatus = policyStatus;
        this.policyType = policyType;
        this.policyActions = policyActions;
        this.CUPSThreshold = CUPSThreshold;
        this.avgWindow = avgWindow;
    }

    @Override
    public String toString() {
        // Each byte is cast to int, so values above 0x7F print as negatives (0x80 prints as -128),
        // while the window prints as hex.
        return "CUPSPolicyParam [policyID=" + (int) policyID + ", targetID=" + (int) targetID + ", policyStatus=" + (int) policyStatus + ", policyType=" + (int) policyType + ", policyActions="
                + (int) policyActions + ", CUPSThreshold=" + (int) CUPSThreshold + ", avgWindow=" + ByteUtility.bytesToHex(avgWindow) + "]";
    }
}

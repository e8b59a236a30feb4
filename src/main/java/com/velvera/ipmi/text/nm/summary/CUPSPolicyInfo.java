/*
 * Collects the CUPS policies set on the node at construction and prints them as a table. It reads
 * domains 1, 2 and 4, each for targets 0 and 1. Only policies with a non-zero threshold are kept,
 * in the order they were read. When none are kept, display prints "Not set".
 */
package com.velvera.ipmi.text.nm.summary;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.util.StringUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * CUPS policy information.
 *
 */
public class CUPSPolicyInfo {

    private List<CUPSPolicyDto> cupsPolicies = new LinkedList<CUPSPolicyDto>();

    private String splitLine  = "+-------------------------------------------------+";
    private String splitLineD = "+=================================================+";
    /**
     * Widths 10, 14, 8 and 14 plus five bars give 51 characters, matching the split lines.
     */
    private String format = "|%-10s|%-14s|%8s|%14s|\n";
    private String[] fields = { "Domain", "Target", "State", "Threshold (%)" };

    private IPMINM20Command ipmiCommand;

    public CUPSPolicyInfo(IPMINM20Command cmd) {
        this.ipmiCommand = cmd;
        getInfo();
    }

    /**
     * Scan all CUPS policy information.
     */
    private void getInfo() {
        final int[] domains = { 1, 2, 4 };

        for (int i = 0; i < domains.length; i++) {
            byte domainId = (byte)domains[i];
            try {
                // Both targets share one try, so if target 0 throws, target 1 of the same domain
                // is skipped and the loop moves to the next domain.
                getCUPSPolicy(domainId, (byte)0);
                getCUPSPolicy(domainId, (byte)1);
            } catch (IPMIException ie) {
                continue;
            }
        }
    }

    /**
     * Get CUPS policy.
     */
    private void getCUPSPolicy(byte domain, byte target) throws IPMIException {
        IPMINM20Command.CUPSPolicy policy = this.ipmiCommand.getCUPSPolicy(domain, target);
        // The mask reads the threshold as unsigned. A zero threshold is treated as no policy, and
        // the entry is dropped.
        if ((policy.cupsThreshold & 0xFF) != 0) {
            this.cupsPolicies.add(new CUPSPolicyDto(policy));
        }
    }

    /**
     * Display information.
     */
    public void display() {

        if (this.cupsPolicies.size() == 0) {
            System.out.println("CUPS Policy: Not set");
            return;
        }

        System.out.println(StringUtil.center("CUPS Policy", this.splitLine.length()));
        System.out.println(this.splitLine);
        System.out.format(this.format, (Object[]) this.fields);

        System.out.println(this.splitLineD);

        // Each row is followed by a single split line, which also closes the table after the last
        // row.
        for (Iterator<CUPSPolicyDto> it = this.cupsPolicies.iterator(); it.hasNext();) {
            CUPSPolicyDto p = it.next();
            System.out.format(this.format, p.domain, p.target, p.state, p.threshold);
            System.out.println(this.splitLine);
        }
    }

}

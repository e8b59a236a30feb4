/*
 * Gathers Node Manager policies at construction for the entire, CPU, memory and HPIO domains, and
 * prints them as one table per domain. Each domain is scanned in that order by walking policy ids,
 * with error replies used to jump to the next id. The first policy found anywhere sets the global
 * state. display prints "Not set" when no policy was read; otherwise it prints a header with the
 * total count and a table for each non-empty domain.
 */
package com.velvera.ipmi.text.nm.summary;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.nm.Common;
import com.velvera.ipmi.text.NMPolicyDto;
import com.velvera.ipmi.util.StringUtil;

/**
 * NM policy information.
 *
 */
public class NMPolicyInfo {

    /**
     * -1 until the first policy is read. After that it is 1 or 0 from that policy's global-enable
     * flag, and later policies do not change it.
     */
    private int globalState = -1;
    private int count = 0;
    private NMDomain entire = new NMDomain(Common.Domain.ENTIRE.getValue());
    private NMDomain cpu = new NMDomain(Common.Domain.CPU.getValue());
    private NMDomain mem = new NMDomain(Common.Domain.MEMORY.getValue());
    private NMDomain hpio = new NMDomain(Common.Domain.HPIO.getValue());

    private IPMINM20Command ipmiCommand;

    public NMPolicyInfo(IPMINM20Command cmd) {
        this.ipmiCommand = cmd;
        getInfo();
    }

    /**
     * Display information.
     */
    public void display() {
        if (this.globalState == -1) {
            System.out.println("Node Manager Policy: Not set");
            return;
        }

        NMPolicyTable pt = new NMPolicyTable();

        String str = "Node Manager Policy (%d) [%s]";
        str = String.format(str, this.count, this.globalState == 1 ? "Enable" : "Disable");
        // 67 is the width of NMPolicyTable's split lines, so the heading is centred over the
        // domain tables.
        System.out.println(StringUtil.center(str, 67));

        if (this.entire.getCount() != 0) {
            pt.display(this.entire);
        }

        if (this.cpu.getCount() != 0) {
            pt.display(this.cpu);
        }

        if (this.mem.getCount() != 0) {
            pt.display(this.mem);
        }

        if (this.hpio.getCount() != 0) {
            pt.display(this.hpio);
        }

        // Closes the last domain table. Each domain table opens with this same line.
        System.out.println(
                "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
    }

    /**
     * Scan domain policy information.
     */
    private void getInfo() {
        scan(this.entire);
        scan(this.cpu);
        scan(this.mem);
        scan(this.hpio);

        // Summed after all four scans, so count is the number of policies stored, as shown in the
        // heading.
        this.count = this.entire.getCount()
                + this.cpu.getCount()
                + this.mem.getCount()
                + this.hpio.getCount();
    }

    /**
     * Scan domain policy information.
     *
     * @param domain domain policy information
     */
    private void scan(NMDomain domain) {
        byte index = 0;
        byte exceptionCount = 0;

        while (true) {
            IPMINM20Command.NodeManagerPolicy p;
            NMPolicyDto dto;
            try {
                p = this.ipmiCommand.getNodeManagerPolicy((byte)domain.domainId, index);
                dto = new NMPolicyDto(p);
                domain.addPolicy(index & 0xFF, dto);
                setGlobalState(dto.isGlobalEnable());
                // Counts the policies read so far. On an error reply it is compared with byte 4 of
                // the reply data.
                exceptionCount++;
                if ((index & 0xFF) == 255) {
                    break;
                }
            } catch (IPMIException ie) {
                // Invalid policy id: the reply carries the next valid id to try
                if ((index & 0xFF) != 255
                        && ie.getIPMIMessage().completionCode == (byte)0x80) {
                    // continue skips the increment below, so the next pass queries this id
                    // directly. Example with policies at 0 and 5: id 0 is read (count 1). Id 1
                    // fails with data[3]=5 and data[4]=2; 1 differs from 2, so id 5 is read (count
                    // 2). Id 6 then fails with data[4]=2, the count matches, and the scan ends.
                    index = ie.getIPMIMessage().data[3];
                    if (exceptionCount != ie.getIPMIMessage().data[4]) {
                        continue;
                    }
                }
                // Any other error, an error at id 255, or a matching count ends this domain's
                // scan.
                break;
            }
            index++;
        }
    }

    private void setGlobalState(boolean state) {
        if (this.globalState == -1) {
            this.globalState = state ? 1 : 0;
        }
    }
}

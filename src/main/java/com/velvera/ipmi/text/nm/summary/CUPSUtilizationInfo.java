/*
 * Reads the CUPS core, memory and IO utilization once, at construction, through NMCUPSUtil, and
 * prints it as a line or a table. NMCUPSUtil throws only when all three readings fail. In that
 * case the error is printed, usage stays null and both display methods print nothing. A single
 * failed reading is held as -1.
 */
package com.velvera.ipmi.text.nm.summary;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.util.StringUtil;

/**
 * CUPS utilization information.
 *
 */
public class CUPSUtilizationInfo {

    private NMCUPSUtil.CUPS usage;
    /*
     * Indicate get exception or not.
     */
    private boolean exception = false;

    private String splitLine  = "+------------------------------------+";
    private String splitLineD = "+====================================+";
    private String format = "|%-24s|%11s|\n";
    private String[] fields = { "Domain", "Usage (%)" };

    public CUPSUtilizationInfo(IPMINM20Command cmd) {
        try {
            this.usage = new NMCUPSUtil(cmd).getCUPS();
        } catch (IPMIException ie) {
            // Set only on this path, where usage also stays null, so the flag check in lineDisplay
            // and the null check in display skip the same case.
            this.exception = true;
            System.out.format("[Error] Get CUPS Information %s",
                    (ie.getMessage() == null ? "" : ":" + ie.getMessage()));
        }
    }

    /**
     * Line display.
     */
    public void lineDisplay() {
        if (this.exception) {
            return;
        }

        // The doubled percent sign prints a literal "%". A failed reading prints here as -1.
        System.out.format("CUPS (%%):\n\tCore: %d, Memory: %d, IO: %d\n",
                this.usage.core, this.usage.mem, this.usage.io);
    }

    /**
     * Display information.
     */
    public void display() {
        if (this.usage == null) {
            return;
        }

        System.out.println(StringUtil.center("CUPS Utilization", this.splitLine.length()));
        System.out.println(this.splitLine);
        System.out.format(this.format, (Object[]) this.fields);

        System.out.println(this.splitLineD);

        // A negative reading, -1 from a failed sensor, is shown as an empty cell rather than a
        // number.
        System.out.format(this.format, "Core", this.usage.core >= 0 ? this.usage.core : "");
        System.out.println(this.splitLine);
        System.out.format(this.format, "Memory", this.usage.mem >= 0 ? this.usage.mem : "");
        System.out.println(this.splitLine);
        System.out.format(this.format, "IO", this.usage.io >= 0 ? this.usage.io : "");
        System.out.println(this.splitLine);
    }

}

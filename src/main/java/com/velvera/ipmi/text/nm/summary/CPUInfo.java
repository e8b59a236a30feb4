/*
 * Queries the node manager once, at construction, for the CPU's current and total P-states,
 * T-states and allowed cores, then prints them as one line or as a small table. The constructor
 * runs both queries in turn. A failed query prints an error and leaves its fields at their
 * defaults, so output still appears, e.g. "-1/0". Neither display method queries again; both only
 * read the stored fields.
 */
package com.velvera.ipmi.text.nm.summary;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.util.StringUtil;

import com.velvera.ipmi.ByteUtility;

/**
 * CPU information.
 *
 */
public class CPUInfo {

    /**
     * -1 and 0 are what is shown when a query fails, so a failed P-state read prints "-1/0".
     */
    private int curPstat = -1;
    private int numOfPstat = 0;
    private int curTstat = -1;
    private int numOfTstat = 0;
    private int curMaxAllowCores = -1;
    private int numOfCores = 0;

    private String splitLine = "+------------------------------------+";
    private String splitLineD = "+====================================+";

    /**
     * Column widths 8, 8 and 18 plus four bars give 38 characters, the length of the split lines,
     * so the rows line up with the borders.
     */
    private String format = "|%8s|%8s|%18s|\n";
    private String[] fields = { "P-State", "T-State", "Max Allowed Cores" };

    private IPMINM20Command ipmiCommand;

    public CPUInfo(IPMINM20Command cmd) {
        this.ipmiCommand = cmd;
        getInfo();
    }

    /**
     * Scan all CPU information.
     */
    private void getInfo() {
        getCPUState();
        getCPUCore();
    }

    /**
     * Get CPU P-State and T-State.
     */
    private void getCPUState() {
        try {
            // Both replies are fetched before any field is set, so if either call throws, all four
            // state fields keep their defaults. In each reply, byte 0 holds the P-state and byte 1
            // the T-state.
            byte[] cur = this.ipmiCommand.getMaxAllowedCPU_P_T_State((byte)0);
            byte[] num = this.ipmiCommand.getNumberOf_P_T_StateRequest((byte)0);

            this.curPstat = cur[0];
            this.curTstat = cur[1];
            this.numOfPstat = num[0];
            this.numOfTstat = num[1];
        } catch (IPMIException ie) {
            System.out.format("[Error] Get CPU State %s",
                    (ie.getMessage() == null ? "" : ":" + ie.getMessage()));
        }
    }

    /**
     * Get CPU core request.
     */
    private void getCPUCore() {
        try {
            // The current value is stored before the total is requested, so a failure on the
            // second call leaves numOfCores at 0 while curMaxAllowCores already holds its reply.
            this.curMaxAllowCores = this.ipmiCommand.getMaxAllowedCPUCores((byte)0);
            this.numOfCores = ByteUtility.twoBytesToIntLSB(
                    this.ipmiCommand.getNumberOfCPUCoresRequest((byte)0));
        } catch (IPMIException ie) {
            System.out.format("[Error] Get CPU Core %s",
                    (ie.getMessage() == null ? "" : ":" + ie.getMessage()));
        }
    }

    /**
     * Line display.
     */
    public void lineDisplay() {
        final String pState = "\tP-State: " + data(this.curPstat, this.numOfPstat);
        final String tState = ",\tT-State: " + data(this.curTstat, this.numOfTstat);
        final String maxCores = ",\tMax Allowed Cores: " + data(this.curMaxAllowCores, this.numOfCores);

        System.out.println("CPU Information (current/total):\n" + pState + tState + maxCores);
    }

    /**
     * CPU information display.
     */
    public void display() {
        // Centring on the split line's length (38) places the title over the table.
        System.out.println(StringUtil.center("CPU Information", this.splitLine.length()));
        System.out.println(this.splitLine);
        // The cast passes the header array as the varargs list, one string per column.
        System.out.format(this.format, (Object[]) this.fields);
        System.out.println(this.splitLineD);
        System.out.format(this.format,
                data(this.curPstat, this.numOfPstat),
                data(this.curTstat, this.numOfTstat),
                data(this.curMaxAllowCores, this.numOfCores));
        System.out.println(this.splitLine);
    }

    /**
     * Create a text with current and total number.
     *
     * @param cur
     *            current number
     * @param total
     *            total number
     */
    private String data(int cur, int total) {
        // Joins the two numbers with a slash, e.g. cur 2 and total 8 give "2/8".
        return String.format("%s/%s", cur, total);
    }

}

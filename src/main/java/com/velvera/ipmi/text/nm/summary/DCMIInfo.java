/*
 * Reads the DCMI power limit once, at construction, and prints it as a line or a one-column table.
 * Completion code 0x80 from the request is stored as the message "Disabled or not set" instead of
 * a limit. Any other failure sets the exception flag and prints an error, after which both display
 * methods print nothing.
 */
package com.velvera.ipmi.text.nm.summary;

import com.velvera.ipmi.IPMIDCMICommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.nm.dcmi.GetPowerLimit;
import com.velvera.ipmi.util.StringUtil;

/**
 * DCMI information.
 *
 */
public class DCMIInfo {

    /**
     * Stays 0 when the message path is taken, and is then not printed.
     */
    private int limit;

    /*
     * Indicate get exception or not.
     */
    private boolean exception = false;

    /*
     * Message.
     */
    private String message = null;

    private String splitLine = "+--------+";
    private String format = "|%8s|\n";
    private String[] fields = {"Limit"};

    private IPMIDCMICommand dcmi;

    public DCMIInfo(IPMIDCMICommand dcmi) {
        this.dcmi = dcmi;
        try {
            getInfo();
        } catch (IPMIException ie) {
            this.exception = true;
            System.out.format("[Error] Get DCMI Information %s",
                    (ie.getMessage() == null ? "" : ":" + ie.getMessage()));
        }
    }

    /**
     * Get DCMI power limit.
     *
     * @throws IPMIException if commands execution failed.
     */
    private void getInfo() throws IPMIException {
        try {
            this.limit = new GetPowerLimit(dcmi).execute().powerLimit;
        } catch (IPMIException ie) {
            // The mask compares the completion code as unsigned. Only 0x80 is absorbed here. Other
            // codes set the flag and are rethrown to the constructor, which prints them.
            if ((ie.getIPMIMessage().completionCode & 0xFF) != 0x80) {
                this.exception = true;
                throw ie;
            }
            this.message = "Disabled or not set";
        }
    }

    /**
     * Line display.
     */
    public void lineDisplay() {
        if (this.exception) {
            return;
        }

        if (this.message != null) {
            System.out.println("DCMI Power Limit: " + this.message);
        } else {
            System.out.println("DCMI Power Limit (W):\t" + this.limit);
        }
    }

    /**
     * Display information.
     */
    public void display() {
        if (this.exception) {
            return;
        }

        System.out.println(StringUtil.center("DCMI Power Limit", this.splitLine.length()));

        // In the message case only the title and the message are printed, with no table.
        if (this.message != null) {
            System.out.println(this.message);
            return;
        }

        System.out.println(this.splitLine);
        System.out.format(this.format, (Object[]) this.fields);
        System.out.println(this.splitLine);
        // An int under "%8s" prints as its decimal digits, right-aligned in eight columns, e.g.
        // 350 as "     350".
        System.out.format(this.format, this.limit);
        System.out.println(this.splitLine);
    }

}

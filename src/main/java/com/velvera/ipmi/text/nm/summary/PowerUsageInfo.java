/*
 * Reads system, CPU and memory power usage once, at construction, and prints it as a single line
 * or as a bordered table. If the read throws, an error is printed at once and both display methods
 * then print nothing. As a result, usage is dereferenced only after a successful read.
 */
package com.velvera.ipmi.text.nm.summary;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.nm.Common;
import com.velvera.ipmi.util.StringUtil;

public class PowerUsageInfo {
	private NMPowerUsage.PowerUsage usage;
	/**
	 * Set when the constructor's read failed. It guards every later use of usage, which stays null
	 * in that case.
	 */
	private boolean exception = false;
	
    private String splitLine = "+------------------------------------+";
    private String splitLineD = "+====================================+";
    private String format = "|%-24s|%11s|\n";
    private String[] fields = new String[] { "Domain", "Usage (W)" };
	
	public PowerUsageInfo(IPMINM20Command ipmiCommand){
		NMPowerUsage nmPowerUsage;
		try {
			nmPowerUsage = new NMPowerUsage(ipmiCommand);
			usage = nmPowerUsage.getPowerUsage();
		} catch (IPMIException e) {
			exception = true;
			// When a message exists it is appended after a colon, and no newline follows it.
			System.out.format("[Error] Get Power Usage Information %s", ((e.getMessage() == null)? "" : ":" + e.getMessage()));
		}
	}

    public void lineDisplay() {
    	if (exception)  return;
    	
        System.out.format("Power Usage (W):\n\tSystem: %d, CPU: %d, Memory: %d\n", usage.sys, usage.cpu, usage.mem);
    }
    
    public void display() {
        if (exception)  return;

        System.out.println(StringUtil.center("Power Usage", this.splitLine.length()));
        System.out.println(this.splitLine);
        System.out.format(this.format, (Object[]) this.fields);
        System.out.println(this.splitLineD);
        
        // The rows are fixed to three domains and use the same domain descriptions as the budget
        // table.
        System.out.format(this.format, Common.Domain.getDesc(Common.Domain.ENTIRE.getValue()), usage.sys);
        System.out.println(this.splitLine);
        
        System.out.format(this.format, Common.Domain.getDesc(Common.Domain.CPU.getValue()), usage.cpu);
        System.out.println(this.splitLine);
        
        System.out.format(this.format, Common.Domain.getDesc(Common.Domain.MEMORY.getValue()), usage.mem);
        System.out.println(this.splitLine);
    }
}

/*
 * Queries the total power budget of four power domains through an IPMI command object and prints
 * the results as one summary line or as a bordered table. All querying happens in the constructor,
 * so both display methods only read the map it filled and can be called any number of times. If no
 * domain is left in the map, both outputs print the same "Not set" message.
 */
package com.velvera.ipmi.text.nm.summary;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.nm.Common;
import com.velvera.ipmi.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class PowerBudgetInfo {

    /**
     * Keyed by domain description. The LinkedHashMap keeps query order, so output lists the
     * domains as ENTIRE, CPU, MEMORY, HPIO, skipping any that are absent.
     */
    private Map<String, Integer> pbInfo = new LinkedHashMap<String, Integer>();

    private String splitLine = "+-----------------------------------+";
    private String splitLineD = "+===================================+";
    private String format = "|%-24s|%10s|\n";
    private String[] fields = new String[] { "Domain", "Limit (W)" };

    private IPMINM20Command ipmiCommand;

    public PowerBudgetInfo(IPMINM20Command ipmiCommand) {
        this.ipmiCommand = ipmiCommand;
        getInfo(Common.Domain.ENTIRE);
        getInfo(Common.Domain.CPU);
        getInfo(Common.Domain.MEMORY);
        getInfo(Common.Domain.HPIO);
    }

    public void getInfo(Common.Domain domain) {
        try {
            // An IPMIException from this call is swallowed, which leaves the domain out just as a
            // zero result does.
            int totalPowerBudgetRequest = ipmiCommand.getTotalPowerBudgetRequest((byte) domain.getValue());
            // A zero budget is treated as unset, so that domain gets no entry.
            if (totalPowerBudgetRequest == 0)
                return;

            pbInfo.put(Common.Domain.getDesc(domain.getValue()), totalPowerBudgetRequest);
        }
        catch (IPMIException e) {
        }
    }

    public void lineDisplay() {
        if (pbInfo.size() == 0) {
            System.out.println("Total Power Budget: Not set");
            return;
        }

        StringBuilder buitler = new StringBuilder();
        buitler.append("Total Power Budget (W):\n\t");
        String v = "";
        // v is empty before the first entry and ", " after it, so two entries print as "A: 100, B:
        // 50" with no leading comma.
        for(Map.Entry<String, Integer> entry : pbInfo.entrySet()){
        	buitler.append(v);
        	buitler.append(String.format("%s: %s", entry.getKey(), entry.getValue()));
        	v = ", ";
        }
        System.out.println(buitler.toString());
    }

    public void display() {
        if (pbInfo.size() == 0) {
            System.out.println("Total Power Budget: Not set");
            return;
        }

        System.out.println(StringUtil.center("Total Power Budget", this.splitLine.length()));
        System.out.println(this.splitLine);
        // The cast passes the two headers as the varargs array instead of as a single argument, so
        // they fill both cells.
        System.out.format(this.format, (Object[]) this.fields);
        System.out.println(this.splitLineD);
        
        for(Map.Entry<String, Integer> entry : pbInfo.entrySet()){
            System.out.format(this.format, entry.getKey(), entry.getValue());
            System.out.println(this.splitLine);
        }
    }
}

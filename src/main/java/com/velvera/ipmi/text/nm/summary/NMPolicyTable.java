/*
 * Prints one domain's policies as a table. It has a title row with the domain id, name, policy
 * count and state, then a header row, then one row per policy. display stores the domain in a
 * field that the three print helpers read, so they work only after display has set it.
 */
package com.velvera.ipmi.text.nm.summary;

import com.velvera.ipmi.text.NMPolicyDto;
import com.velvera.ipmi.util.StringUtil;

import java.util.Map;

/**
 * NM policy table output.
 *
 */
public class NMPolicyTable {

    public static final String splitLine  = "+-----------------------------------------------------------------+";
    public static final String splitLineD = "+=================================================================+";
    /**
     * All three border lines are 67 characters long, matching the row format and the "|" plus
     * 65-character centred title.
     */
    public static final String splitLineP = "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++";

    private NMDomain domain;

    /**
     * Widths 4, 8, 8 and 42 plus five bars give 67 characters.
     */
    private String format = "|%4s|%8s|%8s|%42s|\n";
    private String[] fields = { "ID", "State", "Limit", "Trigger Type" };

    /**
     * Display domain policy information.
     *
     * @param domain the domain policy
     */
    public void display(NMDomain domain) {
        this.domain = domain;

        printDomainTitle();
        printFieldName();
        printPolicy();
    }

    /**
     * Print domain title.
     */
    private void printDomainTitle() {
        // Any state other than 1 prints as "Disable", including -1 when no policy was ever added
        // to the domain.
        final String state = this.domain.getState() == 1 ? "Enable" : "Disable";
        final String title = String.format("#%d %s (%d) [%s]",
                this.domain.domainId, this.domain.getDomain(), this.domain.getCount(), state);

        System.out.println(splitLineP);
        System.out.format("|%s|\n", StringUtil.center(title, 65));
        System.out.println(splitLine);
    }

    /**
     * Print field name.
     */
    private void printFieldName() {
        System.out.format(this.format, (Object[]) this.fields);
    }

    /**
     * Print domain policies.
     */
    private void printPolicy() {
        boolean first  = true;
        Map<Integer, NMPolicyDto> map = this.domain.getPolicies();

        // The domain's LinkedHashMap keeps insertion order, so rows follow the order in which
        // policies were read. The first row is preceded by the double line and later rows by a
        // single line. No line is printed after the last row.
        for (Map.Entry<Integer, NMPolicyDto> entry : map.entrySet()) {
            NMPolicyDto p = entry.getValue();
            int id = entry.getKey();
            String state = p.isPolicyEnable() ? "Enable" : "Disable";
            String trigger = getTriggerString(p.getTriggerType(), p.triggerLimitWithUnit());
            if (first) {
                System.out.println(splitLineD);
                first = false;
            } else {
                System.out.println(splitLine);
            }
            System.out.format(this.format, id, state, p.targetLimitWithUnit(), trigger);
        }
    }

    /**
     * Add trigger limit to string.
     *
     * @param triggerType trigger type
     * @param triggerLimit trigger limit
     * @return trigger string
     */
    private String getTriggerString(String triggerType, String triggerLimit) {
        // A trigger limit of exactly "N/A" is dropped. Otherwise it follows the type in brackets,
        // e.g. type T and limit L give "T (L)".
        if ("N/A".equals(triggerLimit)) {
            return triggerType;
        } else {
            return String.format("%s (%s)", triggerType, triggerLimit);
        }
    }

}

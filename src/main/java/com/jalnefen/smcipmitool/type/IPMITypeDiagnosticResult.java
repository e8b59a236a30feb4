/*
 * Collects reports in the order they are added; getResult returns the live list.
 */
package com.jalnefen.smcipmitool.type;

import java.util.ArrayList;
import java.util.List;

public class IPMITypeDiagnosticResult {
    private final List<Report> reports = new ArrayList<>();

    public void addResult(Report report) {
        reports.add(report);
    }

    public List<Report> getResult() {
        return reports;
    }

    /**
     * One report: the target's user, password, ip and port, the lv, timestamp, type and msg
     * strings, and a flag. It also holds lists of IPMITypeSdr and IPMITypeSel records, which start
     * empty, and an IPMITypeAcpi record, which starts as null.
     */
    public static class Report {
        public String user;
        public String password;
        public String ip;
        public String port;
        public String lv;
        public String timestamp;
        public String type;
        public String msg;
        public boolean bReport;
        public List<IPMITypeSdr> ipmiTypeSdrs = new ArrayList<>();
        public List<IPMITypeSel> ipmiTypeSels = new ArrayList<>();
        public IPMITypeAcpi ipmiTypeAcpi;
    }
}

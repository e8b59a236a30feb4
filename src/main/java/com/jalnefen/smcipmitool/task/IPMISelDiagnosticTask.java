/*
 * Fetches the system event log from one BMC, posts it as one raw "SEL" report to the diagnostic
 * sink, then posts a warning-level finding for each recent matching entry. Unlike the other
 * diagnostic tasks, it passes the connection manager's stored user name and password to the
 * command and copies them into the report.
 */
package com.jalnefen.smcipmitool.task;

import android.content.Context;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.command.IPMISelCommand;
import com.jalnefen.smcipmitool.doctor.IPMIDiagnosticMessage;
import com.jalnefen.smcipmitool.type.IPMITypeDiagnosticResult;
import com.jalnefen.smcipmitool.type.IPMITypeSel;
import com.jalnefen.smcipmitool.util.IPMICommonFunction;
import com.jalnefen.smcipmitool.util.IPMIConnectionManager;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.IPMIInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class IPMISelDiagnosticTask extends IPMIAbstractTask {
    private static final String PREFIX = "[IPMISelDiagnosticTask]";

    public IPMISelDiagnosticTask(Context context, String ip, String port, String username, String password, boolean rakp) {
        super(context, ip, port, username, password, rakp);
        new Thread(this).start();
    }

    @Override
    public void doTask() {
        if (IPMIConnectionManager.getInstance().isInterrupted())
            return;

        try {
            IPMIInterface ii = IPMIConnectionManager.getInstance().getInterface(mIP);
            IPMIDiagnosticMessage.getInstance().start(mContext.getString(R.string.common_get_sel), null);
            if (ii != null) {
                IPMILog.LogD(PREFIX, "getUserName(): " + IPMIConnectionManager.getInstance().getUserName());
                String username = IPMIConnectionManager.getInstance().getUserName();
                String password = IPMIConnectionManager.getInstance().getPassword();
                IPMISelCommand cmd = new IPMISelCommand(mContext, mIP, username, password, mPort, mRAKP);
                cmd.setIPMIInterface(ii);

                ArrayList<IPMITypeSel> ret = new ArrayList<>();
                // An empty log makes addAll return false, so only the start()/finish() pair
                // reaches the sink.
                boolean b = ret.addAll(cmd.getSelItems());
                if ( b )
                {
                    IPMITypeDiagnosticResult.Report report = new IPMITypeDiagnosticResult.Report();
                    report.type = "SEL";
                    report.bReport = false;
                    report.ip = mIP;
                    report.user = username;
                    report.password = password;
                    report.port = mPort;
                    report.ipmiTypeSels.addAll(ret);
                    report.timestamp = IPMICommonFunction.getCurrentDateTimeString();
                    IPMIDiagnosticMessage.getInstance().put(report);

                    getResult(ret);
                }
            }
        } catch ( Exception e ){
            e.printStackTrace();
        }
        IPMIDiagnosticMessage.getInstance().finish();
    }

    private void getResult(List<IPMITypeSel> list) {
        Calendar c3DaysAgo = Calendar.getInstance();
        // The cutoff is now minus 259,200,000 ms (3 × 24 × 60 × 60 × 1000); this product fits in
        // an int, whose maximum is about 2.1 billion.
        c3DaysAgo.setTimeInMillis(System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000);
        Calendar cEventTime = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        for (IPMITypeSel ipmiTypeSel : list) {
            String s = ipmiTypeSel.getEventDir();
            // The event-direction text must equal "true", "Critical" or "Warning", ignoring case,
            // or the entry is skipped.
            boolean bMatch = s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Critical") || s.equalsIgnoreCase("Warning");
            if (!bMatch)
                continue;

            // Matching entries stamped "Pre-Init" are reported with no date check.
            if (!ipmiTypeSel.getTimeStamp().contains("Pre-Init")) {
                try {
                    // The stamp is parsed as yyyy/MM/dd HH:mm:ss. An entry 4 days old falls before
                    // the cutoff and is skipped, while one 1 day old is reported.
                    cEventTime.setTimeInMillis(Objects.requireNonNull(dateFormat.parse(ipmiTypeSel.getTimeStamp())).getTime());
                    if (c3DaysAgo.after(cEventTime))
                        continue;
                } catch (Exception e) {
                    // If parsing fails, the error is printed and the entry is still reported,
                    // because the skip happens only after a successful parse.
                    e.printStackTrace();
                }
            }
            // The finding's message is the entry's event type text.
            setDetail(ipmiTypeSel.getEventType());
        }
    }

    private void setDetail(String msg) {
        IPMITypeDiagnosticResult.Report report = new IPMITypeDiagnosticResult.Report();
        report.lv = "warning";
        report.type = "SEL";
        report.ip = mIP;
        report.port = mPort;
        report.bReport = true;
        report.msg = msg;
        report.timestamp = IPMICommonFunction.getCurrentDateTimeString();
        IPMIDiagnosticMessage.getInstance().put(report);
    }
}

/*
 * Groups one group's diagnostic reports by BMC address and hands them to an expandable list
 * adapter. The runnable showReport pulls the group's result from the IPMIDiagnosticMessage
 * singleton and sorts it numerically by IPv4 address. Entries with bReport false become group
 * rows, one per distinct address, and their timestamp is shown. The list is then re-sorted by
 * type, and each address gets the entries with bReport true as its child rows, plus per-address
 * ACPI, SEL and sensor counts. onAttach must supply the context before onCreate reads the group
 * name, and onCreateView must create the timestamp view and adapter before showReport runs.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMIReportAdapter;
import com.jalnefen.smcipmitool.doctor.IPMIDiagnosticMessage;
import com.jalnefen.smcipmitool.type.IPMITypeDiagnosticResult;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class IPMIReportFragment extends Fragment {

    private static final String PREFIX = "[IPMIReportFragment]";
    private static final String GROUP_KEY = "group";
    private static final String CHILD_KEY = "child";
    private Context mContext;
    private IPMIReportAdapter mIpmiReportAdapter;
    private String mGroupName;
    private List<IPMITypeDiagnosticResult.Report> mIpmiTypeDiagnosticReports;
    private TextView mTimeStamp;
    private final Runnable showReport = new Runnable() {
        @Override
        public void run() {
            try {

                // Get the diagnostic report of the selected group
                IPMITypeDiagnosticResult ipmiTypeDiagnosticResult = IPMIDiagnosticMessage.getInstance()
                        .get(mGroupName);

                mIpmiTypeDiagnosticReports = ipmiTypeDiagnosticResult.getResult();

                mIpmiTypeDiagnosticReports.sort(new SortBMC());

                List<Map<String, String>> bmcKeys = new ArrayList<>();

                List<List<Map<String, IPMITypeDiagnosticResult.Report>>> errorReports = new ArrayList<>();

                List<String> checkBmcAddr = new ArrayList<>();

                HashMap<String, Integer> errorMap = new HashMap<>();

                for (IPMITypeDiagnosticResult.Report report : mIpmiTypeDiagnosticReports) {
                    // Entries with bReport false only mark a BMC and carry its timestamp; entries
                    // with bReport true are the error rows attached under that BMC below.
                    if (!report.bReport) {
                        // checkBmcAddr holds distinct addresses in ascending order, because the
                        // list was sorted by SortBMC just before this loop.
                        if (!checkBmcAddr.contains(report.ip)) {
                            checkBmcAddr.add(report.ip);
                        }

                        Map<String, String> group = new HashMap<>();
                        group.put(GROUP_KEY, report.ip);
                        // The contains check compares maps by content, so a second entry for the
                        // same IP does not add a duplicate group row.
                        if (!bmcKeys.contains(group)) {
                            bmcKeys.add(group);
                        }
                        // Runs once per marker entry, so the label ends up showing the timestamp
                        // of the last marker in address order.
                        getTimeStamp(report.timestamp);
                    }
                }

                // Re-sorts so each BMC's children appear as sensor types in alphabetical order,
                // then SEL, then ACPI, with non-report entries after all report entries.
                mIpmiTypeDiagnosticReports.sort(new SortSdrType());

                // One child list per BMC, in the same order as the group rows, so the
                // adapter can pair group i with child list i.
                for (String ipv4Addr : checkBmcAddr) {
                    List<Map<String, IPMITypeDiagnosticResult.Report>> reports = new ArrayList<>();

                    // Counters restart for each BMC, so each errorMap value is a count for one
                    // address only.
                    int acpi = 0, sel = 0, sensor = 0;

                    for (IPMITypeDiagnosticResult.Report report : mIpmiTypeDiagnosticReports) {

                        if (report.bReport && ipv4Addr.equals(report.ip)) {
                            Map<String, IPMITypeDiagnosticResult.Report> child = new HashMap<>();
                            child.put(CHILD_KEY, report);
                            reports.add(child);

                            if (Objects.equals(report.type, "ACPI")) {
                                acpi = acpi + 1;
                                errorMap.put(ipv4Addr + "ACPI", acpi);
                            } else if (Objects.equals(report.type, "SEL")) {
                                sel = sel + 1;
                                errorMap.put(ipv4Addr + "SEL", sel);
                            } else {
                                sensor = sensor + 1;
                                errorMap.put(ipv4Addr + "Sensor", sensor);
                            }
                        }
                    }
                    errorReports.add(reports);
                }
                // The adapter is filled only at the end, so an exception earlier in run() leaves
                // it with no groups, children or counts.
                mIpmiReportAdapter.addBMCs(bmcKeys);
                mIpmiReportAdapter.addErrors(errorReports);
                mIpmiReportAdapter.setErrorCountMap(errorMap);

            } catch (Exception e) {
                // Any failure, such as a missing group result or an unparsable address in SortBMC,
                // is only logged, and the list stays as it was.
                IPMILog.LogD(PREFIX, "showReport: " + e);
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the first activity it is attached to; onCreate casts this back to Activity to read
        // the launching intent.
        if (mContext == null) {
            mContext = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Activity activity = (Activity) mContext;
        Intent intent = activity.getIntent();
        if (intent != null) {
            mGroupName = intent.getStringExtra("IPMIGroup");
        }
        mIpmiTypeDiagnosticReports = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.common_expandable_ipmi_list, container, false);


        mTimeStamp = view.findViewById(R.id.txtTimeStamp);
        mTimeStamp.setVisibility(View.VISIBLE);

        ExpandableListView expListView = view.findViewById(R.id.expandListView);
        expListView.setFastScrollEnabled(true);

        mIpmiReportAdapter = new IPMIReportAdapter(mContext);

        // setting list adapter
        expListView.setAdapter(mIpmiReportAdapter);

        // Runs synchronously on the calling thread, after mTimeStamp and the adapter exist,
        // because showReport writes to both.
        showReport.run();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        IPMILog.LogD(PREFIX, "onDestroy start");

        // Dropping the reference is the only cleanup; the fragment keeps no other resources.
        if (mIpmiReportAdapter != null) {
            mIpmiReportAdapter = null;
        }

        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }

    /**
     * Show the given timestamp as the last update time
     */
    private void getTimeStamp(String date) {
        // Places the report's own timestamp string before the localized "updated" text.
        mTimeStamp.setText(date + " " + mContext.getText(R.string.common_updated));
    }

    /**
     * Puts report entries (bReport true) before all others. Among report entries, the five
     * sensor-like types compare by String.compareTo (Fan < Other < Sensor < Temperature <
     * Voltage), both come before SEL and ACPI, and SEL comes before ACPI.
     */
    private static class SortSdrType implements Comparator<IPMITypeDiagnosticResult.Report> {
        @Override
        public int compare(IPMITypeDiagnosticResult.Report o1, IPMITypeDiagnosticResult.Report o2) {
            if (o1.bReport && o2.bReport) {
                if ((Objects.equals(o1.type, "Temperature") || Objects.equals(o1.type, "Voltage") || Objects.equals(o1.type, "Fan") || Objects.equals(o1.type, "Sensor") || Objects.equals(o1.type, "Other")) &&
                        (Objects.equals(o2.type, "Temperature") || Objects.equals(o2.type, "Voltage") || Objects.equals(o2.type, "Fan") || Objects.equals(o2.type, "Sensor") || Objects.equals(o2.type, "Other"))) {

                    return o1.type.compareTo(o2.type);
                } else if (Objects.equals(o1.type, "ACPI") && Objects.equals(o2.type, "SEL")) {
                    return 1;
                } else if (Objects.equals(o1.type, "SEL") && Objects.equals(o2.type, "ACPI")) {
                    return -1;
                } else if ((Objects.equals(o1.type, "SEL") || Objects.equals(o1.type, "ACPI")) && (Objects.equals(o2.type, "Temperature") || Objects.equals(o2.type, "Voltage") || Objects.equals(o2.type, "Fan") || Objects.equals(o2.type, "Sensor") || Objects.equals(o2.type, "Other"))) {
                    return 1;
                } else if ((Objects.equals(o2.type, "SEL") || Objects.equals(o2.type, "ACPI")) && (Objects.equals(o1.type, "Temperature") || Objects.equals(o1.type, "Voltage") || Objects.equals(o1.type, "Fan") || Objects.equals(o1.type, "Sensor") || Objects.equals(o1.type, "Other"))) {
                    return -1;
                } else {
                    return 0;
                }
            } else if (o1.bReport) {
                return -1;
            } else if (o2.bReport) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    private static class SortBMC implements Comparator<IPMITypeDiagnosticResult.Report> {
        @Override
        public int compare(IPMITypeDiagnosticResult.Report o1, IPMITypeDiagnosticResult.Report o2) {
            // compare the IPv4 addresses octet by octet
            String regex = "\\.";

            // The regex splits on a literal dot; an address without four integer parts throws
            // here, and showReport catches it.
            String[] address1 = o1.ip.split(regex);
            String[] address2 = o2.ip.split(regex);

            // Earlier parts decide first; the fourth part is reached only when the first three are
            // equal.
            if (Integer.parseInt(address1[0]) > Integer.parseInt(address2[0]))
                return 1;
            if (Integer.parseInt(address1[0]) < Integer.parseInt(address2[0]))
                return -1;
            if (Integer.parseInt(address1[1]) > Integer.parseInt(address2[1]))
                return 1;
            if (Integer.parseInt(address1[1]) < Integer.parseInt(address2[1]))
                return -1;
            if (Integer.parseInt(address1[2]) > Integer.parseInt(address2[2]))
                return 1;
            if (Integer.parseInt(address1[2]) < Integer.parseInt(address2[2]))
                return -1;

            return Integer.compare(Integer.parseInt(address1[3]), Integer.parseInt(address2[3]));
        }
    }
}

/*
 * Shows the fan sensors of one diagnosed group in an expandable list, with one group row per BMC
 * address and one child row per fan sensor record. onAttach must store the context first, because
 * onCreate casts it to an Activity to read the "IPMIGroup" intent extra. onCreateView then builds
 * the adapter and runs showReport directly on the UI thread. showReport reads that group's reports
 * from the IPMIDiagnosticMessage singleton, keeps Sensor reports whose bReport flag is false and
 * that hold at least one fan record, and passes three matching collections to the adapter.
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
import com.jalnefen.smcipmitool.adapter.IPMISensorReportAdapter;
import com.jalnefen.smcipmitool.doctor.IPMIDiagnosticMessage;
import com.jalnefen.smcipmitool.type.IPMITypeDiagnosticResult;
import com.jalnefen.smcipmitool.type.IPMITypeSdr;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPMIFanReportFragment extends Fragment{
    private static final String PREFIX = "[IPMIReportFragment]" ;
    private static final String GROUP_KEY = "group";
    private static final String CHILD_KEY = "child";

    private Context mContext;
    private IPMISensorReportAdapter mIpmiReportAdapter;
    /**
     * Starts empty in onCreate and is replaced by the singleton's result each time showReport
     * runs.
     */
    private List<IPMITypeDiagnosticResult.Report> mIpmiTypeDiagnosticReports;
    private TextView mTimeStamp;
    private String mGroupName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the first attached activity is kept as the context.
        if(mContext == null) {
            mContext = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Relies on mContext having been set in onAttach, and on the host being an Activity.
        Intent intent = ((Activity) mContext).getIntent();
        if(intent != null) {
            // Stays null if the starting intent carries no "IPMIGroup" extra.
            mGroupName = intent.getStringExtra("IPMIGroup");
        }

        mIpmiTypeDiagnosticReports = new ArrayList<IPMITypeDiagnosticResult.Report>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_expandable_ipmi_list, container, false);
        mTimeStamp = (TextView) view.findViewById(R.id.txtTimeStamp);
        mTimeStamp.setVisibility(View.VISIBLE);

        ExpandableListView elv = (ExpandableListView) view.findViewById(R.id.expandListView);
        elv.setFastScrollEnabled(true);
        mIpmiReportAdapter = new IPMISensorReportAdapter(mContext);
        elv.setAdapter(mIpmiReportAdapter);
        // Runs synchronously rather than being posted, so the adapter and timestamp view must
        // already exist at this point.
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
        item.getItemId();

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
        if(mIpmiReportAdapter != null) {
            mIpmiReportAdapter = null;
        }
        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }

    private void getTimeStamp(String time) {
        // The label is the report's time string, a space, then the localized common_updated text.
        mTimeStamp.setText(time + " " + mContext.getText(R.string.common_updated));
    }

    private Runnable showReport = new Runnable() {
        @Override
        public void run() {
            try {
                IPMIDiagnosticMessage ipmiDiagnosticMessage = IPMIDiagnosticMessage.getInstance();
                mIpmiTypeDiagnosticReports = ipmiDiagnosticMessage.get(mGroupName).getResult();

                List<Map<String, String>> bmcGroup = new ArrayList<Map<String, String>>();
                List<List<Map<String, IPMITypeSdr>>> errorGroup = new ArrayList<List<Map<String, IPMITypeSdr>>>();
                HashMap<String, Integer> errorCountMap = new HashMap<String, Integer>();

                int errorCount = 0;
                boolean isError = false;
                for(IPMITypeDiagnosticResult.Report report : mIpmiTypeDiagnosticReports) {
                    List<Map<String, IPMITypeSdr>> errors = new ArrayList<Map<String, IPMITypeSdr>>();
                    if(!report.bReport && report.type.equals("Sensor")) {
                        Map<String, String> bmc_group = new HashMap<String, String>();
                        bmc_group.put(GROUP_KEY, report.ip);
                        // Both values are reset for each qualifying report, so errorCount counts
                        // only the fans of the current BMC.
                        isError = false;
                        errorCount = 0;
                        // The group row is added before its sensors are checked, and taken back
                        // out below if none of them is a fan.
                        bmcGroup.add(bmc_group);
                        // Each qualifying report overwrites the label, so the timestamp of the
                        // last one is what is shown.
                        getTimeStamp(report.timestamp);
                        for(IPMITypeSdr sdr : report.ipmiTypeSdrs) {
                            // sensor type 0x04: fan
                            if(sdr.getSensorType()==4) {
                                Map<String, IPMITypeSdr> error = new HashMap<String, IPMITypeSdr>();
                                error.put(CHILD_KEY, sdr);
                                errors.add(error);
                                // The count key is the report's ip followed by "Sensor". It is
                                // rewritten after every fan, so a report with three fans ends at
                                // 3, and a later report with the same ip replaces the earlier
                                // count.
                                String bmcGroupName = report.ip + "Sensor";
                                errorCount++;
                                errorCountMap.put(bmcGroupName, errorCount);
                                isError = true;
                            }

                        }

                        // Removing the row added above keeps bmcGroup and errorGroup the same
                        // length, so group index i always pairs with child list i.
                        if(isError == false) {
                            bmcGroup.remove(bmcGroup.size() - 1);
                            continue;
                        }

                        errorGroup.add(errors);
                    }
                }
                mIpmiReportAdapter.addBMCs(bmcGroup);
                mIpmiReportAdapter.addErrors(errorGroup);
                mIpmiReportAdapter.setErrorCountMap(errorCountMap);
            } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    };

}

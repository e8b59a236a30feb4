/*
 * Shows the ACPI entries from a saved diagnostic run for one group as a read-only list, headed by
 * the run's timestamp. onAttach keeps the host activity as the context, and onCreate reads the
 * group name from that activity's intent. onCreateView builds the adapter first and then calls
 * showReport, which pulls the group's results from the IPMIDiagnosticMessage singleton and passes
 * only the matching ACPI reports to the adapter. SortBMC and hashcode rank reports by address,
 * placing IPv4 before IPv6.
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
import android.widget.ListView;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMIAcpiReportAdapter;
import com.jalnefen.smcipmitool.doctor.IPMIDiagnosticMessage;
import com.jalnefen.smcipmitool.type.IPMITypeDiagnosticResult.Report;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.text.SuperBladeTool;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class IPMIAcpiReportFragment extends Fragment {
	private final static String PREFIX = "[IPMIAcpiReportFragment]";
	private Context mContext = null;
	private String mGroupName = null;
	private IPMIAcpiReportAdapter mIpmiAcpiReportAdapter;
	private TextView mTimeStamp = null;
	/**
	 * Starts as an empty list in onCreate, so showReport can loop over it safely when the
	 * singleton has no results for the group.
	 */
	private List<Report> mIpmiTypeDiagnosticReports = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (null == mContext)
			mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// The cast depends on onAttach having already stored the activity in mContext, because
		// onAttach runs before onCreate.
		Intent intent = ((Activity)mContext).getIntent();
		if (null != intent) {
			mGroupName = intent.getStringExtra("IPMIGroup");
		}

		// If the group has no stored result, this empty list is kept and the screen shows no rows
		// and no timestamp.
		mIpmiTypeDiagnosticReports = new ArrayList<Report>();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_ipmi_list, container, false);
        
        mTimeStamp = (TextView)v.findViewById(R.id.txtTimeStamp);
        mTimeStamp.setVisibility(View.VISIBLE);

        // The adapter must exist before showReport below, because that method adds rows to it
        // directly.
        mIpmiAcpiReportAdapter = new IPMIAcpiReportAdapter(mContext);
        ListView mListView = (ListView)v.findViewById(R.id.group_list);
        mListView.setAdapter(mIpmiAcpiReportAdapter);
        mListView.setClickable(false);
        mListView.setFastScrollEnabled(true);
        
        showReport();
        return v;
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
        
        if (null != mIpmiAcpiReportAdapter) {
            mIpmiAcpiReportAdapter = null;
        }
        
        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }
	
	private void showReport() {
		IPMIDiagnosticMessage ipmiDiagnosticMessages = IPMIDiagnosticMessage.getInstance();
		// The lookup is done twice, once to test for null and once to fetch; with a null group
		// name the result depends on how the singleton handles a null key.
		if (null != ipmiDiagnosticMessages.get(mGroupName)) {
			mIpmiTypeDiagnosticReports = ipmiDiagnosticMessages.get(mGroupName).getResult();
		}
		for (Report r : mIpmiTypeDiagnosticReports) {
	    	// Only ACPI-type reports with bReport false are listed; other types and flagged
	    	// reports are skipped.
	    	if (!r.bReport && r.type.equals("ACPI")) {
	    		mIpmiAcpiReportAdapter.addItem(r.ipmiTypeAcpi);
	    		// The timestamp label is rewritten on every match, so the last matching report's
	    		// timestamp is the one shown.
	    		getTimeStamp(r.timestamp);
	    	}	
		}
	}
	
	private void getTimeStamp(String timestamp) {
		// Produces the timestamp, a single space, then the localized "updated" text taken from the
		// context.
		mTimeStamp.setText(timestamp + " " + mContext.getText(R.string.common_updated));
	}
	
	/**
	 * Any IPv6 address sorts after any IPv4 address, and two IPv6 addresses compare equal; in
	 * every other case the numeric values from hashcode decide the order, smaller first.
	 */
	private class SortBMC implements Comparator<Report> {
        @Override
        public int compare(Report arg0, Report arg1) {
            if (SuperBladeTool.validateIPv6(arg0.ip) && SuperBladeTool.validateIP(arg1.ip)) {
                return 1;
            }
            else if (SuperBladeTool.validateIP(arg0.ip) && SuperBladeTool.validateIPv6(arg1.ip)) {
                return -1;
            }
            else if (SuperBladeTool.validateIPv6(arg0.ip) && SuperBladeTool.validateIPv6(arg1.ip)) {
                return 0;
            }
            
            long first = hashcode(arg0.ip);
            long second = hashcode(arg1.ip);
            if (first > second) {
                return 1;
            } else if (first < second) {
                return -1;
            } else {
                return 0;
            }
        } 
    }
	
	// Numeric value of a dotted IPv4 address, computed in long so high octets stay positive
	private long hashcode(String ip) {
	    // The input must have at least four dot-separated numeric parts: fewer parts throw
	    // ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException.
	    String[] addrA = ip.toString().split("\\.");
	    long hashcode = 0;
	    hashcode = Integer.parseInt(addrA[0]); long tmp1 = hashcode * (int)Math.pow(2, 24);
	    hashcode = Integer.parseInt(addrA[1]); long tmp2 = hashcode * (int)Math.pow(2, 16);
	    hashcode = Integer.parseInt(addrA[2]); long tmp3 = hashcode * (int)Math.pow(2, 8);
	    hashcode = Integer.parseInt(addrA[3]); long tmp4 = hashcode;
	    return tmp1+tmp2+tmp3+tmp4;
	}
}

/*
 * Shows the SEL part of a stored diagnostic result as an expandable list, with one group per BMC
 * address and its SEL entries beneath. onAttach keeps the host activity as context, and onCreate
 * reads the group name from that activity's intent. onCreateView builds the list, attaches an
 * IPMISelReportAdapter and runs showReport at once on the calling thread. showReport pulls the
 * group's reports from IPMIDiagnosticMessage, builds group rows, child rows and per-address
 * counts, and hands all three to the adapter.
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
import com.jalnefen.smcipmitool.adapter.IPMISelReportAdapter;
import com.jalnefen.smcipmitool.doctor.IPMIDiagnosticMessage;
import com.jalnefen.smcipmitool.type.IPMITypeDiagnosticResult;
import com.jalnefen.smcipmitool.type.IPMITypeSel;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPMISelReportFragment extends Fragment {
	private static final String PREFIX = "[IPMIReportFragment]";
	
	/**
	 * Set once in onAttach; onCreate casts it to Activity, and getTimeStamp reads strings through
	 * it, so it must be set before either runs.
	 */
	private Context mContext;
	/**
	 * Key passed to IPMIDiagnosticMessage.get; it stays null when the intent has no "IPMIGroup"
	 * extra.
	 */
	private String mGroupName;
	private List<IPMITypeDiagnosticResult.Report> mIpmiTypeDiagnosticReports;
	private TextView mTimeStamp;
	private IPMISelReportAdapter mIpmiReportAdapter;

	/**
	 * Map keys for the row maps built in showReport: group maps hold the report's ip, and child
	 * maps hold one SEL entry.
	 */
	private static final String GROUP_KEY = "group";
	private static final String CHILD_KEY = "child";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only the first attach stores the context, so a later attach keeps the earlier activity.
		if (mContext == null) {
			mContext = activity;
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		// Works only after onAttach has run, because mContext must already be the host activity.
		Intent intent = ((Activity) mContext).getIntent();
		if (intent != null) {
			mGroupName = intent.getStringExtra("IPMIGroup");
		}
		
		// Starts empty; showReport replaces it with the diagnostic result's list.
		mIpmiTypeDiagnosticReports = new ArrayList<IPMITypeDiagnosticResult.Report>();
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_expandable_ipmi_list, container, false);
		mTimeStamp = (TextView) view.findViewById(R.id.txtTimeStamp);
		mTimeStamp.setVisibility(View.VISIBLE);
		ExpandableListView expandListView = (ExpandableListView) view.findViewById(R.id.expandListView);
		expandListView.setFastScrollEnabled(true);
		
		mIpmiReportAdapter = new IPMISelReportAdapter(mContext);
		expandListView.setAdapter(mIpmiReportAdapter);
		
		// Runs synchronously before the view is returned, so the adapter is filled before the list
		// is first shown unless showReport throws.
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
		
		// Only drops this fragment's reference to the adapter.
		if (mIpmiReportAdapter != null) {
			mIpmiReportAdapter = null;
		}

		IPMILog.LogD(PREFIX, "onDestroy finsih");
	}

	private Runnable showReport = new Runnable() {
		public void run() {
			// Any exception thrown while reading or building is printed and swallowed. Because the
			// three adapter calls come last, a failure leaves the adapter with nothing from this
			// run.
			try {
				IPMIDiagnosticMessage ipmiDiagnosticMessage = IPMIDiagnosticMessage.getInstance();
				IPMITypeDiagnosticResult ipmiTypeDiagnosticResult = ipmiDiagnosticMessage.get(mGroupName);
				mIpmiTypeDiagnosticReports = ipmiTypeDiagnosticResult.getResult();
	   	        	
				List<Map<String, String>> scList = new ArrayList<Map<String, String>>();
				List<List<Map<String, IPMITypeSel>>> wList = new ArrayList<List<Map<String, IPMITypeSel>>>();
                HashMap<String, Integer> hmError = new HashMap<String, Integer>();
                
				// scList and wList grow together: each matching report adds one group row and one
				// child list, so group row i pairs with child list i.
				for (IPMITypeDiagnosticResult.Report report : mIpmiTypeDiagnosticReports) {
                    List<Map<String, IPMITypeSel>> childList = new ArrayList<Map<String, IPMITypeSel>>();
                    // Only reports with bReport false and type "SEL" are shown; for every other
                    // report the childList made above is discarded.
                    if (report.bReport == false && report.type.equals("SEL")) {
                        HashMap<String, String> titlemap = new HashMap<String, String>();
                        titlemap.put(GROUP_KEY, report.ip);
                        scList.add(titlemap);
                        
                        // Runs for each matching report, so the label ends with the timestamp of
                        // the last one.
                        getTimeStamp(report.timestamp);
                        
                        int iError = 0;
                        for (IPMITypeSel sel : report.ipmiTypeSels) {
                       		HashMap<String, IPMITypeSel> datamap = new HashMap<String,IPMITypeSel>();
                       		datamap.put(CHILD_KEY, sel);
               	        	childList.add(datamap);
               	        	
               	        	// Rewrites the same key with the running count, so the total is what
               	        	// remains. An address with three SEL entries maps ip + "SEL" to 3, one
               	        	// with no entries writes no key, and a repeated ip overwrites the
               	        	// earlier count.
               	        	hmError.put(report.ip + "SEL", ++iError);
                        }
                        wList.add(childList);
                    }
				}
				mIpmiReportAdapter.addBMCs(scList);
				mIpmiReportAdapter.addErrors(wList);
				mIpmiReportAdapter.setErrorCountMap(hmError);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 取得刷新時間
	 */
	private void getTimeStamp(String strToday) {
		// Shows "<timestamp> <updated text>" in the label found in onCreateView, so it must not
		// run before that view exists.
		StringBuilder strToTimeStamp = new StringBuilder();
	    strToTimeStamp.append(strToday + " ");
	    strToTimeStamp.append(mContext.getText(R.string.common_updated));
		mTimeStamp.setText(strToTimeStamp);
	}
}

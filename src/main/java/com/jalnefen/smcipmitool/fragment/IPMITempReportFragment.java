/*
 * Shows the temperature sensors of a stored diagnostic result as an expandable list, with one
 * group per BMC address and its temperature SDRs beneath. onAttach keeps the activity, onCreate
 * reads the "IPMIGroup" extra, and onCreateView attaches an IPMISensorReportAdapter and runs
 * showReport synchronously. showReport reads the group's reports from IPMIDiagnosticMessage and
 * keeps the "Sensor" reports whose bReport is false. It then filters their SDRs by sensor type and
 * passes group rows, child rows and per-address counts to the adapter. Addresses with no
 * temperature SDR get no group.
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

public class IPMITempReportFragment extends Fragment {
	private static final String PREFIX = "[IPMIReportFragment]";
	
	/**
	 * Set once in onAttach; it is cast to Activity in onCreate and used for strings in
	 * getTimeStamp.
	 */
	private Context mContext;
	/**
	 * Group key for IPMIDiagnosticMessage.get, taken from the "IPMIGroup" intent extra; it stays
	 * null if that extra is absent.
	 */
	private String mGroupName;
	private List<IPMITypeDiagnosticResult.Report> mIpmiTypeDiagnosticReports;
	private TextView mTimeStamp;
	private IPMISensorReportAdapter mIpmiReportAdapter;
	
	/**
	 * Keys for the group maps, which hold the report ip, and the child maps, which hold one SDR.
	 */
	private static final String GROUP_KEY = "group";
	private static final String CHILD_KEY = "child";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A later attach keeps the first activity, because only a null context is replaced.
		if (mContext == null) {
			mContext = activity;
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		// Needs onAttach to have stored the host activity in mContext.
		Intent intent = ((Activity) mContext).getIntent();
		if (intent != null) {
			mGroupName = intent.getStringExtra("IPMIGroup");
		}
		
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
		
		mIpmiReportAdapter = new IPMISensorReportAdapter(mContext);
		expandListView.setAdapter(mIpmiReportAdapter);
		
		// Fills the adapter synchronously before the view is returned; on failure the adapter gets
		// nothing from this run.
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
		
		// Only the reference is cleared here.
		if (mIpmiReportAdapter != null) {
			mIpmiReportAdapter = null;
		}

		IPMILog.LogD(PREFIX, "onDestroy finsih");
	}

	private Runnable showReport = new Runnable() {
		public void run() {
			// Any exception, for example from a result that cannot be read, is printed and
			// swallowed before any adapter call runs.
			try {
				IPMIDiagnosticMessage ipmiDiagnosticMessage = IPMIDiagnosticMessage.getInstance();
				IPMITypeDiagnosticResult ipmiTypeDiagnosticResult = ipmiDiagnosticMessage.get(mGroupName);
				mIpmiTypeDiagnosticReports = ipmiTypeDiagnosticResult.getResult();
	   	        	
				List<Map<String, String>> scList = new ArrayList<Map<String, String>>();
				List<List<Map<String, IPMITypeSdr>>> wList = new ArrayList<List<Map<String, IPMITypeSdr>>>();
				HashMap<String, Integer> hmError = new HashMap<String, Integer>();
				
				// A child list is made for every report but kept only when the report also passes
				// the type and temperature checks.
				for (IPMITypeDiagnosticResult.Report report : mIpmiTypeDiagnosticReports) {
                    List<Map<String, IPMITypeSdr>> childList = new ArrayList<Map<String, IPMITypeSdr>>();
	   	        	// Only "Sensor" reports whose bReport is false are considered.
	   	        	if (report.bReport == false && report.type.equals("Sensor")) {
                        HashMap<String,String> titlemap = new HashMap<String,String>();
                        titlemap.put(GROUP_KEY, report.ip);
                        scList.add(titlemap);
	        			
                        // Runs before the temperature filter, so the label takes this report's
                        // timestamp even if its group row is removed below.
                        getTimeStamp(report.timestamp);
                        
	        			// The group row has already been added, so this flag decides whether it
	        			// stays.
	        			boolean bTempFound = false;
                        int iError = 0;
	        			for (IPMITypeSdr sdrs : report.ipmiTypeSdrs) {
	        				int iTempType = sdrs.getSensorType();
	        				if (iTempType == 01 || iTempType == -64) { // 0x01: Temperature, 0xC0 read as a signed byte
	        					bTempFound = true;
	        					HashMap<String,IPMITypeSdr> datamap = new HashMap<String,IPMITypeSdr>();
	                       		datamap.put(CHILD_KEY, sdrs);
	                       		childList.add(datamap);
	            	        	
	            	        	// The running count is rewritten on each match, so the final value
	            	        	// is the number of temperature SDRs for that ip; a report with no
	            	        	// match writes no key.
	            	        	hmError.put(report.ip + "Sensor", ++iError);
	        				}
	        			}
                        // Taking back the group row just added keeps scList and wList at equal
                        // length. For example, a report whose SDRs all have other sensor types
                        // adds a row, finds no match, and has that row removed without a child
                        // list being added.
                        if (bTempFound == false) {
                        	scList.remove(scList.size() - 1);
                        }
                        else {
                        	wList.add(childList);
                        }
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
		// Builds "<timestamp> <updated text>" for the label; mTimeStamp must already be set by
		// onCreateView.
		StringBuilder strToTimeStamp = new StringBuilder();
	    strToTimeStamp.append(strToday + " ");
	    strToTimeStamp.append(mContext.getText(R.string.common_updated));
		mTimeStamp.setText(strToTimeStamp);
	}
}

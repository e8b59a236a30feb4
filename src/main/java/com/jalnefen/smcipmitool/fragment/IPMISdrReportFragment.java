/*
 * Builds an expandable list of sensor readings for one diagnostic group, named by the activity's
 * "IPMIGroup" extra. When the view is created, showReport reads that group's stored reports from
 * the shared IPMIDiagnosticMessage instance and keeps the sensor reports whose bReport is false.
 * It filters each kept report's SDRs by sensor type or event reading type. It then gives the
 * adapter three structures: one group row per ip, the matching SDR children for each row, and a
 * match count per ip. The timestamp line shows the timestamp of the last such report.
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

public class IPMISdrReportFragment extends Fragment {

	private static final String PREFIX = "[IPMIReportFragment]";
	/**
	 * Set only on the first attach, so a later attach keeps the first activity as the context.
	 */
	private Context mContext;
	private IPMISensorReportAdapter mIpmiReportAdapter;
	private TextView mTimeStamp;
	private String mGroupName;
	private List<IPMITypeDiagnosticResult.Report> mIpmiTypeDiagnosticReports;
	private static final String GROUP_KEY = "group";
	private static final String CHILD_KEY = "child";

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(mContext == null) {
			mContext = activity;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// Needs onAttach to have run first, so that mContext holds the activity whose intent is
		// read.
		Intent intent = ((Activity)mContext).getIntent();
		if(intent != null) {
			mGroupName = intent.getStringExtra("IPMIGroup");
		}
		// An empty list until showReport replaces it with the group's report list.
		mIpmiTypeDiagnosticReports = new ArrayList<IPMITypeDiagnosticResult.Report>();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.common_expandable_ipmi_list, container,
				false);
		mTimeStamp = (TextView) view.findViewById(R.id.txtTimeStamp);
		mTimeStamp.setVisibility(View.VISIBLE);
		
		ExpandableListView mExpListview = (ExpandableListView) view.findViewById(R.id.expandListView);
		mExpListview.setFastScrollEnabled(true);
		mIpmiReportAdapter = new IPMISensorReportAdapter(mContext);
		mExpListview.setAdapter(mIpmiReportAdapter);
		
		// Runs on the calling thread right after the adapter is set, so the adapter is filled
		// before the view is returned.
		showReport.run();
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
	}

	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onPause() {
		super.onPause();
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onDestroy() {
		super.onDestroy();
		IPMILog.LogD(PREFIX,"onDestroy start");
		if(mIpmiReportAdapter != null) {
			mIpmiReportAdapter = null;
		}
		IPMILog.LogD(PREFIX,"onDestroy finsih");
	}

	/**
	 * Appends the localized updated label to the given timestamp, and needs onCreateView to have
	 * set mTimeStamp.
	 */
	private void getTimeStamp(String TimeStamp) {
		mTimeStamp.setText(TimeStamp + " " + mContext.getText(R.string.common_updated));
	}

	
	private Runnable showReport = new Runnable() {

		@Override
		public void run() {
			try {

				IPMIDiagnosticMessage mIpmiDiagnosticMessage = IPMIDiagnosticMessage.getInstance();				
				mIpmiTypeDiagnosticReports = mIpmiDiagnosticMessage.get(mGroupName).getResult();
				List<Map<String, String>> errorGroupData = new ArrayList<Map<String, String>>();
				List<List<Map<String, IPMITypeSdr>>> errorItemData=new ArrayList<List<Map<String,IPMITypeSdr>>>();
				HashMap<String , Integer> hashMap = new HashMap<String, Integer>();
				
				// Rows are built only for reports with bReport false and type "Sensor"; any other
				// report adds nothing.
				for (IPMITypeDiagnosticResult.Report mReport : mIpmiTypeDiagnosticReports) {
					
					List<Map<String, IPMITypeSdr>> errorItemItem = new ArrayList<Map<String,IPMITypeSdr>>();
					
					if((mReport.bReport == false ) &&
					   (mReport.type.equals("Sensor")) ) {
						Map<String, String> group = new HashMap<String, String>();
						
						boolean find = false;
						group.put(GROUP_KEY, mReport.ip);
						errorGroupData.add(group);
						// Called before the SDR filter runs, so a report that is later dropped for
						// having no matches still sets the timestamp text.
						getTimeStamp(mReport.timestamp);
						
						int i = 0;
						for(IPMITypeSdr ipmiTypeSdr : mReport.ipmiTypeSdrs) {
							// An SDR is kept when its sensor type is 5 or 8, or when its event
							// reading type is 3, 6, 9 or 111.
							if(	(ipmiTypeSdr.getSensorType() == 5) || 
								(ipmiTypeSdr.getSensorType() == 8) || 
								(ipmiTypeSdr.getEventReadingType() == 3) ||
								(ipmiTypeSdr.getEventReadingType() == 6) || 
								(ipmiTypeSdr.getEventReadingType() == 9) ||
								(ipmiTypeSdr.getEventReadingType() == 111) 
								) {
								Map<String, IPMITypeSdr> child = new HashMap<String, IPMITypeSdr>();
								child.put(CHILD_KEY, ipmiTypeSdr);
								errorItemItem.add(child);
								i++;
								// The key is the ip plus "Sensor", and i counts the matches in
								// this report. After three matches for ip A, the map holds
								// "ASensor" → 3. A later report with the same ip resets i and
								// overwrites that entry.
								hashMap.put(mReport.ip + "Sensor", i);
								find = true;
							}
						}
						// Removing the group row added above keeps errorGroupData and
						// errorItemData index-aligned, so group n always pairs with child list n.
						if(!find) {
							/* remove it ,if report not have correct Sensor */
							errorGroupData.remove(errorGroupData.size() - 1);
							continue;
						}	
						errorItemData.add(errorItemItem);
					}
				}
				// Any exception above skips these three calls, and the adapter keeps whatever it
				// already held.
				mIpmiReportAdapter.addBMCs(errorGroupData);
				mIpmiReportAdapter.addErrors(errorItemData);
				mIpmiReportAdapter.setErrorCountMap(hashMap);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}

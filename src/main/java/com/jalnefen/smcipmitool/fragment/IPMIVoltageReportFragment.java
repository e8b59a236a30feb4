/*
 * Shows part of a stored diagnostic result for the group named by the intent's IPMIGroup extra, in
 * an expandable list with one group per BMC. onCreateView builds the list and adapter and then
 * runs showReport directly on the calling thread. showReport reads the report list stored in
 * IPMIDiagnosticMessage and keeps sensor reports not flagged bReport. It collects each kept
 * report's SDRs of sensor type 2 as children and hands the parallel group and child lists, plus a
 * per-BMC count map, to the adapter. The timestamp line ends up with the timestamp of the last
 * sensor report examined.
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

public class IPMIVoltageReportFragment extends Fragment {
	private static final String PREFIX = "[IPMIReportFragment]";
	private Context mContext = null;
	private List<IPMITypeDiagnosticResult.Report> mIpmiTypeDiagnosticReports = null;
	private IPMISensorReportAdapter mIpmiReportAdapter = null;
	private String mGroupName;
	private static final String GROUP_KEY = "group";
	private static final String CHILD_KEY = "child";
	private TextView mTimeStamp = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mContext == null) {
			mContext = activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// mContext is set in onAttach, which runs before onCreate, so the cast reaches the host
		// activity.
		Intent intent = ((Activity) mContext).getIntent();
		if (null != intent) {
			mGroupName = intent.getStringExtra("IPMIGroup");
		}
		mIpmiTypeDiagnosticReports = new ArrayList<IPMITypeDiagnosticResult.Report>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View containerView = inflater.inflate(R.layout.common_expandable_ipmi_list, container, false);
		mTimeStamp = (TextView) containerView.findViewById(R.id.txtTimeStamp);
		mTimeStamp.setVisibility(View.VISIBLE);
		ExpandableListView lstIPMIGroups = (ExpandableListView) containerView.findViewById(R.id.expandListView);
		lstIPMIGroups.setFastScrollEnabled(true);
		mIpmiReportAdapter = new IPMISensorReportAdapter(mContext);
		lstIPMIGroups.setAdapter(mIpmiReportAdapter);
		// showReport runs synchronously here, after mTimeStamp and the adapter exist, because it
		// writes to both.
		showReport.run();
		return containerView;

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

		if (null != mIpmiReportAdapter) {
			mIpmiReportAdapter = null;
		}

		IPMILog.LogD(PREFIX, "onDestroy finsih");
	}

	// Groups the sensors of type 2 per BMC; BMCs without such sensors are left out
	private Runnable showReport = new Runnable() {
		public void run() {
			try {
				IPMIDiagnosticMessage ipmiDiagnosticMessage = IPMIDiagnosticMessage.getInstance();
				// Any exception in this block, including one from reading the group's result, is
				// printed below and leaves the adapter unfilled.
				mIpmiTypeDiagnosticReports = ipmiDiagnosticMessage.get(mGroupName).getResult();
				List<Map<String, String>> bmcs = new ArrayList<Map<String, String>>();
				List<List<Map<String, IPMITypeSdr>>> sdrs = new ArrayList<List<Map<String, IPMITypeSdr>>>();
				HashMap<String, Integer> errorCountMap = new HashMap<String, Integer>();
				for (IPMITypeDiagnosticResult.Report report : mIpmiTypeDiagnosticReports) {
					List<Map<String, IPMITypeSdr>> children = new ArrayList<Map<String, IPMITypeSdr>>();
					if (!report.bReport && report.type.equals("Sensor")) {
						Map<String, String> bmc = new HashMap<String, String>();
						bmc.put(GROUP_KEY, report.ip);
						bmcs.add(bmc);
						// The timestamp is set for every sensor report, so the last one examined
						// wins, even if it is later dropped for having no type-2 SDRs.
						getTimeStamp(report.timestamp);
						int nError = 0;
						boolean bAdd = false;
						for (IPMITypeSdr ipmiTypeSdr : report.ipmiTypeSdrs) {
							if (ipmiTypeSdr.getSensorType() == 2) {
								Map<String, IPMITypeSdr> child = new HashMap<String, IPMITypeSdr>();
								child.put(CHILD_KEY, ipmiTypeSdr);
								children.add(child);
								String type = report.ip + "Sensor";
								// nError counts the type-2 SDRs of this report and is stored under
								// the key ip + "Sensor"; for example, three such SDRs for ip A
								// leave 3 under "ASensor", and a later report with the same ip
								// overwrites that count.
								nError++;
								errorCountMap.put(type, nError);
								bAdd = true;
							}
						}
						if (bAdd) {
							sdrs.add(children);
						}
						else {
							// remove drops the map just added, which is the last in the list, so
							// the two lists stay parallel even when ips repeat.
							bmcs.remove(bmcs.size() - 1);
						}
					}
				}
				// Index i of bmcs belongs with index i of sdrs; the removal above keeps the two
				// lists the same length.
				mIpmiReportAdapter.addBMCs(bmcs);
				mIpmiReportAdapter.addErrors(sdrs);
				mIpmiReportAdapter.setErrorCountMap(errorCountMap);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sets the text as a side effect instead of returning a value; the result is the report
	 * timestamp followed by the common_updated text, separated by a space.
	 */
	private void getTimeStamp(String result) {
		String strTimeStamp = result + " " + mContext.getText(R.string.common_updated);
		mTimeStamp.setText(strTimeStamp);
	}
}

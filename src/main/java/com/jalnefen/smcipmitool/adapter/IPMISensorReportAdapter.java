/*
 * Feeds a two-level expandable list in which each group row is a BMC, shown by the IP under the
 * "group" key together with its sensor error count, and each child row is one sensor record under
 * the "child" key. Callers fill the adapter through addBMCs, addErrors and setErrorCountMap. Group
 * n of the BMC list is paired with inner list n of the error list, so the two must be added in the
 * same order. Tapping a child opens the function list screen for that sensor's host, carrying a
 * group name read from the action bar title when the adapter was built.
 */
package com.jalnefen.smcipmitool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnefen.smcipmitool.IPMIFunctionListActivity;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeSdr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPMISensorReportAdapter extends BaseExpandableListAdapter {
	private static final String GROUP_KEY = "group";
    private static final String CHILD_KEY = "child";

    /* Context */
	private Context mContext;
	/**
	 * Action bar title captured once in the constructor and sent as the "group name" extra when a
	 * child row is tapped; it is an empty string when the title is null.
	 */
	private String mGroupName;
	/* BMC list */
	private List<Map<String, String>> mBMCs;
	/* Error list */
	private List<List<Map<String, IPMITypeSdr>>> mErrors;
	/* The number of sensor errors */
	private HashMap<String, Integer> mErrorCountMap;

    public IPMISensorReportAdapter(Context context) {
		mContext = context;
		mErrorCountMap = new HashMap<String, Integer>();
        mBMCs = new ArrayList<Map<String, String>>();
        mErrors = new ArrayList<List<Map<String, IPMITypeSdr>>>();

		// The context is cast to Activity here and in both view methods, so the adapter has to be
		// built from an Activity that has an action bar.
		if (((Activity) mContext).getActionBar().getTitle() != null) {
			mGroupName = ((Activity) mContext).getActionBar().getTitle().toString();
		} else {
			mGroupName = "";
		}
    }

	/**
	 * Appends to the existing groups rather than replacing them, and does not notify the list of
	 * the change.
	 */
	public void addBMCs(List<Map<String, String>> bmcs) {
		mBMCs.addAll(bmcs);
	}

    public void addErrors(List<List<Map<String, IPMITypeSdr>>> errors) {
		mErrors.addAll(errors);
	}

	/**
	 * Copies entries into the adapter's own map, so later changes to the caller's map are not seen
	 * here; keys already present are overwritten.
	 */
	public void setErrorCountMap(HashMap<String, Integer> errorCountMap) {
		mErrorCountMap.putAll(errorCountMap);
	}

    @Override
    public Object getChild(int groupPosition, int childPosition) {
    	if (mErrors != null) {
    		return mErrors.get(groupPosition).get(childPosition);
    	}
    	return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Reuses a recycled row through its ChildViewHolder tag, then picks icon and text colour from
     * the sensor status: safe gives the green check and blue text, unsafe the red cross and red
     * text, any other status no icon and black text.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	ChildViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.sensors_ipmi_detail_2, null);
            viewHolder = new ChildViewHolder(convertView);
            convertView.setTag(viewHolder);
 	   } else {
 		   viewHolder = (ChildViewHolder) convertView.getTag();
 	   }

		// Every branch writes the icon, the reading, the code and both colours, so a recycled row
		// never keeps the style of the sensor it showed before.
		switch (((IPMITypeSdr) ((Map<String, Object>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getStatus()) {
			case safe: {
				viewHolder.status.setBackgroundResource(R.drawable.ok_green);
				viewHolder.reading.setText(((IPMITypeSdr)((Map<String, Object>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getReading());
				viewHolder.reading.setTextColor(mContext.getResources().getColor(R.color.blue));
				viewHolder.code.setText(((IPMITypeSdr)((Map<String, Object>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getEventTypeCode());
				viewHolder.code.setTextColor(mContext.getResources().getColor(R.color.blue));
				break;
			}
			case unsafe: {
				viewHolder.status.setBackgroundResource(R.drawable.x_red);
				viewHolder.reading.setText(((IPMITypeSdr)((Map<String, Object>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getReading());
				viewHolder.reading.setTextColor(mContext.getResources().getColor(R.color.red));
				viewHolder.code.setText(((IPMITypeSdr)((Map<String, Object>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getEventTypeCode());
				viewHolder.code.setTextColor(mContext.getResources().getColor(R.color.red));
				break;
			}
			default: {
				// Resource id 0 clears any icon left on a recycled row.
				viewHolder.status.setBackgroundResource(0);
				viewHolder.reading.setText(((IPMITypeSdr)((Map<String, Object>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getReading());
				viewHolder.reading.setTextColor(mContext.getResources().getColor(R.color.black));
				viewHolder.code.setText(((IPMITypeSdr)((Map<String, Object>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getEventTypeCode());
				viewHolder.code.setTextColor(mContext.getResources().getColor(R.color.black));
				break;
			}
		}
		viewHolder.name.setText(((IPMITypeSdr)((Map<String, Object>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getSensorName());
		viewHolder.low.setText(((IPMITypeSdr)((Map<String, Object>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getLowLimit());
		viewHolder.high.setText(((IPMITypeSdr)((Map<String, Object>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getHighLimit());

		// A new listener is set on each bind, and the positions are captured as finals, so a tap
		// reads the sensor this row was last bound to.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, IPMIFunctionListActivity.class);
				// With CLEAR_TOP, an instance of the function list already in the back stack is
				// brought forward and the activities above it are finished, instead of a new copy
				// being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ip", ((IPMITypeSdr) ((Map<String, Object>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getIP());
				intent.putExtra("rmcp plus port", ((IPMITypeSdr) ((Map<String, Object>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getPort());
				intent.putExtra("group name", mGroupName);
				mContext.startActivity(intent);
			}
		});

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
    	int result = 0;

    	if (mErrors != null) {
    		result = mErrors.get(groupPosition).size();
    	}
        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
    	Map<String, String> result = null;

    	if (mBMCs != null) {
    		result = mBMCs.get(groupPosition);
    	}
        return result;
    }

    @Override
    public int getGroupCount() {
    	int result = 0;

    	if (mBMCs != null) {
    		result = mBMCs.size();
    	}
        return result;
	}

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder = null;

    	if (convertView == null) {
			convertView = ((Activity) mContext).getLayoutInflater(). inflate(R.layout.common_report_result_expandablelist, null);
	 	   	viewHolder = new ViewHolder(convertView);
	 	   	convertView.setTag(viewHolder);
	    } else {
	    	viewHolder = (ViewHolder)convertView.getTag();
	    }

		// The "group" entry is both the IP shown in the row and the prefix of the error count key.
		String ip = (String)((Map<String, Object>) getGroup(groupPosition)).get(GROUP_KEY);

		viewHolder.ip.setText(ip);
		
		// A missing key makes get return null, and unboxing that to int throws; the catch turns
		// this into a count of zero.
		try {
			int count = mErrorCountMap.get(ip + "Sensor");
			viewHolder.acpi.setText(getErrorCount(count));
		} catch (Exception e) {
			viewHolder.acpi.setText(getErrorCount(0));
		}

    	return convertView;
    }

	private String getErrorCount(int count) {
		return String.format(mContext.getString(R.string.common_diagnostic_count), count);
	}

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable; taps are handled by the click listener that
        // getChildView sets on each row.
        return false;
    }

    /**
     * Holds the six child row views, looked up once per inflated row.
     */
    class ChildViewHolder {
    	ImageView status = null;
    	TextView name = null;
    	TextView reading = null;
    	TextView low = null;
    	TextView high = null;
    	TextView code = null;

    	ChildViewHolder(View view) {
    		status = (ImageView) view.findViewById(R.id.imgStatus);
         	name = (TextView) view.findViewById(R.id.txtSensor);
         	reading = (TextView) view.findViewById(R.id.txtReading);
         	low = (TextView) view.findViewById(R.id.txtLow);
         	high = (TextView) view.findViewById(R.id.txtHigh);
         	code = (TextView) view.findViewById(R.id.txtCode);
	    }
    }

    /**
     * getGroupView writes only ip and acpi, and acpi shows the sensor error count.
     */
    class ViewHolder {
    	TextView sdr = null;
    	TextView sel = null;
    	TextView acpi = null;
    	TextView ip = null;

    	ViewHolder(View view) {
    		ip = (TextView) view.findViewById(R.id.txtIP);
         	sel = (TextView) view.findViewById(R.id.txtSel);
         	acpi = (TextView) view.findViewById(R.id.txtAcpi);
         	sdr = (TextView) view.findViewById(R.id.txtSdr);
	    }
    }
}

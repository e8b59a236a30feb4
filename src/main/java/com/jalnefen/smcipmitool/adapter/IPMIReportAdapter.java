/*
 * Backs an expandable list in which each group is one BMC, shown by its IP with Sensor, SEL and
 * ACPI error counts, and each child is one diagnostic report for that BMC. Callers load groups,
 * children and counts through the add and set methods. Groups and children line up by index: the
 * i-th BMC map and the i-th report list describe the same machine. Tapping a child opens
 * IPMIFunctionListActivity for that report's IP and port, passing along the current action bar
 * title as the group name.
 */
package com.jalnefen.smcipmitool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnefen.smcipmitool.IPMIFunctionListActivity;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeDiagnosticResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPMIReportAdapter extends BaseExpandableListAdapter {
    private static final String GROUP_KEY = "group";
    private static final String CHILD_KEY = "child";

    /**
     * Each map holds the BMC's IP under GROUP_KEY.
     */
    private List<Map<String, String>> mBMCs = null;

    /**
     * One list per group, in the same order as mBMCs, and each map holds a Report under CHILD_KEY.
     */
    private List<List<Map<String, IPMITypeDiagnosticResult.Report>>> mErrors = null;

    /**
     * Keys are an IP with the category appended, such as ip + "SEL", and values are that
     * category's error count.
     */
    private HashMap<String, Integer> mErrorCountMap = null;

    private Context mContext = null;

    private String mGroupName = null;

    /**
     * The action bar title is read once here; a null title is stored as an empty string so the
     * click extra is never null.
     */
    public IPMIReportAdapter(Context context) {
        mContext = context;
        mErrorCountMap = new HashMap<>();
        mBMCs = new ArrayList<>();
        mErrors = new ArrayList<>();

        if (((Activity) mContext).getActionBar().getTitle() != null)
            mGroupName = ((Activity) mContext).getActionBar().getTitle().toString();
        else
            mGroupName = "";
    }

    /**
     * Appends without notifying observers, as do addErrors and setErrorCountMap, so a list that is
     * already showing redraws only after a later notify or re-attach.
     */
    public void addBMCs(List<Map<String, String>> bmcs) {
        mBMCs.addAll(bmcs);
    }

    public void addErrors(List<List<Map<String, IPMITypeDiagnosticResult.Report>>> errors) {
        mErrors.addAll(errors);
    }

    /**
     * Merges with putAll, so a key that is already present takes the new count.
     */
    public void setErrorCountMap(HashMap<String, Integer> countMap) {
        mErrorCountMap.putAll(countMap);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mErrors != null) {
            return mErrors.get(groupPosition).get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            rowView = inflater.inflate(R.layout.report_result_detail, null);

            holder = new ChildViewHolder(rowView);

            rowView.setTag(holder);
        } else {
            holder = (ChildViewHolder) rowView.getTag();
        }


        // Each child map is looked up again for every field through getChild and CHILD_KEY.
        holder.msg.setText(((IPMITypeDiagnosticResult.Report) ((Map<String, IPMITypeDiagnosticResult.Report>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).msg);
        holder.type.setText(((IPMITypeDiagnosticResult.Report) ((Map<String, IPMITypeDiagnosticResult.Report>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).type);

        String lv = ((IPMITypeDiagnosticResult.Report) ((Map<String, IPMITypeDiagnosticResult.Report>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).lv;

        // Only "error", "warning" and "information" set an icon and a color; any other level
        // leaves whatever the recycled row last showed.
        if (lv.equals("error")) {
            holder.lv.setBackgroundResource(R.drawable.ic_diagnostic_error);
            holder.msg.setTextColor(mContext.getResources().getColor(R.color.red));
        } else if (lv.equals("warning")) {
            holder.lv.setBackgroundResource(R.drawable.ic_dialog_alert_holo_light);
            holder.msg.setTextColor(mContext.getResources().getColor(R.color.orange));
        } else if (lv.equals("information")) {
            holder.lv.setBackgroundResource(R.drawable.ic_diagnostic_info);
            holder.msg.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing IPMIFunctionListActivity in the task
                // and finishes the activities above it, instead of stacking a new one.
                Intent intent = new Intent(mContext, IPMIFunctionListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("ip", ((IPMITypeDiagnosticResult.Report) ((Map<String, IPMITypeDiagnosticResult.Report>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).ip);
                intent.putExtra("rmcp plus port", ((IPMITypeDiagnosticResult.Report) ((Map<String, IPMITypeDiagnosticResult.Report>) getChild(groupPosition, childPosition)).get(CHILD_KEY)).port);

                intent.putExtra("group name", mGroupName);

                mContext.startActivity(intent);
            }
        });

        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mErrors != null) {

            return mErrors.get(groupPosition).size();
        } else {

            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (mBMCs != null) {

            return mBMCs.get(groupPosition);
        } else {

            return null;
        }
    }

    @Override
    public int getGroupCount() {
        if (mBMCs != null) {

            return mBMCs.size();
        } else {

            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            rowView = inflater.inflate(R.layout.common_report_result_expandablelist, null);

            holder = new ViewHolder(rowView);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }


        // The group map gives the IP, which is both the displayed label and the prefix of the
        // count keys.
        String ip = ((Map<String, String>) getGroup(groupPosition)).get(GROUP_KEY);


        holder.ip.setText(ip);

        // A missing key makes get return null, and unboxing that null into the int parameter
        // throws NullPointerException, which is caught so the label shows 0. For example, with no
        // ip + "Sensor" entry, the label shows a Sensor count of 0.
        try {
            holder.sdr.setText(getErrorCount("Sensor", mErrorCountMap.get(ip + "Sensor")));
        } catch (Exception e) {
            holder.sdr.setText(getErrorCount("Sensor", 0));
        }

        try {
            holder.sel.setText(getErrorCount("SEL", mErrorCountMap.get(ip + "SEL")));
        } catch (Exception e) {
            holder.sel.setText(getErrorCount("SEL", 0));
        }

        try {
            holder.acpi.setText(getErrorCount("ACPI", mErrorCountMap.get(ip + "ACPI")));
        } catch (Exception e) {
            holder.acpi.setText(getErrorCount("ACPI", 0));
        }

        return rowView;
    }

    /**
     * Picks the format string by category; any type other than "Sensor" or "SEL" falls through to
     * the ACPI string.
     */
    private String getErrorCount(String type, int count) {
        String str;

        if (type.equals("Sensor"))
            str = String.format(mContext.getString(R.string.sdr_error), count);
        else if (type.equals("SEL"))
            str = String.format(mContext.getString(R.string.sel_error), count);
        else
            str = String.format(mContext.getString(R.string.acpi_error), count);

        return str;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Children report as not selectable, and taps are handled by the click listener set on each
     * child row view instead.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    class ViewHolder {
        TextView sdr = null;
        TextView sel = null;
        TextView acpi = null;
        TextView ip = null;

        ViewHolder(View view) {
            ip = view.findViewById(R.id.txtIP);
            sel = view.findViewById(R.id.txtSel);
            acpi = view.findViewById(R.id.txtAcpi);
            sdr = view.findViewById(R.id.txtSdr);
        }
    }

    class ChildViewHolder {
        TextView msg = null;
        TextView type = null;
        ImageView lv = null;

        ChildViewHolder(View view) {
            msg = view.findViewById(R.id.txtMsg);
            type = view.findViewById(R.id.txtType);
            lv = view.findViewById(R.id.imgLV);
        }
    }
}

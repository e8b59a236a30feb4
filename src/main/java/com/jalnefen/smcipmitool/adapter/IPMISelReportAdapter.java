/*
 * Feeds an expandable list in which each group is a BMC and each child is one system event log
 * record belonging to it. The owning screen fills three collections through addBMCs, addErrors and
 * setErrorCountMap. Group position n in mBMCs pairs with child list n in mErrors, so both must be
 * added in the same order. A group row shows the device string and its SEL error count. A child
 * row shows one IPMITypeSel record with an icon chosen from its event direction, and tapping it
 * opens IPMIFunctionListActivity for that record's host and port.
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
import com.jalnefen.smcipmitool.type.IPMITypeSel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IPMISelReportAdapter extends BaseExpandableListAdapter
{
    private Context mContext;
    /**
     * The action bar title captured once at construction, or an empty string when there is none;
     * it is sent with every child click as the "group name" extra.
     */
    private String mGroupName;
    /**
     * Each map holds the device string under GROUP_KEY; getGroupView reads it for both the label
     * and the error count lookup.
     */
    private List<Map<String, String>> mBMCs;
    private static final String GROUP_KEY = "group";
    private static final String CHILD_KEY = "child";
    /**
     * Keyed by device string plus "SEL": a group whose device is "bmc1" reads its count from
     * "bmc1SEL".
     */
    private HashMap<String, Integer> mErrorCountMap;
    /**
     * Outer index is the group position; each child map holds its IPMITypeSel record under
     * CHILD_KEY.
     */
    private List<List<Map<String, IPMITypeSel>>> mErrors;

    public IPMISelReportAdapter(Context context)
    {
        this.mContext = context;
        mErrorCountMap = new HashMap<>();
        mBMCs = new ArrayList<>();
        mErrors = new ArrayList<>();
        // The context must be an Activity that has an action bar; the title is read here only, so
        // later title changes are not picked up.
        if (((Activity)mContext).getActionBar().getTitle() != null) {
            this.mGroupName = ((Activity) mContext).getActionBar().getTitle().toString();
        } else
            this.mGroupName = "";
    }
    /**
     * The add and set methods append to what is already held and do not notify observers, so the
     * caller refreshes the list after filling it.
     */
    public void addBMCs(List<Map<String, String>> mIPs) {
        mBMCs.addAll(mIPs);
    }
    public void addErrors(List<List<Map<String, IPMITypeSel>>> subArray) {
        mErrors.addAll(subArray);
    }
    public void setErrorCountMap(HashMap<String, Integer> record) {
        // putAll overwrites the count of any key that is already present and keeps the other keys.
        mErrorCountMap.putAll(record);
    }
    //child
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        if (mErrors != null)
            return mErrors.get(groupPosition).get(childPosition);
        return null;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        if (convertView == null)
        {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.sel_ipmi_detail_2, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Every field fetches the record again through getChild and casts the value stored under
        // CHILD_KEY.
        holder.name.setText(((IPMITypeSel) ((Map) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getSensorName());
        holder.ip.setText(((IPMITypeSel) ((Map) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getIP());
        holder.type.setText(((IPMITypeSel) ((Map) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getSensorType());
        holder.time.setText(((IPMITypeSel) ((Map) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getTimeStamp());
        holder.id.setText(String.valueOf(((IPMITypeSel) ((Map) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getRecordId()));
        // Locale.ROOT keeps the upper-casing independent of the device language. "TRUE" gives red
        // text with an alert icon and "FALSE" removes the icon, while "CRITICAL", "WARNING" and
        // "OK" keep black text and show a red, yellow or green status image.
        switch (((IPMITypeSel) ((Map) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getEventDir().toUpperCase(Locale.ROOT)) {
            case "TRUE":
                holder.desc.setTextColor(mContext.getResources().getColor(R.color.red));
                holder.assertion.setBackgroundResource(R.drawable.ic_dialog_alert_holo_light);
                break;
            case "FALSE":
                holder.desc.setTextColor((mContext.getResources().getColor(R.color.black)));
                holder.assertion.setBackgroundResource(0);
                break;
            case "CRITICAL":
                holder.desc.setTextColor((mContext.getResources().getColor(R.color.black)));
                holder.assertion.setBackgroundResource(R.drawable.status_red);
                break;
            case "WARNING":
                holder.desc.setTextColor((mContext.getResources().getColor(R.color.black)));
                holder.assertion.setBackgroundResource(R.drawable.status_yellow);
                break;
            case "OK":
                holder.desc.setTextColor((mContext.getResources().getColor(R.color.black)));
                holder.assertion.setBackgroundResource(R.drawable.status_green);
                break;
        }
        holder.desc.setText(((IPMITypeSel) ((Map) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getEventType());
        // A new listener is set on every bind, so a recycled row always opens the record at its
        // current positions, which are captured through the final parameters.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, IPMIFunctionListActivity.class);
                // With CLEAR_TOP, when the function list activity is already in the back stack,
                // the activities above it are finished and that instance receives the intent.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.putExtra("ip", ((IPMITypeSel) ((Map) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getIP());
                // These extra key strings, spaces included, are what the started activity
                // receives.
                mIntent.putExtra("rmcp plus port", ((IPMITypeSel) ((Map) getChild(groupPosition, childPosition)).get(CHILD_KEY)).getPort());
                mIntent.putExtra("group name", mGroupName);
                mContext.startActivity(mIntent);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // mErrors needs an entry for every group, because getGroupCount counts mBMCs and each of
        // those positions is looked up here.
        if (mErrors != null)
            return mErrors.get(groupPosition).size();
        else
            return 0;
    }

    //group
    @Override
    public Object getGroup(int groupPosition)
    {
        if (mBMCs != null)
            return mBMCs.get(groupPosition);
        else
            return null;
    }

    @Override
    public int getGroupCount() { if (mBMCs != null) return mBMCs.size(); else return 0; }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.common_report_result_expandablelist, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // The group map stores the device under GROUP_KEY, and the same string forms the error
        // count key.
        String device = (String) ((Map) getGroup(groupPosition)).get(GROUP_KEY);
        holder.ip.setText(device);
        // A device with no count entry gets null from the map, and unboxing it into
        // getErrorCount's int throws; the catch then shows a count of zero.
        try {
            holder.acpi.setText(getErrorCount(mErrorCountMap.get(device + "SEL")));
        } catch (Exception e) {
            holder.acpi.setText(getErrorCount(0));
        }
        return convertView;
    }

    private String getErrorCount(int errorCount) {
        // The count is formatted into the common_diagnostic_count string resource.
        return String.format(mContext.getString(R.string.common_diagnostic_count), errorCount);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are simply positions, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable by the list itself; a tap is handled by the click listener
        // that getChildView sets on the row view.
        return false;
    }

    /**
     * Holds the group row's views so a recycled row skips the findViewById lookups; getGroupView
     * writes only ip and acpi.
     */
    class ViewHolder
    {
        TextView ip, sdr, sel, acpi;
        ViewHolder(View row)
        {
            ip = (TextView)row.findViewById(R.id.txtIP);
            sel = (TextView)row.findViewById(R.id.txtSel);
            acpi = (TextView)row.findViewById(R.id.txtAcpi);
            sdr = (TextView)row.findViewById(R.id.txtSdr);
        }
    }

    /**
     * Holds a child row's views, found in the sel_ipmi_detail_2 layout, for reuse across recycled
     * rows.
     */
    class ChildViewHolder
    {
        TextView id, name, type, time, desc, ip;
        ImageView assertion;
        ChildViewHolder(View row)
        {
            id = (TextView)row.findViewById(R.id.txtId);
            name = (TextView)row.findViewById(R.id.txtSdrName);
            type = (TextView)row.findViewById(R.id.txtSdrType);
            time = (TextView)row.findViewById(R.id.txtTimeStamp);
            desc = (TextView)row.findViewById(R.id.txtDesc);
            assertion = (ImageView)row.findViewById(R.id.imgAssert);
            ip = (TextView) row.findViewById(R.id.txtIP);
        }
    }
}

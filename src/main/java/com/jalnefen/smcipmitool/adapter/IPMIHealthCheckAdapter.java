/*
 * Shows health check results as an expandable list: each group row is a server name from mNames
 * with a state code, and its children are that name's health records. Three structures cooperate
 * by name: mNames fixes group order, mIpmiTypeHealths maps a name to its records, and mStates maps
 * it to its code. A name needs entries in both maps before its row is drawn, because
 * getChildrenCount, getChild and getGroupView look them up without null checks. Child rows show
 * sensor readings or event log entries, chosen by record type.
 */
package com.jalnefen.smcipmitool.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeEnum;
import com.jalnefen.smcipmitool.type.IPMITypeHealth;
import com.jalnefen.smcipmitool.type.IPMITypeSdr;
import com.jalnefen.smcipmitool.type.IPMITypeSel;
import com.velvera.ipmi.HealthState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPMIHealthCheckAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Merged with putAll, so adding a map with an existing name replaces that name's records.
     */
    private Map<String, List<IPMITypeHealth>> mIpmiTypeHealths;
    /**
     * Order of group rows; each entry is used as the key into both maps.
     */
    private List<String> mNames;
    /**
     * Health state code per name, read by getGroupView for colour, icon and label.
     */
    private Map<String, Integer> mStates;

    public IPMIHealthCheckAdapter(Context context) {
        mContext = context;
        mIpmiTypeHealths = new HashMap<String, List<IPMITypeHealth>>();
        mNames = new ArrayList<String>();
        mStates = new HashMap<String, Integer>();
    }

    /**
     * Null input is ignored; each call merges into the stored map rather than replacing it.
     */
    public void additem(Map<String, ArrayList<IPMITypeHealth>> list) {
        if (list != null) {
            mIpmiTypeHealths.putAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Calls notifyDataSetChanged at once, so the name's records and state should already be in the
     * maps.
     */
    public void addHealthNames(String name) {
        mNames.add(name);
        notifyDataSetChanged();
    }

    public void addStates(Map<String, Integer> states) {
        if (states != null) {
            mStates.putAll(states);
            notifyDataSetChanged();
        }
    }

    /**
     * Acts only when there is at least one name; maps filled for no name stay as they are.
     */
    public void emptyList() {
        if (!mNames.isEmpty()) {
            mIpmiTypeHealths.clear();
            mNames.clear();
            mStates.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the group's name, then that name's list; a name without a list throws
        // NullPointerException.
        if (mIpmiTypeHealths != null && mNames != null)
            return mIpmiTypeHealths.get(mNames.get(groupPosition)).get(childPosition);
        else
            return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ipmi_health_check_detail, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // One layout serves both record types; which fields are filled depends on getRecordType.
        holder.name.setText(((IPMITypeHealth) getChild(groupPosition, childPosition)).getSensorName());
        String type = ((IPMITypeHealth) getChild(groupPosition, childPosition)).getRecordType();
        // Sensor records are IPMITypeSdr: the reading text gets a colour from its status, and the
        // time field is blanked.
        if (type.equals("Sensor")) {
            holder.msg.setText(((IPMITypeSdr) getChild(groupPosition, childPosition)).getReading());
            holder.time.setText("");
            IPMITypeEnum.READING mStatus = ((IPMITypeSdr) getChild(groupPosition, childPosition)).getStatus();
            // safe readings are blue, unsafe red, any other status black.
            switch (mStatus) {
                case safe:
                    holder.msg.setTextColor(mContext.getResources().getColor(R.color.blue));
                    break;
                case unsafe:
                    holder.msg.setTextColor(mContext.getResources().getColor(R.color.red));
                    break;
                default:
                    holder.msg.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        } else if (type.equals("SEL")) {
            // SEL records are IPMITypeSel events, shown in red with their timestamp.
            holder.msg.setText(((IPMITypeSel) getChild(groupPosition, childPosition)).getEventType());
            holder.time.setText(((IPMITypeSel) getChild(groupPosition, childPosition)).getTimeStamp());
            holder.msg.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mIpmiTypeHealths != null && mNames != null)
            return mIpmiTypeHealths.get(mNames.get(groupPosition)).size();
        else
            return 0;

    }

    @Override
    public Object getGroup(int groupPosition) {
        if (mNames != null)
            return mNames.get(groupPosition);
        else
            return null;
    }

    @Override
    public int getGroupCount() {
        if (mNames != null)
            return mNames.size();
        else
            return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Group rows reuse the sensor detail layout: name in txtSensor, state label in
            // txtReading.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.sensors_ipmi_detail, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = (String) getGroup(groupPosition);
        holder.name.setText(name);

        // States 1 and 4 get a red row without an icon
        if (mStates.get(name).intValue() == 1 || mStates.get(name).intValue() == 4) {
            holder.layout.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_red_light));
            // Resource id 0 clears any icon left from a recycled row.
            holder.status.setBackgroundResource(0);
        } else {
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            // Example: state 0 gives a white row with the green OK icon, 5 and 6 the on and off
            // icons; any other code besides 1 and 4 shows no icon.
            if (mStates.get(name).intValue() == 0) {
                holder.status.setBackgroundResource(R.drawable.ok_green);
            } else if (mStates.get(name).intValue() == 5) {
                holder.status.setBackgroundResource(R.drawable.system_on);
            } else if (mStates.get(name).intValue() == 6) {
                holder.status.setBackgroundResource(R.drawable.system_off);
            } else
                holder.status.setBackgroundResource(0);
        }

        // The label comes from HealthState for the same code, so colour, icon and text all follow
        // mStates.
        holder.state.setText(HealthState.getStateString(mStates.get(name).intValue()));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when names are added, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display only and take no selection.
        return false;
    }

    /**
     * Static, so holders keep no reference to the adapter; caches the group row's child views.
     */
    static class ViewHolder {

        ImageView status;
        TextView name;
        TextView state;
        RelativeLayout layout;

        ViewHolder(View row) {
            this.status = (ImageView) row.findViewById(R.id.imgStatus);
            this.name = (TextView) row.findViewById(R.id.txtSensor);
            this.layout = (RelativeLayout) row.findViewById(R.id.detail_relativeLayout);
            this.state = (TextView) row.findViewById(R.id.txtReading);
        }
    }

    /**
     * Caches the child row's views so getChildView avoids repeated findViewById calls.
     */
    static class ChildViewHolder {

        TextView name;
        TextView msg;
        ImageView status;
        TextView time;

        ChildViewHolder(View row) {
            this.name = (TextView) row.findViewById(R.id.txtName);
            this.msg = (TextView) row.findViewById(R.id.txtMsg);
            this.status = (ImageView) row.findViewById(R.id.imgStatus);
            this.time = (TextView) row.findViewById(R.id.txtTimeStamp);
        }
    }

}

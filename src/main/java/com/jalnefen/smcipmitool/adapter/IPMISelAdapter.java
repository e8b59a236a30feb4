/*
 * Shows system event log records as rows with ID, sensor name, sensor type, timestamp and event
 * text. An icon and a text color are chosen from the record's event direction. Callers fill and
 * clear the list through the add, remove and empty methods, and each change notifies the attached
 * view. Rows are inflated through the context, which must be an Activity, and recycled with a
 * static ViewHolder.
 */
package com.jalnefen.smcipmitool.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeSel;

import java.util.ArrayList;
import java.util.Locale;

public class IPMISelAdapter extends BaseAdapter {
    /**
     * Final and created in the constructor, so getCount and getItem can read it without a null
     * check.
     */
    private final ArrayList<IPMITypeSel> mIpmiTypeSels;
    private final Context mContext;

    public IPMISelAdapter(Context context) {
        mContext = context;
        mIpmiTypeSels = new ArrayList<>();
    }

    public void addItem(IPMITypeSel item) {
        mIpmiTypeSels.add(item);
        this.notifyDataSetChanged();
    }

    /**
     * The guard only skips an empty list; the position must be a valid index.
     */
    public void removeItem(int position) {
        if (!mIpmiTypeSels.isEmpty()) {
            mIpmiTypeSels.remove(position);
            this.notifyDataSetChanged();
        }
    }

    public void emptyList() {
        if (!mIpmiTypeSels.isEmpty()) {
            mIpmiTypeSels.clear();
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mIpmiTypeSels.size();
    }

    @Override
    public IPMITypeSel getItem(int position) {
        return mIpmiTypeSels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            rowView = inflater.inflate(R.layout.sel_ipmi_detail, null);

            holder = new ViewHolder(rowView);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // The record ID goes through String.valueOf so setText receives text, not an int that
        // would be treated as a resource ID.
        holder.id.setText(String.valueOf(mIpmiTypeSels.get(position).getRecordId()));
        holder.name.setText(mIpmiTypeSels.get(position).getSensorName());
        holder.type.setText(mIpmiTypeSels.get(position).getSensorType());
        holder.time.setText(mIpmiTypeSels.get(position).getTimeStamp());

        // Upper-casing with Locale.ROOT makes the match case-insensitive under any device locale.
        // For example, "critical" and "Critical" both reach the CRITICAL branch. A value matching
        // no case changes nothing, so a recycled row keeps its previous icon and color.
        switch (mIpmiTypeSels.get(position).getEventDir().toUpperCase(Locale.ROOT)) {
            case "CRITICAL":
                holder.desc.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                holder.assertion.setBackgroundResource(R.drawable.status_red);
                break;
            case "OK":
                holder.desc.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                holder.assertion.setBackgroundResource(R.drawable.status_green);
                break;
            case "TRUE":
                holder.desc.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                holder.assertion.setBackgroundResource(R.drawable.ic_dialog_alert_holo_light);
                break;
            case "FALSE":
                holder.desc.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                // Resource ID 0 removes the background, so FALSE rows show no icon at all.
                holder.assertion.setBackgroundResource(0);
                break;
            case "WARNING":
                holder.desc.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                holder.assertion.setBackgroundResource(R.drawable.status_yellow);
                break;
        }

        // The event text is set after the switch and on every bind, whichever branch ran.
        holder.desc.setText(mIpmiTypeSels.get(position).getEventType());

        return rowView;
    }

    static class ViewHolder {
        TextView id;
        TextView name;
        TextView type;
        TextView time;
        TextView desc;
        ImageView assertion;

        ViewHolder(View view) {
            id = view.findViewById(R.id.txtId);
            name = view.findViewById(R.id.txtSdrName);
            type = view.findViewById(R.id.txtSdrType);
            time = view.findViewById(R.id.txtTimeStamp);
            desc = view.findViewById(R.id.txtDesc);
            assertion = view.findViewById(R.id.imgAssert);
        }
    }
}

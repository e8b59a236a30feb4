/*
 * Shows a list of HDD log units, each row giving a target ID, RAID level, drive count and size,
 * and opens a detail dialog when a row is tapped. Callers fill the backing list through addItem,
 * removeItem and emptyList. The last two notify the list view only when the list was not empty.
 * getView recycles row views through a ViewHolder stored in the view's tag, rebinds every field
 * from the unit at that position and registers the click listener again. showHddDisk turns the
 * chosen unit into eight label/value pairs, lists them through a two-line ArrayAdapter inside a
 * shared list layout, and shows them in an AlertDialog with one OK button.
 */
package com.jalnefen.smcipmitool.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeLogHddUnit;

import java.util.ArrayList;

public class IPMILogHddAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<IPMITypeLogHddUnit> mIpmiTypeLogHddUnits;

    /**
     * Caches the five child views of one row so a recycled row needs no further findViewById
     * calls; one is created per inflated view and kept in that view's tag.
     */
    class ViewHolder {
        ImageView status;
        TextView targetID;
        TextView raid;
        TextView drives;
        TextView size;

        ViewHolder(View view) {
            status = null;
            targetID = null;
            raid = null;
            drives = null;
            size = null;

            status = view.findViewById(R.id.imgStatus);
            targetID = view.findViewById(R.id.txtId);
            size = view.findViewById(R.id.txtSize);
            raid = view.findViewById(R.id.txtRaid);
            drives = view.findViewById(R.id.txtDrives);
        }
    }

    public IPMILogHddAdapter(Context c) {
        mContext = c;
        mIpmiTypeLogHddUnits = new ArrayList<>();
    }

    public void addItem(IPMITypeLogHddUnit object) {
        mIpmiTypeLogHddUnits.add(object);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // The guard only skips an empty list; on a non-empty list, a position outside 0..size-1
        // still throws IndexOutOfBoundsException.
        if (!mIpmiTypeLogHddUnits.isEmpty()) {
            mIpmiTypeLogHddUnits.remove(position);
            notifyDataSetChanged();
        }
    }

    public void emptyList() {
        // Notifies only when there was something to clear, so clearing an empty list triggers no
        // redraw.
        if (!mIpmiTypeLogHddUnits.isEmpty()) {
            mIpmiTypeLogHddUnits.clear();
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        if (mIpmiTypeLogHddUnits != null)
            return mIpmiTypeLogHddUnits.size();
        else
            return 0;
    }

    public IPMITypeLogHddUnit getItem(int position) {
        if (mIpmiTypeLogHddUnits != null)
            return mIpmiTypeLogHddUnits.get(position);
        else
            return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v;

        // A null convertView means no row is available for reuse, so a new one is inflated and
        // given its holder; otherwise the holder set here earlier is read back from the tag.
        if (convertView == null) {
            v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.log_hdd_ipmi_detail, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        // Every row gets the same green status icon, whatever the unit's state.
        holder.status.setBackgroundResource(R.drawable.ok_green);
        // Each label is a format string resource filled with one value. RAID level and drive count
        // pass through String.valueOf first, while size is set as it is.
        holder.targetID.setText(String.format(mContext.getString(R.string.target_id),
                mIpmiTypeLogHddUnits.get(position).getTargetID()));
        holder.raid.setText(String.format(mContext.getString(R.string.hdd_raid),
                String.valueOf(mIpmiTypeLogHddUnits.get(position).getPrimaryRaidLV())));
        holder.drives.setText(String.format(mContext.getString(R.string.num_of_drives),
                String.valueOf(mIpmiTypeLogHddUnits.get(position).getDrives())));
        holder.size.setText(mIpmiTypeLogHddUnits.get(position).getSize());

        // A recycled view still holds the listener from the row it showed before, so the listener
        // is replaced on every bind to point at the current position.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHddDisk(position);
            }
        });

        return v;
    }

    private void showHddDisk(final int position) {
        ListView list;
        IPMITypeLogHddUnit hddUnit;

        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.common_ipmi_list, null);
        list = view.findViewById(R.id.group_list);

        // The unit is read from the list at tap time, so the dialog shows whatever sits at that
        // index when the user taps.
        hddUnit = mIpmiTypeLogHddUnits.get(position);

        // The detail rows appear in the order they are added below, each pairing a localized label
        // with the unit's value as text.
        ArrayList<HddDiskUnit> lvHdd = new ArrayList<>();

        HddDiskUnit hddDiskUnit;

        hddDiskUnit = new HddDiskUnit();
        hddDiskUnit.field = mContext.getString(R.string.common_hdd_size);
        hddDiskUnit.value = hddUnit.getSize();
        lvHdd.add(hddDiskUnit);

        hddDiskUnit = new HddDiskUnit();
        hddDiskUnit.field = mContext.getString(R.string.primary_raid_lv);
        hddDiskUnit.value = String.valueOf(hddUnit.getPrimaryRaidLV());
        lvHdd.add(hddDiskUnit);

        hddDiskUnit = new HddDiskUnit();
        hddDiskUnit.field = mContext.getString(R.string.secondary_raid_lv);
        hddDiskUnit.value = String.valueOf(hddUnit.getSecondaryRaidLV());
        lvHdd.add(hddDiskUnit);

        hddDiskUnit = new HddDiskUnit();
        hddDiskUnit.field = mContext.getString(R.string.raid_lv_qualifier);
        hddDiskUnit.value = String.valueOf(hddUnit.getRaidLVQualifier());
        lvHdd.add(hddDiskUnit);

        hddDiskUnit = new HddDiskUnit();
        hddDiskUnit.field = mContext.getString(R.string.strip_size);
        hddDiskUnit.value = hddUnit.getStripSize();
        lvHdd.add(hddDiskUnit);

        hddDiskUnit = new HddDiskUnit();
        hddDiskUnit.field = mContext.getString(R.string.number_of_drives);
        hddDiskUnit.value = String.valueOf(hddUnit.getDrives());
        lvHdd.add(hddDiskUnit);

        hddDiskUnit = new HddDiskUnit();
        hddDiskUnit.field = mContext.getString(R.string.span_depth);
        hddDiskUnit.value = String.valueOf(hddUnit.getSpanDepth());
        lvHdd.add(hddDiskUnit);

        hddDiskUnit = new HddDiskUnit();
        hddDiskUnit.field = mContext.getString(R.string.hdd_state);
        hddDiskUnit.value = hddUnit.getState();
        lvHdd.add(hddDiskUnit);

        ArrayAdapter<HddDiskUnit> adapter = new ArrayAdapter<HddDiskUnit>(
                mContext, android.R.layout.simple_list_item_2, lvHdd) {

            // This parameter shadows the outer position: it indexes the eight detail rows, not the
            // HDD unit list.
            public View getView(int position, View convertView, ViewGroup parent) {
                TwoLineListItem twoLineListItem;
                if (convertView != null) {
                    twoLineListItem = (TwoLineListItem) convertView;
                } else {
                    // A new item is inflated only when no view is offered for reuse, and the cast
                    // requires the inflated root to be a TwoLineListItem.
                    LayoutInflater inflater = (LayoutInflater) ((Activity) mContext)
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    twoLineListItem = (TwoLineListItem) inflater.inflate(
                            android.R.layout.simple_list_item_2, null);
                }

                twoLineListItem.getText1().setText(lvHdd.get(position).field);
                twoLineListItem.getText2().setText(lvHdd.get(position).value);

                // Colors only the value line (text2) blue; the label line keeps its default color.
                TextView textView = twoLineListItem.findViewById(android.R.id.text2);
                textView.setTextColor(mContext.getResources().getColor(R.color.blue));

                return twoLineListItem;
            }
        };

        // A transparent selector hides the press highlight, since no item click action is set on
        // this list.
        list.setSelector(android.R.color.transparent);
        list.setAdapter(adapter);

        // The title joins two string resources with a space; the OK button has a null listener, so
        // it only closes the dialog.
        new AlertDialog.Builder(mContext)
                .setView(view)
                .setTitle(mContext.getText(R.string.common_log_tab) + " " + mContext.getText(R.string.common_hdd_disk))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /*
     * HDD disk display section
     */
    private class HddDiskUnit {
        /**
         * Label shown on the first line of a detail row; value fills the second line.
         */
        public String field;
        public String value;
    }
}

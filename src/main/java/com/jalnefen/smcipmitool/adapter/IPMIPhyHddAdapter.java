/*
 * Shows one row per physical disk record held in memory, and opens a dialog with that disk's full
 * details when a row is tapped. Callers fill and clear the list through the add, remove and empty
 * methods, and each change triggers a redraw. getView binds the summary fields through a cached
 * ViewHolder. showHddDisk turns the record at the tapped position into label/value pairs and lists
 * them in an AlertDialog. The context passed in must be an Activity, because both views are
 * inflated through its layout inflater.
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
import com.jalnefen.smcipmitool.type.IPMITypePhyHddUnit;

import java.util.ArrayList;

public class IPMIPhyHddAdapter extends BaseAdapter {
    private Context mContext = null;

    /**
     * Backing list; adapter positions index straight into it in insertion order, and every getView
     * and showHddDisk call reads it live.
     */
    private ArrayList<IPMITypePhyHddUnit> mIpmiTypePhyHddUnits = null;

    public IPMIPhyHddAdapter(Context context) {
        mContext = context;
        mIpmiTypePhyHddUnits = new ArrayList<>();
    }

    /**
     * Appends to the end and notifies at once, so an attached ListView redraws after every single
     * add.
     */
    public void addItem(IPMITypePhyHddUnit item) {
        mIpmiTypePhyHddUnits.add(item);
        this.notifyDataSetChanged();
    }

    /**
     * The emptiness check only skips the no-op case; position must still be a valid index, or
     * ArrayList.remove throws.
     */
    public void removeItem(int position) {
        if (!mIpmiTypePhyHddUnits.isEmpty()) {
            mIpmiTypePhyHddUnits.remove(position);
            this.notifyDataSetChanged();
        }
    }

    public void emptyList() {
        if (!mIpmiTypePhyHddUnits.isEmpty()) {
            mIpmiTypePhyHddUnits.clear();
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (mIpmiTypePhyHddUnits != null)
            return mIpmiTypePhyHddUnits.size();
        else
            return 0;
    }

    @Override
    public IPMITypePhyHddUnit getItem(int position) {
        if (mIpmiTypePhyHddUnits != null)
            return mIpmiTypePhyHddUnits.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View rowView = convertView;

        if (rowView == null) {
            // Casting to Activity means a non-Activity context fails here with a
            // ClassCastException on the first inflated row.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            rowView = inflater.inflate(R.layout.phy_hdd_ipmi_detail, null);

            // The holder is built only when a row is first inflated and is found again through the
            // tag on recycled rows, so findViewById runs once per row view.
            holder = new ViewHolder(rowView);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Every bind sets one of the two icons, so a recycled row never keeps the previous disk's
        // status.
        if (mIpmiTypePhyHddUnits.get(position).getError())
            holder.status.setBackgroundResource(R.drawable.x_red);
        else
            holder.status.setBackgroundResource(R.drawable.ok_green);

        holder.name.setText(mIpmiTypePhyHddUnits.get(position).getName());
        holder.encloseID.setText(String.format(mContext.getString(R.string.hdd_eid), mIpmiTypePhyHddUnits.get(position).getEncloseID()));
        holder.size.setText(mIpmiTypePhyHddUnits.get(position).getSize());
        holder.speed.setText(mIpmiTypePhyHddUnits.get(position).getLinkSpeed());

        // Examples: location 7 gives "7", which is padded to "07"; 0 becomes "00"; 12 stays "12".
        // A negative value such as -1 already has two characters and is left unpadded.
        String str_loc = Integer.toString(mIpmiTypePhyHddUnits.get(position).getLocation());

        StringBuilder str = new StringBuilder(str_loc);

        // Pad single-digit locations with a leading zero
        if (str.length() <= 1)
            str = new StringBuilder().append("0").append(str_loc);

        holder.location.setText(String.format(mContext.getString(R.string.hdd_location), str));
        holder.temp.setText(mIpmiTypePhyHddUnits.get(position).getTemperature());

        // A new listener is set on every bind, so a recycled row opens the disk at its current
        // position, not the one it first showed.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHddDisk(position);
            }
        });

        return rowView;
    }

    /**
     * Reads the record fresh from the backing list at click time and builds twelve label/value
     * rows in a fixed order, from vendor down to enclosure ID. Numeric fields are turned into text
     * with String.valueOf.
     */
    private void showHddDisk(int position) {
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.common_ipmi_list, null);
        ListView listView = (ListView) view.findViewById(R.id.group_list);

        IPMITypePhyHddUnit hddUnit = mIpmiTypePhyHddUnits.get(position);

        HddDiskUnit p = null;

        // Declared final so the anonymous adapter below can read it by position when it binds each
        // row.
        final ArrayList<HddDiskUnit> list = new ArrayList<>();

        p = new HddDiskUnit();
        p.field = mContext.getString(R.string.hdd_vendor);
        p.value = hddUnit.getVendor();

        list.add(p);

        p = new HddDiskUnit();
        p.field = mContext.getString(R.string.common_name);
        p.value = hddUnit.getName();

        list.add(p);

        p = new HddDiskUnit();
        p.field = mContext.getString(R.string.hdd_revision);
        p.value = hddUnit.getRevision();

        list.add(p);

        p = new HddDiskUnit();
        p.field = mContext.getString(R.string.media_err_count);
        p.value = String.valueOf(hddUnit.getMediaErrCount());

        list.add(p);

        p = new HddDiskUnit();
        p.field = mContext.getString(R.string.other_err_count);
        p.value = String.valueOf(hddUnit.getOtherErrCount());

        list.add(p);

        p = new HddDiskUnit();
        p.field = mContext.getString(R.string.pred_fail_count);
        p.value = String.valueOf(hddUnit.getPredFailCount());

        list.add(p);

        p = new HddDiskUnit();
        p.field = mContext.getString(R.string.last_pred_fail_seq);
        p.value = String.valueOf(hddUnit.getLastPredFailSeq());

        list.add(p);

        p = new HddDiskUnit();
        p.field = mContext.getString(R.string.fw_state);
        p.value = hddUnit.getFwState();

        list.add(p);

        p = new HddDiskUnit();
        p.field = mContext.getString(R.string.link_speed);
        p.value = hddUnit.getLinkSpeed();

        list.add(p);

        p = new HddDiskUnit();
        p.field = mContext.getString(R.string.common_hdd_size);
        p.value = hddUnit.getSize();

        list.add(p);

        p = new HddDiskUnit();
        p.field = mContext.getString(R.string.common_temperature);
        p.value = String.valueOf(hddUnit.getTemperature());

        list.add(p);

        p = new HddDiskUnit();
        p.field = mContext.getString(R.string.enclosure_id);
        p.value = String.valueOf(hddUnit.getEncloseID());

        list.add(p);

        // Overrides getView so each pair fills both lines of the platform's two-line item: the
        // label on the first line and the value on the second.
        ArrayAdapter<HddDiskUnit> adapter = new ArrayAdapter<HddDiskUnit>(
                mContext, android.R.layout.simple_list_item_2, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TwoLineListItem row;

                if (convertView == null) {
                    // A recycled convertView is cast straight to TwoLineListItem, which works
                    // because every row this adapter inflates is that platform layout.
                    LayoutInflater inflater = (LayoutInflater) ((Activity) mContext).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = (TwoLineListItem) inflater.inflate(android.R.layout.simple_list_item_2, null);

                } else {
                    row = (TwoLineListItem) convertView;
                }

                row.getText1().setText(list.get(position).field);
                row.getText2().setText(list.get(position).value);

                TextView txt = row.findViewById(android.R.id.text2);
                // Colors only the value line, so labels keep the default style.
                txt.setTextColor(mContext.getResources().getColor(R.color.blue));

                return row;
            }
        };

        // A transparent selector removes the press highlight, since the detail rows do nothing
        // when tapped.
        listView.setSelector(android.R.color.transparent);
        listView.setAdapter(adapter);

        // The title joins two string resources with a space, and the OK button has a null
        // listener, so it only closes the dialog.
        new AlertDialog.Builder(mContext)
                .setView(view)
                .setTitle(mContext.getText(R.string.common_phy_tab) + " " + mContext.getText(R.string.common_hdd_disk))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * A plain label/value pair, one per dialog row.
     */
    private class HddDiskUnit {
        public String field;
        public String value;
    }

    /**
     * Caches the seven views of the phy_hdd_ipmi_detail layout for a row.
     */
    class ViewHolder {
        ImageView status = null;
        TextView name = null;
        TextView encloseID = null;
        TextView location = null;
        TextView speed = null;
        TextView size = null;
        TextView temp = null;

        ViewHolder(View view) {
            status = view.findViewById(R.id.imgStatus);
            encloseID = view.findViewById(R.id.txtEid);
            location = view.findViewById(R.id.txtLocation);
            name = view.findViewById(R.id.txtName);
            speed = view.findViewById(R.id.txtSpeed);
            size = view.findViewById(R.id.txtSize);
            temp = view.findViewById(R.id.txtTemp);
        }
    }
}

/*
 * Backs a filterable list of sensor data records and marks the ones whose values changed since an
 * earlier read. The caller supplies the full current set with storeOriginalRecords and the earlier
 * set with storeRecords. The two are index-aligned, so original record i and previous record i
 * describe the same sensor. The filter produces the rows on screen: performFiltering runs off the
 * UI thread and publishResults on it, rebuilding the rows through addItem, which reports any
 * unsafe reading to the owning IPMISdrFragment. It also stores the previous records matching those
 * rows, so getView can compare each row with its earlier reading by position; a changed row gets a
 * bold name and opens a dialog with its earlier values.
 */
package com.jalnefen.smcipmitool.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.fragment.IPMISdrFragment;
import com.jalnefen.smcipmitool.type.IPMITypeEnum;
import com.jalnefen.smcipmitool.type.IPMITypeSdr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPMISensorAdapter extends BaseAdapter implements Filterable {
    private final Context mContext;
    /**
     * The rows currently shown; the filter rebuilds this list and getView reads from it.
     */
    private final ArrayList<IPMITypeSdr> mIpmiTypeSdrs;
    /**
     * The complete current record set that every filter pass selects from; it is never filtered in
     * place.
     */
    private final ArrayList<IPMITypeSdr> mIpmiOriginalTypeSdrs;
    /**
     * Earlier records, index-aligned with mIpmiOriginalTypeSdrs: the filter takes element i from
     * here whenever it keeps original record i.
     */
    private final ArrayList<IPMITypeSdr> mIpmiPrevTypeSdrs;
    /**
     * Earlier records aligned with the shown rows, so that position p here matches mIpmiTypeSdrs
     * position p.
     */
    private final ArrayList<IPMITypeSdr> mIpmiPrevFilterTypeSdrs;
    private final IPMISdrFragment mFragment;
    private IPMISensorFilter mIpmiSensorFilter;

    /**
     * A callback shape with one method that receives whether an error is present.
     */
    public interface checkStatus {
        void hasError(boolean isError);
    }

    public IPMISensorAdapter(Context context, IPMISdrFragment mIPMISdrFragment)
    {
        mContext = context;
        mIpmiTypeSdrs = new ArrayList<>();
        mIpmiOriginalTypeSdrs = new ArrayList<>();
        mIpmiPrevTypeSdrs = new ArrayList<>();
        mIpmiPrevFilterTypeSdrs = new ArrayList<>();
        mFragment = mIPMISdrFragment;
    }
    public void addItem(IPMITypeSdr item)
    {
        mIpmiTypeSdrs.add(item);
        // An unsafe reading raises the fragment's error state as soon as the row is added; nothing
        // here lowers it again except emptyList and resetList.
        if (item.getStatus().equals(IPMITypeEnum.READING.unsafe))
            mFragment.hasError(true);
        notifyDataSetChanged();
    }
    public void removeItem(int selectedItemPosition)
    {
        // Only the isEmpty check guards the removal, so the position must still be within the
        // shown rows.
        if (!mIpmiTypeSdrs.isEmpty()) {
            mIpmiTypeSdrs.remove(selectedItemPosition);
            notifyDataSetChanged();
        }
    }
    public void emptyList()
    {
        // Clears the shown, original and aligned-previous lists, but keeps mIpmiPrevTypeSdrs, so a
        // later storeRecords call can replace it.
        if (!mIpmiTypeSdrs.isEmpty()) {
            mIpmiTypeSdrs.clear();
            mIpmiOriginalTypeSdrs.clear();
            mIpmiPrevFilterTypeSdrs.clear();
            notifyDataSetChanged();
        }
        // The error state is cleared even when the list was already empty.
        mFragment.hasError(false);
    }
    /**
     * Clears only the shown rows and keeps the original and previous sets, so the filter can
     * rebuild from them.
     */
    private void resetList()
    {
        if (!mIpmiTypeSdrs.isEmpty()) {
            mIpmiTypeSdrs.clear();
            notifyDataSetChanged();
        }
        mFragment.hasError(false);
    }
    public void storeRecords(ArrayList<IPMITypeSdr> arr)
    {
        if (arr != null) {
            // Replaces the previous set completely, and a null argument leaves the current one in
            // place.
            mIpmiPrevTypeSdrs.clear();
            mIpmiPrevTypeSdrs.addAll(arr);
        }
    }
    public void storeOriginalRecords(ArrayList<IPMITypeSdr> mIPMITypeSdr) {
        if (mIPMITypeSdr != null) {
            // Appends rather than replaces, so a second call without emptyList in between would
            // double the originals and break their alignment with the previous set.
            mIpmiOriginalTypeSdrs.addAll(mIPMITypeSdr);
        }
    }

    @Override
    public int getCount()
    {
        return mIpmiTypeSdrs.size();
    }

    @Override
    public IPMITypeSdr getItem(int i)
    {
        return mIpmiTypeSdrs.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.sensors_ipmi_detail, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // Each reading state sets the status image, and the color of the reading and event code:
        // green icon with blue text for safe, red icon with red text for unsafe, and no icon with
        // black text for any other state.
        IPMITypeEnum.READING reading = mIpmiTypeSdrs.get(position).getStatus();
        switch (reading) {
            case safe:
                holder.status.setBackgroundResource(R.drawable.ok_green);
                holder.reading.setText(mIpmiTypeSdrs.get(position).getReading());
                holder.reading.setTextColor(mContext.getResources().getColor(R.color.blue));
                holder.code.setText(mIpmiTypeSdrs.get(position).getEventTypeCode());
                holder.code.setTextColor(mContext.getResources().getColor(R.color.blue));

                break;
            case unsafe:
                holder.status.setBackgroundResource(R.drawable.x_red);
                holder.reading.setText(mIpmiTypeSdrs.get(position).getReading());
                holder.reading.setTextColor(mContext.getResources().getColor(R.color.red));
                holder.code.setText(mIpmiTypeSdrs.get(position).getEventTypeCode());
                holder.code.setTextColor(mContext.getResources().getColor(R.color.red));
                break;
            default:
                holder.status.setBackgroundResource(0);
                holder.reading.setText(mIpmiTypeSdrs.get(position).getReading());
                holder.reading.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.code.setText(mIpmiTypeSdrs.get(position).getEventTypeCode());
                holder.code.setTextColor(mContext.getResources().getColor(R.color.black));
                break;
        }

        // Previous records exist only when the filter has published some, and then they line up
        // with the rows by position.
        if (!mIpmiPrevFilterTypeSdrs.isEmpty()) {
            // A row counts as changed when its reading, high limit, low limit or status differs
            // from its previous record; the status comparison uses enum order. For example, a
            // reading of "45" against an earlier "44" makes the name bold.
            if (mIpmiPrevFilterTypeSdrs.get(position).getReading().compareTo(mIpmiTypeSdrs.get(position).getReading()) != 0 ||
                mIpmiPrevFilterTypeSdrs.get(position).getHighLimit().compareTo(mIpmiTypeSdrs.get(position).getHighLimit()) != 0 ||
                    mIpmiPrevFilterTypeSdrs.get(position).getLowLimit().compareTo(mIpmiTypeSdrs.get(position).getLowLimit()) != 0 ||
                    mIpmiPrevFilterTypeSdrs.get(position).getStatus().compareTo(mIpmiTypeSdrs.get(position).getStatus()) != 0) {
                holder.name.setTypeface(null, Typeface.BOLD);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The record is captured through the final position at bind time, and the
                        // listener is replaced on every bind.
                        showLastRecord(mIpmiPrevFilterTypeSdrs.get(position));
                    }
                });
            } else {
                holder.name.setTypeface(null, Typeface.NORMAL);
                holder.layout.setOnClickListener(null);
            }
            holder.name.setText(mIpmiTypeSdrs.get(position).getSensorName());
            holder.low.setText(mIpmiTypeSdrs.get(position).getLowLimit());
            holder.high.setText(mIpmiTypeSdrs.get(position).getHighLimit());
        } else {
            // Without previous records no row counts as changed, so a recycled row drops its bold
            // name and click handler here as well.
            holder.name.setTypeface(null, Typeface.NORMAL);
            holder.layout.setOnClickListener(null);
            holder.name.setText(mIpmiTypeSdrs.get(position).getSensorName());
            holder.low.setText(mIpmiTypeSdrs.get(position).getLowLimit());
            holder.high.setText(mIpmiTypeSdrs.get(position).getHighLimit());
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView status;
        TextView name, reading, low, high, code;
        RelativeLayout layout;

        ViewHolder(View row)
        {
            status = (ImageView)row.findViewById(R.id.imgStatus);
            name = (TextView)row.findViewById(R.id.txtSensor);
            reading = (TextView)row.findViewById(R.id.txtReading);
            low = (TextView)row.findViewById(R.id.txtLow);
            high = (TextView)row.findViewById(R.id.txtHigh);
            code = (TextView)row.findViewById(R.id.txtCode);
            layout = (RelativeLayout)row.findViewById(R.id.detail_relativeLayout);
        }
    }

    /**
     * Shows a dialog holding one row built with the sensor detail layout, filled from the given
     * earlier record.
     */
    private void showLastRecord(final IPMITypeSdr sdr) {
        View mViewMain = ((Activity)mContext).getLayoutInflater()
                .inflate(R.layout.common_ipmi_list, null);
        ListView mDialogListView = (ListView)mViewMain.findViewById(R.id.group_list);
        List<Map<String, Object>> mListData = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();

        IPMITypeEnum.READING reading = sdr.getStatus();
        // The status image is stored as a drawable resource id, and 0 for any state other than
        // safe or unsafe.
        switch (reading) {
            case safe:
                map.put("status", R.drawable.ok_green);
                break;
            case unsafe:
                map.put("status", R.drawable.x_red);
                break;
            default:
                map.put("status", 0);
                break;
        }
        map.put("name", sdr.getSensorName());
        map.put("reading", sdr.getReading());
        map.put("low", sdr.getLowLimit());
        map.put("high", sdr.getHighLimit());
        mListData.add(map);

        // The keys map in order to the view ids; the event type code is not bound, so its view
        // keeps whatever the layout gives it.
        mDialogListView.setAdapter(new SimpleAdapter(mContext, mListData, R.layout.sensors_ipmi_detail,
                new String[] {"status", "name", "reading", "low", "high"},
                new int[] {R.id.imgStatus, R.id.txtSensor, R.id.txtReading, R.id.txtLow, R.id.txtHigh}));

        new AlertDialog.Builder(mContext).setView(mViewMain).setTitle(R.string.sdr_changed).
                show();
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused for every filter call.
        if (mIpmiSensorFilter == null)
            mIpmiSensorFilter = new IPMISensorFilter();
        return mIpmiSensorFilter;
    }

    private class IPMISensorFilter extends Filter {
        // The previous records lined up with the filtered rows travel with them to the UI thread.
        private class IPMISensorFilterResults extends FilterResults {
            final ArrayList<IPMITypeSdr> prevSdrs = new ArrayList<>();
        }

        protected FilterResults performFiltering(CharSequence constraint) {
            IPMISensorFilterResults results = new IPMISensorFilterResults();
            ArrayList<IPMITypeSdr> tmpSdrs = new ArrayList<>();
            // A non-empty constraint picks a category by its enum name; any other string matches
            // no category and yields an empty list.
            if (constraint != null && !constraint.toString().isEmpty()) {
                String status = constraint.toString();
                if (IPMITypeEnum.SDRTYPE.allsensors.toString().equals(status)) {
                    tmpSdrs.addAll(mIpmiOriginalTypeSdrs);
                    if (!mIpmiPrevTypeSdrs.isEmpty())
                        results.prevSdrs.addAll(mIpmiPrevTypeSdrs);
                } else {
                    // Walks the originals by index so that each kept record can take the previous
                    // record at that same index. For example, with originals of sensor types 0x4,
                    // 0x1 and 0x7, "fan" keeps record 0 with previous 0, and "sensors" keeps
                    // record 2 with previous 2.
                    for (int i = 0; i < mIpmiOriginalTypeSdrs.size(); i++) {
                        IPMITypeSdr sdr = mIpmiOriginalTypeSdrs.get(i);
                        if (IPMITypeEnum.SDRTYPE.fan.toString().equals(status)) {
                            if (sdr.getSensorType() == 0x4) {
                                tmpSdrs.add(sdr);
                                if (!mIpmiPrevTypeSdrs.isEmpty())
                                    results.prevSdrs.add(mIpmiPrevTypeSdrs.get(i));
                            }
                        } else if (IPMITypeEnum.SDRTYPE.temp.toString().equals(status)) {
                            // Both 0x1 and -64 count as temperature, and "sensors" below excludes
                            // both of them.
                            if (sdr.getSensorType() == 0x1 || sdr.getSensorType() == -64) {
                                tmpSdrs.add(sdr);
                                if (!mIpmiPrevTypeSdrs.isEmpty())
                                    results.prevSdrs.add(mIpmiPrevTypeSdrs.get(i));
                            }
                        } else if (IPMITypeEnum.SDRTYPE.volt.toString().equals(status)) {
                            if (sdr.getSensorType() == 0x2) {
                                tmpSdrs.add(sdr);
                                if (!mIpmiPrevTypeSdrs.isEmpty())
                                    results.prevSdrs.add(mIpmiPrevTypeSdrs.get(i));
                            }
                        } else if (IPMITypeEnum.SDRTYPE.sensors.toString().equals(status)) {
                            // The "sensors" category takes every type that none of fan, temp or
                            // volt matches.
                            if (sdr.getSensorType() != 0x1 && sdr.getSensorType() != -64 &&
                                    sdr.getSensorType() != 0x2 && sdr.getSensorType() != 0x4) {
                                tmpSdrs.add(sdr);
                                if (!mIpmiPrevTypeSdrs.isEmpty())
                                    results.prevSdrs.add(mIpmiPrevTypeSdrs.get(i));
                            }
                        }
                    }
                }
                results.values = tmpSdrs;
                results.count = tmpSdrs.size();
            }
            else {
                synchronized (this) {
                    // With no constraint, the result refers to the original list itself rather
                    // than to a copy, and all previous records go with it.
                    results.values = mIpmiOriginalTypeSdrs;
                    results.count = mIpmiOriginalTypeSdrs.size();
                    if (!mIpmiPrevTypeSdrs.isEmpty())
                        results.prevSdrs.addAll(mIpmiPrevTypeSdrs);
                }
            }
            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // resetList lowers the fragment's error state first, so re-adding the rows raises it
            // again only if a shown row is unsafe.
            resetList();
            // The aligned previous records are replaced before any row is added, so each
            // notifyDataSetChanged from addItem compares rows against the matching earlier set.
            mIpmiPrevFilterTypeSdrs.clear();
            if (results instanceof IPMISensorFilterResults)
                mIpmiPrevFilterTypeSdrs.addAll(((IPMISensorFilterResults) results).prevSdrs);
            if (results != null && results.values instanceof ArrayList<?>) {
                    ArrayList<?> tmpList = (ArrayList<?>)results.values;
                    // An empty result leaves the list empty, and only lists whose first element is
                    // an IPMITypeSdr are added.
                    if (!tmpList.isEmpty() && tmpList.get(0) instanceof IPMITypeSdr)
                        for (Object tmpSdr : tmpList)
                            addItem((IPMITypeSdr) tmpSdr);
            }
        }
    }

}

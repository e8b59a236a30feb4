/*
 * Feeds a ListView with NVMe SMART records, one summary row per record, and opens a dialog with
 * the record's full SMART fields when a row is tapped. Rows are inflated once and reused: a
 * ViewHolder stored in the view's tag keeps the looked-up text views for later binds. The summary
 * row and the detail dialog use the same test for the located field: if the slot equals the
 * localized unknown-status string, the field shows unknown instead of located or not. The list is
 * changed only through addItem, removeItem and emptyList, and each one notifies the view after a
 * change.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeNvmeSmart;

import java.util.ArrayList;

public class IPMINvmeSmartAdapter extends BaseAdapter {

    /**
     * The order of this list is the order of the rows. A position passed to getView or
     * showNvmeSmartDetail indexes it directly.
     */
    private ArrayList<IPMITypeNvmeSmart> mIpmiTypeNvmeSmarts;
    private Context mContext;

    /**
     * The context must be an Activity, because getView and showNvmeSmartDetail cast it to get a
     * LayoutInflater.
     */
    public IPMINvmeSmartAdapter(Context context) {
        mContext = context;
        mIpmiTypeNvmeSmarts = new ArrayList<IPMITypeNvmeSmart>();
    }

    /**
     * Appends without a null check. A null record would fail later in getView when its getters are
     * called.
     */
    public void addItem(IPMITypeNvmeSmart obj) {
        mIpmiTypeNvmeSmarts.add(obj);
        this.notifyDataSetChanged();
    }

    /**
     * The empty check does not guard the index. A position that is out of range still throws, and
     * later rows shift down by one.
     */
    public void removeItem(int position) {
        if (!mIpmiTypeNvmeSmarts.isEmpty()) {
            mIpmiTypeNvmeSmarts.remove(position);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Notifies the view only when there were records to clear.
     */
    public void emptyList() {
        if (!mIpmiTypeNvmeSmarts.isEmpty()) {
            mIpmiTypeNvmeSmarts.clear();
            this.notifyDataSetChanged();
        }
    }

    // "BaseAdapter" implementation

    @Override
    public int getCount() {
        int iCount = 0;
        if (null != mIpmiTypeNvmeSmarts)
            iCount = mIpmiTypeNvmeSmarts.size();

        return iCount;
    }

    @Override
    public IPMITypeNvmeSmart getItem(int position) {
        // Returns the typed record, so callers need no cast.
        IPMITypeNvmeSmart Item = null;
        if (null != mIpmiTypeNvmeSmarts)
            Item = mIpmiTypeNvmeSmarts.get(position);

        return Item;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change after a removal.
        return (long)position;
    }

    // ListView's ViewHolder
    class ViewHolder {
        TextView name = null;
        TextView capacity = null;
        TextView slot = null;
        TextView located = null;
        TextView vendor = null;

        /**
         * Looks up the five text views once per inflated row. Later binds of a recycled row then
         * skip findViewById.
         */
        ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.txtName);
            capacity = (TextView) view.findViewById(R.id.txtCapacity);
            slot = (TextView) view.findViewById(R.id.txtSlot);
            located = (TextView) view.findViewById(R.id.txtLocated);
            vendor = (TextView) view.findViewById(R.id.txtVendor);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View currentView = null;

        ViewHolder holder;
        // Every view this adapter creates gets a ViewHolder tag. That is why a convertView handed
        // back by the ListView can be cast from getTag.
        if (convertView == null) {
            LayoutInflater Inflater = ((Activity) mContext).getLayoutInflater();

            currentView = Inflater.inflate(R.layout.nvme_summary_list, null);
            holder = new ViewHolder(currentView);

            currentView.setTag(holder);
        } else {
            currentView = convertView;
            holder = (ViewHolder) currentView.getTag();
        }

        holder.name.setText(mIpmiTypeNvmeSmarts.get(position).getName());
        holder.capacity.setText(mIpmiTypeNvmeSmarts.get(position).getCapacity());
        // CPU-grouped records put the CPU group before the slot. CPU 1 with slot "4" reads "<cpu
        // label>: 1 <pcie slot label>: 4".
        if (mIpmiTypeNvmeSmarts.get(position).isGroupedByCPU()) {
            holder.slot.setText(mContext.getString(R.string.common_cpu) + ": " + mIpmiTypeNvmeSmarts.get(position).getCPUGroup() + " " +
                    mContext.getString(R.string.common_pcie_slot) + ": " + mIpmiTypeNvmeSmarts.get(position).getSlot());
        } else {
            holder.slot.setText(mContext.getString(R.string.common_pcie_slot) + ": " + mIpmiTypeNvmeSmarts.get(position).getSlot());
        }

        // This is checked first, so a slot equal to the unknown-status string shows gray "unknown"
        // whatever getLocated returns. Located shows blue and unlocated shows red.
        if (mIpmiTypeNvmeSmarts.get(position).getSlot().equals(mContext.getString(R.string.common_unknow_status))) {
            holder.located.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.located.setText(mContext.getString(R.string.common_unknow_status));
        }else if (mIpmiTypeNvmeSmarts.get(position).getLocated()) {
            holder.located.setTextColor(mContext.getResources().getColor(R.color.blue));
            holder.located.setText(mContext.getString(R.string.common_located));
        }
        else {
            holder.located.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.located.setText(mContext.getString(R.string.common_unlocated));
        }

        holder.vendor.setText(mIpmiTypeNvmeSmarts.get(position).getVendor());

        // A new listener is set on every bind. It replaces the listener from the row's previous
        // position, so a recycled view opens the right record.
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNvmeSmartDetail(position);
            }
        });

        return currentView;
    }

    /**
     * One label/value pair shown as a two-line row in the SMART detail dialog.
     */
    private class NvmeSmartUnit {
        public String field;
        public String value;
    }

    /**
     * Builds an ordered list of 20 label/value pairs, or 21 when a CPU row comes first, and shows
     * it in a dialog with an OK button. The record is read once at the start, so the dialog keeps
     * those values even if the list changes later.
     */
    private void showNvmeSmartDetail(final int position) {
        LayoutInflater Inflater = ((Activity) mContext).getLayoutInflater();
        View view = Inflater.inflate(R.layout.common_ipmi_list, null);
        ListView list = (ListView) view.findViewById(R.id.group_list);

        final IPMITypeNvmeSmart NvmeSmart = mIpmiTypeNvmeSmarts.get(position);

        final ArrayList<NvmeSmartUnit> NvmeSmartList = new ArrayList<NvmeSmartUnit>();

        NvmeSmartUnit nvmeUnit = new NvmeSmartUnit();
        // After the CPU row is added, nvmeUnit is replaced with a new object. This keeps the slot
        // row below from overwriting the CPU entry that is already in the list.
        if (NvmeSmart.isGroupedByCPU()) {
            nvmeUnit.field = mContext.getString(R.string.common_cpu);
            nvmeUnit.value = Integer.toString(NvmeSmart.getCPUGroup());
            NvmeSmartList.add(nvmeUnit);
            nvmeUnit = new NvmeSmartUnit();
        }

        nvmeUnit.field = mContext.getString(R.string.common_pcie_slot);
        nvmeUnit.value = NvmeSmart.getSlot();
        NvmeSmartList.add(nvmeUnit);

        NvmeSmartUnit name = new NvmeSmartUnit();
        name.field = mContext.getString(R.string.device_name);
        name.value = NvmeSmart.getName();
        NvmeSmartList.add(name);

        NvmeSmartUnit criticalWarning = new NvmeSmartUnit();
        criticalWarning.field = mContext.getString(R.string.critical_warning);
        criticalWarning.value = NvmeSmart.getCriticalWarning();
        NvmeSmartList.add(criticalWarning);

        NvmeSmartUnit located = new NvmeSmartUnit();
        located.field = mContext.getString(R.string.common_located);
        // Uses the same unknown-slot rule as the summary row, so the dialog and the list agree on
        // the located value.
        if (NvmeSmart.getSlot().equals(mContext.getString(R.string.common_unknow_status)))
            located.value = mContext.getString(R.string.common_unknow_status);
        else
            located.value = NvmeSmart.getLocated()?mContext.getString(R.string.common_yes):mContext.getString(R.string.common_no);
        NvmeSmartList.add(located);

        NvmeSmartUnit temperature = new NvmeSmartUnit();
        temperature.field = mContext.getString(R.string.ib_temp);
        // Shown as returned, with no unit added.
        temperature.value = NvmeSmart.getTemp();
        NvmeSmartList.add(temperature);

        NvmeSmartUnit vendor = new NvmeSmartUnit();
        vendor.field = mContext.getString(R.string.hdd_vendor);
        vendor.value = NvmeSmart.getVendor();
        NvmeSmartList.add(vendor);

        NvmeSmartUnit capacity = new NvmeSmartUnit();
        capacity.field = mContext.getString(R.string.storage_size);
        capacity.value = NvmeSmart.getCapacity();
        NvmeSmartList.add(capacity);

        NvmeSmartUnit avail_spare = new NvmeSmartUnit();
        avail_spare.field = mContext.getString(R.string.avail_spare);
        avail_spare.value = NvmeSmart.getSpare();
        NvmeSmartList.add(avail_spare);

        NvmeSmartUnit avail_spare_threshold = new NvmeSmartUnit();
        avail_spare_threshold.field = mContext.getString(R.string.avail_spare_threshold);
        avail_spare_threshold.value = NvmeSmart.getSpareThreshold();
        NvmeSmartList.add(avail_spare_threshold);

        NvmeSmartUnit percentage_used = new NvmeSmartUnit();
        percentage_used.field = mContext.getString(R.string.percentage_used);
        percentage_used.value = NvmeSmart.getPercentageUsed();
        NvmeSmartList.add(percentage_used);

        NvmeSmartUnit data_units_read = new NvmeSmartUnit();
        data_units_read.field = mContext.getString(R.string.data_units_read);
        data_units_read.value = NvmeSmart.getDataUnitsRead();
        NvmeSmartList.add(data_units_read);

        NvmeSmartUnit data_units_write = new NvmeSmartUnit();
        data_units_write.field = mContext.getString(R.string.data_units_write);
        data_units_write.value = NvmeSmart.getDataUnitsWrite();
        NvmeSmartList.add(data_units_write);

        NvmeSmartUnit host_read_cmd = new NvmeSmartUnit();
        host_read_cmd.field = mContext.getString(R.string.host_read_cmd);
        host_read_cmd.value = NvmeSmart.getHostRead();
        NvmeSmartList.add(host_read_cmd);

        NvmeSmartUnit host_write_cmd = new NvmeSmartUnit();
        host_write_cmd.field = mContext.getString(R.string.host_write_cmd);
        host_write_cmd.value = NvmeSmart.getHostWrite();
        NvmeSmartList.add(host_write_cmd);

        NvmeSmartUnit controller_busy_time = new NvmeSmartUnit();
        controller_busy_time.field = mContext.getString(R.string.controller_busy_time);
        controller_busy_time.value = NvmeSmart.getControllerBusyTime();
        NvmeSmartList.add(controller_busy_time);

        NvmeSmartUnit power_cycle = new NvmeSmartUnit();
        power_cycle.field = mContext.getString(R.string.power_cycle);
        power_cycle.value = NvmeSmart.getPowerCycle();
        NvmeSmartList.add(power_cycle);

        NvmeSmartUnit power_on_hours = new NvmeSmartUnit();
        power_on_hours.field = mContext.getString(R.string.power_on_hr);
        power_on_hours.value = NvmeSmart.getPowerOnHours();
        NvmeSmartList.add(power_on_hours);

        NvmeSmartUnit unsafe_shutdowns = new NvmeSmartUnit();
        unsafe_shutdowns.field = mContext.getString(R.string.unsafe_shutdown);
        unsafe_shutdowns.value = NvmeSmart.getUnsafeShutDowns();
        NvmeSmartList.add(unsafe_shutdowns);

        NvmeSmartUnit media_errors = new NvmeSmartUnit();
        media_errors.field = mContext.getString(R.string.media_err);
        media_errors.value = NvmeSmart.getMediaErrors();
        NvmeSmartList.add(media_errors);

        NvmeSmartUnit error_information_log_entries = new NvmeSmartUnit();
        error_information_log_entries.field = mContext.getString(R.string.err_log_entrie);
        error_information_log_entries.value = NvmeSmart.getErrorEntries();
        NvmeSmartList.add(error_information_log_entries);

        // Reuses convertView when it is given. The position parameter hides the outer one and
        // indexes NvmeSmartList.
        ArrayAdapter<NvmeSmartUnit> adapter = new ArrayAdapter<NvmeSmartUnit>(mContext, android.R.layout.simple_list_item_2, NvmeSmartList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TwoLineListItem row;
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) ((Activity) mContext).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = (TwoLineListItem) inflater.inflate(android.R.layout.simple_list_item_2, null);
                } else {
                    row = (TwoLineListItem) convertView;
                }

                row.getText1().setText(NvmeSmartList.get(position).field);
                row.getText2().setText(NvmeSmartList.get(position).value);
                TextView txtValue = (TextView) row.findViewById(android.R.id.text2);
                // Value lines are coloured blue to set them apart from their labels.
                txtValue.setTextColor(mContext.getResources().getColor(R.color.blue));

                return row;
            }
        };
        // A transparent selector stops tapped rows from highlighting, since the rows have no
        // action.
        list.setSelector(android.R.color.transparent);
        list.setAdapter(adapter);
        // The title joins the NVMe and SMART strings with a space. The OK button has no listener,
        // so it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setView(view)
                .setTitle(mContext.getText(R.string.common_nvme) + " " + mContext.getText(R.string.nvme_smart))
                .setPositiveButton(android.R.string.ok, null);

        builder.show();
    }
}

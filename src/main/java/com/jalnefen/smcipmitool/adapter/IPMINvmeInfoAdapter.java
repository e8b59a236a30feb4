/*
 * Feeds a ListView with a mixed list of NVMe section headers and drive entries, and keeps a second
 * list of checkbox states that is indexed the same way. addItem, removeItem and emptyList change
 * both lists together and then notify the view, so a position always means the same item in each
 * list. getView uses isSection to pick a header layout or an entry layout for each row. Tapping an
 * entry row opens a dialog, built by showNvmeInfoDetail, that lists that entry's fields as
 * label/value pairs. Checkbox changes are written back through setChecked, so a redrawn row shows
 * the state the user last chose.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeIpmDeviceItem;
import com.jalnefen.smcipmitool.type.IPMITypeNvmeEntryInfo;
import com.jalnefen.smcipmitool.type.IPMITypeNvmeSectionInfo;

import java.util.ArrayList;

public class IPMINvmeInfoAdapter extends BaseAdapter {// NVMe info

    /**
     * Holds section and entry objects in display order. addItem and getView cast every element to
     * IPMITypeIpmDeviceItem, and they cast any element whose isSection is false to
     * IPMITypeNvmeEntryInfo.
     */
    private ArrayList<Object> mIpmiTypeNvmeInfos;
    private Context mContext;
    /**
     * Holds one record for each element of mIpmiTypeNvmeInfos, at the same index. Section items
     * also get a record, so the indexes of the two lists stay aligned.
     */
    private ArrayList<listChecked> mCheckList;

    // For CheckBox state
    private class listChecked{
        /**
         * Copied from the entry's getSlot in addItem. For a section record it keeps the int
         * default of 0.
         */
        int slot;
        boolean checked;
        public listChecked(){
            checked=false;
        }
    }

    /**
     * The context must be an Activity. getView and showNvmeInfoDetail cast it to obtain a
     * LayoutInflater, and any other Context type fails with a ClassCastException there.
     */
    public IPMINvmeInfoAdapter(Context context) {
        mContext = context;
        mIpmiTypeNvmeInfos = new ArrayList<Object>();
        mCheckList = new ArrayList<listChecked>();
    }

    /**
     * Casts before adding, so an object that is not an IPMITypeIpmDeviceItem throws and leaves
     * both lists unchanged.
     */
    public void addItem(Object obj) {
        IPMITypeIpmDeviceItem ipmiDeviceItem = (IPMITypeIpmDeviceItem)obj;
        mIpmiTypeNvmeInfos.add(obj);
        listChecked match = new listChecked();
        match.checked=false;
        // Only entries carry a slot. Casting a section to IPMITypeNvmeEntryInfo would fail.
        if(!ipmiDeviceItem.isSection())
            match.slot = ((IPMITypeNvmeEntryInfo)obj).getSlot();
        mCheckList.add(match);
        this.notifyDataSetChanged();
    }
    /**
     * The emptiness check only skips the call when the list is empty. An index that is out of
     * range still throws. Both lists drop the same index, so later items and their checkbox states
     * each move down by one together.
     */
    public void removeItem(int position) {
        if (!mIpmiTypeNvmeInfos.isEmpty()) {
            mIpmiTypeNvmeInfos.remove(position);
            mCheckList.remove(position);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Clears both lists. It only notifies the view when there was something to remove.
     */
    public void emptyList(){
        if (!mIpmiTypeNvmeInfos.isEmpty()) {
            mIpmiTypeNvmeInfos.clear();
            mCheckList.clear();
            this.notifyDataSetChanged();
        }
    }

    // Interface of checked

    public void setChecked(int pos,boolean check){
        // pos must be a valid index into the list. Section positions can be set too, although
        // their rows show no checkbox.
        if(mCheckList!=null){
            mCheckList.get(pos).checked = check;
        }
    }

    /**
     * Returns the stored state for pos. This is false for any item whose state was never set, as
     * in addItem.
     */
    public boolean getChecked(int pos){
        if(mCheckList!=null){
            return mCheckList.get(pos).checked;
        }
        return false;
    }
    // "BaseAdapter" implementation

    @Override
    public int getCount() {
        int iCount = 0;
        if (null != mIpmiTypeNvmeInfos)
            iCount = mIpmiTypeNvmeInfos.size();

        return iCount;
    }

    @Override
    public Object getItem(int position) {
        Object Item = null;
        if (null != mIpmiTypeNvmeInfos)
            Item = mIpmiTypeNvmeInfos.get(position);

        return Item;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when an earlier item is removed.
        return (long)position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never reused. Each call inflates a new layout, so a row never keeps views
        // or listeners from another position.
        View currentView = null;
        IPMITypeIpmDeviceItem ipmiDeviceItem = (IPMITypeIpmDeviceItem)mIpmiTypeNvmeInfos.get(position);
        String strDataSource = "";

        if (ipmiDeviceItem.isSection()) {
            IPMITypeNvmeSectionInfo ipmiDeviceSection = (IPMITypeNvmeSectionInfo) ipmiDeviceItem;
            LayoutInflater Inflater = ((Activity) mContext).getLayoutInflater();
            currentView = Inflater.inflate(R.layout.ipm_section, null);
            TextView txtGroupID = (TextView) currentView.findViewById(R.id.list_item_section_text);
            // For CPU-grouped sections the header joins two formatted strings, the device number
            // then the CPU number. When isNonGrouped is true, neither branch runs and the header
            // text is left as the layout defines it.
            if (ipmiDeviceSection.isGroupedByCPU()) {
                strDataSource = String.format(mContext.getString(R.string.device_number), ipmiDeviceSection.getAOC());
                strDataSource += String.format(mContext.getString(R.string.cpu_number), ipmiDeviceSection.getGroup());
                txtGroupID.setText(strDataSource);
            }
            else if (!ipmiDeviceSection.isNonGrouped()){
                // Non-CPU grouping labels the header with the AOC number followed by the group
                // number.
                strDataSource = String.format(mContext.getString(R.string.aoc_number), ipmiDeviceSection.getAOC());
                strDataSource += String.format(mContext.getString(R.string.group_number), ipmiDeviceSection.getGroup());
                txtGroupID.setText(strDataSource);
            }
        }
        else {
            IPMITypeNvmeEntryInfo ipmiTypeNvmeEntryInfo = (IPMITypeNvmeEntryInfo) ipmiDeviceItem;
            String strStatus;

            LayoutInflater Inflater = ((Activity) mContext).getLayoutInflater();
            currentView = Inflater.inflate(R.layout.nvme_info_list, null);
            TextView txtSerial = (TextView) currentView.findViewById(R.id.txtSerialNum);
            TextView txtSlot = (TextView) currentView.findViewById(R.id.txtSlot);
            TextView txtLocated = (TextView) currentView.findViewById(R.id.txtLocated);
            CheckBox cbBox = (CheckBox) currentView.findViewById(R.id.checkBox);
            TextView txtModelNo = (TextView) currentView.findViewById(R.id.txtModelNum);

            // The slot number is appended after a label and a colon. For slot 3 the row reads
            // "<pcie slot label>: 3".
            txtSlot.setText(mContext.getString(R.string.common_pcie_slot) + ": " + String.valueOf(ipmiTypeNvmeEntryInfo.getSlot()));
            boolean bLocated = ipmiTypeNvmeEntryInfo.getLocated();
            // The located flag picks both the text and the colour: blue with the located string,
            // red with the unlocated string.
            strStatus = mContext.getString((bLocated == true) ? R.string.common_located : R.string.common_unlocated);
            if (bLocated)
                txtLocated.setTextColor(mContext.getResources().getColor(R.color.blue));
            else
                txtLocated.setTextColor(mContext.getResources().getColor(R.color.red));
            txtLocated.setText(strStatus);
            txtModelNo.setText(ipmiTypeNvmeEntryInfo.getModelNumber());
            txtSerial.setText(ipmiTypeNvmeEntryInfo.getSerialNumber());
            // Restores the saved state, because the new row's checkbox would otherwise start from
            // the layout's default.
            cbBox.setChecked(mCheckList.get(position).checked);
            // Checkbox on click listener
            cbBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    setChecked(position, cb.isChecked());
                }
            });
            // List view on click listener
            currentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNvmeInfoDetail(position);
                }
            });
        }

        return currentView;
    }

    /**
     * One label/value pair shown as a two-line row in the detail dialog.
     */
    private class NvmeInfoUnit {
        public String field;
        public String value;
    }

    /**
     * Builds a fixed, ordered list of 14 label/value pairs for an entry and shows them in a dialog
     * with an OK button. For a section position it does nothing.
     */
    private void showNvmeInfoDetail(final int position) {
        LayoutInflater Inflater = ((Activity) mContext).getLayoutInflater();
        View view = Inflater.inflate(R.layout.common_ipmi_list, null);
        ListView list = (ListView) view.findViewById(R.id.group_list);

        IPMITypeIpmDeviceItem ipmiDeviceItem = (IPMITypeIpmDeviceItem)mIpmiTypeNvmeInfos.get(position);

        if (!ipmiDeviceItem.isSection()) {
            final ArrayList<NvmeInfoUnit> NvmeInfoList = new ArrayList<NvmeInfoUnit>();
            NvmeInfoUnit firmwareInfo = new NvmeInfoUnit();
            firmwareInfo.field = mContext.getString(R.string.firmware_info);
            IPMITypeNvmeEntryInfo ipmiTypeNvmeEntryInfo = (IPMITypeNvmeEntryInfo)ipmiDeviceItem;
            firmwareInfo.value = ipmiTypeNvmeEntryInfo.getFirmwareInfo();
            NvmeInfoList.add(firmwareInfo);

            NvmeInfoUnit slot = new NvmeInfoUnit();
            slot.field = mContext.getString(R.string.common_pcie_slot);
            slot.value = String.valueOf(ipmiTypeNvmeEntryInfo.getSlot());
            NvmeInfoList.add(slot);

            NvmeInfoUnit located = new NvmeInfoUnit();
            located.field = mContext.getString(R.string.common_located);
            // The boolean flag is shown as the localized yes or no string.
            located.value = ipmiTypeNvmeEntryInfo.getLocated()?mContext.getString(R.string.common_yes):mContext.getString(R.string.common_no);
            NvmeInfoList.add(located);

            NvmeInfoUnit temperature = new NvmeInfoUnit();
            temperature.field = mContext.getString(R.string.oob_temp);
            temperature.value = ipmiTypeNvmeEntryInfo.getSSDTemp();
            NvmeInfoList.add(temperature);

            NvmeInfoUnit classcode = new NvmeInfoUnit();
            classcode.field = mContext.getString(R.string.class_code);
            classcode.value = ipmiTypeNvmeEntryInfo.getClassCode();
            NvmeInfoList.add(classcode);

            NvmeInfoUnit id = new NvmeInfoUnit();
            id.field = mContext.getString(R.string.id);
            id.value = ipmiTypeNvmeEntryInfo.getID();
            NvmeInfoList.add(id);

            NvmeInfoUnit serial = new NvmeInfoUnit();
            serial.field = mContext.getString(R.string.common_serial_num);
            serial.value = ipmiTypeNvmeEntryInfo.getSerialNumber();
            NvmeInfoList.add(serial);

            NvmeInfoUnit model = new NvmeInfoUnit();
            model.field = mContext.getString(R.string.model_num);
            model.value = ipmiTypeNvmeEntryInfo.getModelNumber();
            NvmeInfoList.add(model);

            NvmeInfoUnit PCIePort0Speed = new NvmeInfoUnit();
            // The port number is formatted into the same label string: 0 here, and 1 for the port
            // 1 rows below.
            PCIePort0Speed.field = String.format(mContext.getString(R.string.port_max_link_speed), 0);
            PCIePort0Speed.value = ipmiTypeNvmeEntryInfo.getPciePort0MaxLinkSpeed();
            NvmeInfoList.add(PCIePort0Speed);

            NvmeInfoUnit PCIePort0Width = new NvmeInfoUnit();
            PCIePort0Width.field = String.format(mContext.getString(R.string.port_max_link_width), 0);
            PCIePort0Width.value = ipmiTypeNvmeEntryInfo.getPciePort0MaxLinkWidth();
            NvmeInfoList.add(PCIePort0Width);

            NvmeInfoUnit PCIePort1Speed = new NvmeInfoUnit();
            PCIePort1Speed.field = String.format(mContext.getString(R.string.port_max_link_speed), 1);
            PCIePort1Speed.value = ipmiTypeNvmeEntryInfo.getPciePort1MaxLinkSpeed();
            NvmeInfoList.add(PCIePort1Speed);

            NvmeInfoUnit PCIePort1Width = new NvmeInfoUnit();
            PCIePort1Width.field = String.format(mContext.getString(R.string.port_max_link_width), 1);
            PCIePort1Width.value = ipmiTypeNvmeEntryInfo.getPciePort1MaxLinkWidth();
            NvmeInfoList.add(PCIePort1Width);

            NvmeInfoUnit initPower = new NvmeInfoUnit();
            initPower.field = mContext.getString(R.string.init_power_req);
            // Power values are shown as the number, a space, then the watt unit string. A value of
            // 25 gives "25 <watt unit>".
            initPower.value = String.valueOf(ipmiTypeNvmeEntryInfo.getIniPower()) + " " + mContext.getString(R.string.common_watt_unit);
            NvmeInfoList.add(initPower);

            NvmeInfoUnit maxPower = new NvmeInfoUnit();
            maxPower.field = mContext.getString(R.string.max_power_req);
            maxPower.value = String.valueOf(ipmiTypeNvmeEntryInfo.getMaxPower()) + " " + mContext.getString(R.string.common_watt_unit);
            NvmeInfoList.add(maxPower);

            // Unlike the outer getView, this adapter reuses convertView. Its position parameter
            // hides the outer one and indexes NvmeInfoList.
            ArrayAdapter<NvmeInfoUnit> adapter = new ArrayAdapter<NvmeInfoUnit>(mContext, android.R.layout.simple_list_item_2, NvmeInfoList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TwoLineListItem row;
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) ((Activity) mContext).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        row = (TwoLineListItem) inflater.inflate(android.R.layout.simple_list_item_2, null);
                    } else {
                        row = (TwoLineListItem) convertView;
                    }
                    row.getText1().setText(NvmeInfoList.get(position).field);
                    row.getText2().setText(NvmeInfoList.get(position).value);
                    TextView txtValue = (TextView) row.findViewById(android.R.id.text2);
                    // Value lines are coloured blue to set them apart from the labels.
                    txtValue.setTextColor(mContext.getResources().getColor(R.color.blue));
                    return row;
                }
            };
            // A transparent selector keeps tapped rows from highlighting, since the rows have no
            // action.
            list.setSelector(android.R.color.transparent);
            list.setAdapter(adapter);
            // The OK button has no listener, so pressing it only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setView(view)
                    .setTitle(mContext.getText(R.string.common_nvme) + " " + mContext.getText(R.string.common_information))
                    .setPositiveButton(android.R.string.ok, null);
            builder.show();
        }
    }
}

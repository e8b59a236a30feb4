/*
 * Feeds a list of power-action rows to an Android list view, mixing section headers and action
 * entries in one list of plain objects. Callers fill the list through the add, remove and empty
 * methods, and each of them calls notifyDataSetChanged so the view redraws. For each position,
 * getView casts the stored object to IPMITypeIpmDeviceItem and uses isSection to choose between
 * the header layout and the button layout. An entry's title, read as an IPMITypeEnum.POWER value,
 * picks the button label and whether it is drawn red, and a tap passes that same value back to the
 * fragment's powerCommand.
 */
package com.jalnefen.smcipmitool.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.fragment.IPMIIpmDeviceFragment;
import com.jalnefen.smcipmitool.type.IPMITypeEnum;
import com.jalnefen.smcipmitool.type.IPMITypeIpmDeviceEntryItem;
import com.jalnefen.smcipmitool.type.IPMITypeIpmDeviceItem;
import com.jalnefen.smcipmitool.type.IPMITypeIpmDeviceSectionItem;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;

public class IPMIIpmDeviceAdapter extends BaseAdapter {
    private final String PREFIX = "[IPMIIPMDeviceAdapter]";
    private final Context mContext;
    /**
     * Holds both section and entry items; every element must be an IPMITypeIpmDeviceItem, because
     * getView casts to that type.
     */
    private final ArrayList<Object> devices;
    /**
     * Receives the powerCommand call when a row's button is tapped.
     */
    private final IPMIIpmDeviceFragment fragment;

    public IPMIIpmDeviceAdapter(Context mContext, IPMIIpmDeviceFragment fragment) {
        this.mContext = mContext;
        this.devices = new ArrayList<>();
        this.fragment = fragment;
    }

    /**
     * A item is added into the adapter
     *
     * @param object:
     */
    public void addItem(Object object) {
        devices.add(object);
        notifyDataSetChanged();
    }

    /**
     * A item is added into the adapter at specific position
     *
     * @param object:
     */
    public void addItem(int position, Object object) {
        // Shifts later items up by one; a position outside 0..size throws
        // IndexOutOfBoundsException from ArrayList.
        devices.add(position, object);
        notifyDataSetChanged();
    }

    /**
     * A item is removed from the adapter
     *
     * @param object:
     */
    public void removeItem(Object object) {
        // Removes only the first element equal to the argument; if nothing matches, the list is
        // unchanged but observers are still notified.
        devices.remove(object);
        notifyDataSetChanged();
    }

    /**
     * A item is removed from the adapter at position
     *
     * @param position:
     */
    public void removeItem(int position) {
        // Called with an int argument, this overload removes by index, so removeItem(2) drops the
        // third item rather than an element equal to 2.
        devices.remove(position);
        notifyDataSetChanged();
    }

    public void emptyList() {
        devices.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        IPMILog.LogD(PREFIX, "getCount()");
        return devices.size();
    }

    public Object getItem(int position) {
        IPMILog.LogD(PREFIX, "getItem()");
        return devices.get(position);
    }

    public long getItemId(int position) {
        // The id is the current index, so every row below an inserted or removed item gets a new
        // id.
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        IPMILog.LogD(PREFIX, "getView()");

        // The object is cast before the section check, so an element of any other type throws
        // ClassCastException here.
        final IPMITypeIpmDeviceItem entryItem = (IPMITypeIpmDeviceItem) devices.get(position);
        View v;

        if (entryItem.isSection()) {

            final IPMITypeIpmDeviceSectionItem sectionItem = (IPMITypeIpmDeviceSectionItem) entryItem;
            v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ipm_section, null);

            TextView title = v.findViewById(R.id.list_item_section_text);
            title.setText(sectionItem.getTitle().toString());
        } else {
            final IPMITypeIpmDeviceEntryItem ipmDeviceEntryItem = (IPMITypeIpmDeviceEntryItem) entryItem;
            // convertView is never reused, so each button starts with the layout's default text
            // color; that is why only the red cases set a color and the others leave it alone.
            v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ipm_device_detail, null);

            final Button btnPower = v.findViewById(R.id.btnPower);

            // The title field must hold a POWER value for this cast. For example, power_down
            // labels the button with common_power_down in red, while power_up keeps the default
            // color; a value with no case keeps the layout's own text.
            switch ((IPMITypeEnum.POWER) ipmDeviceEntryItem.title) {
                case power_down:
                    btnPower.setText(mContext.getText(R.string.common_power_down));
                    btnPower.setTextColor(mContext.getResources().getColor(R.color.red));
                    break;
                case power_up:
                    btnPower.setText(mContext.getText(R.string.common_power_up));
                    break;
                case power_cycle:
                    btnPower.setText(mContext.getText(R.string.common_power_cycle));
                    btnPower.setTextColor(mContext.getResources().getColor(R.color.red));
                    break;
                case ac_cycle:
                    btnPower.setText(mContext.getText(R.string.common_ac_cycle));
                    btnPower.setTextColor(mContext.getResources().getColor(R.color.red));
                    break;
                case shutdown:
                    btnPower.setText(mContext.getText(R.string.common_graceful_shutdown));
                    break;
                case reset:
                    btnPower.setText(mContext.getText(R.string.common_reset));
                    btnPower.setTextColor(mContext.getResources().getColor(R.color.red));
                    break;
                case cold_reset:
                    btnPower.setText(mContext.getText(R.string.cold_reset));
                    btnPower.setTextColor(mContext.getResources().getColor(R.color.red));
                    break;
                case fan_control:
                    btnPower.setText(mContext.getText(R.string.fan_control));
                    break;
                case blinking_on:
                    btnPower.setText(mContext.getText(R.string.uid_blinking_on));
                    break;
                case blinking_off:
                    btnPower.setText(mContext.getText(R.string.uid_blinking_off));
                    break;
                case boot_control:
                    btnPower.setText(mContext.getText(R.string.boot_control));
                    break;
                case web_view:
                    btnPower.setText(mContext.getText(R.string.web_view));
                    break;
                case intrusion_reset:
                    btnPower.setText(mContext.getText(R.string.intrusion_reset));
                    break;
            }
            // The listener captures this row's entry, so the command sent is the one whose label
            // the button shows.
            btnPower.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.powerCommand((IPMITypeEnum.POWER) ipmDeviceEntryItem.title);
                }
            });

        }

        return v;
    }

    /**
     * Declares a one-method callback that takes a POWER value, the same shape as the call made on
     * the fragment in the click listener.
     */
    public interface powerDevice {
        void powerCommand(IPMITypeEnum.POWER power);
    }
}

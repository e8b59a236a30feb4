/*
 * Builds the rows of a single-choice list of eight fan mode labels. Each row is enabled or
 * disabled by the bit of the capability byte that matches its position. getCount and getItem read
 * the label array made in the constructor, and getView inflates or reuses rows, keeping each text
 * view in a holder stored as the row's tag.
 */
package com.jalnefen.smcipmitool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.jalnefen.smcipmitool.R;

public class IPMIFanAdapter extends BaseAdapter {
    /**
     * Caches the row's text view so that recycled rows skip the findViewById lookup.
     */
    static class ViewHolder {
        CheckedTextView txtView = null;

        ViewHolder(View view) {
            txtView = (CheckedTextView) view.findViewById(android.R.id.text1);
        }
    }

    /**
     * Bit n (0 to 7) flags support for the label at position n; it is set only in the constructor.
     */
    private byte mFanModeCapability;
    private final Context mContext;
    private String[] mFanspeeds;

    public IPMIFanAdapter(Context context, byte fanCapability) {
        mContext = context;
        mFanModeCapability = fanCapability;
        // Array index must match the capability bit tested in getView, so reordering these labels
        // would pair them with the wrong bits.
        mFanspeeds = new String[]{mContext.getString(R.string.fan_standard),
                mContext.getString(R.string.fan_full),
                mContext.getString(R.string.fan_optimal),
                mContext.getString(R.string.fan_pue2_optimal),
                mContext.getString(R.string.fan_heavy_io_speed),
                mContext.getString(R.string.fan_pue3_optimal),
                mContext.getString(R.string.fan_liquid),
                mContext.getString(R.string.fan_smart)};
    }

    @Override
    public int getCount() {
        if (null != mFanspeeds) {
            return mFanspeeds.length;
        }

        return 0;
    }

    @Override
    public String getItem(int position) {
        if (null != mFanspeeds) {
            return mFanspeeds[position];
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The label list is fixed, so its position serves as a stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    android.R.layout.select_dialog_singlechoice, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Recycled rows were created in the branch above, which stored the holder as the tag.
            holder = (ViewHolder) convertView.getTag();
        }

        // Each capability bit marks a supported fan mode; unsupported modes are
        // shown disabled and consume clicks so they cannot be selected.
        if ((mFanModeCapability & (1 << position)) == 0) {
            // Example: with capability 0x05, positions 0 and 2 pass the test, while position 1
            // gives 0x05 & 0x02 == 0 and lands here.
            holder.txtView.setEnabled(false);
            holder.txtView.setClickable(true);
        } else {
            holder.txtView.setEnabled(true);
            holder.txtView.setClickable(false);
        }

        // Text is set on every call, including on recycled rows, so a reused row never keeps a
        // stale label.
        holder.txtView.setText(mFanspeeds[position]);
        return convertView;
    }
}

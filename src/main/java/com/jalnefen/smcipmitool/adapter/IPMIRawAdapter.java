/*
 * Shows text results as single-line list rows, newest first, so the latest entry always sits at
 * the top of the list. Each row uses the platform's one-line item layout, with its text size taken
 * from a dimension resource. The context must be an Activity, because rows are inflated through
 * its layout inflater.
 */
package com.jalnefen.smcipmitool.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;

import java.util.ArrayList;
import java.util.List;

public class IPMIRawAdapter extends BaseAdapter {
    private Context mContext = null;

    private List<String> mIpmiRawCommandRes = null;

    public IPMIRawAdapter(Context context) {
        mContext = context;
        mIpmiRawCommandRes = new ArrayList<>();
    }

    class ViewHolder {
        TextView res = null;

        ViewHolder(View view) {
            res = view.findViewById(android.R.id.text1);
            // getDimension returns a pixel value, so the size is applied in COMPLEX_UNIT_PX to
            // avoid scaling it a second time; this runs once per inflated row.
            res.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.raw_text_size));
        }
    }

    public void addItem(String item) {
        // Inserting at index 0 puts the newest result at position 0, and every older entry moves
        // down by one.
        mIpmiRawCommandRes.add(0, item);
        this.notifyDataSetChanged();
    }

    /**
     * Positions count from the newest entry; the guard only skips an empty list, so an
     * out-of-range position still throws.
     */
    public void removeItem(int position) {
        if (!mIpmiRawCommandRes.isEmpty()) {
            mIpmiRawCommandRes.remove(position);
            this.notifyDataSetChanged();
        }
    }

    public void emptyList() {
        if (!mIpmiRawCommandRes.isEmpty()) {
            mIpmiRawCommandRes.clear();
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (mIpmiRawCommandRes != null)
            return mIpmiRawCommandRes.size();
        else
            return 0;
    }

    @Override
    public String getItem(int position) {
        if (mIpmiRawCommandRes != null)
            return mIpmiRawCommandRes.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            rowView = inflater.inflate(android.R.layout.simple_list_item_1, null);

            holder = new ViewHolder(rowView);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.res.setText(mIpmiRawCommandRes.get(position));

        return rowView;
    }
}

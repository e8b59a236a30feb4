/*
 * Binds a list of IPMITypeMel entries to rows showing id, interface, user, time, source and
 * description, plus a severity icon and text color. Rows are recycled through a ViewHolder kept in
 * each view's tag. For that reason getView first resets the description color and the icon, then
 * applies the styling chosen from the entry's severity.
 */
package com.jalnefen.smcipmitool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeMel;

import java.util.ArrayList;
import java.util.Locale;

public class IPMIMelAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<IPMITypeMel> mIpmiTypeMels;

    /**
     * Besides the row's views, it records the description's original text colors once, at first
     * inflation, so later binds can restore them.
     */
    static class ViewHolder {
        TextView id;
        TextView datetime;
        TextView interf;
        TextView user;
        TextView source;
        TextView desc;
        ImageView assertion;
        /**
         * Taken from the freshly inflated layout, before any severity color has been applied.
         */
        ColorStateList descColors;

        ViewHolder(View view) {
            id = null;
            datetime = null;
            interf = null;
            user = null;
            source = null;
            desc = null;
            assertion = null;

            id = view.findViewById(R.id.txtId);
            datetime = view.findViewById(R.id.txtDatetime);
            interf = view.findViewById(R.id.txtInterface);
            user = view.findViewById(R.id.txtUser);
            source = view.findViewById(R.id.txtSource);
            desc = view.findViewById(R.id.txtDescript);
            assertion = view.findViewById(R.id.imgAssert);
            descColors = desc.getTextColors();
        }
    }

    public IPMIMelAdapter(Context c) {
        mContext = c;
        mIpmiTypeMels = new ArrayList<>();
    }

    public void addItem(IPMITypeMel object) {
        mIpmiTypeMels.add(object);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Only an empty list is skipped; an out-of-range position on a non-empty list still throws
        // from ArrayList.
        if (!mIpmiTypeMels.isEmpty()) {
            mIpmiTypeMels.remove(position);
            notifyDataSetChanged();
        }
    }

    public void emptyList() {
        if (!mIpmiTypeMels.isEmpty()) {
            mIpmiTypeMels.clear();
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return mIpmiTypeMels.size();
    }

    public IPMITypeMel getItem(int position) {
        return mIpmiTypeMels.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v;
        if (convertView == null) {
            v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.mel_ipmi_detail, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        holder.id.setText(mIpmiTypeMels.get(position).getId());
        holder.interf.setText(mIpmiTypeMels.get(position).getInterface());
        holder.user.setText(mIpmiTypeMels.get(position).getUser());
        holder.datetime.setText(mIpmiTypeMels.get(position).getDatetime());
        holder.source.setText(mIpmiTypeMels.get(position).getSource());

        // The reset must come first because a recycled row may still carry the previous entry's
        // black text or status icon; a background resource of 0 clears the icon.
        holder.desc.setTextColor(holder.descColors);
        holder.assertion.setBackgroundResource(0);
        // A null severity keeps the reset defaults: the original text color and no icon.
        if (mIpmiTypeMels.get(position).getSeverity() != null) {
            // Uppercasing with Locale.ROOT makes the match case-insensitive and independent of the
            // device locale. For example, "warning" becomes "WARNING" and gets the yellow icon
            // with black text; any other string matches no case and keeps the defaults.
            switch (mIpmiTypeMels.get(position).getSeverity().toUpperCase(Locale.ROOT)) {
                case "CRITICAL":
                    holder.desc.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    holder.assertion.setBackgroundResource(R.drawable.status_red);
                    break;
                case "WARNING":
                    holder.desc.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    holder.assertion.setBackgroundResource(R.drawable.status_yellow);
                    break;
                // OK runs into the default case, which only breaks, so the row ends with the green
                // icon and black text.
                case "OK":
                    holder.desc.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    holder.assertion.setBackgroundResource(R.drawable.status_green);
                default:
                    break;
            }
        }
        // The description text is set after the styling, and it is set for every severity.
        holder.desc.setText(mIpmiTypeMels.get(position).getDescription());

        return v;
    }
}

/*
 * Backs a list of ACPI report rows, one per IPMITypeAcpi, each showing its ACPI text, its IP and
 * an on/off icon chosen from the chassis status. Each mutator that changes the list calls
 * notifyDataSetChanged so the list redraws. Tapping a row opens IPMIFunctionListActivity for that
 * row's IP and RMCP plus port, passing along the group name read once from the host activity's
 * action bar title when the adapter was built.
 */
package com.jalnefen.smcipmitool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnefen.smcipmitool.IPMIFunctionListActivity;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeAcpi;

import java.util.ArrayList;
import java.util.List;

public class IPMIAcpiReportAdapter extends BaseAdapter {

    /**
     * Must be an Activity with an action bar: the constructor, getView and the click handler all
     * cast it to Activity.
     */
    private Context mContext;
    private List<IPMITypeAcpi> mIpmiTypeAcpis;
    /**
     * Snapshot of the action bar title at construction, so a later title change does not reach the
     * rows; a null title becomes the empty string.
     */
    private String mGroupName;

    public IPMIAcpiReportAdapter(Context context) {
        mContext = context;
        mIpmiTypeAcpis = new ArrayList<>();
        if (((Activity) mContext).getActionBar().getTitle() != null)
            mGroupName = ((Activity) mContext).getActionBar().getTitle().toString();
        else
            mGroupName = "";
    }

    public void addItem(IPMITypeAcpi item) {
        mIpmiTypeAcpis.add(item);
        notifyDataSetChanged();
    }

    /**
     * On an empty list nothing happens; otherwise position must be in range or List.remove throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        if (!mIpmiTypeAcpis.isEmpty()) {
            mIpmiTypeAcpis.remove(position);
            notifyDataSetChanged();
        }
    }

    public void emptyList() {
        if (!mIpmiTypeAcpis.isEmpty()) {
            mIpmiTypeAcpis.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (mIpmiTypeAcpis != null)
            return mIpmiTypeAcpis.size();
        else
            return 0;
    }

    @Override
    public IPMITypeAcpi getItem(int position) {
        if (mIpmiTypeAcpis != null)
            return mIpmiTypeAcpis.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable key, so the position itself serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a layout is inflated only when no old view is offered, and its child
        // views are cached in a ViewHolder on the view's tag.
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.acpi_ipmi_detail, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.acpi.setText(mIpmiTypeAcpis.get(position).getAcpi());
        holder.ip.setText(mIpmiTypeAcpis.get(position).getIP());
        // Colours are set on every bind so a recycled row always shows black text.
        holder.acpi.setTextColor(mContext.getResources().getColor(R.color.black));
        holder.ip.setTextColor(mContext.getResources().getColor(R.color.black));
        if (mIpmiTypeAcpis.get(position).getChassisStatus())
            holder.status.setBackgroundResource(R.drawable.system_on);
        else
            holder.status.setBackgroundResource(R.drawable.system_off);

        // The listener is replaced on each bind so a recycled row opens the item at its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, IPMIFunctionListActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing IPMIFunctionListActivity in the task
                // and drops activities above it instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ip", getItem(position).getIP());
                intent.putExtra("rmcp plus port", getItem(position).getPort());
                intent.putExtra("group name", mGroupName);
                mContext.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * Caches the three child views of one row so getView avoids findViewById on every bind.
     */
    class ViewHolder {
        TextView ip = null;
        TextView acpi = null;
        ImageView status = null;

        ViewHolder(View row) {
            this.ip = (TextView) row.findViewById(R.id.txtIP);
            this.status = (ImageView) row.findViewById(R.id.imgACPIStatus);
            this.acpi = (TextView) row.findViewById(R.id.txtAcpi);
        }
    }// end of viewHolder

}

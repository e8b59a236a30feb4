/*
 * Lists the nodes of a multi-node chassis, one IPMITypeTwinPro each. A node that exists shows its
 * IP, id, power, current, temperatures and a power on/off icon; any other node is a greyed row
 * with only IP and id. Tapping an existing node opens a dialog with a three-column grid of BMC
 * functions, filtered by the node's HDD, NVMe and KVM flags. Picking a function builds an intent
 * from the user, password and ports given to the constructor plus the node's IP, and starts either
 * the KVM screen or the generic function view. Nodes are added one at a time with addItem and
 * removed with emptyList, and both notify the list.
 */
package com.jalnefen.smcipmitool.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnefen.smcipmitool.IPMIFunctionViewActivity;
import com.jalnefen.smcipmitool.IPMIKvmActivity;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeEnum;
import com.jalnefen.smcipmitool.type.IPMITypeTwinPro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPMITwinProAdapter extends BaseAdapter {
	private final String PREFIX = "[IPMITwinProAdapter]";

	private final Context mContext;
	private final Resources mRes;
	/**
	 * User, password and ports are fixed at construction and copied into every intent that
	 * startFunction builds; mBMCPort is sent only to the KVM screen, as the "kvm port" extra.
	 */
	private String mUser; 
	private String mPW; 
	private String mPort;
	private String mBMCPort;
	
	private ArrayList<IPMITypeTwinPro> mTwinList;
	
	public IPMITwinProAdapter(Context context, String user, String pw, String port, String bmcport) {
		mContext = context;
		mRes = mContext.getResources();
		mTwinList = new ArrayList<IPMITypeTwinPro>();
		mUser = user;
		mPW = pw;
		mPort = port;
		mBMCPort = bmcport;
	}

	public void addItem(IPMITypeTwinPro twin) {
		mTwinList.add(twin);
		notifyDataSetChanged();
	}

	/**
	 * Notifies only when something was removed, so an already empty list is not redrawn.
	 */
	public void emptyList() {
		if (!mTwinList.isEmpty()) {
			mTwinList.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mTwinList != null ? mTwinList.size() : 0;
	}

	@Override
	public IPMITypeTwinPro getItem(int position) {
		return mTwinList != null ? mTwinList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Binds one node row: an existing node gets every field filled and a click handler, an absent
     * one gets only IP and id with the handler removed, and changeStyle then sets visibility and
     * colour to match.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.twin_detail, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder)convertView.getTag();
        }

		// getExist picks the branch below and is passed on to changeStyle, so content and styling
		// always follow the same flag.
		boolean enable = mTwinList.get(position).getExist();
			
		if(mTwinList != null) {
			if (enable) {
				viewHolder.ip.setText(mTwinList.get(position).getIP());
				// IPv6 text is blanked on every bind, which makes changeStyle hide that line and
				// stops a recycled row from showing an older address.
				viewHolder.ipv6.setText("");
				viewHolder.id.setText(mTwinList.get(position).getID());
				viewHolder.watt.setText(mTwinList.get(position).getWatt());
				viewHolder.current.setText(mTwinList.get(position).getCurrent());
				viewHolder.cpu1Temp.setText(mRes.getString(R.string.twin_pro_cpu1)+" ("+mTwinList.get(position).getCPU1Temp()+")");
				viewHolder.cpu2Temp.setText(mRes.getString(R.string.twin_pro_cpu2)+" ("+mTwinList.get(position).getCPU2Temp()+")");
				viewHolder.sysTemp.setText(mRes.getString(R.string.common_system)+" ("+mTwinList.get(position).getSysTemp()+")");

				boolean powerstatus = mTwinList.get(position).getPowerStatus();
				// The power icon is set only when the IP text differs from the localized
				// not-available string; otherwise the icon is left as it is.
				if (!viewHolder.ip.getText().equals(mRes.getString(R.string.common_not_available))) {
					if(powerstatus) {
						viewHolder.imgACPI.setBackgroundResource(R.drawable.system_on);
					} else {
						viewHolder.imgACPI.setBackgroundResource(R.drawable.system_off);
					}				
				}

				viewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showBMCFunctionGridView(mTwinList.get(position));
					}
				});				
			} else {
				viewHolder.ip.setText(mTwinList.get(position).getIP());
				viewHolder.id.setText(mTwinList.get(position).getID());				
				// Removing the listener keeps a recycled row from opening the function dialog for
				// an absent node.
				viewHolder.detailLayout.setOnClickListener(null);
			}

			changeStyle(viewHolder, enable);
		}
		
    	return convertView;
    }
    
  /**
   * Holds the row's views, looked up once per inflated row and reused through the view tag.
   */
  class ViewHolder {
		TextView ip;
		TextView ipv6;
		TextView id;
		TextView watt;
		TextView current;
		TextView cpu1Temp;
		TextView cpu2Temp;
		TextView sysTemp;
		ImageView imgACPI;
		RelativeLayout detailLayout;
		
		ViewHolder(View view) {
			ip = null;
			ipv6 = null;
			id = null;
			watt = null;
			current = null;
			cpu1Temp = null;
			cpu2Temp = null;
			sysTemp = null;
			imgACPI = null;
			detailLayout = null;
			
			id = (TextView) view.findViewById(R.id.txtNodeId);
			watt = (TextView) view.findViewById(R.id.txtWatt);
			ip = (TextView) view.findViewById(R.id.txtIP);
			ipv6 = (TextView) view.findViewById(R.id.txtIPv6);
			current = (TextView) view.findViewById(R.id.txtCurrent);
			cpu1Temp = (TextView) view.findViewById(R.id.txtCPU1Temp);
			cpu2Temp = (TextView) view.findViewById(R.id.txtCPU2Temp);
			sysTemp = (TextView) view.findViewById(R.id.txtSysTemp);
			imgACPI = (ImageView) view.findViewById(R.id.imgACPIStatus);
			detailLayout = (RelativeLayout) view.findViewById(R.id.detail_relativeLayout);
		}
	}

	/**
	 * Existing nodes get visible fields in black, with the IPv6 line hidden whenever its text is
	 * empty; absent nodes get hidden fields, gray text and no power icon.
	 */
	private void changeStyle(ViewHolder viewHolder, boolean enable) {
		if (viewHolder == null) return;
		if (enable) {
			viewHolder.watt.setVisibility(View.VISIBLE);
			viewHolder.current.setVisibility(View.VISIBLE);
			viewHolder.cpu1Temp.setVisibility(View.VISIBLE);
			viewHolder.cpu2Temp.setVisibility(View.VISIBLE);
			viewHolder.sysTemp.setVisibility(View.VISIBLE);
			if (viewHolder.ipv6.getText().length() == 0) {
				viewHolder.ipv6.setVisibility(View.GONE);
			} else {
				viewHolder.ipv6.setVisibility(View.VISIBLE);
			}
						
			viewHolder.ip.setTextColor(mContext.getResources().getColor(R.color.black));
			viewHolder.ipv6.setTextColor(mContext.getResources().getColor(R.color.black));	
			viewHolder.watt.setTextColor(mContext.getResources().getColor(R.color.black));
			viewHolder.current.setTextColor(mContext.getResources().getColor(R.color.black));
			viewHolder.cpu1Temp.setTextColor(mContext.getResources().getColor(R.color.black));
			viewHolder.cpu2Temp.setTextColor(mContext.getResources().getColor(R.color.black));
			viewHolder.sysTemp.setTextColor(mContext.getResources().getColor(R.color.black));
		} else {
			// INVISIBLE keeps the space these fields take, so an absent node's row keeps the same
			// height as a present one, while GONE on ipv6 removes that line entirely.
			viewHolder.watt.setVisibility(View.INVISIBLE);
			viewHolder.current.setVisibility(View.INVISIBLE);
			viewHolder.cpu1Temp.setVisibility(View.INVISIBLE);
			viewHolder.cpu2Temp.setVisibility(View.INVISIBLE);
			viewHolder.sysTemp.setVisibility(View.INVISIBLE);
			viewHolder.ipv6.setVisibility(View.GONE);
			
			viewHolder.ip.setTextColor(mContext.getResources().getColor(R.color.gray));
			viewHolder.ipv6.setTextColor(mContext.getResources().getColor(R.color.gray));	
			viewHolder.watt.setTextColor(mContext.getResources().getColor(R.color.gray));
			viewHolder.current.setTextColor(mContext.getResources().getColor(R.color.gray));
			viewHolder.cpu1Temp.setTextColor(mContext.getResources().getColor(R.color.gray));
			viewHolder.cpu2Temp.setTextColor(mContext.getResources().getColor(R.color.gray));
			viewHolder.sysTemp.setTextColor(mContext.getResources().getColor(R.color.gray));
			viewHolder.imgACPI.setBackgroundResource(0);
		}
	}

	/**
	 * The two arrays are parallel: index i pairs icon imagesIds[i] with label names[i], so an
	 * entry added to one needs its match at the same index in the other.
	 */
	private void showBMCFunctionGridView(final IPMITypeTwinPro twin) {
		final int[] imagesIds = new int[] {
			R.drawable.health_check,
	        R.drawable.sdr,
	        R.drawable.sel,
	        R.drawable.ipm_device,
	        R.drawable.power_supply,
	        R.drawable.hdd_info,
			R.drawable.nvme,
	        R.drawable.network,
	        R.drawable.fru,
	        R.drawable.raw_data,
	        R.drawable.user,
			R.drawable.kvm_console
		};

		final String[] names = new String[] {
			mContext.getString(R.string.common_health_check),
			mContext.getString(R.string.common_sensors),
			mContext.getString(R.string.common_event_log),
			mContext.getString(R.string.common_ipm_device),
			mContext.getString(R.string.common_power_supply),
			mContext.getString(R.string.common_hdd_info),
			mContext.getString(R.string.common_nvme),
			mContext.getString(R.string.common_lan_setting),
			mContext.getString(R.string.common_fru),
			mContext.getString(R.string.common_raw_command),
			mContext.getString(R.string.common_user),
			mContext.getString(R.string.kvm_console)
		};

        /* Regenerate the data and add it to the adapter */
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // HDD, NVMe and KVM entries are added only when the node reports that capability, and all
        // other entries always are; a node with none of the three shows 12 - 3 = 9 tiles, three
        // rows of three.
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
			// Entries are recognised by their localized label text, which is also what the click
			// handler passes to startFunction.
			if (names[i].equals(mContext.getString(R.string.common_hdd_info))) {
				if (twin.getHdd()) {
					item.put("image", imagesIds[i]);
					item.put("text", names[i]);
					list.add(item);
				}
			} else if(names[i].equals(mContext.getString(R.string.kvm_console))) {
				if (twin.getKvm()) {
					item.put("image", imagesIds[i]);
					item.put("text", names[i]);
					list.add(item);
				}
			} else if (names[i].equals(mContext.getString(R.string.common_nvme))) {
				if (twin.getNVMe()) {
					item.put("image", imagesIds[i]);
					item.put("text", names[i]);
					list.add(item);
				}
			} else {
				item.put("image", imagesIds[i]);
				item.put("text", names[i]);
				list.add(item);
			}
        }

        // SimpleAdapter binds each item's "image" and "text" keys to the image and text views of
        // the grid item layout.
        final SimpleAdapter adapter = new SimpleAdapter(mContext, list, R.layout.bmc_grid_item,
        	new String[] { "image", "text" }, new int[] { R.id.image, R.id.text });

        View bmcFunctionGridView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.bmc_function_grid_view, null);
        GridView grid = (GridView) bmcFunctionGridView.findViewById(R.id.main_page_gridview);

        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /* Get the content of the clicked item */
				Map<String, Object> item = (Map<String, Object>) adapter.getItem(position);
				String text = item.get("text").toString();
				// The IP is trimmed before it becomes the intent's "ip" extra.
				startFunction(text, twin.getIP().trim());
			}
		});

        // The title joins the formatted node name for the node's id with " - " and its IP, and
        // Cancel has no listener, so it only closes the dialog.
        new AlertDialog.Builder(mContext)
      		.setView(bmcFunctionGridView)
      		.setTitle(mContext.getString(R.string.node_name, twin.getID()) + " - " + twin.getIP())
      		.setNegativeButton(android.R.string.cancel, null)
      		.create().show();
	}

	/**
	 * Maps a tile label back to its target: the KVM label goes to the KVM screen with the BMC
	 * port, and each other known label goes to the function view with a title, a command from
	 * IPMITypeEnum.COMMAND and an icon. A label that matches no branch still starts the function
	 * view, carrying only the ip, user, password and port extras.
	 */
	private void startFunction(String text, String ip) {
		Intent intent = new Intent();
		intent.putExtra("ip", ip);
		intent.putExtra("password", mPW);
		intent.putExtra("user", mUser);
		intent.putExtra("rmcp plus port", mPort);
		if (text.equals(mContext.getString(R.string.kvm_console))) {
			intent.setClass(mContext, IPMIKvmActivity.class);
			intent.putExtra("IPMIFunctionImage", R.drawable.kvm_console);
			intent.putExtra("kvm port", mBMCPort);
		} else {
			intent.setClass(mContext, IPMIFunctionViewActivity.class);
			if (text.equals(mContext.getString(R.string.common_sensors))) {
				intent.putExtra("IPMIFunctionTitle", mContext.getString(R.string.common_sensors));
				intent.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.sensors);
				intent.putExtra("IPMIFunctionImage", R.drawable.sdr);
			} else if (text.equals(mContext.getString(R.string.common_event_log))) {
				intent.putExtra("IPMIFunctionTitle", mContext.getString(R.string.common_event_log));
				intent.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.event_log);
				intent.putExtra("IPMIFunctionImage", R.drawable.sel);
			} else if(text.equals(mContext.getString(R.string.common_ipm_device))) {
				intent.putExtra("IPMIFunctionTitle", mContext.getString(R.string.common_ipm_device));
				intent.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.ipm_device);
				intent.putExtra("IPMIFunctionImage", R.drawable.ipm_device);
			} else if(text.equals(mContext.getString(R.string.common_power_supply))) {
				intent.putExtra("IPMIFunctionTitle", mContext.getString(R.string.common_power_supply));
				intent.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.power_supply);
				intent.putExtra("IPMIFunctionImage", R.drawable.power_supply);
			} else if(text.equals(mContext.getString(R.string.common_hdd_info))) {
				intent.putExtra("IPMIFunctionTitle", mContext.getString(R.string.common_hdd_info));
				intent.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.hdd_info);
				intent.putExtra("IPMIFunctionImage", R.drawable.hdd_info);
			} else if(text.equals(mContext.getString(R.string.common_lan_setting))) {
				intent.putExtra("IPMIFunctionTitle", mContext.getString(R.string.common_lan_setting));
				intent.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.lan_setting);
				intent.putExtra("IPMIFunctionImage", R.drawable.network);
			} else if(text.equals(mContext.getString(R.string.common_fru))) {
				intent.putExtra("IPMIFunctionTitle", mContext.getString(R.string.common_fru));
				intent.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.fru);
				intent.putExtra("IPMIFunctionImage", R.drawable.fru);
			} else if(text.equals(mContext.getString(R.string.common_raw_command))) {
				intent.putExtra("IPMIFunctionTitle", mContext.getString(R.string.common_raw_command));
				intent.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.raw_command);
				intent.putExtra("IPMIFunctionImage", R.drawable.raw_data);
			} else if(text.equals(mContext.getString(R.string.common_user))) {
				intent.putExtra("IPMIFunctionTitle", mContext.getString(R.string.common_user));
				intent.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.user);
				intent.putExtra("IPMIFunctionImage", R.drawable.user);
			} else if(text.equals(mContext.getString(R.string.common_health_check))) {
				intent.putExtra("IPMIFunctionTitle", mContext.getString(R.string.common_health_check));
				intent.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.health_check);
				intent.putExtra("IPMIFunctionImage", R.drawable.health_check);
			} else if (text.equals(mContext.getString(R.string.common_nvme))) {
				intent.putExtra("IPMIFunctionTitle", mContext.getString(R.string.common_nvme));
				intent.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.nvme);
				intent.putExtra("IPMIFunctionImage", R.drawable.nvme);
			}
		}

		// NEW_TASK lets startActivity succeed even when the stored Context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}

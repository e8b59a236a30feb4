/*
 * Backs a list of BMC units: mIpList holds the rows on screen, mCheckList holds each row's check
 * and existence state at the same index, mOriginalList keeps the full unfiltered order, and
 * mHashMap holds the latest status prompt for each IP. getView draws each row from these and wires
 * its clicks to the fragment in mObject, whose simple class name decides which actions apply. The
 * filter rebuilds the shown rows from mOriginalList, and the drop listener reorders both lists in
 * step. updateBMC opens an edit dialog whose hostname lookups run on worker threads and come back
 * through mHandler.
 */
package com.jalnefen.smcipmitool.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnefen.smcipmitool.IPMIFunctionListActivity;
import com.jalnefen.smcipmitool.IPMIGroupActivity;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.fragment.IPMISearchFragment;
import com.jalnefen.smcipmitool.type.IPMITypeBmcUnit;
import com.jalnefen.smcipmitool.type.IPMITypeStatusPrompt;
import com.jalnefen.smcipmitool.util.IPMIDnsJava;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.jalnefen.smcipmitool.util.IPMITouchInterceptor;
import com.velvera.ipmi.text.SuperBladeTool;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

public class IPMIIpAdapter extends BaseAdapter implements Filterable {
	/**
	 * Message codes handled by mHandler: HOSTNAME_TO_IP carries a resolved address and
	 * INVALID_HOSTNAME reports a failed lookup; HOST_NAME is the bundle key for the two-element
	 * array of address, then name.
	 */
	private static final int HOSTNAME_TO_IP = 0;
	private static final String HOST_NAME = "hostname";
	private static final int INVALID_HOSTNAME = 1;
	private final Context mContext;
	private String mGroupName;
	private IPMISearchFragment mObject;
	private ArrayList<IPMITypeBmcUnit> mIpList;
	private ArrayList<IPMITypeBmcUnit> mOriginalList;
	private HashMap<String, IPMITypeStatusPrompt> mHashMap; // status prompt
															// of each bmc,
															// keyed by IP
	private IPMIBMCUnitFilter mIpmiBmcUnitFilter;
	/**
	 * Refers to this adapter so the drop listener can refresh the list.
	 */
	private IPMIIpAdapter mAdapter;
	/**
	 * Kept index for index with mIpList; every add, set, clear and move on one is done on the
	 * other, because getView and the click handlers read both by the same position.
	 */
	private ArrayList<listChecked> mCheckList;
	/**
	 * Set by every filter run, including an empty query, and cleared only by closeFilter; while
	 * set, a drop maps shown positions back into mOriginalList by equality instead of using them
	 * directly.
	 */
	private boolean mbFilter = false;
	/**
	 * The update dialog's content view, inflated anew on each updateBMC call; mHandler writes
	 * lookup results into whichever dialog view was inflated last.
	 */
	View mUpdateView;
	/**
	 * Set when OK is pressed with DNS ticked but an empty alias; the dismiss listener in updateBMC
	 * then shows the dialog again and clears the flag.
	 */
	private boolean isError;
	/**
	 * Index in mOriginalList of the last unit whose IP matched, recorded when an edit keeps the IP
	 * unchanged.
	 */
	private int mOriginalPosition;
	private String dnsIp;
	private final String PREFIX = "[IPMIIpAdapter]";

	// Receives the result of the hostname lookup done by a working thread
	// and fills it into the update dialog.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Built with the no-argument constructor, so messages run on the looper of the thread
			// that created the adapter; this lets the background lookups in updateBMC hand their
			// results back to the dialog views.
			IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
			switch (msg.what) {
			case HOSTNAME_TO_IP:
				if (msg.getData() != null) {
					// Index 0 is the resolved address and index 1 the name that was looked up, in
					// the order the senders in updateBMC pack them.
					String ip = msg.getData().getStringArray(HOST_NAME)[0];
					String mAlias = msg.getData().getStringArray(HOST_NAME)[1];
					EditText editIp = (EditText) mUpdateView
							.findViewById(R.id.txtNewIP);
					EditText editAlias = (EditText) mUpdateView
							.findViewById(R.id.txtNewAlias);
					CheckBox chk_dns = (CheckBox) mUpdateView
							.findViewById(R.id.chk_refresh_ip_by_dns);
					editIp.setText(ip);
					editIp.setEnabled(false);
					editAlias.setText(mAlias);
					// Ticking the box here calls its change listener again when it was unticked,
					// which starts a lookup of the alias captured when the dialog opened.
					chk_dns.setChecked(true);
					editAlias.setHint(R.string.hostname_hint);
					mUpdateView.refreshDrawableState();
				} else {
					Toast.makeText(mContext, R.string.unknown_hostname,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case INVALID_HOSTNAME:
				Toast.makeText(mContext, R.string.unknown_hostname,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Per-row state beside each BMC unit: checked mirrors the row's check box, ip is the unit's
	 * address when the entry was made, and bExist is copied from the status prompt each time the
	 * row is drawn and gates item clicks.
	 */
	private class listChecked {
		boolean checked;
		String ip;
		boolean bExist = false;
	}

	// CallBack function
	public interface checkCallBack {
		/**
		 * The adapter calls methods with these names on mObject: isChecked after check changes and
		 * edits, updateBMC with the dialog's values, getFilterResult after every filter pass, and
		 * switchBMCDevice from the drop icon outside the search screen.
		 */
		void isChecked();

		void updateBMC(IPMITypeBmcUnit updateBmcUnit, String alias, String ip,
				String port, boolean mbIsDNS);

		void getFilterResult();

		void switchBMCDevice(IPMITypeBmcUnit selectBmcUnit);
	}

	// constructor
	public IPMIIpAdapter(Context context, IPMISearchFragment ipmiObject) {
		// The context must be an Activity with an action bar; its title becomes the default group
		// name sent with item clicks, or an empty string when there is no title.
		mContext = context;
		if (((Activity) context).getActionBar().getTitle() != null)
			mGroupName = ((Activity) context).getActionBar().getTitle()
					.toString();
		else
			mGroupName = "";
		mObject = ipmiObject;
		mAdapter = this;
		mIpList = new ArrayList<IPMITypeBmcUnit>();
		mCheckList = new ArrayList<listChecked>();
		mbFilter = false;
		mHashMap = new HashMap<String, IPMITypeStatusPrompt>();
		isError = false;
	}

	/**
	 * Copies the references into a new list, so later changes to the caller's list do not reorder
	 * this one; a null argument leaves any earlier list in place.
	 */
	public void setOriginalList(ArrayList<IPMITypeBmcUnit> itemList) {
		if (itemList != null) {
			mOriginalList = new ArrayList<IPMITypeBmcUnit>();
			mOriginalList.addAll(itemList);
		}
	}

	/**
	 * Each new row starts unchecked and with bExist false, so it ignores item clicks until getView
	 * has seen a prompt marking it as existing.
	 */
	public void addItem(IPMITypeBmcUnit newItem) {
		mIpList.add(newItem);
		listChecked list = new listChecked();
		list.checked = false;
		list.ip = newItem.getIP();
		mCheckList.add(list);
		notifyDataSetChanged();
	}

	/**
	 * Replacing a row also replaces its check entry, so an edited row loses its check mark and its
	 * bExist flag until it is drawn again.
	 */
	public void updateItem(IPMITypeBmcUnit updateItem, int position) {
		mIpList.set(position, updateItem);
		listChecked list = new listChecked();
		list.checked = false;
		list.ip = updateItem.getIP();
		mCheckList.set(position, list);
		notifyDataSetChanged();
	}

	/**
	 * A later prompt for the same IP replaces the earlier one; getView and the filter look prompts
	 * up by the unit's current IP.
	 */
	public void addPromptItem(IPMITypeStatusPrompt itemStatusPrompt) {
		mHashMap.put(itemStatusPrompt.getIP(), itemStatusPrompt);
	}

	public IPMITypeStatusPrompt getPromptItem(String ip) {
		return mHashMap.get(ip);
	}

	/**
	 * Clears the shown rows and their check entries but keeps mOriginalList and the prompts; an
	 * already empty list is left alone without a redraw.
	 */
	public void emptyList() {
		if (!mIpList.isEmpty()) {
			mIpList.clear();
			mCheckList.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Does the same as emptyList; publishResults calls it before adding the filtered rows back.
	 */
	private void resetList() {
		if (!mIpList.isEmpty()) {
			mIpList.clear();
			mCheckList.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Only clears the flag; the shown rows stay as the last filter left them.
	 */
	public void closeFilter() {
		mbFilter = false;
	}

	/**
	 * The index must be a shown position; an index outside mCheckList throws.
	 */
	public void setChecked(int index, boolean checked) {
		if (mCheckList != null)
			mCheckList.get(index).checked = checked;
	}

	public boolean getChecked(int position) {
		if (mCheckList != null)
			return mCheckList.get(position).checked;
		else
			return false;
	}

	@Override
	public int getCount() {
		if (mIpList != null)
			return mIpList.size();
		else
			return 0;
	}

	@Override
	public IPMITypeBmcUnit getItem(int index) {
		if (mIpList != null)
			return mIpList.get(index);
		else
			return null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Returns the adapter's own full list, not a copy, so reorders from drag and drop are visible
	 * to the caller; null until setOriginalList has been given a list.
	 */
	public ArrayList<IPMITypeBmcUnit> getItems() {
		if (mOriginalList != null)
			return mOriginalList;
		else
			return null;
	}

	/**
	 * Caches one row's views on the row's tag so recycled rows skip the view lookups.
	 */
	class ViewHolder {
		TextView ip = null;
		TextView alias = null;
		TextView mbName = null;
		TextView fwVer = null;
		TextView watt = null;
		TextView acpi = null;
		TextView twin = null;
		CheckBox checkBox = null;
		ImageView imgACPI = null;
		ImageView imgDrop = null;
		ImageView imgGrab = null;
		RelativeLayout relativeLayout = null;
		IPMITypeStatusPrompt prompt = null;

		ViewHolder(View view) {
			ip = (TextView) view.findViewById(R.id.txtIp);
			alias = (TextView) view.findViewById(R.id.txtAlias);
			fwVer = (TextView) view.findViewById(R.id.txtFwVer);
			watt = (TextView) view.findViewById(R.id.txtWatt);
			acpi = (TextView) view.findViewById(R.id.txtAcpi);
			mbName = (TextView) view.findViewById(R.id.txtMbName);
			twin = (TextView) view.findViewById(R.id.txtTwin);
			checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			imgACPI = (ImageView) view.findViewById(R.id.imgACPIStatus);
			imgDrop = (ImageView) view.findViewById(R.id.imgDrop);
			imgGrab = (ImageView) view.findViewById(R.id.imgGrab);
			relativeLayout = (RelativeLayout) view
					.findViewById(R.id.relativeLayout);
			prompt = new IPMITypeStatusPrompt();
			// On the single-device screen the check box is hidden and shrunk to 15 by 15 pixels
			// and the drop icon is shown; there, a tap on the icon goes to switchBMCDevice.
			if (mObject != null
					&& mObject.getClass().getSimpleName()
							.equals("IPMIDeviceSingleFragment")) {
				checkBox.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						15, 15);
				checkBox.setLayoutParams(params);
				imgDrop.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View viewRow = null;
		ViewHolder viewHolder = null;

		// A null convertView means no recycled row is available, so one is inflated and its holder
		// stored on it; otherwise the holder saved on the recycled row is reused and the fields
		// below are set again.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) mContext)
					.getLayoutInflater();
			viewRow = inflater.inflate(R.layout.search_ipmi_detail, null);
			viewHolder = new ViewHolder(viewRow);
			viewRow.setTag(viewHolder);
		} else {
			viewRow = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (mbGrab) {
			viewHolder.imgGrab.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgGrab.setVisibility(View.GONE);
		}

		// get IP
		String alias = mIpList.get(position).getAlias();
		final String port = mIpList.get(position).getPort();
		final boolean rakp = mIpList.get(position).isRAKP();
		final String intentIp = mIpList.get(position).getIP();

		if (alias != null && !alias.isEmpty()) {
			viewHolder.alias.setVisibility(View.VISIBLE);
			viewHolder.ip.setText("(" + intentIp + ")");
			viewHolder.alias.setText(alias);
		} else {
			viewHolder.alias.setVisibility(View.GONE);
			viewHolder.alias.setText("");
			viewHolder.ip.setText(intentIp);
		}

		// Three states: with no prompts at all, or none for this IP, the row shows the loading
		// text in grey; otherwise the prompt says whether the unit exists and supplies the
		// details.
		if (mHashMap != null && mHashMap.size() > 0) {
			viewHolder.prompt = mHashMap.get(intentIp);
			if (viewHolder.prompt != null) {
				boolean chassisInstance = viewHolder.prompt.getChassisStatus();
				boolean ipStatus = viewHolder.prompt.getOnline();
				boolean ipExist = viewHolder.prompt.getExist();
				boolean MultiNode = viewHolder.prompt.isTwin();
				final listChecked list = mCheckList.get(position);
				// Recorded here because the item click handler has no prompt of its own and checks
				// this flag before opening the device.
				list.bExist = ipExist;
				// style
				changeStyle(viewHolder, ipExist);

				// Show item status in IP
				if (mObject.getClass().getSimpleName()
						.equals("IPMIDeviceSearchFragment")) {
					// On the search screen the IP colour is set after changeStyle and overrides
					// it: black with the drop icon for a unit already added, blue with the icon
					// hidden for a new one.
					if (mIpList.get(position).isAdded) {
						viewHolder.ip.setTextColor(mContext.getResources()
								.getColor(R.color.black));
						viewHolder.imgDrop.setVisibility(View.VISIBLE);
					} else {
						viewHolder.ip.setTextColor(mContext.getResources()
								.getColor(R.color.blue));
						viewHolder.imgDrop.setVisibility(View.INVISIBLE);
					}
				}

				// Existing and online fills model, ACPI text, firmware and power from the prompt
				// and picks the power icon by chassis state; existing but offline shows the
				// unknown status text and clears the rest; not existing shows unavailable.
				if (ipExist) {
					if (ipStatus) {
						String mbName = viewHolder.prompt.getMbName();
						String acpiStatus = viewHolder.prompt.getACPI();
						String fwVer = viewHolder.prompt.getFwVer();
						String mPowerW = viewHolder.prompt.getPowerW();

						if (chassisInstance == true) {
							viewHolder.imgACPI
									.setBackgroundResource(R.drawable.system_on);
						} else {
							viewHolder.imgACPI
									.setBackgroundResource(R.drawable.system_off);
						}

						if (mbName != null) {
							viewHolder.mbName.setText(mbName);
						}

						if (acpiStatus != null) {
							viewHolder.acpi.setText(acpiStatus);
						}

						if (fwVer != null) {
							fwVer = " " + fwVer;
							viewHolder.fwVer.setText(fwVer);
						}

						if (mPowerW != null) {
							viewHolder.watt.setText(mPowerW);
						}
					} else {
						viewHolder.mbName.setText(mContext
								.getText(R.string.common_unknow_status));
						viewHolder.acpi.setText("");
						viewHolder.fwVer.setText("");
						viewHolder.watt.setText("");
						viewHolder.imgACPI.setBackgroundResource(0);
					}

					// The multi-node label appears only for existing units; the other branches
					// hide it.
					if (MultiNode == true) {
						viewHolder.twin.setVisibility(View.VISIBLE);
						viewHolder.twin.setText(mContext
								.getText(R.string.common_multi_node));
					} else {
						viewHolder.twin.setVisibility(View.GONE);
						viewHolder.twin.setText("");
					}
				} else {
					viewHolder.mbName.setText(mContext
							.getText(R.string.common_unavailable));
					viewHolder.acpi.setText("");
					viewHolder.fwVer.setText("");
					viewHolder.watt.setText("");
					viewHolder.twin.setText("");
					viewHolder.imgACPI.setBackgroundResource(0);
					viewHolder.twin.setVisibility(View.GONE);
				}
			} else {
				changeStyle(viewHolder, false);
				viewHolder.mbName
						.setText(mContext.getText(R.string.common_loading));
				viewHolder.acpi.setText("");
				viewHolder.fwVer.setText("");
				viewHolder.watt.setText("");
				viewHolder.twin.setText("");
				viewHolder.imgACPI.setBackgroundResource(0);
				viewHolder.twin.setVisibility(View.GONE);
			}
		} else {
			changeStyle(viewHolder, false);
			viewHolder.mbName.setText(mContext.getText(R.string.common_loading));
		}

		// The box is set from mCheckList on every bind because the view may be recycled from
		// another row; a click listener is used rather than a checked-change listener, so this
		// programmatic set does not call back into the fragment.
		viewHolder.checkBox.setChecked(mCheckList.get(position).checked);

		// CheckBox listener
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the new state by position, then lets the fragment react to the changed
				// selection.
				setChecked(position, ((CheckBox) v).isChecked());
				mObject.isChecked();
			}
		});

		// Item click listener
		viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In below situations don't do anything :
				// 1. IPMIDeviceSingleFragment
				// 2. the BMC does not exist
				if (mObject.getClass().getSimpleName()
						.equals("IPMIDeviceSingleFragment")) {
					return;
				}

				// bExist is true only after getView found a prompt marking this unit as existing.
				if (!mCheckList.get(position).bExist) {
					return;
				}

				boolean isNewBMC = false;
				// On the search screen the group name is chosen per unit: a unit not yet added
				// uses its own IP and gets bmc added set to false, an added unit uses the first of
				// its groups. Other screens send the field as it stands, which starts as the
				// action bar title.
				if (mObject.getClass().getSimpleName()
						.equals("IPMIDeviceSearchFragment")) {
					if (!mIpList.get(position).isAdded) {
						mGroupName = intentIp;
						isNewBMC = true;
					} else {
						mGroupName = (String) mIpList.get(position)
								.getAddedGroup().get(0);
						isNewBMC = false;
					}
				}

				// The extras carry what the function list needs to reach the BMC: address, RMCP+
				// port, whether RAKP is used and the group name; the bmc added extra is put only
				// for new units.
				Intent intent = new Intent(mContext,
						IPMIFunctionListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ip", intentIp);
				intent.putExtra("rmcp plus port", port);
				intent.putExtra("is rakp", rakp);
				if (isNewBMC) {
					intent.putExtra("bmc added", false);
				}
				intent.putExtra("group name", mGroupName);
				mContext.startActivity(intent);

			}

		});

		// LongPress listener , update BMC
		viewHolder.relativeLayout
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						// The long press is consumed only where the update dialog is shown.
						updateBMC(position);
						return mObject == null
								|| mObject.getClass().getSimpleName()
										.equals("IPMIDeviceGroupFragment");
					}
				});

		// On the search screen the drop icon lists the groups holding the unit and opens the
		// chosen group, and does nothing for a unit not added; on any other screen it asks the
		// fragment to switch to this unit.
		viewHolder.imgDrop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mObject.getClass().getSimpleName()
						.equals("IPMIDeviceSearchFragment")) {
					if (mIpList.get(position).isAdded) {
						// The group list is copied into an array because the dialog takes its
						// items as an array and the click picks the name by index.
						final String[] addGroups = new String[mIpList.get(
								position).getAddedGroup().size()];
						mIpList.get(position).getAddedGroup()
								.toArray(addGroups);

						new AlertDialog.Builder(mContext)
								.setTitle(mContext.getString(R.string.in_groups))
								.setItems(addGroups,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int item) {
												Intent intent = new Intent(
														mContext,
														IPMIGroupActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.putExtra("IPMIGroup",
														addGroups[item]);
												mContext.startActivity(intent);
											}
										}).show();
					}
					return;
				}

				mObject.switchBMCDevice(mIpList.get(position));
			}
		});

		return viewRow;
	}

	/**
	 * Black marks a unit whose prompt reports it as existing, grey anything else, including rows
	 * still loading; the multi-node label keeps its colour.
	 */
	private void changeStyle(ViewHolder viewHolder, boolean ipExist) {
		if (viewHolder == null)
			return;

		if (ipExist) {
			viewHolder.ip.setTextColor(mContext.getResources().getColor(
					R.color.black));
			viewHolder.alias.setTextColor(mContext.getResources().getColor(
					R.color.black));
			viewHolder.mbName.setTextColor(mContext.getResources().getColor(
					R.color.black));
			viewHolder.fwVer.setTextColor(mContext.getResources().getColor(
					R.color.black));
			viewHolder.acpi.setTextColor(mContext.getResources().getColor(
					R.color.black));
			viewHolder.watt.setTextColor(mContext.getResources().getColor(
					R.color.black));

		} else {
			viewHolder.ip.setTextColor(mContext.getResources().getColor(
					R.color.gray));
			viewHolder.alias.setTextColor(mContext.getResources().getColor(
					R.color.gray));
			viewHolder.mbName.setTextColor(mContext.getResources().getColor(
					R.color.gray));
			viewHolder.fwVer.setTextColor(mContext.getResources().getColor(
					R.color.gray));
			viewHolder.acpi.setTextColor(mContext.getResources().getColor(
					R.color.gray));
			viewHolder.watt.setTextColor(mContext.getResources().getColor(
					R.color.gray));
		}
	}

	/**
	 * Shows a dialog to update the bmc (ip, alias, port)
	 * 
	 * @param position
	 *            position of the bmc in the list
	 */
	private void updateBMC(final int position) {
		// Only the group screen, or an adapter without a fragment, opens the edit dialog;
		// elsewhere the long press returns without action.
		if (mObject != null
				&& !mObject.getClass().getSimpleName()
						.equals("IPMIDeviceGroupFragment")) {
			return;
		}

		// Inflated anew for each dialog and kept in the field so mHandler can fill lookup results
		// into it.
		mUpdateView = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.update_bmc_info, null);
		final EditText editIp = (EditText) mUpdateView
				.findViewById(R.id.txtNewIP);
		final EditText editAlias = (EditText) mUpdateView
				.findViewById(R.id.txtNewAlias);
		final EditText editPort = (EditText) mUpdateView
				.findViewById(R.id.txtNewPort);
		final CheckBox chk_dns = (CheckBox) mUpdateView
				.findViewById(R.id.chk_refresh_ip_by_dns);

		// Values are read once when the dialog opens; the DNS lookup started from the check box
		// resolves this alias, not what has since been typed into the alias field.
		final String curIp = mIpList.get(position).getIP();
		final String alias = mIpList.get(position).getAlias();
		final boolean isDNS = mIpList.get(position).getIsDNS();
		final String port = mIpList.get(position).getPort();
		if (alias != null)
			editAlias.setText(alias);

		if (port != null) {
			editPort.setText(port);
		}

		// Set before the listener is attached, so opening the dialog for a DNS entry does not
		// start a lookup.
		chk_dns.setChecked(isDNS);

		if (chk_dns.isChecked()) {
			editAlias.setHint(R.string.hostname_hint);
			editIp.setEnabled(false);
		} else {
			editAlias.setHint(R.string.alias_hint);
			editIp.setEnabled(true);
		}

		// If check DNS, get IP address by hostname actively
		chk_dns.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					editAlias.setHint(R.string.hostname_hint);
					editIp.setEnabled(false);
					// Name resolution blocks, so it runs on AsyncTask's shared background executor
					// and the result goes to mHandler, which updates the views.
					AsyncTask.execute(new Runnable() {

						@Override
						public void run() {
							try {
								// An empty alias posts nothing, so the fields stay as they are.
								if (alias != null && alias.length() > 0) {
									InetAddress[] inetAddress = IPMIDnsJava
											.getAllByName(alias);
									Inet4Address ipv4 = IPMIDnsJava
											.getIPv4Addresses(inetAddress);
									Inet6Address ipv6 = IPMIDnsJava
											.getIPv6Addresses(inetAddress);
									String ip = "";
									String ipv6String = "";

									// IPv4 is preferred; an IPv6 address is used only when no IPv4
									// one came back, and when neither did nothing is posted. Any
									// exception from the lookup posts INVALID_HOSTNAME instead.
									if (ipv4 != null) {
										ip = ipv4.getHostAddress();
										ipv6String = "";
									} else if (ipv6 != null) {
										ipv6String = ipv6.getHostAddress();
									}

									if (ip != null && ip.length() > 0) {
										if (mHandler != null) {
											Bundle data = new Bundle();
											data.putStringArray(HOST_NAME,
													new String[] { ip, alias });
											Message msg = new Message();
											msg.setData(data);
											msg.what = HOSTNAME_TO_IP;
											mHandler.sendMessage(msg);
										}
									} else if (ipv6String != null
											&& ipv6String.length() > 0) {
										if (mHandler != null) {
											Bundle data = new Bundle();
											data.putStringArray(HOST_NAME,
													new String[] { ipv6String,
															alias });
											Message msg = new Message();
											msg.setData(data);
											msg.what = HOSTNAME_TO_IP;
											mHandler.sendMessage(msg);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();

								if (mHandler != null) {
									mHandler.sendEmptyMessage(INVALID_HOSTNAME);
								}
							}
						}
					});
				} else {
					editAlias.setHint(R.string.alias_hint);
					editIp.setEnabled(true);
				}
			}
		});

		// The field starts with the unit's current address; a DNS result from mHandler overwrites
		// it.
		editIp.setText(curIp);

		// Long press on the alias to convert a hostname to an IP address
		editAlias.setOnLongClickListener(new View.OnLongClickListener() {
			// A long press on the alias opens a box for a hostname; OK resolves it in the
			// background as the check box does, preferring IPv4, and mHandler writes the address
			// and hostname into the dialog and ticks DNS.
			@Override
			public boolean onLongClick(View arg0) {
				final EditText edittext = new EditText(mContext);

				// Prefill the input box with the current alias text
				if (editAlias.getText() != null) {
					edittext.setText(editAlias.getText().toString());
				}

				// Show the input text box
				new AlertDialog.Builder(mContext)
						.setView(edittext)
						.setTitle(
								mContext.getString(R.string.hostname_convert))
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										AsyncTask.execute(new Runnable() {

											@Override
											public void run() {

												try {
													if (edittext.getText() != null) {
														if (edittext.getText()
																.length() > 0) {
															// inputText is not
															// empty

															String hostname = edittext
																	.getText()
																	.toString();
															InetAddress[] inetAddress = IPMIDnsJava
																	.getAllByName(hostname);
															Inet4Address ipv4 = IPMIDnsJava
																	.getIPv4Addresses(inetAddress);
															Inet6Address ipv6 = IPMIDnsJava
																	.getIPv6Addresses(inetAddress);
															String ip = "";
															String ipv6String = "";
															String hostname3 = edittext
																	.getText()
																	.toString();

															if (ipv4 != null) {
																ip = ipv4
																		.getHostAddress();
																ipv6String = "";
															} else if (ipv6 != null) {
																ip = "";
																ipv6String = ipv6
																		.getHostAddress();

															}

															if (ip != null
																	&& ip.length() > 0) {
																if (mHandler != null) {
																	Bundle data = new Bundle();
																	data.putStringArray(
																			HOST_NAME,
																			new String[] {
																					ip,
																					hostname3 });
																	Message msg = new Message();
																	msg.setData(data);
																	msg.what = HOSTNAME_TO_IP;
																	mHandler.sendMessage(msg);
																}
															} else if (ipv6String != null
																	&& ipv6String
																			.length() > 0) {
																if (mHandler != null) {
																	Bundle data = new Bundle();
																	data.putStringArray(
																			HOST_NAME,
																			new String[] {
																					ipv6String,
																					hostname3 });
																	Message msg = new Message();
																	msg.setData(data);
																	msg.what = HOSTNAME_TO_IP;
																	mHandler.sendMessage(msg);
																}
															}
														}
													}
												} catch (Exception e) {
													e.printStackTrace();

													if (mHandler != null) {
														mHandler.sendEmptyMessage(INVALID_HOSTNAME);

													}
												}
											}
										});
									}
								}).show();
				// Returning false leaves the long press unconsumed, so the field's own long-press
				// handling still runs.
				return false;
			}
		});

		final AlertDialog _dialog = new AlertDialog.Builder(mContext)
				.setTitle(mContext.getText(R.string.common_update_bmc))
				.setView(mUpdateView)
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// OK validates the address format, refuses an address another unit
								// already has, then hands the values to the fragment and refreshes
								// the row.
								if (editIp.getText() != null) {
									CharSequence modifyIp = editIp.getText()
											.toString();
									// Validate IP (IPv4, IPv6)
									String tempIp = "";
									// The text is a String, so the cast holds and equals below
									// compares its contents with curIp.
									tempIp = (String) modifyIp;
									if (!SuperBladeTool.validateIP(tempIp)
											&& !SuperBladeTool
													.validateIPv6(tempIp)) {
										new AlertDialog.Builder(mContext)
												.setMessage(
														mContext.getText(R.string.common_ip_format_error))
												.setPositiveButton(
														android.R.string.ok,
														null).show();
										return;
									}

									IPMILog.LogD(PREFIX, mIpList.get(position)
											.getIP());

									// Check duplicate IP
									/*
									 * Note: - currentIP != modifyIP ,and
									 * muduleIP is exist, not allow to update -
									 * currentIP == modifyIP, skip this
									 * behavior.* - push the currentIP unitList
									 * position, and update
									 */

									if (!curIp.equals(modifyIp)) {
										for (IPMITypeBmcUnit unit : mOriginalList) {
											if (unit.getIP().equals(modifyIp)) {
												new AlertDialog.Builder(mContext)
														.setMessage(
																mContext.getString(R.string.common_duplicate_ip)
																		+ modifyIp)
														.setPositiveButton(
																android.R.string.ok,
																null).show();
												return;
											}
										}
									} else {
										// An unchanged address skips the duplicate check, since
										// the unit would match itself; the loop keeps the last
										// matching index.
										int i = 0;
										for (IPMITypeBmcUnit unit : mOriginalList) {
											if (curIp.equals(unit.getIP()))
												mOriginalPosition = i;
											i++;
										}
									}

									try {
										// The old port is used only when the field has no text
										// object; an empty field gives an empty string.
										String modifyPort = "";
										if (editPort.getText() != null)
											modifyPort = String
													.valueOf(editPort.getText()
															.toString());
										else
											modifyPort = port;
										// With DNS ticked the alias is the hostname, so an empty
										// one is rejected: isError makes the dismiss listener
										// reopen the dialog after the button has closed it.
										if (chk_dns.isChecked()) {
											if (editAlias.getText() != null) {
												String inputtedText = editAlias
														.getText().toString();
												if (inputtedText.length() == 0) {
													isError = true;
													Toast.makeText(
															mContext,
															R.string.unknown_hostname,
															Toast.LENGTH_SHORT)
															.show();
												} else {
													mObject.updateBMC(mIpList
															.get(position),
															editAlias
																	.getText()
																	.toString(),
															modifyIp + "",
															modifyPort, true);

												}
											} else {
												mObject.updateBMC(
														mIpList.get(position),
														editAlias.getText()
																.toString(),
														modifyIp + "",
														modifyPort, true);
											}
										} else {
											isError = false;
											mObject.updateBMC(
													mIpList.get(position),
													editAlias.getText()
															.toString(),
													modifyIp + "", modifyPort,
													false);
										}
										// The row is redrawn from the unit now at this position
										// and its check mark reset, then the fragment is told the
										// selection may have changed.
										if (!isError) {
											IPMITypeBmcUnit updateBmcUnit = new IPMITypeBmcUnit();
											updateBmcUnit = mIpList
													.get(position);
											updateItem(updateBmcUnit, position);
											mObject.isChecked();
										}
									} catch (Exception e) {
										// Any exception from the steps above, including in the
										// fragment's updateBMC, shows the numbers-only message;
										// the catch does not set isError, so the dialog stays
										// closed.
										e.printStackTrace();
										new AlertDialog.Builder(mContext)
												.setMessage(
														mContext.getText(R.string.number_only))
												.setPositiveButton(
														android.R.string.ok,
														null).show();
										return;
									}
								}
							}
						}).create();

		// Dismissal only follows a later button press, so attaching the listener after show still
		// catches it. Reopening the same dialog keeps the typed values for correction.
		_dialog.show();
		_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface posiButton) {
				if (isError) {
					_dialog.show();
					isError = false;
				}
			}
		});

	}

	/**
	 * Grab mode shows the handle on each row and enables drag and drop; showGrab does not refresh
	 * the list, so rows already drawn change on their next bind.
	 */
	private boolean mbGrab = false;

	public void showGrab(boolean bGrab) {
		this.mbGrab = bGrab;
	}

	/**
	 * Moves the dragged row to the drop position by shifting each row between them one step toward
	 * the gap. E.g. from 1 to 3 on A,B,C,D holds B, copies C to 1 and D to 2, then puts B at 3,
	 * giving A,C,D,B.
	 */
	public IPMITouchInterceptor.DropListener mDropListener = new IPMITouchInterceptor.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Dragging only works while grab mode is on
			if (!mbGrab)
				return;

			int step;
			if (from < to)
				step = 1;
			else
				step = -1;

			// get drag bmcUnit, listCheck
			IPMITypeBmcUnit mBmcUnit = mIpList.get(from);
			listChecked checked = mCheckList.get(from);
			// Shown positions of a filtered list are not positions in mOriginalList, so both units
			// are found there by equals and the move runs between those indexes; the filter keeps
			// the original order, so the direction in step still holds. A unit not found leaves
			// its index at 0.
			if (mbFilter) {
				// get drop bmcUnit
				IPMITypeBmcUnit endBmcUnit = mIpList.get(to);

				int mStartIndex = 0;
				int mEndIndex = 0;
				for (int i = 0; i < mOriginalList.size(); i++) {
					if (mBmcUnit.equals(mOriginalList.get(i))) {
						mStartIndex = i;
					} else if (endBmcUnit.equals(mOriginalList.get(i)))
						mEndIndex = i;

				}

				IPMITypeBmcUnit mDragBmcUnit = mOriginalList.get(mStartIndex);
				while (mStartIndex != mEndIndex) {
					mOriginalList.set(mStartIndex,
							mOriginalList.get(mStartIndex + step));
					mStartIndex += step;
				}
				mOriginalList.set(mEndIndex, mDragBmcUnit);

			} else {
				// Unfiltered, the shown list is taken to match mOriginalList position for
				// position, so the same indexes are used.
				IPMITypeBmcUnit mDragBmcUnit = mOriginalList.get(from);
				int index = from;
				while (index != to) {
					mOriginalList.set(index, mOriginalList.get(index + step));
					index += step;
				}
				mOriginalList.set(to, mDragBmcUnit);
			}

			// notify List
			while (from != to) {
				mIpList.set(from, mIpList.get(from + step));
				mCheckList.set(from, mCheckList.get(from + step));
				from += step;
			}
			mIpList.set(to, mBmcUnit);
			// The check entries move with their units so each check mark and bExist flag stays on
			// the same BMC.
			mCheckList.set(to, checked);
			mAdapter.notifyDataSetChanged();

		}
	};

	@Override
	public Filter getFilter() {
		// One filter instance is created lazily and reused for every query.
		if (mIpmiBmcUnitFilter == null) {
			mIpmiBmcUnitFilter = new IPMIBMCUnitFilter();
		}
		return mIpmiBmcUnitFilter;
	}

	private class IPMIBMCUnitFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			// Runs on the filter's worker thread. The query and each field are lowercased, so
			// matching is a case-insensitive substring search: e.g. ABC matches an alias of
			// lab-abc-1.
			FilterResults results = new FilterResults();
			String filterString = charSequence.toString().toLowerCase();

			// Set even for an empty query, so a drop after clearing the search still maps through
			// mOriginalList until closeFilter is called.
			mbFilter = true;
			// Null results make publishResults clear the rows and still notify the fragment.
			if (mOriginalList == null)
				return null;

			ArrayList<IPMITypeBmcUnit> filteredItems = new ArrayList<IPMITypeBmcUnit>();
			if (filterString != null && filterString.toString().length() > 0) {
				for (int i = 0; i < mOriginalList.size(); i++) {
					IPMITypeBmcUnit bmcItem = mOriginalList.get(i);
					IPMITypeStatusPrompt InfoItem = mHashMap.get(bmcItem
							.getIP());
					// A unit matches on alias or IP, or else on model, ACPI text, firmware type or
					// firmware version from its prompt; the prompt fields count only when the
					// firmware type is not the unknown status text.
					if (bmcItem.getAlias().toLowerCase()
							.contains(filterString)
							|| bmcItem.getIP().toLowerCase()
									.contains(filterString)) {
						filteredItems.add(bmcItem);
					} else if (InfoItem != null
							&& (InfoItem.getMbName().toLowerCase()
									.contains(filterString)
									|| InfoItem.getACPI().toLowerCase()
											.contains(filterString)
									|| InfoItem.getFwType().toLowerCase()
											.contains(filterString) || InfoItem
										.getFwVer().toLowerCase()
										.contains(filterString))
							&& !InfoItem.getFwType().equals(
									mContext.getString(R.string.common_unknow_status)))
						filteredItems.add(bmcItem);
				}
				results.values = filteredItems;
				results.count = filteredItems.size();
			} else {
				// An empty query returns mOriginalList itself, so the rows are rebuilt from every
				// unit in stored order.
				synchronized (this) {
					results.values = mOriginalList;
					results.count = mOriginalList.size();
				}

			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread. The rows are rebuilt through addItem, so each filter pass
			// clears every check mark and bExist waits for the next draw.
			resetList();
			if (results == null) {
				mObject.getFilterResult();
				return;
			}
			ArrayList<IPMITypeBmcUnit> setList = (ArrayList<IPMITypeBmcUnit>) results.values;
			if (setList != null) {
				for (int i = 0; i < setList.size(); i++) {
					addItem(setList.get(i));
				}
			}
			// The fragment is told after every pass, with or without matches.
			mObject.getFilterResult();
		}
	}
}

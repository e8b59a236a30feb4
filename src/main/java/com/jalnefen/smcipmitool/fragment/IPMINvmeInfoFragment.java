/*
 * Shows the NVMe devices of a remote server, read over an IPMI session, and turns drive-locate
 * indication on or off for the devices the user checks. Each IPMI call runs as a Runnable on the
 * mThread worker. The worker reports back to the UI-thread mHandler with one of the four message
 * codes, and mHandler updates the adapter, the status line and the progress dialog. Showing the
 * progress dialog disables the three menu items, and dismissing it enables them again. A finished
 * locate command starts a fresh read, so the list shows the new state.
 */
package com.jalnefen.smcipmitool.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMINvmeInfoAdapter;
import com.jalnefen.smcipmitool.command.IPMINvmeStorageCommand;
import com.jalnefen.smcipmitool.type.IPMITypeNvmeEntryInfo;
import com.jalnefen.smcipmitool.type.IPMITypeNvmeSectionInfo;
import com.jalnefen.smcipmitool.util.IPMICommonFunction;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.IPMINVMECommand;

import java.util.ArrayList;

/**
 * NVMe device information
 *
 */
public class IPMINvmeInfoFragment extends Fragment {

    /**
     * Message codes that the worker Runnables send to mHandler: a finished or failed device read,
     * and a finished or failed locate command.
     */
    private static final int GET_NVME_DONE = 0;
    private static final int GET_NVME_ERROR = 1;
    private static final int NVME_LOCATE_DONE = 2;
    private static final int NVME_LOCATE_ERROR = 3;

    /**
     * Menu items are looked up by position with Menu.getItem, so the menu must list locate, stop
     * locate and refresh in this order.
     */
    private static final int LOCATE_MENU = 0;
    private static final int STOP_LOCATE_MENU = 1;
    private static final int REFRESH_MENU = 2;

    private static final String PREFIX = "[IPMINvmeInfoFragment]";

    /**
     * Set only once, from the first Activity attached; used for the intent, resources, dialogs and
     * toasts.
     */
    private Context mContext;
    private Menu mMenu;
    private TextView mTimeStamp;

    private IPMINvmeInfoAdapter mIpmiNvmeInfoAdapter;
    /**
     * The last device list read by getNvmeInfo, or null after onDestroy; its size is the count
     * shown by getTimeStamp.
     */
    private ArrayList<IPMITypeNvmeEntryInfo> mIpmiTypeNvmeInfos;
    /**
     * The entries checked when fireCommand last ran; the locate worker reads this list later.
     */
    private ArrayList<IPMITypeNvmeEntryInfo> mIpmiTypeNvmeInfoCheckList;

    private IPMINvmeStorageCommand mIpmiNvmeStorageCommand;

    /**
     * One worker thread runs every IPMI call in order, so a refresh and a locate command never use
     * the session at the same time.
     */
    private HandlerThread mThread;
    private Handler mThreadHandler;
    /**
     * Holds the dialog now showing, whichever of the two show methods created it, so that
     * dismissProgressDialog can close it.
     */
    private ProgressDialog mPrgDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the first Activity even if the fragment is attached again.
        if(mContext == null) {
            mContext = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The connection settings come from the hosting Activity's intent extras; the worker
        // thread is only created when an intent is present.
        Intent intent = ((Activity) mContext).getIntent();
        if (intent != null) {
            String ipaddr = intent.getStringExtra("ip");
            String username = intent.getStringExtra("user");
            String password = intent.getStringExtra("password");
            String rmcpPlusPort = intent.getStringExtra("rmcp plus port");
            boolean isRakpOn = intent.getBooleanExtra("is rakp", false);
            mIpmiNvmeStorageCommand = new IPMINvmeStorageCommand(mContext ,ipaddr, username, password, rmcpPlusPort, isRakpOn);
            mThread = new HandlerThread("NvmeInfo");
            mThread.start();
            mThreadHandler = new Handler(mThread.getLooper());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_ipmi_list, container, false);
        mTimeStamp = (TextView)view.findViewById(R.id.txtTimeStamp);
        mTimeStamp.setVisibility(View.VISIBLE);
        mIpmiNvmeInfoAdapter = new IPMINvmeInfoAdapter(mContext);
        ListView mList = (ListView) view.findViewById(R.id.group_list);
        mList.setAdapter(mIpmiNvmeInfoAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter already exists when startGetNvmeInfo empties it.
        startGetNvmeInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.mMenu = menu;
        // Locate and stop locate start disabled; dismissProgressDialog enables them once a request
        // ends.
        menu.getItem(LOCATE_MENU).setEnabled(false);
        menu.getItem(STOP_LOCATE_MENU).setEnabled(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_refresh) {
            startGetNvmeInfo();
            return true;
        } else if(id == R.id.menu_locate) {
            // Mode byte 0 turns the locate indication on, and 1 turns it off.
            fireCommand((byte) 0, mContext.getString(R.string.common_nvme_locate));
            return true;
        } else if(id == R.id.menu_stop_locate) {
            fireCommand((byte) 1, mContext.getString(R.string.common_nvme_stop_locate));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a dialog that is still showing when the view goes away.
        dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IPMILog.LogD(PREFIX, "onDestroy start");
        // Removing pending messages and setting mHandler to null stops the results of a worker
        // that is still running from reaching a fragment that has been destroyed, because every
        // worker checks mHandler for null before it sends.
        if (mHandler != null) {
            // MSG Handler
            if (mHandler.hasMessages(GET_NVME_DONE)) {
                mHandler.removeMessages(GET_NVME_DONE);
            }
            if (mHandler.hasMessages(GET_NVME_ERROR)) {
                mHandler.removeMessages(GET_NVME_ERROR);
            }
            if (mHandler.hasMessages(NVME_LOCATE_DONE)) {
                mHandler.removeMessages(NVME_LOCATE_DONE);
            }
            if (mHandler.hasMessages(NVME_LOCATE_ERROR)) {
                mHandler.removeMessages(NVME_LOCATE_ERROR);
            }
            mHandler = null;
        }
        if (mThreadHandler != null) {
            // Removes only a read that is queued and not yet started; quit then stops the looper
            // after the Runnable that is running now.
            mThreadHandler.removeCallbacks(getNvmeInfo);
            mThreadHandler = null;
        }
        if (mThread != null) {
            mThread.interrupt();
            mThread.quit();
            mThread = null;
        }
        if (mIpmiNvmeInfoAdapter != null) {
            mIpmiNvmeInfoAdapter = null;
        }
        if (mIpmiTypeNvmeInfos != null) {
            mIpmiTypeNvmeInfos.clear();
            mIpmiTypeNvmeInfos = null;
        }
        if (mIpmiTypeNvmeInfoCheckList!= null) {
            mIpmiTypeNvmeInfoCheckList.clear();
            mIpmiTypeNvmeInfoCheckList = null;
        }
        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }

    private Runnable getNvmeInfo = new Runnable() {
        @Override
        public void run() {
            // Runs on the worker thread. The list is replaced before the session opens, so a
            // failed read leaves an empty list instead of the old one.
            mIpmiTypeNvmeInfos = new ArrayList<IPMITypeNvmeEntryInfo>();
            if (mIpmiNvmeStorageCommand.createSession()) {
                try {
                    mIpmiTypeNvmeInfos = mIpmiNvmeStorageCommand.getNvmeInfo();
                    // Copies mHandler into a local first, because onDestroy on the UI thread can
                    // set the field to null between the check and the send.
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(GET_NVME_DONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    IPMILog.LogW(PREFIX, e.toString());
                    Handler handler = mHandler;
                    if (handler != null) {
                        // The exception text goes in msg.obj so the UI can show it in a toast; a
                        // session that fails to open sends no text, so no toast appears.
                        Message msg = handler.obtainMessage(GET_NVME_ERROR, e.getMessage());
                        handler.sendMessage(msg);
                    }
                }
                // The session is closed after a success and after an exception alike.
                mIpmiNvmeStorageCommand.closeSession();
            } else {
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(GET_NVME_ERROR);
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
            switch(msg.what) {
                case GET_NVME_DONE:
                    if (mIpmiTypeNvmeInfos != null && mIpmiNvmeInfoAdapter != null) {
                        ArrayList<Object> temp = new ArrayList<Object>();
                        IPMITypeNvmeSectionInfo sectionInfo = null;
                        // Puts a section-header object before the first entry and before each
                        // entry whose AOC or group differs from the previous entry. For example,
                        // entries (AOC 1, group 0), (1, 0), (1, 1) give header(1,0), entry, entry,
                        // header(1,1), entry.
                        for(IPMITypeNvmeEntryInfo info : mIpmiTypeNvmeInfos) {
                            IPMITypeNvmeSectionInfo itemsectionInfo = new IPMITypeNvmeSectionInfo();
                            itemsectionInfo.setAOC(info.getAOC());
                            itemsectionInfo.setGroup(info.getGroup());
                            itemsectionInfo.setGroupedByCPU(info.isGroupedByCPU());
                            itemsectionInfo.setNonGrouped(info.isNonGrouped());
                            // sectionInfo only records the last AOC and group seen; the header
                            // object added to the list is always the new itemsectionInfo.
                            if(sectionInfo != null) {
                                if(sectionInfo.getAOC() != itemsectionInfo.getAOC() || sectionInfo.getGroup() != itemsectionInfo.getGroup()) {
                                    sectionInfo.setAOC(info.getAOC());
                                    sectionInfo.setGroup(info.getGroup());
                                    itemsectionInfo.setGroupedByCPU(info.isGroupedByCPU());
                                    itemsectionInfo.setNonGrouped(info.isNonGrouped());
                                    temp.add(itemsectionInfo);
                                }
                            } else {
                                sectionInfo = new IPMITypeNvmeSectionInfo();
                                sectionInfo.setAOC(info.getAOC());
                                sectionInfo.setGroup(info.getGroup());
                                sectionInfo.setGroupedByCPU(info.isGroupedByCPU());
                                itemsectionInfo.setNonGrouped(info.isNonGrouped());
                                temp.add(itemsectionInfo);
                            }
                            temp.add(info);
                        }
                        // The adapter gets headers and entries mixed together, in this order; it
                        // was emptied in startGetNvmeInfo before the read.
                        for(int i = 0; i < temp.size(); i++) {
                            mIpmiNvmeInfoAdapter.addItem(temp.get(i));
                        }
                    }
                    getTimeStamp();
                    dismissProgressDialog();
                    break;
                case GET_NVME_ERROR:
                    // A read that fails without a message closes the dialog silently.
                    if (msg.obj != null) {
                        Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    dismissProgressDialog();
                    break;
                case NVME_LOCATE_DONE:
                    dismissProgressDialog();
                    // Reads the list again so it shows the state after the locate command.
                    startGetNvmeInfo();
                    break;
                case NVME_LOCATE_ERROR:
                    dismissProgressDialog();
                    break;
                default:
                    dismissProgressDialog();
            }
            super.handleMessage(msg);
        }
    };

    private void startGetNvmeInfo() {
        // Disables the menu first, so neither a second refresh nor a locate can be started while
        // this read is running.
        showProgressDialog(ProgressDialog.STYLE_SPINNER);
        if(mIpmiNvmeInfoAdapter != null) {
            mIpmiNvmeInfoAdapter.emptyList();
        }
        // Throws if onCreate found no intent, because mThreadHandler is then null.
        mThreadHandler.post(getNvmeInfo);
    }

    private void showProgressDialog(int style) {
        // The menu may not exist yet on the first read, which starts from onActivityCreated.
        if (mMenu != null) {
            mMenu.getItem(LOCATE_MENU).setEnabled(false);
            mMenu.getItem(STOP_LOCATE_MENU).setEnabled(false);
            mMenu.getItem(REFRESH_MENU).setEnabled(false);
        }
        mPrgDialog = new ProgressDialog(mContext);
        mPrgDialog.setCanceledOnTouchOutside(false);
        mPrgDialog.setTitle(mContext.getResources().getText(R.string.common_loading) + " " + mContext.getResources().getText(R.string.common_information));
        mPrgDialog.setMessage(mContext.getResources().getText(R.string.common_loading));
        mPrgDialog.setProgressStyle(style);
        mPrgDialog.show();
    }

    private void showHorizontalProgressDialog(int style, String title, String message, int maxProgress) {
        mPrgDialog = new ProgressDialog(mContext);
        mPrgDialog.setTitle(title);
        mPrgDialog.setMessage(message);
        mPrgDialog.setProgressStyle(style);
        // The maximum is the number of checked devices passed in by fireCommand.
        mPrgDialog.setMax(maxProgress);
        mPrgDialog.setIndeterminate(false);
        // The dialog cannot be cancelled, so it stays open until mHandler gets the locate result.
        mPrgDialog.setCancelable(false);
        mPrgDialog.show();
    }

    private void dismissProgressDialog() {
        // Enables the menu even when no dialog is showing, for example after an error message.
        if (mMenu != null) {
            mMenu.getItem(LOCATE_MENU).setEnabled(true);
            mMenu.getItem(STOP_LOCATE_MENU).setEnabled(true);
            mMenu.getItem(REFRESH_MENU).setEnabled(true);
        }
        if (mPrgDialog != null && mPrgDialog.isShowing()) {
            mPrgDialog.dismiss();
            // Setting the field to null also means a second call only enables the menu again.
            mPrgDialog = null;
        }
    }

    private void getTimeStamp() {
        String timeStamp = IPMICommonFunction.getCurrentDateTimeString();
        if(mIpmiTypeNvmeInfos != null) {
            // The count is the number of entries read, without the section headers; a null list is
            // shown as 0.
            String formatNvmeTotal = String.format(mContext.getString(R.string.common_found_nvme_info_result), mIpmiTypeNvmeInfos.size());
            mTimeStamp.setText(timeStamp + " " + mContext.getText(R.string.common_updated) + " " + formatNvmeTotal);
        } else {
            String formatNvmeTotal = String.format(mContext.getString(R.string.common_found_nvme_info_result), 0);
            mTimeStamp.setText(timeStamp + " " + mContext.getText(R.string.common_updated) + " " + formatNvmeTotal);
        }
    }

    private void fireCommand(final byte mode, final String strMode) {
        String message = mContext.getString(R.string.common_pcie_slot) + ":\n";
        // Collects the slot number of every checked row for the confirm text, and the checked rows
        // themselves for the worker. Casting to IPMITypeNvmeEntryInfo means only entry rows, never
        // section headers, may be reported as checked.
        mIpmiTypeNvmeInfoCheckList = new ArrayList<IPMITypeNvmeEntryInfo>();
        for (int i = 0; i < mIpmiNvmeInfoAdapter.getCount(); i++) {
            if (mIpmiNvmeInfoAdapter.getChecked(i)) {
                message += String.valueOf(((IPMITypeNvmeEntryInfo) mIpmiNvmeInfoAdapter.getItem(i)).getSlot()) + "\n";
                mIpmiTypeNvmeInfoCheckList.add((IPMITypeNvmeEntryInfo) mIpmiNvmeInfoAdapter.getItem(i));
            }
        }
        new AlertDialog.Builder(mContext).setTitle(strMode + " ?").setMessage(message)
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showHorizontalProgressDialog(ProgressDialog.STYLE_HORIZONTAL, mContext.getString(R.string.common_power_control),
                            mContext.getString(R.string.set_up_connection), mIpmiTypeNvmeInfoCheckList.size());
                    if (mThreadHandler != null) {
                        mThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Sends one setLocate call per checked device in a single session;
                                // an exception stops the loop, so the remaining devices get no
                                // call.
                                if (mIpmiNvmeStorageCommand.createSession()) {
                                    try {
                                        for (IPMITypeNvmeEntryInfo info : mIpmiTypeNvmeInfoCheckList) {
                                            byte indexOfDevice;
                                            // A non-grouped device is addressed by its slot alone,
                                            // with 0xff in the AOC and group bytes.
                                            if(info.isNonGrouped()) {
                                                indexOfDevice = (byte) info.getSlot();
                                                mIpmiNvmeStorageCommand.setLocate(mode, (byte)0xff, indexOfDevice, (byte)0xff);
                                            } else {
                                                // For a grouped device, the index inside its group
                                                // is the slot modulo the first AOC group's
                                                // slotPerGroup when that is 24, and modulo 12
                                                // otherwise. For example, slot 14 gives 14 with 24
                                                // per group and 2 with 12.
                                                if(((IPMINVMECommand.AOCGroupInfo) info.getAOCGroup().get(0)).slotPerGroup == 24)
                                                    indexOfDevice = (byte) (info.getSlot() % 24);
                                                else
                                                    indexOfDevice = (byte) (info.getSlot() % 12);
                                                mIpmiNvmeStorageCommand.setLocate(mode, info.getAOC(), indexOfDevice, (byte) info.getGroup());
                                            }
                                        }
                                        Handler handler = mHandler;
                                        if (handler != null) {
                                            handler.sendEmptyMessage(NVME_LOCATE_DONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        IPMILog.LogW(PREFIX, e.toString());
                                        Handler handler = mHandler;
                                        if (handler != null) {
                                            handler.sendEmptyMessage(NVME_LOCATE_ERROR);
                                        }
                                    }
                                    // The session is closed whether the loop finished or failed.
                                    mIpmiNvmeStorageCommand.closeSession();
                                } else {
                                    Handler handler = mHandler;
                                    if (handler != null) {
                                        handler.sendEmptyMessage(NVME_LOCATE_ERROR);
                                    }
                                }
                            }
                        });
                    }
                }
            })
            .show();
    }
}

/*
 * Shows the physical hard-disk list of a remote IPMI host in a list view, with a timestamp line
 * that gives the number of disks found. onCreate reads the connection details from the hosting
 * activity's intent and starts a private HandlerThread. onActivityCreated and the refresh menu
 * item both call startGetHddInfo, which shows a spinner, empties the adapter and posts getHddInfo
 * to that thread. The runnable fills the shared mIpmiTypePhyHddUnits field and signals mHandler,
 * which copies the units into the adapter, writes the timestamp and closes the dialog. onDestroy
 * drops pending messages and callbacks and quits the thread.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMIPhyHddAdapter;
import com.jalnefen.smcipmitool.command.IPMIPhyHddCommand;
import com.jalnefen.smcipmitool.type.IPMITypePhyHddUnit;
import com.jalnefen.smcipmitool.util.IPMICommonFunction;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;

public class IPMIPhyHddFragment extends Fragment {

    /**
     * Tag passed as the first argument to every IPMILog call in this class.
     */
    private static final String PREFIX = "[IPMIPhyHddFragment]";
    private IPMIPhyHddAdapter mIpmiPhyHddAdapter;
    /**
     * Replaced on the worker thread before GET_HDD_DONE is sent, then read by mHandler once that
     * message arrives, so the message send orders the write before the read.
     */
    private ArrayList<IPMITypePhyHddUnit> mIpmiTypePhyHddUnits;
    private IPMIPhyHddCommand mIpmiPhyHddCommand;
    private ProgressDialog mPrgDialog;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the progress helpers check it before
     * toggling the refresh item.
     */
    private Menu mMenu;
    private Context mContext;
    private TextView mTimeStamp;
    /**
     * mThread and mThreadHandler are created together in onCreate, and only when the activity's
     * intent is present.
     */
    private HandlerThread mThread;
    private Handler mThreadHandler;

    //handle message
    private static final int GET_HDD_DONE = 0;
    /**
     * Any code other than GET_HDD_DONE takes the same path as GET_HDD_ERROR in mHandler.
     */
    private static final int GET_HDD_ERROR = 1;

    //handle menu
    private static final int REFRESH_MENU = 0;

    private Runnable getHddInfo = new Runnable() {
        @Override
        public void run() {
            // A fresh empty list is set first, so a failed session or a thrown fetch leaves no
            // units from the previous load in the field.
            mIpmiTypePhyHddUnits = new ArrayList<IPMITypePhyHddUnit>();

            if (mIpmiPhyHddCommand.createSession()) {
                try {
                    mIpmiTypePhyHddUnits = mIpmiPhyHddCommand.getHddStatus();
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(GET_HDD_DONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    IPMILog.LogW(PREFIX, e.toString());
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(GET_HDD_ERROR);
                    }
                }
                // Reached after both a successful fetch and a caught exception, so an opened
                // session is closed either way.
                mIpmiPhyHddCommand.closeSession();
            } else {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(GET_HDD_ERROR);
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructed the fragment; it turns the worker's
     * result codes into view updates.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
            switch (msg.what) {
                case GET_HDD_DONE:
                    // onDestroy sets both the list and the adapter to null, so a message handled
                    // after teardown skips filling the list.
                    if (mIpmiTypePhyHddUnits != null) {
                        if (mIpmiPhyHddAdapter != null) {
                            for (IPMITypePhyHddUnit unit : mIpmiTypePhyHddUnits) {
                                mIpmiPhyHddAdapter.addItem(unit);
                            }
                        }
                    }
                    // The timestamp is rewritten only on success, so after an error the previous
                    // text stays visible.
                    getTimeStamp();
                    dismissProgressDialog();
                    break;
                case GET_HDD_ERROR:
                default:
                    dismissProgressDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the first attached activity is kept; a later attach leaves mContext pointing at the
        // earlier one.
        if (mContext == null) {
            mContext = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the refresh item and mMenu never
        // appear.
        setHasOptionsMenu(true);

        // The cast relies on onAttach having stored an Activity in mContext before onCreate.
        Intent i = ((Activity) mContext).getIntent();
        if (i != null) {
            // These extra keys must match what the launching activity stores; the port arrives as
            // a string.
            String host = i.getStringExtra("ip");
            String user = i.getStringExtra("user");
            String pass = i.getStringExtra("password");
            String rmcpPlusPort = i.getStringExtra("rmcp plus port");
            boolean isRakp = i.getBooleanExtra("is rakp", false);
            mIpmiPhyHddCommand = new IPMIPhyHddCommand(mContext, host, user, pass, rmcpPlusPort, isRakp);
            // One looper thread per fragment runs posted runnables one at a time, so a second post
            // queues behind a fetch still running.
            mThread = new HandlerThread("PhyHdd");
            mThread.start();
            mThreadHandler = new Handler(mThread.getLooper());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_ipmi_list, container, false);

        mTimeStamp = (TextView) rootView.findViewById(R.id.txtTimeStamp);
        mTimeStamp.setVisibility(View.VISIBLE);

        // The adapter exists before onActivityCreated starts the first load, which is why that
        // load can clear and fill it.
        mIpmiPhyHddAdapter = new IPMIPhyHddAdapter(mContext);
        ListView listView = (ListView) rootView.findViewById(R.id.group_list);
        listView.setAdapter(mIpmiPhyHddAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the timestamp view and adapter used by the result handler
        // already exist.
        startGetHddInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.common_menu, menu);
        mMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_refresh:
                startGetHddInfo();
                return true;
            default:
                break;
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
        // Closing the dialog here keeps it from outliving the fragment's view.
        dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        IPMILog.LogD(PREFIX, "onDestroy start");

        if (mHandler != null) {
            if (mHandler.hasMessages(GET_HDD_DONE)) {
                mHandler.removeMessages(GET_HDD_DONE);
            }
            if (mHandler.hasMessages(GET_HDD_ERROR)) {
                mHandler.removeMessages(GET_HDD_ERROR);
            }
        }

        if (mThreadHandler != null) {
            // removeCallbacks only drops a run that has not started; a fetch already running
            // continues to the end.
            mThreadHandler.removeCallbacks(getHddInfo);
            mThreadHandler = null;
        }

        if (mThread != null) {
            mThread.interrupt();
            // quit stops the looper once the current run finishes; interrupt does not end a
            // blocking call unless that call checks for it.
            mThread.quit();
            mThread = null;
        }

        if (mIpmiPhyHddAdapter != null) {
            mIpmiPhyHddAdapter = null;
        }

        if (mIpmiTypePhyHddUnits != null) {
            mIpmiTypePhyHddUnits.clear();
            mIpmiTypePhyHddUnits = null;
        }

        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }

    private void startGetHddInfo() {
        // Shown first because showProgressDialog also disables the refresh item, so no second load
        // can be queued from the menu while this one is pending.
        showProgressDialog(ProgressDialog.STYLE_SPINNER);
        if (mIpmiPhyHddAdapter != null) {
            mIpmiPhyHddAdapter.emptyList();
        }

        mThreadHandler.post(getHddInfo);
    }

    /**
     * A new dialog is built on each call; its title joins the loading text and the physical-HDD
     * label with a space.
     */
    private void showProgressDialog(int style) {
        if (mMenu != null) {
            // REFRESH_MENU is an index into the inflated menu, so this assumes the refresh item is
            // the first item of common_menu.
            mMenu.getItem(REFRESH_MENU).setEnabled(false);
        }

        mPrgDialog = new ProgressDialog(mContext);
        mPrgDialog.setCanceledOnTouchOutside(false);
        mPrgDialog.setTitle(mContext.getResources().getText(R.string.common_loading) +
                " " + mContext.getResources().getText(R.string.phy_hdd));
        mPrgDialog.setMessage(mContext.getResources().getText(R.string.common_loading));
        mPrgDialog.setProgressStyle(style);
        mPrgDialog.show();
    }

    private void dismissProgressDialog() {
        if (mMenu != null) {
            mMenu.getItem(REFRESH_MENU).setEnabled(true);
        }

        // The reference is cleared only when the dialog was showing; a dialog that is not showing
        // keeps its reference until the next show replaces it.
        if (mPrgDialog != null && mPrgDialog.isShowing()) {
            mPrgDialog.dismiss();
            mPrgDialog = null;
        }
    }

    /**
     * Builds "<time> <updated> <count text>", with the unit count put into the detected_phy_result
     * format; for example, three units give a count of 3, and a null list gives 0.
     */
    private void getTimeStamp() {
        String timeStamp = IPMICommonFunction.getCurrentDateTimeString();
        if (mIpmiTypePhyHddUnits != null) {
            String str = String.format(mContext.getString(R.string.detected_phy_result), mIpmiTypePhyHddUnits.size());
            mTimeStamp.setText(String.format("%s %s %s", timeStamp,
                    mContext.getText(R.string.common_updated), str));
        } else {
            String str = String.format(mContext.getString(R.string.detected_phy_result), 0);
            mTimeStamp.setText(String.format("%s %s %s", timeStamp,
                    mContext.getText(R.string.common_updated), str));
        }
    }
}

/*
 * Loads NVMe SMART records over a session opened by IPMINvmeStorageCommand and shows them in a
 * list with an "updated" time line. onCreate reads the connection settings from the host
 * activity's intent and starts one background HandlerThread. Both the first load and the refresh
 * menu item go through startGetNvmeSmart: it shows a spinner dialog, empties the adapter and posts
 * getNvmeSmart to that thread. The runnable writes mIpmiTypeNvmeSmart on the worker thread and
 * then signals mHandler, which reads that list on the main thread, fills the adapter and closes
 * the dialog. onDestroy drops queued work and messages and stops the thread.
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
import android.widget.Toast;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMINvmeSmartAdapter;
import com.jalnefen.smcipmitool.command.IPMINvmeStorageCommand;
import com.jalnefen.smcipmitool.type.IPMITypeNvmeSmart;
import com.jalnefen.smcipmitool.util.IPMICommonFunction;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;

public class IPMINvmeSmartFragment extends Fragment {
    private final static String PREFIX = "[IPMINvmeSmartFragment]";
    private final static int GET_NVME_DONE = 0;
    private final static int GET_NVME_ERROR = 1;

    private final static int LOCATE_MENU = 0;
    private final static int STOP_LOCATE_MENU = 1;
    private final static int REFRESH_MENU = 2;
    private Context mContext;
    private HandlerThread mThread;
    private Handler mThreadHandler;
    private Menu mMenu;
    private TextView mTimeStamp;
    private IPMINvmeSmartAdapter mIpmiNvmeSmartAdapter;
    private IPMINvmeStorageCommand mIpmiNvmeStorageCommand;
    private ProgressDialog mPrgDialog;
    private ArrayList<IPMITypeNvmeSmart> mIpmiTypeNvmeSmart;

    /**
     * Runs on the worker thread. It replaces the shared list before doing anything else, so a
     * later GET_NVME_DONE can never show entries left over from an earlier run.
     */
    private Runnable getNvmeSmart = new Runnable() {
        @Override
        public void run() {
            mIpmiTypeNvmeSmart = new ArrayList<>();
            if(mIpmiNvmeStorageCommand.createSession()) {
                try {
                    mIpmiTypeNvmeSmart = mIpmiNvmeStorageCommand.getNvmeSmartData();
                    if(mHandler != null) {
                        mHandler.sendEmptyMessage(GET_NVME_DONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    IPMILog.LogW(PREFIX, e.toString());
                    if (mHandler != null) {
                        // Falls back to toString() when the exception has no message, so the error
                        // toast always has some text.
                        String errMsg = e.getMessage() != null ? e.getMessage() : e.toString();
                        Message msg = mHandler.obtainMessage(GET_NVME_ERROR, errMsg);
                        mHandler.sendMessage(msg);
                    }
                }
                // Runs after a successful fetch and after a caught exception. It is skipped only
                // when createSession() returned false.
                mIpmiNvmeStorageCommand.closeSession();
            }
            else {
                if (mHandler != null) {
                    // This message carries no obj, so the handler shows no toast for a failed
                    // session and only closes the dialog.
                    mHandler.sendEmptyMessage(GET_NVME_ERROR);
                }
            }
        }
    };

    /*Handler is for sending some message to draw GUI.*/
    private Handler mHandler = new Handler() {
        // Runs on the main thread, so every adapter, view and dialog update happens here and not
        // in the runnable.
        @Override
        public void handleMessage(Message msg) {
            IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
            switch (msg.what) {
                case GET_NVME_DONE:
                    // Rows are appended, not replaced. startGetNvmeSmart empties the adapter
                    // before each run, so a refresh does not duplicate rows. The null checks skip
                    // filling once onDestroy has cleared these fields.
                    if (mIpmiTypeNvmeSmart != null && mIpmiNvmeSmartAdapter != null ) {
                        for (IPMITypeNvmeSmart data : mIpmiTypeNvmeSmart) {
                            mIpmiNvmeSmartAdapter.addItem(data);
                        }
                    }
                    getTimeStamp();
                    dismissProgressDialog();
                    break;
                case GET_NVME_ERROR:
                    if (msg.obj != null) {
                        Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    dismissProgressDialog();
                    break;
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
        // Keeps the first activity this fragment was attached to as its context.
        if (mContext == null) {
            mContext = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Assumes the host is an Activity. mThreadHandler is created only when the intent is
        // non-null, and startGetNvmeSmart posts to it.
        Intent intent = ((Activity) mContext).getIntent();
        if (intent != null) {
            String strIP= intent.getStringExtra("ip");
            String strUser= intent.getStringExtra("user");
            String strPass= intent.getStringExtra("password");
            String strPort= intent.getStringExtra("rmcp plus port");
            boolean is_rakp = intent.getBooleanExtra("is rakp", false);
            mIpmiNvmeStorageCommand = new IPMINvmeStorageCommand(mContext, strIP, strUser, strPass, strPort, is_rakp);

            // One worker thread runs the fetches one after another, so a refresh posted during a
            // running fetch waits in the queue behind it.
            mThread = new HandlerThread("NvmeInfo");
            mThread.start();
            mThreadHandler = new Handler(mThread.getLooper());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.common_ipmi_list, container, false);

        mTimeStamp = (TextView)rootView.findViewById(R.id.txtTimeStamp);
        mTimeStamp.setVisibility(View.VISIBLE);

        mIpmiNvmeSmartAdapter = new IPMINvmeSmartAdapter(mContext);
        ListView listview = (ListView) rootView.findViewById(R.id.group_list);
        listview.setAdapter(mIpmiNvmeSmartAdapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first fetch starts here, after onCreateView has built the adapter, so emptyList()
        // and addItem() have a target.
        startGetNvmeSmart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        // Menu items are addressed by position: 0 and 1 are hidden, and position 2 (REFRESH_MENU)
        // is later enabled or disabled by the dialog helpers.
        menu.getItem(LOCATE_MENU).setVisible(false);
        menu.getItem(STOP_LOCATE_MENU).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // Refresh is disabled while the progress dialog shows, which keeps runs from
            // overlapping through this menu.
            startGetNvmeSmart();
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
        // Closes the dialog and re-enables refresh, so the dialog does not outlive the fragment's
        // view.
        dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        IPMILog.LogD(PREFIX, "onDestroy start");
        if(mHandler != null) {
            // Drops results that are still queued, so handleMessage does not run against a
            // fragment being destroyed.
            if(mHandler.hasMessages(GET_NVME_DONE)) {
                mHandler.removeMessages(GET_NVME_DONE);
            }
            if(mHandler.hasMessages(GET_NVME_ERROR)) {
                mHandler.removeMessages(GET_NVME_ERROR);
            }
        }
        if(mThreadHandler != null) {
            // Removes only a run that has not started yet. A fetch already in progress is not
            // stopped by this call.
            mThreadHandler.removeCallbacks(getNvmeSmart);
            mThreadHandler = null;
        }

        if(mThread != null) {
            mThread.interrupt();
            mThread.quit();
            mThread = null;
        }

        if (mIpmiNvmeSmartAdapter != null) {
            mIpmiNvmeSmartAdapter = null;
        }

        if(mIpmiTypeNvmeSmart != null) {
            mIpmiTypeNvmeSmart.clear();
            mIpmiTypeNvmeSmart = null;
        }
        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }

    private void startGetNvmeSmart() {
        // The dialog is shown and the adapter emptied on the main thread before the fetch is
        // queued.
        showProgressDialog(ProgressDialog.STYLE_SPINNER);
        if(mIpmiNvmeSmartAdapter != null) {
            mIpmiNvmeSmartAdapter.emptyList();
        }
        mThreadHandler.post(getNvmeSmart);
    }

    private void showProgressDialog(int progressStyle) {
        if(mMenu!=null){
            // Disables refresh until dismissProgressDialog re-enables it on done, error or view
            // teardown.
            mMenu.getItem(REFRESH_MENU).setEnabled(false);
        }
        mPrgDialog = new ProgressDialog(mContext);
        mPrgDialog.setCanceledOnTouchOutside(false);
        mPrgDialog.setTitle(mContext.getResources().getText(R.string.common_loading) + " " + mContext.getResources().getText(R.string.nvme_smart));
        mPrgDialog.setMessage(mContext.getResources().getText(R.string.common_loading));
        mPrgDialog.setProgressStyle(progressStyle);
        mPrgDialog.show();
    }

    private void dismissProgressDialog() {
        if(mMenu!=null){
            mMenu.getItem(REFRESH_MENU).setEnabled(true);
        }
        // Refresh is re-enabled even when no dialog is showing. The dialog reference is cleared
        // only after it is dismissed.
        if(mPrgDialog != null && mPrgDialog.isShowing()) {
            mPrgDialog.dismiss();
            mPrgDialog = null;
        }
    }

    /**
     * Builds "<date time> <updated> <found text>", where the found text gets the record count. For
     * example, 3 records format the string with 3, and a null list formats it with 0.
     */
    private void getTimeStamp() {
        String timeStamp = IPMICommonFunction.getCurrentDateTimeString();
        String timeStampDetail;
        if(mIpmiTypeNvmeSmart != null) {
            timeStampDetail = String.format(mContext.getString(R.string.common_found_nvme_info_result), mIpmiTypeNvmeSmart.size());
            mTimeStamp.setText(timeStamp + " " + mContext.getText(R.string.common_updated)+ " " + timeStampDetail);
        }
        else {
            timeStampDetail = String.format(mContext.getString(R.string.common_found_nvme_info_result), 0);
            mTimeStamp.setText(timeStamp + " " + mContext.getText(R.string.common_updated)+ " " + timeStampDetail);
        }
    }
}

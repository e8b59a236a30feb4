/*
 * Fetches HDD log entries from an IPMI controller on a background HandlerThread and shows them in
 * a list with a timestamp line. onCreate builds the command from the host intent's connection
 * extras and starts the worker thread. A fetch runs after the activity is created and again on
 * each refresh. Each fetch shows a progress dialog and clears the adapter, then posts getHddInfo
 * to the worker. The worker stores the results in mIpmiTypeLogHddUnits and signals mHandler on the
 * UI thread. The handler fills the adapter, updates the timestamp and dismisses the dialog.
 * onDestroy drops pending messages and work, then stops the thread.
 */
package com.jalnefen.smcipmitool.fragment;

import android.annotation.SuppressLint;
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
import com.jalnefen.smcipmitool.adapter.IPMILogHddAdapter;
import com.jalnefen.smcipmitool.command.IPMILogHddCommand;
import com.jalnefen.smcipmitool.type.IPMITypeLogHddUnit;
import com.jalnefen.smcipmitool.util.IPMICommonFunction;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class IPMILogHddFragment extends Fragment
{
    private final static String PREFIX = "[IPMILogHddFragment]";
    /**
     * Position of the refresh item in the inflated options menu; it is disabled while a fetch
     * runs.
     */
    private final static int REFRESH_MENU = 0;
    private final static int GET_HDD_DONE = 0;
    private final static int GET_HDD_ERROR = 1;
    private Menu mMenu;
    private TextView mTimeStamp;
    private ProgressDialog mPrgDialog;
    private IPMILogHddAdapter mIpmiLogHddAdapter;
    private IPMILogHddCommand mIpmiLogHddCommand;
    private Context mContext;
    /**
     * Shared between threads: the worker writes it before sending GET_HDD_DONE, and the UI handler
     * reads it after receiving that message.
     */
    private ArrayList<IPMITypeLogHddUnit> mIpmiTypeLogHddUnits;
    private HandlerThread mThread;
    private Handler mThreadHandler;
    private Runnable getHddInfo = new Runnable()
    {
        public void run()
        {
            // Each run starts from a fresh empty list, so results from an earlier run never
            // remain, even if the query throws.
            mIpmiTypeLogHddUnits = new ArrayList<IPMITypeLogHddUnit>();
            if (mIpmiLogHddCommand.createSession())
            {
                try
                {
                    mIpmiTypeLogHddUnits = mIpmiLogHddCommand.getHddStatus();
                    if (mHandler != null)
                    {
                        mHandler.sendEmptyMessage(GET_HDD_DONE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    IPMILog.LogW(PREFIX, e.toString());
                    if (mHandler != null)
                    {
                        mHandler.sendEmptyMessage(GET_HDD_ERROR);
                    }
                }
                // Reached after both success and a caught exception, so the session is closed
                // whenever it was opened.
                mIpmiLogHddCommand.closeSession();
            }
            else
            {
                if (mHandler != null)
                {
                    // A failed session goes straight to the error path without a query.
                    mHandler.sendEmptyMessage(GET_HDD_ERROR);
                }
            }
        }
    };
    /**
     * Receives the result of the HDD query on the UI thread.
     */
    @SuppressWarnings("static-access")
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
            switch (msg.what)
            {
                case GET_HDD_DONE:
                    {
                        // Either reference may have been nulled by onDestroy before this message
                        // is handled.
                        if ((mIpmiTypeLogHddUnits != null)
                                && (mIpmiLogHddAdapter != null))
                        {
                            for (IPMITypeLogHddUnit ipmiTypeLogHddUnit :mIpmiTypeLogHddUnits)
                            {
                                // The adapter was emptied in startGetHddInfo, so these rows
                                // replace the previous ones.
                                mIpmiLogHddAdapter.addItem(ipmiTypeLogHddUnit);
                            }
                        }
                        getTimeStamp();
                        dismissProgressDialog();
                    }
                    break;
                // Covers GET_HDD_ERROR: only the dialog is dismissed, and the timestamp keeps its
                // previous text.
                default:
                    dismissProgressDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (mContext == null)
        {
            // Keeps the first attached activity as the context for the dialogs and the command.
            mContext = activity;
        }
    }
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        String ip = null;
        String rmcpPlusPort = null;
        String user = null;
        String password = null;
        boolean isRakp = false;
        // Depends on onAttach having set mContext, which the fragment lifecycle guarantees before
        // onCreate.
        Intent intent = ((Activity) mContext).getIntent();
        if (intent != null)
        {
            ip = intent.getStringExtra("ip");
            rmcpPlusPort = intent.getStringExtra("rmcp plus port");
            user = intent.getStringExtra("user");
            password = intent.getStringExtra("password");
            // Extra keys contain spaces and must match the sender's keys exactly.
            isRakp = intent.getBooleanExtra("is rakp", false);
            mIpmiLogHddCommand = new IPMILogHddCommand(mContext, ip, user, password, rmcpPlusPort, isRakp);
            mThread = new HandlerThread("LogHdd");
            mThread.start();
            // Binding the handler to the worker's looper runs each posted fetch in order and off
            // the UI thread.
            mThreadHandler = new Handler(mThread.getLooper());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mRootView = inflater.inflate(R.layout.common_ipmi_list, container, false);
        mTimeStamp = (TextView) mRootView.findViewById(R.id.txtTimeStamp);
        mTimeStamp.setVisibility(View.VISIBLE);
        mIpmiLogHddAdapter = new IPMILogHddAdapter(mContext);
        ListView group_list = (ListView) mRootView.findViewById(R.id.group_list);
        group_list.setAdapter(mIpmiLogHddAdapter);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The first fetch waits until the view and adapter from onCreateView exist.
        startGetHddInfo();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.common_menu, menu);
        // Kept so the refresh item can be toggled; until the menu exists the toggles are skipped.
        mMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.menu_refresh:
            startGetHddInfo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Dismisses the dialog together with the view so it does not outlive the window.
        dismissProgressDialog();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        IPMILog.LogD(PREFIX, "onDestroy start");
        if (mHandler != null)
        {
            // Removing undelivered messages stops the handler from running against the state
            // cleared below.
            if (mHandler.hasMessages(GET_HDD_DONE))
            {
                mHandler.removeMessages(GET_HDD_DONE);
            }
            if (mHandler.hasMessages(GET_HDD_ERROR))
            {
                mHandler.removeMessages(GET_HDD_ERROR);
            }
        }
        if (mThreadHandler != null)
        {
            // This removes only a fetch that has not started; a fetch already running still
            // finishes and may send a message.
            mThreadHandler.removeCallbacks(getHddInfo);
            mThreadHandler = null;
        }
        if (mThread != null)
        {
            mThread.interrupt();
            // quit ends the looper after the current message, so no further queued fetch runs.
            mThread.quit();
            mThread = null;
        }
        if (mIpmiLogHddAdapter != null)
        {
            mIpmiLogHddAdapter = null;
        }
        if (mIpmiTypeLogHddUnits != null)
        {
            mIpmiTypeLogHddUnits.clear();
            // A late GET_HDD_DONE then hits the null checks in the handler instead of stale data.
            mIpmiTypeLogHddUnits = null;
        }
        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }

    private void startGetHddInfo()
    {
        // The dialog opens before posting, and the handler message that ends the fetch closes it.
        showProgressDialog(ProgressDialog.STYLE_SPINNER);
        if (mIpmiLogHddAdapter != null)
        {
            mIpmiLogHddAdapter.emptyList();
        }
        mThreadHandler.post(getHddInfo);
    }

    private void showProgressDialog(int style)
    {
        if (mMenu != null)
        {
            // Disabling refresh during a fetch prevents a second fetch from starting while the
            // dialog is up.
            mMenu.getItem(REFRESH_MENU).setEnabled(false);
        }
        // A new dialog is created on every call, replacing the field's previous reference.
        mPrgDialog = new ProgressDialog(mContext);
        mPrgDialog.setCanceledOnTouchOutside(false);
        mPrgDialog.setTitle(mContext.getResources().getText(
                R.string.common_loading)
                + " "
                + mContext.getResources().getText(R.string.log_hdd));
        mPrgDialog.setMessage(mContext.getResources().getText(
                R.string.common_loading));
        mPrgDialog.setProgressStyle(style);
        mPrgDialog.show();
    }
    private void dismissProgressDialog()
    {
        if (mMenu != null)
        {
            mMenu.getItem(REFRESH_MENU).setEnabled(true);
        }
        if (mPrgDialog != null)
        {
            // The field is cleared only when the dialog was showing; a hidden dialog keeps its
            // reference until the next show.
            if (mPrgDialog.isShowing())
            {
                mPrgDialog.dismiss();
                mPrgDialog = null;
            }
        }
    }

    /**
     * Builds "date updated result": for example, with 3 units the detected_log_result format is
     * filled with 3, and a null list gives 0.
     */
    private void getTimeStamp()
    {
        String today =  IPMICommonFunction.getCurrentDateTimeString();
        if (mIpmiTypeLogHddUnits != null)
        {
            mTimeStamp.setText(String.format("%s %s %s",
                    today,
                    mContext.getText(R.string.common_updated),
                    String.format(
                    mContext.getString(R.string.detected_log_result),
                    mIpmiTypeLogHddUnits.size())));
        }
        else
        {
            mTimeStamp.setText(String.format("%s %s %s",
                    today,
                    mContext.getText(R.string.common_updated),
                    String.format(
                    mContext.getString(R.string.detected_log_result),
                    0)));
        }
    }
}

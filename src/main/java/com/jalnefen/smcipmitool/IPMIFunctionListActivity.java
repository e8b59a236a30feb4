/*
 * Screen for one BMC of a saved group. It reads the group name, IP and RAKP flag from the
 * launching intent. On a background HandlerThread it then loads the group XML, picks or builds the
 * matching BMC unit and has the connection manager connect to that unit alone. When loading ends,
 * an AsyncTask posts a message to the main-thread handler: the first time it swaps the function
 * fragment into the detail container, and after that it refreshes the three fragments. A spinner
 * progress dialog covers each load, and the first options menu item stays disabled until the
 * dialog is dismissed.
 */
package com.jalnefen.smcipmitool;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnefen.smcipmitool.fragment.IPMIDeviceSingleFragment;
import com.jalnefen.smcipmitool.fragment.IPMIPrefFunctionFragment;
import com.jalnefen.smcipmitool.fragment.IPMIPrefSummaryFragment;
import com.jalnefen.smcipmitool.type.IPMITypeBmcUnit;
import com.jalnefen.smcipmitool.type.IPMITypeGroup;
import com.jalnefen.smcipmitool.util.IPMIConnectionManager;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.jalnefen.smcipmitool.util.IPMIXmlFacade;

import java.util.ArrayList;

public class IPMIFunctionListActivity extends IPMIApplicationSessionActivity {

    private static final String PREFIX = "[IPMIFunctionListActivity]";

    private static final int CONNECTION_DONE = 0;
    private static final int REFRESH_MENU = 0;
    private static final int SHOW_VIEW = 1;

    private ActionBar mActionBar;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mLlvDrawerContent;

    private IPMIDeviceSingleFragment mIpmiDeviceSingleFragment;
    private IPMIPrefFunctionFragment mIpmiPrefFunctionFragment;
    private IPMIPrefSummaryFragment mIpmiPrefSummaryFragment;

    /**
     * Instance from getInstance(). runLoadBMC sets its count and connections, and the privilege
     * display reads its bAlive flag, user name and privilege.
     */
    private final IPMIConnectionManager mIpmiConnection = IPMIConnectionManager
            .getInstance();

    /**
     * Passed to setCount before each setupConnections call; nothing in this class changes it.
     */
    private int mConnectionCount = 2;
    /**
     * Set in onDestroy and checked by PostTask, so no message is sent to mHandler after
     * destruction.
     */
    private boolean mIsDestory = false;

    private Menu mMenu;
    private String mGroupName, mIp;
    private IPMIXmlFacade mIpmiXmlFacade;
    IPMITypeGroup mIpmiGroup;
    private IPMITypeBmcUnit mIpmiBmcUnit;
    private Context mContext;
    private boolean mRAKP;
    private ProgressDialog mPrgDialog;

    // task thread
    private HandlerThread mThread;
    private Handler mThreadHandler;

    /**
     * Created on the main thread, so it handles the messages PostTask sends from a worker thread
     * on the UI thread, where the fragment and menu changes must run.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
            switch (msg.what) {
            // Taken on every load after the first: the device, summary and function fragments are
            // refreshed in that order with 50 ms pauses on the main thread. Any exception is
            // printed and the dialog is still dismissed.
            case REFRESH_MENU:
                try
                {
                    mIpmiDeviceSingleFragment.refresh();
                    Thread.sleep(50);
                    
                    mIpmiPrefSummaryFragment.refresh();
                    Thread.sleep(50);
                    mIpmiPrefFunctionFragment.refresh();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                dismissProgressDialog();
                reportPrivilege();

                // mMenu stays null until onCreateOptionsMenu has run.
                if (mMenu != null)
                    mMenu.getItem(0).setEnabled(true);
                break;
            // Taken on the first completed load: the function fragment goes into the detail
            // container, and setting mIsShowView sends later loads down the REFRESH_MENU path.
            case SHOW_VIEW:
                getFragmentManager().beginTransaction()
                        .replace(R.id.ipmi_detail_container,
                                mIpmiPrefFunctionFragment).commit();
                mIpmiPrefSummaryFragment.refresh();
                mIsShowView = true;
                dismissProgressDialog();
                reportPrivilege();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }

    };

    // whether the function view has already been shown once
    private boolean mIsShowView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent extras must be read before runLoadBMC is posted, because that runnable reads
        // mGroupName, mIp and mRAKP on the task thread.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bmc_function);

        mContext = this;
        mActionBar = getActionBar();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drw_layout);
        mIsShowView = false;

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave these fields null and mRAKP false. The user and port values are
            // only logged.
            mGroupName = intent.getStringExtra("group name");
            mIp = intent.getStringExtra("ip");
            String user = intent.getStringExtra("user");
            String port = intent.getStringExtra("rmcp plus port");
            mRAKP = intent.getBooleanExtra("is rakp", false);

            mActionBar.setTitle(mGroupName);
            IPMILog.LogD(PREFIX, "group:" + mGroupName + "; ip:" + mIp
                    + "; user:" + user + "; port:" + port + "; RAKP:" + mRAKP);
        }
        mLlvDrawerContent = (LinearLayout) findViewById(R.id.llv_left_drawer);
        // Avoid being covered by summary fragment
        mLlvDrawerContent.bringToFront();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        setHintRepeat((ImageView) findViewById(R.id.imgHint));

        mIpmiXmlFacade = new IPMIXmlFacade(mContext);

        // prepare task thread
        mThread = new HandlerThread("FunctionList");
        // The thread's looper runs posted runnables one at a time, so a refresh posted during a
        // load waits until that load finishes.
        mThread.start();
        mThreadHandler = new Handler(mThread.getLooper());
        if (mThreadHandler != null) {
            // The dialog is shown before the load is posted, so it is already up when the load
            // completes.
            showProgressDialog(ProgressDialog.STYLE_SPINNER);
            
            mThreadHandler.post(runLoadBMC);
        }

        mIpmiPrefFunctionFragment = new IPMIPrefFunctionFragment();
        mIpmiPrefSummaryFragment = new IPMIPrefSummaryFragment();

        mIpmiDeviceSingleFragment = new IPMIDeviceSingleFragment();

        // The device and summary fragments are the ones declared in the layout, found by id. The
        // function fragment is created above and attached only when SHOW_VIEW is handled.
        mIpmiDeviceSingleFragment = (IPMIDeviceSingleFragment) getFragmentManager()
                .findFragmentById(R.id.ipmi_bmc_info);
        mIpmiPrefSummaryFragment = (IPMIPrefSummaryFragment) getFragmentManager()
                .findFragmentById(R.id.ipmi_summary);

        // report privilege
        runOnUiThread(new Runnable() {
            // Runs on the main thread and reports the privilege if the connection manager already
            // reports bAlive. handleMessage reports it again after each completed load.
            public void run() {
                reportPrivilege();
            }
        });
    }

    /**
     * Shows the user name with the privilege text and stores the numeric privilege in the
     * application's GlobalVariable, once the connection manager reports bAlive.
     */
    private void reportPrivilege() {
        if (!mIpmiConnection.bAlive)
            return;

        TextView mTxtAccountPrivilege = (TextView) findViewById(R.id.txtAccountPrivilege);
        mTxtAccountPrivilege.setText(String.format("%s  (%s)",
                mIpmiConnection.getUserName(),
                getPriviledgeString(mIpmiConnection.getPrivilege())));
        GlobalVariable globalVariable = (GlobalVariable) getApplicationContext();
        globalVariable.setLoginPrivilege(mIpmiConnection
                .getPrivilege());
    }

    /**
     * Runs on the task thread, both from onCreate and from refresh(). It loads only the group
     * named in the intent and searches its BMC list for the entry whose IP equals mIp. The list
     * returned by getAllBMCUnit is then cut down to that one unit, so setupConnections receives
     * exactly one BMC.
     */
    private final Runnable runLoadBMC = new Runnable() {

        @Override
        public void run() {

            try {
                IPMILog.LogD(PREFIX, "[runLoadBMC]");
                // load the only one we need
                mIpmiGroup = mIpmiXmlFacade.loadGroupXml(mGroupName);

                ArrayList<IPMITypeBmcUnit> tmpBmcList = null;
                tmpBmcList = mIpmiGroup.getAllBMCUnit();
                int size = tmpBmcList.size();
                String[] tmpIPs = new String[size];
                for (int i = 0; i < size; i++) {
                    tmpIPs[i] = tmpBmcList.get(i).getIP();
                    if (tmpIPs[i].equals(mIp)) {
                        mIpmiBmcUnit = null;
                        mIpmiBmcUnit = new IPMITypeBmcUnit();
                        mIpmiBmcUnit = tmpBmcList.get(i);

                        IPMILog.LogD(PREFIX,
                                "load bmc " + mIpmiBmcUnit.getIP());
                        break;
                    }
                }

                // mIpmiBmcUnit keeps its value from an earlier run, so this fallback is built only
                // when no run has matched yet. For example, an IP that is absent from the group
                // XML yields a unit with just the IP and the RAKP flag set.
                if (mIpmiBmcUnit == null)
                {
                    mIpmiBmcUnit = new IPMITypeBmcUnit();
                    mIpmiBmcUnit.setIP(mIp);
                    mIpmiBmcUnit.setRAKP(mRAKP);
                }
                
                // removeAll on the list itself empties it, leaving the chosen unit as the only
                // entry once it is added back.
                tmpBmcList.removeAll(tmpBmcList);
                tmpBmcList.add(mIpmiBmcUnit);

                mIpmiConnection.setCount(mConnectionCount);

                // We force to make only one connection in here
                mIpmiConnection.setupConnections(mContext, mIpmiGroup,
                        tmpBmcList);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Outside the try, so the UI is notified even after a failed load and can leave the
            // loading state, unless the activity has been destroyed.
            new PostTask().execute();
        }

    };

    /**
     * Used only to choose which message to post. doInBackground runs on an AsyncTask worker
     * thread, and its result string is never read.
     */
    private class PostTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends nothing once onDestroy has run. Otherwise it sends SHOW_VIEW until the
            // function fragment has been shown once, and REFRESH_MENU after that.
            if (!mIsDestory && mHandler != null)
            {
                if (mIsShowView == false)
                {
                    mHandler.sendEmptyMessage(SHOW_VIEW);
                } else
                {
                    mHandler.sendEmptyMessage(REFRESH_MENU);
                }
            }
            return "All Done!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the progress-dialog helpers and refresh() can enable or disable its first item.
        mMenu = menu;
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.common_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Every menu action closes the left drawer first, whichever item was chosen.
        mDrawerLayout.closeDrawer(mLlvDrawerContent);

        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else if (id == R.id.menu_refresh) {
            refresh();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismisses any progress dialog still showing when the window detaches.
        super.onDetachedFromWindow();

        if (mActionBar != null) {
            mActionBar = null;
        }
        dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        // Order of teardown: set the flag so an in-flight PostTask posts nothing, drop a queued
        // runLoadBMC, remove undelivered messages, then quit the task thread's looper.
        // removeCallbacks does not stop a runLoadBMC that is already running.
        super.onDestroy();

        mIsDestory = true;

        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacks(runLoadBMC);
            mThreadHandler = null;
        }

        if (mHandler != null) {
            if (mHandler.hasMessages(REFRESH_MENU)) {
                mHandler.removeMessages(REFRESH_MENU);
            }
            if (mHandler.hasMessages(SHOW_VIEW)) {
                mHandler.removeMessages(SHOW_VIEW);
            }
        }

        if (mThread != null) {
            mThread.interrupt();
            mThread.quit();
            mThread = null;
        }

        if (mIpmiXmlFacade != null) {
            mIpmiXmlFacade = null;
        }
    }

    /**
     * Called from the refresh menu item, so mMenu is non-null here. It swaps in a fresh XML facade
     * (only while one exists) and queues runLoadBMC again. Because mIsShowView is already true,
     * the load ends on the REFRESH_MENU path.
     */
    public void refresh() {
        mMenu.getItem(0).setEnabled(false);
        showProgressDialog(ProgressDialog.STYLE_SPINNER);

        if (mIpmiXmlFacade != null) {
            mIpmiXmlFacade = null;
            mIpmiXmlFacade = new IPMIXmlFacade(mContext);
        }

        if (mThreadHandler != null) {
            mThreadHandler.post(runLoadBMC);
        }
    }

    private void setHintRepeat(ImageView iv) {
        // Fades the hint from 10% to full opacity over 3 s. Three repeats in REVERSE mode give
        // four passes (in, out, in, out), 12 s in all.
        AlphaAnimation ani = new AlphaAnimation(0.1f, 1.0f);
        ani.setDuration(3000);
        ani.setRepeatCount(3);
        ani.setRepeatMode(Animation.REVERSE);
        iv.setAnimation(ani);
        ani.start();
    }

    private void showProgressDialog(int style) {
        if (mMenu != null)
            mMenu.getItem(0).setEnabled(false);

        // Each call builds a new dialog and overwrites mPrgDialog. A touch outside does not cancel
        // it, but it stays cancelable, so Back can still close it.
        mPrgDialog = new ProgressDialog(mContext);
        mPrgDialog.setCanceledOnTouchOutside(false);
        mPrgDialog.setTitle(mContext.getResources().getText(
                R.string.common_loading)
                + " " + mContext.getResources().getText(R.string.bmc_function));
        mPrgDialog.setMessage(mContext.getResources().getText(
                R.string.common_loading));
        mPrgDialog.setProgressStyle(style);
        mPrgDialog.show();
    }

    private void dismissProgressDialog() {
        // Re-enables the first menu item and dismisses only a showing dialog. The field is cleared
        // afterwards, so a second call just re-enables the item.
        if (mMenu != null)
            mMenu.getItem(0).setEnabled(true);

        if (mPrgDialog != null && mPrgDialog.isShowing()) {
            mPrgDialog.dismiss();
            mPrgDialog = null;
        }
    }

    /**
     * report privilege
     */
    private String getPriviledgeString(int privilege) {
        // Maps the IPMI privilege levels 1 to 4 (callback, user, operator, administrator) and 15
        // (no access) to display strings. Any other value returns the empty string, so the label
        // shows empty parentheses.
        String priviledge = "";
        switch (privilege) {
        case 1:
            priviledge = mContext.getString(R.string.privilege_callback);
            break;
        case 2:
            priviledge = mContext.getString(R.string.privilege_user);
            break;
        case 3:
            priviledge = mContext.getString(R.string.privilege_operator);
            break;
        case 4:
            priviledge = mContext.getString(R.string.privilege_admin);
            break;
        case 15:
            priviledge = mContext.getString(R.string.privilege_no_access);
            break;
        }
        return priviledge;
    }

}

/*
 * Loads a BMC's sensor data records over IPMI and shows them in a filterable list. onCreate builds
 * an IPMISdrCommand from the launching intent's address and credentials and starts a worker
 * HandlerThread. startSearchSensor shows a spinner, disables the menu and posts findSensor to that
 * thread. findSensor opens a session, fetches the records and reports the outcome to mHandler as
 * GET_SDR_DONE, GET_SDR_ERROR or LOGIN_FAILURE. The handler stores the records, re-enables the
 * menu, reapplies the selected type filter, stamps the update time and dismisses the spinner, or
 * shows a failure dialog. onDestroy removes queued work, nulls mHandler and stops the thread.
 */
package com.jalnefen.smcipmitool.fragment;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMISensorAdapter;
import com.jalnefen.smcipmitool.command.IPMISdrCommand;
import com.jalnefen.smcipmitool.type.IPMITypeEnum;
import com.jalnefen.smcipmitool.type.IPMITypeSdr;
import com.jalnefen.smcipmitool.util.IPMICommonFunction;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;

public class IPMISdrFragment extends Fragment implements IPMISensorAdapter.checkStatus {

    private static final String PREFIX = "[IPMISdrFragment]";
    /**
     * What codes sent from the worker thread to mHandler.
     */
    private static final int GET_SDR_DONE = 0;
    private static final int GET_SDR_ERROR = 1;
    private static final int LOGIN_FAILURE = 2;
    /**
     * REFRESH_MENU and FILTER_SENSORS are positions passed to Menu.getItem, not item ids, so they
     * depend on the item order in sdr_menu.
     */
    private static final int REFRESH_MENU = 1;
    private static final int FILTER_SENSORS = 0;
    private Context mContext;
    private TextView mTimeStamp;
    private ImageView mImgError;
    private Menu mMenu;
    private String mIp;
    private ProgressDialog mPrgDialog;
    private Handler mThreadHandler;
    private HandlerThread mThread;
    private IPMISensorAdapter mIpmiSensorAdapter;
    private IPMISdrCommand mIpmiSdrCommand;
    private ArrayList<IPMITypeSdr> mIpmiTypeSdrs;
    /**
     * Index into the filter dialog's choices; 0 means all sensors. It survives refreshes and is
     * reapplied after each load.
     */
    private int mSelectedSdrType = 0;
    /**
     * Runs on the "Sdr" worker thread. mIpmiTypeSdrs is reset first, so a failed load leaves an
     * empty list rather than the previous results.
     */
    private final Runnable findSensor = new Runnable() {
        @Override
        public void run() {
            mIpmiTypeSdrs = new ArrayList<>();
            if (mIpmiSdrCommand.createSession()) {
                try {
                    // get ipmi get sdr items
                    mIpmiTypeSdrs = mIpmiSdrCommand.getSdrItems();
                    // Reads mHandler into a local because onDestroy on the main thread can set it
                    // to null; if it is null, the result is dropped.
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(GET_SDR_DONE);
                    }
                } catch (Exception e) {
                    IPMILog.LogW(PREFIX, e.toString());
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(GET_SDR_ERROR);
                    }
                }
                // close the session whether the request succeeded or not
                mIpmiSdrCommand.closeSession();
            } else {
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(LOGIN_FAILURE);
                }
            }
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there and may touch views and dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
            switch (msg.what) {
                case GET_SDR_DONE:
                    if (mIpmiTypeSdrs != null) {
                        if (mIpmiSensorAdapter != null)
                            mIpmiSensorAdapter.storeOriginalRecords(mIpmiTypeSdrs);
                    }
                    if (mMenu != null) {
                        mMenu.getItem(REFRESH_MENU).setEnabled(true);
                        mMenu.getItem(FILTER_SENSORS).setEnabled(true);
                    }
                    // Applies the current type selection to the newly stored records, so a refresh
                    // keeps the user's filter.
                    setFilter();
                    getTimeStamp();
                    dismissProgressDialog();
                    break;
                case GET_SDR_ERROR:
                    dismissProgressDialog();
                    if (mMenu != null) {
                        mMenu.getItem(REFRESH_MENU).setEnabled(true);
                        mMenu.getItem(FILTER_SENSORS).setEnabled(true);
                    }
                    // Both failure paths re-enable the menu so the user can retry with refresh.
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.common_fail)
                            .setIcon(R.drawable.ic_dialog_alert_holo_light)
                            .setMessage(mContext.getText(R.string.common_sensors) + " " +
                                    mContext.getText(R.string.common_fail))
                            .show();
                    break;
                case LOGIN_FAILURE:
                    dismissProgressDialog();
                    if (mMenu != null) {
                        mMenu.getItem(REFRESH_MENU).setEnabled(true);
                        mMenu.getItem(FILTER_SENSORS).setEnabled(true);
                    }
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.common_fail)
                            .setIcon(R.drawable.ic_dialog_alert_holo_light)
                            .setMessage(mIpmiSdrCommand.getSessionFailStatus())
                            .show();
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
        // Keeps the first activity attached; onCreate and every dialog and string lookup use this
        // context.
        if (mContext == null) {
            mContext = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Activity activity = (Activity) mContext;
        Intent intent = activity.getIntent();
        if (intent != null) {
            mIp = intent.getStringExtra("ip");
            String username = intent.getStringExtra("user");
            String password = intent.getStringExtra("password");
            String port = intent.getStringExtra("rmcp plus port");
            // The intent extra "is rakp" defaults to false when absent.
            boolean bRakp = intent.getBooleanExtra("is rakp", false);
            mIpmiSdrCommand = new IPMISdrCommand(mContext, mIp, username, password, port, bRakp);
            // A dedicated looper thread keeps network IPMI calls off the UI thread; mThreadHandler
            // queues findSensor onto it.
            mThread = new HandlerThread("Sdr");
            mThread.start();
            mThreadHandler = new Handler(mThread.getLooper());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.common_ipmi_list, container, false);

        // Views and the adapter are set up each time the view is created, including when
        // restoring saved state.
        {

            TextView infoBar = view.findViewById(R.id.infoBar);
            infoBar.setText(mIp);
            infoBar.setVisibility(View.VISIBLE);

            mTimeStamp = view.findViewById(R.id.txtTimeStamp);
            mTimeStamp.setVisibility(View.VISIBLE);

            mIpmiSensorAdapter = new IPMISensorAdapter(mContext, IPMISdrFragment.this);
            ListView listView = view.findViewById(R.id.group_list);
            listView.setAdapter(mIpmiSensorAdapter);
            listView.setSelector(android.R.color.transparent);

            mImgError = view.findViewById(R.id.imgError);

        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after the views and adapter from onCreateView exist.
        startSearchSensor();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sdr_menu, menu);
        mMenu = menu;
        // Both items stay disabled until a result message re-enables them, which blocks
        // overlapping loads and filtering an empty list.
        mMenu.getItem(REFRESH_MENU).setEnabled(false);
        mMenu.getItem(FILTER_SENSORS).setEnabled(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action buttons
        int id = item.getItemId();

        if (id == R.id.menu_refresh) {
            // Hides the error icon before reloading; the adapter reports errors again through
            // hasError.
            hasError(false);
            startSearchSensor();
            return true;
        } else if (id == R.id.menu_sdr_type) {
            filterSensor();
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

        // Closes the spinner together with the view so it does not outlive the fragment's UI.
        dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        IPMILog.LogD(PREFIX, "onDestroy start");

        // Removes result messages still queued. Nulling mHandler makes a findSensor run that reads
        // it afterwards send nothing.
        if (mHandler != null) {
            if (mHandler.hasMessages(GET_SDR_DONE)) {
                mHandler.removeMessages(GET_SDR_DONE);
            }
            if (mHandler.hasMessages(GET_SDR_ERROR)) {
                mHandler.removeMessages(GET_SDR_ERROR);
            }
            if (mHandler.hasMessages(LOGIN_FAILURE)) {
                mHandler.removeMessages(LOGIN_FAILURE);
            }
            mHandler = null;
        }

        if (mThreadHandler != null) {
            // Removes only a findSensor that has not started; a run already in progress continues
            // on the worker thread.
            mThreadHandler.removeCallbacks(findSensor);
            mThreadHandler = null;
        }

        if (mThread != null) {
            mThread.interrupt();
            // quit stops the looper without waiting for queued work; mThread is nulled, so the
            // fragment cannot post to it again.
            mThread.quit();
            mThread = null;
        }

        if (mIpmiSensorAdapter != null) {
            mIpmiSensorAdapter = null;
        }

        if (mIpmiTypeSdrs != null) {
            mIpmiTypeSdrs.clear();
            mIpmiTypeSdrs = null;
        }

        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }

    /**
     * Clear the sensor list and load the sensor records on the worker thread
     */
    private void startSearchSensor() {
        // Disables the menu and clears the list before posting, so the UI shows no stale rows
        // during the load.
        showProgressDialog(ProgressDialog.STYLE_SPINNER);
        if (mMenu != null) {
            mMenu.getItem(REFRESH_MENU).setEnabled(false);
            mMenu.getItem(FILTER_SENSORS).setEnabled(false);
        }
        if (mIpmiSensorAdapter != null) {
            mIpmiSensorAdapter.storeRecords(mIpmiTypeSdrs);
            mIpmiSensorAdapter.emptyList();
        }
        // The fetch runs asynchronously; this method returns at once, and the result arrives
        // through mHandler.
        mThreadHandler.post(findSensor);
    }

    /**
     * Show progress dialog
     *
     * @param style Progress dialog style, ProgressDialog.STYLE_SPINNER or
     *              ProgressDialog.STYLE_HORIZONTAL
     */
    private void showProgressDialog(int style) {
        // Builds a fresh dialog on each call and replaces the reference; the dialog cannot be
        // closed by a touch outside it.
        mPrgDialog = new ProgressDialog(mContext);
        mPrgDialog.setCanceledOnTouchOutside(false);
        mPrgDialog.setTitle(mContext.getResources().getText(R.string.common_loading) + " " +
                mContext.getResources().getText(R.string.common_sensors));
        mPrgDialog.setMessage(mContext.getResources().getText(R.string.common_loading));

        mPrgDialog.setProgressStyle(style);
        mPrgDialog.show();
    }

    /**
     * Dismiss progress dialog
     */
    private void dismissProgressDialog() {
        // The reference is cleared only when the dialog was showing; a hidden dialog keeps its
        // reference until the next showProgressDialog replaces it.
        if (mPrgDialog != null && mPrgDialog.isShowing()) {
            mPrgDialog.dismiss();
            mPrgDialog = null;
        }
    }


    /**
     * Show the current date and time as the last update time
     */
    private void getTimeStamp() {
        // Uses the device's current date and time at the moment the load finishes, not a time
        // reported by the BMC.
        mTimeStamp.setText(String.format("%s %s", IPMICommonFunction.getCurrentDateTimeString(), mContext.getText(R.string.common_updated)));
    }

    @Override
    public void hasError(boolean err) {
        if (err) {
            mImgError.setVisibility(View.VISIBLE);
        } else {
            mImgError.setVisibility(View.GONE);
        }
    }

    private void filterSensor() {

        // The order of these labels defines the indexes that setFilter maps to SDR types, 0
        // through 4.
        String[] sensor_type = {
                mContext.getString(R.string.all_sdr_type),
                mContext.getString(R.string.common_fans),
                mContext.getString(R.string.common_temperatures),
                mContext.getString(R.string.common_voltages),
                mContext.getString(R.string.common_sensors),
        };

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.select_sdr_type)
                .setSingleChoiceItems(sensor_type, mSelectedSdrType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The index is stored as soon as a row is tapped; the filter itself is
                        // applied only when the user presses OK.
                        mSelectedSdrType = which;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        setFilter();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void setFilter() {

        // Maps the dialog index to a filter string. For example, index 2 filters by SDRTYPE.temp.
        // Index 0 and any out-of-range value fall to allsensors.
        switch (mSelectedSdrType) {
            case 1:
                mIpmiSensorAdapter.getFilter().filter(IPMITypeEnum.SDRTYPE.fan.toString());
                break;
            case 2:
                mIpmiSensorAdapter.getFilter().filter(IPMITypeEnum.SDRTYPE.temp.toString());
                break;
            case 3:
                mIpmiSensorAdapter.getFilter().filter(IPMITypeEnum.SDRTYPE.volt.toString());
                break;
            case 4:
                mIpmiSensorAdapter.getFilter().filter(IPMITypeEnum.SDRTYPE.sensors.toString());
                break;
            default:
                mIpmiSensorAdapter.getFilter().filter(IPMITypeEnum.SDRTYPE.allsensors.toString());
                break;
        }
    }
}

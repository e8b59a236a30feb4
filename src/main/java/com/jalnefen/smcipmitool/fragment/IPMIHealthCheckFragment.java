/*
 * Shows the health-check results for one IPMI host in an expandable list. The results are fetched
 * on a background HandlerThread while a progress dialog is shown. Connection settings come from
 * the hosting activity's intent in onCreate. A check is started by startHealthCheck or by the date
 * dialog. Either one posts the healthCheck runnable to the worker, which opens a session, fills
 * mRecord through IPMIHealthCheckCommand and sends a result code to mHandler. mHealthCheckMode
 * picks which getHealthCheck call the runnable makes. The command reports progress through
 * setValue and setMessage, and both refresh menu items stay disabled while a check runs.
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMIHealthCheckAdapter;
import com.jalnefen.smcipmitool.command.IPMIHealthCheckCommand;
import com.jalnefen.smcipmitool.type.IPMITypeHealth;
import com.jalnefen.smcipmitool.util.IPMICommonFunction;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the command's progress callback in onCreate, so the command can push progress
 * values and messages into the dialog.
 */
public class IPMIHealthCheckFragment extends Fragment implements
        IPMIHealthCheckCommand.progressCallback {
    private static final String PREFIX = "[IPMIHealthCheckFragment]";

    /**
     * Taken from onAttach and used for every dialog, toast and resource lookup. onCreate casts it
     * to Activity, so it must be set before onCreate runs.
     */
    private Context mContext = null;
    /**
     * Posts work to the looper of mThread. onDestroy sets it to null, so it only exists between
     * onCreate and onDestroy.
     */
    private Handler mThreadHandler = null;
    /**
     * Replaced on the worker thread by the map from getHealthCheck, then read on the handler side
     * when GET_HEALTH_DONE arrives.
     */
    private Map<String, ArrayList<IPMITypeHealth>> mRecord = null;

    private TextView mTimeStamp = null;
    private ImageView mImgError = null;
    ExpandableListView mHealthList = null;
    private IPMIHealthCheckAdapter mIpmiHealthCheckAdapter = null;
    private IPMIHealthCheckCommand mIpmiHealthCheckCommand = null;
    private HandlerThread mThread = null;

    /**
     * mValue and mMsg hold the latest progress reported by the command. They are read when the
     * posted message is handled, so if several updates arrive before handling, only the last one
     * is shown.
     */
    private int mValue = 100;
    private String mIp = null;
    private String mMsg = null;
    private ProgressDialog mPrgDialog = null;
    private Menu mMenu = null;

    /**
     * REFRESH_MENU and HEALTH_CHECK_DATE are positions passed to Menu.getItem, not item ids. The
     * order of items in health_check_menu therefore decides which item each one toggles.
     */
    private static final int REFRESH_MENU = 1;
    /**
     * These are the what codes for mHandler, sent by the worker runnable and by the progress
     * callbacks.
     */
    private static final int GET_HEALTH_DONE = 0;
    private static final int GET_HEALTH_ERROR = 1;
    private static final int LOGIN_FAILURE = 2;
    private static final int GET_HEALTH_PROGRESS = 3;
    private static final int GET_HEALTH_MSG = 4;

    /**
     * These are the values of mHealthCheckMode. GET_HEALTH_CHECK and RE_GET_HEALTH_CHECK both end
     * in the no-argument getHealthCheck. DYNAMIC_HEALTH_CHECK passes the command's stored start
     * and end dates.
     */
    private static final int GET_HEALTH_CHECK = 0;
    private static final int DYNAMIC_HEALTH_CHECK = 1;
    private static final int RE_GET_HEALTH_CHECK = 2;

    private static final int HEALTH_CHECK_DATE = 0;
    /**
     * HEALTH_CHECK_DATE is 0, the same value as GET_HEALTH_CHECK, so the fragment starts in
     * plain-fetch mode.
     */
    private int mHealthCheckMode = HEALTH_CHECK_DATE;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the first activity it is attached to.
        if(mContext == null)
            mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Intent intent = ((Activity) mContext).getIntent();
        // The command, the worker thread and its handler are created only when the activity has an
        // intent. startHealthCheck relies on mThreadHandler existing.
        if (intent != null) {
            // Resets the mode to 0, which is a plain fetch.
            mHealthCheckMode = 0;
            mIp = intent.getStringExtra("ip");
            String rmcpPort = intent.getStringExtra("rmcp plus port");
            String username = intent.getStringExtra("user");
            String password = intent.getStringExtra("password");
            boolean mUseRakp = intent.getBooleanExtra("is rakp", false);
            mRecord = new HashMap<String, ArrayList<IPMITypeHealth>>();
            mIpmiHealthCheckCommand = new IPMIHealthCheckCommand(mContext,
                    mIp, username, password, rmcpPort, mUseRakp);
            // The callback is set before any check is posted, so progress from the first run
            // reaches this fragment.
            mIpmiHealthCheckCommand.setCallbackObject(this);
            // Every run of healthCheck executes on this single looper thread. Posted runs
            // therefore execute one after another, off the UI thread.
            mThread = new HandlerThread("HealthCheck");
            mThread.start();
            mThreadHandler = new Handler(mThread.getLooper());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.common_expandable_ipmi_list, container, false);
        // The bar above the list shows the target IP taken from the intent.
        TextView infoBar = (TextView) rootView.findViewById(R.id.infoBar);
        infoBar.setText(mIp);
        infoBar.setVisibility(View.VISIBLE);
        mTimeStamp = (TextView) rootView.findViewById(R.id.txtTimeStamp);
        mTimeStamp.setVisibility(View.VISIBLE);
        mHealthList = (ExpandableListView) rootView
                .findViewById(R.id.expandListView);
        mHealthList.setFastScrollEnabled(true);
        mIpmiHealthCheckAdapter = new IPMIHealthCheckAdapter(mContext);
        mHealthList.setAdapter(mIpmiHealthCheckAdapter);
        // Passing null removes the default expand arrow from the group rows.
        mHealthList.setGroupIndicator(null);
        mImgError = (ImageView) rootView.findViewById(R.id.imgError);
        mImgError.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first check starts here. onCreateView has already run by this point, so mImgError
        // and the adapter exist.
        startHealthCheck();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.health_check_menu, menu);
        mMenu = menu;
        // Both items stay disabled until the first check ends. They are re-enabled from mHandler
        // or from dismissProgressDialog.
        mMenu.getItem(REFRESH_MENU).setEnabled(false);
        mMenu.getItem(HEALTH_CHECK_DATE).setEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_refresh:
            // Refresh switches away from any date range chosen earlier, back to the no-argument
            // fetch.
            mHealthCheckMode = RE_GET_HEALTH_CHECK;
            startHealthCheck();
            return true;
        case R.id.menu_check_date:
            showCheckDialog();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IPMILog.LogD(PREFIX, "onDestroy start");
        // Pending messages are dropped so that handleMessage cannot touch views after destroy.
        // Setting mHandler to null makes the worker's null checks skip any later sends.
        if (mHandler != null) {
            if (mHandler.hasMessages(GET_HEALTH_DONE)) {
                mHandler.removeMessages(GET_HEALTH_DONE);
            }
            if (mHandler.hasMessages(GET_HEALTH_ERROR)) {
                mHandler.removeMessages(GET_HEALTH_ERROR);
            }
            if (mHandler.hasMessages(LOGIN_FAILURE)) {
                mHandler.removeMessages(LOGIN_FAILURE);
            }
            if (mHandler.hasMessages(GET_HEALTH_PROGRESS)) {
                mHandler.removeMessages(GET_HEALTH_PROGRESS);
            }
            if (mHandler.hasMessages(GET_HEALTH_MSG)) {
                mHandler.removeMessages(GET_HEALTH_MSG);
            }
            mHandler = null;
        }
        if (mThreadHandler != null) {
            // Removes only a healthCheck run that is still queued. A run already in progress
            // continues on the worker.
            mThreadHandler.removeCallbacks(healthCheck);
            mThreadHandler = null;
        }
        if (mThread != null) {
            mThread.interrupt();
            mThread.quit();
            mThread = null;
        }
        if (mRecord != null) {
            mRecord.clear();
            mRecord = null;
        }
        if (mIpmiHealthCheckAdapter != null) {
            mIpmiHealthCheckAdapter = null;
        }
        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }

    private void startHealthCheck() {
        // Opening the dialog also disables the menu items. The list and the error icon are cleared
        // before the run is posted, so old results never show beside the new progress.
        showProgressDialog(ProgressDialog.STYLE_HORIZONTAL);
        if (mIpmiHealthCheckAdapter != null) {
            mIpmiHealthCheckAdapter.emptyList();
        }
        mImgError.setImageDrawable(null);
        mThreadHandler.post(healthCheck);
    }

    private final Runnable healthCheck = new Runnable() {
        public void run() {
            // The map is cleared or recreated first, so a run that fails leaves no stale records
            // for the next GET_HEALTH_DONE.
            if (mRecord != null) {
                mRecord.clear();
            } else {
                mRecord = new HashMap<String, ArrayList<IPMITypeHealth>>();
            }
            // Only one result code is sent per run. On a good session it is DONE, or ERROR if
            // getHealthCheck throws. If the session cannot be opened, it is LOGIN_FAILURE.
            // closeSession sits after the try/catch, so it runs on both the success and the
            // exception path.
            if (mIpmiHealthCheckCommand.createSession()) {
                try {
                    // RE_GET_HEALTH_CHECK and the default branch make the same call. Only
                    // DYNAMIC_HEALTH_CHECK uses the stored date range.
                    if (mHealthCheckMode == RE_GET_HEALTH_CHECK) {
                        mRecord = mIpmiHealthCheckCommand.getHealthCheck();
                    } else if (mHealthCheckMode == DYNAMIC_HEALTH_CHECK) {
                        mRecord = mIpmiHealthCheckCommand.getHealthCheck(
                                mIpmiHealthCheckCommand.getCheckSDate(),
                                mIpmiHealthCheckCommand.getCheckEDate());
                    } else {
                        mRecord = mIpmiHealthCheckCommand.getHealthCheck();
                    }
                    // mHandler is copied to a local before the null check, so a null written by
                    // onDestroy between the check and the send cannot cause a null call.
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(GET_HEALTH_DONE);
                    }
                } catch (Exception e) {
                    IPMILog.LogW(PREFIX, e.toString());
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(GET_HEALTH_ERROR);
                    }
                }
                mIpmiHealthCheckCommand.closeSession();
            } else {
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(LOGIN_FAILURE);
                }
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. All
     * the view updates below depend on that being the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
            switch (msg.what) {
            case GET_HEALTH_DONE:
                // The names become the group headers. Each group is then expanded by position,
                // from 0 to results.size() - 1.
                ArrayList<String> results = (ArrayList<String>) mIpmiHealthCheckCommand
                        .getNames();
                // When the names are null or empty, only a toast is shown. The menu is still
                // re-enabled and the timestamp still updated below.
                if ((results != null) && !results.isEmpty()) {
                    if (mIpmiHealthCheckAdapter != null) {
                        for (String string : results) {
                            mIpmiHealthCheckAdapter.addHealthNames(string);
                        }
                        if (mRecord != null) {
                            mIpmiHealthCheckAdapter.additem(mRecord);
                        }
                        mIpmiHealthCheckAdapter.addStates(mIpmiHealthCheckCommand
                                .getHealthState());
                        // Picks the red or green icon from the command's error flag.
                        hasError(mIpmiHealthCheckCommand.hasError());
                        for (int i = 0; i < results.size(); i++) {
                            mHealthList.expandGroup(i);
                        }
                    }
                } else {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.no_health_record),
                            Toast.LENGTH_SHORT).show();
                }
                if (mMenu != null) {
                    mMenu.getItem(REFRESH_MENU).setEnabled(true);
                    mMenu.getItem(HEALTH_CHECK_DATE).setEnabled(true);
                }
                getTimeStamp();
                dismissProgressDialog();
                break;
            case GET_HEALTH_ERROR:
                dismissProgressDialog();
                if (mMenu != null) {
                    mMenu.getItem(REFRESH_MENU).setEnabled(true);
                    mMenu.getItem(HEALTH_CHECK_DATE).setEnabled(true);
                }
                // The message joins two string resources with a space, for example the
                // health-check label followed by the fail label.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.common_fail)
                        .setIcon(R.drawable.ic_dialog_alert_holo_light)
                        .setMessage(
                                mContext.getText(R.string.common_health_check)
                                        + " "
                                        + mContext.getText(R.string.common_fail))
                        .show();
                break;
            case LOGIN_FAILURE:
                dismissProgressDialog();
                if (mMenu != null) {
                    mMenu.getItem(REFRESH_MENU).setEnabled(true);
                    mMenu.getItem(HEALTH_CHECK_DATE).setEnabled(true);
                }
                // Unlike the error case, this dialog shows the command's own description of why
                // the session failed.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.common_fail)
                        .setIcon(R.drawable.ic_dialog_alert_holo_light)
                        .setMessage(
                                mIpmiHealthCheckCommand.getSessionFailStatus())
                        .show();
                break;
            case GET_HEALTH_PROGRESS:
                // A value is only applied while the dialog is showing. For example, setValue(40)
                // then setValue(60) before handling leaves mValue at 60, and both messages then
                // set the bar to 60.
                if (mPrgDialog != null) {
                    if (mPrgDialog.isShowing()) {
                        mPrgDialog.setProgress(mValue);
                    }
                }
                break;
            case GET_HEALTH_MSG:
                if (mPrgDialog != null) {
                    if (mPrgDialog.isShowing()) {
                        mPrgDialog.setMessage(mMsg);
                    }
                }
                break;
            default:
                dismissProgressDialog();
                break;
            }
            super.handleMessage(msg);
        }
    };

    private void showCheckDialog() {
        // One Calendar is reused for reading the stored start date, then the end date, and then
        // for building both dates in onClick. getTime takes a snapshot before each reuse. set(y,
        // M, d, h, m) does not touch the seconds, so the built dates keep the seconds of the end
        // date loaded below.
        final Calendar inspected_at = Calendar.getInstance();
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.report_check_time, null);
        final TimePicker startTimePicker = (TimePicker) v
                .findViewById(R.id.stime_picker);
        final DatePicker startDatePicker = (DatePicker) v
                .findViewById(R.id.sdate_picker);
        final TimePicker endTimePicker = (TimePicker) v
                .findViewById(R.id.etime_picker);
        final DatePicker endDatePicker = (DatePicker) v
                .findViewById(R.id.edate_picker);
        final CheckBox chkPreInitTime = (CheckBox) v
                .findViewById(R.id.chk_pre_init_time);
        TextView txtStartDate = (TextView) v.findViewById(R.id.txtStartDate);

        // TimePicker and DatePicker both extend FrameLayout, so the cast holds. The resize narrows
        // their inner number pickers.
        resizePikcer((FrameLayout) startTimePicker);
        resizePikcer((FrameLayout) startDatePicker);
        resizePikcer((FrameLayout) endTimePicker);
        resizePikcer((FrameLayout) endDatePicker);

        TextView txtEndDate = (TextView) v.findViewById(R.id.txtEndDate);
        startTimePicker.setIs24HourView(true);
        endTimePicker.setIs24HourView(true);
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");
        inspected_at.setTime(mIpmiHealthCheckCommand.getCheckSDate());
        int year = inspected_at.get(Calendar.YEAR);
        // Calendar months are zero-based, as updateDate expects. March, for example, is read as 2
        // and passed on unchanged.
        int month = inspected_at.get(Calendar.MONTH);
        int day = inspected_at.get(Calendar.DATE);
        int hour = inspected_at.get(Calendar.HOUR_OF_DAY);
        int minite = inspected_at.get(Calendar.MINUTE);
        // The label shows the full stored date as yyyy/MM/dd HH:mm:ss. The pickers only show it to
        // the minute.
        String text = String.format(
                mContext.getString(R.string.start_check_date),
                mSimpleDateFormat.format(inspected_at.getTime()));
        txtStartDate.setText(text);
        startTimePicker.setCurrentHour(hour);
        startTimePicker.setCurrentMinute(minite);
        startDatePicker.setSpinnersShown(true);
        startDatePicker.setCalendarViewShown(false);
        startDatePicker.updateDate(year, month, day);

        inspected_at.setTime(mIpmiHealthCheckCommand.getCheckEDate());
        year = inspected_at.get(Calendar.YEAR);
        month = inspected_at.get(Calendar.MONTH);
        day = inspected_at.get(Calendar.DATE);
        hour = inspected_at.get(Calendar.HOUR_OF_DAY);
        minite = inspected_at.get(Calendar.MINUTE);
        text = String.format(mContext.getString(R.string.end_check_date),
                mSimpleDateFormat.format(inspected_at.getTime()));
        txtEndDate.setText(text);
        endTimePicker.setCurrentHour(hour);
        endTimePicker.setCurrentMinute(minite);
        endDatePicker.setSpinnersShown(true);
        endDatePicker.setCalendarViewShown(false);
        endDatePicker.updateDate(year, month, day);

        // The checkbox starts from the command's current flag. Its new value is stored only when
        // OK passes the date check.
        chkPreInitTime.setChecked(mIpmiHealthCheckCommand.isPreInitTime());

        new AlertDialog.Builder(mContext)
                .setView(v)
                .setTitle(R.string.check_date)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                // The calendar is rebuilt from the start pickers. getMonth is
                                // zero-based, matching Calendar.set.
                                inspected_at.set(startDatePicker.getYear(),
                                        startDatePicker.getMonth(),
                                        startDatePicker.getDayOfMonth(),
                                        startTimePicker.getCurrentHour(),
                                        startTimePicker.getCurrentMinute());

                                Date sdate = inspected_at.getTime();

                                inspected_at.set(endDatePicker.getYear(),
                                        endDatePicker.getMonth(),
                                        endDatePicker.getDayOfMonth(),
                                        endTimePicker.getCurrentHour(),
                                        endTimePicker.getCurrentMinute());

                                Date edate = inspected_at.getTime();

                                // A start later than the end is rejected and nothing is stored.
                                // Equal dates are allowed. The builder's button still closes the
                                // dialog, so the user must reopen it to try again.
                                if (sdate.after(edate)) {
                                    Toast.makeText(mContext,
                                            R.string.date_compare_error,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                mIpmiHealthCheckCommand.setCheckSDate(sdate);
                                mIpmiHealthCheckCommand.setCheckEDate(edate);
                                mIpmiHealthCheckCommand.setPreInitTime(chkPreInitTime.isChecked());
                                // Repeats the steps of startHealthCheck, but sets the mode to
                                // DYNAMIC_HEALTH_CHECK first. The runnable then calls
                                // getHealthCheck with the dates stored just above.
                                showProgressDialog(ProgressDialog.STYLE_HORIZONTAL);
                                if (mIpmiHealthCheckAdapter != null) {
                                    mIpmiHealthCheckAdapter.emptyList();
                                }
                                mImgError.setImageDrawable(null);
                                mHealthCheckMode = DYNAMIC_HEALTH_CHECK;
                                mThreadHandler.post(healthCheck);
                            }
                        }).show();
    }

    private void resizePikcer(FrameLayout tp) {
        // Each picker found gets the same fixed width and margins.
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np);
        }
    }

    // Returns the first nested LinearLayout's pickers if any, otherwise the direct child pickers.
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        // Only LinearLayout children are searched recursively. A nested result replaces any direct
        // pickers collected so far. For example, a picker at index 0 followed by a LinearLayout
        // holding two pickers returns only those two.
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    private void resizeNumberPicker(NumberPicker np) {
        // The width comes from a dimension resource. The margins of 10 are raw pixels, because
        // setMargins takes pixels. Height stays wrap_content.
        int width = mContext.getResources().getDimensionPixelSize(
                R.dimen.common_picker_width);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        np.setLayoutParams(params);
    }

    /**
     * Each call builds a new dialog and stores it in mPrgDialog. The maximum is 100, so setValue
     * is read on a 0 to 100 scale.
     */
    private void showProgressDialog(int type) {
        if (mMenu != null) {
            mMenu.getItem(REFRESH_MENU).setEnabled(false);
            mMenu.getItem(HEALTH_CHECK_DATE).setEnabled(false);
        }
        // Because it uses mContext, a new dialog can be built even when the view has been
        // recreated.
        mPrgDialog = new ProgressDialog(mContext);
        mPrgDialog.setCanceledOnTouchOutside(false);
        mPrgDialog.setTitle(mContext.getResources().getText(
                R.string.common_loading)
                + " "
                + mContext.getResources().getText(
                        R.string.common_health_check));
        mPrgDialog.setMessage(mContext.getResources().getText(
                R.string.common_loading));
        mPrgDialog.setProgressStyle(type);
        mPrgDialog.setMax(100);
        mPrgDialog.show();
    }

    private void dismissProgressDialog() {
        // The menu items are re-enabled even when no dialog is showing. mPrgDialog is set to null
        // only after a showing dialog is dismissed.
        if (mMenu != null) {
            mMenu.getItem(REFRESH_MENU).setEnabled(true);
            mMenu.getItem(HEALTH_CHECK_DATE).setEnabled(true);
        }
        if (mPrgDialog != null) {
            if (mPrgDialog.isShowing()) {
                mPrgDialog.dismiss();
                mPrgDialog = null;
            }
        }
    }

    private void getTimeStamp() {
        // The label shows the local time at which results were last shown, followed by the updated
        // suffix.
        String timeStamp = IPMICommonFunction.getCurrentDateTimeString();
        mTimeStamp.setText(timeStamp + " "
                + mContext.getText(R.string.common_updated));
    }

    @Override
    public void setValue(int value) {
        // The command may call this off the UI thread. It only stores the value and posts
        // GET_HEALTH_PROGRESS, leaving the dialog update to mHandler.
        mValue = value;
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(GET_HEALTH_PROGRESS);
        }
    }

    @Override
    public void setMessage(String message) {
        // Works the same way as setValue: it stores the text and posts GET_HEALTH_MSG so the
        // dialog message is changed on the handler's thread.
        mMsg = message;
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(GET_HEALTH_MSG);
        }
    }

    public void hasError(boolean error) {
        // true shows the input-error indicator and false shows the green OK icon. startHealthCheck
        // and the date dialog clear the icon again before each run.
        if (error) {
            mImgError
                    .setImageDrawable(mContext.getResources()
                            .getDrawable(
                                    com.jalnefen.smcipmitool.R.drawable.indicator_input_error));
        } else {
            mImgError
                    .setImageDrawable(mContext
                            .getResources()
                            .getDrawable(
                                    com.jalnefen.smcipmitool.R.drawable.ok_green));
        }
    }
}

/*
 * Runs a set of diagnostic cases against every BMC unit of one group on a background
 * HandlerThread, while progress dialogs run on the thread that built the executor. addDiagnosis
 * builds each case class by reflection and keeps its suite. runDiagnosis sizes the progress,
 * registers with the IPMIDiagnosticMessage singleton and posts the worker. The worker opens
 * connections, runs the suite unless interrupted, closes connections and posts DONE or CANCEL to
 * mHandler, which reports back through closeDiagnosis. closeDiagnosis stops the thread and nulls
 * the lists, so an executor cannot be run again.
 */
package com.jalnefen.smcipmitool.doctor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jalnefen.smcipmitool.IPMIDiagnosticActivity;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeBmcUnit;
import com.jalnefen.smcipmitool.type.IPMITypeGroup;
import com.jalnefen.smcipmitool.util.IPMIConnectionManager;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.doctor.IPMIDiagnostic;
import com.velvera.ipmi.doctor.IPMIDiagnosticCase;
import com.velvera.ipmi.doctor.IPMIDiagnosticRunner;
import com.velvera.ipmi.doctor.IPMIDiagnosticSuite;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class IPMIDiagnosticExecutor extends IPMIDiagnosticAbstractClass {

    private static final String PREFIX = "[IPMIDiagnosticExecutor]";

    private HandlerThread mThread;
    private Handler mThreadHandler;
    private Context mContext;

    private String mGroupName;

    ArrayList<IPMIDiagnostic> mDiagnosis;
    private ArrayList<IPMITypeBmcUnit> mIpmiTypeBmcUnits = new ArrayList<IPMITypeBmcUnit>();
    private IPMITypeGroup mIpmiTypeGroup;

    private ProgressDialog mCancelDialog;

    /**
     * The unit list is copied here, so later changes to the group are not seen. The worker thread
     * starts at once and stays alive until closeDiagnosis quits it.
     */
    public IPMIDiagnosticExecutor(Context context, IPMITypeGroup  ipmiTypeGroup) {
        super(context);
        mContext = context;
        mIpmiTypeGroup = ipmiTypeGroup;
        mGroupName = mIpmiTypeGroup.getName();
        mIpmiTypeBmcUnits.addAll(mIpmiTypeGroup.getAllBMCUnit());
        mDiagnosis = new ArrayList<IPMIDiagnostic>();
        mThread = new HandlerThread("IPMIDiagnosticExecutor");
        mThread.start();
        mThreadHandler = new Handler(mThread.getLooper());
    }

    /**
     * The class needs a public (Context, ArrayList) constructor and must be an IPMIDiagnosticCase;
     * otherwise the exception is printed and nothing is added. Call this before runDiagnosis,
     * which reads mDiagnosis.size() for the progress maximum.
     */
    public void addDiagnosis(Class<?> classObject) {
        try {
            Constructor<?> c = classObject.getConstructor(new Class[] {Context.class, ArrayList.class});
            IPMIDiagnosticCase diagnosisObject = (IPMIDiagnosticCase) c.newInstance(mContext,
                    mIpmiTypeBmcUnits);
            mDiagnosis.add(diagnosisObject.suite());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on mThread. The result becomes CANCEL only if the shared interrupt flag is set once
     * connections are cleared, so a cancel that comes during the suite is still reported as a
     * cancel.
     */
    private Runnable startDiagnosis = new Runnable() {
        @Override
        public void run() {
            int result = DIAGNOSE_DONE;
            IPMIDiagnosticSuite suite = new IPMIDiagnosticSuite();
            IPMIConnectionManager connectionManager = IPMIConnectionManager.getInstance();
            for (IPMIDiagnostic d : mDiagnosis) {
                suite.add(d);
            }
            connectionManager.setupConnections(mContext, mIpmiTypeGroup, mIpmiTypeBmcUnits);
            // An interrupt raised during connection setup skips the suite, but connections are
            // still cleared below.
            if (!IPMIConnectionManager.getInstance().isInterrupted()) {
                IPMIDiagnosticRunner.run(suite);
            }
            connectionManager.clearConnections();
            if (connectionManager.isInterrupted()) {
                result = DIAGNOSE_CANCEL;
            }
            if (mHandler != null)
                mHandler.sendEmptyMessage(result);
        }
    };

    public void runDiagnosis() {
        IPMILog.LogD(PREFIX, "[runDiagnosis]");
        // For example, 2 cases and 3 units give a maximum of 6.
        setMax(mDiagnosis.size() * mIpmiTypeBmcUnits.size());
        showProgressDialog(UPDATE_PROGRESS);
        // This must run before the worker is posted, because IPMIDiagnosticMessage.start and put
        // use the observer and result object that addDiagnosis sets.
        IPMIDiagnosticMessage.getInstance().addDiagnosis(this);
        IPMIDiagnosticMessage.getInstance().setGroupName(mGroupName);
        if (mThreadHandler != null) {
            mThreadHandler.post(startDiagnosis);
        }
    }

    /**
     * Called from the worker thread through IPMIDiagnosticMessage.start. It only stores the text
     * and posts UPDATE_PROGRESS, so the dialog itself is touched only on mHandler's thread.
     */
    @Override
    public void setDialogMessage(String msg, String target) {
        mMsg = msg;
        mTarget = target;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(UPDATE_PROGRESS);
        }
    }


    /**
     * Message codes for mHandler: the worker sends DONE or CANCEL, and setDialogMessage sends
     * UPDATE_PROGRESS.
     */
    private static final int DIAGNOSE_DONE = 0;
    private static final int UPDATE_PROGRESS = 1;
    private static final int DIAGNOSE_CANCEL = 2;


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the executor, so
     * that thread must have one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
            switch (msg.what) {
                // The cancel path does the completed-run steps too. clearDiagnosis stores the
                // group's result only when not interrupted, so a cancelled run stores nothing.
                case DIAGNOSE_CANCEL:
                    IPMIDiagnosticMessage.getInstance().clearDiagnosis();
                    dismissCancelDialog();
                    // fall through to finish like a completed run
                case DIAGNOSE_DONE:
                    IPMIDiagnosticMessage.getInstance().clearDiagnosis();
                    dismissProgressDialog();
                    dismissCancelDialog();
                    closeDiagnosis();
                    break;
                case UPDATE_PROGRESS:
                    if (mPrgDialog != null) {
                        // For a message "A" and target "B" the dialog shows "A (B)"; with a null
                        // or empty target it shows "A".
                        if (mTarget != null && !mTarget.isEmpty()) {
                            mPrgDialog.setMessage(mMsg + " (" + mTarget + ")");
                        } else {
                            mPrgDialog.setMessage(mMsg);
                        }
                    }
                    break;
                // Unknown codes close everything but do not clear the shared diagnosis state.
                default:
                    dismissProgressDialog();
                    dismissCancelDialog();
                    closeDiagnosis();
            }
        }
    };

    private String mMsg;

    private String mTarget;

    /**
     * The diagnostic activity is reopened with the group name only for a run that was not
     * interrupted. After that, pending messages are dropped, the worker is stopped and every
     * reference is released.
     */
    private void closeDiagnosis() {
        IPMILog.LogD(PREFIX, "[closeDiagnosis]");
        if (!IPMIConnectionManager.getInstance().isInterrupted()) {
            Intent iIpmiGroupActivity = new Intent(mContext, IPMIDiagnosticActivity.class);
            iIpmiGroupActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            iIpmiGroupActivity.putExtra("IPMIGroup", mGroupName);
            mContext.startActivity(iIpmiGroupActivity);
        }
        if (mHandler != null) {
            if (mHandler.hasMessages(DIAGNOSE_DONE)) {
                mHandler.removeMessages(DIAGNOSE_DONE);
            }
            if (mHandler.hasMessages(UPDATE_PROGRESS)) {
                mHandler.removeMessages(UPDATE_PROGRESS);
            }
            if (mHandler.hasMessages(DIAGNOSE_CANCEL)) {
                mHandler.removeMessages(DIAGNOSE_CANCEL);
            }
        }

        if (mThreadHandler != null) {
            // This drops the worker if it was posted but has not started yet.
            mThreadHandler.removeCallbacks(startDiagnosis);
            mThreadHandler = null;
        }
        if (mThread != null) {
            mThread.interrupt();
            mThread.quit();
            mThread = null;
        }
        if (mDiagnosis != null) {
            mDiagnosis.clear();
            mDiagnosis = null;
        }

        if (mIpmiTypeBmcUnits != null) {
            mIpmiTypeBmcUnits.clear();
            mIpmiTypeBmcUnits = null;
        }

        if (mContext != null) {
            mContext = null;
        }
    }

    /**
     * Cancel sets the interrupt flag that the worker checks after setup and after clearing
     * connections. The spinner then stays up until the worker's result closes it.
     */
    @Override
    public DialogInterface.OnClickListener setOnClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IPMIConnectionManager.getInstance().interrupt();
                showCancelDialog();
            }
        };
    }

    private void showCancelDialog() {
        mCancelDialog = new ProgressDialog(mContext);
        mCancelDialog.setTitle(R.string.common_diagnosis_title);
        mCancelDialog.setMessage(mContext.getString(android.R.string.cancel));
        mCancelDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable: it only closes when the worker reports its result.
        mCancelDialog.setCancelable(false);
        mCancelDialog.show();
    }

    /**
     * The field is cleared only when the dialog was showing.
     */
    private void dismissCancelDialog() {
        if (mCancelDialog != null && mCancelDialog.isShowing()) {
            mCancelDialog.dismiss();
            mCancelDialog = null;
        }
    }
}

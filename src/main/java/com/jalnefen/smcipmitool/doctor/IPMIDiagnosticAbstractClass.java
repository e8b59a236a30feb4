/*
 * Shows a diagnostic progress dialog and moves its bar when an observed Observable reports
 * progress. Callers set the maximum with setMax before showProgressDialog, and subclasses supply
 * the cancel button's listener. setDialogMessage and dismissProgressDialog update or close the
 * same dialog.
 */
package com.jalnefen.smcipmitool.doctor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalnefen.smcipmitool.R;

import java.util.Observable;
import java.util.Observer;

public abstract class IPMIDiagnosticAbstractClass implements Observer {
    protected ProgressDialog mPrgDialog;
    private Context      mContext;
    /**
     * Read only by showProgressDialog, so setMax must come first; the default is 0.
     */
    private int mMax;

    public IPMIDiagnosticAbstractClass(Context context) {
        mPrgDialog = new ProgressDialog(context);
        mContext = context;
    }

    @Override
    public void update(Observable queue, Object index) {
        if(mPrgDialog != null) {
            mPrgDialog.setProgress(((Integer) index).intValue());
        }
    }

    /**
     * The id is used as the ProgressDialog style; setCancelable(false) keeps the back key from
     * closing the dialog.
     */
    public void showProgressDialog(int id) {
        mPrgDialog.setTitle(R.string.common_diagnosis_title);
        mPrgDialog.setMessage(mContext.getResources().getText(R.string.diagnosis_setup));
        mPrgDialog.setProgressStyle(id);
        mPrgDialog.setMax(mMax);
        mPrgDialog.setIndeterminate(false);
        mPrgDialog.setCancelable(false);
        mPrgDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel), setOnClickListener());
        mPrgDialog.show();
    }

    public void dismissProgressDialog() {
        if(mPrgDialog != null && mPrgDialog.isShowing()) {
            mPrgDialog.dismiss();
        }
    }

    public abstract DialogInterface.OnClickListener setOnClickListener();

    public void setDialogMessage(String primary, String secondary) {
        if (mPrgDialog != null) {
            if (secondary != null && !secondary.isEmpty()) {
                mPrgDialog.setMessage(primary + " (" + secondary + ")");
            }
            else {
                mPrgDialog.setMessage(primary);
            }
        }
    }

    public void setMax(int max) {
        mMax = max;
    }
}

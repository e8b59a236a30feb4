/*
 * Shows a passcode screen that runs one of three flows, chosen by the intent's "passcode action"
 * extra. With "new passcode", the user types a code twice, and on a match it is stored encrypted
 * in the "passcode_pref" preferences and enabled. With "remove passcode", the stored code must be
 * matched before it is cleared and disabled. With any other action, the user must match the stored
 * code to close the screen, and cancel or back while the passcode is enabled sends the user to the
 * home screen. mbEnable starts as the stored enabled flag and also marks the confirm step of the
 * new-code flow.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.util.IPMIAesCbc128;

public class IPMIPassCodeFragment  extends Fragment {
    private final static String PREFIX = "[IPMIPassCodeFragment]";
    private Activity mActivity;
    private Context mContext;
    private TextView mTitle;
    private EditText mTxtPW;
    private Button mBtnCancel;
    private Button mBtnOk;
    private SharedPreferences mSharedPref;
    /**
     * Decoded stored passcode; typed input must equal it exactly.
     */
    private String mPassCode = "";
    /**
     * Chooses between the two OK branches: verify or confirm when true, and take a first entry
     * when false. The new-code flow sets it to true after the first entry.
     */
    private boolean mbEnable = false;
    private String mIntentAction = "";
    private IPMIAesCbc128 mIpmiAes;
    /**
     * Holds the first entry of the new-code flow until the confirmation is compared with it.
     */
    private String mTempPass = "";

    /**
     * Enables OK only while the text captured in beforeTextChanged is 4 or more characters long.
     * The selection positions are recorded but not read here.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mTxtPW.getSelectionStart();
            editEnd = mTxtPW.getSelectionEnd();
            if (temp.length() >= 4)
                mBtnOk.setEnabled(true);
            else
                mBtnOk.setEnabled(false);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        if (mContext == null) {
            mContext = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mIpmiAes = new IPMIAesCbc128();
        Intent intent = ((Activity) mContext).getIntent();
        if (intent != null) {
            mSharedPref = mContext.getSharedPreferences("passcode_pref", Context.MODE_PRIVATE);
            // Decodes the stored value with the same key literal that encode uses when a new code
            // is saved, so the two must stay in step.
            mPassCode = mIpmiAes.decode("YOUR_AES_KEY_16B", mSharedPref.getString("password", ""));
            mbEnable = mSharedPref.getBoolean("enable passcode", false);
            mIntentAction = intent.getStringExtra("passcode action");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.pass_code, container, false);

        {
            mTitle = (TextView) rootView.findViewById(R.id.pwTitle);
            mTxtPW = (EditText) rootView.findViewById(R.id.txtPW);
            mBtnCancel = (Button) rootView.findViewById(R.id.btnCancel);
            mBtnOk = (Button) rootView.findViewById(R.id.btnContinue);

            mTxtPW.addTextChangedListener(mTextWatcher);

            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For new and remove, the caller gets RESULT_CANCELED. For any other action
                    // the user goes to the home screen and this activity finishes.
                    if(mIntentAction.compareTo("new passcode") == 0 ||
                       mIntentAction.compareTo("remove passcode") == 0){
                        Intent result = new Intent();
                        mActivity.setResult(mActivity.RESULT_CANCELED, result);
                        mActivity.finish();
                    }
                    else {
                        exitAP();
                    }
                }
            });

            mBtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mbEnable) {
                        if(mIntentAction.compareTo("remove passcode") == 0) {
                            // An exact string compare against the decoded stored passcode.
                            if(mTxtPW.getText().toString().compareTo(mPassCode) == 0) {
                                // The two edits are applied separately, first the flag and then
                                // the cleared password.
                                mSharedPref.edit().putBoolean("enable passcode", false).apply();
                                mSharedPref.edit().putString("password", "").apply();
                                Intent result = new Intent();
                                mActivity.setResult(mActivity.RESULT_OK, result);
                                mActivity.finish();
                            }
                            else {
                                // On a mismatch the title shows the wrong-passcode text and the
                                // field is cleared. OK stays disabled until 4 characters are typed
                                // again.
                                mTitle.setText(mContext.getString(R.string.wrong_passcode));
                                mTxtPW.setText("");
                                mBtnOk.setText(mContext.getString(R.string.common_continue));
                                mBtnOk.setEnabled(false);
                            }
                        }
                        else if(mIntentAction.compareTo("new passcode") == 0) {
                            // The confirmation must equal the first entry captured in mTempPass.
                            if (mTxtPW.getText().toString().compareTo(mTempPass) == 0) {
                                mSharedPref.edit().putBoolean("enable passcode", true).apply();
                                mSharedPref.edit().putString("password",
                                        mIpmiAes.encode("YOUR_AES_KEY_16B", mTempPass)).apply();
                                Intent result = new Intent();
                                mActivity.setResult(mActivity.RESULT_OK, result);
                                mActivity.finish();
                            }
                            else {
                                // A failed confirmation goes back to the first step. For example,
                                // entering 1234 and then 1235 resets the flow, and the next entry
                                // becomes the new mTempPass.
                                mbEnable = false;
                                mTitle.setText(mContext.getString(R.string.wrong_passcode));
                                mTxtPW.setText("");
                                mBtnOk.setText(mContext.getString(R.string.common_continue));
                                mBtnOk.setEnabled(false);
                            }
                        }
                        else {
                            // Unlock path: a match only closes the activity, with no result set.
                            if(mTxtPW.getText().toString().compareTo(mPassCode) == 0) {
                                mActivity.finish();
                            }
                            else {
                                mTitle.setText(mContext.getString(R.string.wrong_passcode));
                                mTxtPW.setText("");
                                mBtnOk.setText(mContext.getString(R.string.common_continue));
                                mBtnOk.setEnabled(false);
                            }
                        }

                    }
                    else {
                        // First step of the new-code flow, also reached whenever the passcode is
                        // not enabled. It saves the entry, switches the title and button text, and
                        // clears the field for confirmation.
                        mTitle.setText(mContext.getString(R.string.common_pw_confirm));
                        mTempPass = mTxtPW.getText().toString();
                        mBtnOk.setText(mContext.getString(R.string.common_done));
                        mbEnable = true;
                        mTxtPW.setText("");
                        mBtnOk.setEnabled(false);
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the home screen in a new task and then finishes this activity.
     */
    private void exitAP() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        mActivity.finish();
    }

    /**
     * Returns false after handling back itself, which happens only for "unlock passcode" with the
     * passcode enabled. Otherwise it returns true.
     */
    public boolean onBackPressed() {
        if(mbEnable && mIntentAction.compareTo("unlock passcode") == 0) {
            exitAP();
            return false;
        }
        return true;
    }
}

/*
 * Process-wide singleton that links the running executor with the diagnostic code and keeps
 * finished results keyed by group name. addDiagnosis registers the executor as an observer and
 * starts a fresh result object. During the run, start forwards progress text, put appends reports
 * and finish notifies observers with a rising count. clearDiagnosis ends the run, and get, delete,
 * move and clear manage the stored results.
 */
package com.jalnefen.smcipmitool.doctor;

import com.jalnefen.smcipmitool.type.IPMITypeDiagnosticResult;
import com.jalnefen.smcipmitool.util.IPMIConnectionManager;

import java.util.HashMap;
import java.util.Observable;

public class IPMIDiagnosticMessage extends Observable {
    private IPMIDiagnosticAbstractClass mIpmiAbstractDiagnose;
    private IPMITypeDiagnosticResult mIpmiTypeDiagnosticResults;
    private static final IPMIDiagnosticMessage mIpmiDiagnosticResult = new IPMIDiagnosticMessage();
    private HashMap<String, IPMITypeDiagnosticResult> mResultMap = new HashMap<String, IPMITypeDiagnosticResult>();
    private String mName;

    private int mCase;

    private IPMIDiagnosticMessage() {
    }

    public static IPMIDiagnosticMessage getInstance() {
        return  mIpmiDiagnosticResult;
    }

    /**
     * Call this before start or put, which use the fields set here. Any earlier unsaved result
     * object is replaced.
     */
    public void addDiagnosis(IPMIDiagnosticAbstractClass diagnosis) {
        addObserver(diagnosis);
        mIpmiAbstractDiagnose = diagnosis;
        mIpmiTypeDiagnosticResults = new IPMITypeDiagnosticResult();
    }

    public synchronized void start(String msg, String target) {
        mIpmiAbstractDiagnose.setDialogMessage(msg, target);
    }

    public void setGroupName(String name) {
        mName = name;
    }

    public synchronized void put(IPMITypeDiagnosticResult.Report report) {
        mIpmiTypeDiagnosticResults.addResult(report);
    }

    public IPMITypeDiagnosticResult get(String name) {
        return mResultMap.get(name);
    }

    /**
     * setChanged is required because notifyObservers does nothing without it. Observers receive 1,
     * 2, 3 and so on until clearDiagnosis resets the count.
     */
    public synchronized void finish() {
        setChanged();
        notifyObservers(++mCase);
    }

    /**
     * When the run was interrupted nothing is stored, so the group keeps its previous result, if
     * any.
     */
    public void clearDiagnosis() {
        mCase = 0;
        deleteObservers();
        if (!IPMIConnectionManager.getInstance().isInterrupted())
            mResultMap.put(mName, mIpmiTypeDiagnosticResults);
    }

    public void delete(String name) {
         if (mResultMap.get(name) != null) {
             mResultMap.remove(name);
         }
    }

    /**
     * Renames a stored result and overwrites any entry already under dest; a missing src does
     * nothing.
     */
    public void move(String src, String dest) {
        IPMITypeDiagnosticResult src_diag = mResultMap.get(src);
        if (src_diag != null) {
            mResultMap.put(dest, src_diag);
            delete(src);
        }
    }

    public void clear() {
        if (mResultMap != null) {
            mResultMap.clear();
        }
   }
}

/*
 * Runs an ACPI diagnostic across a list of BMCs as a diagnostic test case. suite wraps one case
 * named diagnosticACPI holding its own copy of the BMC list. setUp creates the task manager,
 * diagnosticACPI queues one IPMIAcpiDiagnosticTask per BMC, and tearDown blocks until the manager
 * reports finished, then drops it.
 */
package com.jalnefen.smcipmitool.doctor;

import android.content.Context;

import com.jalnefen.smcipmitool.task.IPMIAcpiDiagnosticTask;
import com.jalnefen.smcipmitool.task.IPMITaskManager;
import com.jalnefen.smcipmitool.type.IPMITypeBmcUnit;
import com.velvera.ipmi.doctor.IPMIDiagnostic;
import com.velvera.ipmi.doctor.IPMIDiagnosticCase;
import com.velvera.ipmi.doctor.IPMIDiagnosticSuite;

import java.util.ArrayList;

public class IPMIAcpiDiagnosticCase extends IPMIDiagnosticCase {

    private Context mContext;
    private ArrayList<IPMITypeBmcUnit> mIpmiTypeBmcUnits;
    private IPMITaskManager mIpmiTaskManager;

    public IPMIAcpiDiagnosticCase() {
    }

    /**
     * Keeps the caller's list by reference; only suite's private constructor copies it.
     */
    public IPMIAcpiDiagnosticCase(Context context, ArrayList<IPMITypeBmcUnit> ipmiTypeBmcUnits) {
        mContext = context;
        mIpmiTypeBmcUnits = ipmiTypeBmcUnits;
    }

    /**
     * The name passed to the base class matches the diagnosticACPI method, and the list is copied
     * so later changes to the caller's list do not reach this case.
     */
    private IPMIAcpiDiagnosticCase(Context context, ArrayList<IPMITypeBmcUnit> ipmiTypeBmcUnits, String name) {
        super(name);
        mContext = context;
        mIpmiTypeBmcUnits = new ArrayList<>();
        mIpmiTypeBmcUnits.addAll(ipmiTypeBmcUnits);
    }

    @Override
    public IPMIDiagnostic suite() {
        IPMIDiagnosticSuite suite = new IPMIDiagnosticSuite();

        suite.add(new IPMIAcpiDiagnosticCase(mContext, mIpmiTypeBmcUnits, "diagnosticACPI"));

        return suite;
    }

    @Override
    protected void setUp() {
        mIpmiTaskManager = new IPMITaskManager();
    }

    @Override
    protected void tearDown() {
        // Polls once a second; an interrupt is only printed and the wait continues.
        while (!mIpmiTaskManager.isFinish()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mIpmiTaskManager = null;
    }

    /**
     * Requires setUp to have created mIpmiTaskManager first; any exception while queuing stops the
     * loop and is printed, so later BMCs are not queued.
     */
    public void diagnosticACPI() {
        try {
            for (IPMITypeBmcUnit ipmiTypeBmcUnit : mIpmiTypeBmcUnits) {
                mIpmiTaskManager.addTask(new IPMIAcpiDiagnosticTask(mContext, ipmiTypeBmcUnit.getIP(),
                        ipmiTypeBmcUnit.getPort(), ipmiTypeBmcUnit.getUser(), ipmiTypeBmcUnit.getPW(), ipmiTypeBmcUnit.isRAKP()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Diagnostic case that queues one SDR diagnostic task per BMC unit and then waits for all of them.
 * The executor's reflection uses the two-argument constructor only to call suite(). suite()
 * returns a copy named "diagnosticSdr", matching the test method. setUp makes a fresh task
 * manager, diagnosticSdr adds the tasks, and tearDown blocks until the manager reports finished.
 */
package com.jalnefen.smcipmitool.doctor;

import android.content.Context;

import com.jalnefen.smcipmitool.task.IPMISdrDiagnosticTask;
import com.jalnefen.smcipmitool.task.IPMITaskManager;
import com.jalnefen.smcipmitool.type.IPMITypeBmcUnit;
import com.velvera.ipmi.doctor.IPMIDiagnostic;
import com.velvera.ipmi.doctor.IPMIDiagnosticCase;
import com.velvera.ipmi.doctor.IPMIDiagnosticSuite;

import java.util.ArrayList;

public class IPMISdrDiagnosticCase extends IPMIDiagnosticCase {

    private IPMITaskManager mIpmiTaskManager;
    private Context mContext;
    private ArrayList<IPMITypeBmcUnit> mIpmiTypeBmcUnits;

    public IPMISdrDiagnosticCase() {
        super();
    }

    public IPMISdrDiagnosticCase(String name) {
        super(name);
    }

    /**
     * Leaves the case unnamed. The unit list is copied, so the caller's list can change afterwards
     * without effect.
     */
    public IPMISdrDiagnosticCase(Context context, ArrayList<IPMITypeBmcUnit> bmcUnits) {
        mContext = context;
        mIpmiTypeBmcUnits = new ArrayList<IPMITypeBmcUnit>();
        mIpmiTypeBmcUnits.addAll(bmcUnits);
    }

    private IPMISdrDiagnosticCase(Context context, ArrayList<IPMITypeBmcUnit> bmcUnits, String name) {
        super(name);
        mContext = context;
        mIpmiTypeBmcUnits = new ArrayList<IPMITypeBmcUnit>();
        mIpmiTypeBmcUnits.addAll(bmcUnits);
    }

    @Override
    public IPMIDiagnostic suite() {
        IPMIDiagnosticSuite suite = new IPMIDiagnosticSuite();
        suite.add(new IPMISdrDiagnosticCase(mContext, mIpmiTypeBmcUnits, "diagnosticSdr"));
        return suite;
    }


    /**
     * A new manager per run means tearDown waits only for the tasks added in this run.
     */
    @Override
    protected void setUp() {
        mIpmiTaskManager = new IPMITaskManager();
   }

    @Override
    protected void tearDown() {
        // Checks once a second. An interrupt is printed and the wait goes on, so this returns only
        // once every task is finished.
        while (! mIpmiTaskManager.isFinish()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mIpmiTaskManager = null;
    }

    public void diagnosticSdr() {
        try {
            // Each unit gets a task built from its connection settings. An exception stops the
            // loop, so the remaining units get no task, and it is only printed.
            for (IPMITypeBmcUnit bmcUnit : mIpmiTypeBmcUnits) {
                mIpmiTaskManager.addTask(new IPMISdrDiagnosticTask(mContext, bmcUnit.getIP(),
                        bmcUnit.getPort(), bmcUnit.getUser(), bmcUnit.getPW(), bmcUnit.isRAKP()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

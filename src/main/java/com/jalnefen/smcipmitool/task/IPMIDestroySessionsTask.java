/*
 * Closes the session controller stored for one IP in the connection manager, on a thread started
 * by the constructor. It does nothing when no controller is stored, and a failing close is only
 * logged.
 */
package com.jalnefen.smcipmitool.task;

import android.content.Context;

import com.jalnefen.smcipmitool.util.IPMIConnectionManager;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ISessionController;

public class IPMIDestroySessionsTask extends IPMIAbstractTask{
    private static final String PREFIX = "[IPMIDestroySessionsTask]";

    IPMIConnectionManager mIpmiConnectionManager;

    public IPMIDestroySessionsTask(Context context, String ip) {
        super(context, ip);
        mIpmiConnectionManager = IPMIConnectionManager.getInstance();
        new Thread(this).start();
    }


    @Override
    public void doTask() {
        // It does not check the interrupt flag, so a close is attempted even after an interrupt.
        ISessionController si = mIpmiConnectionManager.getConnection(mIP);
        if (null != si) {
            try {
                IPMILog.LogD(PREFIX, mIP + " close session ...");
                si.closeSession();
            } catch (Exception e1) {
                e1.toString();
                IPMILog.LogE(PREFIX, e1.toString());
            }
        }
    }
}

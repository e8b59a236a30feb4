/*
 * Opens an IPMI session for one config on a background thread and publishes the result through the
 * connection manager singleton. On success it stores the interface, the session controller and the
 * IP and marks login true. On failure it stores a null interface, may set a connect or login
 * failure string, closes any session and marks login false.
 */
package com.jalnefen.smcipmitool.task;

import android.content.Context;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.util.IPMIConnectionManager;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.RMCPPlusSessionController;
import com.velvera.ipmi.SessionControllerFactory;

public class IPMICreateSessionsTask extends IPMIAbstractTask {
    private static final String PREFIX = "[IPMICreateSessionsTask]";

    IPMIConnectionManager mIpmiConnectionManager;

    /**
     * After a successful login this is replaced by the controller's own config, so getConfig() may
     * return a different object than the one passed in.
     */
    private IPMIInterfaceConfig mConfig;
    public IPMIInterfaceConfig getConfig() { return mConfig; }

    public IPMICreateSessionsTask(Context context, IPMIInterfaceConfig config) {
        super(context, config.getIp());
        mIpmiConnectionManager = IPMIConnectionManager.getInstance();
        this.mConfig = config;
        new Thread(this).start();
    }

    @Override
    public void doTask() {

        if (IPMIConnectionManager.getInstance().isInterrupted())
            return;

        ISessionController si = null;
        try {
            // The factory receives this command object, and its interface is the one stored for
            // the IP below.
            IPMICMMOEMCommand cmd = new IPMICMMOEMCommand(null);
            try {
                IPMILog.LogD(PREFIX, mConfig.getIp() + " create session ...");
                si = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx(mConfig, cmd);
            } catch (IPMIException e) {
                String str = e.getMessage();
                // The failure kind comes from the exception text: "connect" selects the
                // connect-fail string, "login" the login-fail string, and any other message leaves
                // the status string unchanged.
                if (str.contains("connect")) {
                    IPMILog.LogW(PREFIX, mConfig.getIp() + " Connect fail");
                    mIpmiConnectionManager.setLoginStatusString(mContext.getString(R.string.common_connect_fail));
                } else if (str.contains("login")) {
                    IPMILog.LogW(PREFIX, mConfig.getIp() + " Login fail");
                    mIpmiConnectionManager.setLoginStatusString(mContext.getString(R.string.common_login_fail));
                }
                mIpmiConnectionManager.putInterface(mConfig.getIp(), null);
                closeSession(si);
                return;
            }

            // A controller of any other type throws ClassCastException here, which the outer catch
            // handles as a connect failure.
            mConfig = ((RMCPPlusSessionController)si).getConfig();

            mIpmiConnectionManager.putInterface(mConfig.getIp(), cmd.getIPMIInterface());
            mIpmiConnectionManager.putConnection(mConfig.getIp(), si);
            mIpmiConnectionManager.putIP(mConfig.getIp());
            mIpmiConnectionManager.setLoginStatus(true);
        } catch (Exception e) {
            e.printStackTrace();
            IPMILog.LogE(PREFIX, mConfig.getIp() + e.toString());
            mIpmiConnectionManager.putInterface(mConfig.getIp(), null);
            mIpmiConnectionManager.setLoginStatusString(mContext.getString(R.string.common_connect_fail));
            closeSession(si);
        }
    }

    private void closeSession(ISessionController si) {
        if (null != si) {
            try {
                IPMILog.LogD(PREFIX, "close session ...");
                si.closeSession();
            } catch (Exception e1) {
                e1.printStackTrace();
                IPMILog.LogE(PREFIX, e1.toString());
            }
        }
        mIpmiConnectionManager.setLoginStatus(false);
    }
}

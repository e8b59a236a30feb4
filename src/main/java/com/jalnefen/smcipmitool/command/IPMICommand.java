/*
 * Base class for commands sent to a remote IPMI endpoint. The six-argument constructor builds a
 * connection config, and createSession opens a session with it. createSession then passes the
 * resulting interface into the shared OEM command object, which subclasses use to send requests.
 * When session setup fails, the class records whether connection or login failed, and
 * getSessionFailStatus turns that into a localized message. Callers are expected to construct,
 * call createSession, issue commands, then call closeSession.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

public abstract class IPMICommand {
    private static final String PREFIX = "[IPMICommand]";

    private static final int CONNECT_FAIL = 0;
    private static final int LOGIN_FAIL = 1;

    protected IPMIInterfaceConfig mConfig;
    private IPMIInterface mIpmiInterface;
    protected Context mContext;
    protected IPMICMMOEMCommand mIpmiCMMOEMCommand;
    protected ISessionController mSessionController;
    private int mTimeout = 5;
    private int mRetry = 1;
    /**
     * Starts as LOGIN_FAIL, so getSessionFailStatus reports a login failure if it is asked before
     * any failure has been recorded.
     */
    private int mConnectStatus = LOGIN_FAIL;

    public IPMICommand(){

    }

    public IPMICommand(Context context, String ip, String username, String password, String port, boolean smcRAKP) {
        mConfig = new IPMIInterfaceConfig();
        mConfig.setIp(ip);
        // A non-numeric port makes Integer.valueOf throw NumberFormatException, so construction
        // fails before any connection is tried.
        mConfig.setPort(Integer.valueOf(port));
        // Field initializers run before the constructor body, so the config always gets a timeout
        // of 5 and a retry count of 1.
        mConfig.setTimeout(mTimeout);
        mConfig.setRetry(mRetry);
        mConfig.setUserName(username);
        mConfig.setPassword(password);
        mConfig.setSmcRAKP(smcRAKP);

        this.mContext = context;
    }

    public IPMICommand(IPMIInterface ipmiInterface) {
        this.mIpmiInterface = ipmiInterface;
    }

    public boolean createSession() {
        try {
            // Each call replaces the OEM command object with one that has no interface yet. The
            // real interface is copied in from it after the session exists, so getIPMIInterface
            // and subclasses see the same one.
            mIpmiCMMOEMCommand = new IPMICMMOEMCommand(null);
            try {
                IPMILog.LogD(PREFIX, "create session ...");
                mSessionController = SessionControllerFactory
                        .createSessionControllerWithAutomaticllyCheckPrivilegeEx(mConfig, mIpmiCMMOEMCommand);
                setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
                return true;
            } catch (IPMIException e) {
                String message = e.getMessage();
                // The match is case-sensitive and "connect" is checked first, so a message
                // containing both words counts as a connection failure. A message with neither
                // word leaves the previous status unchanged.
                if (message.indexOf("connect") != -1) {
                    IPMILog.LogW(PREFIX, "Connect fail");
                    mConnectStatus = CONNECT_FAIL;
                } else if (message.indexOf("login") != -1) {
                    IPMILog.LogW(PREFIX, "Login fail ");
                    mConnectStatus = LOGIN_FAIL;
                }
                // Closes whatever controller is still held, because the failed assignment above
                // left the field as it was.
                closeSession();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            IPMILog.LogE(PREFIX, ex.toString());
            mConnectStatus = CONNECT_FAIL;
            closeSession();
        }
        return false;
    }

    public void closeSession() {
        try {
            if (mSessionController != null) {
                IPMILog.LogD(PREFIX, "close session ...");
                mSessionController.closeSession();
                // Clearing the field makes a second closeSession call a no-op.
                mSessionController = null;
            }
        } catch (Exception ex) {
            ex.toString();
            IPMILog.LogE(PREFIX, ex.toString());
        }
    }

    public void setIPMIInterface(IPMIInterface ipmiInterface) {
        this.mIpmiInterface = ipmiInterface;

        // Created lazily so that instances built without createSession can still forward an
        // injected interface.
        if (mIpmiCMMOEMCommand == null)
            mIpmiCMMOEMCommand = new IPMICMMOEMCommand(null);
        mIpmiCMMOEMCommand.setIPMIInterface(ipmiInterface);
    }

    public IPMIInterface getIPMIInterface() {
        return this.mIpmiInterface;
    }

    public IPMIException ccode2Exception(IPMIMessage responseMsg)
    {
        String completionCodeStr = GlobalDefine.getCompletionCodeString(responseMsg.completionCode);
        // The exception text is the completion code's description followed by its hex form and "h"
        // in parentheses.
        return new IPMIException(responseMsg, completionCodeStr + "(" + ByteUtility.byteToHex(responseMsg.completionCode) + "h)");
    }

    public String getSessionFailStatus()
    {
        // Needs mContext, which only the six-argument constructor sets.
        if(mConnectStatus == CONNECT_FAIL)
            return mContext.getString(R.string.common_connect_fail);
        return mContext.getString(R.string.common_login_fail);
    }

    public byte getPrivilege()
    {
        // Falls back to 1 when this instance was built without a config.
        return null != mConfig ? this.mConfig.getPrivilege() : 1;
    }
}

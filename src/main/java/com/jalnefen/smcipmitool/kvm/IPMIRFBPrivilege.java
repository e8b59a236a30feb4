/*
 * Consumes the server's privilege message and passes the viewer configuration from server init on
 * to the KVM activity.
 */
package com.jalnefen.smcipmitool.kvm;

import android.content.Context;

import com.jalnefen.smcipmitool.IPMIKvmActivity;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.Observable;

public class IPMIRFBPrivilege extends Observable {

    private static final String PREFIX = "[IPMIRFBPrivilege]";

    private IPMIRMProtocol mIpmiRMProtocol;

    private IPMIKvmActivity mObject;

    public IPMIRFBPrivilege(Context context, IPMIRMProtocol protocol) {
        mIpmiRMProtocol = protocol;
    }

    public boolean getPrivilegeInfo() throws Exception {
        IPMILog.LogD(PREFIX, "[getPrivilegeInfo]");

        // the privilege data is read and discarded
        mIpmiRMProtocol.mIpmiVncStream.readStream32();
        mIpmiRMProtocol.mIpmiVncStream.readStream32();
        for (int i = 0; i < 256; i++) {
            mIpmiRMProtocol.mIpmiVncStream.readStream8();
        }

        return true;
    }

    public void setViewerConfig(char viewercfg[]) {
         // setCallbackObject must run first, because mObject starts out null.
         mObject.setViewerConfig(viewercfg);
    }

    public void setCallbackObject(IPMIKvmActivity object) {
        mObject = object;
    }
}

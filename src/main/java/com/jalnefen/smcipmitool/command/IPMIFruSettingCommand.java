/*
 * Reads the server's FRU data over the interface that the inherited createSession set up.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIFRUCommand;

public class IPMIFruSettingCommand extends IPMICommand {
    private static final String PREFIX = "[IPMIFruSettingCommand]";

    public IPMIFruSettingCommand(Context context, String ip, String username, String password, String port, boolean smcRAKP) {
        super(context, ip, username, password, port, smcRAKP);
    }

    public FRUInfo getFRUList() {
        IPMILog.LogD(PREFIX, "[getFRUList]");
        // get FRU information
        FRUInfo fruInfoList = new IPMIFRUCommand(mIpmiCMMOEMCommand.getIPMIInterface()).getFRUData();
        return fruInfoList;
    }
}

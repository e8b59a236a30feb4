/*
 * Queries a BMC for its ACPI system state and chassis power status, then packages both with the
 * connection's IP and port into an IPMITypeAcpi. Both commands reuse the IPMI interface of the
 * inherited mIpmiCMMOEMCommand.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.type.IPMITypeAcpi;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ACPIInfo;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIMessage;

public class IPMIAcpiCommand extends IPMICommand {
    private final static String PREFIX = "[IPMIAcpiCommand]";

    /**
     * Results persist across getACPI calls: if a query returns null or a nonzero completion code,
     * the earlier value is reported again.
     */
    private boolean bChassisStatus = false; //true:ON, false:OFF
    private String acpi = "";
    public IPMIAcpiCommand(Context context, String szIP, String szPort, String szUsername, String szPassword, boolean isHttps) {
        super(context, szIP, szPort, szUsername, szPassword, isHttps);
    }

    public IPMITypeAcpi getACPI() {
        IPMILog.LogD(PREFIX, "[getACPI]");

        IPMIGlobalCommand mIpmiGlobalCommand = new IPMIGlobalCommand(null);
        mIpmiGlobalCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());

        IPMIChassisCommand mIpmiChassisCommand = new IPMIChassisCommand(mIpmiCMMOEMCommand.getIPMIInterface());

        ACPIInfo acpiInfo = mIpmiGlobalCommand.getACPI();
        if(acpiInfo != null){
            acpi = acpiInfo.getSystemStateInfo();
        }

        IPMIMessage message = mIpmiChassisCommand.getChassisStatusCommand();
        if (message != null) {
            // Only a zero completion code is used. Bit 0 of the first data byte is the power
            // state; for example, 0x41 masks to 1, which means on.
            if(message.completionCode == 0){
                setChassisStatus(message.data[0] & 0x1);
            }



        }

        IPMITypeAcpi ipmitypeAcpi = new IPMITypeAcpi();
        ipmitypeAcpi.setAcpi(acpi);
        ipmitypeAcpi.setChassisStatus(bChassisStatus);
        ipmitypeAcpi.setIP(mConfig.getIp());
        ipmitypeAcpi.setPort(Integer.toString(mConfig.getPort()));

        return ipmitypeAcpi;
    }



    /**
     * Any nonzero value counts as on.
     */
    private void setChassisStatus(int serverStatus){
        if (serverStatus == 0) {
            bChassisStatus = false;
        } else {
            bChassisStatus = true;
        }

    }

}

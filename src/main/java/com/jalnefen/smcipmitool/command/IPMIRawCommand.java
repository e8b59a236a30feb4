/*
 * Sends an arbitrary IPMI request built from hex string arguments and returns the controller's
 * reply message.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.velvera.ipmi.IPMIMessage;

public class IPMIRawCommand extends IPMICommand {

    /********************************************************************
     * Consturctor
     ********************************************************************/
    public IPMIRawCommand(Context context, String hostname, String username, String password,
                          String oobMacAddress, boolean isLocal
    ) {
        super(context, hostname, username, password, oobMacAddress, isLocal);
    }

    public IPMIMessage setCommand(String[] args) {
        byte netfn, command;
        byte[] data;
        try {
            // args[0] is the network function, args[1] is the command and the rest are data bytes,
            // all parsed as hex. A malformed token returns null. For example, {"06","01"} gives
            // netfn 0x06, command 0x01 and no data. Values above FF lose their high bits in the
            // byte cast.
            netfn = (byte) Integer.parseInt(args[0], 16);
            command = (byte) Integer.parseInt(args[1], 16);
            data = new byte[args.length - 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(args[i + 2], 16);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }

        IPMIMessage request = new IPMIMessage();
        byte lun_netfn;
        // The netfn is shifted into the upper six bits, leaving LUN 0 in the low two; 0x06 becomes
        // 0x18.
        lun_netfn = (byte) (netfn << 2);//NetFn,rsLUN
        request.setCommandAndData(lun_netfn, command, data);
        // The reply is returned as-is, which is null when none arrives.
        IPMIMessage response = this.mIpmiCMMOEMCommand.getIPMIInterface().send(request);
        if (response != null) {
            return response;
        } else {
            return null;
        }
    }

}

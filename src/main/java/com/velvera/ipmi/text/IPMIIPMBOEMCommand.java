/*
 * Sends one raw IPMI request over IPMB the same way as the type-0 IPMB command, but uses IPMB type
 * 1 and first gates on the system GUID. runCommand checks the argument count, queries the GUID
 * through the unwrapped interface, and returns status 153 when isBeforeX12 rejects it. It then
 * parses the hex arguments, installs an IPMB wrapper on ipmiCMMOEMCommand and sends through it.
 * Status codes are 147 for bad arguments, 149 for no reply or an unsuccessful one, and 0 on
 * success.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIMessagingCommand;

/**
 * Send a raw IPMI command to a node over OEM IPMB
 */
public class IPMIIPMBOEMCommand extends SuperBladeCommand
{
    @Override
    public void runCommand() throws Exception{
        // <channel> <address> <netFn> <cmd> [data]
        if(parameters == null || parameters.length < 4){
            MOut.getForCommand(this).println("<channel> <address> <netFn> <cmd> [data] parameters required.");
            statusCode = 147;
            return;
        }
        // check if it is supported
        IPMIMessagingCommand cmd1 = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface());
        // The GUID query runs before the IPMB wrapper is installed, so it goes to the directly
        // connected device; it also runs before hex parsing, so an unsupported device reports 153
        // even for malformed numbers.
        byte[] guid = cmd1.getSystemGUID();
        if(!IPMIMessagingCommand.isBeforeX12(guid)) {
        	 MOut.getForCommand(this).println("This device is not supported ");
             statusCode = 153;
             return;
        }
        // parse the parameters
        byte channel;
        byte address;
        byte netFn;
        byte cmd;
        byte[] data;
        try{
            // Hex parsing with a cast to byte keeps the low 8 bits, e.g. "A0" gives 0xA0 and "1A0"
            // also gives 0xA0.
            channel = (byte) Integer.parseInt(parameters[0], 16);
            address = (byte) Integer.parseInt(parameters[1], 16);
            netFn = (byte) Integer.parseInt(parameters[2], 16);
            cmd = (byte) Integer.parseInt(parameters[3], 16);
            int dataLen = parameters.length - 4;
            data = new byte[dataLen];
            for(int i = 0; i < dataLen; ++i){
                data[i] = (byte) Integer.parseInt(parameters[i+4], 16);
            }
        }catch(NumberFormatException e){
            MOut.getForCommand(this).println(e.getMessage()); // print Number Format Exception message...
            statusCode = 147;
            return;
        }

        IPMIMessage request = new IPMIMessage();
        // netFn is shifted left by two with LUN 0, e.g. netFn 0x30 becomes 0xC0.
        request.setCommandAndData((byte)(netFn<<2), cmd, data);
        IPMB ipmb = new IPMB(ipmiCMMOEMCommand.getIPMIInterface());
        ipmb.setIpmbType(1);
        ipmiCMMOEMCommand.setIPMIInterface(ipmb);
        ipmb.setChannel(channel);
        ipmb.setAddress(address);
        // send the request
        IPMIMessage reply = ipmiCMMOEMCommand.getIPMIInterface().send(request);
        if(reply != null){
            MOut.getForCommand(this).println("Completion code = " + ByteUtility.byteToHex(reply.completionCode) + "h");
            if(reply.completionCode != 0){ //0x00 = Command completed normally
                MOut.getForCommand(this).println("(" + GlobalDefine.getCompletionCodeString(reply.completionCode) + ")");
                statusCode = 149;
            }
            if(reply.data != null){
                if(reply.data.length != 0)
                    MOut.getForCommand(this).println("Return data = " + ByteUtility.bytesToHex(reply.data));
                // Status 0 needs both completion code 0 and non-null data; a nonzero code keeps
                // the 149 set above.
                if(reply.completionCode == 0)
                    statusCode = 0;
            }else{
                statusCode = 149;
            }
        } else{
            statusCode = 149;
        }
    } // end of runCommand
}

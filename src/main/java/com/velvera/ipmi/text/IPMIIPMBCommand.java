/*
 * Sends one raw IPMI request, given as hex command-line arguments, to a target reached over IPMB
 * and prints the reply's completion code and data. runCommand parses the arguments, wraps the
 * current interface of ipmiCMMOEMCommand in an IPMB object of type 0, installs that wrapper on
 * ipmiCMMOEMCommand and sends through it. statusCode ends as 147 for bad arguments, 149 for no
 * reply or an unsuccessful one, and 0 for completion code 0 with non-null data.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIMessage;

/**
 * Send a raw IPMI command to a node over IPMB
 */
public class IPMIIPMBCommand extends SuperBladeCommand
{
    @Override
    public void runCommand() throws Exception{
        // <channel> <address> <netFn> <cmd> [data]
        if(parameters == null || parameters.length < 4){
            MOut.getForCommand(this).println("<channel> <address> <netFn> <cmd> [data] parameters required.");
            statusCode = 147;
            return;
        }
        
        // parse the parameters
        byte channel;
        byte address;
        byte netFn;
        byte cmd;
        byte[] data;
        try{
            // Each argument is parsed as hex and the cast keeps its low 8 bits, so "1FF" gives
            // 0xFF; arguments after the fourth become data bytes.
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
        // netFn fills the upper six bits of the netFn/LUN byte, leaving LUN 0: netFn 06 becomes
        // 0x18.
        request.setCommandAndData((byte)(netFn<<2), cmd, data);
        IPMB ipmb = new IPMB(ipmiCMMOEMCommand.getIPMIInterface());
        ipmb.setIpmbType(0);
        // The next getIPMIInterface call returns this wrapper, so the request is routed over IPMB
        // to the channel and address set below.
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
            // Null data counts as failure even when the completion code is 0.
            if(reply.data != null){
                if(reply.data.length != 0)
                    MOut.getForCommand(this).println("Return data = " + ByteUtility.bytesToHex(reply.data));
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

/*
 * Reads or sets the destination IPv4 address of one of 16 alert slots. With one argument, it reads
 * the slot minus one with sub-command 0x00 and prints bytes 1-4 of the reply as a dotted address,
 * or N/A when the reply is at most one byte. With two arguments, it sends the four parsed octets
 * with sub-command 0x03. Lockdown is checked only for the write.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.util.StringTokenizer;

public class IPMIOEMAlertIPCommand extends IPMIX10OEMWebSettingAbstractCommand {
    @Override
    public boolean preValidate() {
        // Catching Exception also turns a null parameters array into "Parameter error!" instead of
        // a NullPointerException.
        try{
            if (this.parameters.length == 1){
                if (Integer.parseInt(this.parameters[0])<1 || Integer.parseInt(this.parameters[0])>16){
                    MOut.getForCommand(this).println("Out of range! (1 - 16)");
                    return false;
                }
            }else if (this.parameters.length == 2){
                if (Integer.parseInt(this.parameters[0])<1 || Integer.parseInt(this.parameters[0])>16){
                    MOut.getForCommand(this).println("Out of range! (1 - 16)");
                    return false;
                }
                if (!IPMILanCommand.isIPAddress(this.parameters[1])){
                    MOut.getForCommand(this).println("IP format error!");
                    return false;
                }
            }else {
                MOut.getForCommand(this).println("Parameter error!");
                return false;
            }
        }catch (Exception e){
            MOut.getForCommand(this).println("Parameter error!");
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        if (!this.isX10CFGSupported() || !isBeforeX12()){
            MOut.getForCommand(this).println("This device is not supported");
            statusCode=153;
            return;
        }


        if (this.checkIfSWProductKeyNotActivated()){
            return;
        }

        IPMIOEMWebSettingCommand kvmaCommand= new IPMIOEMWebSettingCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
        if (this.parameters.length==1){
            byte[] bytes=kvmaCommand.getAlert((byte) (Integer.parseInt(this.parameters[0])-1),(byte) 0x00);
            String ip;
            // Byte 0 of this reply is the alert level that the level command reads, so the address
            // starts at byte 1. The &0xff turns a signed byte such as -64 back into 192.
            if ( bytes.length>1){
                ip=String.format("%s.%s.%s.%s",
                        bytes[1]&0xff,
                        bytes[2]&0xff,
                        bytes[3]&0xff,
                        bytes[4]&0xff);
            }else {
                ip="";
            }
            MOut.getForCommand(this).println(ip.length()==0?"N/A":ip);
        }else{
            if (this.checkIfSystemLockdown()){
                return;
            }
            // Relies on the address having passed isIPAddress in preValidate; fewer than four
            // dot-separated parts would make nextToken throw NoSuchElementException. The cast
            // keeps the low eight bits, so 192 is stored as 0xC0.
            byte[] bytes=new byte[4];
            StringTokenizer tokenizer= new StringTokenizer(this.parameters[1],".");

            for (int i=0;i<4;i++){
                bytes[i]=(byte) Integer.parseInt(tokenizer.nextToken());
            }

            kvmaCommand.setAlert((byte) (Integer.parseInt(this.parameters[0])-1),(byte) 0x03,bytes);
            MOut.getForCommand(this).println("Done");
        }
        statusCode=0;

    }


}

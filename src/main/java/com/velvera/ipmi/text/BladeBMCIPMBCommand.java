/*
 * Sends a raw IPMI request, given as hex netFn, command and optional data bytes, to one blade's
 * BMC and prints the reply. preValidate reads the system GUID for the configured IP. If the GUID
 * matches one of the microblade CMM types, it sets isMicroBlade and skips the range check;
 * otherwise it range-checks the blade index. runCommand then takes one of two paths. For
 * microblades it sends through sendNodeIPMB and prints the raw reply bytes. For other blades it
 * runs the master, login, presence and BMC checks, swaps an IPMB wrapper into ipmiCMMOEMCommand,
 * and prints the completion code and data. preValidate must run first, since the path depends on
 * the flag it sets.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;

//Usage: command blade <blade_index>   <Net Fn> <Command> [<Data>]
public class BladeBMCIPMBCommand extends SuperBladeCommand{
    /**
     * Set only by preValidate and read by runCommand to choose the send path; false selects the
     * standard blade system path.
     */
    boolean  isMicroBlade = false;
    public BladeBMCIPMBCommand(){
        super();
        //Need master for sending command
        super.setMasterCheckingRequired(true);
    }

    @Override
    public boolean preValidate() {
        byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if (IPMIMessagingCommand.isMicroBladeCMMGUID(systemGUID)|| IPMIMessagingCommand.isMicroBladeCMM64MBGUID(systemGUID) || IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(systemGUID)) {
            // For microblade systems the index is not range-checked here; runCommand parses it
            // later.
            isMicroBlade = true;
            getBladeMaxSize();
            return true;
        }   
        int maxBladeSize = getBladeMaxSize();
        byte bladeID = Byte.parseByte(preParameters.get(1));
        // blade index between 1 and the max blade size
        if( bladeID >= 1 && bladeID <= maxBladeSize){
            return true;
        }
        MOut.getForCommand(this).println("blade Index out of range");

        return false;
    }

    @Override
    public void runCommand() throws Exception {
        if (isMicroBlade) {
            IPMIMicroBladeOEMCommand manager = new IPMIMicroBladeOEMCommand(null);
            manager.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

            String bladeIndex = preParameters.get(1);
            // The slot used for the status and presence queries comes from NodeSensorInfo, while
            // the IPMB target address below is the same index string read as hex.
            byte slot = (byte) NodeSensorInfo.getBladeIndex(bladeIndex);
            byte lun = 0;
            int targetAddr;
            byte netFn, cmdByte, data[];
            if (parameters == null || parameters.length < 2) {
                MOut.getForCommand(this).println("<netFn> <cmd> [data] parameters required");
                statusCode = 147;
                return;
            }
            try {
                // Every number is read as hex. Blade index "a" gives address 10, and arguments "06
                // 01 00" give netFn 0x06, command 0x01 and one data byte 0x00. Values past 0xff
                // keep only their low byte, so "1ff" becomes 0xff.
                targetAddr = Integer.parseInt(bladeIndex, 16);
                netFn = (byte) Integer.parseInt(parameters[0], 16);
                cmdByte = (byte) Integer.parseInt(parameters[1], 16);
                // Everything after the first two arguments is data; with exactly two arguments the
                // data array is empty.
                int dataLength = parameters.length - 2;
                data = new byte[dataLength];
                for (int i = 0; i < dataLength; i++) {
                    data[i] = (byte) Integer.parseInt(parameters[i + 2], 16);
                }
            } catch (NumberFormatException e) {
                // Any bad hex token stops the command with status 147 before anything is sent.
                MOut.getForCommand(this).println(e.getMessage());
                statusCode = 147;
                return;
            }

            //Check that the node is initialized and present
            BladeRemoteInfo info = manager.getBladeRemoteInfo(slot);
            // The node must be both initialized and present; if either check fails, the status is
            // 151.
            if (manager.getNodeStatus(slot, lun).initialized() == false || info.isPresent() == false) {
                MOut.getForCommand(this).println("Blade " + bladeIndex + " is not presented");
                statusCode = 151;
                return;
            }
            byte portId = 0x1;    
            // Port 1 is passed as a fixed value. The reply is printed byte by byte in hex, each
            // followed by a space.
            byte[] output = manager.sendNodeIPMB((byte) targetAddr, portId, netFn, cmdByte, data);
            if (output != null) {
                for (int i = 0; i < output.length; i++) {
                    MOut.getForCommand(this).print(ByteUtility.byteToHex(output[i]) + " ");
                }
            }
            // The newline and status 0 follow even when the reply is null or empty.
            MOut.getForCommand(this).println("");
            statusCode = 0;
            return;




        }
        else
        {if (isMaster == false) {
            // The master check applies only to this path; the microblade path above returns before
            // reaching it.
            printSlaveCMMUnavailableMessage();
            statusCode = 150;
            return;
        }

        BladeSystemEntity system = new BladeSystemEntity(config);

        system.setEnableAllQuery(false);
        system.setIsQueryBladeEntity(true);

        system.getData();
        if (system.isLoginSuccessful == false) {
            MOut.getForCommand(this).println("Login error!");
            statusCode = 146;
            return;
        }

        byte bladeID = Byte.parseByte(preParameters.get(1));
        BladeEntity[] blades = system.getBlades();
        // Blade indexes are one-based, so blade 2 is blades[1].
        BladeEntity presentBlade = blades[bladeID-1];

        if(presentBlade.getPresent() == 0)
        {
            MOut.getForCommand(this).println("Blade "+ bladeID + " is not presented");
            statusCode = 151;
            return ;
        }

        if(presentBlade.isSimCardDetectPin() == false)
        {
            MOut.getForCommand(this).println("BMC Not Installed");
            statusCode = 149;
            return;
        }

        //Switch to pass through mode
        if (parameters != null && parameters.length >= 2 ) {
            IPMB ipmb = new IPMB(ipmiCMMOEMCommand.getIPMIInterface());

            ipmb.setIpmbType(1);

            // This replaces the interface held by ipmiCMMOEMCommand, so the send below goes out
            // through the IPMB wrapper on the blade's channel.
            ipmiCMMOEMCommand.setIPMIInterface(ipmb);
            ipmb.setChannel(Byte.parseByte(preParameters.get(1))); //get blade id

            byte netFn;
            byte cmdByte;

            byte data[];

            try {
                netFn = (byte) Integer.parseInt(parameters[0], 16);
                cmdByte = (byte) Integer.parseInt(parameters[1], 16);

                int dataLength = parameters.length - 2;
                data = new byte[dataLength];
                for (int i=0; i<dataLength; i++) {
                    data[i] = (byte) Integer.parseInt(parameters[i+2], 16);
                }
            } catch (NumberFormatException e) {
                MOut.getForCommand(this).println(e.getMessage());
                statusCode = 147;
                return;
            }

            IPMIMessage request = new IPMIMessage();
            // The netFn is shifted into the upper six bits of the netFn/LUN byte, leaving LUN 0:
            // netFn 0x06 becomes 0x18.
            request.setCommandAndData((byte)(netFn << 2), cmdByte, data);

            // A null reply sets status 149 without printing anything.
            IPMIMessage resp = ipmiCMMOEMCommand.getIPMIInterface().send(request);
            if (resp != null) {

                MOut.getForCommand(this).println(
                        "Completion code = " + ByteUtility.byteToHex(resp.completionCode) + "h");

                // A nonzero completion code keeps status 149 even when return data follows,
                // because only a zero code sets 0 below.
                if (resp.completionCode != 0) {
                    MOut.getForCommand(this).println("(" + GlobalDefine.getCompletionCodeString(resp.completionCode) + ")");
                    statusCode = 149;
                }

                if( resp.data != null)
                {
                    // Empty data is not printed, but with completion code 0 it still counts as
                    // success.
                    if( resp.data.length != 0)
                        MOut.getForCommand(this).println(
                            "Return data = " + ByteUtility.bytesToHex(resp.data));

                    if (resp.completionCode == 0)
                        statusCode = 0;
                }
                else
                    statusCode = 149;

            } else {
                statusCode = 149;
            }
        } else {
            MOut.getForCommand(this).println("<netFn> <cmd> [data] parameters required");
            statusCode = 147;
        }
        
        return;
        }

    }
}

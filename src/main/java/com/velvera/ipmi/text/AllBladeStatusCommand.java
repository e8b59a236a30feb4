/*
 * Prints status for the blades in a chassis by one of two paths, chosen from the system GUID. For
 * the three MicroBlade CMM GUID kinds it polls every slot through IPMIMicroBladeOEMCommand over
 * the CMM's IPMI interface and prints a table of present, initialized nodes. Any other GUID
 * requires the inherited isMaster flag and then reads blade data through BladeSystemEntity. Master
 * checking is enabled in the constructor, but isMaster is read only on the second path.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;

public class AllBladeStatusCommand extends SuperBladeCommand {

    public AllBladeStatusCommand() {

        super.setMasterCheckingRequired(true);
    }

    @Override
    public void runCommand() throws Exception {

        byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());

        if(IPMIMessagingCommand.isMicroBladeCMMGUID(systemGUID)
                ||IPMIMessagingCommand.isMicroBladeCMM64MBGUID(systemGUID)
                ||IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(systemGUID)) {
            IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
            ipmiMicroBladeOEMCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

            StringBuffer sb = new StringBuffer();
            int count = 0;
            // Slots 0 to 27 are polled, and a slot counts only when its node status is initialized
            // and its remote info reports presence. Both queries run for every slot, and only
            // counted slots add a sensor row.
            for (int i = 0; i < 28; i++) {
                BladeRemoteInfo remoteInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo((byte)i);
                if (!ipmiMicroBladeOEMCommand.getNodeStatus((byte)i, (byte)0).initialized() || !remoteInfo.isPresent())
                {
                    continue;
                }

                count++;
                NodeSensorInfo bladeSensorInfo = ipmiMicroBladeOEMCommand.getNodeSensor((byte)i, (byte)0);
                sb.append(bladeSensorInfo.to7UStatusFormatedString());
            }

            // The header comes from slot 0's sensor info even when slot 0 was skipped, and the
            // count is shown against a fixed 20. When no node is counted nothing is printed, and
            // status is still 0.
            if (count > 0) {
                MOut.getForCommand(this).print("Blade Module (" + count + "/20)\n");
                MOut.getForCommand(this).print("--------------------\n");
                NodeSensorInfo bladeSensorInfo = ipmiMicroBladeOEMCommand.getNodeSensor((byte)0, (byte)0);
                MOut.getForCommand(this).print(bladeSensorInfo.to7UStatusFormatedHeader());
                MOut.getForCommand(this).print(sb.toString());
            }

            statusCode = 0;
            return;
        }

        // Only reached for non-MicroBlade GUIDs; a non-master CMM gets status 150.
        if (!isMaster) {
            printSlaveCMMUnavailableMessage();
            statusCode = 150;
            return;
        }

        // Only the blade and blade-misc queries are enabled. getData must run before
        // isLoginSuccessful is read, and a failed login ends the command with status 146.
        BladeSystemEntity bladeSystemData = new BladeSystemEntity(config);
        bladeSystemData.setEnableAllQuery(false);
        bladeSystemData.setIsQueryBladeEntity(true);
        bladeSystemData.setIsQueryBladeMiscEntity(true);

        bladeSystemData.getData();

        if (!bladeSystemData.isLoginSuccessful) {
            MOut.getForCommand(this).println("Login error!");
            statusCode = 146;
            return;
        }
        /** Output the blade data of the chassis */
        String output = bladeSystemData.toBladeFormatedString();
        MOut.getForCommand(this).println(output);

        statusCode = 0;
    }
}

/*
 * Prints the status of microblade nodes: every node of all 28 blades with no parameters, the four
 * nodes of one blade with a label, or one node with a label and a 1-based node number. preValidate
 * must run before runCommand, because it fills bladeIndex, bIndex and nodeIndex from the
 * parameters. A node is reported absent when its status is not initialized or its blade is not
 * present. The output comes from NodeSensorInfo's own formatted header and row.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;

public class MicroBladeStatusCommand extends MicroBladeCommand {

    /**
     * nodeIndex is the node as typed (1-4). bIndex is the numeric blade index derived from the
     * label stored in bladeIndex.
     */
    int nodeIndex;
    String bladeIndex;
    byte bIndex;

    public MicroBladeStatusCommand() {
        nodeIndex = 0;
        bIndex = 0;
    }

    @Override
    public boolean preValidate() {
        // Node validation runs first. Both a parse failure and an out-of-range value print "must
        // be 1-4" and stop the command.
        if ((parameters != null) && (parameters.length >= 2)) {
            try {
                nodeIndex = Integer.parseInt(this.getParameters()[1]);
            } catch (Exception e) {
                MOut.G(this).println("The node index must be 1-4");
                return false;
            }
            if ((nodeIndex < 1) || (nodeIndex > 4)) {
                MOut.G(this).println("The node index must be 1-4");
                return false;
            }
        }

        if ((parameters != null) && (parameters.length >= 1)) {
            bladeIndex = this.getParameters()[0];
            bIndex = (byte) NodeSensorInfo.getBladeIndex(bladeIndex);
            // getBladeIndex gives a negative value for labels it does not accept, and that rejects
            // the parameters here.
            if (bIndex < 0) {
                MOut.G(this).println("The blade index must be A1-A14 or B1-B14");
                return false;
            }
        }

        return true;
    }

    @Override
    public void runCommand() throws Exception {
        if (getParameters() == null) {
            // The loop variables shadow the bladeIndex and nodeIndex fields, so inside this block
            // they are 0-based slot numbers, not the parsed parameters.
            for (int bladeIndex = 0; bladeIndex < 28; bladeIndex++) {
                BladeRemoteInfo bladeRemoteInfo = ipmiMicroBladeOEMCommand
                        .getBladeRemoteInfo((byte) bladeIndex);
                for (int nodeIndex = 0; nodeIndex < 4; nodeIndex++) {
                    if ((!ipmiMicroBladeOEMCommand.getNodeStatus((byte) bladeIndex,
                            (byte) nodeIndex).initialized()) || !bladeRemoteInfo.isPresent()) {
                        MOut.G(this).println(
                                "Blade " + NodeSensorInfo.getBladeIndex(bladeIndex) + " Node "
                                        + (nodeIndex + 1) + " is not presented");
                        // Absence is only reported. The scan continues, and the status stays 0 at
                        // the end.
                        continue;
                    }
                    NodeSensorInfo nodeSensorInfo = ipmiMicroBladeOEMCommand.getNodeSensor(
                            (byte) bladeIndex, (byte) nodeIndex);
                    // No blade and node heading is printed, so each block is just the node's
                    // header and row.
                    MOut.G(this).print(nodeSensorInfo.toFormatedHeader());
                    MOut.G(this).println(nodeSensorInfo.toFormatedString());
                }
            }
        } else if (getParameters().length == 1) {
            BladeRemoteInfo bladeRemoteInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
            for (int nodeIndex = 0; nodeIndex < 4; nodeIndex++) {
                // The blade's presence is fetched once before the loop and applies to all four
                // nodes.
                if ((!ipmiMicroBladeOEMCommand.getNodeStatus((byte) bIndex, (byte) nodeIndex)
                        .initialized()) || !bladeRemoteInfo.isPresent()) {
                    MOut.G(this).println(
                            "Blade " + bladeIndex + " Node " + (nodeIndex + 1)
                                    + " is not presented");
                } else {
                    NodeSensorInfo nodeSensorInfo = ipmiMicroBladeOEMCommand.getNodeSensor(bIndex,
                            (byte) nodeIndex);
                    MOut.G(this).print(nodeSensorInfo.toFormatedHeader());
                    MOut.G(this).println(nodeSensorInfo.toFormatedString());
                }
            }
        } else if (getParameters().length == 2) {
            BladeRemoteInfo bladeRemoteInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
            // Converts the 1-based node to the 0-based index the OEM calls take; node 1 becomes 0.
            // An absent node sets status 151 and prints nothing else.
            if ((!ipmiMicroBladeOEMCommand.getNodeStatus(bIndex, (byte) (nodeIndex - 1))
                    .initialized()) || !bladeRemoteInfo.isPresent()) {
                MOut.G(this).println(
                        "Blade " + bladeIndex + " Node " + nodeIndex + " is not presented");
                statusCode = 151;
                return;
            }
            NodeSensorInfo nodeSensorInfo = ipmiMicroBladeOEMCommand.getNodeSensor(bIndex,
                    (byte) (nodeIndex - 1));
            MOut.G(this).print(nodeSensorInfo.toFormatedHeader());
            MOut.G(this).println(nodeSensorInfo.toFormatedString());
        } else {
            // More than two parameters are accepted by preValidate and rejected here with 147.
            MOut.G(this).println("[<blade index> [node index]] is required");
            statusCode = 147;
            return;
        }
        statusCode = 0;

    }

}

/*
 * Prints sensor readings for microblade nodes. With no parameters it covers every node of all 28
 * blades, with a blade label the four nodes of that blade, and with a blade label and a 1-based
 * node just that one node. preValidate parses the parameters into bladeIndex, bIndex and
 * nodeIndex, and runCommand reads those fields, so preValidate must run first. A node counts as
 * not present when its status is not initialized or its blade is not present.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;

public class MicroBladeSensorCommand extends MicroBladeCommand {

    /**
     * nodeIndex holds the 1-based node from the second parameter. bladeIndex keeps the label as
     * typed and bIndex its numeric blade index.
     */
    int nodeIndex;
    String bladeIndex;
    byte bIndex;

    public MicroBladeSensorCommand() {
        nodeIndex = 0;
        bIndex = 0;
    }

    @Override
    public boolean preValidate() {
        // The node is checked before the blade. A non-numeric node and a node outside 1-4 both
        // give the same message.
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
            // A negative index from getBladeIndex marks a label that is not accepted.
            if (bIndex < 0) {
                MOut.G(this).println("The blade index must be A1-A14 or B1-B14");
                return false;
            }
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        BladeRemoteInfo bladeRemoteInfo;
        if (getParameters() == null) {
            // Walks 28 blade slots with 4 nodes each. The blade's remote info is fetched once per
            // blade and reused for all four nodes.
            for (int bi = 0; bi < 28; bi++) {
                bladeRemoteInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo((byte) bi);
                for (int i = 0; i < 4; i++) {
                    if ((!ipmiMicroBladeOEMCommand.getNodeStatus((byte) bi, (byte) i).initialized())
                            || !bladeRemoteInfo.isPresent()) {
                        MOut.G(this).println(
                                "Blade " + NodeSensorInfo.getBladeIndex(bi) + " Node " + (i + 1)
                                        + " is not presented");
                        // An absent node is skipped with a message and does not change the status,
                        // so a full scan still ends with 0.
                        continue;
                    }
                    NodeSensorInfo nSensorInfo = ipmiMicroBladeOEMCommand.getNodeSensor((byte) bi,
                            (byte) i);
                    MOut.G(this).println(
                            NodeSensorInfo.getBladeIndex(bi) + " Node " + (i + 1));
                    // Each present node is printed as its sBEntity header and row, after a line
                    // naming the blade and node.
                    MOut.G(this).print(nSensorInfo.sBEntity.toFormatedHeader());
                    MOut.G(this).println(nSensorInfo.sBEntity.toFormatedString());
                }
            }
        } else if (getParameters().length == 1) {
            // In the single-blade path the typed label is echoed in messages, and the numeric
            // bIndex is used for the queries.
            bladeRemoteInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
            for (int i = 0; i < 4; i++) {
                if ((!ipmiMicroBladeOEMCommand.getNodeStatus((byte) bIndex, (byte) i).initialized())
                        || !bladeRemoteInfo.isPresent()) {
                    MOut.G(this).println(
                            "Blade " + bladeIndex + " Node " + (i + 1) + " is not presented");
                } else {
                    NodeSensorInfo nSensorInfo = ipmiMicroBladeOEMCommand.getNodeSensor(
                            (byte) bIndex, (byte) i);
                    MOut.G(this).println(bladeIndex + " Node " + (i + 1));
                    MOut.G(this).print(nSensorInfo.sBEntity.toFormatedHeader());
                    MOut.G(this).println(nSensorInfo.sBEntity.toFormatedString());
                }
            }
        } else if (getParameters().length == 2) {
            bladeRemoteInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
            // nodeIndex is 1-based, so the query uses nodeIndex - 1; node 4 asks for index 3. A
            // missing node sets status 151.
            if ((!ipmiMicroBladeOEMCommand.getNodeStatus(bIndex, (byte) (nodeIndex - 1))
                    .initialized()) || !bladeRemoteInfo.isPresent()) {
                MOut.G(this).println(
                        "Blade " + bladeIndex + " Node " + nodeIndex + " is not presented");
                statusCode = 151;
                return;
            }
            NodeSensorInfo nSensorInfo = ipmiMicroBladeOEMCommand.getNodeSensor(bIndex,
                    (byte) (nodeIndex - 1));
            // Unlike the scans above, no blade and node line is printed before the table here.
            MOut.G(this).print(nSensorInfo.sBEntity.toFormatedHeader());
            MOut.G(this).println(nSensorInfo.sBEntity.toFormatedString());
        } else {
            // Three or more parameters pass preValidate but are rejected here with status 147.
            MOut.G(this).println("[<blade index> [node index]] is required");
            statusCode = 147;
            return;
        }
        statusCode = 0;

    }

}

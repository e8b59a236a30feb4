/*
 * Prints the product names of blade nodes. preValidate parses an optional node number (1 to 4)
 * into nodeIndex and a blade label into bIndex. runCommand then branches on the parameter count.
 * None lists every present node of all 28 blade slots, one lists the nodes of a single blade, two
 * prints one node's name, and more gives status 147. A node is skipped or reported absent unless
 * its blade is present and its node status is initialized.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;
import com.velvera.ipmi.microblade.NodeStaticInfo;

public class MicroBladeSystemModelCommand extends MicroBladeCommand {
	/**
	 * Holds the one-based node number typed by the user; runCommand subtracts one before passing
	 * it to the OEM getters.
	 */
	int nodeIndex = 0;
	byte bIndex = 0;
	String bladeIndex;

	@Override
	public boolean preValidate() {
		if ((parameters != null) && (parameters.length >= 2)) {
			try {
				nodeIndex = Integer.parseInt(this.getParameters()[1]);
			} catch (Exception e) {
				MOut.getForCommand(this).println("The node index must be 1-4");
				return false;
			}
			if ((nodeIndex < 1) || (nodeIndex > 4)) {
				MOut.getForCommand(this).println("The node index must be 1-4");
				return false;
			}
		}

		if ((parameters != null) && (parameters.length >= 1)) {
			bladeIndex = this.getParameters()[0];
			if ((bIndex = (byte) NodeSensorInfo.getBladeIndex(bladeIndex)) < 0) {
				MOut.getForCommand(this).println("The blade index must be A1-A14 or B1-B14");
				return false;
			}
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		if (this.getParameters() == null) {
			// Walks blade slots 0 to 27 and nodes 0 to 3. Blade info is fetched once per slot, but
			// node status is still queried even when the blade is absent, because it is tested
			// first.
			for (int i = 0; i < 28; i++) {
				BladeRemoteInfo bInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo((byte) i);
				for (int j = 0; j < 4; j++) {
					if (!ipmiMicroBladeOEMCommand.getNodeStatus((byte) i, (byte) j).initialized()
							|| !bInfo.isPresent()) {
						continue;
					}
					NodeStaticInfo nodeStaticInfo = ipmiMicroBladeOEMCommand.getNodeStaticInfo((byte) i, (byte) j);
					// Slots 9 to 13 and 23 to 27 get one space before "Node", and all other slots
					// get two.
					if (((i >= 9) && (i <= 13)) || ((i >= 23) && (i <= 27))) {
						MOut.getForCommand(this).println(NodeSensorInfo.getBladeIndex(i) + " Node " + (j + 1) + ": "
								+ nodeStaticInfo.getProductName());
					} else {
						MOut.getForCommand(this).println(NodeSensorInfo.getBladeIndex(i) + "  Node " + (j + 1) + ": "
								+ nodeStaticInfo.getProductName());
					}
				}
			}

		} else if (this.getParameters().length == 1) {
			BladeRemoteInfo bInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
			for (int i = 0; i < 4; i++) {
				if (!ipmiMicroBladeOEMCommand.getNodeStatus(bIndex, (byte) i).initialized() || !bInfo.isPresent()) {
					continue;
				}
				NodeStaticInfo nodeStaticInfo = ipmiMicroBladeOEMCommand.getNodeStaticInfo(bIndex, (byte) i);
				if (((bIndex >= 9) && (bIndex <= 13)) || ((bIndex >= 23) && (bIndex <= 27))) {
					MOut.getForCommand(this).println(
							bladeIndex.toUpperCase() + " Node " + (i + 1) + ": " + nodeStaticInfo.getProductName());
				} else {
					MOut.getForCommand(this).println(
							bladeIndex.toUpperCase() + "  Node " + (i + 1) + ": " + nodeStaticInfo.getProductName());
				}
			}

		} else if (this.getParameters().length == 2) {
			BladeRemoteInfo bInfo = ipmiMicroBladeOEMCommand.getBladeRemoteInfo(bIndex);
			// Here nodeIndex 3 becomes node byte 2, so "A1 3" asks for the third node of blade A1.
			if (!ipmiMicroBladeOEMCommand.getNodeStatus(bIndex, (byte) (nodeIndex - 1)).initialized()
					|| !bInfo.isPresent()) {
				MOut.getForCommand(this).println("Blade " + bladeIndex + " Node " + nodeIndex + " is not presented");
				statusCode = 151;
				return;
			}
			NodeStaticInfo nodeStaticInfo = ipmiMicroBladeOEMCommand.getNodeStaticInfo(bIndex, (byte) (nodeIndex - 1));
			MOut.getForCommand(this).println(nodeStaticInfo.getProductName());
		} else {
			MOut.getForCommand(this).println("[<blade index> [node index]] is required");
			statusCode = 147;
			return;
		}
		statusCode = 0;
	}
}

/*
 * Part of the BMC stand-in (see BmcStandIn): NOT part of the product. The virtual-media attach mode of an
 * AMI-class BMC, netFn 30h cmd 70h [0Bh, mode, 00h], that deploy sets before it picks the boot device; the
 * mode is kept under "virtualMedia" "attachMode" of the data file (in memory). Other 30h 70h requests are left
 * to the plug-ins before it.
 */
package stub.bmc;

import com.fasterxml.jackson.databind.node.ObjectNode;

public final class VirtualMediaMode {

	private VirtualMediaMode() {
	}

	/** Plug-in entry named in the data file's "plugins". */
	public static void register(BmcStandIn bmc) {
		bmc.register(0x30, 0x70, r -> {
			if (r.data.length != 3 || r.data[0] != 0x0B || r.data[2] != 0)
				return null;
			if (r.privilege() < BmcDevice.OPERATOR)
				return BmcStandIn.cc(BmcStandIn.CC_PRIVILEGE);
			ObjectNode data = (ObjectNode) bmc.data();
			(data.path("virtualMedia").isObject() ? (ObjectNode) data.get("virtualMedia") : data.putObject("virtualMedia"))
					.put("attachMode", r.data[1]);
			return BmcStandIn.ok();
		});
	}
}

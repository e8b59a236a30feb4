/*
 * Part of the BMC stand-in (see BmcStandIn): NOT part of the product. A BMC is a device and is not rebuilt; this
 * plug-in answers the plain OEM settings requests (netFn 30h) that the project's code sends, from the data file's
 * "portService" and "oem" sections, and the set requests change that state (in memory only):
 *  30h 21h   board id and system MAC (device.productId, oem.systemMacs)    30h 9Fh  other system MACs
 *  30h 70h   67 port service (portService: http https kvm ssh wsman ssl stunnel), 0C LAN mode (oem.lanMode),
 *            71 fan PWM (oem.pwm)
 *  30h A0h   35 system lockdown (oem.lockdown), 18 host power for OOB reboot
 *  30h E2h   power reading (oem.power watts, oem.inletTemperature)
 * With oem.lockdown on, the OEM sets answer D5 as a locked BMC does; the tool refuses them first (status 156).
 */
package stub.bmc;

import static stub.bmc.BmcStandIn.CC_INVALID_DATA;
import static stub.bmc.BmcStandIn.CC_LENGTH;
import static stub.bmc.BmcStandIn.cc;
import static stub.bmc.BmcStandIn.concat;
import static stub.bmc.BmcStandIn.hex;
import static stub.bmc.BmcStandIn.ok;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class OemSettings {

	static final int NETFN_OEM = 0x30;
	/** Get/Set Port Service selectors (30h 70h 67h) and their keys in "portService" */
	static final String[] PORTS = {"http", "https", "kvm", null, "ssh", "wsman", null, null, null, null, null, null, "ssl",
			null, null, "stunnel"};

	private final BmcStandIn bmc;

	private OemSettings(BmcStandIn bmc) {
		this.bmc = bmc;
	}

	public static void register(BmcStandIn bmc) {
		OemSettings o = new OemSettings(bmc);
		bmc.register(NETFN_OEM, 0x21, r -> o.productId());
		bmc.register(NETFN_OEM, 0x70, o::amiOem);
		bmc.register(NETFN_OEM, 0xA0, o::systemInfo);
		bmc.register(NETFN_OEM, 0xE2, o::reading);
	}

	private ObjectNode section(String name) {
		JsonNode n = bmc.data().path(name);
		if (!n.isObject())
			n = ((ObjectNode) bmc.data()).putObject(name);
		return (ObjectNode) n;
	}

	private ObjectNode oem() {
		return section("oem");
	}

	private boolean locked() {
		return oem().path("lockdown").asBoolean(false);
	}

	private byte[] productId() {
		int id = bmc.data().path("device").path("productId").asInt(0x0964);
		JsonNode macs = oem().path("systemMacs");
		byte[] first = hex(macs.path(0).asText("00:00:00:00:00:00"));
		return ok(concat(new byte[] {(byte) id, (byte) (id >> 8), 0x00, (byte) (macs.size() & 0x07)}, first));
	}

	/** 30h 70h: the first data byte selects the function, the second is 0 for a read and 1 for a write. */
	private byte[] amiOem(BmcStandIn.Request r) {
		if (r.data.length < 2)
			return null;
		int fn = r.data[0] & 0xFF;
		boolean set = r.data[1] == 1;
		if (fn == 0x67) {
			int sel = r.data.length > 2 ? r.data[2] & 0xFF : -1;
			String key = sel >= 0 && sel < PORTS.length ? PORTS[sel] : null;
			if (key == null)
				return cc(CC_INVALID_DATA);
			if (!set) {
				int port = section("portService").path(key).asInt(0);
				return ok((byte) port, (byte) (port >> 8));
			}
			if (r.data.length < 5)
				return cc(CC_LENGTH);
			if (locked())
				return cc(BmcStandIn.CC_CANNOT_EXECUTE);
			section("portService").put(key, BmcStandIn.le16(r.data, 3));
			return ok();
		}
		return null;
	}

	/** 30h A0h: system info parameters. */
	private byte[] systemInfo(BmcStandIn.Request r) {
		if (r.data.length < 1)
			return null;
		int fn = r.data[0] & 0xFF;
		if (fn == 0x35 && r.data.length > 1) {
			if (r.data[1] == 0)
				return ok((byte) (locked() ? 1 : 0));
			if (r.data.length < 3)
				return cc(CC_LENGTH);
			oem().put("lockdown", r.data[2] == 1);
			return ok();
		}
		if (fn == 0x18)
			return ok((byte) (bmc.device().power ? 1 : 0));
		return null;
	}

	/** 30h E2h [type 0 0]: type 0 power in watts, 16 inlet temperature; the value at bytes 1-2. */
	private byte[] reading(BmcStandIn.Request r) {
		if (r.data.length < 1)
			return cc(CC_LENGTH);
		int v = r.data[0] == 0 ? oem().path("power").asInt(0) : r.data[0] == 16 ? oem().path("inletTemperature").asInt(0) : -1;
		if (v < 0)
			return cc(CC_INVALID_DATA);
		return ok((byte) 0, (byte) v, (byte) (v >> 8));
	}
}

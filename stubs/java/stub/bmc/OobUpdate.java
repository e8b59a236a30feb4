/*
 * Part of the BMC stand-in (not of the product): the OEM requests (netFn 30h) of the out-of-band BIOS
 * update, the node product key and the Root of Trust that `bios update|setKey|getMACs`, `nodekey` and
 * `mbt` send. A BMC is a device and a licence service is not rebuilt: this BMC holds no product key and
 * refuses every key it is given.
 *  64h [reservation(2)]  Cancel BIOS Upgrade: no upgrade is in progress, so every reservation is
 *                        invalid (C5h), which tells the tool the BMC has the BIOS update commands
 *  69h [key(12)]         Set Product Key -> [01] (refused)
 *  6Ah                   Product Key Status -> [00] (none activated)
 *  68h [28 00]           RoT provision status -> [0 not provisioned | 1 provisioned]
 *  68h [28 01]           RoT provision start: state becomes finished, status provisioned
 *  68h [28 02]           RoT provision state -> [0 idle .. 2 finished]
 *  68h [28 03]           CPLD version -> its bytes
 *  68h [28 0A]           CPLD key status -> [1 production | 2 debug]
 *  68h [28 20|21 region] copy to staging / erase a region (0 BMC backup, 1 BMC golden, 2 BIOS backup,
 *                        3 BIOS golden, 4 BMC staging, 5 BIOS staging): the region's "copied"/"erased" mark
 * Data file, key "rot" (all optional): provisioned, state, cpldVersion (hex), cpldKey, regions {name: state}.
 * Other 68h requests are left to the plug-ins registered before this one.
 */
package stub.bmc;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class OobUpdate {

	static final int NETFN_OEM = 0x30;
	static final String[] REGIONS = {"bmcBackup", "bmcGolden", "biosBackup", "biosGolden", "bmcStaging", "biosStaging"};

	private boolean provisioned;
	private int state, cpldKey;
	private byte[] cpldVersion;
	private final Map<String, String> regions = new LinkedHashMap<>();

	OobUpdate(JsonNode rot) {
		provisioned = rot.path("provisioned").asBoolean(false);
		state = rot.path("state").asInt(0);
		cpldVersion = BmcStandIn.hex(rot.path("cpldVersion").asText("01000A"));
		cpldKey = rot.path("cpldKey").asInt(1);
		for (String region : REGIONS)
			regions.put(region, rot.path("regions").path(region).asText("valid"));
	}

	public static void register(BmcStandIn bmc) {
		OobUpdate o = new OobUpdate(bmc.data().path("rot"));
		bmc.register(NETFN_OEM, 0x64, r -> r.data.length == 2 ? BmcStandIn.cc(BmcStandIn.CC_RESERVATION) : null);
		bmc.register(NETFN_OEM, 0x69, r -> r.data.length == 12 ? BmcStandIn.ok((byte) 1) : BmcStandIn.cc(BmcStandIn.CC_LENGTH));
		bmc.register(NETFN_OEM, 0x6A, r -> BmcStandIn.ok((byte) 0));
		bmc.register(NETFN_OEM, 0x68, o::rot);
	}

	synchronized byte[] rot(BmcStandIn.Request r) {
		byte[] d = r.data;
		if (d.length < 2 || d[0] != 0x28)
			return null;
		switch (d[1]) {
		case 0x00:
			return BmcStandIn.ok((byte) (provisioned ? 1 : 0));
		case 0x01:
			if (state == 1 || state == 4)
				return BmcStandIn.cc(BmcStandIn.CC_CANNOT_EXECUTE);
			provisioned = true;
			state = 2;
			return BmcStandIn.ok();
		case 0x02:
			return BmcStandIn.ok((byte) state);
		case 0x03:
			return BmcStandIn.ok(cpldVersion);
		case 0x0A:
			return BmcStandIn.ok((byte) cpldKey);
		case 0x20:
		case 0x21:
			if (d.length < 3 || d[2] < 0 || d[2] >= REGIONS.length || d[1] == 0x20 && d[2] > 3
					|| d[1] == 0x21 && (d[2] == 1 || d[2] == 3))
				return BmcStandIn.cc(BmcStandIn.CC_INVALID_DATA);
			if (d[1] == 0x20) {
				String target = d[2] < 2 ? "bmcStaging" : "biosStaging";
				if (regions.get(REGIONS[d[2]]).equals("erased"))
					return BmcStandIn.cc(BmcStandIn.CC_CANNOT_EXECUTE);
				regions.put(target, "copied from " + REGIONS[d[2]]);
			} else {
				regions.put(REGIONS[d[2]], "erased");
			}
			return BmcStandIn.ok();
		default:
			return null;
		}
	}
}

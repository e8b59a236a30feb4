/*
 * Part of the BMC stand-in (see BmcStandIn): NOT part of the product. The drives behind the stand-in BMC, from
 * the data file's "hdd" and "nvme", answered through the OEM command 30h 70h:
 *  - 4Ch [device] -> 80 bytes: present bits of slots 0-159 (5 enclosure sets of 32, 4 bytes each), 20 reserved,
 *    error bits in the same layout, 20 reserved;
 *  - 4Dh [slot, device] -> the drive's 116-byte record (vendor, model, revision, error counters, firmware state,
 *    link speed, coerced size, temperature, slot, enclosure, device id, sequence, block size, array ids, free
 *    size, progress, time, media type, serial);
 *  - 51h -> 8 bytes: present bits of logical drives 0-63; 52h [target] and A8h [index] -> 12 bytes: size (GiB),
 *    primary RAID level, qualifier, secondary RAID level, stripe size, drives, span depth, state;
 *  - 6Ch 00h [aoc, slot, function, group, 00, 72]: function 0 the AOC group's record (I2C address, present,
 *    locate bits, present bits, firmware id and revision), 1 a slot's VPD (104 bytes), 2 the group's eject bits,
 *    3 the drop-group status (none here); 6Ch 01h [aoc, slot, action, group]: 0 locate, 1 stop locating, 2 the
 *    hot-plug button (ejects an inserted drive, inserts an ejected one). Locate and eject state live in memory.
 * Data file:  "hdd": {"drives": [{device, slot, vendor, model, revision, serial, blocks, blockSize, state (firmware
 *             state), linkSpeed, temperature, error, mediaErrors, otherErrors, predictiveFailures}],
 *             "logical": [{target, sizeGB, primaryRaid, qualifier, secondaryRaid, stripe, drives, spanDepth, state}]}
 *             "nvme": {"aocs": [{aoc, i2c, firmware (3 hex bytes: id, revision), groups: [{group, drives: [{slot,
 *             serial, model, classCode, id, temperature, linkSpeed, linkWidth, initPower, maxPower, located,
 *             ejected}]}]}]}
 */
package stub.bmc;

import static stub.bmc.BmcDevice.ADMIN;
import static stub.bmc.BmcDevice.OPERATOR;
import static stub.bmc.BmcDevice.need;
import static stub.bmc.BmcStandIn.CC_INVALID_DATA;
import static stub.bmc.BmcStandIn.CC_LENGTH;
import static stub.bmc.BmcStandIn.CC_NOT_PRESENT;
import static stub.bmc.BmcStandIn.cc;
import static stub.bmc.BmcStandIn.hex;
import static stub.bmc.BmcStandIn.ok;
import static stub.bmc.BmcStandIn.putLe16;
import static stub.bmc.BmcStandIn.putLe32;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class Drives {

	static final int NETFN_OEM = 0x30, CMD_OEM = 0x70;

	private final JsonNode hdd, nvme;
	/** "aoc/group/slot" of the NVMe drives that are being located, and of those ejected */
	private final Set<String> located = new HashSet<>(), ejected = new HashSet<>();

	Drives(JsonNode data) {
		hdd = data.path("hdd");
		nvme = data.path("nvme");
		for (JsonNode a : nvme.path("aocs"))
			for (JsonNode g : a.path("groups"))
				for (JsonNode d : g.path("drives")) {
					String key = key(a.path("aoc").asInt(), g.path("group").asInt(), d.path("slot").asInt());
					if (d.path("located").asBoolean())
						located.add(key);
					if (d.path("ejected").asBoolean())
						ejected.add(key);
				}
	}

	public static void register(BmcStandIn bmc) {
		Drives d = new Drives(bmc.data());
		bmc.registerSub(NETFN_OEM, CMD_OEM, 0x4C, r -> need(r, OPERATOR, () -> d.hddMap(r.data)));
		bmc.registerSub(NETFN_OEM, CMD_OEM, 0x4D, r -> need(r, OPERATOR, () -> d.hddInfo(r.data)));
		bmc.registerSub(NETFN_OEM, CMD_OEM, 0x51, r -> need(r, OPERATOR, d::logicalMap));
		bmc.registerSub(NETFN_OEM, CMD_OEM, 0x52, r -> need(r, OPERATOR, () -> d.logicalInfo(r.data)));
		bmc.registerSub(NETFN_OEM, CMD_OEM, 0xA8, r -> need(r, OPERATOR, () -> d.logicalInfo(r.data)));
		bmc.registerSub(NETFN_OEM, CMD_OEM, 0x6C, r -> need(r, r.data.length > 1 && r.data[1] == 1 ? ADMIN : OPERATOR,
				() -> d.nvme(r.data)));
	}

	// ------------------------------------------------------------------ HDD

	byte[] hddMap(byte[] req) {
		int device = req.length > 1 ? req[1] & 0xFF : 0;
		byte[] map = new byte[80];
		for (JsonNode d : hdd.path("drives")) {
			int slot = d.path("slot").asInt();
			if (d.path("device").asInt() != device || slot < 0 || slot >= 160)
				continue;
			map[slot / 8] |= 1 << (slot % 8);
			if (d.path("error").asBoolean())
				map[40 + slot / 8] |= 1 << (slot % 8);
		}
		return ok(map);
	}

	byte[] hddInfo(byte[] req) {
		if (req.length < 3)
			return cc(CC_LENGTH);
		JsonNode d = drive(req[1] & 0xFF, req[2] & 0xFF);
		if (d == null)
			return cc(CC_NOT_PRESENT);
		byte[] r = new byte[116];
		text(r, 0, 8, d.path("vendor").asText());
		text(r, 8, 16, d.path("model").asText());
		text(r, 24, 4, d.path("revision").asText());
		putLe32(r, 28, d.path("mediaErrors").asInt());
		putLe32(r, 32, d.path("otherErrors").asInt());
		putLe32(r, 36, d.path("predictiveFailures").asInt());
		putLe16(r, 44, d.path("state").asInt());
		r[46] = (byte) d.path("linkSpeed").asInt();
		long blocks = d.path("blocks").asLong();
		putLe32(r, 47, (int) blocks);
		putLe32(r, 51, (int) (blocks >>> 32));
		r[55] = (byte) d.path("temperature").asInt(-1);
		int slot = d.path("slot").asInt();
		r[56] = (byte) slot;
		r[57] = (byte) (slot / 32 + 1);
		putLe16(r, 58, d.path("device").asInt());
		putLe16(r, 60, slot);
		putLe16(r, 62, d.path("blockSize").asInt(512));
		text(r, 84, 32, d.path("serial").asText());
		return ok(r);
	}

	byte[] logicalMap() {
		byte[] map = new byte[8];
		for (JsonNode v : hdd.path("logical")) {
			int t = v.path("target").asInt();
			if (t >= 0 && t < 64)
				map[t / 8] |= 1 << (t % 8);
		}
		return ok(map);
	}

	byte[] logicalInfo(byte[] req) {
		if (req.length < 2)
			return cc(CC_LENGTH);
		for (JsonNode v : hdd.path("logical")) {
			if (v.path("target").asInt() != (req[1] & 0xFF))
				continue;
			byte[] r = new byte[12];
			putLe32(r, 0, v.path("sizeGB").asInt());
			int i = 4;
			for (String f : new String[] {"primaryRaid", "qualifier", "secondaryRaid", "stripe", "drives", "spanDepth", "state"})
				r[i++] = (byte) v.path(f).asInt();
			return ok(r);
		}
		return cc(CC_NOT_PRESENT);
	}

	private JsonNode drive(int slot, int device) {
		for (JsonNode d : hdd.path("drives"))
			if (d.path("slot").asInt() == slot && d.path("device").asInt() == device)
				return d;
		return null;
	}

	// ------------------------------------------------------------------ NVMe

	synchronized byte[] nvme(byte[] req) {
		if (req.length < 6)
			return cc(CC_LENGTH);
		int aoc = req[2] & 0xFF, slot = req[3] & 0xFF, function = req[4] & 0xFF, group = req[5] & 0xFF;
		if (req[1] == 1)
			return nvmeSet(aoc, slot, function, group);
		if (req[1] != 0)
			return cc(CC_INVALID_DATA);
		if (function == 3)
			return ok(new byte[18]);
		JsonNode a = find(nvme.path("aocs"), "aoc", aoc);
		if (a == null)
			return ok(new byte[17]);
		JsonNode g = find(a.path("groups"), "group", group);
		if (g == null)
			return cc(CC_NOT_PRESENT);
		int locate = 0, present = 0, eject = 0;
		for (JsonNode d : g.path("drives")) {
			int bit = 1 << d.path("slot").asInt();
			String key = key(aoc, group, d.path("slot").asInt());
			present |= bit;
			locate |= located.contains(key) ? bit : 0;
			eject |= ejected.contains(key) ? bit : 0;
		}
		if (function == 0) {
			byte[] r = new byte[17];
			r[0] = (byte) a.path("i2c").asInt();
			r[1] = 1;
			putLe16(r, 2, locate);
			putLe16(r, 4, present);
			byte[] fw = hex(a.path("firmware").asText());
			System.arraycopy(fw, 0, r, 6, Math.min(fw.length, 11));
			return ok(r);
		}
		if (function == 2) {
			byte[] r = new byte[8];
			putLe16(r, 4, eject);
			return ok(r);
		}
		JsonNode d = function == 1 ? find(g.path("drives"), "slot", slot) : null;
		if (d == null)
			return cc(CC_NOT_PRESENT);
		byte[] r = new byte[104];
		r[0] = 103;
		System.arraycopy(hex(d.path("classCode").asText("010802")), 0, r, 1, 3);
		System.arraycopy(hex(d.path("id").asText("0000")), 0, r, 4, 2);
		text(r, 6, 20, d.path("serial").asText());
		text(r, 26, 40, d.path("model").asText());
		r[66] = r[68] = (byte) d.path("linkSpeed").asInt();
		r[67] = r[69] = (byte) d.path("linkWidth").asInt();
		r[70] = (byte) d.path("initPower").asInt();
		r[73] = (byte) d.path("maxPower").asInt();
		r[103] = (byte) d.path("temperature").asInt();
		return ok(r);
	}

	private byte[] nvmeSet(int aoc, int slot, int action, int group) {
		JsonNode a = find(nvme.path("aocs"), "aoc", aoc);
		JsonNode g = a == null ? null : find(a.path("groups"), "group", group);
		if (g == null || find(g.path("drives"), "slot", slot) == null)
			return cc(CC_NOT_PRESENT);
		String key = key(aoc, group, slot);
		if (action == 0)
			located.add(key);
		else if (action == 1)
			located.remove(key);
		else if (action == 2 && !ejected.remove(key))
			ejected.add(key);
		else if (action != 2)
			return cc(CC_INVALID_DATA);
		return ok();
	}

	private static JsonNode find(JsonNode list, String field, int value) {
		for (JsonNode n : list)
			if (n.path(field).asInt() == value)
				return n;
		return null;
	}

	private static String key(int aoc, int group, int slot) {
		return aoc + "/" + group + "/" + slot;
	}

	/** ASCII text padded with spaces to its field. */
	private static void text(byte[] r, int at, int length, String s) {
		byte[] b = s.getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < length; i++)
			r[at + i] = i < b.length ? b[i] : (byte) ' ';
	}
}

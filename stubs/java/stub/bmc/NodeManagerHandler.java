/*
 * Part of the BMC stand-in (see BmcStandIn): NOT part of the product. A plug-in ("plugins" in the data file)
 * that gives the plain BMC what Node Manager jobs reach through it:
 *  - Send Message (App 34h): the embedded IPMB request goes to the BMC itself (slave address 20h) or to the
 *    Intel ME behind it; the reply is CC 00 and the bridged answer follows in a second message of the
 *    session (BmcStandIn.afterReply), as a BMC delivers it; a request to no device gets CC 83h (NAK);
 *  - the NM OEM SDR record (type C0h, OEM ID 57 01 00, subtype 0Dh) with the ME's slave address and
 *    channel, added to the BMC's SDR repository;
 *  - the ME: Get Device ID, cold reset and self test, SEL time, sensor readings, the DCMI commands (answered
 *    by the BMC's DCMI handler) and the Intel NM commands of netFn 2Eh (IANA 57 01 00): policy control,
 *    policies, alert thresholds, suspend periods, statistics, capabilities, version, power draw range,
 *    turbo ratio, alert destination, power budget, P/T states and cores, host CPU data, CPU and memory
 *    temperatures, CUPS, NM status. Set commands change the state that the data file's "nodeManager" key
 *    starts (address, channel, deviceId, power {current, minimum, maximum, average}, cpuTemps, memoryTemps,
 *    turboRatio {current, default, maximum, minimum}, cups {index, core, memory, io}).
 */
package stub.bmc;

import static stub.bmc.BmcStandIn.CC_LENGTH;
import static stub.bmc.BmcStandIn.CC_PARAM_OUT_OF_RANGE;
import static stub.bmc.BmcStandIn.cc;
import static stub.bmc.BmcStandIn.concat;
import static stub.bmc.BmcStandIn.le16;
import static stub.bmc.BmcStandIn.ok;
import static stub.bmc.BmcStandIn.putLe16;
import static stub.bmc.BmcStandIn.putLe32;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class NodeManagerHandler {

	static final byte[] IANA = {0x57, 0x01, 0x00};
	static final int NETFN_NM = 0x2E;

	private final BmcStandIn bmc;
	private final JsonNode nm;
	private final int address, channel;
	private final byte[] deviceId;
	/** policies by domain << 8 | id: [domain|enabled, config, exception, limit(2), correction(4), trigger(2), period(2)] */
	private final TreeMap<Integer, byte[]> policies = new TreeMap<>();
	private final Map<Integer, byte[]> thresholds = new HashMap<>(), suspends = new HashMap<>(), turbo = new HashMap<>(),
			cupsPolicies = new HashMap<>(), pt = new HashMap<>(), budget = new HashMap<>();
	private boolean globalEnabled = true;
	private int domainsDisabled;
	private int minimum, maximum, average;
	private byte[] alertDestination = {0, 0, 0};
	private byte[] cupsConfig = {0x01, 0x00, 0, 0, 0, 0, 0, 0};

	NodeManagerHandler(BmcStandIn bmc) {
		this.bmc = bmc;
		nm = bmc.data().path("nodeManager");
		address = nm.path("address").asInt(0x2C);
		channel = nm.path("channel").asInt(0);
		deviceId = BmcStandIn.hex(nm.path("deviceId").asText("50 01 04 10 02 21 57 01 00 0A 00 04 41 00 00"));
		JsonNode p = nm.path("power");
		minimum = p.path("minimum").asInt(120);
		maximum = p.path("maximum").asInt(260);
		for (int id : new int[] {0x01, 0x02, 0x04, 0x11, 0x12, 0x14})
			cupsPolicies.put(id, new byte[6]);
		average = p.path("average").asInt(175);
	}

	public static void register(BmcStandIn bmc) {
		NodeManagerHandler h = new NodeManagerHandler(bmc);
		bmc.device().addSdr(new byte[] {0x51, (byte) 0xC0, 11, 0x57, 0x01, 0x00, 0x0D, 0x01, (byte) h.address,
				(byte) (h.channel << 4), 0x17, 0x18, 0x19, 0x1A});
		bmc.register(BmcDevice.NETFN_APP, 0x34, h::sendMessage);
	}

	// ------------------------------------------------------------------ Send Message

	private byte[] sendMessage(BmcStandIn.Request r) {
		if (r.session == null)
			return cc(BmcStandIn.CC_PRIVILEGE);
		if (r.data.length < 8)
			return cc(CC_LENGTH);
		int ch = r.data[0] & 0x0F;
		byte[] m = Arrays.copyOfRange(r.data, 1, r.data.length);
		int target = m[0] & 0xFF, netFn = (m[1] & 0xFF) >> 2, cmd = m[5] & 0xFF;
		BmcStandIn.Request inner = new BmcStandIn.Request(netFn, cmd, Arrays.copyOfRange(m, 6, m.length - 1), r.session);
		byte[] answer;
		if (target == 0x20)
			answer = bmc.dispatch(inner);
		else if (target == address && ch == channel)
			answer = me(inner);
		else
			return cc(0x83); // NAK on write: nothing at that address
		if (answer == null || answer.length == 0)
			answer = cc(BmcStandIn.CC_INVALID_COMMAND);
		bmc.afterReply(r.session, BmcStandIn.response(m, m[4] & 0x03, answer));
		return ok();
	}

	// ------------------------------------------------------------------ the ME

	private byte[] me(BmcStandIn.Request r) {
		switch (r.netFn << 8 | r.cmd) {
		case 0x0601:
			return ok(deviceId);
		case 0x0602:
			return ok();
		case 0x0604:
			return ok((byte) 0x55, (byte) 0x00);
		case 0x0A48: {
			byte[] t = new byte[4];
			putLe32(t, 0, (int) (System.currentTimeMillis() / 1000));
			return ok(t);
		}
		case 0x042D:
			return r.data.length < 1 ? cc(CC_LENGTH) : ok((byte) sensor(r.data[0] & 0xFF), (byte) 0xC0, (byte) 0x00, (byte) 0x00);
		default:
			break;
		}
		if (r.netFn == DcmiMdrHandler.NETFN_GROUP)
			return bmc.dispatch(r);
		if (r.netFn != NETFN_NM)
			return null;
		if (r.data.length < 3 || !Arrays.equals(Arrays.copyOf(r.data, 3), IANA))
			return cc(BmcStandIn.CC_INVALID_DATA);
		byte[] d = Arrays.copyOfRange(r.data, 3, r.data.length);
		byte[] out = nmCommand(r.cmd, d);
		return out == null || out[0] != 0 ? out : ok(concat(IANA, Arrays.copyOfRange(out, 1, out.length)));
	}

	private int sensor(int number) {
		JsonNode c = nm.path("cups");
		switch (number) {
		case 0xBE:
			return c.path("core").asInt(40);
		case 0xBF:
			return c.path("io").asInt(12);
		case 0xC0:
			return c.path("memory").asInt(25);
		default: // Tjmax of CPU sets 0 (30h-33h) and 1 (F7h-FAh), else a plain reading
			return number >= 0x30 && number <= 0x33 || number >= 0xF7 && number <= 0xFA ? nm.path("tjMax").asInt(100) : 0x30;
		}
	}

	/** One NM command on the data after the IANA bytes: CC followed by the data after the IANA bytes. */
	private byte[] nmCommand(int cmd, byte[] d) {
		switch (cmd) {
		case 0xC0:
			return policyControl(d);
		case 0xC1:
			return setPolicy(d);
		case 0xC2:
			return getPolicy(d);
		case 0xC3:
			return store(thresholds, d, 3);
		case 0xC4:
			return d.length < 2 ? cc(CC_LENGTH) : ok(thresholds.getOrDefault(le16(d, 0), new byte[1]));
		case 0xC5:
			return store(suspends, d, 3);
		case 0xC6:
			return d.length < 2 ? cc(CC_LENGTH) : ok(suspends.getOrDefault(le16(d, 0), new byte[1]));
		case 0xC7:
			minimum = maximum = average = current();
			return ok();
		case 0xC8:
			return statistics(d);
		case 0xC9:
			return capabilities();
		case 0xCA:
			return ok((byte) 0x06, (byte) 0x05, (byte) 0x00, deviceId[2], deviceId[3]);
		case 0xCB:
			return d.length < 5 ? cc(CC_LENGTH) : le16(d, 1) > le16(d, 3) ? cc(0x84) : ok();
		case 0xCC:
			return setTurbo(d);
		case 0xCD:
			return d.length < 2 ? cc(CC_LENGTH) : d[0] > 1 ? cc(0xA1) : ok(turbo(d));
		case 0xCE:
			if (d.length < 3)
				return cc(CC_LENGTH);
			alertDestination = Arrays.copyOf(d, 3);
			return ok();
		case 0xCF:
			return ok(alertDestination);
		case 0xD0:
			return store(budget, d, 1);
		case 0xD1:
			return d.length < 1 ? cc(CC_LENGTH) : ok(budget.getOrDefault(d[0] & 0xFF, new byte[] {100, 0}));
		case 0xD2:
			return store(pt, d, 1);
		case 0xD3:
			return d.length < 1 ? cc(CC_LENGTH) : ok(pt.getOrDefault(d[0] & 0xFF, new byte[] {0, 0}));
		case 0xD4:
			return d.length < 1 ? cc(CC_LENGTH) : (d[0] & 0x10) != 0 ? ok((byte) 16, (byte) 0) : ok((byte) 15, (byte) 8);
		case 0xDC:
		case 0xDF:
			return ok();
		case 0xEA:
			return ok(concat(new byte[] {(byte) 0x90, 0x0F, 0x08, (byte) nm.path("cpus").asInt(2)}, new byte[17]));
		case 0x4B:
			return temperatures(d);
		case 0xFE:
			return ok((byte) 0x08);
		case 0x64:
			return ok((byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x00);
		case 0x65:
			return cupsData(d);
		case 0x66:
			if (d.length < 9)
				return cc(CC_LENGTH);
			cupsConfig = concat(Arrays.copyOf(d, 2), Arrays.copyOfRange(d, 3, 9));
			return ok();
		case 0x67:
			return ok(cupsConfig);
		case 0x68:
			if (d.length < 8)
				return cc(CC_LENGTH);
			cupsPolicies.put(d[1] & 0xFF, Arrays.copyOfRange(d, 2, 8));
			return ok();
		case 0x69:
			if (d.length < 2)
				return cc(CC_LENGTH);
			byte[] p = cupsPolicies.get(d[1] & 0xFF);
			return p == null ? cc(0x80) : ok(p);
		default:
			return null;
		}
	}

	/** Keeps the data after a key of keyLength bytes (domain, policy, ...) under that key. */
	private static byte[] store(Map<Integer, byte[]> map, byte[] d, int keyLength) {
		if (d.length <= keyLength)
			return cc(CC_LENGTH);
		map.put(keyLength == 1 ? d[0] & 0xFF : le16(d, 0), Arrays.copyOfRange(d, keyLength == 1 ? 1 : 2, d.length));
		return ok();
	}

	private int current() {
		return nm.path("power").path("current").asInt(180);
	}

	private byte[] policyControl(byte[] d) {
		if (d.length < 3)
			return cc(CC_LENGTH);
		int op = d[0] & 0x07, domain = d[1] & 0x0F, key = domain << 8 | (d[2] & 0xFF);
		switch (op) {
		case 0:
		case 1:
			globalEnabled = op == 1;
			return ok();
		case 2:
		case 3:
			domainsDisabled = op == 3 ? domainsDisabled & ~(1 << domain) : domainsDisabled | 1 << domain;
			return ok();
		case 4:
		case 5:
			byte[] p = policies.get(key);
			if (p == null)
				return cc(0x80);
			p[0] = (byte) (op == 5 ? p[0] | 0x10 : p[0] & ~0x10);
			return ok();
		default:
			return cc(BmcStandIn.CC_INVALID_DATA);
		}
	}

	private byte[] setPolicy(byte[] d) {
		if (d.length < 14)
			return cc(CC_LENGTH);
		int key = (d[0] & 0x0F) << 8 | (d[1] & 0xFF);
		if ((d[0] & 0x0F) > 4)
			return cc(0x81);
		if ((d[2] & 0x10) == 0) {
			if (policies.remove(key) == null)
				return cc(0x80);
			return ok();
		}
		if ((d[2] & 0x0F) > 6)
			return cc(0x82);
		byte[] p = concat(new byte[] {d[0]}, Arrays.copyOfRange(d, 2, 14));
		p[1] &= ~0x10;
		policies.put(key, p);
		return ok();
	}

	private byte[] getPolicy(byte[] d) {
		if (d.length < 2)
			return cc(CC_LENGTH);
		int domain = d[0] & 0x0F, key = domain << 8 | (d[1] & 0xFF);
		byte[] p = policies.get(key);
		if (p == null) {
			java.util.NavigableMap<Integer, byte[]> inDomain = policies.subMap(domain << 8, true, (domain + 1) << 8, false);
			Integer next = inDomain.higherKey(key);
			return concat(cc(0x80), IANA, new byte[] {(byte) (next == null ? 0 : next & 0xFF), (byte) inDomain.size()});
		}
		byte[] r = p.clone();
		r[0] = (byte) ((p[0] & 0x1F) | ((domainsDisabled & 1 << domain) == 0 ? 0x20 : 0) | (globalEnabled ? 0x40 : 0));
		return ok(r);
	}

	private byte[] statistics(byte[] d) {
		if (d.length < 3)
			return cc(CC_LENGTH);
		int mode = d[0] & 0xFF;
		if (mode >= 0x11 && mode <= 0x13 && !policies.containsKey((d[1] & 0x0F) << 8 | (d[2] & 0xFF)))
			return cc(0x80);
		int now = current();
		minimum = Math.min(minimum, now);
		maximum = Math.max(maximum, now);
		byte[] s = new byte[17];
		putLe16(s, 0, mode == 2 ? 24 : now);
		putLe16(s, 2, mode == 2 ? 21 : minimum);
		putLe16(s, 4, mode == 2 ? 27 : maximum);
		putLe16(s, 6, mode == 2 ? 24 : average);
		putLe32(s, 8, (int) (System.currentTimeMillis() / 1000));
		putLe32(s, 12, 3600);
		s[16] = (byte) ((d[1] & 0x0F) | (globalEnabled ? 0xF0 : 0xE0));
		return ok(s);
	}

	private byte[] capabilities() {
		byte[] c = new byte[18];
		c[0] = 16;
		putLe16(c, 1, 1000);
		putLe16(c, 3, 1);
		putLe32(c, 5, 1000);
		putLe32(c, 9, 600000);
		putLe16(c, 13, 1);
		putLe16(c, 15, 3600);
		c[17] = 0x00;
		return ok(c);
	}

	private byte[] turbo(byte[] d) {
		JsonNode t = nm.path("turboRatio");
		int def = t.path("default").asInt(30);
		byte[] v = turbo.get(d[0] & 0xFF);
		return new byte[] {v == null ? (byte) t.path("current").asInt(def) : v[0], (byte) def, (byte) t.path("maximum").asInt(36),
				(byte) t.path("minimum").asInt(12)};
	}

	private byte[] setTurbo(byte[] d) {
		if (d.length < 3)
			return cc(CC_LENGTH);
		if (d[0] > 1)
			return cc(0xA1);
		byte[] limits = turbo(d);
		int ratio = d[2] & 0xFF;
		if (ratio != 0 && (ratio > (limits[2] & 0xFF) || ratio < (limits[3] & 0xFF)))
			return cc(BmcStandIn.CC_INVALID_DATA);
		turbo.put(d[0] & 0xFF, new byte[] {ratio == 0 ? limits[1] : (byte) ratio});
		return ok();
	}

	private byte[] temperatures(byte[] d) {
		byte[] t = new byte[68];
		Arrays.fill(t, (byte) 0xFF);
		if (d.length > 0 && (d[0] & 0x30) != 0)
			return ok(t); // CPU set 1-3: no CPUs there
		for (int i = 0; i < 4; i++)
			if (nm.path("cpuTemps").has(i))
				t[i] = (byte) nm.path("cpuTemps").get(i).asInt();
		for (int i = 0; i < 64; i++)
			if (nm.path("memoryTemps").has(i))
				t[4 + i] = (byte) nm.path("memoryTemps").get(i).asInt();
		return ok(t);
	}

	private byte[] cupsData(byte[] d) {
		if (d.length < 1)
			return cc(CC_LENGTH);
		JsonNode c = nm.path("cups");
		byte[] v;
		switch (d[0]) {
		case 1:
			v = new byte[2];
			putLe16(v, 0, c.path("index").asInt(64));
			return ok(v);
		case 2:
			v = Arrays.copyOfRange(cupsConfig, 2, 8);
			return ok(v);
		case 3:
		case 4:
		case 5: // counters, and for 5 the averages in percent
			int scale = d[0] == 5 ? 1 : 1000;
			v = new byte[24];
			putLe32(v, 0, c.path("core").asInt(40) * scale);
			putLe32(v, 8, c.path("memory").asInt(25) * scale);
			putLe32(v, 16, c.path("io").asInt(12) * scale);
			return ok(v);
		default:
			return cc(CC_PARAM_OUT_OF_RANGE);
		}
	}
}

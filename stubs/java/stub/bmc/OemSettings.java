/*
 * Part of the BMC stand-in (see BmcStandIn): NOT part of the product. A BMC is a device and is not rebuilt; this
 * plug-in answers the plain OEM settings requests that the project's code sends, from the data file's "portService"
 * and "oem" sections (in memory, so a set reads back until the stand-in stops), and the chassis state of BmcDevice:
 *  30h 03h         clear chassis intrusion            30h 0Ch/0Dh/0Eh/10h  UID lit / on / off / present (identify)
 *  30h 20h/21h     board id (oem.boardId, else device.productId), system MAC count and first MAC (oem.systemMacs)
 *  30h 9Fh         other system MACs (oem.otherMacs)  30h 40h/48h  factory default options
 *  30h 45h         fan mode (oem.fanMode)             30h 47h  BMC host name (oem.hostname)
 *  30h 68h         01 NTP (oem.ntp), 0A DNS servers and DNS mode (oem.dns), 1A web session timeout
 *                  (oem.webSession), 21 KCS (oem.kcs)
 *  30h 70h         67 port service (portService: http https kvm ssh wsman ssl stunnel), 0C LAN mode
 *                  (oem.lanMode), 71 fan PWM zones (oem.pwm)
 *  30h 74h         unique password (oem.uniquePassword)
 *  30h A0h         35 system lockdown (oem.lockdown), 18 host power state
 *  30h E2h         power reading (oem.power watts, oem.inletTemperature)
 *  3Eh 09h         firmware build (oem.firmwareBuild, yyyy-MM-dd)
 *  06h 52h         the CPLD version registers 05h-07h on bus 3, slave 70h (oem.cpld)
 * Requests with other sub-functions, and requests without the data they need, get null (C1, or another plug-in).
 */
package stub.bmc;

import static stub.bmc.BmcStandIn.CC_INVALID_DATA;
import static stub.bmc.BmcStandIn.CC_LENGTH;
import static stub.bmc.BmcStandIn.cc;
import static stub.bmc.BmcStandIn.concat;
import static stub.bmc.BmcStandIn.hex;
import static stub.bmc.BmcStandIn.ok;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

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
		BmcDevice dev = bmc.device();
		bmc.register(NETFN_OEM, 0x03, r -> {
			dev.intrusion = false;
			return ok();
		});
		bmc.register(NETFN_OEM, 0x0C, r -> ok((byte) (dev.identify ? 1 : 0)));
		bmc.register(NETFN_OEM, 0x0D, r -> {
			dev.identify = true;
			return ok();
		});
		bmc.register(NETFN_OEM, 0x0E, r -> {
			dev.identify = false;
			return ok();
		});
		bmc.register(NETFN_OEM, 0x10, r -> ok((byte) 1));
		bmc.register(NETFN_OEM, 0x20, o::setBoardId);
		bmc.register(NETFN_OEM, 0x21, r -> o.productId());
		bmc.register(NETFN_OEM, 0x9F, r -> o.otherMacs());
		bmc.register(NETFN_OEM, 0x40, r -> ok());
		bmc.register(NETFN_OEM, 0x48, r -> r.data.length == 1 ? ok() : cc(CC_LENGTH));
		bmc.register(NETFN_OEM, 0x45, o::fanMode);
		bmc.register(NETFN_OEM, 0x47, o::hostname);
		bmc.register(NETFN_OEM, 0x68, o::webSettings);
		bmc.register(NETFN_OEM, 0x70, o::amiOem);
		bmc.register(NETFN_OEM, 0x74, o::uniquePassword);
		bmc.register(NETFN_OEM, 0xA0, o::systemInfo);
		bmc.register(NETFN_OEM, 0xE2, o::reading);
		bmc.register(0x3E, 0x09, r -> o.firmwareBuild());
		bmc.register(BmcDevice.NETFN_APP, 0x52, o::cpld);
	}

	private ObjectNode section(ObjectNode parent, String name) {
		JsonNode n = parent.path(name);
		return n.isObject() ? (ObjectNode) n : parent.putObject(name);
	}

	private ObjectNode oem() {
		return section((ObjectNode) bmc.data(), "oem");
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	/** The text from byte "from" up to the end or a NUL, as the BMC keeps a C string. */
	private static String text(byte[] d, int from) {
		int end = from;
		while (end < d.length && d[end] != 0)
			end++;
		return new String(d, from, end - from, StandardCharsets.US_ASCII);
	}

	// ------------------------------------------------------------------ identity

	private int boardId() {
		return oem().path("boardId").asInt(bmc.data().path("device").path("productId").asInt(0x0964));
	}

	private byte[] productId() {
		int id = boardId();
		JsonNode macs = oem().path("systemMacs");
		byte[] first = hex(macs.path(0).asText("00:00:00:00:00:00"));
		return ok(concat(new byte[] {(byte) id, (byte) (id >> 8), 0x00, (byte) (macs.size() & 0x07)}, first));
	}

	private byte[] setBoardId(BmcStandIn.Request r) {
		if (r.data.length < 2)
			return cc(CC_LENGTH);
		oem().put("boardId", BmcStandIn.le16(r.data, 0));
		return ok();
	}

	private byte[] otherMacs() {
		JsonNode macs = oem().path("otherMacs");
		byte[] r = {(byte) macs.size()};
		for (JsonNode m : macs)
			r = concat(r, hex(m.asText()));
		return ok(r);
	}

	private byte[] firmwareBuild() {
		byte[] r = new byte[30];
		byte[] date = ascii(oem().path("firmwareBuild").asText("1970-01-01"));
		System.arraycopy(date, 0, r, 20, Math.min(10, date.length));
		return ok(r);
	}

	/** Master Write-Read [bus, slave, read count, register]: only the CPLD version registers are here. */
	private byte[] cpld(BmcStandIn.Request r) {
		if (r.data.length != 4 || r.data[0] != 0x03 || r.data[1] != 0x70 || r.data[3] < 5 || r.data[3] > 7)
			return null;
		String[] v = oem().path("cpld").asText("00.00.00").split("\\.");
		return ok((byte) Integer.parseInt(v[7 - r.data[3]], 16));
	}

	// ------------------------------------------------------------------ settings

	private byte[] fanMode(BmcStandIn.Request r) {
		if (r.data.length == 1 && r.data[0] == 0)
			return ok((byte) oem().path("fanMode").asInt(0));
		if (r.data.length == 2 && r.data[0] == 1) {
			oem().put("fanMode", r.data[1]);
			return ok();
		}
		return null;
	}

	private byte[] hostname(BmcStandIn.Request r) {
		if (r.data.length == 1 && r.data[0] == 2)
			return ok(ascii(oem().path("hostname").asText("")));
		if (r.data.length >= 1 && r.data[0] == 1) {
			oem().put("hostname", text(r.data, 1));
			return ok();
		}
		return null;
	}

	/** 30h 68h: byte 0 is the setting group; mostly byte 1 is 0 for a read and 1 for a write. */
	private byte[] webSettings(BmcStandIn.Request r) {
		if (r.data.length < 2)
			return null;
		byte[] d = r.data;
		ObjectNode oem = oem();
		switch (d[0]) {
		case 0x01:
			return d.length >= 3 ? ntp(d) : null;
		case 0x0A:
			return dns(d);
		case 0x1A:
			if (d[1] == 0)
				return ok((byte) oem.path("webSession").asInt(30));
			if (d.length < 3)
				return cc(CC_LENGTH);
			if ((d[2] & 0xFF) > 30)
				return cc(CC_INVALID_DATA);
			oem.put("webSession", d[2]);
			return ok();
		case 0x21:
			if (d.length == 3 && d[1] == 1 && d[2] == 0)
				return ok((byte) (oem.path("kcs").asBoolean(true) ? 1 : 0));
			if (d.length == 4 && d[1] == 1 && d[2] == 1) {
				oem.put("kcs", d[3] == 1);
				return ok();
			}
			return null;
		default:
			return null;
		}
	}

	/** NTP, selector 0: [state, time zone index, 0, auto DST]; 1 and 2: the primary and secondary server. */
	private byte[] ntp(byte[] d) {
		ObjectNode ntp = section(oem(), "ntp");
		String[] servers = {null, "primary", "secondary"};
		if (d[2] < 0 || d[2] > 2)
			return cc(CC_INVALID_DATA);
		if (d[1] == 0) {
			if (d[2] == 0)
				return ok((byte) ntp.path("state").asInt(0), (byte) ntp.path("timeZone").asInt(1), (byte) 0,
						(byte) ntp.path("autoDst").asInt(0));
			return ok(ascii(ntp.path(servers[d[2]]).asText("")));
		}
		if (d[2] != 0) {
			ntp.put(servers[d[2]], text(d, 3));
			return ok();
		}
		if (d.length < 6)
			return cc(CC_LENGTH);
		ntp.put("state", d[3]);
		ntp.put("timeZone", d[4] & 0xFF);
		ntp.put("autoDst", d[d.length == 6 ? 5 : 6]);
		return ok();
	}

	/**
	 * DNS: [0A reg ver] reads server 1 (reg 0) or 2 (reg 2) as text, [0A reg ver 00 address] sets server 1 (reg 1)
	 * or 2 (reg 3) and [0A reg ver 01] clears it; [0A 20|10] reads and [0A 21|11 mode] sets the IPv4/IPv6 mode.
	 */
	private byte[] dns(byte[] d) {
		ObjectNode dns = section(oem(), "dns");
		int reg = d[1] & 0xFF;
		if (reg >= 0x10) {
			String key = (reg & 0xF0) == 0x20 ? "ipv4Mode" : "ipv6Mode";
			if ((reg & 1) == 0)
				return ok((byte) dns.path(key).asInt(0));
			if (d.length < 3)
				return cc(CC_LENGTH);
			dns.put(key, d[2]);
			return ok();
		}
		if (d.length < 3 || reg > 3 || d[2] < 0 || d[2] > 1)
			return null;
		String key = d[2] == 0 ? "ipv4" : "ipv6";
		JsonNode list = dns.path(key);
		ArrayNode servers = list.isArray() ? (ArrayNode) list : dns.putArray(key);
		while (servers.size() < 2)
			servers.add("");
		if ((reg & 1) == 0)
			return ok(ascii(servers.path(reg / 2).asText()));
		if (d.length < 4)
			return cc(CC_LENGTH);
		String value = "";
		if (d[3] == 0) {
			try {
				value = InetAddress.getByAddress(Arrays.copyOfRange(d, 4, d.length)).getHostAddress();
			} catch (UnknownHostException e) {
				return cc(CC_INVALID_DATA);
			}
		}
		servers.set(reg / 2, value);
		return ok();
	}

	/** 30h 70h: the first data byte selects the function, the second is 0 for a read and 1 for a write. */
	private byte[] amiOem(BmcStandIn.Request r) {
		if (r.data.length < 2)
			return null;
		byte[] d = r.data;
		boolean set = d[1] == 1;
		switch (d[0]) {
		case 0x67: {
			int sel = d.length > 2 ? d[2] & 0xFF : -1;
			String key = sel >= 0 && sel < PORTS.length ? PORTS[sel] : null;
			if (key == null)
				return cc(CC_INVALID_DATA);
			ObjectNode ports = section((ObjectNode) bmc.data(), "portService");
			if (!set) {
				int port = ports.path(key).asInt(0);
				return ok((byte) port, (byte) (port >> 8));
			}
			if (d.length < 5)
				return cc(CC_LENGTH);
			ports.put(key, BmcStandIn.le16(d, 3));
			return ok();
		}
		case 0x0C:
			if (!set)
				return ok((byte) oem().path("lanMode").asInt(0));
			if (d.length < 3)
				return cc(CC_LENGTH);
			if ((d[2] & 0xFF) > 8)
				return cc(CC_INVALID_DATA);
			oem().put("lanMode", d[2]);
			return ok();
		case 0x71: {
			JsonNode list = oem().path("pwm");
			ArrayNode pwm = list.isArray() ? (ArrayNode) list : oem().putArray("pwm");
			if (!set) {
				byte[] zones = new byte[pwm.size()];
				for (int i = 0; i < zones.length; i++)
					zones[i] = (byte) pwm.get(i).asInt();
				return ok(zones);
			}
			if (d.length < 4)
				return cc(CC_LENGTH);
			if (d[2] < 0 || d[2] >= pwm.size())
				return cc(CC_INVALID_DATA);
			pwm.set(d[2], d[3] & 0xFF);
			return ok();
		}
		default:
			return null;
		}
	}

	/** 30h 74h: [01] asks whether a unique password is set, [01 pw] sets it, [01 "LOCK"] locks it, [03 pw] checks it. */
	private byte[] uniquePassword(BmcStandIn.Request r) {
		if (r.data.length < 1)
			return null;
		ObjectNode up = section(oem(), "uniquePassword");
		String pw = new String(r.data, 1, r.data.length - 1, StandardCharsets.ISO_8859_1);
		String current = up.path("password").asText("");
		if (r.data[0] == 3)
			return ok((byte) (!current.isEmpty() && current.equals(pw) ? 1 : 0));
		if (r.data[0] != 1)
			return null;
		if (pw.isEmpty())
			return ok((byte) (current.isEmpty() ? 0 : 1));
		if (up.path("locked").asBoolean(false))
			return cc(BmcStandIn.CC_CANNOT_EXECUTE);
		if (pw.equals("LOCK"))
			up.put("locked", true);
		else
			up.put("password", pw);
		return ok();
	}

	/** 30h A0h: system info parameters. */
	private byte[] systemInfo(BmcStandIn.Request r) {
		if (r.data.length == 1 && r.data[0] == 0x18)
			return ok((byte) (bmc.device().power ? 1 : 0));
		if (r.data.length < 2 || r.data[0] != 0x35)
			return null;
		if (r.data[1] == 0)
			return ok((byte) (oem().path("lockdown").asBoolean(false) ? 1 : 0));
		if (r.data.length < 3)
			return cc(CC_LENGTH);
		oem().put("lockdown", r.data[2] == 1);
		return ok();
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

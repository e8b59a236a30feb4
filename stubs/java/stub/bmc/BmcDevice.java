/*
 * Part of the BMC stand-in (see BmcStandIn): NOT part of the product. The state of the stand-in BMC, filled
 * from its data file, and the standard IPMI 2.0 commands that read and change it: device and session
 * commands, watchdog timer, users, chassis, boot options, sensors and SDR repository, SEL, FRU and LAN
 * configuration (Delete SDR too; plug-ins add OEM records with addSdr); and the OEM FRU write lock (netFn 30h
 * cmd 06h) that the project's FRU writes go through.
 */
package stub.bmc;

import static stub.bmc.BmcStandIn.CC_INVALID_DATA;
import static stub.bmc.BmcStandIn.CC_LENGTH;
import static stub.bmc.BmcStandIn.CC_NOT_PRESENT;
import static stub.bmc.BmcStandIn.CC_PARAM_OUT_OF_RANGE;
import static stub.bmc.BmcStandIn.CC_PRIVILEGE;
import static stub.bmc.BmcStandIn.CC_RESERVATION;
import static stub.bmc.BmcStandIn.cc;
import static stub.bmc.BmcStandIn.concat;
import static stub.bmc.BmcStandIn.hex;
import static stub.bmc.BmcStandIn.le16;
import static stub.bmc.BmcStandIn.ok;
import static stub.bmc.BmcStandIn.putLe16;
import static stub.bmc.BmcStandIn.putLe32;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BmcDevice {

	static final int NETFN_CHASSIS = 0x00, NETFN_SE = 0x04, NETFN_APP = 0x06, NETFN_STORAGE = 0x0A, NETFN_TRANSPORT = 0x0C;
	static final int USER = 2, OPERATOR = 3, ADMIN = 4;

	/** One user slot. */
	public static class User {
		public int id;
		public String name = "";
		public byte[] password = new byte[0];
		/** privilege limit on the LAN channel; 0x0F = no access */
		public int privilege = 0x0F;
		public boolean enabled;
		public boolean messaging;

		byte[] password() {
			return password.clone();
		}
	}

	/** One sensor: a threshold sensor with linear conversion, or a discrete one with state bits. */
	static class Sensor {
		int number, sensorType, unit, entity, eventType;
		String name;
		boolean threshold, intrusion;
		int m = 1, b, rexp;
		double value;
		int state;
		/** lnr, lc, lnc, unc, uc, unr in real units; NaN where absent */
		double[] thresholds = new double[6];
	}

	private final BmcStandIn bmc;
	private final byte[] deviceId;
	private final User[] users;
	private final int channel;
	private final Map<Integer, byte[]> lan = new HashMap<>();
	private final Map<Integer, byte[]> boot = new HashMap<>();
	private final List<Sensor> sensors = new ArrayList<>();
	private final List<byte[]> sel = new ArrayList<>();
	/** OEM SDR records that plug-ins add after the sensors' records, and the record IDs deleted */
	private final List<byte[]> oemSdrs = new ArrayList<>();
	private final java.util.Set<Integer> deletedSdrs = new java.util.HashSet<>();
	private final byte[] fru;
	/** FRU devices other than 0, by device ID */
	private final Map<Integer, byte[]> frus = new HashMap<>();
	/** package-visible: the OEM plug-in (OemSettings) reads power and clears intrusion and the UID (identify) */
	boolean power, intrusion, identify;
	private int restorePolicy, restartCause, lastPowerEvent;
	private int sdrReservation, selReservation, nextSelId = 1;
	private int sdrAddTime = now(), sdrEraseTime = now(), selAddTime, selEraseTime = now();
	private long selTimeOffset;
	private int coldResets;
	/** FRU writes are refused while locked (OEM netFn 30h cmd 06h: 0 unlocks, 1 locks) */
	private boolean fruLocked = true;
	/** watchdog: timer use, actions, pre-timeout (s), expiration flags, initial countdown (100 ms); started at ms, -1 stopped */
	private int wdUse, wdActions, wdPretimeout, wdExpired, wdInitial = -1;
	private long wdStarted = -1;

	BmcDevice(BmcStandIn bmc, JsonNode d) {
		this.bmc = bmc;
		JsonNode dev = d.path("device");
		String[] fw = dev.path("firmware").asText("1.0").split("\\.");
		int manufacturer = dev.path("manufacturerId").asInt(10876);
		int product = dev.path("productId").asInt(0x0964);
		byte[] aux = hex(dev.path("firmwareAux").asText("00000000"));
		deviceId = concat(new byte[] {(byte) dev.path("deviceId").asInt(0x20), (byte) dev.path("deviceRevision").asInt(0x01),
				(byte) (Integer.parseInt(fw[0]) & 0x7F), (byte) Integer.parseInt(fw.length > 1 ? fw[1] : "0", 16), 0x02,
				(byte) dev.path("additionalSupport").asInt(0xBF), (byte) manufacturer, (byte) (manufacturer >> 8),
				(byte) (manufacturer >> 16), (byte) product, (byte) (product >> 8)}, Arrays.copyOf(aux, 4));

		users = new User[d.path("maxUsers").asInt(10) + 1];
		for (int i = 1; i < users.length; i++) {
			users[i] = new User();
			users[i].id = i;
		}
		for (JsonNode u : d.path("users")) {
			User user = user(u.path("id").asInt());
			if (user == null)
				continue;
			user.name = u.path("name").asText("");
			user.password = u.path("password").asText("").getBytes(StandardCharsets.ISO_8859_1);
			user.privilege = u.path("privilege").asInt(ADMIN);
			user.enabled = u.path("enabled").asBoolean(true);
			user.messaging = user.enabled;
		}

		channel = d.path("channel").asInt(1);
		JsonNode l = d.path("lan");
		lan.put(0, new byte[1]);
		lan.put(1, new byte[] {0x14});
		lan.put(2, new byte[] {0x14, 0x14, 0x14, 0x14, 0x00});
		lan.put(3, ip(l.path("ip").asText("0.0.0.0")));
		lan.put(4, new byte[] {(byte) ("dhcp".equalsIgnoreCase(l.path("ipSource").asText()) ? 2 : 1)});
		lan.put(5, hex(l.path("mac").asText("00:00:00:00:00:00")));
		lan.put(6, ip(l.path("netmask").asText("255.255.255.0")));
		lan.put(7, new byte[] {0x40, 0x40, 0x10});
		lan.put(10, new byte[] {0x00});
		lan.put(11, new byte[] {0x04});
		lan.put(12, ip(l.path("gateway").asText("0.0.0.0")));
		lan.put(13, hex(l.path("gatewayMac").asText("00:00:00:00:00:00")));
		lan.put(14, ip("0.0.0.0"));
		lan.put(15, new byte[6]);
		lan.put(16, Arrays.copyOf("public".getBytes(StandardCharsets.US_ASCII), 18));
		int vlan = l.path("vlan").asInt(0);
		lan.put(20, new byte[] {(byte) vlan, (byte) ((vlan >> 8) & 0x0F | (vlan != 0 ? 0x80 : 0))});
		lan.put(21, new byte[1]);
		int[] suites = suiteList(d);
		byte[] entries = new byte[suites.length + 1];
		for (int i = 0; i < suites.length; i++)
			entries[i + 1] = (byte) suites[i];
		lan.put(22, new byte[] {(byte) suites.length});
		lan.put(23, entries);
		lan.put(24, new byte[] {0x00, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44});

		JsonNode c = d.path("chassis");
		power = c.path("power").asBoolean(true);
		restorePolicy = c.path("restorePolicy").asInt(1);
		intrusion = c.path("intrusion").asBoolean(false);
		restartCause = c.path("restartCause").asInt(0x01);

		JsonNode bo = d.path("boot");
		boot.put(0, new byte[1]);
		boot.put(1, new byte[1]);
		boot.put(2, new byte[1]);
		boot.put(3, new byte[1]);
		boot.put(4, new byte[2]);
		int dev5 = bo.path("device").asInt(0);
		boolean valid = dev5 != 0;
		boot.put(5, new byte[] {(byte) ((valid ? 0x80 : 0) | (bo.path("persistent").asBoolean() ? 0x40 : 0) | (bo.path("efi").asBoolean() ? 0x20 : 0)),
				(byte) ((dev5 & 0x0F) << 2), 0, 0, 0});
		boot.put(6, new byte[9]);

		for (JsonNode s : d.path("sensors"))
			sensors.add(sensor(s));

		for (JsonNode e : d.path("sel")) {
			byte[] r = new byte[16];
			r[2] = 0x02;
			putLe32(r, 3, (int) Instant.parse(e.path("time").asText("1970-01-01T00:00:00Z")).getEpochSecond());
			putLe16(r, 7, e.path("generator").asInt(0x20));
			r[9] = 0x04;
			r[10] = (byte) e.path("sensorType").asInt();
			r[11] = (byte) e.path("sensor").asInt();
			r[12] = (byte) ((e.path("deassert").asBoolean() ? 0x80 : 0) | e.path("eventType").asInt(0x01));
			byte[] ed = hex(e.path("data").asText("00FFFF"));
			System.arraycopy(ed, 0, r, 13, Math.min(3, ed.length));
			addSel(r);
			selAddTime = BmcStandIn.le32(r, 3);
		}

		fru = fruImage(d.path("fru"));
		for (java.util.Iterator<Map.Entry<String, JsonNode>> it = d.path("frus").fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> e = it.next();
			frus.put(Integer.parseInt(e.getKey()), fruImage(e.getValue()));
		}
	}

	private static int[] suiteList(JsonNode d) {
		JsonNode s = d.path("cipherSuites");
		if (!s.isArray())
			return BmcStandIn.DEFAULT_SUITES;
		int[] r = new int[s.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = s.get(i).asInt();
		return r;
	}

	void registerAll() {
		bmc.register(NETFN_APP, 0x01, r -> ok(deviceId));
		bmc.register(NETFN_APP, 0x02, r -> need(r, ADMIN, () -> {
			// Cold Reset only counts the request in this stub; on a real BMC it restarts the
			// controller, and the open sessions go with it.
			coldResets++;
			return ok();
		}));
		// Warm Reset answers success and changes nothing here, where a real BMC resets its
		// controller.
		bmc.register(NETFN_APP, 0x03, r -> need(r, ADMIN, BmcStandIn::ok));
		// Get Self Test Results always answers 55h (no error) in this stub, and no test is run.
		bmc.register(NETFN_APP, 0x04, r -> ok((byte) 0x55, (byte) 0x00));
		bmc.register(NETFN_APP, 0x07, r -> {
			// The watchdog here counts down only when a command calls watchdogTick. That happens
			// on Get ACPI Power State, Set, Reset and Get Watchdog Timer, and Get Chassis Status.
			// On a real BMC the timer expires on its own, so here an expired timer's action only
			// happens at the next of these commands.
			watchdogTick();
			return ok((byte) (power ? 0x00 : 0x05), (byte) 0x00);
		});
		bmc.register(NETFN_APP, 0x22, this::resetWatchdog);
		bmc.register(NETFN_APP, 0x24, this::setWatchdog);
		bmc.register(NETFN_APP, 0x25, r -> getWatchdog());
		bmc.register(NETFN_APP, 0x08, r -> ok(bmc.guid()));
		bmc.register(NETFN_APP, 0x37, r -> ok(bmc.guid()));
		bmc.register(NETFN_APP, 0x38, r -> bmc.channelAuthCapabilities(r.data));
		bmc.register(NETFN_APP, 0x3B, this::setSessionPrivilege);
		bmc.register(NETFN_APP, 0x3C, this::closeSession);
		bmc.register(NETFN_APP, 0x3D, this::sessionInfo);
		bmc.register(NETFN_APP, 0x42, this::channelInfo);
		bmc.register(NETFN_APP, 0x43, this::setUserAccess);
		bmc.register(NETFN_APP, 0x44, this::getUserAccess);
		bmc.register(NETFN_APP, 0x45, this::setUserName);
		bmc.register(NETFN_APP, 0x46, this::getUserName);
		bmc.register(NETFN_APP, 0x47, this::setUserPassword);

		bmc.register(NETFN_CHASSIS, 0x01, this::chassisStatus);
		bmc.register(NETFN_CHASSIS, 0x02, this::chassisControl);
		bmc.register(NETFN_CHASSIS, 0x04, r -> need(r, OPERATOR, () -> {
			// Chassis Identify here stays on or off until the next request. A real BMC turns the
			// light off after the interval in the first byte, which is 15 seconds when no interval
			// is given.
			identify = r.data.length > 1 ? (r.data[1] & 1) != 0 : r.data.length == 0 || r.data[0] != 0;
			return ok();
		}));
		bmc.register(NETFN_CHASSIS, 0x06, r -> need(r, OPERATOR, () -> {
			if (r.data.length < 1)
				return cc(CC_LENGTH);
			if ((r.data[0] & 0x07) < 3)
				restorePolicy = r.data[0] & 0x07;
			return ok((byte) 0x07);
		}));
		bmc.register(NETFN_CHASSIS, 0x07, r -> ok((byte) restartCause, (byte) channel));
		bmc.register(NETFN_CHASSIS, 0x08, this::setBootOption);
		bmc.register(NETFN_CHASSIS, 0x09, this::getBootOption);
		// Set Power Cycle Interval is accepted and its value ignored, since a power cycle here has
		// no off time.
		bmc.register(NETFN_CHASSIS, 0x0B, r -> need(r, OPERATOR, BmcStandIn::ok));

		bmc.register(NETFN_SE, 0x27, this::sensorThresholds);
		bmc.register(NETFN_SE, 0x2D, this::sensorReading);

		bmc.register(NETFN_STORAGE, 0x10, r -> r.data.length > 0 && fru(r.data[0]) != null
				? ok((byte) fru(r.data[0]).length, (byte) (fru(r.data[0]).length >> 8), (byte) 0x00) : cc(CC_NOT_PRESENT));
		bmc.register(NETFN_STORAGE, 0x11, this::readFru);
		bmc.register(NETFN_STORAGE, 0x12, this::writeFru);
		bmc.register(NETFN_STORAGE, 0x20, r -> sdrInfo());
		bmc.register(NETFN_STORAGE, 0x22, r -> {
			sdrReservation = (sdrReservation + 1) & 0xFFFF;
			return ok((byte) sdrReservation, (byte) (sdrReservation >> 8));
		});
		bmc.register(NETFN_STORAGE, 0x23, this::getSdr);
		bmc.register(NETFN_STORAGE, 0x26, this::deleteSdr);
		bmc.register(NETFN_STORAGE, 0x40, r -> selInfo());
		bmc.register(NETFN_STORAGE, 0x42, r -> {
			selReservation = (selReservation + 1) & 0xFFFF;
			return ok((byte) selReservation, (byte) (selReservation >> 8));
		});
		bmc.register(NETFN_STORAGE, 0x43, this::getSelEntry);
		bmc.register(NETFN_STORAGE, 0x44, this::addSelEntry);
		bmc.register(NETFN_STORAGE, 0x46, this::deleteSelEntry);
		bmc.register(NETFN_STORAGE, 0x47, this::clearSel);
		bmc.register(NETFN_STORAGE, 0x48, r -> {
			byte[] t = new byte[4];
			putLe32(t, 0, selTime());
			return ok(t);
		});
		bmc.register(NETFN_STORAGE, 0x49, r -> need(r, OPERATOR, () -> {
			if (r.data.length < 4)
				return cc(CC_LENGTH);
			selTimeOffset = (BmcStandIn.le32(r.data, 0) & 0xFFFFFFFFL) - System.currentTimeMillis() / 1000;
			return ok();
		}));

		bmc.register(0x30, 0x06, r -> need(r, OPERATOR, () -> {
			if (r.data.length < 1)
				return cc(CC_LENGTH);
			fruLocked = r.data[0] != 0;
			return ok();
		}));

		bmc.register(NETFN_TRANSPORT, 0x01, this::setLan);
		bmc.register(NETFN_TRANSPORT, 0x02, this::getLan);
	}

	interface Action {
		byte[] run();
	}

	static byte[] need(BmcStandIn.Request r, int privilege, Action action) {
		return r.privilege() < privilege ? cc(CC_PRIVILEGE) : action.run();
	}

	// ------------------------------------------------------------------ sessions and channel

	private byte[] setSessionPrivilege(BmcStandIn.Request r) {
		if (r.data.length < 1)
			return cc(CC_LENGTH);
		int level = r.data[0] & 0x0F;
		if (level == 0)
			return ok((byte) r.session.privilege);
		if (level == 1 || level > 5)
			return cc(0x80);
		if (level > r.session.maxPrivilege)
			return cc(0x81);
		r.session.privilege = level;
		return ok((byte) level);
	}

	private byte[] closeSession(BmcStandIn.Request r) {
		if (r.data.length < 4)
			return cc(CC_LENGTH);
		int id = BmcStandIn.le32(r.data, 0);
		BmcStandIn.Session s = null;
		if (id == 0 && r.data.length > 4) {
			for (BmcStandIn.Session a : bmc.activeSessions())
				if (a.handle == (r.data[4] & 0xFF))
					s = a;
			if (s == null)
				return cc(0x88);
		} else {
			s = bmc.session(id);
			if (s == null)
				return cc(0x87);
		}
		if (s != r.session && r.privilege() < ADMIN)
			return cc(CC_PRIVILEGE);
		bmc.closeSession(s);
		return ok();
	}

	private byte[] sessionInfo(BmcStandIn.Request r) {
		if (r.data.length < 1)
			return cc(CC_LENGTH);
		List<BmcStandIn.Session> active = bmc.activeSessions();
		int sessionIndex = r.data[0] & 0xFF;
		BmcStandIn.Session s = null;
		if (sessionIndex == 0) {
			s = r.session;
		} else if (sessionIndex == 0xFE) {
			if (r.data.length < 2)
				return cc(CC_LENGTH);
			for (BmcStandIn.Session a : active)
				if (a.handle == (r.data[1] & 0xFF))
					s = a;
		} else if (sessionIndex == 0xFF) {
			if (r.data.length < 5)
				return cc(CC_LENGTH);
			s = bmc.session(BmcStandIn.le32(r.data, 1));
		} else if (sessionIndex <= active.size()) {
			s = active.get(sessionIndex - 1);
		}
		byte[] head = {0, (byte) BmcStandIn.MAX_SESSIONS, (byte) active.size()};
		if (s == null)
			return ok(head);
		head[0] = (byte) s.handle;
		byte[] addr = s.peer == null ? new byte[4] : Arrays.copyOf(s.peer.getAddress().getAddress(), 4);
		int port = s.peer == null ? 0 : s.peer.getPort();
		return ok(concat(head, new byte[] {(byte) s.userId, (byte) s.privilege, (byte) ((s.ipmi15 ? 0x00 : 0x10) | channel)},
				addr, new byte[6], new byte[] {(byte) port, (byte) (port >> 8)}));
	}

	private byte[] channelInfo(BmcStandIn.Request r) {
		int ch = r.data.length > 0 ? r.data[0] & 0x0F : 0x0E;
		if (ch != 0x0E && ch != channel)
			return cc(CC_INVALID_DATA);
		return ok((byte) channel, (byte) 0x04, (byte) 0x01, (byte) (0x80 | BmcStandIn.MAX_SESSIONS), (byte) 0xF2, (byte) 0x1B,
				(byte) 0x00, (byte) 0x00, (byte) 0x00);
	}

	// ------------------------------------------------------------------ users

	User user(int id) {
		return id >= 1 && id < users.length ? users[id] : null;
	}

	/** An enabled user with this name who may log in on the LAN channel, or null. */
	User userByName(String name) {
		for (int i = 1; i < users.length; i++) {
			User u = users[i];
			if (u.enabled && u.name.equals(name) && u.privilege >= 1 && u.privilege <= 5)
				return u;
		}
		return null;
	}

	private int enabledUsers() {
		int n = 0;
		for (int i = 1; i < users.length; i++)
			if (users[i].enabled)
				n++;
		return n;
	}

	private byte[] getUserAccess(BmcStandIn.Request r) {
		if (r.data.length < 2)
			return cc(CC_LENGTH);
		User u = user(r.data[1] & 0x3F);
		if (u == null)
			return cc(CC_INVALID_DATA);
		return ok((byte) (users.length - 1), (byte) ((u.enabled ? 0x40 : 0x80) | enabledUsers()), (byte) 0x01,
				(byte) ((u.messaging ? 0x10 : 0) | (u.privilege & 0x0F)));
	}

	private byte[] setUserAccess(BmcStandIn.Request r) {
		if (r.privilege() < ADMIN)
			return cc(CC_PRIVILEGE);
		if (r.data.length < 3)
			return cc(CC_LENGTH);
		User u = user(r.data[1] & 0x3F);
		if (u == null)
			return cc(CC_INVALID_DATA);
		if ((r.data[0] & 0x80) != 0)
			u.messaging = (r.data[0] & 0x10) != 0;
		u.privilege = r.data[2] & 0x0F;
		return ok();
	}

	private byte[] getUserName(BmcStandIn.Request r) {
		if (r.data.length < 1)
			return cc(CC_LENGTH);
		User u = user(r.data[0] & 0x3F);
		if (u == null)
			return cc(CC_INVALID_DATA);
		return ok(Arrays.copyOf(u.name.getBytes(StandardCharsets.ISO_8859_1), 16));
	}

	private byte[] setUserName(BmcStandIn.Request r) {
		if (r.privilege() < ADMIN)
			return cc(CC_PRIVILEGE);
		if (r.data.length < 17)
			return cc(CC_LENGTH);
		User u = user(r.data[0] & 0x3F);
		if (u == null || u.id == 1)
			return cc(CC_INVALID_DATA);
		boolean cleared = true;
		for (int i = 1; i < 17; i++)
			cleared &= r.data[i] == (byte) 0xFF;
		u.name = cleared ? "" : text(r.data, 1, 16);
		return ok();
	}

	private byte[] setUserPassword(BmcStandIn.Request r) {
		if (r.data.length < 2)
			return cc(CC_LENGTH);
		User u = user(r.data[0] & 0x3F);
		if (u == null)
			return cc(CC_INVALID_DATA);
		int op = r.data[1] & 0x03;
		int size = (r.data[0] & 0x80) != 0 ? 20 : 16;
		if (op >= 2 && r.data.length != 2 + size)
			return cc(CC_LENGTH);
		if (op != 3 && r.privilege() < ADMIN)
			return cc(CC_PRIVILEGE);
		switch (op) {
		case 0:
			u.enabled = false;
			return ok();
		case 1:
			u.enabled = true;
			return ok();
		case 2:
			u.password = trimZeros(Arrays.copyOfRange(r.data, 2, 2 + size));
			return ok();
		default:
			if (u.password.length > size)
				return cc(0x81);
			return Arrays.equals(Arrays.copyOf(u.password, size), Arrays.copyOfRange(r.data, 2, 2 + size)) ? ok() : cc(0x80);
		}
	}

	// ------------------------------------------------------------------ watchdog timer

	private byte[] setWatchdog(BmcStandIn.Request r) {
		if (r.privilege() < OPERATOR)
			return cc(CC_PRIVILEGE);
		if (r.data.length < 6)
			return cc(CC_LENGTH);
		watchdogTick();
		boolean keepRunning = (r.data[0] & 0x40) != 0 && wdStarted >= 0;
		wdUse = r.data[0] & 0x87;
		wdActions = r.data[1] & 0x77;
		wdPretimeout = r.data[2] & 0xFF;
		wdExpired &= ~r.data[3];
		wdInitial = le16(r.data, 4);
		wdStarted = keepRunning ? System.currentTimeMillis() : -1;
		return ok();
	}

	private byte[] resetWatchdog(BmcStandIn.Request r) {
		if (r.privilege() < OPERATOR)
			return cc(CC_PRIVILEGE);
		if (wdInitial < 0)
			return cc(0x80); // attempt to start an un-initialized watchdog
		watchdogTick();
		wdStarted = System.currentTimeMillis();
		return ok();
	}

	private byte[] getWatchdog() {
		int present = watchdogTick();
		return ok((byte) (wdUse | (wdStarted >= 0 ? 0x40 : 0)), (byte) wdActions, (byte) wdPretimeout, (byte) wdExpired,
				(byte) Math.max(0, wdInitial), (byte) (Math.max(0, wdInitial) >> 8), (byte) present, (byte) (present >> 8));
	}

	/** Counts the running watchdog down; when it reaches zero it stops, flags its timer use and takes its action. */
	private int watchdogTick() {
		if (wdStarted < 0)
			return Math.max(0, wdInitial);
		int present = wdInitial - (int) ((System.currentTimeMillis() - wdStarted) / 100);
		if (present > 0)
			return present;
		wdStarted = -1;
		wdExpired |= 1 << (wdUse & 0x07);
		// A pre-timeout interrupt is never raised in this stub. The power-cycle action only counts
		// as a restart and the power stays on, while a real BMC turns the power off and back on.
		switch (wdActions & 0x07) {
		case 1: // hard reset
		case 3: // power cycle
			if (power) {
				booted();
				restartCause = 0x04; // watchdog expiration
			}
			break;
		case 2: // power down
			power = false;
			break;
		default:
			break;
		}
		return 0;
	}

	// ------------------------------------------------------------------ chassis and boot

	private byte[] chassisStatus(BmcStandIn.Request r) {
		watchdogTick();
		return ok((byte) ((power ? 0x01 : 0) | (restorePolicy << 5)), (byte) lastPowerEvent,
				(byte) ((intrusion ? 0x01 : 0) | 0x40 | (identify ? 0x20 : 0)));
	}

	private byte[] chassisControl(BmcStandIn.Request r) {
		if (r.privilege() < OPERATOR)
			return cc(CC_PRIVILEGE);
		if (r.data.length < 1)
			return cc(CC_LENGTH);
		switch (r.data[0] & 0x0F) {
		case 0: // power down
		// Soft shutdown turns the power off at once here; a real BMC asks the operating system
		// through ACPI, and the power goes off when the system has shut down.
		case 5: // soft shutdown
			power = false;
			break;
		case 1: // power up
			if (!power)
				booted();
			power = true;
			lastPowerEvent = 0x10;
			break;
		// Power cycle and hard reset both leave the power on here and only count as a restart;
		// there is no off period as on a real chassis.
		case 2: // power cycle
		case 3: // hard reset
			if (power)
				booted();
			break;
		// Diagnostic interrupt is accepted and does nothing in this stub, where a real BMC sends
		// the host an NMI.
		case 4: // diagnostic interrupt
			break;
		default:
			return cc(CC_INVALID_DATA);
		}
		return ok();
	}

	/** The host starts again: the restart cause is the chassis control command, and a next-boot-only device is used up. */
	private void booted() {
		restartCause = 0x01;
		byte[] flags = boot.get(5);
		if ((flags[0] & 0x40) == 0)
			flags[0] &= 0x7F;
	}

	private byte[] getBootOption(BmcStandIn.Request r) {
		if (r.data.length < 3)
			return cc(CC_LENGTH);
		int param = r.data[0] & 0x7F;
		byte[] v = boot.get(param);
		if (v == null)
			return cc(0x80);
		return ok(concat(new byte[] {0x01, (byte) param}, v));
	}

	private byte[] setBootOption(BmcStandIn.Request r) {
		if (r.privilege() < OPERATOR)
			return cc(CC_PRIVILEGE);
		if (r.data.length < 1)
			return cc(CC_LENGTH);
		int param = r.data[0] & 0x7F;
		byte[] v = boot.get(param);
		if (v == null)
			return cc(0x80);
		byte[] nv = Arrays.copyOfRange(r.data, 1, r.data.length);
		if (param == 4) { // boot info acknowledge: data is a write mask and the bits
			if (nv.length < 2)
				return cc(CC_LENGTH);
			v[1] = (byte) ((v[1] & ~nv[0]) | (nv[1] & nv[0]));
			return ok();
		}
		if (nv.length != v.length)
			return cc(CC_LENGTH);
		boot.put(param, nv);
		return ok();
	}

	// ------------------------------------------------------------------ sensors and SDR

	private static final String[] THRESHOLD_KEYS = {"lnr", "lc", "lnc", "unc", "uc", "unr"};

	private Sensor sensor(JsonNode j) {
		Sensor s = new Sensor();
		s.number = j.path("number").asInt();
		s.name = j.path("name").asText("Sensor " + s.number);
		String type = j.path("type").asText("temperature");
		s.threshold = true;
		s.eventType = 0x01;
		switch (type) {
		case "voltage":
			s.sensorType = 0x02;
			s.unit = 4;
			s.entity = 0x07;
			break;
		case "current":
			s.sensorType = 0x03;
			s.unit = 5;
			s.entity = 0x0A;
			break;
		case "fan":
			s.sensorType = 0x04;
			s.unit = 18;
			s.entity = 0x1D;
			break;
		case "intrusion":
			s.intrusion = true;
			s.threshold = false;
			s.sensorType = 0x05;
			s.eventType = 0x6F;
			s.entity = 0x17;
			break;
		case "discrete":
			s.threshold = false;
			s.sensorType = j.path("sensorType").asInt(0x08);
			s.eventType = j.path("eventType").asInt(0x6F);
			s.entity = 0x0A;
			break;
		default: // temperature
			s.sensorType = 0x01;
			s.unit = 1;
			s.entity = j.path("entity").asInt(0x03);
		}
		s.m = j.path("m").asInt(1);
		s.b = j.path("b").asInt(0);
		s.rexp = j.path("rexp").asInt(0);
		s.value = j.path("value").asDouble(0);
		s.state = j.path("state").asInt(0);
		JsonNode t = j.path("thresholds");
		for (int i = 0; i < 6; i++)
			s.thresholds[i] = t.isArray() && t.size() > i && !t.get(i).isNull() ? t.get(i).asDouble() : Double.NaN;
		return s;
	}

	private static int raw(Sensor s, double value) {
		long r = Math.round((value / Math.pow(10, s.rexp) - s.b) / s.m);
		return (int) Math.max(0, Math.min(255, r));
	}

	private Sensor sensorByNumber(int number) {
		for (Sensor s : sensors)
			if (s.number == number)
				return s;
		return null;
	}

	private int readableMask(Sensor s) {
		int mask = 0;
		// bit order of the masks and of the reading's status: lnc, lc, lnr, unc, uc, unr
		int[] order = {2, 1, 0, 3, 4, 5};
		for (int bit = 0; bit < 6; bit++)
			if (!Double.isNaN(s.thresholds[order[bit]]))
				mask |= 1 << bit;
		return mask;
	}

	private byte[] thresholdBytes(Sensor s) {
		int[] order = {2, 1, 0, 3, 4, 5};
		byte[] r = new byte[6];
		for (int bit = 0; bit < 6; bit++)
			r[bit] = (byte) (Double.isNaN(s.thresholds[order[bit]]) ? 0 : raw(s, s.thresholds[order[bit]]));
		return r;
	}

	private byte[] sensorReading(BmcStandIn.Request r) {
		if (r.data.length < 1)
			return cc(CC_LENGTH);
		Sensor s = sensorByNumber(r.data[0] & 0xFF);
		if (s == null)
			return cc(CC_NOT_PRESENT);
		if (!s.threshold) {
			int state = s.intrusion ? (intrusion ? 0x01 : 0x00) : s.state;
			return ok((byte) 0x00, (byte) 0xC0, (byte) state, (byte) (0x80 | (state >> 8) & 0x7F));
		}
		int status = 0;
		int[] order = {2, 1, 0, 3, 4, 5};
		for (int bit = 0; bit < 6; bit++) {
			double t = s.thresholds[order[bit]];
			if (Double.isNaN(t))
				continue;
			if (bit < 3 ? s.value <= t : s.value >= t)
				status |= 1 << bit;
		}
		return ok((byte) raw(s, s.value), (byte) 0xC0, (byte) status, (byte) 0x80);
	}

	private byte[] sensorThresholds(BmcStandIn.Request r) {
		if (r.data.length < 1)
			return cc(CC_LENGTH);
		Sensor s = sensorByNumber(r.data[0] & 0xFF);
		if (s == null)
			return cc(CC_NOT_PRESENT);
		if (!s.threshold)
			return cc(CC_INVALID_DATA);
		return ok(concat(new byte[] {(byte) readableMask(s)}, thresholdBytes(s)));
	}

	/** The SDR repository: a full sensor record for each threshold sensor, a compact one for each discrete one. */
	private List<byte[]> sdrs() {
		List<byte[]> list = new ArrayList<>();
		int id = 1;
		for (Sensor s : sensors) {
			byte[] name = s.name.getBytes(StandardCharsets.ISO_8859_1);
			name = Arrays.copyOf(name, Math.min(16, name.length));
			byte[] r;
			if (s.threshold) {
				r = new byte[48 + name.length];
				r[3] = 0x01;
				int mask = readableMask(s);
				r[15] = (byte) ((mask & 0x07) << 4);
				r[17] = (byte) ((mask & 0x38) << 1);
				r[18] = (byte) mask;
				r[19] = (byte) mask;
				r[20] = 0x00;
				r[21] = (byte) s.unit;
				r[24] = (byte) s.m;
				r[25] = (byte) ((s.m >> 2) & 0xC0);
				r[26] = (byte) s.b;
				r[27] = (byte) ((s.b >> 2) & 0xC0);
				r[29] = (byte) (((s.rexp & 0x0F) << 4));
				r[34] = (byte) 0xFF;
				r[35] = 0x00;
				byte[] t = thresholdBytes(s);
				// unr, uc, unc, lnr, lc, lnc
				r[36] = t[5];
				r[37] = t[4];
				r[38] = t[3];
				r[39] = t[2];
				r[40] = t[1];
				r[41] = t[0];
				r[42] = 0x02;
				r[43] = 0x02;
				r[47] = (byte) (0xC0 | name.length);
				System.arraycopy(name, 0, r, 48, name.length);
				r[11] = 0x68; // auto re-arm, hysteresis and thresholds readable and settable
			} else {
				r = new byte[32 + name.length];
				r[3] = 0x02;
				r[14] = 0x01;
				r[18] = (byte) 0xFF;
				r[19] = 0x7F;
				r[20] = (byte) 0xC0;
				r[23] = 0x01;
				r[31] = (byte) (0xC0 | name.length);
				System.arraycopy(name, 0, r, 32, name.length);
				r[11] = 0x40;
			}
			putLe16(r, 0, id++);
			if (deletedSdrs.contains(id - 1))
				continue;
			r[2] = 0x51;
			r[4] = (byte) (r.length - 5);
			r[5] = 0x20;
			r[7] = (byte) s.number;
			r[8] = (byte) s.entity;
			r[9] = 0x01;
			r[10] = 0x7F;
			r[12] = (byte) s.sensorType;
			r[13] = (byte) s.eventType;
			list.add(r);
		}
		for (byte[] oem : oemSdrs) {
			byte[] r = concat(new byte[2], oem);
			putLe16(r, 0, id++);
			if (!deletedSdrs.contains(id - 1))
				list.add(r);
		}
		return list;
	}

	/** Adds an SDR record (from its SDR version byte on) after the others; the repository gives it its ID. */
	public void addSdr(byte[] record) {
		oemSdrs.add(record);
	}

	private byte[] deleteSdr(BmcStandIn.Request r) {
		if (r.privilege() < OPERATOR)
			return cc(CC_PRIVILEGE);
		if (r.data.length < 4)
			return cc(CC_LENGTH);
		if (le16(r.data, 0) != sdrReservation)
			return cc(CC_RESERVATION);
		int id = le16(r.data, 2);
		for (byte[] rec : sdrs())
			if (le16(rec, 0) == id) {
				deletedSdrs.add(id);
				sdrEraseTime = now();
				return ok(r.data[2], r.data[3]);
			}
		return cc(CC_NOT_PRESENT);
	}

	private byte[] sdrInfo() {
		int count = sdrs().size();
		byte[] r = new byte[14];
		r[0] = 0x51;
		putLe16(r, 1, count);
		// Free space here is a formula rather than the repository's real use: 1000h bytes less 64
		// per record. For example, 10 records report 4096 − 640 = 3456 bytes (0D80h).
		putLe16(r, 3, 0x1000 - 64 * count);
		putLe32(r, 5, sdrAddTime);
		putLe32(r, 9, sdrEraseTime);
		r[13] = 0x22; // non-modal update, reserve supported
		return ok(r);
	}

	private byte[] getSdr(BmcStandIn.Request r) {
		if (r.data.length < 6)
			return cc(CC_LENGTH);
		return recordRead(sdrs(), r.data, sdrReservation);
	}

	/** Get SDR / Get SEL Entry: reservation, record ID (0 first, FFFF last), offset, count (FF all). */
	private static byte[] recordRead(List<byte[]> list, byte[] d, int reservation) {
		int offset = d[4] & 0xFF;
		int count = d[5] & 0xFF;
		if (offset != 0 && le16(d, 0) != reservation)
			return cc(CC_RESERVATION);
		if (list.isEmpty())
			return cc(CC_NOT_PRESENT);
		int id = le16(d, 2);
		int index = -1;
		if (id == 0)
			index = 0;
		else if (id == 0xFFFF)
			index = list.size() - 1;
		else
			for (int i = 0; i < list.size(); i++)
				if (le16(list.get(i), 0) == id)
					index = i;
		if (index < 0)
			return cc(CC_NOT_PRESENT);
		byte[] rec = list.get(index);
		if (offset > rec.length)
			return cc(CC_PARAM_OUT_OF_RANGE);
		int n = count == 0xFF ? rec.length - offset : Math.min(count, rec.length - offset);
		int next = index + 1 < list.size() ? le16(list.get(index + 1), 0) : 0xFFFF;
		return ok(concat(new byte[] {(byte) next, (byte) (next >> 8)}, Arrays.copyOfRange(rec, offset, offset + n)));
	}

	// ------------------------------------------------------------------ SEL

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private int selTime() {
		return (int) (System.currentTimeMillis() / 1000 + selTimeOffset);
	}

	private int addSel(byte[] r) {
		int id = nextSelId++;
		if (nextSelId >= 0xFFFF)
			nextSelId = 1;
		putLe16(r, 0, id);
		sel.add(r);
		return id;
	}

	private byte[] selInfo() {
		byte[] r = new byte[14];
		r[0] = 0x51;
		putLe16(r, 1, sel.size());
		// The SEL has a fixed capacity of 512 entries of 16 bytes each, so an empty log reports
		// 8192 free bytes; Add SEL Entry refuses a 513th entry with 80h.
		putLe16(r, 3, (512 - sel.size()) * 16);
		putLe32(r, 5, selAddTime);
		putLe32(r, 9, selEraseTime);
		r[13] = 0x0A; // delete and reserve supported
		return ok(r);
	}

	private byte[] getSelEntry(BmcStandIn.Request r) {
		if (r.data.length < 6)
			return cc(CC_LENGTH);
		return recordRead(sel, r.data, selReservation);
	}

	private byte[] addSelEntry(BmcStandIn.Request r) {
		if (r.privilege() < OPERATOR)
			return cc(CC_PRIVILEGE);
		if (r.data.length != 16)
			return cc(CC_LENGTH);
		if (sel.size() >= 512)
			return cc(0x80);
		byte[] rec = r.data.clone();
		if ((rec[2] & 0xFF) < 0xE0)
			putLe32(rec, 3, selTime());
		selAddTime = selTime();
		int id = addSel(rec);
		return ok((byte) id, (byte) (id >> 8));
	}

	private byte[] deleteSelEntry(BmcStandIn.Request r) {
		if (r.privilege() < OPERATOR)
			return cc(CC_PRIVILEGE);
		if (r.data.length < 4)
			return cc(CC_LENGTH);
		if (le16(r.data, 0) != selReservation)
			return cc(CC_RESERVATION);
		int id = le16(r.data, 2);
		for (int i = 0; i < sel.size(); i++) {
			if (le16(sel.get(i), 0) == id || (id == 0 && i == 0) || (id == 0xFFFF && i == sel.size() - 1)) {
				int gone = le16(sel.remove(i), 0);
				return ok((byte) gone, (byte) (gone >> 8));
			}
		}
		return cc(CC_NOT_PRESENT);
	}

	private byte[] clearSel(BmcStandIn.Request r) {
		if (r.privilege() < OPERATOR)
			return cc(CC_PRIVILEGE);
		if (r.data.length < 6)
			return cc(CC_LENGTH);
		if (r.data[2] != 'C' || r.data[3] != 'L' || r.data[4] != 'R')
			return cc(CC_INVALID_DATA);
		if (le16(r.data, 0) != selReservation)
			return cc(CC_RESERVATION);
		if ((r.data[5] & 0xFF) == 0xAA) {
			sel.clear();
			selEraseTime = selTime();
		}
		return ok((byte) 0x01); // erasure completed
	}

	// ------------------------------------------------------------------ FRU

	static byte[] fruImage(JsonNode f) {
		byte[] image = new byte[f.path("size").asInt(512)];
		byte[] chassis = f.has("chassis") ? area(new byte[] {(byte) f.path("chassis").path("type").asInt(0x17)},
				f.path("chassis"), "partNumber", "serial") : null;
		byte[] board = null;
		if (f.has("board")) {
			JsonNode b = f.path("board");
			long minutes = (Instant.parse(b.path("mfgDate").asText("1996-01-01T00:00:00Z")).getEpochSecond() - 820454400L) / 60;
			board = area(new byte[] {0x00, (byte) minutes, (byte) (minutes >> 8), (byte) (minutes >> 16)}, b,
					"manufacturer", "product", "serial", "partNumber", "fruFileId");
		}
		byte[] product = f.has("product") ? area(new byte[] {0x00}, f.path("product"),
				"manufacturer", "name", "partNumber", "version", "serial", "assetTag", "fruFileId") : null;
		int at = 8;
		image[0] = 0x01;
		byte[][] areas = {chassis, board, product};
		for (int i = 0; i < 3; i++) {
			if (areas[i] == null)
				continue;
			image[2 + i] = (byte) (at / 8);
			System.arraycopy(areas[i], 0, image, at, areas[i].length);
			at += areas[i].length;
		}
		image[7] = checksum(image, 0, 7);
		return image;
	}

	/** An info area: version, length, the fixed bytes, type/length fields, end marker, padding and checksum. */
	static byte[] area(byte[] fixed, JsonNode j, String... fields) {
		byte[] body = concat(new byte[] {0x01, 0x00}, fixed);
		for (String field : fields) {
			byte[] v = j.path(field).asText("").getBytes(StandardCharsets.ISO_8859_1);
			v = Arrays.copyOf(v, Math.min(63, v.length));
			body = concat(body, new byte[] {(byte) (0xC0 | v.length)}, v);
		}
		body = concat(body, new byte[] {(byte) 0xC1});
		byte[] a = Arrays.copyOf(body, (body.length + 1 + 7) / 8 * 8);
		a[1] = (byte) (a.length / 8);
		a[a.length - 1] = checksum(a, 0, a.length - 1);
		return a;
	}

	static byte checksum(byte[] b, int from, int to) {
		int sum = 0;
		for (int i = from; i < to; i++)
			sum += b[i] & 0xFF;
		return (byte) -sum;
	}

	private byte[] fru(byte id) {
		return id == 0 ? fru : frus.get(id & 0xFF);
	}

	private byte[] readFru(BmcStandIn.Request r) {
		if (r.data.length < 4)
			return cc(CC_LENGTH);
		byte[] fru = fru(r.data[0]);
		if (fru == null)
			return cc(CC_NOT_PRESENT);
		int offset = le16(r.data, 1);
		if (offset >= fru.length)
			return cc(CC_PARAM_OUT_OF_RANGE);
		int n = Math.min(r.data[3] & 0xFF, fru.length - offset);
		return ok(concat(new byte[] {(byte) n}, Arrays.copyOfRange(fru, offset, offset + n)));
	}

	private byte[] writeFru(BmcStandIn.Request r) {
		if (r.privilege() < OPERATOR)
			return cc(CC_PRIVILEGE);
		if (r.data.length < 3)
			return cc(CC_LENGTH);
		// Only FRU device 0 can be written here, and other device IDs get the not-present code
		// even when Read FRU Data serves them from frus. Under IPMI, Write FRU Data takes any FRU
		// device ID.
		if (r.data[0] != 0)
			return cc(CC_NOT_PRESENT);
		if (fruLocked)
			return cc(BmcStandIn.CC_CANNOT_EXECUTE);
		int offset = le16(r.data, 1);
		int n = r.data.length - 3;
		if (offset + n > fru.length)
			return cc(CC_PARAM_OUT_OF_RANGE);
		System.arraycopy(r.data, 3, fru, offset, n);
		return ok((byte) n);
	}

	// ------------------------------------------------------------------ LAN configuration

	private static final int[] LAN_READ_ONLY = {1, 5, 7, 13, 15, 22, 23};

	private byte[] getLan(BmcStandIn.Request r) {
		if (r.data.length < 4)
			return cc(CC_LENGTH);
		int ch = r.data[0] & 0x0F;
		if (ch != channel && ch != 0x0E)
			return cc(CC_INVALID_DATA);
		if ((r.data[0] & 0x80) != 0)
			return ok((byte) 0x11);
		byte[] v = lan.get(r.data[1] & 0xFF);
		return v == null ? cc(0x80) : ok(concat(new byte[] {0x11}, v));
	}

	private byte[] setLan(BmcStandIn.Request r) {
		if (r.privilege() < ADMIN)
			return cc(CC_PRIVILEGE);
		if (r.data.length < 3)
			return cc(CC_LENGTH);
		int ch = r.data[0] & 0x0F;
		if (ch != channel && ch != 0x0E)
			return cc(CC_INVALID_DATA);
		int param = r.data[1] & 0xFF;
		byte[] v = lan.get(param);
		if (v == null)
			return cc(0x80);
		for (int p : LAN_READ_ONLY)
			if (p == param && param != 5)
				return cc(0x82);
		// Parameter 0 (set in progress) is stored like any other parameter here, and each write
		// takes effect at once. On a real BMC, parameter 0 brackets a set of changes that are then
		// committed or rolled back.
		byte[] nv = Arrays.copyOfRange(r.data, 2, r.data.length);
		if (nv.length != v.length)
			return cc(CC_LENGTH);
		lan.put(param, nv);
		return ok();
	}

	// ------------------------------------------------------------------ helpers

	int channel() {
		return channel;
	}

	boolean powerOn() {
		return power;
	}

	static String text(byte[] b, int from, int max) {
		int end = from;
		while (end < b.length && end < from + max && b[end] != 0)
			end++;
		return new String(b, from, end - from, StandardCharsets.ISO_8859_1);
	}

	private static byte[] trimZeros(byte[] b) {
		int n = b.length;
		while (n > 0 && b[n - 1] == 0)
			n--;
		return Arrays.copyOf(b, n);
	}

	private static byte[] ip(String dotted) {
		try {
			return InetAddress.getByName(dotted).getAddress();
		} catch (Exception e) {
			return new byte[4];
		}
	}
}

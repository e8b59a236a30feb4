/*
 * Stand-in for a BMC (baseboard management controller): NOT part of the product. A BMC is a device; this
 * plain stand-in lets the project's own IPMI code run against something on this machine. It is what the
 * README's runs and the tests talk to.
 *
 * It serves IPMI over LAN on UDP at a loopback address and a given port:
 *  - RMCP with the ASF presence ping/pong, IPMI 1.5 session-less messages and IPMI 1.5 sessions (Get Session
 *    Challenge, Activate Session, MD5 auth codes);
 *  - RMCP+ (IPMI 2.0): Open Session, RAKP 1-4 with RAKP-HMAC-SHA1/MD5/SHA256, integrity HMAC-SHA1-96,
 *    HMAC-MD5-128, MD5-128 and HMAC-SHA256-128, confidentiality AES-CBC-128, all computed with javax.crypto;
 *  - the IPMI commands of BmcDevice, answered from the state that the data file fills and the commands change.
 *    Anything not implemented answers completion code C1 (invalid command). Other device kinds (a CMM, ...)
 *    and other RMCP+ payloads (SOL) plug in with register(netFn, cmd, handler) and registerPayload(type,
 *    handler), from a class named in "plugins". OEM commands that several plug-ins share (30h 70h, 30h A0h,
 *    30h 68h) go by their first request byte: registerSub(netFn, cmd, sub, handler).
 * With an HTTPS port it also starts the Redfish side (RedfishService) on that port. Like a BMC it also accepts
 * TCP connections on its RMCP port (what `find` knocks at before it asks for the GUID), unless the Redfish
 * side holds that port number. Get DCMI Capabilities (2Ch 01h) is answered outside a session too, as DCMI
 * discovery asks before login. A handler may queue a second message to the session (a bridged answer of
 * Send Message) with afterReply; it goes out after the reply.
 *
 * Start:  java -cp <classpath> stub.bmc.BmcStandIn <host> <rmcpPort> <dataFile> [httpsPort]
 *
 * Data file (JSON, stubs/bmc/bmc.json is a plain AST2500-class BMC); every field is optional:
 *  guid          32 hex digits, the 16 GUID bytes in wire order (Get System GUID, Get Device GUID, RAKP 2)
 *  cipherSuites  cipher suite IDs that Open Session accepts (default 1,2,3,6,7,8,11,12,15,16,17)
 *  kg            BMC key KG that keys the session integrity key SIK (default: the user's password)
 *  plugins       class names; each has "public static void register(BmcStandIn)" that adds its handlers
 *  redfish       the Redfish side's documents (default redfish.json beside this file; see RedfishService)
 *  device        deviceId, deviceRevision, firmware ("major.minor"), firmwareAux (8 hex digits),
 *                manufacturerId, productId, additionalSupport (Get Device ID)
 *  users         [{id, name, password, privilege (1 callback .. 4 administrator), enabled}], maxUsers
 *  channel       the LAN channel number (default 1)
 *  lan           ipSource ("static"|"dhcp"), ip, netmask, gateway, gatewayMac, mac, vlan (0 = off)
 *  chassis       power (true = on), restorePolicy (0 off, 1 previous, 2 on), intrusion, restartCause
 *  boot          device (boot flags device selector 0-15), persistent, efi
 *  sensors       [{number, name, type ("temperature"|"voltage"|"fan"|"current"|"intrusion"|"discrete"),
 *                  value (real units) or state (discrete bits), m, b, rexp, thresholds [lnr,lc,lnc,unc,uc,unr],
 *                  entity (temperature), sensorType and eventType (discrete)}]; "intrusion" shows chassis.intrusion
 *  sel           [{time (ISO instant), generator, sensorType, sensor, eventType, deassert, data (3 bytes hex)}]
 *  fru           size, chassis {type, partNumber, serial}, board {mfgDate, manufacturer, product, serial,
 *                partNumber}, product {manufacturer, name, partNumber, version, serial, assetTag}
 *  frus          FRU devices other than 0, {"<device ID>": {as fru}}, read-only
 */
package stub.bmc;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BmcStandIn {

	/** A handler of an RMCP+ payload type other than IPMI (such as SOL); it answers through sendPayload. */
	public interface PayloadHandler {
		void packet(BmcStandIn bmc, Session session, byte[] payload) throws Exception;
	}

	/** A command handler: returns the completion code followed by the response data, or null for C1. */
	public interface Handler {
		byte[] handle(Request request);
	}

	/** A server of a plug-in's own (such as a TCP port): it starts on the stand-in's address and stops with it. */
	public interface Service {
		void start(InetAddress host) throws Exception;
		void stop();
	}

	/** One IPMI request as the dispatcher hands it on. */
	public static class Request {
		public final int netFn;
		public final int cmd;
		public final byte[] data;
		/** null for a session-less request */
		public final Session session;

		Request(int netFn, int cmd, byte[] data, Session session) {
			this.netFn = netFn;
			this.cmd = cmd;
			this.data = data;
			this.session = session;
		}

		public int privilege() {
			return session == null ? 0 : session.privilege;
		}
	}

	/** One IPMI 1.5 or RMCP+ session. */
	public static class Session {
		public int id;
		/** the session handle of Get Session Info and Close Session */
		public int handle;
		int consoleId;
		public int userId;
		public String userName;
		/** privilege limit negotiated at login, and the current privilege */
		public int maxPrivilege;
		public int privilege = BmcDevice.USER;
		boolean active;
		boolean ipmi15;
		int auth, integrity, confidentiality;
		byte role;
		byte[] rc, rm, sik, k1, k2, challenge;
		byte[] password;
		int outSeq;
		long created = System.currentTimeMillis();
		long lastUsed = created;
		InetSocketAddress peer;
	}

	public static final int CC_OK = 0x00, CC_INVALID_COMMAND = 0xC1, CC_PARAM_OUT_OF_RANGE = 0xC9,
			CC_INVALID_DATA = 0xCC, CC_LENGTH = 0xC7, CC_NOT_PRESENT = 0xCB, CC_RESERVATION = 0xC5,
			CC_PRIVILEGE = 0xD4, CC_CANNOT_EXECUTE = 0xD5;

	/** sessions that may be active at once; an idle session is closed after SESSION_TIMEOUT ms */
	static final int MAX_SESSIONS = 16;
	static final long SESSION_TIMEOUT = 60000;
	static final int[] DEFAULT_SUITES = {1, 2, 3, 6, 7, 8, 11, 12, 15, 16, 17};
	/** authentication, integrity, confidentiality of cipher suites 0-17 (IPMI 2.0 table 22-20) */
	static final int[][] SUITES = {{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {1, 1, 2}, {1, 1, 3},
			{2, 0, 0}, {2, 2, 0}, {2, 2, 1}, {2, 2, 2}, {2, 2, 3}, {2, 3, 0}, {2, 3, 1}, {2, 3, 2}, {2, 3, 3},
			{3, 0, 0}, {3, 4, 0}, {3, 4, 1}};

	private final JsonNode data;
	private final File dataFile;
	private final BmcDevice device;
	private final Map<Integer, Handler> handlers = new HashMap<>();
	private final Map<Integer, PayloadHandler> payloadHandlers = new HashMap<>();
	private final java.util.List<Service> services = new java.util.ArrayList<>();
	private final Map<Integer, Handler> subHandlers = new HashMap<>();
	private final Map<Integer, Session> sessions = new LinkedHashMap<>();
	private int nextHandle = 1;
	private final SecureRandom random = new SecureRandom();
	private final byte[] guid;
	private final int[] cipherSuites;
	private DatagramSocket socket;
	private ServerSocket tcp;
	private final java.util.List<Runnable> afterReply = new java.util.ArrayList<>();
	private Thread thread;
	private RedfishService redfish;

	BmcStandIn(File dataFile) throws Exception {
		this(dataFile, new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true).readTree(dataFile));
	}

	/** A stand-in on the given data without a socket of its own, such as the BMC of a blade behind a CMM (CmmBridge). */
	BmcStandIn(File dataFile, JsonNode data) throws Exception {
		this.dataFile = dataFile;
		this.data = data;
		this.guid = hex(data.path("guid").asText("34313031-4d53-0000-0000-000000000000"));
		JsonNode suites = data.path("cipherSuites");
		if (suites.isArray()) {
			cipherSuites = new int[suites.size()];
			for (int i = 0; i < cipherSuites.length; i++)
				cipherSuites[i] = suites.get(i).asInt();
		} else {
			cipherSuites = DEFAULT_SUITES;
		}
		this.device = new BmcDevice(this, data);
		device.registerAll();
		for (JsonNode plugin : data.path("plugins"))
			Class.forName(plugin.asText()).getMethod("register", BmcStandIn.class).invoke(null, this);
	}

	/** Starts the stand-in on host:rmcpPort (UDP), and the Redfish side on httpsPort when it is above 0. */
	public static BmcStandIn start(String host, int rmcpPort, int httpsPort, File dataFile) throws Exception {
		BmcStandIn bmc = new BmcStandIn(dataFile);
		bmc.socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), rmcpPort));
		bmc.thread = new Thread(bmc::serve, "bmc-stand-in-" + rmcpPort);
		bmc.thread.setDaemon(true);
		bmc.thread.start();
		for (Service service : bmc.services)
			service.start(bmc.socket.getLocalAddress());
		if (httpsPort != bmc.getPort()) {
			try {
				bmc.tcp = new ServerSocket(bmc.getPort(), 50, InetAddress.getByName(host));
				Thread t = new Thread(bmc::acceptTcp, "bmc-stand-in-tcp-" + rmcpPort);
				t.setDaemon(true);
				t.start();
			} catch (java.io.IOException e) {
				System.err.println("BMC stand-in: no TCP on port " + bmc.getPort() + ": " + e);
			}
		}
		if (httpsPort > 0)
			bmc.redfish = RedfishService.start(host, httpsPort, dataFile);
		return bmc;
	}

	public void stop() {
		for (Service service : services)
			service.stop();
		if (redfish != null)
			redfish.stop();
		if (socket != null)
			socket.close();
		try {
			if (tcp != null)
				tcp.close();
		} catch (Exception e) {
			// closed already
		}
		if (thread != null) {
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public JsonNode data() {
		return data;
	}

	public File dataFile() {
		return dataFile;
	}

	public byte[] guid() {
		return guid.clone();
	}

	public BmcDevice device() {
		return device;
	}

	/**
	 * Adds the handler of one command; cmd -1 takes every command of the netFn. A handler already there stays
	 * behind the new one and answers what the new one leaves (null), so plug-ins can share an OEM command.
	 */
	public synchronized void register(int netFn, int cmd, Handler handler) {
		int key = (netFn << 8) | (cmd < 0 ? 0x10000 : cmd & 0xFF);
		Handler before = handlers.get(key);
		handlers.put(key, before == null ? handler : r -> {
			byte[] a = handler.handle(r);
			return a != null ? a : before.handle(r);
		});
	}

	/** Adds a server that starts and stops with the stand-in. */
	public synchronized void addService(Service service) {
		services.add(service);
	}

	/** Answers one request in the given session, as a request that came over the LAN is answered. */
	synchronized byte[] answer(int netFn, int cmd, byte[] data, Session session) {
		return dispatch(new Request(netFn, cmd, data, session));
	}

	/** Adds the handler of one sub-function (the first request byte) of a command; a request without it is C1. */
	public synchronized void registerSub(int netFn, int cmd, int sub, Handler handler) {
		int key = (netFn << 16) | (cmd << 8);
		boolean first = subHandlers.keySet().stream().noneMatch(k -> (k & ~0xFF) == key);
		subHandlers.put(key | sub, handler);
		if (first)
			register(netFn, cmd, r -> {
				Handler h = r.data.length == 0 ? null : subHandlers.get((r.netFn << 16) | (r.cmd << 8) | (r.data[0] & 0xFF));
				return h == null ? null : h.handle(r);
			});
	}

	/** Sends this IPMI message to the session's console after the reply to the current request. */
	public void afterReply(Session s, byte[] message) {
		afterReply.add(() -> {
			try {
				sendPayload(s, 0, message);
			} catch (Exception e) {
				System.err.println("BMC stand-in: " + e);
			}
		});
	}

	/** Adds the handler of an RMCP+ payload type (1 = SOL) for the packets of active sessions. */
	public synchronized void registerPayload(int type, PayloadHandler handler) {
		payloadHandlers.put(type, handler);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: BmcStandIn <host> <rmcpPort> <dataFile> [httpsPort]");
			System.exit(2);
		}
		int httpsPort = args.length > 3 ? Integer.parseInt(args[3]) : 0;
		BmcStandIn bmc = start(args[0], Integer.parseInt(args[1]), httpsPort, new File(args[2]));
		System.out.println("BMC stand-in on " + args[0] + ":" + bmc.getPort() + "/udp"
				+ (httpsPort > 0 ? ", Redfish on https://" + args[0] + ":" + httpsPort : ""));
		bmc.thread.join();
	}

	// ------------------------------------------------------------------ transport

	private void serve() {
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			DatagramPacket in = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(in);
				afterReply.clear();
				byte[] reply = packet(Arrays.copyOf(in.getData(), in.getLength()), (InetSocketAddress) in.getSocketAddress());
				if (reply != null)
					socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
				for (Runnable r : afterReply)
					r.run();
			} catch (SocketException e) {
				return;
			} catch (Exception e) {
				// a malformed packet is dropped, as a BMC does
				System.err.println("BMC stand-in: dropped packet: " + e);
			}
		}
	}

	/** Accepts TCP connections on the RMCP port and closes them. */
	private void acceptTcp() {
		while (!tcp.isClosed()) {
			try (Socket s = tcp.accept()) {
				// a knock only
			} catch (Exception e) {
				// closed
			}
		}
	}

	synchronized byte[] packet(byte[] p, InetSocketAddress from) throws Exception {
		if (p.length < 5 || p[0] != 0x06)
			return null;
		if ((p[3] & 0x1F) == 0x06)
			return asf(p);
		if ((p[3] & 0x1F) != 0x07)
			return null;
		if (p[4] == 0x06)
			return rmcpPlusPacket(p, from);
		return ipmi15Packet(p, from);
	}

	private byte[] asf(byte[] p) {
		if (p.length < 12 || (p[8] & 0xFF) != 0x80)
			return null;
		byte[] r = new byte[4 + 24];
		r[0] = 0x06;
		r[2] = (byte) 0xFF;
		r[3] = 0x06;
		byte[] iana = {0x00, 0x00, 0x11, (byte) 0xBE};
		System.arraycopy(iana, 0, r, 4, 4);
		r[8] = 0x40; // presence pong
		r[9] = p[9];
		r[11] = 0x10;
		System.arraycopy(iana, 0, r, 12, 4);
		r[20] = (byte) 0x81; // IPMI supported, ASF 1.0
		return r;
	}

	// ------------------------------------------------------------------ IPMI 1.5

	private byte[] ipmi15Packet(byte[] p, InetSocketAddress from) throws Exception {
		int authType = p[4] & 0x0F;
		int seq = le32(p, 5);
		int sid = le32(p, 9);
		int pos = authType == 0 ? 13 : 29;
		if (p.length <= pos)
			return null;
		int len = p[pos] & 0xFF;
		if (p.length < pos + 1 + len || len < 7)
			return null;
		byte[] msg = Arrays.copyOfRange(p, pos + 1, pos + 1 + len);
		Session s = null;
		if (sid != 0) {
			s = sessions.get(sid);
			if (s == null || !s.ipmi15)
				return null;
			if (s.active && authType != 2)
				return null;
			if (authType == 2) {
				byte[] code = md5AuthCode(s.password, p, 9, msg, p, 5);
				if (!MessageDigest.isEqual(code, Arrays.copyOfRange(p, 13, 29)))
					return null;
			}
		}
		if (s != null) {
			s.lastUsed = System.currentTimeMillis();
			s.peer = from;
		}
		byte[] resp = ipmiMessage(msg, s, true);
		if (resp == null)
			return null;
		byte[] sidBytes = new byte[4], seqBytes = new byte[4];
		int outType = 0;
		if (s != null && s.active && authType == 2) {
			outType = 2;
			putLe32(sidBytes, 0, s.id);
			putLe32(seqBytes, 0, ++s.outSeq);
		}
		byte[] r = new byte[4 + 9 + (outType == 0 ? 0 : 16) + 1 + resp.length];
		r[0] = 0x06;
		r[2] = (byte) 0xFF;
		r[3] = 0x07;
		r[4] = (byte) outType;
		System.arraycopy(seqBytes, 0, r, 5, 4);
		System.arraycopy(sidBytes, 0, r, 9, 4);
		int at = 13;
		if (outType != 0) {
			System.arraycopy(md5AuthCode(s.password, sidBytes, 0, resp, seqBytes, 0), 0, r, 13, 16);
			at = 29;
		}
		r[at] = (byte) resp.length;
		System.arraycopy(resp, 0, r, at + 1, resp.length);
		return r;
	}

	private static byte[] md5AuthCode(byte[] password, byte[] sid, int sidAt, byte[] msg, byte[] seq, int seqAt) throws Exception {
		byte[] pw = Arrays.copyOf(password, 16);
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(pw);
		md.update(sid, sidAt, 4);
		md.update(msg);
		md.update(seq, seqAt, 4);
		md.update(pw);
		return md.digest();
	}

	/** Get Session Challenge (session-less, IPMI 1.5). */
	byte[] sessionChallenge(byte[] d) {
		if (d.length < 17)
			return cc(CC_LENGTH);
		BmcDevice.User u = device.userByName(BmcDevice.text(d, 1, 16));
		if (u == null)
			return cc(0x81);
		Session s = newSession();
		if (s == null)
			return cc(0x81);
		s.ipmi15 = true;
		s.userId = u.id;
		s.userName = u.name;
		s.password = u.password();
		s.challenge = randomBytes(16);
		byte[] r = new byte[21];
		putLe32(r, 1, s.id);
		System.arraycopy(s.challenge, 0, r, 5, 16);
		return r;
	}

	/** Activate Session (IPMI 1.5). */
	byte[] activateSession(byte[] d) {
		if (d.length < 22)
			return cc(CC_LENGTH);
		Session s = sessions.get(le32(d, 18));
		if (s == null || !s.ipmi15 || s.active)
			return cc(0x85);
		if (!Arrays.equals(s.challenge, Arrays.copyOfRange(d, 2, 18)))
			return cc(0x85);
		BmcDevice.User u = device.user(s.userId);
		int priv = d[1] & 0x0F;
		if (u == null || priv > u.privilege)
			return cc(0x86);
		s.active = true;
		s.maxPrivilege = priv;
		s.outSeq = le32(d, 18) ^ 0x5A5A; // any start value
		byte[] r = new byte[11];
		r[1] = 0x02;
		putLe32(r, 2, s.id);
		putLe32(r, 6, 1);
		r[10] = (byte) priv;
		return r;
	}

	// ------------------------------------------------------------------ RMCP+

	private byte[] rmcpPlusPacket(byte[] p, InetSocketAddress from) throws Exception {
		if (p.length < 16)
			return null;
		int ptype = p[5] & 0xFF;
		int type = ptype & 0x3F;
		int sid = le32(p, 6);
		int plen = le16(p, 14);
		if (p.length < 16 + plen)
			return null;
		byte[] payload = Arrays.copyOfRange(p, 16, 16 + plen);
		switch (type) {
		case 0x10:
			return plusPacket(0x11, 0, 0, openSession(payload, from));
		case 0x12:
			return plusPacket(0x13, 0, 0, rakp1(payload));
		case 0x14:
			return plusPacket(0x15, 0, 0, rakp3(payload));
		case 0x00:
			break;
		default:
			if (!payloadHandlers.containsKey(type))
				return null;
		}
		if (sid == 0 && type == 0) {
			byte[] resp = ipmiMessage(payload, null, false);
			return resp == null ? null : plusPacket(0, 0, 0, resp);
		}
		Session s = sessions.get(sid);
		if (s == null || !s.active || s.ipmi15)
			return null;
		if (s.integrity != 0) {
			int n = authCodeLength(s.integrity);
			if ((ptype & 0x40) == 0 || p.length < 16 + plen + 2 + n)
				return null;
			byte[] expect = integrityCode(s, Arrays.copyOfRange(p, 4, p.length - n));
			if (!MessageDigest.isEqual(expect, Arrays.copyOfRange(p, p.length - n, p.length)))
				return null;
		}
		if (s.confidentiality != 0) {
			if ((ptype & 0x80) == 0)
				return null;
			payload = aesDecrypt(s, payload);
			if (payload == null)
				return null;
		}
		s.lastUsed = System.currentTimeMillis();
		s.peer = from;
		if (type != 0) {
			payloadHandlers.get(type).packet(this, s, payload);
			return null;
		}
		byte[] resp = ipmiMessage(payload, s, false);
		if (resp == null)
			return null;
		if (s.confidentiality != 0)
			resp = aesEncrypt(s, resp);
		return plusPacket(0, s, resp);
	}

	/** Sends one payload of the given type to the session's console, encrypted and signed as the session requires. */
	public synchronized void sendPayload(Session s, int type, byte[] payload) throws Exception {
		if (s.peer == null)
			return;
		byte[] p = plusPacket(type, s, s.confidentiality != 0 ? aesEncrypt(s, payload) : payload);
		socket.send(new DatagramPacket(p, p.length, s.peer));
	}

	private byte[] plusPacket(int type, int sid, int seq, byte[] payload) {
		if (payload == null)
			return null;
		byte[] r = new byte[16 + payload.length];
		r[0] = 0x06;
		r[2] = (byte) 0xFF;
		r[3] = 0x07;
		r[4] = 0x06;
		r[5] = (byte) type;
		putLe32(r, 6, sid);
		putLe32(r, 10, seq);
		putLe16(r, 14, payload.length);
		System.arraycopy(payload, 0, r, 16, payload.length);
		return r;
	}

	private byte[] plusPacket(int type, Session s, byte[] payload) throws Exception {
		int flags = (s.confidentiality != 0 ? 0x80 : 0) | (s.integrity != 0 ? 0x40 : 0);
		byte[] r = plusPacket(type | flags, s.consoleId, ++s.outSeq, payload);
		if (s.integrity == 0)
			return r;
		int pad = (4 - (r.length - 4 + 2) % 4) % 4;
		int n = authCodeLength(s.integrity);
		byte[] signed = Arrays.copyOf(r, r.length + pad + 2 + n);
		Arrays.fill(signed, r.length, r.length + pad, (byte) 0xFF);
		signed[r.length + pad] = (byte) pad;
		signed[r.length + pad + 1] = 0x07;
		byte[] code = integrityCode(s, Arrays.copyOfRange(signed, 4, signed.length - n));
		System.arraycopy(code, 0, signed, signed.length - n, n);
		return signed;
	}

	private byte[] openSession(byte[] d, InetSocketAddress from) {
		if (d.length < 32)
			return null;
		int auth = d[12] & 0x3F, integ = d[20] & 0x3F, conf = d[28] & 0x3F;
		byte[] r = new byte[36];
		r[0] = d[0];
		r[2] = d[1];
		System.arraycopy(d, 4, r, 4, 4);
		int suite = -1;
		for (int id : cipherSuites)
			if (id >= 0 && id < SUITES.length && SUITES[id][0] == auth && SUITES[id][1] == integ && SUITES[id][2] == conf)
				suite = id;
		if (suite < 0) {
			r[1] = 0x11; // no cipher suite match with the proposed security algorithms
			return Arrays.copyOf(r, 8);
		}
		if ((d[1] & 0x0F) > 5) {
			r[1] = 0x09;
			return Arrays.copyOf(r, 8);
		}
		Session s = newSession();
		if (s == null) {
			r[1] = 0x01; // insufficient resources to create a session
			return Arrays.copyOf(r, 8);
		}
		s.consoleId = le32(d, 4);
		s.auth = auth;
		s.integrity = integ;
		s.confidentiality = conf;
		s.peer = from;
		putLe32(r, 8, s.id);
		System.arraycopy(d, 8, r, 12, 24);
		return r;
	}

	private byte[] rakp1(byte[] d) throws Exception {
		if (d.length < 28)
			return null;
		Session s = sessions.get(le32(d, 4));
		byte[] r = new byte[8];
		r[0] = d[0];
		if (s == null || s.ipmi15 || s.active) {
			r[1] = 0x02; // invalid session ID
			return r;
		}
		putLe32(r, 4, s.consoleId);
		int nameLen = d[27] & 0xFF;
		if (nameLen > 16 || d.length < 28 + nameLen) {
			r[1] = 0x0C;
			return r;
		}
		String name = new String(d, 28, nameLen, "ISO-8859-1");
		BmcDevice.User u = device.userByName(name);
		if (u == null) {
			r[1] = 0x0D; // unauthorized name
			return r;
		}
		int role = d[24] & 0x0F;
		if (role > 5) {
			r[1] = 0x09;
			return r;
		}
		if (role > u.privilege) {
			r[1] = 0x0A; // unauthorized role or privilege level requested
			return r;
		}
		s.userId = u.id;
		s.userName = name;
		s.password = Arrays.copyOf(u.password(), 20);
		s.role = d[24];
		s.maxPrivilege = role == 0 ? u.privilege : role;
		s.rc = Arrays.copyOfRange(d, 8, 24);
		s.rm = randomBytes(16);
		byte[] user = name.getBytes("ISO-8859-1");
		byte[] m = concat(le32Bytes(s.consoleId), le32Bytes(s.id), s.rc, s.rm, guid, new byte[] {s.role, (byte) nameLen}, user);
		byte[] code = rakpMac(s.auth, s.password, m);
		String kg = data.path("kg").asText("");
		byte[] kgKey = kg.isEmpty() ? s.password : Arrays.copyOf(kg.getBytes("ISO-8859-1"), 20);
		s.sik = rakpMac(s.auth, kgKey, concat(s.rc, s.rm, new byte[] {s.role, (byte) nameLen}, user));
		if (s.sik != null) {
			byte[] ones = new byte[20], twos = new byte[20];
			Arrays.fill(ones, (byte) 1);
			Arrays.fill(twos, (byte) 2);
			s.k1 = rakpMac(s.auth, s.sik, ones);
			s.k2 = rakpMac(s.auth, s.sik, twos);
		}
		return concat(r, s.rm, guid, code == null ? new byte[0] : code);
	}

	private byte[] rakp3(byte[] d) throws Exception {
		if (d.length < 8)
			return null;
		Session s = sessions.get(le32(d, 4));
		byte[] r = new byte[8];
		r[0] = d[0];
		if (s == null || s.ipmi15 || s.active || s.rm == null) {
			r[1] = 0x02;
			return r;
		}
		putLe32(r, 4, s.consoleId);
		if (d[1] != 0) { // the console ends the exchange
			sessions.remove(s.id);
			return null;
		}
		byte[] user = s.userName.getBytes("ISO-8859-1");
		byte[] expect = rakpMac(s.auth, s.password, concat(s.rm, le32Bytes(s.consoleId), new byte[] {s.role, (byte) user.length}, user));
		byte[] got = Arrays.copyOfRange(d, 8, d.length);
		if (expect != null && !MessageDigest.isEqual(expect, got)) {
			sessions.remove(s.id);
			r[1] = 0x0F; // invalid integrity check value
			return r;
		}
		s.active = true;
		byte[] icv = rakpMac(s.auth, s.sik, concat(s.rc, le32Bytes(s.id), guid));
		if (icv == null)
			icv = new byte[0];
		else if (s.auth == 1)
			icv = Arrays.copyOf(icv, 12);
		else if (s.auth == 3)
			icv = Arrays.copyOf(icv, 16);
		return concat(r, icv);
	}

	/** null for RAKP-none */
	private static byte[] rakpMac(int auth, byte[] key, byte[] data) throws Exception {
		switch (auth) {
		case 1:
			return hmac("HmacSHA1", key, data);
		case 2:
			return hmac("HmacMD5", key, data);
		case 3:
			return hmac("HmacSHA256", key, data);
		default:
			return null;
		}
	}

	static byte[] hmac(String algorithm, byte[] key, byte[] data) throws Exception {
		Mac mac = Mac.getInstance(algorithm);
		mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, algorithm));
		return mac.doFinal(data);
	}

	private static int authCodeLength(int integrity) {
		return integrity == 1 ? 12 : 16;
	}

	private static byte[] integrityCode(Session s, byte[] input) throws Exception {
		switch (s.integrity) {
		case 1:
			return Arrays.copyOf(hmac("HmacSHA1", s.k1, input), 12);
		case 2:
			return Arrays.copyOf(hmac("HmacMD5", s.k1, input), 16);
		case 3:
			return MessageDigest.getInstance("MD5").digest(concat(s.password, input, s.password));
		case 4:
			return Arrays.copyOf(hmac("HmacSHA256", s.k1, input), 16);
		default:
			return new byte[0];
		}
	}

	private byte[] aesEncrypt(Session s, byte[] plain) throws Exception {
		int pad = (16 - (plain.length + 1) % 16) % 16;
		byte[] in = Arrays.copyOf(plain, plain.length + pad + 1);
		for (int i = 0; i < pad; i++)
			in[plain.length + i] = (byte) (i + 1);
		in[in.length - 1] = (byte) pad;
		byte[] iv = randomBytes(16);
		Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(s.k2, 16), "AES"), new IvParameterSpec(iv));
		return concat(iv, c.doFinal(in));
	}

	private static byte[] aesDecrypt(Session s, byte[] payload) throws Exception {
		if (payload.length < 32 || payload.length % 16 != 0)
			return null;
		Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(s.k2, 16), "AES"), new IvParameterSpec(payload, 0, 16));
		byte[] out = c.doFinal(payload, 16, payload.length - 16);
		int pad = out[out.length - 1] & 0xFF;
		if (pad > 15)
			return null;
		return Arrays.copyOf(out, out.length - pad - 1);
	}

	// ------------------------------------------------------------------ IPMI messages and sessions

	/** Parses one IPMI request message and builds the response message; null drops it. */
	private byte[] ipmiMessage(byte[] m, Session s, boolean ipmi15) {
		if (m.length < 7)
			return null;
		int netFn = (m[1] & 0xFF) >> 2;
		int lun = m[1] & 0x03;
		int cmd = m[5] & 0xFF;
		byte[] reqData = Arrays.copyOfRange(m, 6, m.length - 1);
		byte[] result;
		if (s == null || !s.active) {
			result = sessionless(netFn, cmd, reqData, ipmi15);
		} else {
			result = dispatch(new Request(netFn, cmd, reqData, s));
		}
		return response(m, lun, result);
	}

	/** The response message to request message m: completion code and data, with the given LUN, both checksums. */
	static byte[] response(byte[] m, int lun, byte[] result) {
		byte[] r = new byte[8 + result.length - 1];
		r[0] = m[3]; // rqSA
		r[1] = (byte) (((((m[1] & 0xFF) >> 2) | 1) << 2) | lun);
		r[2] = (byte) -((r[0] & 0xFF) + (r[1] & 0xFF));
		r[3] = m[0]; // rsSA
		r[4] = m[4]; // rqSeq/rqLUN
		r[5] = m[5]; // cmd
		System.arraycopy(result, 0, r, 6, result.length);
		int sum = 0;
		for (int i = 3; i < r.length - 1; i++)
			sum += r[i] & 0xFF;
		r[r.length - 1] = (byte) -sum;
		return r;
	}

	/** Commands that a BMC answers outside a session. */
	private byte[] sessionless(int netFn, int cmd, byte[] d, boolean ipmi15) {
		if (netFn == 0x06) {
			switch (cmd) {
			case 0x38:
				return channelAuthCapabilities(d);
			case 0x37:
			case 0x08:
				return ok(guid);
			case 0x39:
				return ipmi15 ? sessionChallenge(d) : cc(CC_PRIVILEGE);
			case 0x3A:
				return ipmi15 ? activateSession(d) : cc(CC_PRIVILEGE);
			default:
				break;
			}
		}
		if (netFn == 0x2C && cmd == 0x01)
			return dispatch(new Request(netFn, cmd, d, null));
		return cc(CC_PRIVILEGE);
	}

	byte[] channelAuthCapabilities(byte[] d) {
		if (d.length < 2)
			return cc(CC_LENGTH);
		int channel = d[0] & 0x0F;
		if (channel != 0x0E && channel != device.channel())
			return cc(CC_PARAM_OUT_OF_RANGE);
		boolean v2 = (d[0] & 0x80) != 0;
		byte[] r = new byte[9];
		r[1] = (byte) device.channel();
		r[2] = (byte) ((v2 ? 0x80 : 0) | 0x04); // MD5
		r[3] = 0x04; // per-message and user-level authentication enabled, no anonymous login
		r[4] = 0x03; // IPMI 1.5 and 2.0 connections
		return r;
	}

	Session newSession() {
		long now = System.currentTimeMillis();
		for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
			Session old = it.next();
			if (now - old.lastUsed > SESSION_TIMEOUT || (!old.active && sessions.size() > 32))
				it.remove();
		}
		if (activeSessions().size() >= MAX_SESSIONS)
			return null;
		Session s = new Session();
		s.handle = nextHandle;
		nextHandle = nextHandle % 255 + 1;
		do {
			s.id = random.nextInt() & 0x7FFFFFFF;
		} while (s.id == 0 || sessions.containsKey(s.id));
		sessions.put(s.id, s);
		return s;
	}

	/** Active sessions, in the order they were opened. */
	public synchronized java.util.List<Session> activeSessions() {
		java.util.List<Session> list = new java.util.ArrayList<>();
		for (Session s : sessions.values())
			if (s.active)
				list.add(s);
		return list;
	}

	Session session(int id) {
		Session s = sessions.get(id);
		return s != null && s.active ? s : null;
	}

	void closeSession(Session s) {
		sessions.remove(s.id);
	}

	byte[] dispatch(Request req) {
		Handler h = handlers.get((req.netFn << 8) | req.cmd);
		if (h == null)
			h = handlers.get((req.netFn << 8) | 0x10000);
		byte[] r = null;
		if (h != null) {
			try {
				r = h.handle(req);
			} catch (RuntimeException e) {
				System.err.println("BMC stand-in: " + e);
				r = cc(0xFF);
			}
		}
		return r == null || r.length == 0 ? cc(CC_INVALID_COMMAND) : r;
	}

	// ------------------------------------------------------------------ byte helpers

	public static byte[] cc(int code) {
		return new byte[] {(byte) code};
	}

	/** Completion code 0 followed by the given bytes. */
	public static byte[] ok(byte... data) {
		return concat(new byte[1], data);
	}

	public static byte[] concat(byte[]... parts) {
		int n = 0;
		for (byte[] p : parts)
			n += p.length;
		byte[] r = new byte[n];
		n = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, r, n, p.length);
			n += p.length;
		}
		return r;
	}

	byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	/** Hex digits to bytes; separators such as '-' or ':' are skipped. */
	public static byte[] hex(String s) {
		String h = s.replaceAll("[^0-9A-Fa-f]", "");
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	public static int le16(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
	}

	public static int le32(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
	}

	public static void putLe16(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
	}

	public static void putLe32(byte[] b, int at, int v) {
		for (int i = 0; i < 4; i++)
			b[at + i] = (byte) (v >> (8 * i));
	}

	static byte[] le32Bytes(int v) {
		byte[] b = new byte[4];
		putLe32(b, 0, v);
		return b;
	}
}

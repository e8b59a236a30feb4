/*
 * Part of the BMC stand-in (see BmcStandIn): NOT part of the product. The BMC's OEM file transfer, netFn 30h
 * cmd A0h, with the files kept in the stand-in (in memory, filled from the data file's "fileTransfer"):
 *  - upload: 01h reserve -> [id lo, id hi]; 02h [id, size LE32] start; 03h [id, offset LE32, data] chunk;
 *    04h [id, selector] apply, which replaces the BMC's file of that selector;
 *  - download: 05h [selector] prepare -> [id]; 06h [id] -> [00 = ready, size LE32]; 07h [id, offset LE32,
 *    length LE16] -> data; 08h [id] done.
 * Selectors: those in "files" (1 binary configuration, 5 text configuration, ...), 16h the maintenance event
 * log (written from "mel" as text lines), 04h the result of the last diagnostic run.
 * Diagnostics, 30h A0h 32h: [32 00] -> 29 status bytes (revision, total cases, current case (A5h when idle
 * or done), action, item, 2 names, progress, time); [32 01 00] begins a run. The run is done on the first
 * status read after that which finds the host powered on (booted into the diagnostic image): it checks each
 * sensor of the data file against its critical thresholds and keeps the result (JSON) as file 04h.
 * With "x7Config" in the data file it is also an X7-class board's configuration backup and restore: 30h 28h
 * (present); backup 60h -> [id, size LE32, CRC-32 LE32, chunk LE32], 61h [id, offset LE32, length LE32] -> data,
 * 62h [id] done; restore 63h [size LE32, CRC-32] -> [id, chunk LE32], 64h [id, offset LE32, data], 65h [id,
 * keep current, option] -> 82h when the data does not match its CRC, else it becomes the configuration.
 * Data file:  "fileTransfer": {"files": {"<selector>": "<content>"}, "mel": [{time (ISO instant), user,
 *             message, severity, source, interface}], "x7Config": "<content>"}
 */
package stub.bmc;

import static stub.bmc.BmcDevice.ADMIN;
import static stub.bmc.BmcDevice.OPERATOR;
import static stub.bmc.BmcDevice.need;
import static stub.bmc.BmcStandIn.CC_INVALID_DATA;
import static stub.bmc.BmcStandIn.CC_LENGTH;
import static stub.bmc.BmcStandIn.CC_NOT_PRESENT;
import static stub.bmc.BmcStandIn.CC_PARAM_OUT_OF_RANGE;
import static stub.bmc.BmcStandIn.CC_RESERVATION;
import static stub.bmc.BmcStandIn.cc;
import static stub.bmc.BmcStandIn.le16;
import static stub.bmc.BmcStandIn.le32;
import static stub.bmc.BmcStandIn.ok;
import static stub.bmc.BmcStandIn.putLe32;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;

public class FileTransfer {

	static final int NETFN_OEM = 0x30, CMD_FILE = 0xA0;
	static final int FILE_DIAG = 0x04, FILE_MEL = 0x16;
	static final int DIAG_IDLE = 0xA5, DIAG_ACTION = 3, DIAG_ITEM_SENSOR = 13;
	static final DateTimeFormatter MEL_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss").withZone(ZoneOffset.UTC);

	/** One upload or download in progress, under its reservation ID. */
	static class Transfer {
		final boolean upload;
		byte[] data;
		int crc;

		Transfer(boolean upload, byte[] data) {
			this.upload = upload;
			this.data = data;
		}
	}

	private final BmcStandIn bmc;
	private final JsonNode mel;
	private final Map<Integer, byte[]> files = new HashMap<>();
	private final Map<Integer, Transfer> transfers = new HashMap<>();
	private int nextId = 1;
	private boolean diagRunning;
	private int diagCase = DIAG_IDLE, diagProgress;
	private ZonedDateTime diagTime;
	private byte[] x7Config;

	FileTransfer(BmcStandIn bmc) {
		this.bmc = bmc;
		JsonNode d = bmc.data().path("fileTransfer");
		this.mel = d.path("mel");
		if (d.has("x7Config"))
			x7Config = d.path("x7Config").asText().getBytes(StandardCharsets.ISO_8859_1);
		for (Iterator<Map.Entry<String, JsonNode>> it = d.path("files").fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> f = it.next();
			files.put(Integer.decode(f.getKey()), f.getValue().asText().getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	public static void register(BmcStandIn bmc) {
		FileTransfer f = new FileTransfer(bmc);
		bmc.registerSub(NETFN_OEM, CMD_FILE, 0x01, r -> need(r, ADMIN, f::reserve));
		bmc.registerSub(NETFN_OEM, CMD_FILE, 0x02, r -> need(r, ADMIN, () -> f.start(r.data)));
		bmc.registerSub(NETFN_OEM, CMD_FILE, 0x03, r -> need(r, ADMIN, () -> f.chunk(r.data)));
		bmc.registerSub(NETFN_OEM, CMD_FILE, 0x04, r -> need(r, ADMIN, () -> f.apply(r.data)));
		bmc.registerSub(NETFN_OEM, CMD_FILE, 0x05, r -> need(r, OPERATOR, () -> f.prepare(r.data)));
		bmc.registerSub(NETFN_OEM, CMD_FILE, 0x06, r -> need(r, OPERATOR, () -> f.ready(r.data)));
		bmc.registerSub(NETFN_OEM, CMD_FILE, 0x07, r -> need(r, OPERATOR, () -> f.read(r.data)));
		bmc.registerSub(NETFN_OEM, CMD_FILE, 0x08, r -> need(r, OPERATOR, () -> f.done(r.data)));
		bmc.registerSub(NETFN_OEM, CMD_FILE, 0x32, r -> need(r, OPERATOR, () -> f.diagnostic(r.data)));
		if (f.x7Config == null)
			return;
		bmc.register(NETFN_OEM, 0x28, r -> ok());
		bmc.register(NETFN_OEM, 0x60, r -> need(r, ADMIN, f::x7Backup));
		bmc.register(NETFN_OEM, 0x61, r -> need(r, ADMIN, () -> r.data.length < 10 ? cc(CC_LENGTH) : f.x7Read(r.data)));
		bmc.register(NETFN_OEM, 0x62, r -> need(r, ADMIN, () -> f.x7Done(r.data, false)));
		bmc.register(NETFN_OEM, 0x63, r -> need(r, ADMIN, () -> f.x7Restore(r.data)));
		bmc.register(NETFN_OEM, 0x64, r -> need(r, ADMIN, () -> r.data.length < 6 ? cc(CC_LENGTH)
				: f.chunk(BmcStandIn.concat(new byte[1], r.data))));
		bmc.register(NETFN_OEM, 0x65, r -> need(r, ADMIN, () -> f.x7Done(r.data, true)));
	}

	// ------------------------------------------------------------------ upload

	synchronized byte[] reserve() {
		return id(new Transfer(true, new byte[0]));
	}

	synchronized byte[] start(byte[] req) {
		if (req.length < 7)
			return cc(CC_LENGTH);
		Transfer t = transfer(req, true);
		if (t == null)
			return cc(CC_RESERVATION);
		int size = le32(req, 3);
		if (size < 0 || size > 16 << 20)
			return cc(CC_PARAM_OUT_OF_RANGE);
		t.data = new byte[size];
		return ok();
	}

	synchronized byte[] chunk(byte[] req) {
		if (req.length < 7)
			return cc(CC_LENGTH);
		Transfer t = transfer(req, true);
		if (t == null)
			return cc(CC_RESERVATION);
		int offset = le32(req, 3), n = req.length - 7;
		if (offset < 0 || offset + n > t.data.length)
			return cc(CC_PARAM_OUT_OF_RANGE);
		System.arraycopy(req, 7, t.data, offset, n);
		return ok();
	}

	synchronized byte[] apply(byte[] req) {
		if (req.length < 4)
			return cc(CC_LENGTH);
		Transfer t = transfer(req, true);
		if (t == null)
			return cc(CC_RESERVATION);
		int selector = req[3] & 0xFF;
		if (!files.containsKey(selector) || selector == FILE_DIAG)
			return cc(CC_PARAM_OUT_OF_RANGE);
		files.put(selector, t.data);
		transfers.remove(le16(req, 1));
		return ok();
	}

	// ------------------------------------------------------------------ download

	synchronized byte[] prepare(byte[] req) {
		if (req.length < 2)
			return cc(CC_LENGTH);
		int selector = req[1] & 0xFF;
		byte[] content = selector == FILE_MEL ? melText() : files.get(selector);
		if (content == null)
			return cc(CC_NOT_PRESENT);
		return id(new Transfer(false, content.clone()));
	}

	synchronized byte[] ready(byte[] req) {
		if (req.length < 3)
			return cc(CC_LENGTH);
		Transfer t = transfer(req, false);
		if (t == null)
			return cc(CC_RESERVATION);
		byte[] r = new byte[5];
		putLe32(r, 1, t.data.length);
		return ok(r);
	}

	synchronized byte[] read(byte[] req) {
		if (req.length < 9)
			return cc(CC_LENGTH);
		Transfer t = transfer(req, false);
		if (t == null)
			return cc(CC_RESERVATION);
		int offset = le32(req, 3), n = Math.min(le16(req, 7), t.data.length - offset);
		if (offset < 0 || n <= 0)
			return cc(CC_PARAM_OUT_OF_RANGE);
		return ok(Arrays.copyOfRange(t.data, offset, offset + n));
	}

	synchronized byte[] done(byte[] req) {
		if (req.length < 3)
			return cc(CC_LENGTH);
		if (transfer(req, false) == null)
			return cc(CC_RESERVATION);
		transfers.remove(le16(req, 1));
		return ok();
	}

	private byte[] id(Transfer t) {
		int id = nextId;
		nextId = nextId % 0xFFFF + 1;
		transfers.put(id, t);
		return ok((byte) id, (byte) (id >> 8));
	}

	private Transfer transfer(byte[] req, boolean upload) {
		Transfer t = transfers.get(le16(req, 1));
		return t != null && t.upload == upload ? t : null;
	}

	/** The maintenance event log as the BMC writes it: "time user:message:severity:n source:interface". */
	private byte[] melText() {
		StringBuilder sb = new StringBuilder();
		int n = 1;
		for (JsonNode e : mel)
			sb.append(MEL_TIME.format(Instant.parse(e.path("time").asText()))).append(' ')
					.append(e.path("user").asText()).append(':').append(e.path("message").asText()).append(':')
					.append(e.path("severity").asText("OK")).append(':').append(n++).append(' ')
					.append(e.path("source").asText()).append(':').append(e.path("interface").asText()).append('\n');
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	// ------------------------------------------------------------------ X7 configuration backup and restore

	synchronized byte[] x7Backup() {
		Transfer t = new Transfer(false, x7Config.clone());
		byte[] r = BmcStandIn.concat(id(t), new byte[12]);
		putLe32(r, 3, t.data.length);
		putLe32(r, 7, crc(t.data));
		putLe32(r, 11, 950);
		return r;
	}

	synchronized byte[] x7Read(byte[] req) {
		Transfer t = transfers.get(le16(req, 0));
		int offset = le32(req, 2), n = le32(req, 6);
		if (t == null || t.upload)
			return cc(CC_RESERVATION);
		if (offset < 0 || n < 0 || offset + n > t.data.length)
			return cc(CC_PARAM_OUT_OF_RANGE);
		return ok(Arrays.copyOfRange(t.data, offset, offset + n));
	}

	synchronized byte[] x7Restore(byte[] req) {
		if (req.length < 8)
			return cc(CC_LENGTH);
		int size = le32(req, 0);
		if (size < 0 || size > 1 << 20)
			return cc(CC_PARAM_OUT_OF_RANGE);
		Transfer t = new Transfer(true, new byte[size]);
		t.crc = le32(req, 4);
		byte[] r = BmcStandIn.concat(id(t), new byte[4]);
		putLe32(r, 3, 950);
		return r;
	}

	synchronized byte[] x7Done(byte[] req, boolean upload) {
		if (req.length < (upload ? 4 : 2))
			return cc(CC_LENGTH);
		Transfer t = transfers.get(le16(req, 0));
		if (t == null || t.upload != upload)
			return cc(CC_RESERVATION);
		transfers.remove(le16(req, 0));
		if (upload && crc(t.data) != t.crc)
			return cc(0x82);
		if (upload)
			x7Config = t.data;
		return ok();
	}

	private static int crc(byte[] b) {
		CRC32 c = new CRC32();
		c.update(b);
		return (int) c.getValue();
	}

	// ------------------------------------------------------------------ diagnostics

	synchronized byte[] diagnostic(byte[] req) {
		if (req.length < 2)
			return cc(CC_LENGTH);
		if (req[1] == 0x01) {
			if (req.length < 3 || req[2] != 0)
				return cc(CC_INVALID_DATA);
			diagRunning = true;
			diagCase = 0;
			diagProgress = 0;
			return ok();
		}
		if (req[1] != 0x00)
			return cc(CC_INVALID_DATA);
		if (diagRunning && bmc.device().powerOn())
			runDiagnostic();
		byte[] s = new byte[29];
		JsonNode sensors = bmc.data().path("sensors");
		s[0] = 1;
		s[1] = (byte) sensors.size();
		s[2] = (byte) diagCase;
		s[3] = (byte) (diagTime == null ? 0 : DIAG_ACTION);
		s[4] = (byte) (diagTime == null ? 0 : DIAG_ITEM_SENSOR);
		byte[] name = "Sensor".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(name, 0, s, 5, name.length);
		s[21] = (byte) diagProgress;
		if (diagTime != null) {
			int[] t = {diagTime.getYear() / 100, diagTime.getYear() % 100, diagTime.getMonthValue(), diagTime.getDayOfMonth(),
					diagTime.getHour(), diagTime.getMinute(), diagTime.getSecond()};
			for (int i = 0; i < 7; i++)
				s[22 + i] = (byte) t[i];
		}
		return ok(s);
	}

	/** Checks every sensor against its critical thresholds and keeps the result as file 04h. */
	private void runDiagnostic() {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode result = mapper.createObjectNode();
		diagTime = ZonedDateTime.now(ZoneOffset.UTC);
		result.put("Time", diagTime.toInstant().toString());
		ArrayNode items = result.putArray("Items");
		int failed = 0;
		for (JsonNode s : bmc.data().path("sensors")) {
			ObjectNode item = items.addObject();
			item.put("Item", "Sensor");
			item.put("Name", s.path("name").asText());
			JsonNode v = s.get("value"), t = s.path("thresholds");
			boolean fail = false;
			if (v != null) {
				item.set("Value", v);
				double reading = v.asDouble();
				fail = t.path(1).isNumber() && reading <= t.path(1).asDouble() || t.path(4).isNumber() && reading >= t.path(4).asDouble();
			}
			item.put("Result", fail ? "Fail" : "Pass");
			failed += fail ? 1 : 0;
		}
		result.put("Result", failed == 0 ? "Pass" : "Fail");
		files.put(FILE_DIAG, result.toString().getBytes(StandardCharsets.UTF_8));
		diagRunning = false;
		diagCase = DIAG_IDLE;
		diagProgress = 100;
	}
}

/*
 * Part of the BMC stand-in (see BmcStandIn): NOT part of the product. The devices on a BMC's private I2C bus
 * and the midplane FRU, played plainly from the "i2c" and "midplane" sections of the data file:
 *  - Master Write-Read (App 52h: bus, slave, read count, write bytes) to
 *    - PMBus power supplies: each command code is a register; READ_VIN 88h .. READ_PIN 97h are the data file's
 *      values in PMBus linear format (READ_VOUT in the VOUT_MODE 20h format), STATUS_BYTE/WORD 78h/79h and the
 *      other status registers from "statusWord"/"status", PMBUS_REVISION 98h, and any "registers" given raw;
 *    - each supply's FRU EEPROM and the battery backup (BBP) modules' FRU EEPROMs: a 256-byte FRU image with a
 *      16-byte internal use area (temperature 09h, fans 0Ah/0Bh, status 0Ch) and, on a BBP, the battery
 *      registers at E0h..F3h;
 *    - a TwinPro backplane MCU: registers on slave 80h (node ID, presence, names, P/N and S/N, signature FDh)
 *      and the 64-byte node records on slave 82h;
 *    a write (read count 0) stores its bytes at the register the first byte names, a read returns the register's
 *    bytes; a slave that is not there does not acknowledge (83h);
 *  - OEM 30h 70h 62h: the BBP shutdown timeout (00h get: enabled, seconds LSB first; 01h en [t t]: set);
 *  - OEM 30h 70h 90h: the midplane FRU EEPROM (04h hi lo n: read, 05h hi lo data: write): the 92-byte system
 *    info structure at 0000h and the chassis FRU at 0100h.
 * Data file:
 *  i2c       bus; psus [{address, voutMode, vin, iin, vout, iout, temperature1, temperature2, fan1, fan2,
 *            pout, pin, pmbusRevision, statusWord, status {code: value}, registers {code: hex bytes},
 *            fru {address, status, temperature, fan1, fan2 (raw), manufacturer, name, partNumber, version,
 *            serial}}]; bbps [{address, status, packTemperature, firmware, manufacturer, name, partNumber,
 *            version, serial, remaining (%), voltage (mV), current (10 mA), batteryStatus, cycleCount,
 *            dischargeResponse, dischargeCommand, boardTemperature, watts}]; bbpShutdown {enabled, seconds};
 *            twinPro {signature, configId, nodeId, present, psOn, p12v, systemName, systemPN, systemSN,
 *            chassisPN, chassisSN, backplanePN, backplaneSN, bpnId, bpnRevision, chassisLocation, bpLocation,
 *            mcuVersion, nodes [{pn, sn, ip, power (W), current (0.1 A), cpu1, cpu2, system (C)}]}
 *  midplane  model, serial, sgpio, zone, fru {chassis, product} (as BmcDevice's fru)
 * Changes stay in memory.
 */
package stub.bmc;

import static stub.bmc.BmcStandIn.CC_INVALID_DATA;
import static stub.bmc.BmcStandIn.CC_LENGTH;
import static stub.bmc.BmcStandIn.CC_PARAM_OUT_OF_RANGE;
import static stub.bmc.BmcStandIn.cc;
import static stub.bmc.BmcStandIn.hex;
import static stub.bmc.BmcStandIn.ok;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class I2cHandler {

	/** the completion code of a Master Write-Read whose slave does not acknowledge */
	static final int CC_NAK = 0x83;

	/** A slave on the bus: a write stores, a read answers count bytes of register reg. */
	interface Slave {
		byte[] read(int reg, int count);

		void write(int reg, byte[] data);
	}

	/** An EEPROM or MCU register file: the register is the byte offset. */
	static final class Memory implements Slave {
		final byte[] bytes;

		Memory(byte[] bytes) {
			this.bytes = bytes;
		}

		public byte[] read(int reg, int count) {
			byte[] r = new byte[count];
			for (int i = 0; i < count; i++)
				r[i] = bytes[(reg + i) % bytes.length];
			return r;
		}

		public void write(int reg, byte[] data) {
			for (int i = 0; i < data.length; i++)
				bytes[(reg + i) % bytes.length] = data[i];
		}
	}

	/** A PMBus device: one value per command code; a code it doesn't have is not acknowledged. */
	static final class PmbusDevice implements Slave {
		final Map<Integer, byte[]> registers = new HashMap<>();

		public byte[] read(int reg, int count) {
			byte[] v = registers.get(reg);
			return v == null ? null : Arrays.copyOf(v, count);
		}

		public void write(int reg, byte[] data) {
			registers.put(reg, data);
		}
	}

	private final Map<Integer, Slave> slaves = new HashMap<>();
	private final ObjectNode shutdown;
	private final byte[] midplane;

	private I2cHandler(JsonNode i2c, JsonNode mid) {
		int bus = i2c.path("bus").asInt(7);
		for (JsonNode p : i2c.path("psus")) {
			slaves.put(key(bus, p.path("address")), psu(p));
			JsonNode f = p.path("fru");
			byte[] internal = {(byte) f.path("temperature").asInt(), (byte) f.path("fan1").asInt(),
					(byte) f.path("fan2").asInt(), (byte) hexInt(f.path("status"))};
			slaves.put(key(bus, f.path("address")), new Memory(fruEeprom(internal, f)));
		}
		for (JsonNode b : i2c.path("bbps"))
			slaves.put(key(bus, b.path("address")), new Memory(bbp(b)));
		if (i2c.has("twinPro"))
			twinPro(bus, i2c.path("twinPro"));
		shutdown = i2c.path("bbpShutdown") instanceof ObjectNode ? (ObjectNode) i2c.path("bbpShutdown") : null;
		midplane = mid.isMissingNode() ? null : midplane(mid);
	}

	/** Plug-in entry named in the data file's "plugins". */
	public static void register(BmcStandIn bmc) {
		I2cHandler h = new I2cHandler(bmc.data().path("i2c"), bmc.data().path("midplane"));
		bmc.register(BmcDevice.NETFN_APP, 0x52, h::masterWriteRead);
		bmc.registerSub(0x30, 0x70, 0x62, h::bbpShutdown);
		bmc.registerSub(0x30, 0x70, 0x90, h::midplaneFru);
	}

	// ---------------------------------------------------------------- requests

	/** App 52h: bus, slave address, read count, then the bytes written (the register first). */
	synchronized byte[] masterWriteRead(BmcStandIn.Request r) {
		if (r.data.length < 4)
			return cc(r.data.length < 3 ? CC_LENGTH : CC_INVALID_DATA);
		Slave s = slaves.get(((r.data[0] & 0xFF) << 8) | (r.data[1] & 0xFF));
		if (s == null)
			return cc(CC_NAK);
		int count = r.data[2] & 0xFF, reg = r.data[3] & 0xFF;
		if (count == 0) {
			s.write(reg, Arrays.copyOfRange(r.data, 4, r.data.length));
			return ok();
		}
		byte[] v = s.read(reg, count);
		return v == null ? cc(CC_NAK) : ok(v);
	}

	/** 30h 70h 62h: 00h reads enabled and the seconds (LSB first), 01h sets them (the seconds are optional). */
	synchronized byte[] bbpShutdown(BmcStandIn.Request r) {
		if (shutdown == null || r.data.length < 2)
			return null;
		if (r.data[1] == 0x00) {
			int t = shutdown.path("seconds").asInt();
			return ok((byte) (shutdown.path("enabled").asBoolean() ? 1 : 0), (byte) t, (byte) (t >> 8));
		}
		if (r.data[1] != 0x01 || r.data.length < 3)
			return cc(CC_INVALID_DATA);
		shutdown.put("enabled", r.data[2] != 0);
		if (r.data.length >= 5)
			shutdown.put("seconds", BmcStandIn.le16(r.data, 3));
		return ok();
	}

	/** 30h 70h 90h: 04h hi lo n reads n bytes at hi:lo, 05h hi lo data writes them. */
	synchronized byte[] midplaneFru(BmcStandIn.Request r) {
		if (midplane == null || r.data.length < 4)
			return null;
		int offset = ((r.data[2] & 0xFF) << 8) | (r.data[3] & 0xFF);
		if (r.data[1] == 0x04 && r.data.length == 5) {
			int n = r.data[4] & 0xFF;
			return offset + n > midplane.length ? cc(CC_PARAM_OUT_OF_RANGE)
					: ok(Arrays.copyOfRange(midplane, offset, offset + n));
		}
		if (r.data[1] != 0x05)
			return cc(CC_INVALID_DATA);
		if (offset + r.data.length - 4 > midplane.length)
			return cc(CC_PARAM_OUT_OF_RANGE);
		System.arraycopy(r.data, 4, midplane, offset, r.data.length - 4);
		return ok();
	}

	// ---------------------------------------------------------------- devices

	private static PmbusDevice psu(JsonNode p) {
		PmbusDevice d = new PmbusDevice();
		int mode = p.path("voutMode").asInt(0x17);
		d.registers.put(0x20, new byte[] {(byte) mode});
		int word = p.path("statusWord").asInt();
		d.registers.put(0x78, new byte[] {(byte) word});
		d.registers.put(0x79, new byte[] {(byte) word, (byte) (word >> 8)});
		for (int code : new int[] {0x7A, 0x7B, 0x7C, 0x7D, 0x7E, 0x80, 0x81, 0x82})
			d.registers.put(code, new byte[] {(byte) p.path("status").path(String.format("%02X", code)).asInt()});
		String[] names = {"vin", "iin", null, "vout", "iout", "temperature1", "temperature2", null, "fan1", "fan2",
				null, null, null, null, "pout", "pin"};
		for (int i = 0; i < names.length; i++)
			if (names[i] != null)
				d.registers.put(0x88 + i, i == 3 ? linear16(p.path("vout").asDouble(), mode)
						: linear11(p.path(names[i]).asDouble()));
		d.registers.put(0x98, new byte[] {(byte) hexInt(p.path("pmbusRevision"))});
		for (Iterator<Map.Entry<String, JsonNode>> it = p.path("registers").fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> e = it.next();
			d.registers.put(Integer.parseInt(e.getKey(), 16), hex(e.getValue().asText()));
		}
		return d;
	}

	/** PMBus linear: 5-bit exponent N and 11-bit mantissa Y, value = Y * 2^N, LSB first. */
	static byte[] linear11(double v) {
		int n = -16;
		while (n < 15 && Math.abs(Math.round(v / Math.pow(2, n))) > 1023)
			n++;
		int w = (n & 0x1F) << 11 | (int) Math.round(v / Math.pow(2, n)) & 0x7FF;
		return new byte[] {(byte) w, (byte) (w >> 8)};
	}

	/** READ_VOUT: a 16-bit mantissa with the exponent of VOUT_MODE (bits 4:0, two's complement). */
	static byte[] linear16(double v, int mode) {
		int e = (mode & 0x10) != 0 ? (mode & 0x1F) - 32 : mode & 0x1F;
		int w = (int) Math.round(v / Math.pow(2, e));
		return new byte[] {(byte) w, (byte) (w >> 8)};
	}

	/** A 256-byte FRU EEPROM: common header, internal use area at 08h (its data from 09h), product area at 18h. */
	private static byte[] fruEeprom(byte[] internal, JsonNode product) {
		byte[] image = new byte[256];
		image[0] = 0x01;
		image[1] = 0x01;
		image[4] = 0x03;
		image[7] = BmcDevice.checksum(image, 0, 7);
		image[8] = 0x01;
		System.arraycopy(internal, 0, image, 9, internal.length);
		byte[] area = BmcDevice.area(new byte[] {0x00}, product,
				"manufacturer", "name", "partNumber", "version", "serial", "assetTag", "fruFileId");
		System.arraycopy(area, 0, image, 24, area.length);
		return image;
	}

	/** A BBP module's EEPROM: its FRU, then the battery registers E0h..F3h. */
	private static byte[] bbp(JsonNode b) {
		byte[] internal = new byte[15];
		internal[0] = (byte) b.path("packTemperature").asInt();
		internal[3] = (byte) hexInt(b.path("status"));
		internal[13] = (byte) hexInt(b.path("firmware"));
		byte[] image = fruEeprom(internal, b);
		image[224] = (byte) b.path("remaining").asInt();
		BmcStandIn.putLe16(image, 225, b.path("voltage").asInt());
		BmcStandIn.putLe16(image, 227, b.path("current").asInt());
		BmcStandIn.putLe16(image, 229, hexInt(b.path("batteryStatus")));
		BmcStandIn.putLe16(image, 231, b.path("cycleCount").asInt());
		image[233] = (byte) hexInt(b.path("dischargeResponse"));
		image[234] = (byte) hexInt(b.path("dischargeCommand"));
		image[239] = (byte) b.path("boardTemperature").asInt();
		BmcStandIn.putLe16(image, 242, b.path("watts").asInt());
		return image;
	}

	/** The TwinPro MCU: slave 80h (chassis registers) and 82h (a 64-byte record per node). */
	private void twinPro(int bus, JsonNode t) {
		byte[] r = new byte[256];
		Arrays.fill(r, (byte) 0xFF);
		r[0x00] = (byte) t.path("nodeId").asInt();
		BmcStandIn.putLe16(r, 0x01, t.path("present").asInt());
		BmcStandIn.putLe32(r, 0x11, t.path("psOn").asInt());
		r[0x21] = (byte) t.path("p12v").asInt();
		text(r, 0x29, t.path("systemName"), 20);
		String[] fields = {"systemPN", "systemSN", "chassisPN", "chassisSN", "backplanePN", "backplaneSN"};
		for (int i = 0; i < fields.length; i++)
			text(r, 0x41 + 0x20 * i, t.path(fields[i]), 24);
		r[0x7A] = (byte) t.path("bpnId").asInt();
		put(r, 0x7B, hex(t.path("bpnRevision").asText()));
		put(r, 0xBB, hex(t.path("chassisLocation").asText()));
		r[0xFB] = (byte) hexInt(t.path("bpLocation"));
		r[0xFC] = (byte) hexInt(t.path("configId"));
		r[0xFD] = (byte) hexInt(t.path("signature"));
		put(r, 0xFE, hex(t.path("mcuVersion").asText()));
		slaves.put(key(bus, 0x80), new Memory(r));
		byte[] n = new byte[256];
		Arrays.fill(n, (byte) 0xFF);
		int at = 0;
		for (JsonNode node : t.path("nodes")) {
			text(n, at, node.path("pn"), 24);
			text(n, at + 24, node.path("sn"), 24);
			String[] ip = node.path("ip").asText("0.0.0.0").split("\\.");
			for (int i = 0; i < 4; i++)
				n[at + 48 + i] = (byte) Integer.parseInt(ip[i]);
			BmcStandIn.putLe16(n, at + 52, node.path("power").asInt());
			BmcStandIn.putLe16(n, at + 54, node.path("current").asInt());
			n[at + 56] = (byte) node.path("cpu1").asInt();
			n[at + 57] = (byte) node.path("cpu2").asInt();
			n[at + 58] = (byte) node.path("system").asInt();
			at += 64;
		}
		slaves.put(key(bus, 0x82), new Memory(n));
	}

	/** The midplane EEPROM: the system info structure at 0000h (signature A6h, length 5Ch, checksum), the chassis FRU at 0100h. */
	private static byte[] midplane(JsonNode m) {
		byte[] e = new byte[0x280];
		e[0] = (byte) 0xA6;
		e[4] = 0x5C;
		text(e, 5, m.path("model"), 21);
		text(e, 26, m.path("serial"), 32);
		e[58] = (byte) m.path("sgpio").asInt();
		e[59] = (byte) m.path("zone").asInt();
		e[91] = BmcDevice.checksum(e, 0, 91);
		ObjectNode fru = ((ObjectNode) m.path("fru")).deepCopy();
		fru.put("size", 384);
		put(e, 0x100, BmcDevice.fruImage(fru));
		return e;
	}

	// ---------------------------------------------------------------- helpers

	private static int key(int bus, JsonNode address) {
		return key(bus, hexInt(address));
	}

	private static int key(int bus, int slave) {
		return (bus & 0xFF) << 8 | (slave & 0xFF);
	}

	/** A number, or hex digits in a string ("A0"). */
	private static int hexInt(JsonNode v) {
		return v.isTextual() ? Integer.parseInt(v.asText(), 16) : v.asInt();
	}

	/** Text padded with NULs to its field. */
	private static void text(byte[] b, int at, JsonNode v, int length) {
		put(b, at, Arrays.copyOf(v.asText("").getBytes(StandardCharsets.ISO_8859_1), length));
	}

	private static void put(byte[] b, int at, byte[] v) {
		System.arraycopy(v, 0, b, at, v.length);
	}
}

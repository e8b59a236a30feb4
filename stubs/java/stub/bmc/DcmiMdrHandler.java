/*
 * Part of the BMC stand-in (see BmcStandIn): NOT part of the product. A plug-in ("plugins" in the data file)
 * that answers the group-extension commands of netFn 2Ch of a plain BMC:
 *  - DCMI 1.5 (group DCh): Get DCMI Capabilities Info (01h, parameters 1-5; BmcStandIn also answers it
 *    outside a session), Get Power Reading (02h), Get/Set/Activate Power Limit (03h-05h) and Get/Set
 *    Management Controller ID String (09h/0Ah), from the data file's "dcmi" key; a set reads back;
 *  - MDR (group 04h, region 01h = SMBIOS table): Region Status (20h) and Region Read (22h) over the SMBIOS
 *    table that the data file's "smbios" key lists (types 0, 1, 2, 4, 9 and 17, built here into SMBIOS
 *    structures behind a 3.0 entry point), and the cable EEPROM read (37h) from "cableId".
 */
package stub.bmc;

import static stub.bmc.BmcStandIn.CC_LENGTH;
import static stub.bmc.BmcStandIn.CC_PARAM_OUT_OF_RANGE;
import static stub.bmc.BmcStandIn.cc;
import static stub.bmc.BmcStandIn.concat;
import static stub.bmc.BmcStandIn.ok;
import static stub.bmc.BmcStandIn.putLe16;
import static stub.bmc.BmcStandIn.putLe32;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DcmiMdrHandler {

	static final int NETFN_GROUP = 0x2C, DCMI = 0xDC, MDR = 0x04;

	private final BmcStandIn bmc;
	private final JsonNode dcmi;
	private byte[] mcId;
	/** exception action, limit (W), correction time (ms), sampling period (s); null until set */
	private int[] limit;
	private boolean limitActive;
	private final byte[] smbios;

	DcmiMdrHandler(BmcStandIn bmc) {
		this.bmc = bmc;
		dcmi = bmc.data().path("dcmi");
		mcId = Arrays.copyOf(dcmi.path("mcId").asText("").getBytes(StandardCharsets.US_ASCII), 64);
		JsonNode l = dcmi.path("powerLimit");
		if (!l.isMissingNode())
			limit = new int[] {l.path("action").asInt(), l.path("limit").asInt(), l.path("correction").asInt(), l.path("period").asInt()};
		limitActive = l.path("active").asBoolean(false);
		smbios = smbiosTable(bmc.data().path("smbios"));
	}

	public static void register(BmcStandIn bmc) {
		DcmiMdrHandler h = new DcmiMdrHandler(bmc);
		bmc.register(NETFN_GROUP, 0x01, h::capabilities);
		bmc.register(NETFN_GROUP, 0x02, h::powerReading);
		bmc.register(NETFN_GROUP, 0x03, h::getLimit);
		bmc.register(NETFN_GROUP, 0x04, h::setLimit);
		bmc.register(NETFN_GROUP, 0x05, h::activate);
		bmc.register(NETFN_GROUP, 0x09, h::getMcId);
		bmc.register(NETFN_GROUP, 0x0A, h::setMcId);
		bmc.register(NETFN_GROUP, 0x20, h::regionStatus);
		bmc.register(NETFN_GROUP, 0x22, h::regionRead);
		bmc.register(NETFN_GROUP, 0x37, h::cableId);
	}

	private static boolean group(BmcStandIn.Request r, int id, int length) {
		return r.data.length >= length && (r.data[0] & 0xFF) == id;
	}

	// ------------------------------------------------------------------ DCMI

	private byte[] capabilities(BmcStandIn.Request r) {
		if (!group(r, DCMI, 2))
			return null;
		byte[] head = {(byte) DCMI, 0x01, 0x05, 0x02};
		switch (r.data[1]) {
		case 1: // temperature monitor, chassis power, SEL, identification; power management; VLAN, SOL, primary LAN
			return ok(concat(head, new byte[] {0x0F, 0x01, 0x38}));
		case 2: // SEL rollover and entries; asset tag and GUID; inlet, processor and baseboard temperatures
			return ok(concat(head, new byte[] {(byte) 0x82, 0x00, 0x05, 0x07}));
		case 3: // power management controller: slave address and channel
			return ok(concat(head, new byte[] {0x40, 0x00}));
		case 4: // primary LAN channel, no secondary LAN, no serial
			return ok(concat(head, new byte[] {(byte) bmc.device().channel(), (byte) 0xFF, (byte) 0xFF}));
		case 5: // enhanced power statistics: rolling average periods of 5 s, 1 min and 1 h
			return ok(concat(head, new byte[] {3, 0x05, 0x41, (byte) 0x81}));
		default:
			return cc(CC_PARAM_OUT_OF_RANGE);
		}
	}

	private byte[] powerReading(BmcStandIn.Request r) {
		if (!group(r, DCMI, 4))
			return null;
		JsonNode p = dcmi.path("power");
		int current = p.path("current").asInt(180);
		if (limitActive && limit != null && limit[1] > 0)
			current = Math.min(current, limit[1]);
		byte[] d = new byte[18];
		d[0] = (byte) DCMI;
		putLe16(d, 1, current);
		putLe16(d, 3, p.path("minimum").asInt(120));
		putLe16(d, 5, p.path("maximum").asInt(260));
		putLe16(d, 7, p.path("average").asInt(175));
		putLe32(d, 9, (int) (System.currentTimeMillis() / 1000));
		putLe32(d, 13, p.path("period").asInt(1000));
		d[17] = (byte) (limitActive ? 0x40 : 0x00);
		return ok(d);
	}

	private byte[] getLimit(BmcStandIn.Request r) {
		if (!group(r, DCMI, 3))
			return null;
		if (limit == null)
			return cc(0x80); // no power limit set
		byte[] d = new byte[14];
		d[0] = (byte) DCMI;
		d[3] = (byte) limit[0];
		putLe16(d, 4, limit[1]);
		putLe32(d, 6, limit[2]);
		putLe16(d, 12, limit[3]);
		return limitActive ? ok(d) : concat(new byte[] {(byte) 0x80}, d);
	}

	private byte[] setLimit(BmcStandIn.Request r) {
		if (!group(r, DCMI, 15))
			return r.data.length > 0 && (r.data[0] & 0xFF) == DCMI ? cc(CC_LENGTH) : null;
		if (r.privilege() < BmcDevice.OPERATOR)
			return cc(BmcStandIn.CC_PRIVILEGE);
		int action = r.data[4] & 0xFF;
		if (action != 0x00 && action != 0x01 && action != 0x11)
			return cc(0x84);
		limit = new int[] {action, BmcStandIn.le16(r.data, 5), BmcStandIn.le32(r.data, 7), BmcStandIn.le16(r.data, 13)};
		return ok((byte) DCMI);
	}

	private byte[] activate(BmcStandIn.Request r) {
		if (!group(r, DCMI, 2))
			return null;
		if (r.privilege() < BmcDevice.OPERATOR)
			return cc(BmcStandIn.CC_PRIVILEGE);
		limitActive = r.data[1] != 0;
		return ok((byte) DCMI);
	}

	private byte[] getMcId(BmcStandIn.Request r) {
		if (!group(r, DCMI, 3))
			return null;
		int offset = r.data[1] & 0xFF, count = r.data[2] & 0xFF;
		if (count > 16 || offset + count > mcId.length)
			return cc(CC_PARAM_OUT_OF_RANGE);
		int length = 0;
		while (length < mcId.length && mcId[length] != 0)
			length++;
		return ok(concat(new byte[] {(byte) DCMI, (byte) length}, Arrays.copyOfRange(mcId, offset, offset + count)));
	}

	private byte[] setMcId(BmcStandIn.Request r) {
		if (!group(r, DCMI, 3))
			return null;
		if (r.privilege() < BmcDevice.ADMIN)
			return cc(BmcStandIn.CC_PRIVILEGE);
		int offset = r.data[1] & 0xFF, count = r.data[2] & 0xFF;
		if (count > 16 || offset + count > mcId.length || r.data.length < 3 + count)
			return cc(CC_PARAM_OUT_OF_RANGE);
		System.arraycopy(r.data, 3, mcId, offset, count);
		return ok((byte) DCMI, (byte) (offset + count - 1));
	}

	// ------------------------------------------------------------------ MDR

	private byte[] regionStatus(BmcStandIn.Request r) {
		if (!group(r, MDR, 2))
			return null;
		if (r.data[1] != 0x01 || smbios.length == 0)
			return cc(CC_PARAM_OUT_OF_RANGE);
		int sum = 0;
		for (byte b : smbios)
			sum += b & 0xFF;
		byte[] d = new byte[12];
		d[0] = MDR;
		d[1] = 0x01; // MDR version
		d[2] = 0x01; // SMBIOS table
		d[3] = 0x01; // valid
		d[4] = 0x01; // update count
		d[5] = 0x00; // unlocked
		putLe16(d, 6, 0xFFFF);
		putLe16(d, 8, smbios.length);
		d[10] = (byte) -sum;
		return ok(Arrays.copyOf(d, 11));
	}

	private byte[] regionRead(BmcStandIn.Request r) {
		if (!group(r, MDR, 5))
			return null;
		if (r.data[1] != 0x01 || smbios.length == 0)
			return cc(CC_PARAM_OUT_OF_RANGE);
		int length = r.data[2] & 0xFF, offset = BmcStandIn.le16(r.data, 3);
		if (offset > smbios.length)
			return cc(CC_PARAM_OUT_OF_RANGE);
		int n = Math.min(length, smbios.length - offset);
		return ok(concat(new byte[] {MDR, (byte) n, 0x01}, Arrays.copyOfRange(smbios, offset, offset + n)));
	}

	private byte[] cableId(BmcStandIn.Request r) {
		if (!group(r, MDR, 4))
			return null;
		int slot = BmcStandIn.le16(r.data, 1), port = r.data[3] & 0xFF;
		for (JsonNode c : bmc.data().path("cableId"))
			if (c.path("slot").asInt() == slot && c.path("port").asInt() == port) {
				byte[] eeprom = concat(c.path("id").asText().getBytes(StandardCharsets.US_ASCII), new byte[1]);
				return ok(concat(new byte[] {MDR, (byte) eeprom.length}, eeprom));
			}
		return ok((byte) MDR, (byte) 0, (byte) 0); // no cable at this port: nothing read
	}

	/** An SMBIOS 3.0 entry point followed by the structures the data file lists. */
	static byte[] smbiosTable(JsonNode list) {
		if (!list.isArray() || list.size() == 0)
			return new byte[0];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int handle = 0;
		for (JsonNode s : list)
			out.writeBytes(structure(s, handle++));
		out.writeBytes(new byte[] {127, 4, (byte) handle, (byte) (handle >> 8), 0, 0});
		byte[] table = out.toByteArray();
		byte[] ep = new byte[24];
		System.arraycopy("_SM3_".getBytes(StandardCharsets.US_ASCII), 0, ep, 0, 5);
		ep[6] = 24;
		ep[7] = 3;
		ep[8] = 2;
		ep[10] = 1;
		putLe32(ep, 12, table.length);
		putLe32(ep, 16, 24);
		int sum = 0;
		for (byte b : ep)
			sum += b & 0xFF;
		ep[5] = (byte) -sum;
		return concat(ep, table);
	}

	/** One structure: type, length, handle, then the formatted fields ("fields": hex) and its strings. */
	private static byte[] structure(JsonNode s, int handle) {
		byte[] fields = BmcStandIn.hex(s.path("fields").asText(""));
		byte[] head = {(byte) s.path("type").asInt(), (byte) (4 + fields.length), (byte) handle, (byte) (handle >> 8)};
		ByteArrayOutputStream strings = new ByteArrayOutputStream();
		for (JsonNode t : s.path("strings")) {
			strings.writeBytes(t.asText().getBytes(StandardCharsets.US_ASCII));
			strings.write(0);
		}
		if (strings.size() == 0)
			strings.write(0);
		strings.write(0);
		return concat(head, fields, strings.toByteArray());
	}
}

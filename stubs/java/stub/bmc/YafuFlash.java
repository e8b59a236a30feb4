/*
 * Part of the BMC stand-in (not of the product): the YAFU firmware flash commands (netFn 32h) of a
 * BMC for `ipmi flashw` and `ipmi flashr`. A BMC is not rebuilt: its flash is a buffer in memory,
 * written by the erase-and-copy command from the memory blocks the tool fills, and read back by verify;
 * at the start it holds a module header ($MODULE$, 64 bytes) for each of the data file's modules.
 * Every request and answer starts with the 12-byte YAFU header (sequence 4, command 2, data length 2
 * LE, CRC32 of the data 4 LE); an answer with FFh in byte 3 fails with the code in byte 11.
 *  10h activate flash mode -> delay (x 500 ms)       50h deactivate -> 00     51h reset (no answer)
 *  01h flash info -> size, address, erase block size, product id, ... (22 bytes)
 *  02h firmware info -> major, minor (of the data file's device firmware), aux, build, name, size, product id
 *  03h module headers -> 2 reserved, count LE16, the first header of each 8 KiB block of the flash
 *  04h status -> last status, state, mode, message (73 bytes)
 *  20h allocate [size LE32] -> address LE32     21h free [address LE32] -> 00
 *  28h erase-copy status -> status LE32, progress (100 once copied)
 *  29h verify status -> status 16h, 2 reserved, offset LE32, progress (100)
 *  31h write memory [address LE32, type, data] -> count LE16
 *  26h erase and copy [memory address, flash offset, size] -> size LE32
 *  27h verify [memory address, flash offset, size] -> 00 00 00 00, or fails with 0Bh on a mismatch
 *  40h get boot variable [name(65)] -> status, value     41h set [name(65), value] -> 00
 *  42h boot variable names -> status, names each ended by NUL
 * Outside flash mode the commands that change memory, flash or boot variables fail (code 01h); a request
 * whose CRC is wrong fails with 12h (YAFU_INVALID_CHECKSUM). Data file, key "yafu" (optional): flashSize,
 * eraseBlock, modules (names, one header per erase block), bootVars {name: value}.
 */
package stub.bmc;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

public class YafuFlash {

	static final int NETFN = 0x32, MEMORY_BASE = 0x40000000;

	private final byte[] flash;
	private final int eraseBlock;
	private final String[] version;
	private final Map<String, byte[]> bootVars = new TreeMap<>();
	private final Map<Integer, byte[]> memory = new HashMap<>();
	private boolean flashMode;
	private int nextAddress = MEMORY_BASE, copied, verifiedAt;

	YafuFlash(JsonNode yafu, String firmware) {
		version = (firmware + ".0").split("\\.");
		flash = new byte[yafu.path("flashSize").asInt(32 << 20)];
		eraseBlock = yafu.path("eraseBlock").asInt(64 << 10);
		int at = 0;
		for (JsonNode module : yafu.path("modules")) {
			System.arraycopy("$MODULE$".getBytes(StandardCharsets.US_ASCII), 0, flash, at, 8);
			BmcStandIn.putLe32(flash, at + 12, eraseBlock);
			BmcStandIn.putLe32(flash, at + 16, at);
			byte[] name = module.asText().getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(name, 0, flash, at + 24, Math.min(8, name.length));
			at += eraseBlock;
		}
		Iterator<Map.Entry<String, JsonNode>> vars = yafu.path("bootVars").fields();
		while (vars.hasNext()) {
			Map.Entry<String, JsonNode> v = vars.next();
			bootVars.put(v.getKey(), v.getValue().asText().getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	public static void register(BmcStandIn bmc) {
		YafuFlash y = new YafuFlash(bmc.data().path("yafu"), bmc.data().path("device").path("firmware").asText("1.0"));
		for (int cmd : new int[] {0x01, 0x02, 0x03, 0x04, 0x10, 0x20, 0x21, 0x26, 0x27, 0x28, 0x29, 0x31, 0x40, 0x41, 0x42, 0x50, 0x51})
			bmc.register(NETFN, cmd, y::handle);
	}

	synchronized byte[] handle(BmcStandIn.Request r) {
		byte[] d = r.data;
		if (d.length < 12)
			return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
		byte[] head = Arrays.copyOf(d, 12);
		byte[] in = Arrays.copyOfRange(d, 12, d.length);
		CRC32 crc = new CRC32();
		crc.update(in);
		if (in.length > 0 && BmcStandIn.le32(head, 8) != (int) crc.getValue())
			return fail(head, 0x12);
		if (!flashMode && "20 21 26 27 31 41".contains(String.format("%02x", r.cmd)))
			return fail(head, 0x01);
		switch (r.cmd) {
		case 0x10:
			flashMode = true;
			return answer(head, new byte[] {2});
		case 0x50:
			flashMode = false;
			memory.clear();
			return answer(head, new byte[] {0});
		case 0x51:
			flashMode = false;
			return null;
		case 0x01: {
			byte[] b = new byte[22];
			BmcStandIn.putLe32(b, 0, flash.length);
			BmcStandIn.putLe32(b, 8, eraseBlock);
			BmcStandIn.putLe16(b, 20, flash.length / eraseBlock);
			return answer(head, b);
		}
		case 0x02: {
			byte[] b = new byte[28];
			b[0] = (byte) Integer.parseInt(version[0]);
			b[1] = (byte) Integer.parseInt(version[1]);
			System.arraycopy("STANDIN".getBytes(StandardCharsets.US_ASCII), 0, b, 12, 7);
			BmcStandIn.putLe32(b, 20, flash.length);
			return answer(head, b);
		}
		case 0x03: {
			java.io.ByteArrayOutputStream headers = new java.io.ByteArrayOutputStream();
			int count = 0;
			String text = new String(flash, StandardCharsets.ISO_8859_1);
			for (int i = text.indexOf("$MODULE$"); i >= 0 && count < 16; i = text.indexOf("$MODULE$", (i / 8192 + 1) * 8192)) {
				if (i % 8192 <= 8192 - 64) {
					headers.write(flash, i, 64);
					count++;
				}
			}
			byte[] b = new byte[4];
			BmcStandIn.putLe16(b, 2, count);
			return answer(head, BmcStandIn.concat(b, headers.toByteArray()));
		}
		case 0x04:
			return answer(head, new byte[73]);
		case 0x28: {
			byte[] b = new byte[6];
			b[4] = (byte) (copied > 0 ? 100 : 0);
			return answer(head, b);
		}
		case 0x29: {
			byte[] b = new byte[10];
			b[0] = 0x16;
			BmcStandIn.putLe32(b, 4, verifiedAt);
			b[8] = 100;
			return answer(head, b);
		}
		case 0x20: {
			int size = BmcStandIn.le32(in, 0);
			if (size <= 0 || size > flash.length)
				return fail(head, 0x03);
			int address = nextAddress;
			nextAddress += size;
			memory.put(address, new byte[size]);
			return answer(head, BmcStandIn.le32Bytes(address));
		}
		case 0x21:
			return memory.remove(BmcStandIn.le32(in, 0)) == null ? fail(head, 0x04) : answer(head, new byte[] {0});
		case 0x31: {
			int address = BmcStandIn.le32(in, 0), n = in.length - 5;
			Map.Entry<Integer, byte[]> block = block(address, n);
			if (block == null)
				return fail(head, 0x04);
			System.arraycopy(in, 5, block.getValue(), address - block.getKey(), n);
			byte[] b = new byte[2];
			BmcStandIn.putLe16(b, 0, n);
			return answer(head, b);
		}
		case 0x26:
		case 0x27: {
			int address = BmcStandIn.le32(in, 0), offset = BmcStandIn.le32(in, 4), size = BmcStandIn.le32(in, 8);
			Map.Entry<Integer, byte[]> block = block(address, size);
			if (block == null || offset < 0 || offset + size > flash.length)
				return fail(head, 0x09);
			int from = address - block.getKey();
			if (r.cmd == 0x26) {
				System.arraycopy(block.getValue(), from, flash, offset, size);
				copied = size;
				return answer(head, BmcStandIn.le32Bytes(size));
			}
			verifiedAt = offset;
			boolean same = Arrays.equals(block.getValue(), from, from + size, flash, offset, offset + size);
			return same ? answer(head, new byte[4]) : fail(head, 0x0B);
		}
		case 0x40: {
			byte[] value = bootVars.get(name(in));
			return value == null ? answer(head, new byte[] {1}) : answer(head, BmcStandIn.concat(new byte[1], value));
		}
		case 0x41:
			bootVars.put(name(in), Arrays.copyOfRange(in, Math.min(65, in.length), in.length));
			return answer(head, new byte[] {0});
		default: {
			StringBuilder names = new StringBuilder();
			for (String name : bootVars.keySet())
				names.append(name).append('\0');
			return answer(head, BmcStandIn.concat(new byte[1], names.toString().getBytes(StandardCharsets.ISO_8859_1)));
		}
		}
	}

	/** The allocated memory block that holds [address, address + n), or null. */
	private Map.Entry<Integer, byte[]> block(int address, int n) {
		for (Map.Entry<Integer, byte[]> e : memory.entrySet())
			if (address >= e.getKey() && address + n <= e.getKey() + e.getValue().length && n >= 0)
				return e;
		return null;
	}

	private static String name(byte[] in) {
		int end = 0;
		while (end < in.length && end < 65 && in[end] != 0)
			end++;
		return new String(in, 0, end, StandardCharsets.ISO_8859_1);
	}

	private static byte[] answer(byte[] head, byte[] out) {
		byte[] h = head.clone();
		BmcStandIn.putLe16(h, 6, out.length);
		CRC32 crc = new CRC32();
		crc.update(out);
		BmcStandIn.putLe32(h, 8, (int) crc.getValue());
		return BmcStandIn.ok(BmcStandIn.concat(h, out));
	}

	private static byte[] fail(byte[] head, int code) {
		byte[] h = head.clone();
		h[3] = (byte) 0xFF;
		Arrays.fill(h, 6, 12, (byte) 0);
		h[11] = (byte) code;
		return BmcStandIn.ok(h);
	}
}

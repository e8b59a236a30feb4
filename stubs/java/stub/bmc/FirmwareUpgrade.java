/*
 * Part of the BMC stand-in (not of the product): the firmware upgrade commands of a SIM or CMM
 * (netFn 3Ch, 20h-25h) that `ipmi flash` and `superblade cmm <i> flash` send. A device is not
 * rebuilt: the image is taken into memory, and once it is flashed the device reports the
 * image's version as its own; nothing is written anywhere.
 *
 * Data file, key "firmwareUpgrade" (all optional): version [major, minor, point, build], tag
 * (the project name reported beside the version).
 *  20h  Get Firmware Version -> major, minor, point, build (4 bytes LSB first each), a special byte,
 *       then "<tag>\0<tag>\0"
 *  21h  Start Upgrade [size LE32] -> [handle(2), largest chunk LE32]; 80h while another upload runs
 *  22h  Upload [handle(2), offset LE32, chunk] -> 00; 81h outside the image, C5h for a wrong handle
 *  23h  Flash [handle(2), force] -> 00 when the whole image is there and it carries the "peppercon"
 *       marker (bytes 111-119); 83h incomplete, 82h not an image. The device then reboots: the
 *       handle is gone and the image's version (header bytes 31-36 as digits, build 45-46 MSB
 *       first, tag 47-96) is the firmware's
 *  24h  Cancel [handle(2)] -> 00
 *  25h  Finalize [handle(2)] -> 00 on a complete upload, 83h on an incomplete one, C5h for a handle
 *       that no longer exists (after the reboot)
 */
package stub.bmc;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FirmwareUpgrade {

	static final int NETFN = 0x3C, MAX_CHUNK = 1024;

	private final long[] version = {2, 5, 90, 1};
	private String tag = "STANDIN";
	private int handle;
	private byte[] image;
	private boolean[] written;
	private int nextHandle = 0x0101;

	FirmwareUpgrade(JsonNode data) {
		JsonNode v = data.path("version");
		for (int i = 0; i < 4 && i < v.size(); i++)
			version[i] = v.get(i).asLong();
		tag = data.path("tag").asText(tag);
	}

	public static void register(BmcStandIn bmc) {
		FirmwareUpgrade f = new FirmwareUpgrade(bmc.data().path("firmwareUpgrade"));
		for (int cmd = 0x20; cmd <= 0x25; cmd++)
			bmc.register(NETFN, cmd, f::handle);
	}

	synchronized byte[] handle(BmcStandIn.Request r) {
		byte[] d = r.data;
		if (r.cmd == 0x20) {
			byte[] b = new byte[17];
			for (int i = 0; i < 4; i++)
				BmcStandIn.putLe32(b, 4 * i, (int) version[i]);
			return BmcStandIn.ok(BmcStandIn.concat(b, (tag + "\0" + tag + "\0").getBytes(StandardCharsets.US_ASCII)));
		}
		if (r.cmd == 0x21) {
			if (d.length < 4)
				return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
			if (image != null)
				return BmcStandIn.cc(0x80);
			int size = BmcStandIn.le32(d, 0);
			if (size <= 0 || size > 64 << 20)
				return BmcStandIn.cc(0x81);
			image = new byte[size];
			written = new boolean[(size + MAX_CHUNK - 1) / MAX_CHUNK * MAX_CHUNK];
			handle = nextHandle++;
			byte[] b = new byte[6];
			BmcStandIn.putLe16(b, 0, handle);
			BmcStandIn.putLe32(b, 2, MAX_CHUNK);
			return BmcStandIn.ok(b);
		}
		if (d.length < 2)
			return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
		if (image == null || BmcStandIn.le16(d, 0) != handle)
			return r.cmd == 0x24 ? BmcStandIn.ok() : BmcStandIn.cc(BmcStandIn.CC_RESERVATION);
		switch (r.cmd) {
		case 0x22:
			if (d.length < 6)
				return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
			int at = BmcStandIn.le32(d, 2), n = d.length - 6;
			if (at < 0 || at + n > image.length || n > MAX_CHUNK)
				return BmcStandIn.cc(0x81);
			System.arraycopy(d, 6, image, at, n);
			Arrays.fill(written, at, at + n, true);
			return BmcStandIn.ok();
		case 0x23:
			if (!complete())
				return BmcStandIn.cc(0x83);
			if (image.length < 1000 || !"peppercon".equals(new String(image, 111, 9, StandardCharsets.US_ASCII)))
				return BmcStandIn.cc(0x82);
			for (int i = 0; i < 3; i++)
				version[i] = Long.parseLong(new String(image, 31 + 2 * i, 2, StandardCharsets.US_ASCII).trim());
			version[3] = (image[45] & 0xFF) << 8 | image[46] & 0xFF;
			tag = new String(image, 47, 50, StandardCharsets.US_ASCII).trim();
			image = null;
			return BmcStandIn.ok();
		case 0x24:
			image = null;
			return BmcStandIn.ok();
		default:
			return complete() ? BmcStandIn.ok() : BmcStandIn.cc(0x83);
		}
	}

	private boolean complete() {
		for (int i = 0; i < image.length; i++)
			if (!written[i])
				return false;
		return true;
	}
}

package stub.bmc;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Part of the BMC stand-in (not of the product): the virtual-media drives of a SIM-class BMC or a
 * CMM, plainly. It answers the OEM virtual-media requests (netFn 0x3C, cmd 0x50-0x57) that the
 * tool's `vm` commands send: drive status, close, a floppy image uploaded in chunks and committed,
 * and an ISO image on a Windows share given by its parameters (host, share, path, user name,
 * password) and committed. It keeps each drive's mount state (image name and size, or the share
 * path) in memory; the drive count comes from the data file's "virtualMedia" section ("drives").
 * A share is not reached: the stand-in holds its path as the mounted image. The data file names
 * this class in "plugins" (stubs/bmc/cmm.json).
 */
public final class VirtualMediaHandler {

	static final int NETFN_VM = 0x3C;
	static final int FLOPPY_MAX = 1474560;
	static final byte EMPTY = 0, FLOPPY = 1, ISO_IMAGE = 2;

	/** One drive: what is mounted, and the upload or mount that is under way on it. */
	static final class Drive {
		byte status = EMPTY;
		int size;
		String source = "";
		/** handle of the pending upload or share mount, 0 for none */
		int handle;
		ByteArrayOutputStream upload;
		int uploadSize;
		String uploadName;
		String[] share;
	}

	private final Drive[] drives;
	private int nextHandle = 1;

	private VirtualMediaHandler(int count) {
		drives = new Drive[count];
		for (int i = 0; i < count; i++)
			drives[i] = new Drive();
	}

	/** Plug-in entry named in the data file's "plugins". */
	public static void register(BmcStandIn bmc) {
		JsonNode vm = bmc.data().path("virtualMedia");
		VirtualMediaHandler h = new VirtualMediaHandler(vm.path("drives").asInt(2));
		for (int cmd = 0x50; cmd <= 0x57; cmd++)
			bmc.register(NETFN_VM, cmd, r -> h.handle(r.cmd, r.data));
	}

	synchronized byte[] handle(int cmd, byte[] req) {
		if (req.length < 1)
			return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
		int dev = req[0] & 0xFF;
		if (dev < 1 || dev > drives.length)
			return BmcStandIn.cc(BmcStandIn.CC_PARAM_OUT_OF_RANGE);
		Drive d = drives[dev - 1];
		boolean handleMatches = req.length >= 3 && d.handle != 0 && BmcStandIn.le16(req, 1) == d.handle;
		switch (cmd) {
		case 0x50: // Get VM status
			return status(d);
		case 0x51: // close: the drive is emptied
			drives[dev - 1] = new Drive();
			return BmcStandIn.ok();
		case 0x52: // start floppy upload: dev, size (4), name
			if (req.length < 5)
				return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
			if (d.handle != 0 && d.share != null)
				return BmcStandIn.cc(0x82);
			if (d.status != EMPTY || d.handle != 0)
				return BmcStandIn.cc(0x80);
			int size = BmcStandIn.le32(req, 1);
			if (size <= 0 || size > FLOPPY_MAX || size % 512 != 0)
				return BmcStandIn.cc(0x81);
			d.handle = nextHandle++;
			d.upload = new ByteArrayOutputStream();
			d.uploadSize = size;
			d.uploadName = new String(req, 5, req.length - 5, StandardCharsets.UTF_8);
			byte[] r = new byte[7];
			r[0] = (byte) dev;
			BmcStandIn.putLe16(r, 1, d.handle);
			BmcStandIn.putLe32(r, 3, FLOPPY_MAX);
			return BmcStandIn.ok(r);
		case 0x53: // upload chunk: dev, handle (2), offset (4), data
			if (!handleMatches || d.upload == null || req.length < 7)
				return BmcStandIn.cc(BmcStandIn.CC_INVALID_DATA);
			int offset = BmcStandIn.le32(req, 3);
			if (offset != d.upload.size() || offset + req.length - 7 > d.uploadSize)
				return BmcStandIn.cc(BmcStandIn.CC_INVALID_DATA);
			d.upload.write(req, 7, req.length - 7);
			return BmcStandIn.ok();
		case 0x54: // finalize upload: dev, handle (2), force (1 commit, 0 cancel)
			if (!handleMatches || d.upload == null || req.length < 4)
				return BmcStandIn.cc(BmcStandIn.CC_INVALID_DATA);
			if (req[3] == 0) {
				drives[dev - 1] = new Drive();
				return BmcStandIn.ok();
			}
			if (d.upload.size() < d.uploadSize)
				return BmcStandIn.cc(0x83);
			mount(dev, FLOPPY, d.uploadSize, d.uploadName);
			return BmcStandIn.ok();
		case 0x55: // start share mount: dev
			if (d.status != EMPTY || d.handle != 0)
				return BmcStandIn.cc(0x80);
			d.handle = nextHandle++;
			d.share = new String[5];
			r = new byte[3];
			r[0] = (byte) dev;
			BmcStandIn.putLe16(r, 1, d.handle);
			return BmcStandIn.ok(r);
		case 0x56: // set share parameter: dev, handle (2), id 0..4 (host, share, path, user, password), value
			if (!handleMatches || d.share == null || req.length < 4 || req[3] < 0 || req[3] > 4)
				return BmcStandIn.cc(BmcStandIn.CC_INVALID_DATA);
			d.share[req[3]] = new String(req, 4, req.length - 4, StandardCharsets.UTF_8);
			return BmcStandIn.ok();
		case 0x57: // finalize share mount: dev, handle (2), flag (1 commit, 2 poll, 0 cancel)
			if (req.length < 4 || !(handleMatches || req[3] == 2 && d.status == ISO_IMAGE))
				return BmcStandIn.cc(BmcStandIn.CC_INVALID_DATA);
			if (req[3] == 0) {
				drives[dev - 1] = new Drive();
				return BmcStandIn.ok();
			}
			if (req[3] == 2)
				return d.status == ISO_IMAGE ? BmcStandIn.ok() : BmcStandIn.cc(0x82);
			String[] p = d.share;
			if (p == null || p[0] == null || p[1] == null || p[2] == null)
				return BmcStandIn.cc(0x84);
			mount(dev, ISO_IMAGE, 0, "\\\\" + p[0] + "\\" + p[1] + "\\" + p[2]);
			return BmcStandIn.ok();
		default:
			return null;
		}
	}

	private void mount(int dev, byte status, int size, String source) {
		Drive m = new Drive();
		m.status = status;
		m.size = size;
		m.source = source;
		drives[dev - 1] = m;
	}

	/** numDevices, VM status, device status, image size (4, LSB first), unit (bytes), access, source */
	private byte[] status(Drive d) {
		boolean busy = d.handle != 0;
		byte[] head = { (byte) drives.length, (byte) (busy ? (d.share != null ? 0x02 : 0x01) : 0), d.status };
		if (d.status == EMPTY)
			return BmcStandIn.ok(head);
		byte[] tail = new byte[6];
		BmcStandIn.putLe32(tail, 0, d.size);
		tail[5] = (byte) (d.status == FLOPPY ? 1 : 0);
		return BmcStandIn.ok(BmcStandIn.concat(head, tail, d.source.getBytes(StandardCharsets.UTF_8)));
	}
}

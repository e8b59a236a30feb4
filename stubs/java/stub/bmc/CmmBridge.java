/*
 * Part of the BMC stand-in (see BmcStandIn): NOT part of the product. The blade bridge of the SuperBlade CMM
 * stand-in: a CMM hands a request on to the BMC of a blade over IPMB and this plays that hand-on plainly.
 * netFn 30h cmd 42h carries [80h | blade slot, IPMB request frame (rsSA, netFn/LUN, checksum, rqSA, rqSeq/LUN,
 * cmd, data, checksum)]; the reply is the bridged command's completion code and response data. Each blade
 * whose "bmc" flag is set in the "cmm" section of the data file (stubs/bmc/cmm.json) has a BMC of the
 * stand-in's own model (BmcDevice) filled from the blade's "bladeBmc" section (lan, users, fru, sel, ... as
 * in a BMC data file); its state changes while the stand-in runs. Once bridged to, a blade BMC whose LAN
 * address is another loopback address also answers there on the CMM's port, as a blade's BMC is on the LAN
 * too (allsel, deploy), until the CMM stops. netFn 30h cmd 40h [05] / [06] (normal functions on / off around a
 * bridged request) is acknowledged.
 */
package stub.bmc;

import static stub.bmc.BmcStandIn.cc;
import static stub.bmc.BmcStandIn.ok;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class CmmBridge {

	private final BmcStandIn cmm;
	private final Map<Integer, BmcStandIn> bladeBmcs = new HashMap<>();

	private CmmBridge(BmcStandIn cmm) {
		this.cmm = cmm;
	}

	/** Plug-in entry named in the data file's "plugins": the bridge, when the data file has a "cmm" section. */
	public static void register(BmcStandIn bmc) {
		if (!bmc.data().has("cmm"))
			return;
		CmmBridge b = new CmmBridge(bmc);
		bmc.register(0x30, 0x40, r -> r.data.length == 1 && (r.data[0] == 0x05 || r.data[0] == 0x06) ? ok() : null);
		bmc.register(0x30, 0x42, b::bridge);
	}

	/** The BMC of the blade in this slot (1-based), or null when the slot holds no blade with a BMC. */
	private synchronized BmcStandIn bladeBmc(int slot) throws Exception {
		JsonNode blade = cmm.data().path("cmm").path("blades").path(slot - 1);
		if (!blade.path("present").asBoolean() || !blade.path("bmc").asBoolean())
			return null;
		BmcStandIn b = bladeBmcs.get(slot);
		if (b == null) {
			JsonNode d = blade.has("bladeBmc") ? blade.get("bladeBmc") : JsonNodeFactory.instance.objectNode();
			b = new BmcStandIn(cmm.dataFile(), d);
			bladeBmcs.put(slot, b);
			listen(b, d.path("lan").path("ip").asText(""));
		}
		return b;
	}

	/** Serves the blade BMC on its own loopback address at the CMM's port while the CMM runs. */
	private void listen(BmcStandIn blade, String ip) throws Exception {
		InetAddress address = ip.startsWith("127.") ? InetAddress.getByName(ip) : null;
		if (address == null || !address.isLoopbackAddress())
			return;
		DatagramSocket socket;
		try {
			socket = new DatagramSocket(new InetSocketAddress(address, cmm.getPort()));
		} catch (java.net.SocketException e) {
			return; // the CMM's own address
		}
		socket.setSoTimeout(500);
		Thread t = new Thread(() -> {
			byte[] buf = new byte[2048];
			try (DatagramSocket s = socket) {
				while (cmm.getPort() > 0) {
					DatagramPacket in = new DatagramPacket(buf, buf.length);
					try {
						s.receive(in);
						byte[] reply = blade.packet(Arrays.copyOf(in.getData(), in.getLength()), (InetSocketAddress) in.getSocketAddress());
						if (reply != null)
							s.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
					} catch (SocketTimeoutException e) {
						// look again whether the CMM still runs
					} catch (Exception e) {
						System.err.println("blade BMC stand-in: dropped packet: " + e);
					}
				}
			}
		}, "blade-bmc-" + ip);
		t.setDaemon(true);
		t.start();
	}

	private byte[] bridge(BmcStandIn.Request r) {
		byte[] d = r.data;
		// slot byte, then the IPMB frame: at least rsSA, netFn/LUN, checksum, rqSA, rqSeq, cmd and checksum
		if (d.length < 8 || (d[0] & 0x80) == 0)
			return cc(BmcStandIn.CC_LENGTH);
		BmcStandIn blade;
		try {
			blade = bladeBmc(d[0] & 0x7F);
		} catch (Exception e) {
			throw new IllegalStateException("blade BMC: " + e.getMessage(), e);
		}
		if (blade == null)
			return cc(BmcStandIn.CC_CANNOT_EXECUTE);
		int netFn = (d[2] & 0xFF) >> 2;
		int command = d[6] & 0xFF;
		return blade.answer(netFn, command, Arrays.copyOfRange(d, 7, d.length - 1), r.session);
	}
}

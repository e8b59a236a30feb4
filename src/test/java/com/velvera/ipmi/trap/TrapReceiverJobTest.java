package com.velvera.ipmi.trap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.text.ToolRun;
import com.velvera.ipmi.trap.parser.SNMPv3Parser;
import com.velvera.ipmi.trap.traps.SNMPv3Trap;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * `trap start|status|list|listV3|stop` in the tool's shell, with an SNMPv1 PET and an SNMPv3
 * (authPriv) trap sent to the receiver on loopback while it runs.
 */
public class TrapReceiverJobTest {

	private static final int TRAP_PORT = 162;

	@Test
	public void shellReceivesListsAndStops() throws Exception {
		ToolRun.bmcPort();
		Thread sender = new Thread(() -> {
			try {
				long end = System.currentTimeMillis() + 60000;
				while (!trapPortBound() && System.currentTimeMillis() < end)
					Thread.sleep(50);
				TrapPackets.send(TrapPackets.snmpV1Pet("CPU Temp"), TRAP_PORT);
				TrapPackets.send(TrapPackets.snmpV3("trapuser", "Auth12345", "Priv12345", "PCH Temp"), TRAP_PORT);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		sender.start();

		ToolRun.Output out = ToolRun.shell("trap start", "delay 4000", "trap status", "trap list",
				"trap listV3 trapuser 1 Auth12345 1 Priv12345", "trap save /dev/full", "trap savepet /dev/full",
				"trap saveV3 /dev/full trapuser 1 Auth12345 1 Priv12345", "trap savepetV3 /dev/full", "trap stop", "trap status");
		sender.join();

		String text = out.text;
		assertTrue(out.toString(), text.contains("Trap Receiver Started"));
		assertTrue(out.toString(), text.contains("Trap Received       : 2"));
		assertTrue(out.toString(), text.contains("Trap (1)\nSender      = 127.0.0.1"));
		assertTrue(out.toString(), text.contains("Sensor      = CPU Temp"));
		assertTrue(out.toString(), text.contains("SensorName  : PCH Temp"));
		assertTrue(out.toString(), text.contains("Description : Upper Critical - going high"));
		// /dev/full fails every write, as a full disk does
		assertTrue(out.toString(), text.contains("save \"/dev/full\" file failed") && !text.contains("\"/dev/full\" file saved"));
		assertTrue(out.toString(), text.contains("Trap Receiver Stopped"));
		assertTrue(out.toString(), text.contains("Trap Receiver status: Stopped"));
	}

	/** listV3's steps on DES traps: one whose scoped PDU fills whole blocks and ends like a pad, one padded. */
	@Test
	public void desTrapsAreReadWhole() throws Exception {
		for (byte[] raw : new byte[][] { { 0x00, 0x00, 0x00, 0x01 }, { 0x01, 0x09, 0x59 } }) {
			byte[] packet = TrapPackets.snmpV3("trapuser", "Auth12345", "Priv12345", "PCH Temp", true, raw);
			SNMPv3Parser parser = new SNMPv3Parser();
			SNMPv3Trap trap = (SNMPv3Trap) parser.decode(packet, packet.length);
			assertTrue(parser.isAuthenticated(trap, "Auth12345".getBytes(), 1));
			assertTrue(parser.loadPDU(trap, parser.decrypt(trap, "Priv12345".getBytes(), 0, 1)));
			assertEquals(ByteUtility.bytesToHex(raw), trap.getSelRawData());
		}
	}

	/** Whether some socket listens on the trap port (Linux's table of UDP sockets). */
	private static boolean trapPortBound() throws Exception {
		String local = String.format(":%04X ", TRAP_PORT);
		for (String table : new String[] { "/proc/net/udp", "/proc/net/udp6" }) {
			for (String line : Files.readAllLines(Paths.get(table))) {
				String[] f = line.trim().split("\\s+");
				if (f.length > 1 && (f[1] + " ").endsWith(local))
					return true;
			}
		}
		return false;
	}
}

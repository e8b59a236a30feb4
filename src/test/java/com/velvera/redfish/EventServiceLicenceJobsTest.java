package com.velvera.redfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.text.MOut;
import com.velvera.ipmi.text.SuperBladeTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.bmc.BmcStandIn;

/**
 * The event service list and the DCMS-licence-gated account service commands, from the tool's
 * start, against an X12-class stand-in with both sides on loopback ports. The stand-in holds no
 * licence, so the gated commands end with status 155.
 */
public class EventServiceLicenceJobsTest {
	private static BmcStandIn bmc;

	@BeforeClass
	public static void startStandIn() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode data = (ObjectNode) mapper.readTree(new File(System.getProperty("basedir", "."), "stubs/bmc/bmc.json"));
		data.put("guid", "46323031-4d53-0000-0000-3cecef0a0b0c");
		data.put("redfish", new File(System.getProperty("basedir", "."), "stubs/bmc/redfish.json").getAbsolutePath());
		File copy = File.createTempFile("bmc-x12", ".json");
		copy.deleteOnExit();
		mapper.writeValue(copy, data);

		int rmcpPort, httpsPort;
		try (DatagramSocket udp = new DatagramSocket(0); ServerSocket tcp = new ServerSocket(0)) {
			rmcpPort = udp.getLocalPort();
			httpsPort = tcp.getLocalPort();
		}
		bmc = BmcStandIn.start("127.0.0.1", rmcpPort, httpsPort, copy);
		try (FileWriter w = new FileWriter(SuperBladeTool.softwareName + ".properties")) {
			w.write("rmcp_port=" + rmcpPort + "\nhttps_port=" + httpsPort + "\nno_prompt=on\ntimeout=2\nretry=1\n");
		}
	}

	@AfterClass
	public static void stopStandIn() {
		bmc.stop();
		new File(SuperBladeTool.softwareName + ".properties").delete();
		GlobalDefine.RMCPPort = -1;
		GlobalDefine.HTTPSPort = -1;
	}

	private static Object[] tool(String... words) throws Exception {
		String[] args = new String[3 + words.length];
		args[0] = "127.0.0.1";
		args[1] = "ADMIN";
		args[2] = "ADMIN";
		System.arraycopy(words, 0, args, 3, words.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream print = new PrintStream(out, true, "UTF-8");
		MOut.getDefault().addPrintStream(print);
		try {
			int status = new SuperBladeTool().execute(args);
			return new Object[] { status, out.toString("UTF-8") };
		} finally {
			MOut.getDefault().removePrintStream(print);
		}
	}

	@Test
	public void eventServiceAlertListShowsTheSubscriptions() throws Exception {
		Object[] run = tool("redfish", "eventService", "alert", "list");
		assertEquals(run[1].toString(), 0, run[0]);
		assertTrue(run[1].toString(), run[1].toString().contains(" 1. Enable"));
		assertTrue(run[1].toString(), run[1].toString().contains("16. Enable"));
	}

	@Test
	public void accountServiceAdListStopsWithoutTheDcmsLicence() throws Exception {
		Object[] run = tool("redfish", "accountService", "ad", "list");
		assertEquals(run[1].toString(), 155, run[0]);
		assertTrue(run[1].toString(), run[1].toString().contains("DCMS-single may need to be activated"));
	}
}

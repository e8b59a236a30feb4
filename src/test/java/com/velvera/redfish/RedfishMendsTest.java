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
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.bmc.BmcStandIn;

/**
 * Jobs whose Redfish paths were mended: crashDump (dump service name, https_port on the created
 * dump), the event-service alert set (OEM fields under the name the list reads) and bios postcode
 * (https_port), from the tool's start against an X12-class stand-in on loopback ports.
 */
public class RedfishMendsTest {
	private static BmcStandIn bmc;
	private static int rmcpPort, httpsPort;

	@BeforeClass
	public static void startStandIn() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode data = (ObjectNode) mapper.readTree(new File(System.getProperty("basedir", "."), "stubs/bmc/bmc.json"));
		data.put("guid", "46323031-4d53-0000-0000-3cecef0a0b0c");
		data.put("redfish", new File(System.getProperty("basedir", "."), "stubs/bmc/redfish.json").getAbsolutePath());
		File copy = File.createTempFile("bmc-x12", ".json");
		copy.deleteOnExit();
		mapper.writeValue(copy, data);
		try (DatagramSocket udp = new DatagramSocket(0); ServerSocket tcp = new ServerSocket(0)) {
			rmcpPort = udp.getLocalPort();
			httpsPort = tcp.getLocalPort();
		}
		bmc = BmcStandIn.start("127.0.0.1", rmcpPort, httpsPort, copy);
	}

	@AfterClass
	public static void stopStandIn() {
		bmc.stop();
		new File(SuperBladeTool.softwareName + ".properties").delete();
		GlobalDefine.RMCPPort = -1;
		GlobalDefine.HTTPSPort = -1;
	}

	/** Runs the tool as ADMIN; returns its status and what it printed (tool output and System.out). */
	private static Object[] tool(String... words) throws Exception {
		try (FileWriter w = new FileWriter(SuperBladeTool.softwareName + ".properties")) {
			w.write("rmcp_port=" + rmcpPort + "\nhttps_port=" + httpsPort + "\nno_prompt=on\ntimeout=2\nretry=1\n");
		}
		String[] args = new String[3 + words.length];
		args[0] = "127.0.0.1";
		args[1] = "ADMIN";
		args[2] = "ADMIN";
		System.arraycopy(words, 0, args, 3, words.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream print = new PrintStream(out, true, "UTF-8");
		PrintStream oldOut = System.out;
		MOut.getDefault().addPrintStream(print);
		System.setOut(print);
		try {
			int status = new SuperBladeTool().execute(args);
			return new Object[] { status, out.toString("UTF-8") };
		} finally {
			System.setOut(oldOut);
			MOut.getDefault().removePrintStream(print);
		}
	}

	@Test
	public void crashDumpGenerateCreatesTheDumpAndFollowsItsTask() throws Exception {
		Object[] run = tool("crashDump", "generate");
		assertEquals(run[1].toString(), 0, run[0]);
		assertTrue(run[1].toString(), run[1].toString().contains("100%"));
		assertTrue(run[1].toString(), run[1].toString().contains("Done"));
	}

	@Test
	public void crashDumpDownloadSavesTheGeneratedDump() throws Exception {
		assertEquals(0, tool("crashDump", "generate")[0]);
		File file = File.createTempFile("crash", ".tar.gz");
		file.deleteOnExit();
		Object[] run = tool("crashDump", "download", file.getPath());
		assertEquals(run[1].toString(), 0, run[0]);
		assertTrue(run[1].toString(), run[1].toString().contains("File had been saved"));
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(file))) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("HostCrashDump"));
		}
	}

	@Test
	public void alertSetEnablesTheSubscriptionThatTheListShows() throws Exception {
		Object[] run = tool("redfish", "eventService", "alert", "setSNMPv1", "5", "1", "127.0.0.1", "public");
		assertEquals(run[1].toString(), 0, run[0]);
		run = tool("redfish", "eventService", "alert", "list");
		assertEquals(run[1].toString(), 0, run[0]);
		assertTrue(run[1].toString(), run[1].toString().matches("(?s).* 5\\. Enable\\s+: true\\s.*"));
	}

	@Test
	public void biosPostCodeReadsTheSnoopingResourceOnTheHttpsPort() throws Exception {
		String postCode = new ObjectMapper().readTree(new File(System.getProperty("basedir", "."), "stubs/bmc/redfish.json")).findValue("PostCode").asText();
		Object[] run = tool("bios", "postcode");
		assertTrue(run[1].toString(), run[1].toString().contains(postCode.toUpperCase()));
	}
}

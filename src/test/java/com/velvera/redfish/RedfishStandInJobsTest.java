package com.velvera.redfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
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
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.bmc.BmcStandIn;

/**
 * The redfish jobs of the tool, from its start, against the stand-in BMC with both sides on
 * loopback ports. The stand-in gets an X12-class GUID so the account service commands run.
 */
public class RedfishStandInJobsTest {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static BmcStandIn bmc;
	private static JsonNode documents;
	private static JsonNode user;
	private static int rmcpPort, httpsPort;

	@BeforeClass
	public static void startStandIn() throws Exception {
		File data = new File(System.getProperty("basedir", "."), "stubs/bmc/bmc.json");
		File redfish = new File(System.getProperty("basedir", "."), "stubs/bmc/redfish.json");
		documents = MAPPER.readTree(redfish);
		ObjectNode x12 = (ObjectNode) MAPPER.readTree(data);
		x12.put("guid", "46323031-4d53-0000-0000-3cecef0a0b0c");
		x12.put("redfish", redfish.getAbsolutePath());
		File copy = File.createTempFile("bmc-x12", ".json");
		copy.deleteOnExit();
		MAPPER.writeValue(copy, x12);
		user = x12.path("users").get(0);

		try (DatagramSocket udp = new DatagramSocket(0); ServerSocket tcp = new ServerSocket(0)) {
			rmcpPort = udp.getLocalPort();
			httpsPort = tcp.getLocalPort();
		}
		bmc = BmcStandIn.start("127.0.0.1", rmcpPort, httpsPort, copy);
		GlobalDefine.RMCPPort = rmcpPort;
		GlobalDefine.HTTPSPort = httpsPort;
	}

	@AfterClass
	public static void stopStandIn() {
		bmc.stop();
		new File(SuperBladeTool.softwareName + ".properties").delete();
		GlobalDefine.HTTPSPort = -1;
		GlobalDefine.RMCPPort = -1;
	}

	/**
	 * Runs the tool with the given password and words, its properties file pointing at this stand-in;
	 * returns its status and what it printed.
	 */
	private static Object[] tool(String password, String... words) throws Exception {
		try (FileWriter w = new FileWriter(SuperBladeTool.softwareName + ".properties")) {
			w.write("rmcp_port=" + rmcpPort + "\nhttps_port=" + httpsPort + "\nno_prompt=on\ntimeout=2\nretry=1\n");
		}
		String[] args = new String[3 + words.length];
		args[0] = "127.0.0.1";
		args[1] = user.path("name").asText();
		args[2] = password;
		System.arraycopy(words, 0, args, 3, words.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream print = new PrintStream(out, true);
		MOut.getDefault().addPrintStream(print);
		try {
			int status = new SuperBladeTool().execute(args);
			return new Object[] { status, new String(out.toByteArray(), StandardCharsets.UTF_8) };
		} finally {
			MOut.getDefault().removePrintStream(print);
		}
	}

	private static String password() {
		return user.path("password").asText();
	}

	@Test
	public void versionIsTheServiceRootsRedfishVersion() throws Exception {
		Object[] run = tool(password(), "redfish", "version");
		assertEquals(run[1].toString(), 0, run[0]);
		assertTrue(run[1].toString(), run[1].toString().contains(documents.path("/redfish/v1").path("RedfishVersion").asText()));
	}

	@Test
	public void lockoutSettingReadsAndChangesTheAccountService() throws Exception {
		JsonNode service = documents.path("/redfish/v1/AccountService");
		Object[] run = tool(password(), "redfish", "accountService", "lockoutSetting");
		assertEquals(run[1].toString(), 0, run[0]);
		assertTrue(run[1].toString(), run[1].toString().contains("Threshold: " + service.path("AccountLockoutThreshold").asInt()));
		assertTrue(run[1].toString(), run[1].toString().contains("Duration             : " + service.path("AccountLockoutDuration").asInt() + "s"));

		run = tool(password(), "redfish", "accountService", "lockoutSetting", "5", "1", "6");
		assertEquals(run[1].toString(), 0, run[0]);
		run = tool(password(), "redfish", "accountService", "lockoutSetting");
		assertTrue(run[1].toString(), run[1].toString().contains("Threshold: 5"));
		assertTrue(run[1].toString(), run[1].toString().contains("Duration             : 1800s"));
	}

	@Test
	public void wrongPasswordEndsInTheLoginFailureMessage() throws Exception {
		Object[] run = tool(password() + "x", "redfish", "accountService", "ad", "list");
		assertEquals(run[1].toString(), 155, run[0]);
		assertTrue(run[1].toString(), run[1].toString().contains("Login failed"));
		run = tool(password() + "x", "redfish", "version");
		assertEquals(run[1].toString(), 149, run[0]);
		assertTrue(run[1].toString(), run[1].toString().contains("There is no valid session"));
	}
}

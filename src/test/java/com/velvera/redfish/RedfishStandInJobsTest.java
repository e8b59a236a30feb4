package com.velvera.redfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.text.StandInToolRun;
import com.velvera.ipmi.text.ToolRun.Output;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The redfish jobs of the tool, from its start, against the stand-in BMC with both sides on
 * loopback ports. The stand-in gets an X12-class GUID so the account service commands run.
 */
public class RedfishStandInJobsTest {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static StandInToolRun bmc;
	private static JsonNode documents;
	private static JsonNode user;

	@BeforeClass
	public static void startStandIn() throws Exception {
		File x12 = StandInToolRun.x12Data();
		// The data file's "redfish" field names a second JSON file, read here whole; the tests
		// look up documents in it by resource path, such as "/redfish/v1", and compare the tool's
		// output with their fields.
		documents = MAPPER.readTree(new File(MAPPER.readTree(x12).path("redfish").asText()));
		user = MAPPER.readTree(x12).path("users").get(0);
		bmc = new StandInToolRun(x12, true);
	}

	@AfterClass
	public static void stopStandIn() {
		bmc.close();
	}

	/**
	 * Runs the tool with the given password and words, its properties file pointing at this stand-in;
	 * returns its status and what it printed.
	 */
	private static Output tool(String password, String... words) throws Exception {
		String[] args = new String[3 + words.length];
		args[0] = "127.0.0.1";
		args[1] = user.path("name").asText();
		args[2] = password;
		System.arraycopy(words, 0, args, 3, words.length);
		return bmc.run(args);
	}

	private static String password() {
		return user.path("password").asText();
	}

	@Test
	public void versionIsTheServiceRootsRedfishVersion() throws Exception {
		Output run = tool(password(), "redfish", "version");
		assertEquals(run.text, 0, run.exitCode);
		assertTrue(run.text, run.text.contains(documents.path("/redfish/v1").path("RedfishVersion").asText()));
	}

	@Test
	public void lockoutSettingReadsAndChangesTheAccountService() throws Exception {
		JsonNode service = documents.path("/redfish/v1/AccountService");
		Output run = tool(password(), "redfish", "accountService", "lockoutSetting");
		assertEquals(run.text, 0, run.exitCode);
		assertTrue(run.text, run.text.contains("Threshold: " + service.path("AccountLockoutThreshold").asInt()));
		// The run of spaces before the colon must match the tool's output exactly, or contains
		// fails.
		assertTrue(run.text, run.text.contains("Duration             : " + service.path("AccountLockoutDuration").asInt() + "s"));

		// After this set, the read below expects threshold 5 and a duration of 1800 seconds, so
		// the test depends on how the tool turns these three numbers into the account service's
		// values.
		run = tool(password(), "redfish", "accountService", "lockoutSetting", "5", "1", "6");
		assertEquals(run.text, 0, run.exitCode);
		run = tool(password(), "redfish", "accountService", "lockoutSetting");
		assertTrue(run.text, run.text.contains("Threshold: 5"));
		assertTrue(run.text, run.text.contains("Duration             : 1800s"));
	}

	@Test
	public void wrongPasswordEndsInTheLoginFailureMessage() throws Exception {
		// Appending "x" makes sure the password is wrong. The accountService job exits with 155
		// and "Login failed", while the version and ipctrl jobs exit with 149 and the no-session
		// message.
		Output run = tool(password() + "x", "redfish", "accountService", "ad", "list");
		assertEquals(run.text, 155, run.exitCode);
		assertTrue(run.text, run.text.contains("Login failed"));
		run = tool(password() + "x", "redfish", "version");
		assertEquals(run.text, 149, run.exitCode);
		assertTrue(run.text, run.text.contains("There is no valid session"));
		run = tool(password() + "x", "redfish", "ipctrl", "list");
		assertEquals(run.text, 149, run.exitCode);
	}

	@Test
	public void snmpv2AddAndEditTakeAPaddedOrSignedModeOneAsReadWrite() throws Exception {
		// The mode is written "+1" here and "01" in the edit below; the list must show both as
		// ReadWrite.
		Output run = tool(password(), "redfish", "eventService", "snmp", "snmpv2", "add", "padded", "paddedcomm", "+1");
		assertEquals(run.text, 0, run.exitCode);
		run = tool(password(), "redfish", "eventService", "snmp", "snmpv2", "edit", "0", "public", "public", "01");
		assertEquals(run.text, 0, run.exitCode);
		run = tool(password(), "redfish", "eventService", "snmp", "list");
		// (?s) lets .* run across lines; the pattern needs the edited "public" row to come before
		// the added "padded" row.
		assertTrue(run.text, run.text.matches("(?s).*\\| public +\\| public +\\| ReadWrite.*\\| padded +\\| paddedcomm +\\| ReadWrite.*"));
	}
}

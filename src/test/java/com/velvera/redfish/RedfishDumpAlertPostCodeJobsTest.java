package com.velvera.redfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.velvera.ipmi.text.StandInToolRun;
import com.velvera.ipmi.text.ToolRun.Output;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Redfish paths of crashDump (dump service name, https_port on the created
 * dump), the event-service alert set (OEM fields under the name the list reads) and bios postcode
 * (https_port), from the tool's start against an X12-class stand-in on loopback ports.
 */
public class RedfishDumpAlertPostCodeJobsTest {
	private static StandInToolRun bmc;

	@BeforeClass
	public static void startStandIn() throws Exception {
		bmc = new StandInToolRun(StandInToolRun.x12Data(), true);
	}

	@AfterClass
	public static void stopStandIn() {
		bmc.close();
	}

	/** Runs the tool as ADMIN; returns its status and what it printed (tool output and System.out). */
	private static Output tool(String... words) throws Exception {
		return bmc.oneShot(words);
	}

	@Test
	public void crashDumpGenerateCreatesTheDumpAndFollowsItsTask() throws Exception {
		Output run = tool("crashDump", "generate");
		assertEquals(run.text, 0, run.exitCode);
		assertTrue(run.text, run.text.contains("100%"));
		assertTrue(run.text, run.text.contains("Done"));
	}

	@Test(timeout = 60000)
	public void crashDumpGenerateEndsWithTheFailureOfItsTask() throws Exception {
		try (StandInToolRun off = new StandInToolRun(StandInToolRun.x12Data(data -> ((ObjectNode) data.path("chassis")).put("power", false)), true)) {
			Output run = off.oneShot("crashDump", "generate");
			assertEquals(run.text, 149, run.exitCode);
			assertTrue(run.text, run.text.contains("Failed: The host is powered off."));
		}
	}

	@Test
	public void crashDumpDownloadSavesTheGeneratedDump() throws Exception {
		// The test generates a dump first, so the download does not depend on the order in which
		// tests run.
		assertEquals(0, tool("crashDump", "generate").exitCode);
		File file = File.createTempFile("crash", ".tar.gz");
		file.deleteOnExit();
		Output run = tool("crashDump", "download", file.getPath());
		assertEquals(run.text, 0, run.exitCode);
		assertTrue(run.text, run.text.contains("File had been saved"));
		// GZIPInputStream throws if the saved file is not gzip data; the decompressed text must
		// name HostCrashDump.
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(file))) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("HostCrashDump"));
		}
	}

	@Test
	public void alertSetEnablesTheSubscriptionThatTheListShows() throws Exception {
		Output run = tool("redfish", "eventService", "alert", "setSNMPv1", "5", "1", "127.0.0.1", "public");
		assertEquals(run.text, 0, run.exitCode);
		run = tool("redfish", "eventService", "alert", "list");
		assertEquals(run.text, 0, run.exitCode);
		// (?s) lets .* span lines, so entry 5 with Enable true can appear anywhere in the listing.
		assertTrue(run.text, run.text.matches("(?s).* 5\\. Enable\\s+: true\\s.*"));
	}

	@Test
	public void alertSetSMTPSendsQuotesAndBackslashesAsText() throws Exception {
		// The subject and message contain a double quote and a backslash, and the list must print
		// them back unchanged.
		Output run = tool("redfish", "eventService", "alert", "setSMTP", "6", "2", "ops@example.org", "Disk \"0\" failed", "See C:\\logs");
		assertEquals(run.text, 0, run.exitCode);
		run = tool("redfish", "eventService", "alert", "list", "6");
		assertTrue(run.text, run.text.contains("Disk \"0\" failed") && run.text.contains("See C:\\logs"));
	}

	@Test
	public void biosPostCodeReadsTheSnoopingResourceOnTheHttpsPort() throws Exception {
		String postCode = new ObjectMapper().readTree(new File(System.getProperty("basedir", "."), "stubs/bmc/redfish.json")).findValue("PostCode").asText();
		Output run = tool("bios", "postcode");
		assertTrue(run.text, run.text.contains(postCode.toUpperCase()));
	}
}

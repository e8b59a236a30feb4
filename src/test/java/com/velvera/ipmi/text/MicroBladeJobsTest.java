/*
 * Drives the tool's microblade, superblade, cmmdiag and BIOS-script jobs as one-shot runs against
 * a StandInToolRun loaded with microcmm.json, and checks each run's exit code and printed text.
 * Jobs that only read share one StandInToolRun started once for the class. Jobs that change state
 * or need edited data start their own inside try-with-resources, so it is closed even when an
 * assertion fails. Edited data always takes one path: the JSON is read into a tree, changed with
 * Jackson's node API, written to a temporary file and handed to a new StandInToolRun. Diagnosis
 * runs are checked through the report file whose path they print.
 */
package com.velvera.ipmi.text;

import static com.velvera.ipmi.text.ToolRun.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The microblade jobs through SuperBladeTool's entry against the stand-in
 * playing a MicroCMM (stubs/bmc/microcmm.json: blade A1 with two nodes, A2 with one, B3 with one
 * still initializing).
 */
public class MicroBladeJobsTest {
	/**
	 * Started before the first test and closed after the last, so a change any test makes here
	 * stays visible to every test that runs after it, in an order JUnit does not fix.
	 */
	private static StandInToolRun mcmm;

	@BeforeClass
	public static void startMicroCmm() throws Exception {
		mcmm = new StandInToolRun(ToolRun.data("microcmm.json"), false);
	}

	@AfterClass
	public static void stopMicroCmm() {
		mcmm.close();
	}

	private static ToolRun.Output run(int exitCode, String... words) throws Exception {
		ToolRun.Output out = mcmm.oneShot(words);
		// The output's text is the assertion message, so a wrong exit code shows what the tool
		// printed.
		assertEquals(out.toString(), exitCode, out.exitCode);
		return out;
	}

	@Test
	public void summary() throws Exception {
		assertHas(run(0, "microblade", "summary"), "Blade Module (3/28)", " A2    | Normal",
				"    2    | 192.0.2.102     | Normal", " B3    | Normal", "Switch Module (1/4)",
				"Power Supply Module (2/8)");
	}

	@Test
	public void nodeStatus() throws Exception {
		ToolRun.Output out = run(0, "microblade", "node", "status");
		assertHas(out, "Blade A1 Node 2", "edge-a2-1", "192.0.2.103", "Blade A1 Node 3 is not presented",
				"Blade B3 Node 1 is not presented", "Blade B14 Node 4 is not presented");
	}

	@Test
	public void nodePower() throws Exception {
		// Powering off first makes the query below read off whatever state the node started in,
		// and the power-on after it leaves the node on again for the other tests sharing this
		// StandInToolRun.
		run(0, "microblade", "node", "power", "A1", "2", "0");
		assertHas(run(0, "microblade", "node", "power", "A1", "2"), "Blade A1 Node 2 current power off");
		assertHas(run(0, "microblade", "node", "power", "A1", "2", "1"), "done");
		assertHas(run(0, "microblade", "node", "power", "A1", "2"), "Blade A1 Node 2 current power on");
		// 0x97 is 151, the same code the ip job ends with for this absent node in
		// nodeBmcLanAndName.
		assertHas(run(0x97, "microblade", "node", "power", "A1", "3", "1"), "Blade A1 Node 3 is not presented");
	}

	/** Runs the words against a stand-in of its own, for the jobs that change the state the other tests read. */
	private static ToolRun.Output runFresh(StandInToolRun own, int exitCode, String... words) throws Exception {
		ToolRun.Output out = own.oneShot(words);
		assertEquals(out.toString(), exitCode, out.exitCode);
		return out;
	}

	@Test
	public void nodeBmcLanAndName() throws Exception {
		try (StandInToolRun own = new StandInToolRun(ToolRun.data("microcmm.json"), false)) {
			assertHas(runFresh(own, 0, "microblade", "node", "ip", "A1", "1", "127.0.0.101"), "Update IP Successfully");
			assertHas(runFresh(own, 0, "microblade", "node", "ip", "A1", "1"), "IP: 127.0.0.101");
			// The MAC is given in lower case and the read-back expects upper case, so the check
			// covers that conversion as well as the write.
			runFresh(own, 0, "microblade", "node", "mac", "A1", "1", "02:00:5e:00:01:99");
			assertHas(runFresh(own, 0, "microblade", "node", "mac", "A1", "1"), "Mac address: 02:00:5E:00:01:99");
			// Gateway and IP mode are only read here, so their expected values are those of the
			// data file.
			assertHas(runFresh(own, 0, "microblade", "node", "gateway", "A1", "1"), "Gateway: 192.0.2.1");
			assertHas(runFresh(own, 0, "microblade", "node", "dhcp", "A1", "1"), "IP Mode: Static IP");
			assertHas(runFresh(own, 0, "microblade", "node", "name", "A1", "1"), "Node name: edge-a1-1");
			runFresh(own, 0, "microblade", "node", "name", "A1", "1", "renamed");
			assertHas(runFresh(own, 0, "microblade", "node", "name", "A1", "1"), "Node name: renamed");
			// Node 3 of A1 is absent, so even a read of its IP ends with 151.
			assertHas(runFresh(own, 151, "microblade", "node", "ip", "A1", "3"), "Blade A1 Node 3 is not presented");
		}
	}

	@Test
	public void switchModuleSettings() throws Exception {
		try (StandInToolRun own = new StandInToolRun(ToolRun.data("microcmm.json"), false)) {
			assertHas(runFresh(own, 0, "microblade", "switch", "power", "A1"), "A1 power is On");
			assertHas(runFresh(own, 0, "microblade", "switch", "lan", "ip", "A1", "127.0.0.22"), "Update IP Successfully");
			assertHas(runFresh(own, 0, "microblade", "switch", "lan", "ip", "A1"), "A1 IP: 127.0.0.22");
			assertHas(runFresh(own, 0, "microblade", "switch", "lan", "mask", "A1"), "A1 netMask: 255.255.255.0");
			runFresh(own, 0, "microblade", "switch", "username", "A1", "admin2");
			assertHas(runFresh(own, 0, "microblade", "switch", "username", "A1"), "A1 Username: admin2");
			// Only the prefix "Time: 20" is checked, so any time whose text starts that way
			// passes.
			assertHas(runFresh(own, 0, "microblade", "switch", "getTime", "A1"), "Time: 20");
			assertHas(runFresh(own, 151, "microblade", "switch", "power", "B1"), "Switch B1 is not presented");
		}
	}

	@Test
	public void psuFanSettings() throws Exception {
		// These sets go to the shared StandInToolRun and are not put back.
		assertHas(run(0, "microblade", "psu", "fanMode", "1"), "Done");
		assertHas(run(0, "microblade", "psu", "fanSpeed", "7"), "Done");
		// 11 is one past the top of the range the message names, so the run ends 147 instead of
		// setting it.
		assertHas(run(147, "microblade", "psu", "fanSpeed", "11"), "Speed level is within 1 ~ 10");
	}

	@Test
	public void componentFru() throws Exception {
		assertHas(run(0, "microblade", "fru", "cmm"), "FRU Device ID: 1", "Board Product Name        = MICROCMM");
		assertHas(run(0, "microblade", "fru", "midPlane"), "Board Product Name        = MIDPLANE-28");
		// FRU device ID 0x08 belongs to PowerSupply A2; cmmDiagnosisReport edits FRU key "8" to
		// change that supply's part number.
		assertHas(run(0, "microblade", "fru", "psu"), "PowerSupply A2", "FRU Device ID: 0x08",
				"Product Serial Number     = PS0002");
		assertHas(run(0, "microblade", "fru", "switch"), "Switch A1", "Board Serial Number       = SW0001");
	}

	@Test
	public void cmmDiagnosisReport() throws Exception {
		// power supply A2 whose FRU names another model than it reports
		ObjectNode data = cmmDiagData();
		((ObjectNode) data.path("frus").path("8").path("product")).put("partNumber", "PSU-1600W");
		try (StandInToolRun own = new StandInToolRun(dataFile(data), false)) {
			ToolRun.Output out = runFresh(own, 0, "microblade", "cmmdiag");
			// The console output is checked apart from the report: this phrase must not appear in
			// it.
			assertFalse(out.text.contains("remain power fail"));
			String text = report(out);
			assertTrue(text, text.contains("Power Supply A2   | Model Name Inconsistent"));
			// Counts occurrences: split with limit -1 keeps trailing empty pieces, so a report
			// holding the phrase once, even at its very end, splits into 2 pieces and 2 - 1 = 1; a
			// second inconsistent unit would give 2.
			assertEquals(text, 1, text.split("Model Name Inconsistent", -1).length - 1);
		}
	}

	/** Writes data to a temporary data file for a stand-in of its own. */
	private static File dataFile(ObjectNode data) throws Exception {
		File file = File.createTempFile("microcmm", ".json");
		// The file is deleted when the JVM exits, not when the test ends, so every test's data
		// file stays until then.
		file.deleteOnExit();
		// Jackson keeps no comments in a tree, so the written file holds none of the source file's
		// comments.
		new ObjectMapper().writeValue(file, data);
		return file;
	}

	private static ObjectNode microCmmData() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// Comments are allowed so that any comment in microcmm.json parses; without this feature
		// the parser would fail on one.
		mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		return (ObjectNode) mapper.readTree(ToolRun.data("microcmm.json"));
	}

	/** MicroCMM data with cmmdiag firmware, a warning in its SDR and its nodes' BMCs on this machine. */
	private static ObjectNode cmmDiagData() throws Exception {
		ObjectNode data = microCmmData();
		// putObject and putArray replace whatever device object or sensors array the file held, so
		// the diagnosis sees only firmware 3.27 and this single sensor.
		data.putObject("device").put("firmware", "3.27");
		data.putArray("sensors").addObject().put("number", 1).put("name", "SystemStatus").put("type", "discrete").put("state", 1);
		for (JsonNode blade : data.path("microcmm").path("blades"))
			for (JsonNode node : blade.path("nodes"))
				((ObjectNode) node).put("bmcIp", "127.0.0.1");
		return data;
	}

	/** The text of the analysis report that a cmmdiag run names. */
	private static String report(ToolRun.Output out) throws Exception {
		// \S+ stops at the first whitespace, so a printed path containing a space would be cut
		// short; if no path is found at all, the assertion fails and shows the whole output.
		Matcher m = Pattern.compile("Analysis Result filepath: (\\S+)").matcher(out.text);
		assertTrue(out.toString(), m.find());
		File report = new File(m.group(1));
		report.deleteOnExit();
		// Decoded with the platform default charset.
		return new String(Files.readAllBytes(report.toPath()));
	}

	@Test
	public void cmmDiagnosisNodeErrorWithoutThrottling() throws Exception {
		// nothing throttling, and blade A2 node 1 reporting an error: the report gives that node's
		// own CPLD version
		ObjectNode data = cmmDiagData();
		ObjectNode node = (ObjectNode) data.path("microcmm").path("blades").path("A2").path("nodes").path(0);
		// put returns the node, so error and cpldVer land on the same object; the check expects
		// the four values 0, 3, 2, 1 to show as 01.02.03, the last three read from the end.
		node.put("error", 1).putArray("cpldVer").add(0).add(3).add(2).add(1);
		try (StandInToolRun own = new StandInToolRun(dataFile(data), false)) {
			String text = report(runFresh(own, 0, "microblade", "cmmdiag"));
			assertTrue(text, text.contains("| CPLD Version                   | 01.02.03"));
		}
	}

	@Test
	public void cmmDiagnosisClosesItsSessions() throws Exception {
		// the MicroCMM diagnosed directly, then twice from a file of IPs
		File ips = File.createTempFile("cmms", ".txt");
		ips.deleteOnExit();
		// Two lines of the same IP make the file-driven run diagnose the same MicroCMM twice.
		Files.write(ips.toPath(), "127.0.0.1\n127.0.0.1\n".getBytes());
		try (StandInToolRun own = new StandInToolRun(dataFile(cmmDiagData()), false)) {
			report(runFresh(own, 0, "microblade", "cmmdiag"));
			report(runFresh(own, 0, "microblade", "cmmdiag", ips.getPath()));
			// After three diagnosis runs exactly one active session is expected, so every session
			// those runs open has to be closed for this to pass.
			assertHas(own.oneShot("ipmi", "sessioninfo"), "Number of currently active sessions = 1\n");
		}
	}

	@Test
	public void nodeSensorWithNegativeOffset() throws Exception {
		// the CPU sensor of blade A1 node 1 has offset B = -10, so its reading 41 shows as 31
		ObjectNode data = microCmmData();
		((ObjectNode) data.path("microcmm").path("blades").path("A1").path("nodes").path(0).path("sensors").path(0)).put("b", -10);
		try (StandInToolRun own = new StandInToolRun(dataFile(data), false)) {
			assertHas(runFresh(own, 0, "microblade", "node", "sensor", "A1", "1"), "31\u00b0C");
		}
	}

	@Test
	public void fruOfUnitWithoutFruData() throws Exception {
		// power supply A3 and switch A2 are present but have no FRU data
		ObjectNode data = microCmmData();
		ObjectNode mcmm = (ObjectNode) data.path("microcmm");
		((ArrayNode) mcmm.path("powerSupplies")).set(2, mcmm.path("powerSupplies").path(0));
		((ArrayNode) mcmm.path("switches")).set(1, mcmm.path("switches").path(0));
		try (StandInToolRun own = new StandInToolRun(dataFile(data), false)) {
			assertHas(runFresh(own, 0, "microblade", "fru", "psu"), "PowerSupply A3", "FRU Device ID: 0x09");
			assertHas(runFresh(own, 0, "microblade", "fru", "switch"), "Switch A2");
		}
	}

	@Test
	public void cmmStatusNamesTheMasterAsManaged() throws Exception {
		// the queried MicroCMM is master, its peer is present and alive
		ObjectNode data = microCmmData();
		((ObjectNode) data.path("microcmm").path("cmm2cmm")).put("otherPresent", 1).put("otherAlive", 1);
		try (StandInToolRun own = new StandInToolRun(dataFile(data), false)) {
			assertHas(runFresh(own, 0, "superblade", "cmm", "status"), "CMM 1 | Master", "CMM 2 | Slave",
					"CMM 1 is being managed now");
		}
	}

	@Test
	public void biosUpdateScript() throws Exception {
		File script = File.createTempFile("bios-update", ".txt");
		// createTempFile creates the file; deleting it leaves only the reserved name for the tool
		// to create, and deleteOnExit still removes what the tool writes.
		script.delete();
		script.deleteOnExit();
		run(0, "genMicroBladeBIOSUpdateScript", "bios.rom", script.getPath());
		List<String> lines = Files.readAllLines(script.toPath());
		assertEquals(lines.toString(), 5, lines.size());
		assertEquals("task run 192.0.2.101 ADMIN ADMIN bios update bios.rom", lines.get(1));
		assertEquals("task run 192.0.2.117 ADMIN ADMIN bios update bios.rom", lines.get(4));
	}

	@Test
	public void plainBmcIsNoMicroCmm() throws Exception {
		try (StandInToolRun bmc = new StandInToolRun(ToolRun.data("bmc.json"), false)) {
			ToolRun.Output out = bmc.oneShot("microblade", "summary");
			// Against plain bmc.json the job ends 153 instead of printing a summary.
			assertEquals(out.toString(), 153, out.exitCode);
			assertTrue(out.toString(), out.text.contains("only supports MicroCMM devices"));
		}
	}
}

/*
 * Drives the power-board commands, one command per run, against a StandInToolRun that is started
 * once for the whole class on ToolRun's default data file. Each test checks the printed table rows
 * and the exit code. Writes to the shared instance (discharge setting, shutdown timeout, midplane
 * FRU fields) remain there for any test that runs after them. The one test whose starting value
 * must be known exactly therefore builds an instance of its own.
 */
package com.velvera.ipmi.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Power supplies over PMBus, the battery backup module, the TwinPro MCU and the midplane FRU,
 * run through SuperBladeTool's entry against a stand-in of their own with stubs/bmc/bmc.json
 * (its i2c and midplane sections), since some of them write.
 */
public class PowerBoardJobsTest {

	/**
	 * Shared by every test in the class, so device state changed by one test is what the next test
	 * sees.
	 */
	private static StandInToolRun bmc;

	@BeforeClass
	public static void start() throws Exception {
		// Passing false reserves no HTTPS port, so only the RMCP side of the BMC simulator is
		// used.
		bmc = new StandInToolRun(ToolRun.dataFile(), false);
	}

	@AfterClass
	public static void stop() {
		// Besides stopping the simulator, close deletes the generated properties file and resets
		// the GlobalDefine ports, so the next test class starts from scratch.
		bmc.close();
	}

	/**
	 * Runs the words after the IP and login that oneShot prepends. It fails with the whole output
	 * as the message unless the exit code is 0, and otherwise returns just the printed text.
	 */
	private static String ok(String... words) throws Exception {
		ToolRun.Output out = bmc.oneShot(words);
		assertEquals(out.toString(), 0, out.exitCode);
		return out.text;
	}

	private static void assertRow(String text, String item, String value) {
		// (?s) lets .* cross line breaks. \Q…\E quotes the item and value so a dot in "229.5" is
		// matched literally. Between them the row needs one or more spaces, a pipe, and one or
		// more spaces, as in "Input Voltage   |   229.5". The trailing .* also accepts a longer
		// value that starts with the expected one.
		assertTrue(text, text.matches("(?s).*\\Q" + item + "\\E +\\| +\\Q" + value + "\\E.*"));
	}

	@Test
	public void pmInfoFindsThePowerSupplies() throws Exception {
		String text = ok("pminfo");
		// Both supplies must be listed, each with its own slave address and module number.
		assertTrue(text, text.contains("[SlaveAddress = B0h] [Module 1]") && text.contains("[SlaveAddress = B2h] [Module 2]"));
		assertRow(text, "Input Voltage", "229.5");
		assertRow(text, "Main Output Voltage", "12.25");
		assertRow(text, "Main Output Current", "24.75");
		assertRow(text, "Temperature 1", "34C/93F");
		assertRow(text, "Fan 1", "7200");
		assertRow(text, "Input Power", "276");
		assertRow(text, "PWS Serial Number", "P16A0000002");
	}

	@Test
	public void psFruInfoTellsPowerSupplyFrusFromBatteries() throws Exception {
		String text = ok("psfruinfo");
		assertTrue(text, text.contains("[SlaveAddress = A0h] [Module 1]") && text.contains("[SlaveAddress = A2h] [Module 2]"));
		// 70h is the battery module's address (see the psbbpinfo test), so the supply FRU list
		// must leave the battery out.
		assertFalse(text, text.contains("70h"));
		assertRow(text, "Temperature", "33C/91F");
		assertRow(text, "Fan 1", "7213");
	}

	@Test
	public void bbpStatusAndAutoDischarge() throws Exception {
		String text = ok("psbbpinfo");
		assertTrue(text, text.contains("[SlaveAddress = 70h] [Module 1]"));
		assertRow(text, "Model Name", "SIM-BBP-1U");
		assertRow(text, "Battery Current", "-1.5");
		assertRow(text, "Discharge Setting", "User");
		// After auto discharge is set with 1 and 5, status must report Auto with the 5 days, not
		// the User setting read just before.
		assertTrue(ok("bbp", "autoDischarge", "1", "5").contains("Done"));
		assertRow(ok("bbp", "status"), "Discharge Setting", "Auto (5 days)");
	}

	@Test
	public void bbpShutDownTimeout() throws Exception {
		// Relies on the data starting at 30 seconds. The test leaves 45 on the shared instance.
		assertTrue(ok("bbp", "shutDownTime").contains("ShutDown Timeout is 30 sec(s)."));
		assertTrue(ok("bbp", "shutDown", "off").contains("has been disabled"));
		assertTrue(ok("bbp", "shutDown", "on", "45").contains("has been enabled"));
		assertTrue(ok("bbp", "shutDownTime").contains("ShutDown Timeout is 45 sec(s)."));
	}

	@Test
	public void bbpShutDownTimeoutOutOfRangeIsNotSent() throws Exception {
		// Uses an instance of its own because the shared one may already hold 45 from
		// bbpShutDownTimeout. Here the timeout must still read 30 after the refused call.
		try (StandInToolRun own = new StandInToolRun(ToolRun.dataFile(), false)) {
			ToolRun.Output out = own.oneShot("bbp", "shutDown", "on", "601");
			// Exit code 147 for 601, together with the unchanged 30 read back, shows the value was
			// rejected before any write.
			assertEquals(out.toString(), 147, out.exitCode);
			assertTrue(own.oneShot("bbp", "shutDownTime").text.contains("ShutDown Timeout is 30 sec(s)."));
		}
	}

	@Test
	public void tpInfo() throws Exception {
		String text = ok("tp", "info");
		// One regex checks node A's whole row: state, address and each numeric column in order,
		// separated by pipes.
		assertTrue(text, text.matches("(?s).* A +\\| Active +\\| 192\\.0\\.2\\.31 +\\| 182 +\\| 1\\.5 +\\| 45 +\\| 47 +\\| 30 .*"));
		assertTrue(text, text.matches("(?s).* D +\\| SIM-NODE-PN-4 +\\| SIM-NODE-SN-4 .*"));
		// The trailing newline pins the current node ID to exactly "B".
		assertTrue(text, text.contains("Current Node ID    : B\n"));
		assertTrue(text, text.contains("System S/N         : SIM-SYS-TWIN-SN\n"));
	}

	@Test
	public void tpThisNodesIdAndSerial() throws Exception {
		assertEquals("B", ok("tp", "nodeID").trim());
		// The serial may come back padded with NUL characters, so they are stripped before
		// trimming.
		assertEquals("SIM-NODE-SN-2", ok("tp", "nodeSN").replace("\0", "").trim());
	}

	/**
	 * The timeout makes the test fail, rather than hang, if the update kept waiting on a handshake
	 * that stays busy.
	 */
	@Test(timeout = 60000)
	public void tpMcuUpdateEndsWhenTheHandshakeStaysBusy() throws Exception {
		File srec = File.createTempFile("mcu", ".srec");
		srec.deleteOnExit();
		// A file holding only an S-record termination line is enough to reach the handshake.
		Files.write(srec.toPath(), "S9030000FC\n".getBytes("US-ASCII"));
		ToolRun.Output out = bmc.oneShot("tp", "mcuUpdate", srec.getPath());
		assertEquals(out.toString(), 149, out.exitCode);
		assertTrue(out.text, out.text.contains("Failed: hand shake failed"));
	}

	@Test
	public void midplaneFruRoundTrip() throws Exception {
		String text = ok("midFRU", "list");
		assertTrue(text, text.contains("Product Name (PN) = SIM-SSG-MID") && text.contains("SGPIO  = 1")
				&& text.contains("Chassis Serial Number (CS) = CM0000000001"));
		// Each write is read back by field name, so the new values persist on the shared instance
		// after this test.
		assertTrue(ok("midFRU", "write", "PS", "PM-NEW-7").contains("Done"));
		assertTrue(ok("midFRU", "write", "ZON", "2").contains("Done"));
		assertTrue(ok("midFRU", "read", "PS").contains("Product Serial Number (PS) = PM-NEW-7"));
		assertTrue(ok("midFRU", "read", "ZON").contains("Zoning mode = 2"));
	}
}

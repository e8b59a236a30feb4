/*
 * Exercises plain-BMC jobs beyond the standard ones as one-shot runs, each asserting an exit code
 * before checking the printed text. Most tests share one StandInToolRun started from
 * ToolRun.dataFile() before the first test and closed after the last. Sets and deletions therefore
 * accumulate across tests in an order JUnit does not fix. Tests that depend on a starting state,
 * or need edited data, start their own. Many tests follow a set with a read to confirm the value
 * stuck, and end with a run the tool must refuse.
 */
package com.velvera.ipmi.text;

import static com.velvera.ipmi.text.ToolRun.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Jobs of a plain BMC that go past the standard commands: find,
 * Delete SDR, the IPv6 and alert-destination LAN parameters, IPMB bridging, Node Manager behind the
 * bridge, DCMI and the SMBIOS table of the MDR region, through SuperBladeTool's entry against a
 * stand-in of its own started with stubs/bmc/bmc.json (the jobs change its state).
 */
public class PlainBmcPlatformJobsTest {
	/**
	 * Shared by the tests using run; delsdr removes record 8 from it for every test that runs
	 * afterwards.
	 */
	private static StandInToolRun bmc;

	@BeforeClass
	public static void startBmc() throws Exception {
		bmc = new StandInToolRun(ToolRun.dataFile(), false);
	}

	@AfterClass
	public static void stopBmc() {
		bmc.close();
	}

	private static ToolRun.Output run(int exitCode, String... words) throws Exception {
		ToolRun.Output out = bmc.oneShot(words);
		assertEquals(out.toString(), exitCode, out.exitCode);
		return out;
	}

	@Test
	public void findAndDcmiFindReachTheBmcOnItsRmcpPort() throws Exception {
		assertHas(run(0, "find", "127.0.0.1", "127.0.0.2", "255.255.255.0"), "127.0.0.1", "AST2500", "1 IPMI device(s) found");
		assertHas(run(0, "dcmi", "find", "127.0.0.1", "127.0.0.2", "255.255.255.0"), "DCMI Ver:1.5", "1 DCMI device(s) found");
	}

	@Test
	public void findNamesAnAst2600Hw1Board() throws Exception {
		// Board data for the given GUID comes from FirmwareBiosJobsTest.board; the find must name
		// the board X12 AST2600RoT.
		try (StandInToolRun hw1 = new StandInToolRun(FirmwareBiosJobsTest.board("36323031-4d53-0000-0000-3cecef0a0b0c"), false)) {
			assertHas(hw1.oneShot("find", "127.0.0.1", "127.0.0.2", "255.255.255.0"), "X12 AST2600RoT", "1 IPMI device(s) found");
		}
	}

	@Test
	public void deleteSdrRemovesTheRecordOnce() throws Exception {
		assertHas(run(0, "ipmi", "delsdr", "8"), "Done");
		// After the deletion, the sensor list no longer contains Chassis Intru.
		assertFalse(run(0, "ipmi", "sensor").text.contains("Chassis Intru"));
		// A second delete of 8 fails with 149, and a non-numeric ID ends with 147.
		assertHas(run(149, "ipmi", "delsdr", "8"), "Failed");
		run(147, "ipmi", "delsdr", "abc");
	}

	@Test
	public void alertDestinationsAndProtocolReadBackWhatIsSet() throws Exception {
		assertHas(run(0, "ipmi", "lan", "snmp", "3", "192.0.2.9"), "Done");
		// Destination 3 must appear in a row holding the IP, an all-zero MAC and Off, separated
		// only by whitespace.
		assertTrue(run(0, "ipmi", "lan", "snmp").text.matches("(?s).*\\n\\s+3\\s+192\\.0\\.2\\.9\\s+00:00:00:00:00:00\\s+Off\\n.*"));
		assertHas(run(0, "ipmi", "lan", "protocol"), "Current status: Dual");
		// With protocol 0, ipv6 list ends 156; protocol 2 is set again before the refused 9.
		run(0, "ipmi", "lan", "protocol", "0");
		assertHas(run(156, "ipmi", "lan", "ipv6", "list"), "Current protocol is IPv4 only");
		run(0, "ipmi", "lan", "protocol", "2");
		run(147, "ipmi", "lan", "protocol", "9");
	}

	@Test
	public void ipv6AddressesModeDnsAndDuid() throws Exception {
		// Addresses are listed fully expanded in upper case, as eight groups of four digits.
		assertHas(run(0, "ipmi", "lan", "ipv6", "list"), "2001:0DB8:0000:0000:0000:0000:0000:0020", "FE80:0000:0000:0000:3EEC:EFFF:FE0A:0B0C");
		run(0, "ipmi", "lan", "ipv6", "add", "2", "2001:db8::7", "64");
		// 2001:db8::7, given in short form, comes back expanded as
		// 2001:0DB8:0000:0000:0000:0000:0000:0007 at index 2.
		assertHas(run(0, "ipmi", "lan", "ipv6", "list"), "2 | 2001:0DB8:0000:0000:0000:0000:0000:0007");
		run(0, "ipmi", "lan", "ipv6", "mode", "1");
		assertHas(run(0, "ipmi", "lan", "ipv6", "mode"), "Current mode is Stateful");
		run(147, "ipmi", "lan", "ipv6", "mode", "5");
		assertHas(run(0, "ipmi", "lan", "ipv6", "dns"), "DNS1: 2001:db8::53", "DNS2: empty");
		run(0, "ipmi", "lan", "ipv6", "dns", "2001:db8::99", "2");
		// The two DNS reads differ in form: DNS1 from the data shows as 2001:db8::53, while the
		// 2001:db8::99 that was set reads back with each zero group written as 0.
		assertHas(run(0, "ipmi", "lan", "ipv6", "dns"), "DNS2: 2001:db8:0:0:0:0:0:99");
		assertHas(run(0, "ipmi", "lan", "ipv6", "duid"), "00 03 00 01 3C EC EF 0A 0B 0C");
		assertHas(run(0, "ipmi", "lan", "ipv6", "route", "list"), "Static route is not enabled");
		// Routing is switched on before the route is added, since list reported it not enabled.
		run(0, "ipmi", "lan", "ipv6", "route", "status", "on");
		run(0, "ipmi", "lan", "ipv6", "route", "add", "1", "64", "2001:0db8:0000:0000:0000:0000:0000:0000",
				"2001:0db8:0000:0000:0000:0000:0000:0001");
		assertHas(run(0, "ipmi", "lan", "ipv6", "route", "list"), "Prefix to Route: 2001:0DB8:0000:0000:0000:0000:0000:0000/64",
				"Router Address: 2001:0DB8:0000:0000:0000:0000:0000:0001");
	}

	@Test
	public void ipmbBridgesToTheBmcAndToTheMe() throws Exception {
		// The same request bytes sent to two targets, 20 and 2c, must give different replies.
		assertHas(run(0, "ipmi", "ipmb", "0", "20", "06", "01"), "Return data = 20 01 01 74");
		assertHas(run(0, "ipmi", "ipmb", "0", "2c", "06", "01"), "Return data = 50 01 04 10 02 21 57 01 00");
		// One word short of the runs above, so it ends 147.
		run(147, "ipmi", "ipmb", "0", "2c", "06");
	}

	/** With debug_level 1 (raw display on), a node that never answers on IPMB ends the run with 149. */
	@Test
	public void ipmbToANodeThatDoesNotAnswerFailsWithRawDisplayOn() throws Exception {
		ToolRun.extraProperties = new String[] {"debug_level=1"};
		try {
			// ToolRun.oneShot runs against ToolRun's own target, not this class's StandInToolRun.
			ToolRun.Output out = ToolRun.oneShot("ipmi", "ipmb", "0", "30", "06", "01");
			assertEquals(out.toString(), 149, out.exitCode);
		} finally {
			ToolRun.extraProperties = new String[0];
		}
	}

	@Test
	public void alertDestinationNumberAboveTheRangeIsRefused() throws Exception {
		// 257 is beyond both the 1 to 15 range and one byte.
		assertHas(run(147, "ipmi", "lan", "snmp", "257", "192.0.2.9"), "destination number is out of range(1 to 15)");
	}

	@Test
	public void ipmbReportsACommandTheNodeRejects() throws Exception {
		// The target answers C1h; the run ends 149 and prints that code.
		assertHas(run(149, "ipmi", "ipmb", "0", "20", "30", "99"), "Completion code = C1h");
	}

	@Test
	public void nodeManagerPoliciesAndReadings() throws Exception {
		assertHas(run(0, "nm", "detect"), "This device supports Node Manager");
		assertHas(run(0, "nm", "status", "disable"), "Done");
		assertHas(run(0, "nm", "status"), "Node Manager Global Policy is not enabled");
		assertHas(run(0, "nm", "status", "enable"), "Done");
		assertHas(run(0, "nm", "status"), "Node Manager Global Policy is enabled");
		assertHas(run(0, "nm20", "ver"), "Node Manager Version = 4.0");
		// Policy 5 is added, read back as 210 w and enabled, disabled, then deleted, after which
		// get ends 148.
		run(0, "nm20", "addPolicy", "0", "5", "0", "0", "1", "210", "1000", "0", "10");
		assertHas(run(0, "nm20", "getPolicy", "0", "5"), "Power Limit                 = 210 w", "Policy(Enabled)");
		run(0, "nm20", "policyDisable", "0", "5");
		assertHas(run(0, "nm20", "scanPolicy"), "Policy ID = 5", "Policy(Disabled)");
		run(0, "nm20", "delPolicy", "0", "5");
		assertHas(run(148, "nm20", "getPolicy", "0", "5"), "Invalid Policy Id");
		// These readings are only read: 182 w current and 263 w maximum.
		assertHas(run(0, "nm", "stat"), "Current = 182 w", "Maximum = 263 w");
		assertHas(run(0, "nm20", "cpuMemTemp"), "CPU#0 = 62(c) (TJmax = 100,DTS = 38)");
	}

	@Test
	public void addPolicyOverwritesWithArgumentsAfterTheTenth() throws Exception {
		run(0, "nm20", "addPolicy", "0", "7", "0", "0", "1", "230", "1000", "0", "10");
		// The second add of policy 7 carries two extra words and still ends 0, and its 240
		// replaces the 230 set before.
		run(0, "nm20", "addPolicy", "0", "7", "0", "0", "1", "240", "1000", "0", "10", "1", "extra");
		assertHas(run(0, "nm20", "getPolicy", "0", "7"), "Power Limit                 = 240 w");
	}

	@Test
	public void thresholdsCupsAndTurboRatio() throws Exception {
		// Policy 6 has to exist before its alert thresholds are set.
		run(0, "nm20", "addPolicy", "0", "6", "0", "0", "1", "220", "1000", "0", "10");
		run(0, "nm20", "setAlertThreshold", "0", "6", "2", "100", "200");
		// Of the values 100 and 200, the read-back shows 200 at index 1.
		assertHas(run(0, "nm20", "getAlertThreshold", "0", "6"), "Threshold[1] = 200");
		assertHas(run(0, "nm30", "cupsCap"), "CUPS feature is enabled");
		assertHas(run(0, "nm30", "setCupsPolicy", "2", "0", "1", "80", "10"), "Memory Domain", "CUPS Threshold           : 80");
		run(0, "nm40", "setTurboSyncRatio", "0", "20");
		assertHas(run(0, "nm40", "getTurboSyncRatio", "0", "0"), "Current Turbo Ratio Limit = 20", "Maximum Turbo Ratio Limit = 36");
		// 99 is above the 12 to 36 range the message names, so the set ends 148.
		assertHas(run(148, "nm40", "setTurboSyncRatio", "0", "99"), "(12-36)");
	}

	@Test
	public void suspendPeriodUpdateWithoutAValueIsRefused() throws Exception {
		// The update stops at start with no value after it.
		assertHas(run(147, "nm20", "policySuspendPeriod", "update", "0", "1", "1", "start"), "Invalid parameter");
	}

	@Test
	public void cupsThresholdAboveOneByteIsRefused() throws Exception {
		// 300 does not fit in one byte (0 to 255), so the threshold is refused with 147.
		assertHas(run(147, "nm30", "setCupsPolicy", "2", "0", "1", "300", "10"), "threshold: CUPS Threshold");
	}

	@Test
	public void powerLimitKeepsALongCorrectionTime() throws Exception {
		// a stand-in of its own: dcmiCapabilitiesPowerAndLimit expects no limit set
		try (StandInToolRun own = new StandInToolRun(ToolRun.dataFile(), false)) {
			// 100000 ms is above 65535, so the check shows the value survives past 16 bits.
			ToolRun.Output out = own.oneShot("nm20", "dcmi", "powerLimit", "1", "150", "100000", "5");
			assertEquals(out.toString(), 0, out.exitCode);
			assertHas(out, "Correction time limit :100000ms");
		}
	}

	@Test
	public void dcmiCapabilitiesPowerAndLimit() throws Exception {
		assertHas(run(0, "dcmi", "cap"), "DCMI Version = 1.5", "Power Management       :Compliant");
		assertHas(run(0, "dcmi", "powerStatus"), "Instantaneous power reading    | 182W");
		run(0, "dcmi", "MCID", "rack7-node2");
		assertHas(run(0, "dcmi", "MCID"), "rack7-node2");
		// Read before this test sets any limit; the set that follows must echo the 150 W
		// requested.
		assertHas(run(0, "nm20", "dcmi", "powerLimit"), "Power limit is diabled or not set.");
		assertHas(run(0, "nm20", "dcmi", "powerLimit", "1", "150", "1000", "5"), "Done", "Power limit requested :150W");
		assertHas(run(0, "nm20", "dcmi", "powerReading", "1"), "Power reading state            | Activated");
		// 11 as the first argument is refused with 147.
		run(147, "nm20", "dcmi", "powerLimit", "11", "150", "1000", "5");
	}

	@Test
	public void smbiosTablesAndCableId() throws Exception {
		assertHas(run(0, "mdr", "smbios", "biosInfo"), "Vendor                         |                       Stand-in",
				"BIOS Version                   |                            1.4", "06/15/2026");
		// summary combines the CPU, the DIMM slot, and its size and speed from the SMBIOS data.
		assertHas(run(0, "mdr", "smbios", "summary"), "CPU1:", "SIM CPU 16-core @ 2.10GHz", "P1-DIMMA1", "16384 MB @2666 MHz");
		assertHas(run(0, "mdr", "smbios", "memoryDevice"), "SIM-DIMM-16G");
		assertHas(run(0, "mdr", "cableID"), "SlotID:01 PortIndex:00 | CBL-SIM-0001");
		// dumpToFile given no file name ends 147.
		run(147, "mdr", "smbios", "dumpToFile");
	}

	@Test
	public void smbiosOfA64GbModuleAndASlotWithAllItsStrings() throws Exception {
		// the slot names all three of its strings; the module's size word 7FFF defers to the extended size (64 GB)
		File copy = ToolRun.dataWith("bmc.json", data -> {
			((ObjectNode) data.path("smbios").get(4)).putArray("strings").add("CPU1 SLOT1 PCI-E 3.0 X16").add("Riser").add("Slot");
			((ObjectNode) data.path("smbios").get(5)).put("fields",
					"04 00 FE FF 48 00 40 00 FF 7F 09 00 01 02 1A 80 20 6A 0A 03 04 05 06 02 00 00 01 00 6A 0A B0 04 B0 04 B0 04");
		});
		try (StandInToolRun board = new StandInToolRun(copy, false)) {
			ToolRun.Output out = board.oneShot("mdr", "smbios", "summary");
			assertEquals(out.toString(), 0, out.exitCode);
			// 64 GB reads as 65536 MB, that is 64 × 1024.
			assertHas(out, "P1-DIMMA1", "65536 MB @2666 MHz");
		}
	}
}

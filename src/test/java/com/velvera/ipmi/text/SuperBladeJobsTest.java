/*
 * Runs the superblade, deploy and bladePosition commands against BMC simulators playing a CMM, a
 * blade BMC or a plain BMC. Most tests share one CMM instance built from cmm.json. Tests that
 * change state other tests read, or that need altered data, start a StandInToolRun of their own
 * through try-with-resources and call it via runFresh. Altered data comes from ToolRun.dataWith,
 * which edits a copy of a data file before the instance starts. Every call first asserts the
 * expected exit code, with the whole output as the failure message.
 */
package com.velvera.ipmi.text;

import static com.velvera.ipmi.text.ToolRun.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The superblade jobs through SuperBladeTool's entry against the stand-in playing
 * a SuperBlade CMM (stubs/bmc/cmm.json: blades 1-3 present, blade 1 off; power supplies 1-3, the
 * third off; one gigabit switch and one 10G switch; the BMCs of blades 1 and 2 behind the CMM's
 * bridge), and bladePosition against a blade BMC
 * (stubs/bmc/cmmblade.json: slot B3, node 2).
 */
public class SuperBladeJobsTest {
	/**
	 * The shared CMM instance. Only reads, and changes that restore themselves, go through it.
	 */
	private static StandInToolRun cmm;

	@BeforeClass
	public static void startCmm() throws Exception {
		cmm = new StandInToolRun(ToolRun.data("cmm.json"), false);
	}

	@AfterClass
	public static void stopCmm() {
		cmm.close();
	}

	/**
	 * Fails with the full output unless the run ends with the given exit code, and returns the
	 * output for further checks.
	 */
	private static ToolRun.Output run(int exitCode, String... words) throws Exception {
		ToolRun.Output out = cmm.oneShot(words);
		assertEquals(out.toString(), exitCode, out.exitCode);
		return out;
	}

	@Test
	public void systemOverview() throws Exception {
		// Counts such as 3/10 and 3/4 follow the data: three blades present of ten slots, three
		// supplies of four.
		assertHas(run(0, "superblade", "system"), "Blade Module (3/10)", "db-01", "Power Supply Module (3/4)",
				"Gigabit Switch Module (1/2)", "10G Switch (1/2)", "CMM 2 | Slave", "CMM 1 is being managed now");
	}

	@Test
	public void statusOfEveryBlade() throws Exception {
		// the last slot is empty, so the run ends with its "not presented" status
		ToolRun.Output out = run(151, "superblade", "blade", "*", "status");
		// "[10]" shows the wildcard walks all ten slots. Only blades 1-3 are present, so slot 4
		// reports not presented.
		assertHas(out, "[ 1]:", "[ 2]:", " Blade 2  | On     | Selected | On", "batch-01", "[10]:",
				"Blade 4 is not presented");
	}

	@Test
	public void powerUpThenStatus() throws Exception {
		// Powering down first makes the Off status this test's own result. The test ends with
		// blade 1 On on the shared instance, even though the data starts it off.
		run(0, "superblade", "blade", "1", "power", "down");
		assertHas(run(0, "superblade", "blade", "1", "status"), " Blade 1  | Off    |");
		assertHas(run(0, "superblade", "blade", "1", "power", "up"), "Done");
		assertHas(run(0, "superblade", "blade", "1", "status"), " Blade 1  | On     |", "260W");
	}

	@Test
	public void powerSuppliesAndSwitches() throws Exception {
		assertHas(run(0, "superblade", "power", "status"), " PS 1 | On ", " PS 3 | Off ");
		// The gigabit status view also lists the 10G switch, numbered 3.
		assertHas(run(0, "superblade", "gigabit", "status"), "GBSW 1 | On    |       | OK", "10GSW 3 | On");
	}

	@Test
	public void bladeIndexes() throws Exception {
		// A comma list selects exactly those blades, so blade 1 must not appear.
		ToolRun.Output two = run(0, "superblade", "blade", "2,3", "status");
		assertHas(two, "[ 2]:", "[ 3]:", "db-01", "batch-01");
		assertFalse(two.text.contains("[ 1]:"));
		// Index 11 lies beyond the ten slots and is refused with 147.
		assertHas(run(147, "superblade", "blade", "11", "status"), "blade Index out of range");
	}

	/** Runs the words against a stand-in of its own, for the jobs that change the state the other tests read. */
	private static ToolRun.Output runFresh(StandInToolRun own, int exitCode, String... words) throws Exception {
		ToolRun.Output out = own.oneShot(words);
		assertEquals(out.toString(), exitCode, out.exitCode);
		return out;
	}

	@Test
	public void bladeBmcNetworkThroughTheCmm() throws Exception {
		// The first three reads go through the CMM to blade 2's BMC. Each has its own expected
		// exit code, with vlan ending in 144 even though it prints the tag.
		assertHas(run(0, "superblade", "blade", "2", "bmc", "mac"), "02:00:5E:10:02:01");
		assertHas(run(0, "superblade", "blade", "2", "bmc", "dhcp"), "DHCP enabled");
		assertHas(run(144, "superblade", "blade", "2", "bmc", "vlan"), "VLAN Tag: 12");
		// Blade 3 has no BMC behind the bridge, so the read ends with 149.
		assertHas(run(149, "superblade", "blade", "3", "bmc", "ip"), "BMC Not Installed");
		// An octet of 300 exceeds 255, so the address is refused with 147 before anything is set.
		assertHas(run(147, "superblade", "blade", "1", "bmc", "ip", "300.1.1.1"), "IP format error!");
		// The new address is set on a separate instance so blade 1's address on the shared one
		// stays as the deploy test expects it.
		try (StandInToolRun own = new StandInToolRun(ToolRun.data("cmm.json"), false)) {
			assertHas(runFresh(own, 0, "superblade", "blade", "1", "bmc", "ip", "127.0.0.77"), "Done");
			assertHas(runFresh(own, 0, "superblade", "blade", "1", "bmc", "ip"), "127.0.0.77");
		}
	}

	@Test
	public void bladeBmcUsersThroughTheCmm() throws Exception {
		// Adds user 5 and deletes it again, so the shared instance ends as it began. The list
		// shows the added user as Operator.
		assertHas(run(0, "superblade", "blade", "1", "user", "add", "5", "bob", "secret12", "3"), "Done");
		assertHas(run(0, "superblade", "blade", "1", "user", "list"), "5 | bob ", "Operator");
		assertHas(run(0, "superblade", "blade", "1", "user", "delete", "5"), "Done");
		assertFalse(run(0, "superblade", "blade", "1", "user", "list").text.contains("bob"));
		// Leaving out the password and privilege prints the usage text and exits with 147.
		assertHas(run(147, "superblade", "blade", "1", "user", "add", "5", "bob"), "Usage: user add");
	}

	@Test
	public void bladeSerialAndMacList() throws Exception {
		assertHas(run(0, "superblade", "blade", "2", "sn"), "BL0002");
		// Blade 3 has no BMC, so reading its FRU ends with 149.
		assertHas(run(149, "superblade", "blade", "3", "sn"), "Get fruInfo fail");
		assertHas(run(0, "superblade", "listmac"), "Blade 2      |  02:00:5E:10:02:01 |  02:00:5E:10:02:10");
	}

	@Test
	public void macListWithoutIpmbEndsFailed() throws Exception {
		// A copy of cmm.json with IPMB turned off in the cmm section, so the blade MACs cannot be
		// fetched.
		File file = ToolRun.dataWith("cmm.json", data -> ((ObjectNode) data.get("cmm")).put("ipmbSupported", false));
		try (StandInToolRun own = new StandInToolRun(file, false)) {
			assertHas(runFresh(own, 149, "superblade", "listmac"), "BMC installed, but cannot get MAC address");
		}
	}

	@Test
	public void allSelOfTheBlades() throws Exception {
		File file = File.createTempFile("allsel", ".csv");
		file.deleteOnExit();
		assertHas(run(0, "superblade", "allsel", file.getPath()), "Getting Blade 2(127.0.0.32) SDR/SEL");
		// Each CSV row holds the blade name, the event index, the formatted time, the sensor type
		// and the sensor name.
		assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("Blade 2,1,2026/01/05 10:00:00,Temperature,CPU1 Temp"));
	}

	@Test
	public void allSelKeepsEventsAfterOneWithoutSdrAndSeparatesOemTypes() throws Exception {
		// blade 2 also logs a threshold event of a sensor with no SDR, then an OEM sensor type's event
		File file = ToolRun.dataWith("cmm.json", data -> {
			// blades[1] is blade 2, whose BMC SEL the two new events are appended to.
			ArrayNode sel = (ArrayNode) data.get("cmm").get("blades").get(1).get("bladeBmc").get("sel");
			sel.addObject().put("time", "2026-01-05T10:01:00Z").put("sensorType", 1).put("sensor", 9).put("eventType", 1).put("data", "575555");
			sel.addObject().put("time", "2026-01-05T10:02:00Z").put("sensorType", 0xC1).put("sensor", 5).put("eventType", 0x6F).put("data", "00FFFF");
		});
		File csv = File.createTempFile("allsel", ".csv");
		csv.deleteOnExit();
		try (StandInToolRun own = new StandInToolRun(file, false)) {
			// The simulator is closed before the CSV is read, and the run only has to write the
			// file.
			runFresh(own, 0, "superblade", "allsel", csv.getPath());
		}
		String text = new String(Files.readAllBytes(csv.toPath()));
		// Index 3 is blade 2's third event, so the event without an SDR before it was kept. The
		// OEM sensor type is printed with its hex code rather than as a standard type.
		assertTrue(text, text.contains("Blade 2,3,2026/01/05 10:02:00,OEM Reserved (C1h),OEM Reserved (C1h) 5,"));
	}

	@Test
	public void allSelReportsAFileItCannotWrite() throws Exception {
		File dir = Files.createTempDirectory("allsel").toFile();
		dir.deleteOnExit();
		// The parent directory does not exist, so the CSV cannot be created and the run ends with
		// 148.
		run(148, "superblade", "allsel", new File(dir, "no-such-dir/sel.csv").getPath());
	}

	@Test
	public void deployToEachBladeBmc() throws Exception {
		// The expected exit code is 144 even when both test logins succeed.
		assertHas(run(144, "deploy", "check"), "Blade 1, IP =127.0.0.31, Test login OK",
				"Blade 2, IP =127.0.0.32, Test login OK");
		File iso = File.createTempFile("deploy", ".iso");
		iso.deleteOnExit();
		// An empty temporary file is enough as the image for every blade's task.
		ToolRun.Output all = run(144, "deploy", "all", iso.getPath());
		// each blade's task prints from its own thread, so its line can land inside the command's line
		String text = all.text.replace("mountVM token is null\n", "");
		// Each blade's start line must be present once the interleaved command line has been
		// removed.
		for (String started : new String[] {"Blade 1, IP =127.0.0.31, Task started.", "Blade 2, IP =127.0.0.32, Task started."})
			assertTrue(started + " in " + all, text.contains(started));
	}

	@Test
	public void bladeKvmAndPowerPolicy() throws Exception {
		try (StandInToolRun own = new StandInToolRun(ToolRun.data("cmm.json"), false)) {
			// Selecting blade 1 for KVM moves the selection off blade 2, which the shared data
			// shows as selected.
			assertHas(runFresh(own, 0, "superblade", "blade", "1", "kvm"), "Done");
			assertHas(runFresh(own, 0, "superblade", "blade", "1,2", "status"), " Blade 1  | Off    | Selected",
					" Blade 2  | On     |          |");
			assertHas(runFresh(own, 0, "superblade", "power", "policy", "2"), "Set power policy done");
			assertHas(runFresh(own, 0, "superblade", "power", "policy"), "Current policy: 2-Power redundancy N+N");
			// Policy 7 is refused with 148, and no check follows because the policy just set must
			// not be touched.
			assertHas(runFresh(own, 148, "superblade", "power", "policy", "7"), "call set Power Policy failed");
		}
	}

	@Test
	public void switchModuleControls() throws Exception {
		try (StandInToolRun own = new StandInToolRun(ToolRun.data("cmm.json"), false)) {
			runFresh(own, 0, "superblade", "gigabit", "1", "power", "off");
			runFresh(own, 0, "superblade", "ib", "1", "power", "off");
			// Powering off IB 1 shows up as 10GSW 3 Off in the gigabit view, so the two commands
			// reach the same module.
			assertHas(runFresh(own, 0, "superblade", "gigabit", "status"), "GBSW 1 | Off", "10GSW 3 | Off");
			assertHas(runFresh(own, 0, "superblade", "gigabit", "1", "wss", "ip", "127.0.0.21"), "Done");
			assertHas(runFresh(own, 0, "superblade", "gigabit", "1", "wss", "ip"), "127.0.0.21");
			runFresh(own, 0, "superblade", "gigabit", "1", "wss", "datetime", "05/06/2024 07:08:09");
			// Only the text up to the minutes is compared because the seconds keep running after
			// the set.
			assertHas(runFresh(own, 0, "superblade", "gigabit", "1", "wss", "datetime"), "05/06/2024 07:08:");
			runFresh(own, 0, "superblade", "gigabit", "1", "ipmode", "2");
			assertHas(runFresh(own, 0, "superblade", "gigabit", "1", "ipmode"), "DHCP");
			// Gigabit switch 2 is not present, so its read ends with 151.
			assertHas(runFresh(own, 151, "superblade", "gigabit", "2", "wss", "ip"), "Gigabit Switch 2 is not presented");
		}
	}

	@Test
	public void infinibandModulePower() throws Exception {
		// a chassis whose InfiniBand slots hold a plain InfiniBand module and a QDR one
		File file = ToolRun.dataWith("cmm.json", data -> {
			// putArray replaces any InfiniBand slots in the copied data with exactly these two.
			ArrayNode slots = ((ObjectNode) data.get("cmm")).putArray("infinibandSlots");
			slots.addObject().put("present", 1).put("power", true).put("type", 0).put("flag", 1).put("v33Aux", 234)
					.put("temperature", 51).put("initialized", 1);
			slots.addObject().put("present", 1).put("power", true).put("type", 0).put("flag", 4).put("p3v3", 206)
					.put("switchTemperature", 42).put("initialized", 1);
		});
		try (StandInToolRun own = new StandInToolRun(file, false)) {
			// Flag 1 is shown as IB and flag 4 as IBQDR. 51 °C prints as 124F because 51 × 9 / 5 +
			// 32 = 123.8, which rounds to 124.
			assertHas(runFresh(own, 0, "superblade", "ib", "status"), "IB 1 | On    | OK   |", "51C/124F", "IBQDR 2 | On ");
			runFresh(own, 0, "superblade", "ib", "2", "power", "off");
			assertHas(runFresh(own, 0, "superblade", "ib", "status"), "IB 1 | On ", "IBQDR 2 | Off ");
			runFresh(own, 0, "superblade", "ib", "1", "power", "off");
			// Once both modules are off, IB 1's row uses this spacing before Off.
			assertHas(runFresh(own, 0, "superblade", "ib", "status"), "IB 1 |  Off ");
		}
	}

	@Test
	public void threeInfinibandSlots() throws Exception {
		// a chassis whose GUID counts three InfiniBand slots, the third holding a QDR module
		File file = ToolRun.dataWith("cmm.json", data -> {
			// The changed GUID is paired with a third slot appended to the array that cmm.json
			// already holds.
			data.put("guid", "31303031-4d53-0000-0a02-040302000000");
			((ArrayNode) data.get("cmm").get("infinibandSlots")).addObject().put("present", 1).put("power", true)
					.put("type", 0).put("flag", 4).put("p3v3", 206).put("switchTemperature", 42).put("initialized", 1);
		});
		try (StandInToolRun own = new StandInToolRun(file, false)) {
			assertHas(runFresh(own, 0, "superblade", "ib", "status"), "IBQDR 3 | On ");
		}
	}

	@Test
	public void failureReportNamesA12VRailOutOfRange() throws Exception {
		// blade 2 is a B8DTT (board model 0x0c), whose 12V reading is byte 13 of the sensor record
		File file = ToolRun.dataWith("cmm.json", data -> {
			ObjectNode blade = (ObjectNode) data.get("cmm").get("blades").get(1);
			// Only the v3p3 reading is changed, yet the report must flag it as the 12V rail for
			// this board model.
			blade.put("mbModel", 0x0c);
			((ObjectNode) blade.get("sensors")).put("v3p3", 200);
		});
		try (StandInToolRun own = new StandInToolRun(file, false)) {
			assertHas(runFresh(own, 0, "superblade", "failure"), "Blade 2, 12V:");
		}
	}

	// after a CMM whose blade sensor records are longer than 35 bytes, a CMM with the usual
	// records still shows its blades' sensors
	@Test
	public void bladeSensorsAfterACmmWithLongerSensorRecords() throws Exception {
		// Every blade sensor record in this copy is 40 bytes long.
		File file = ToolRun.dataWith("cmm.json", data -> ((ObjectNode) data.get("cmm")).put("sensorSize", 40));
		try (StandInToolRun own = new StandInToolRun(file, false)) {
			runFresh(own, 0, "superblade", "blade", "2", "sensor");
		}
		// The shared CMM's blade 2 sensors must still parse with their full fields after the
		// longer records have been read.
		ToolRun.Output out = run(0, "superblade", "blade", "2", "sensor");
		assertHas(out, "Low Limit");
		assertFalse(out.text, out.text.contains("No sensor reading available"));
	}

	@Test
	public void cmmTimeNtpAndMode() throws Exception {
		try (StandInToolRun own = new StandInToolRun(ToolRun.data("cmm.json"), false)) {
			runFresh(own, 0, "superblade", "cmm", "1", "dtime", "05/06/2024 07:08:09");
			assertHas(runFresh(own, 0, "superblade", "cmm", "1", "dtime"), "05/06/2024 07:08:");
			// Reads the primary server from the data, then sets a +8 zone and a new server, then
			// reads again.
			assertHas(runFresh(own, 0, "superblade", "cmm", "1", "ntp"), "Primary NTP Server   :ntp1.example.net");
			runFresh(own, 0, "superblade", "cmm", "1", "ntp", "+8", "ntp.example.org");
			assertHas(runFresh(own, 0, "superblade", "cmm", "1", "ntp"), "Primary NTP Server   :ntp.example.org");
			runFresh(own, 0, "superblade", "cmm", "1", "opmode", "1");
			// Mode 1 reads back as Office Blade Mode.
			assertHas(runFresh(own, 0, "superblade", "cmm", "1", "opmode"), "Office Blade Mode");
			// Only the connected CMM answers dtime, so CMM 2 ends with 152.
			assertHas(runFresh(own, 152, "superblade", "cmm", "2", "dtime"), "only available for the CMM connected");
			assertHas(runFresh(own, 0, "superblade", "cmm", "1", "ver"), "Version:2.5.90  build 1");
		}
	}

	@Test
	public void opmodeOutOfRangeIsRefused() throws Exception {
		try (StandInToolRun own = new StandInToolRun(ToolRun.data("cmm.json"), false)) {
			// 257 is refused with 182, and the mode read back afterwards is still Enterprise.
			assertHas(runFresh(own, 182, "superblade", "cmm", "1", "opmode", "257"), "Parameter invalid");
			assertHas(runFresh(own, 0, "superblade", "cmm", "1", "opmode"), "Enterprise Blade Mode");
		}
	}

	@Test
	public void midplaneFruAndPowerConsumption() throws Exception {
		assertHas(run(0, "superblade", "midPlaneFRU"), "Chassis Part Number (CP)       = CSE-BLADE-10",
				"Board Serial Number (BS)       = MP0001");
		try (StandInToolRun own = new StandInToolRun(ToolRun.data("cmm.json"), false)) {
			// the two supplies on share the chassis load as the status view shows it (475 W each)
			assertHas(runFresh(own, 0, "superblade", "power", "status"), " PS 1 | On    |", "|   475 |");
			// Each of the two running supplies reports 473 W, and the total is 2 × 473 = 946.
			assertHas(runFresh(own, 0, "superblade", "powerconsumption"), "PS 1            |                    473",
					"Total           |                    946");
		}
	}

	@Test
	public void bladePositionOnABladeBmc() throws Exception {
		// A blade BMC's data file, whose slot and node come back as B3 and node 2.
		try (StandInToolRun blade = new StandInToolRun(ToolRun.data("cmmblade.json"), false)) {
			ToolRun.Output out = blade.oneShot("bladePosition");
			assertEquals(out.toString(), 0, out.exitCode);
			assertHas(out, "Blade B3 Node 2");
		}
	}

	@Test
	public void plainBmcIsNoCmm() throws Exception {
		try (StandInToolRun bmc = new StandInToolRun(ToolRun.data("bmc.json"), false)) {
			// A plain BMC is not a CMM, so superblade commands are refused with exit code 150.
			ToolRun.Output out = bmc.oneShot("superblade", "system");
			assertEquals(out.toString(), 150, out.exitCode);
			assertHas(out, "unavailable for this device");
		}
	}
}

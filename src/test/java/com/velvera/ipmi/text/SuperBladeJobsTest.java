package com.velvera.ipmi.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The superblade jobs (cli-jobs 56-63) through SuperBladeTool's entry against the stand-in playing
 * a SuperBlade CMM (stubs/bmc/cmm.json: blades 1-3 present, blade 1 off; power supplies 1-3, the
 * third off; one gigabit switch and one 10G switch), and bladePosition against a blade BMC
 * (stubs/bmc/cmmblade.json: slot B3, node 2).
 */
public class SuperBladeJobsTest {
	private static StandInToolRun cmm;

	@BeforeClass
	public static void startCmm() throws Exception {
		cmm = new StandInToolRun(ToolRun.data("cmm.json"), false);
	}

	@AfterClass
	public static void stopCmm() {
		cmm.close();
	}

	private static ToolRun.Output run(int exitCode, String... words) throws Exception {
		ToolRun.Output out = cmm.oneShot(words);
		assertEquals(out.toString(), exitCode, out.exitCode);
		return out;
	}

	private static void assertHas(ToolRun.Output out, String... texts) {
		for (String text : texts)
			assertTrue(text + " in " + out, out.text.contains(text));
	}

	@Test
	public void systemOverview() throws Exception {
		assertHas(run(0, "superblade", "system"), "Blade Module (3/10)", "db-01", "Power Supply Module (3/4)",
				"Gigabit Switch Module (1/2)", "10G Switch (1/2)", "CMM 2 | Slave", "CMM 1 is being managed now");
	}

	@Test
	public void statusOfEveryBlade() throws Exception {
		// the last slot is empty, so the run ends with its "not presented" status
		ToolRun.Output out = run(151, "superblade", "blade", "*", "status");
		assertHas(out, "[ 1]:", "[ 2]:", " Blade 2  | On     | Selected | On", "batch-01", "[10]:",
				"Blade 4 is not presented");
	}

	@Test
	public void powerUpThenStatus() throws Exception {
		run(0, "superblade", "blade", "1", "power", "down");
		assertHas(run(0, "superblade", "blade", "1", "status"), " Blade 1  | Off    |");
		assertHas(run(0, "superblade", "blade", "1", "power", "up"), "Done");
		assertHas(run(0, "superblade", "blade", "1", "status"), " Blade 1  | On     |", "260W");
	}

	@Test
	public void powerSuppliesAndSwitches() throws Exception {
		assertHas(run(0, "superblade", "power", "status"), " PS 1 | On ", " PS 3 | Off ");
		assertHas(run(0, "superblade", "gigabit", "status"), "GBSW 1 | On    |       | OK", "10GSW 3 | On");
	}

	@Test
	public void bladeIndexes() throws Exception {
		ToolRun.Output two = run(0, "superblade", "blade", "2,3", "status");
		assertHas(two, "[ 2]:", "[ 3]:", "db-01", "batch-01");
		assertFalse(two.text.contains("[ 1]:"));
		assertHas(run(147, "superblade", "blade", "11", "status"), "blade Index out of range");
	}

	@Test
	public void bladePositionOnABladeBmc() throws Exception {
		try (StandInToolRun blade = new StandInToolRun(ToolRun.data("cmmblade.json"), false)) {
			ToolRun.Output out = blade.oneShot("bladePosition");
			assertEquals(out.toString(), 0, out.exitCode);
			assertHas(out, "Blade B3 Node 2");
		}
	}

	@Test
	public void plainBmcIsNoCmm() throws Exception {
		try (StandInToolRun bmc = new StandInToolRun(ToolRun.data("bmc.json"), false)) {
			ToolRun.Output out = bmc.oneShot("superblade", "system");
			assertEquals(out.toString(), 150, out.exitCode);
			assertHas(out, "unavailable for this device");
		}
	}
}

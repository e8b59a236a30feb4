package com.velvera.ipmi.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The microblade jobs (cli-jobs 65, 66 and 72) through SuperBladeTool's entry against the stand-in
 * playing a MicroCMM (stubs/bmc/microcmm.json: blade A1 with two nodes, A2 with one, B3 with one
 * still initializing).
 */
public class MicroBladeJobsTest {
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
		assertEquals(out.toString(), exitCode, out.exitCode);
		return out;
	}

	private static void assertHas(ToolRun.Output out, String... texts) {
		for (String text : texts)
			assertTrue(text + " in " + out, out.text.contains(text));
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
		run(0, "microblade", "node", "power", "A1", "2", "0");
		assertHas(run(0, "microblade", "node", "power", "A1", "2"), "Blade A1 Node 2 current power off");
		assertHas(run(0, "microblade", "node", "power", "A1", "2", "1"), "done");
		assertHas(run(0, "microblade", "node", "power", "A1", "2"), "Blade A1 Node 2 current power on");
		assertHas(run(0x97, "microblade", "node", "power", "A1", "3", "1"), "Blade A1 Node 3 is not presented");
	}

	@Test
	public void biosUpdateScript() throws Exception {
		File script = File.createTempFile("bios-update", ".txt");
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
			assertEquals(out.toString(), 153, out.exitCode);
			assertTrue(out.toString(), out.text.contains("only supports MicroCMM devices"));
		}
	}
}

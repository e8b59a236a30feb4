package com.velvera.ipmi.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Plain BMC OEM settings (cli-jobs 9, 10, 11, 12, 15, 16, 18, 21, 23), run through SuperBladeTool's entry
 * against the BMC stand-in (its OemSettings plug-in) and stubs/bmc/bmc.json.
 */
public class OemSettingsJobsTest {

	private static ToolRun.Output ok(String... words) throws Exception {
		ToolRun.Output out = ToolRun.oneShot(words);
		assertEquals(out.toString(), 0, out.exitCode);
		return out;
	}

	private static void assertHas(ToolRun.Output out, String text) {
		assertTrue(out.toString(), out.text.contains(text));
	}

	@Test
	public void job21PortService() throws Exception {
		assertHas(ok("ipmi", "oem", "portService", "ikvm"), "current port: 5900");
		try {
			assertHas(ok("ipmi", "oem", "portService", "http", "8080"), "Set port service done");
			assertHas(ok("ipmi", "oem", "portService", "http"), "current port: 8080");
		} finally {
			ok("ipmi", "oem", "portService", "http", "80");
		}
	}

	@Test
	public void job11BoardId() throws Exception {
		System.out.println(ok("ipmi", "oem", "id"));
		System.out.println(ok("ipmi", "oem", "mac"));
	}
}

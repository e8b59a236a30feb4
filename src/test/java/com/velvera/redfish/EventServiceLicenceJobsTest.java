package com.velvera.redfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvera.ipmi.text.StandInToolRun;
import com.velvera.ipmi.text.ToolRun.Output;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The event service list and the DCMS-licence-gated account service commands, from the tool's
 * start, against an X12-class stand-in with both sides on loopback ports. The stand-in holds no
 * licence, so the gated commands end with status 155.
 */
public class EventServiceLicenceJobsTest {
	private static StandInToolRun bmc;

	@BeforeClass
	public static void startStandIn() throws Exception {
		bmc = new StandInToolRun(StandInToolRun.x12Data(), true);
	}

	@AfterClass
	public static void stopStandIn() {
		bmc.close();
	}

	private static Output tool(String... words) throws Exception {
		return bmc.oneShot(words);
	}

	@Test
	public void eventServiceAlertListShowsTheSubscriptions() throws Exception {
		Output run = tool("redfish", "eventService", "alert", "list");
		assertEquals(run.text, 0, run.exitCode);
		assertTrue(run.text, run.text.contains(" 1. Enable"));
		assertTrue(run.text, run.text.contains("16. Enable"));
	}

	@Test
	public void accountServiceAdListStopsWithoutTheDcmsLicence() throws Exception {
		Output run = tool("redfish", "accountService", "ad", "list");
		assertEquals(run.text, 155, run.exitCode);
		assertTrue(run.text, run.text.contains("DCMS-single may need to be activated"));
	}
}

/*
 * Runs plain-BMC OEM jobs through ToolRun's one-shot and shell entries against the BMC that
 * ToolRun targets. Separate StandInToolRun instances, built from edited copies of bmc.json, cover
 * states the shared BMC must not take, such as lockdown or a locked password. Sets on the shared
 * BMC are undone in finally blocks, so a failing assertion still restores them.
 * ToolRun.extraProperties is static, so a test that sets it resets it in finally before any other
 * test can run.
 */
package com.velvera.ipmi.text;

import static com.velvera.ipmi.text.ToolRun.assertHas;
import static com.velvera.ipmi.text.ToolRun.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.velvera.ipmi.IPMIOEMCommand;

/**
 * Plain BMC OEM settings, run through SuperBladeTool's entry against
 * the BMC stand-in and stubs/bmc/bmc.json. Sets are put back, as the stand-in is shared with the other job tests.
 */
public class OemSettingsJobsTest {

	@Test
	public void promptShowsBoardAndPower() throws Exception {
		// The expected prompt joins the board name, the power reading in watts and AST2500, ending
		// in >.
		ToolRun.extraProperties = new String[] {"no_prompt=off", "prompt_mb_name=on", "prompt_powerW=on"};
		try {
			assertHas(ToolRun.shell("ipmi ver"), "H11DSi-NT (186w) AST2500>");
		} finally {
			// Reset even on failure, so later runs start with no extra properties.
			ToolRun.extraProperties = new String[0];
		}
	}

	@Test
	public void lanInterface() throws Exception {
		// The starting state is read first; the finally below writes the interface back after the
		// switch to 1.
		assertHas(ok("ipmi", "oem", "lani"), "Current LAN interface is [ Failover ]");
		try {
			ok("ipmi", "oem", "lani", "1");
			assertHas(ok("ipmi", "lan", "linkStatus"), "LAN Interface        : Share");
		} finally {
			// Written back even when the check above fails, so later tests find the interface they
			// expect.
			ok("ipmi", "oem", "lani", "2");
		}
	}

	@Test
	public void fruWrite() throws Exception {
		try {
			ok("ipmi", "fruw", "BPN", "X-BOARD-9");
			assertHas(ok("ipmi", "fru"), "Board Product Name (BPN)       = X-BOARD-9");
		} finally {
			// Restores the board product name that other tests read.
			ok("ipmi", "fruw", "BPN", "SIM-X12");
		}
	}

	@Test
	public void fruWriteRefusesABoardDateItCannotRead() throws Exception {
		ToolRun.Output out = ToolRun.oneShot("ipmi", "fruw", "BDT", "2010/07/1612");
		assertEquals(out.toString(), 149, out.exitCode);
		assertHas(out, "Date/Time format error.");
	}

	@Test
	public void identity() throws Exception {
		assertHas(ok("ipmi", "oem", "id", "name"), "H11DSi-NT");
		ToolRun.Output mac = ok("ipmi", "oem", "mac");
		// One run prints several MAC lines; only LAN2 and LAN3 are checked.
		assertHas(mac, "System LAN2 MAC Address: 3C:EC:EF:0A:0B:11");
		assertHas(mac, "System LAN3 MAC Address: 3C:EC:EF:0A:0B:20");
		ToolRun.Output summary = ok("ipmi", "oem", "summary");
		assertHas(summary, "Firmware Build Time    : 2026/05/20");
		assertHas(summary, "CPLD Version           : 03.b0.06");
		// The remote console address is shown both as hex bytes and in dotted form.
		assertHas(ok("ipmi", "sessioninfo"), "IP Address of remote console = 7F 00 00 01 (127.0.0.1)");
	}

	/** The board's web page is the one of the board the name lookup gives, low product ID byte first. */
	@Test
	public void boardLinkBelongsToTheNamedBoard() {
		byte[] productId = {0x00, 0x06};
		// A pure lookup: no StandInToolRun is involved in this test.
		assertEquals("X8DTU", IPMIOEMCommand.getBoardModel(productId));
		// The link is checked only for ending in the model name that getBoardModel returned.
		assertTrue(new IPMIOEMCommand(null).getBoardModelLink(productId).endsWith("/X8DTU.cfm"));
	}

	/** Board ID BC11h names two boards; a BMC with the older GUID is the H8DG6/i-F. */
	@Test
	public void sharedBoardIdIsNamedByTheGuid() throws Exception {
		// dataWith hands a copy of bmc.json to the lambda for editing, and the edited copy starts
		// a BMC of its own that try-with-resources closes.
		try (StandInToolRun bmc = new StandInToolRun(ToolRun.dataWith("bmc.json", d -> {
			d.put("guid", "37303031-4d53-0000-0000-3cecef0a0b0c");
			((ObjectNode) d.path("oem")).put("boardId", 0xBC11);
		}), false)) {
			assertHas(bmc.oneShot("ipmi", "oem", "id", "name"), "H8DG6/i-F");
		}
	}

	@Test
	public void factoryDefault() throws Exception {
		assertHas(ok("ipmi", "fd", "1"), "Done");
	}

	@Test
	public void fanUidIntrusion() throws Exception {
		assertHas(ok("ipmi", "fan"), "Current Fan Speed Mode is [ Optimal Speed ]");
		try {
			// The mode read first is Optimal Speed; 1 gives Full Speed, and 2 is written back in
			// finally.
			ok("ipmi", "fan", "1");
			assertHas(ok("ipmi", "fan"), "Current Fan Speed Mode is [ Full Speed ]");
		} finally {
			ok("ipmi", "fan", "2");
		}
		ok("ipmi", "oem", "uid", "on");
		// A reply of 01 is expected right after uid on; uid off then undoes the set.
		assertHas(ok("ipmi", "raw", "30", "0c"), "01");
		ok("ipmi", "oem", "uid", "off");
		assertHas(ok("ipmi", "oem", "clrint"), "Done");
	}

	@Test
	public void watchdogInfo() throws Exception {
		// The watchdog is left as set; info must show SMS/OS use and the 600 second countdown that
		// was given.
		ok("ipmi", "watchdog", "set", "1", "600", "10");
		ToolRun.Output info = ok("ipmi", "watchdog", "info");
		assertHas(info, " Watchdog Timer Use             |             SMS/OS (0x04) \n");
		assertHas(info, "Initial Countdown              |                   600 sec");
	}

	@Test
	public void hostnameNtpDns() throws Exception {
		try {
			ok("ipmi", "oem", "sethostname", "node-7");
			assertHas(ok("ipmi", "oem", "gethostname"), "node-7");
		} finally {
			ok("ipmi", "oem", "sethostname", "bmc-stand-in");
		}
		try {
			ok("ipmi", "oem", "x10cfg", "ntp", "secondary", "192.0.2.123");
			// The expected line keeps its trailing space, so output padded differently fails.
			assertHas(ok("ipmi", "oem", "x10cfg", "ntp", "list"), "Secondary NTP Server      : 192.0.2.123 ");
		} finally {
			ok("ipmi", "oem", "x10cfg", "ntp", "secondary", "time.example.org");
		}
		assertHas(ok("ipmi", "oem", "x10cfg", "dns"), "IPv4 DNS1: 192.0.2.53");
	}

	@Test
	public void portsKcsWebSessionPassword() throws Exception {
		assertHas(ok("ipmi", "oem", "portService", "ikvm"), "current port: 5900");
		try {
			// Three settings change inside this try; finally restores port 80, KCS on and a 30
			// minute timeout in that order, so a restore that fails skips the ones after it.
			assertHas(ok("ipmi", "oem", "portService", "http", "8080"), "Set port service done");
			assertHas(ok("ipmi", "oem", "portService", "http"), "current port: 8080");
			ok("ipmi", "oem", "kcs", "off");
			assertHas(ok("ipmi", "oem", "kcs"), "KCS is In-activated");
			assertHas(ok("ipmi", "oem", "webSession", "12"), "Setting web session done");
			assertHas(ok("ipmi", "oem", "webSession"), "Current web session timeout :12 minute(s)");
		} finally {
			ok("ipmi", "oem", "portService", "http", "80");
			ok("ipmi", "oem", "kcs", "on");
			ok("ipmi", "oem", "webSession", "30");
		}
		// The unique password is set and not put back; verify must accept it and refuse a value
		// one character off.
		ok("ipmi", "oem", "uniquePassword", "set", "Secret12");
		assertHas(ok("ipmi", "oem", "uniquePassword", "verify", "Secret12"), "Password confirmed");
		assertHas(ok("ipmi", "oem", "uniquePassword", "verify", "Secret13"), "Wrong password");
		assertHas(ok("ipmi", "oem", "systemLockdown"), "System lockdown status: Off");
	}

	@Test
	public void kcsRefusesOtherWords() throws Exception {
		ToolRun.Output out = ToolRun.oneShot("ipmi", "oem", "kcs", "maybe");
		// For maybe, a word other than on or off, the run ends 147 with the on/off message.
		assertEquals(out.toString(), 147, out.exitCode);
		assertHas(out, "parameter should be on or off");
	}

	/** A locked unique password refuses a new one: set ends 148. */
	@Test
	public void uniquePasswordSetFailsWhenLocked() throws Exception {
		// The only edit marks the unique password locked.
		try (StandInToolRun bmc = new StandInToolRun(ToolRun.dataWith("bmc.json", d -> ((ObjectNode) d.path("oem").path("uniquePassword")).put("locked", true)), false)) {
			ToolRun.Output set = bmc.oneShot("ipmi", "oem", "uniquePassword", "set", "Secret12");
			assertEquals(set.toString(), 148, set.exitCode);
			assertHas(set, "Cannot execute command");
		}
	}

	/** With lockdown on in the data file, the query shows it and the sets end 156 before they are sent. */
	@Test
	public void lockdownRefusesSets() throws Exception {
		try (StandInToolRun bmc = new StandInToolRun(ToolRun.dataWith("bmc.json", d -> ((ObjectNode) d.path("oem")).put("lockdown", true)), false)) {
			assertHas(bmc.oneShot("ipmi", "oem", "systemLockdown"), "System lockdown status: On");
			ToolRun.Output set = bmc.oneShot("ipmi", "oem", "sethostname", "x");
			assertEquals(set.toString(), 156, set.exitCode);
			assertHas(set, "System is in lock down mode");
			// The hostname still reads as in bmc.json after the refused set.
			assertHas(bmc.oneShot("ipmi", "oem", "gethostname"), "bmc-stand-in");
		}
	}

	/** A BMC without the OEM commands answers C1: fan mode is then not supported (153). */
	@Test
	public void fanModeOnABmcWithoutIt() throws Exception {
		// An empty plugins array is the only change made to bmc.json here.
		try (StandInToolRun bmc = new StandInToolRun(ToolRun.dataWith("bmc.json", d -> d.putArray("plugins")), false)) {
			ToolRun.Output out = bmc.oneShot("ipmi", "fan");
			assertEquals(out.toString(), 153, out.exitCode);
			assertHas(out, "Not a supported device");
		}
	}

	@Test
	public void oobReboot() throws Exception {
		// One run both announces the power-up and reports the power status as on.
		ToolRun.Output out = ok("ipmi", "oob", "reboot");
		assertHas(out, "Going to power up the system");
		assertHas(out, "System power status: on");
	}

	/** A count of 4 wants ten values; with eight the usage and 147 come back. */
	@Test
	public void oobConfirmWithTooFewValues() throws Exception {
		ToolRun.Output out = ToolRun.oneShot("ipmi", "oob", "confirm", "4", "06", "01", "aa", "bb", "0", "1", "2");
		assertEquals(out.toString(), 147, out.exitCode);
		assertHas(out, "<count of raw data> [raw data]");
	}
}

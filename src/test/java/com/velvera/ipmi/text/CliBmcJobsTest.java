package com.velvera.ipmi.text;

import static com.velvera.ipmi.text.ToolRun.assertHas;
import static com.velvera.ipmi.text.ToolRun.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Plain-BMC jobs of the tool, run through SuperBladeTool's entry against the
 * BMC stand-in and its stubs/bmc/bmc.json.
 */
public class CliBmcJobsTest {

	@Test
	public void powerAndAcpi() throws Exception {
		// Each change is followed by a status read, so the reported state must follow the
		// commands.
		assertHas(ok("ipmi", "power", "down"), "Done");
		assertHas(ok("ipmi", "power", "status"), "Power is currently off");
		assertHas(ok("ipmi", "power", "up"), "Done");
		assertHas(ok("ipmi", "power", "status"), "Power is currently on");
		assertHas(ok("ipmi", "acpi"), "ACPI Power Status");
	}

	/** cycle PXE sets the next boot device before the cycle. */
	@Test
	public void cycleToPxe() throws Exception {
		try {
			assertHas(ok("ipmi", "power", "cycle", "PXE"), "Done");
			assertHas(ok("ipmi", "power", "bootoption"), "Next boot       |             PXE");
		} finally {
			ok("ipmi", "power", "bootoption", "0");
		}
	}

	@Test
	public void sensors() throws Exception {
		ToolRun.Output out = ok("ipmi", "sensor");
		assertHas(out, "CPU Temp");
		assertHas(out, "4200 RPM");
	}

	@Test
	public void lan() throws Exception {
		assertHas(ok("ipmi", "lan", "mac"), "3C:EC:EF:0A:0B:0C");
		// The first dotted quad in the output is kept so the finally block can restore it.
		Matcher ip = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+").matcher(ok("ipmi", "lan", "ip").text);
		assertTrue(ip.find());
		String old = ip.group();
		try {
			ok("ipmi", "lan", "ip", "192.0.2.77");
			assertHas(ok("ipmi", "lan", "ip"), "192.0.2.77");
		} finally {
			ok("ipmi", "lan", "ip", old);
		}
	}

	@Test
	public void lanArpSetsArpControlAndKeepsTheInterval() throws Exception {
		try {
			assertHas(ok("ipmi", "lan", "arp", "on"), "Gratuitous ARPs enabled");
			// The raw command reads channel 1 LAN parameter 0x0A, and 01 after revision 0x11 shows
			// ARP control was set. The next line reads parameter 0x0B, whose 04 must be unchanged
			// by the arp command.
			assertHas(ok("ipmi", "raw", "0c", "02", "01", "0a", "00", "00"), "11 01");
			assertHas(ok("ipmi", "raw", "0c", "02", "01", "0b", "00", "00"), "11 04");
		} finally {
			ok("ipmi", "lan", "arp", "off");
		}
	}

	@Test
	public void fru() throws Exception {
		assertHas(ok("ipmi", "fru"), "SIM-SYS-1U");
	}

	@Test
	public void identity() throws Exception {
		assertHas(ok("ipmi", "ver"), "Firmware Revision  = 01.74.00");
		assertHas(ok("ipmi", "sessioninfo"), "User ID = 02h");
	}

	@Test
	public void verPrintsTheTwoByteProductId() throws Exception {
		ToolRun.Output out = ok("ipmi", "ver");
		assertHas(out, "product ID         = 64 09");
		// The product ID is two bytes, so a third byte after 64 09 must not appear.
		assertFalse(out.toString(), out.text.contains("64 09 00"));
	}

	@Test
	public void reset() throws Exception {
		assertHas(ok("ipmi", "reset"), "Done");
	}

	@Test
	public void raw() throws Exception {
		assertHas(ok("ipmi", "raw", "06", "01"), "20 01");
		ToolRun.Output invalid = ToolRun.oneShot("ipmi", "raw", "06", "99");
		// The invalid command ends with exit code 0x95 = 149, and its completion code text is
		// printed.
		assertEquals(invalid.toString(), 0x95, invalid.exitCode);
		assertHas(invalid, "Invalid Command");
	}

	/** A reset before any set has no timer to start: the BMC refuses it, and so does the exit code. */
	@Test
	public void watchdog() throws Exception {
		ok("ipmi", "watchdog", "info");
		try (StandInToolRun fresh = new StandInToolRun(ToolRun.dataFile(), false)) {
			ToolRun.Output reset = fresh.oneShot("ipmi", "watchdog", "reset");
			assertEquals(reset.toString(), 149, reset.exitCode);
			assertHas(reset, "Reset Timer Failure");
		}
	}

	@Test
	public void sel() throws Exception {
		assertHas(ok("sel", "info"), "Total Entries");
		assertHas(ok("sel", "list"), "CPU Temp");
		// The CSV is written to the working directory and read back from there.
		ok("sel", "csv", "sel.csv");
		assertTrue(new String(Files.readAllBytes(Paths.get("sel.csv"))).contains("FAN1"));
	}

	@Test
	public void user() throws Exception {
		assertHas(ok("user", "list"), "operator");
		// User 6 is added here and deleted in finally, so the user list stays as the data file has
		// it.
		assertHas(ok("user", "add", "6", "tester", "tester123", "2"), "Done");
		try {
			assertHas(ok("user", "test", "tester", "tester123"), "pass");
		} finally {
			ok("user", "delete", "6");
		}
	}

	@Test
	public void licenceGatedCommandEndsWith155() throws Exception {
		ToolRun.Output out = ToolRun.oneShot("bios", "isActivated");
		assertEquals(155, out.exitCode);
		assertHas(out, "node product key needs to be activated");
	}

	@Test
	public void wrongPasswordEndsWith146() throws Exception {
		// The run passes IP and user explicitly with a wrong password, and the failed login ends
		// with 146.
		ToolRun.Output out = ToolRun.run(ToolRun.IP, ToolRun.USER, "wrongpass", "ipmi", "ver");
		assertEquals(146, out.exitCode);
	}
}

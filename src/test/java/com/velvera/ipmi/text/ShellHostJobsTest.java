/*
 * Runs the prompt, ch, mg, host and hostrun commands through ToolRun's static helpers, using
 * oneShot for single commands and shell for multi-line sessions. The tests then inspect the files
 * the tool writes in the working directory: the tool's own properties file and hosts.properties.
 * Every test that adds hosts or groups removes them in a finally block, leaving hosts.properties
 * as it found it for the other tests. The last test starts a second BMC simulator on another
 * loopback address, so two hosts can answer in one session.
 */
package com.velvera.ipmi.text;

import static com.velvera.ipmi.text.ToolRun.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

import stub.bmc.BmcStandIn;

/**
 * The prompt, ch, mg, host and hostrun jobs as a user runs them from SuperBladeTool's
 * start against the stand-in: settings that must be stored, addresses that must answer, host
 * passwords that must stay encoded and hosts that keep their own user.
 */
public class ShellHostJobsTest {

	/**
	 * Reads a properties file from the working directory. A missing file ends the test with the
	 * FileNotFoundException.
	 */
	private static Properties load(String file) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}

	@Test
	public void promptTimeIsStoredInTheConfigFile() throws Exception {
		// The file is reread after each toggle, so both the on and the off writes must reach disk.
		ToolRun.oneShot("prompt", "time", "on");
		assertEquals("on", load(SuperBladeTool.softwareName + ".properties").getProperty("prompt_time"));
		ToolRun.oneShot("prompt", "time", "off");
		assertEquals("off", load(SuperBladeTool.softwareName + ".properties").getProperty("prompt_time"));
	}

	@Test
	public void chRefusesASilentAddressAndKeepsTheCurrentHost() throws Exception {
		// The bare ch on the second line prints the current connection, which must still be
		// ToolRun.IP after the refused switch.
		ToolRun.Output out = ToolRun.shell("ch 127.0.0.9", "ch");
		assertHas(out, "Cannot connect to 127.0.0.9");
		assertFalse(out.toString(), out.text.contains("New IP       : 127.0.0.9"));
		assertHas(out, "IP       : " + ToolRun.IP);
	}

	@Test
	public void mgLoadOfAMissingFileGivesItsOwnMessage() throws Exception {
		try {
			ToolRun.Output out = ToolRun.oneShot("mg", "load", "no-such-group.ser");
			// Exit code 149 with a message naming the file, and no Java exception text in the
			// output.
			assertEquals(out.toString(), 149, out.exitCode);
			assertHas(out, "load \"no-such-group.ser\" file failed");
			assertFalse(out.toString(), out.text.contains("Exception"));
		} finally {
			ToolRun.oneShot("mg", "curr");
		}
	}

	@Test
	public void renamedHostKeepsItsPasswordEncodedAndLogsIn() throws Exception {
		assertEquals(0, ToolRun.oneShot("host", "add", "hostA", ToolRun.IP, ToolRun.USER, ToolRun.PASSWORD).exitCode);
		try {
			assertEquals(0, ToolRun.oneShot("host", "rename", "hostA", "hostB").exitCode);
			String line = load("hosts.properties").getProperty("hostB");
			assertTrue(line, line.startsWith(ToolRun.IP + "," + ToolRun.USER + ","));
			// The expected value is encoded with the new name hostB, so the stored third field
			// must match HostManager's encoding for that name, not a copy of the old entry's
			// field.
			assertEquals(HostManager.getInstance().encode("hostB", ToolRun.PASSWORD), line.split(",")[2]);
			// Logging in through the renamed entry proves the stored password still decodes to a
			// working one.
			assertHas(ToolRun.oneShot("hostrun", "hostB", "ipmi", "power", "status"), "Power is currently");
		} finally {
			ToolRun.oneShot("host", "remove", "hostB");
		}
	}

	@Test
	public void renamingAHostAddedWithAUserButNoPasswordKeepsItInTheHostsFile() throws Exception {
		try {
			// The host is added with a user but no password, and the rename runs in the same shell
			// session.
			ToolRun.shell("host add userOnlyA " + ToolRun.IP + " " + ToolRun.USER, "host rename userOnlyA userOnlyB");
			String line = load("hosts.properties").getProperty("userOnlyB");
			// String.valueOf gives a readable message when the entry is missing, instead of
			// failing inside the message.
			assertTrue(String.valueOf(line), line != null && line.startsWith(ToolRun.IP + "," + ToolRun.USER));
		} finally {
			// Both names are removed because the rename may or may not have happened.
			ToolRun.shell("host remove userOnlyA", "host remove userOnlyB");
		}
	}

	@Test
	public void renameOntoATakenNameKeepsBothEntries() throws Exception {
		// A host added with only an address is stored as the bare address, as the checks below
		// show.
		assertEquals(0, ToolRun.oneShot("host", "add", "takenA", "127.0.0.1").exitCode);
		assertEquals(0, ToolRun.oneShot("host", "add", "takenB", "127.0.0.2").exitCode);
		assertEquals(0, ToolRun.oneShot("host", "group", "add", "takenG", "takenA").exitCode);
		try {
			// Renaming a host or a group onto a name already taken must fail with 149. The file
			// must keep all three entries, with the group stored under a '*'-prefixed key whose
			// value lists its members.
			assertEquals(149, ToolRun.oneShot("host", "rename", "takenB", "takenA").exitCode);
			assertEquals(149, ToolRun.oneShot("host", "group", "rename", "takenG", "takenB").exitCode);
			Properties p = load("hosts.properties");
			assertEquals("127.0.0.1", p.getProperty("takenA"));
			assertEquals("127.0.0.2", p.getProperty("takenB"));
			assertEquals("takenA", p.getProperty("*takenG"));
		} finally {
			ToolRun.oneShot("host", "group", "remove", "takenG");
			ToolRun.oneShot("host", "remove", "takenA");
			ToolRun.oneShot("host", "remove", "takenB");
		}
	}

	@Test
	public void hostrunCurrLogsInAsEachHostsOwnUser() throws Exception {
		// A second simulator on another loopback address and the same RMCP port, so hostrun curr
		// has two hosts to reach.
		BmcStandIn second = BmcStandIn.start("127.0.0.2", ToolRun.bmcPort(), 0, ToolRun.dataFile());
		try {
			ToolRun.Output out = ToolRun.shell("ch 127.0.0.2 operator operator1", "ch 1",
					"hostrun curr ipmi power status", "ch -2");
			assertFalse(out.toString(), out.text.contains("Can't login"));
			// split with -1 keeps trailing empty strings, so the number of pieces minus one is the
			// exact count of the phrase. Two means both hosts answered, each logged in with its
			// own user.
			assertEquals(out.toString(), 2, out.text.split("Power is currently", -1).length - 1);
		} finally {
			second.stop();
		}
	}
}

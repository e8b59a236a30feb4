/*
 * Runs the tool's own jobs (version, usage, menus, shell, file mode, scripts, logging, discovery
 * and saved hosts) and checks their exit codes and printed text. Some jobs leave state behind,
 * such as tolog.txt, the found list and the host list, so the host test removes the host it adds.
 */
package com.velvera.ipmi.text;

import static com.velvera.ipmi.text.ToolRun.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Jobs of the tool itself, run through SuperBladeTool's entry against the BMC
 * stand-in.
 */
public class CliToolJobsTest {

	@Test
	public void helpVersionUsageAndExitCodes() throws Exception {
		ToolRun.Output ver = ToolRun.oneShot("ver");
		assertEquals(0, ver.exitCode);
		assertHas(ver, "V" + SuperBladeTool.version);

		// An address and a user with no password is not a full login, so usage is printed and the
		// exit code is 182.
		ToolRun.Output usage = ToolRun.run(ToolRun.IP, ToolRun.USER);
		assertEquals(182, usage.exitCode);
		assertHas(usage, "Usage:");

		// With no command after the login, the main menu is printed.
		ToolRun.Output main = ToolRun.oneShot();
		assertEquals(0, main.exitCode);
		assertHas(main, "superblade");

		ToolRun.Output list = ToolRun.oneShot("list", "watchdog");
		assertEquals(0, list.exitCode);
		assertHas(list, "Command: ipmi");
	}

	@Test
	public void shellModeRunsTypedCommands() throws Exception {
		// Each string is one typed line. The invalid line prints its error, but the shell goes on,
		// says "bye" and exits 0.
		ToolRun.Output out = ToolRun.shell("ipmi power status", "nosuchword", "ver");
		assertEquals(0, out.exitCode);
		assertHas(out, "Power is currently");
		assertHas(out, "Invalid command");
		assertHas(out, "V" + SuperBladeTool.version);
		assertHas(out, "bye");
	}

	@Test
	public void fileModeTakesCredentialsFromTheFile() throws Exception {
		// The file holds username= and password= lines; -i gives the address and -c the command.
		String cred = ToolRun.file("cred.txt", "username=" + ToolRun.USER, "password=" + ToolRun.PASSWORD);
		ToolRun.Output out = ToolRun.run("-filemode", cred, "-i", ToolRun.IP, "-c", "ipmi power status");
		assertEquals(0, out.exitCode);
		assertHas(out, "Power is currently");

		// Without -c, the same file mode exits 182.
		assertEquals(182, ToolRun.run("-filemode", cred, "-i", ToolRun.IP).exitCode);
	}

	@Test
	public void execRunsAFileAndToLogWritesTheOutput() throws Exception {
		String script = ToolRun.file("script.txt", "ver", "sleep 0");
		ToolRun.Output exec = ToolRun.oneShot("exec", script);
		assertEquals(0, exec.exitCode);
		assertHas(exec, "V" + SuperBladeTool.version);
		assertHas(exec, "Wait 0 second");

		// The output of the command after the file name goes into tolog.txt in the working
		// directory, which is then read back.
		ToolRun.Output toLog = ToolRun.oneShot("toLog", "n", "tolog.txt", "ipmi", "power", "status");
		assertEquals(0, toLog.exitCode);
		assertTrue(new String(Files.readAllBytes(Paths.get("tolog.txt"))).contains("Power is currently"));
	}

	@Test
	public void findOverALoopbackRange() throws Exception {
		ToolRun.Output find = ToolRun.oneShot("find", "127.0.0.1", "127.0.0.2", "255.255.255.0");
		assertEquals(0, find.exitCode);
		assertHas(find, "1 IPMI device(s) found");

		// The found list keeps the result of the previous find across separate runs.
		ToolRun.Output found = ToolRun.oneShot("found", "list");
		assertHas(found, "127.0.0.1");
	}

	@Test
	public void findAndDcmiFindRefuseARangeAcrossSegments() throws Exception {
		ToolRun.Output find = ToolRun.oneShot("find", "127.0.0.1", "10.0.0.3", "255.255.255.0");
		assertEquals(find.toString(), 147, find.exitCode);
		assertHas(find, "same network segment");
		ToolRun.Output dcmi = ToolRun.oneShot("dcmi", "find", "127.0.0.1", "10.0.0.3", "255.255.255.0");
		assertEquals(dcmi.toString(), 147, dcmi.exitCode);
		assertHas(dcmi, "same network segment");
	}

	@Test
	public void hostsAndHostrun() throws Exception {
		assertEquals(0, ToolRun.oneShot("host", "add", "testhost", ToolRun.IP, ToolRun.USER, ToolRun.PASSWORD).exitCode);
		try {
			assertHas(ToolRun.oneShot("host", "list"), "testhost");
			ToolRun.Output run = ToolRun.oneShot("hostrun", "testhost", "ipmi", "power", "status");
			assertHas(run, "Power is currently");
			assertHas(ToolRun.oneShot("mg", "list"), "Default Group");
		} finally {
			assertEquals(0, ToolRun.oneShot("host", "remove", "testhost").exitCode);
		}
	}
}

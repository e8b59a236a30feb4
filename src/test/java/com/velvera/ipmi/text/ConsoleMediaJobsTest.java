package com.velvera.ipmi.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.velvera.ipmi.sol.VT100;

import stub.bmc.BmcStandIn;

/**
 * The console and media jobs from the tool's start against the BMC stand-in: SOL settings and a
 * SOL session, the KVM launchers, rsc/rko and virtual media.
 */
public class ConsoleMediaJobsTest {

	private static File iso;

	@BeforeClass
	public static void makeImage() throws Exception {
		System.setProperty("java.awt.headless", "true");
		iso = File.createTempFile("media", ".iso");
		iso.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(iso)) {
			out.write(new byte[2048]);
		}
	}

	// SOL settings are kept by the BMC, and a SOL session carries keys both ways.
	@Test
	public void solSettingsAndSession() throws Exception {
		assertTrue(ToolRun.oneShot("sol", "retryCount", "5").text.contains("Done"));
		assertEquals("5", ToolRun.oneShot("sol", "retryCount").text.trim());

		ToolRun.Output out = ToolRun.runWithInput("hello\r", ToolRun.login("sol", "activate"));
		assertTrue(out.text, out.text.contains("SOL start OK"));
		assertTrue("the stand-in's host echoes the keys: " + out.text, out.text.contains("hello"));
		// Leaving the console (end of input reads as F12) deactivated the payload already.
		assertTrue(ToolRun.oneShot("sol", "deactivate").text.contains("Failed"));
	}

	@Test
	public void solRetryCountAboveSevenIsRefused() throws Exception {
		ToolRun.oneShot("sol", "retryCount", "2");
		assertTrue(ToolRun.oneShot("sol", "retryCount", "8").text.contains("retry count can not bigger than 7"));
		assertEquals("2", ToolRun.oneShot("sol", "retryCount").text.trim());
	}

	// the SOL window shows what the host echoes; Enter and the arrow keys reach it as VT100
	// sequences and come back as cursor moves. Closing the window ends the session.
	@Test
	public void solWindowShowsTheEchoAndTheKeysMoveTheCursor() throws Exception {
		ToolRun.writeProperties();
		String out = onDisplay("sol window\n", WindowRun.class.getName(), "sol", SuperBladeTool.class.getName(),
				ToolRun.IP, ToolRun.USER, ToolRun.PASSWORD, "shell");
		assertTrue(out, out.contains("SOL Window Started"));
		// "ab", Enter, Down, "c", Up, "d", Left, "e", Right, "f"
		assertTrue(out, out.contains("ROW0 [ae f]"));
		assertTrue(out, out.contains("ROW1 [c]"));
		assertTrue(ToolRun.oneShot("sol", "deactivate").text.contains("Failed"));
	}

	// the SOL console with its UTF-8 box ticked draws each echoed letter, also after a
	// three-byte character (the tool's window has no such box: its toolbar is removed)
	@Test
	public void solConsoleInUtf8DrawsTheEchoedLetters() throws Exception {
		VT100 vt = new VT100(null, 1, 1);
		vt.setEnableUTF8(true);
		for (byte b : "ab\u2500c".getBytes("UTF-8")) {
			vt.update(null, new byte[] { b });
			SwingUtilities.invokeAndWait(() -> { });
			SwingUtilities.invokeAndWait(() -> { });
		}
		String row = vt.doc.getText(0, vt.doc.getLength()).split("\n")[0];
		assertEquals(row, "ab\u2500c", row.replace(" ", ""));
	}

	// a scrolling region that ends on the console's last row (31) scrolls only its own rows:
	// a line feed on that row leaves the first row, above the region, in place
	@Test
	public void solConsoleScrollsARegionEndingOnTheLastRow() throws Exception {
		VT100 vt = new VT100(null, 1, 1);
		SwingUtilities.invokeAndWait(() -> { });
		vt.update(null, "top\u001b[2;31r\u001b[31;1Hlast\n".getBytes("UTF-8"));
		SwingUtilities.invokeAndWait(() -> { });
		String[] rows = vt.doc.getText(0, vt.doc.getLength()).split("\n");
		assertEquals("top", rows[0].trim());
		assertEquals("last", rows[29].trim());
	}

	// a line inserted (ESC [ L) on the third row of a scrolling region leaves the rows above it:
	// the next whole-screen scroll (ESC E on the last row) draws the second row's "a" on top
	@Test
	public void solConsoleInsertsALineBelowTheTopOfARegion() throws Exception {
		VT100 vt = new VT100(null, 1, 1);
		SwingUtilities.invokeAndWait(() -> { });
		vt.update(null, "\u001b[1;31r\u001b[2;1Ha\u001b[3;1Hb\u001b[3;1H\u001b[L\u001b[31;1H\u001bE".getBytes("UTF-8"));
		SwingUtilities.invokeAndWait(() -> { });
		String[] rows = vt.doc.getText(0, vt.doc.getLength()).split("\n");
		assertEquals("a", rows[0].trim());
		assertEquals("b", rows[2].trim());
	}

	// a prompt printed right after a clear screen (ESC [ 2 J) stays, also while the window is busy
	@Test
	public void solConsoleKeepsThePromptAfterAClearScreen() throws Exception {
		VT100 vt = new VT100(null, 1, 1);
		SwingUtilities.invokeAndWait(() -> { });
		java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
		SwingUtilities.invokeLater(() -> { try { busy.await(); } catch (InterruptedException e) { } });
		vt.update(null, "\u001b[H\u001b[2J$ ".getBytes("UTF-8"));
		busy.countDown();
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("$", vt.doc.getText(0, vt.doc.getLength()).split("\n")[0].trim());
	}

	// on Windows the console is as wide as its 101 columns in its font, plus the border
	@Test
	public void solConsoleOnWindowsIsAsWideAsItsColumns() throws Exception {
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
		VT100 vt;
		try {
			vt = new VT100(null, 1, 1);
		} finally {
			System.setProperty("os.name", os);
		}
		int charWidth = vt.Console.getFontMetrics(new Font("Courier New", Font.PLAIN, 12)).charWidth('W');
		assertEquals(charWidth * 101 + 5, vt.Console.getPreferredSize().width);
	}

	@Test
	public void solActivateSendsEnterAndTheArrowKeys() throws Exception {
		ToolRun.Output out = ToolRun.runWithInput("ab\n\u001b[A\u001b[D", ToolRun.login("sol", "activate"));
		assertTrue(out.text, out.text.contains("ab\r\u001b[A\u001b[D"));
	}

	@Test
	public void solBitrateReadsBackTheRateThatWasSet() throws Exception {
		assertTrue(ToolRun.oneShot("sol", "bitrate", "19.2").text.contains("Done"));
		assertEquals("19.2", ToolRun.oneShot("sol", "bitrate").text.trim());
		assertTrue(ToolRun.oneShot("sol", "bitrate", "115.2").text.contains("Done"));
		assertTrue(ToolRun.oneShot("sol", "foo").text.contains("sol bitrate [9.6|19.2|38.4|57.6|115.2]"));
	}

	// sol deactivate and sol bitrate (read, set, or given a rate it does not know) close the
	// session they open on the BMC, as the retry words do.
	@Test
	public void solDeactivateAndBitrateCloseTheirSessions() throws Exception {
		try (StandInToolRun own = new StandInToolRun(ToolRun.data("bmc.json"), false)) {
			own.oneShot("sol", "deactivate");
			own.oneShot("sol", "bitrate");
			own.oneShot("sol", "bitrate", "7.7");
			own.oneShot("sol", "bitrate", "19.2");
			ToolRun.assertHas(own.oneShot("ipmi", "sessioninfo"), "Number of currently active sessions = 1\n");
		}
	}

	// kvmwa hands iKVM the KVM port that the BMC reports (in iKVM's login file).
	@Test
	public void kvmwaHandsIKVMTheReportedPort() throws Exception {
		File copy = ToolRun.dataWith("bmc.json", data -> ((ObjectNode) data.get("portService")).put("kvm", 15900));
		File tmp = Files.createTempDirectory("kvmwa").toFile();
		int port = freePort();
		BmcStandIn bmc = BmcStandIn.start(ToolRun.IP, port, 0, copy);
		try {
			properties(port);
			String out = onDisplay("", "-Djava.io.tmpdir=" + tmp, SuperBladeTool.class.getName(), ToolRun.IP,
					ToolRun.USER, ToolRun.PASSWORD, "kvmwa");
			assertTrue(out, out.contains("Starting iKVM Process...Done"));
			String login = new String(Files.readAllBytes(new File(tmp, ToolRun.IP + ".temp").toPath()), "UTF-8");
			assertTrue(login, login.contains("Port: 15900\n"));
		} finally {
			bmc.stop();
		}
	}

	// microblade kvm starts the MicroBlade KVM program (MicroBladeKVM.jar, built at package);
	// that program's window lists the MicroCMM's blades with a button per node. It talks to UDP 623.
	@Test
	public void microbladeKvmWindowListsTheBlades() throws Exception {
		BmcStandIn bmc = BmcStandIn.start(ToolRun.IP, 623, 0, ToolRun.data("microcmm.json"));
		try {
			properties(623);
			assertEquals(0, ToolRun.capture("", ToolRun.login("microblade", "kvm")).exitCode);
			String out = onDisplay("", WindowRun.class.getName(), "list",
					com.velvera.ipmi.microblade.kvm.MicroBladeKVMMain.class.getName(), ToolRun.IP, ToolRun.USER,
					ToolRun.PASSWORD);
			// A1 holds two nodes, A2 one; A3 is empty.
			assertTrue(out, out.contains("TEXT A1\nTEXT 1\nTEXT 2\nTEXT \nTEXT \nTEXT A2\nTEXT 1\nTEXT \n"));
			assertTrue(out, out.contains("TEXT A3\nTEXT 1 (off)\n"));
		} finally {
			bmc.stop();
			ToolRun.writeProperties();
		}
	}

	// the launchers stop before the viewer; the HTML5 KVM interface is read and switched over
	// the BMC web login, and launching it needs the DCMS licence before X12.
	@Test
	public void kvmLaunchers() throws Exception {
		ToolRun.Output out = ToolRun.oneShot("ukvm");
		assertEquals(out.text, 149, out.exitCode);
		assertTrue(out.text, out.text.contains("No graphic environment here !"));

		assertEquals(0, ToolRun.oneShot("redfish", "kvm", "-switchOnlyJava").exitCode);
		assertTrue(ToolRun.oneShot("redfish", "kvm", "-status").text.contains("Current KVM interface: JAVA-plugin"));
		assertEquals(0, ToolRun.oneShot("redfish", "kvm", "-switchOnlyHTML5").exitCode);
		assertTrue(ToolRun.oneShot("redfish", "kvm", "-status").text.contains("Current KVM interface: HTML5"));

		out = ToolRun.oneShot("redfish", "kvm");
		assertEquals(out.text, 155, out.exitCode);
	}

	@Test
	public void kvmLoginWithAWrongPasswordCantReadTheInterface() throws Exception {
		ToolRun.Output out = ToolRun.run(ToolRun.IP, ToolRun.USER, "wrong", "redfish", "kvm", "-status");
		assertEquals(out.text, 148, out.exitCode);
		assertTrue(out.text, out.text.contains("Can't check the current kvm interface"));
	}

	// screen capture and keyboard scripts need the node product key.
	@Test
	public void remoteScreenCaptureAndKeyboardNeedTheNodeKey() throws Exception {
		assertEquals(155, ToolRun.oneShot("rsc", "shot.png").exitCode);
		assertEquals(155, ToolRun.oneShot("rko", ToolRun.file("keys.txt", "dir[Enter]")).exitCode);
	}

	// an ISO image mounted, listed and unmounted through vmwa and vmw; wsiso needs the node key.
	@Test
	public void virtualMedia() throws Exception {
		String path = iso.getAbsolutePath();
		ToolRun.Output out = ToolRun.shell("vmwa dev2iso " + path, "vmwa status", "vmwa dev2stop", "vmwa status",
				"vmw iso " + path, "vmw status", "vmw stop", "vmw status");
		assertTrue(out.text, out.text.contains("Device 2: mounted " + path));
		assertTrue(out.text, out.text.contains("Device 2: " + path + "\n"));
		assertTrue(out.text, out.text.contains("Device 2: unmounted " + path));
		assertTrue(out.text, out.text.contains("Device 2: None"));
		assertTrue(out.text, out.text.contains("Mounted " + path));
		assertTrue(out.text, out.text.contains("Device: " + path));
		assertTrue(out.text, out.text.contains("Device: None"));

		assertEquals(155, ToolRun.oneShot("wsiso", "status").exitCode);
	}

	// SIM virtual media (the CMM's drives): an ISO on a share and a floppy image are mounted,
	// reported and unmounted.
	@Test
	public void simVirtualMedia() throws Exception {
		File floppy = File.createTempFile("floppy", ".img");
		floppy.deleteOnExit();
		Files.write(floppy.toPath(), new byte[1474560]);
		int port = freePort();
		BmcStandIn bmc = BmcStandIn.start(ToolRun.IP, port, 0, ToolRun.data("cmm.json"));
		try {
			properties(port);
			String out = child("vm iso 2 127.0.0.1 share media.iso\nvm floppy 1 " + floppy + "\nvm status\n"
					+ "vm stop 2\nvm stop 1\nvm status\nexit\n", SuperBladeTool.class.getName(), ToolRun.IP,
					ToolRun.USER, ToolRun.PASSWORD, "shell");
			String[] parts = out.split("vm stop 2");
			assertTrue(out, parts[0].contains("Drive 1\nDevice Status = Internal image set\nImage Size = 1474560"));
			assertTrue(out, parts[0].contains("Image source = " + floppy.getName()));
			assertTrue(out, parts[0].contains("Drive 2\nDevice Status = CD-ROM image on Windows share set"));
			assertTrue(out, parts[0].contains("Image source = \\\\127.0.0.1\\share\\media.iso"));
			assertTrue(out, parts[1].contains("Drive 1\nDevice Status = empty\n\nDrive 2\nDevice Status = empty"));
		} finally {
			bmc.stop();
			ToolRun.writeProperties();
		}
	}

	@Test
	public void anImageThatIsNotThereIsNotMounted() throws Exception {
		ToolRun.Output out = ToolRun.shell("vmwa dev2iso /nonexistent/missing.iso", "vmwa status",
				"vmw iso /nonexistent/missing.iso", "vmw status");
		assertTrue(out.text, out.text.contains("/nonexistent/missing.iso is not exist"));
		assertFalse(out.text, out.text.contains("Device 2: /nonexistent"));
		assertTrue(out.text, out.text.contains("/nonexistent/missing.iso is not a readable file"));
		assertTrue(out.text, out.text.contains("Device: None"));
	}

	static int freePort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The tool's properties file pointing at a stand-in of a test's own on this port. */
	static void properties(int port) throws Exception {
		try (FileWriter w = new FileWriter(SuperBladeTool.softwareName + ".properties")) {
			w.write("rmcp_port=" + port + "\nno_prompt=on\ntimeout=2\nretry=1\n");
		}
	}

	/** Runs java with this class path and these arguments on an X display of its own (xvfb-run). */
	static String onDisplay(String input, String... javaArgs) throws Exception {
		ArrayList<String> cmd = new ArrayList<String>(Arrays.asList("xvfb-run", "-a"));
		cmd.addAll(javaCommand(javaArgs));
		return run(cmd, input, false);
	}

	/** Runs java with this class path and these arguments, the input typed in. */
	static String child(String input, String... javaArgs) throws Exception {
		return run(javaCommand(javaArgs), input, true);
	}

	static ArrayList<String> javaCommand(String... javaArgs) {
		ArrayList<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(javaArgs));
		return cmd;
	}

	/** The input stays open until the program ends unless closeInput (a shell then reads its end). */
	static String run(ArrayList<String> cmd, String input, boolean closeInput) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		OutputStream in = p.getOutputStream();
		in.write(input.getBytes("UTF-8"));
		in.flush();
		if (closeInput)
			in.close();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		Thread reader = new Thread(() -> {
			try {
				p.getInputStream().transferTo(buf);
			} catch (Exception e) {
			}
		});
		reader.start();
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		reader.join(5000);
		in.close();
		return buf.toString("UTF-8");
	}
}

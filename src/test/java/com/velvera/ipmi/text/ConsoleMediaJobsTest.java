package com.velvera.ipmi.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console and media jobs from the tool's start against the BMC stand-in: SOL settings and a
 * SOL session (46), the KVM launchers (47), rsc/rko (48) and virtual media (49).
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

	// 46: SOL settings are kept by the BMC, and a SOL session carries keys both ways.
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

	// 47: the launchers stop before the viewer; the HTML5 KVM interface is read and switched over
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

	// 48: screen capture and keyboard scripts need the node product key.
	@Test
	public void remoteScreenCaptureAndKeyboardNeedTheNodeKey() throws Exception {
		assertEquals(155, ToolRun.oneShot("rsc", "shot.png").exitCode);
		assertEquals(155, ToolRun.oneShot("rko", ToolRun.file("keys.txt", "dir[Enter]")).exitCode);
	}

	// 49: an ISO image mounted, listed and unmounted through vmwa and vmw; wsiso needs the node key.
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

	@Test
	public void anImageThatIsNotThereIsNotMounted() throws Exception {
		ToolRun.Output out = ToolRun.shell("vmwa dev2iso /nonexistent/missing.iso", "vmwa status",
				"vmw iso /nonexistent/missing.iso", "vmw status");
		assertTrue(out.text, out.text.contains("/nonexistent/missing.iso is not exist"));
		assertFalse(out.text, out.text.contains("Device 2: /nonexistent"));
		assertTrue(out.text, out.text.contains("/nonexistent/missing.iso is not a readable file"));
		assertTrue(out.text, out.text.contains("Device: None"));
	}
}

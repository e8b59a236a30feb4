package com.velvera.ipmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.bmc.BmcStandIn;

/**
 * Sessions opened over UDP by the library's session controllers against the BMC stand-in: the RAKP
 * exchange and the session keys of each algorithm family, and IPMI 1.5 with MD5 auth codes and a user
 * password set through it.
 */
public class SessionHandshakeTest {

	private static BmcStandIn bmc;

	@BeforeClass
	public static void startBmc() throws Exception {
		bmc = BmcStandIn.start("127.0.0.1", 0, 0, new File(System.getProperty("basedir", "."), "stubs/bmc/bmc.json"));
	}

	@AfterClass
	public static void stopBmc() {
		bmc.stop();
	}

	private static IPMIInterfaceConfig config(String password) {
		IPMIInterfaceConfig c = new IPMIInterfaceConfig();
		c.setIp("127.0.0.1");
		c.setPort(bmc.getPort());
		c.setUserName("ADMIN");
		c.setPassword(password);
		c.setPrivilege((byte) 4);
		c.setTimeout(2);
		c.setRetry(1);
		return c;
	}

	/** Get Device ID through the session; the manufacturer ID comes from the BMC's data file. */
	private static void getDeviceIdAndClose(ISessionController sc, IPMINetworkInterface session) {
		assertNotNull(session);
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) 0x18, (byte) 0x01, new byte[0]);
		for (int i = 0; i < 2; i++) {
			IPMIMessage reply = session.send(request);
			assertNotNull(reply);
			assertEquals(0, reply.completionCode);
			assertEquals(10876, (reply.data[6] & 0xFF) | (reply.data[7] & 0xFF) << 8);
		}
		assertTrue(sc.closeSession());
	}

	@Test
	public void rmcpPlusSessionOpensWithEachAlgorithmFamily() {
		// 3 RAKP-HMAC-SHA1/HMAC-SHA1-96/AES, 8 RAKP-HMAC-MD5/HMAC-MD5-128/AES,
		// 12 RAKP-HMAC-MD5/MD5-128/AES, 17 RAKP-HMAC-SHA256/HMAC-SHA256-128/AES
		for (int suite : new int[] {3, 8, 12, 17}) {
			IPMIInterfaceConfig c = config("ADMIN");
			c.setCipherSuiteID((byte) suite);
			RMCPPlusSessionController sc = new RMCPPlusSessionController();
			getDeviceIdAndClose(sc, sc.startup(c));
		}
	}

	@Test
	public void wrongPasswordFailsTheRakpCheck() {
		RMCPPlusSessionController sc = new RMCPPlusSessionController();
		assertNull(sc.startup(config("not-the-password")));
		sc.closeSocket();
	}

	@Test
	public void ipmi15SessionOpensWithMd5AuthCodes() {
		RMCPSessionController sc = new RMCPSessionController();
		getDeviceIdAndClose(sc, sc.startup(config("ADMIN")));
	}

	/** Over IPMI 1.5 a password of 18 bytes is set in the 16-byte form, and its user logs in with it over IPMI 1.5. */
	@Test
	public void ipmi15SessionSetsAPasswordOver16Bytes() {
		RMCPSessionController sc = new RMCPSessionController();
		assertTrue(new IPMIMessagingCommand(sc.startup(config("ADMIN"))).setUserPasswordByID((byte) 3, "operator-18-bytes!"));
		assertTrue(sc.closeSession());
		IPMIInterfaceConfig c = config("operator-18-bytes!");
		c.setUserName("operator");
		c.setPrivilege((byte) 3);
		RMCPSessionController operator = new RMCPSessionController();
		getDeviceIdAndClose(operator, operator.startup(c));
	}
}

package com.velvera.ipmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.bmc.BmcStandIn;

/**
 * Logging in through SessionControllerFactory to the BMC stand-in (stubs/bmc/bmc.json) on a free
 * loopback port, the way every command of the tool does.
 */
public class SessionLoginTest {

	private static BmcStandIn bmc;

	@BeforeClass
	public static void startBmc() throws Exception {
		// Port 0 picks a free port, which config reads back through getPort.
		bmc = BmcStandIn.start("127.0.0.1", 0, 0, new File(System.getProperty("basedir", "."), "stubs/bmc/bmc.json"));
	}

	@AfterClass
	public static void stopBmc() {
		bmc.stop();
	}

	private static IPMIInterfaceConfig config(String user, String password) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("127.0.0.1");
		config.setPort(bmc.getPort());
		config.setUserName(user);
		config.setPassword(password);
		config.setTimeout(2);
		config.setRetry(1);
		return config;
	}

	@Test
	public void logsInAndReadsDeviceId() throws Exception {
		IPMIGlobalCommand command = new IPMIGlobalCommand(null);
		// The factory logs in and attaches its interface to command, so command.getDevice can
		// query the BMC.
		ISessionController session = SessionControllerFactory.createSessionControllerEx(config("ADMIN", "ADMIN"), command);
		try {
			assertTrue(session instanceof RMCPPlusSessionController);
			DeviceInfo device = command.getDevice();
			assertNotNull(device);
			// The manufacturer ID is little-endian: 0x7C, 0x2A, 0x00 is 0x002A7C = 10876.
			assertArrayEquals(new byte[] {0x7C, 0x2A, 0x00}, device.getManufacturerID());
		} finally {
			// Asserted inside finally, so a failed logout fails the test even when the checks
			// above passed.
			assertTrue(session.closeSession());
		}
	}

	@Test
	public void sendNoSyncWithOneAttemptStillSends() throws Exception {
		IPMIGlobalCommand command = new IPMIGlobalCommand(null);
		ISessionController session = SessionControllerFactory.createSessionControllerEx(config("ADMIN", "ADMIN"), command);
		try {
			// The factory chose RMCP+, so the command's interface can be cast to RMCPPlus.
			RMCPPlus rmcpPlus = (RMCPPlus) command.getIPMIInterface();
			// One attempt is the case under test: sendNoSync must still send and return the reply.
			rmcpPlus.setRetryForIncOneCount(1);
			IPMIMessage request = new IPMIMessage();
			request.setCommandAndData((byte) 0x18, (byte) 0x01, new byte[] {});
			IPMIMessage reply = rmcpPlus.sendNoSync(request);
			assertNotNull(reply);
			assertEquals(0, reply.completionCode);
		} finally {
			session.closeSession();
		}
	}

	@Test
	public void wrongPasswordFailsTheLogin() {
		try {
			SessionControllerFactory.createSessionControllerEx(config("ADMIN", "wrong"), new IPMIGlobalCommand(null));
			fail("logged in with a wrong password");
		} catch (IPMIException e) {
			// The message names the IP address that was tried.
			assertEquals("Can't login to 127.0.0.1", e.getMessage());
		}
	}

	@Test
	public void operatorLoginFallsBackToOperatorPrivilege() throws Exception {
		IPMIInterfaceConfig config = config("operator", "operator1");
		IPMIChassisCommand command = new IPMIChassisCommand(null);
		// The config sets no privilege. After the login it holds 3, the privilege this call
		// settled on for the operator user.
		ISessionController session = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx(config, command);
		try {
			assertEquals(3, config.getPrivilege());
			IPMIMessage status = command.getChassisStatusCommand();
			assertEquals(0, status.completionCode);
		} finally {
			session.closeSession();
		}
	}

	@Test
	public void systemGuidBeforeLoginNamesThePlainBmc() {
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP("127.0.0.1", 2, 1, bmc.getPort());
		assertEquals(IPMIMessagingCommand.IPMIGUID.AST2500, IPMIMessagingCommand.getIPMIGUIDType(guid));
	}
}

package com.velvera.ipmi.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIeBayPSUUpdateCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import stub.bmc.BmcStandIn;

/**
 * Firmware flash, BIOS update, product keys and mbt through
 * SuperBladeTool's entry against the BMC stand-in, each on a copy of stubs/bmc/bmc.json with the
 * GUID of the board family the command is for.
 */
public class FirmwareBiosJobsTest {
	static final String SIM = "32303031-4d53-0000-0000-3cecef0a0b0c", R12 = "36343031-4d53-0000-0000-3cecef0a0b0c",
			AMI = "35303031-4d53-0000-0000-3cecef0a0b0c", X9 = "39303031-4d53-0000-0000-3cecef0a0b0c",
			ATEN = "37303031-4d53-0000-0000-3cecef0a0b0c";

	/** A copy of bmc.json with this GUID, its Redfish side on redfish.json. */
	static File board(String guid) throws IOException {
		return ToolRun.dataWith("bmc.json", data -> {
			data.put("guid", guid);
			if (guid.equals(X9))
				((ObjectNode) data.path("device")).put("productId", 0x0841).put("firmware", "2.20");
			data.put("redfish", ToolRun.data("redfish.json").getAbsolutePath());
		});
	}

	static String image(String name, int size, Object... at) throws IOException {
		byte[] b = new byte[size];
		for (int i = 0; i < at.length; i += 2) {
			byte[] part = at[i + 1] instanceof String ? ((String) at[i + 1]).getBytes(StandardCharsets.ISO_8859_1) : (byte[]) at[i + 1];
			System.arraycopy(part, 0, b, (Integer) at[i], part.length);
		}
		Files.write(Paths.get(name), b);
		return name;
	}

	static ToolRun.Output expect(int exitCode, ToolRun.Output out, String... texts) {
		assertEquals(out.toString(), exitCode, out.exitCode);
		for (String text : texts)
			assertTrue(text + " in " + out, out.text.contains(text));
		return out;
	}

	@Test
	public void simFlashUploadsFlashesAndReadsTheNewVersion() throws Exception {
		String sim = image("sim.bin", 5000, 31, "030102", 45, new byte[] {0, 7}, 47, "SIM_NEW", 111, "peppercon");
		try (StandInToolRun bmc = new StandInToolRun(board(SIM), false)) {
			expect(148, bmc.oneShot("ipmi", "flash", image("nosim.bin", 5000)), "File error");
			expect(0, bmc.oneShot("ipmi", "flash", sim), "Firmware Version: 2.5.90  build 1",
					"Firmware Version: 3.1.2  build 7", "Uploading firmware .........Done", "Flash Done");
		}
	}

	/** An AST2500 image: the SMCIs_FW signature block of version 1.80.00. */
	static String astImage() throws IOException {
		byte[] sign = new byte[32];
		System.arraycopy("SMCIs_FW".getBytes(StandardCharsets.US_ASCII), 0, sign, 0, 8);
		sign[8] = 1;
		sign[9] = (byte) 0x80;
		sign[30] = 0x41;
		sign[31] = 1;
		return image("ast.bin", 65536, 36864, sign);
	}

	@Test
	public void webFlashUploadsOverTheHttpsPort() throws Exception {
		try (StandInToolRun bmc = new StandInToolRun(ToolRun.dataFile(), true)) {
			expect(149, bmc.oneShot("ipmi", "flasha", image("noast.bin", 65536), "1", "-ssl"), "Invalid file");
			expect(0, bmc.oneShot("ipmi", "flasha", astImage(), "1", "-ssl"), "Done (ver:1.80.00)", "Uploading[SSL|TLS]... Done",
					"100%", "Resetting BMC");
		}
	}

	@Test
	public void webFlashOverPlainHttpGoesOnOverHttpsOnTheRedirect() throws Exception {
		try (StandInToolRun bmc = new StandInToolRun(ToolRun.dataFile(), true)) {
			expect(0, bmc.oneShot("ipmi", "flasha", astImage(), "0"), "Uploading[SSL|TLS]... Done", "100%",
					"Resetting BMC\nDone");
		}
	}

	@Test
	public void atenFlashUploadsOverPlainHttpAndTheRedirect() throws Exception {
		try (StandInToolRun bmc = new StandInToolRun(board(ATEN), true)) {
			expect(149, bmc.oneShot("ipmi", "flashh", image("noaten.bin", 65536), "0"), "invalid file (X8,X9 BMC *.bin required)");
			expect(0, bmc.oneShot("ipmi", "flashh", image("aten.bin", 65536, 65456, "   ATEN    \u0003\u0025"), "0"),
					"Done (ver:3.25)", "Uploading[SSL|TLS]... Done", "100%", "Resetting BMC\nDone");
		}
	}

	@Test
	public void atenFlashVersionOptionDoesNotFlash() throws Exception {
		try (StandInToolRun bmc = new StandInToolRun(board(ATEN), true)) {
			ToolRun.Output out = expect(0, bmc.oneShot("ipmi", "flashh", image("aten.bin", 65536, 65456, "   ATEN    \u0003\u0025"), "-ver"));
			assertFalse(out.toString(), out.text.contains("Uploading"));
		}
	}

	/** A YAFU image of 8 KiB blocks: module headers ($MODULE$, name at 24) and the version tag. */
	static String yafuImage(String name, String... modules) throws IOException {
		byte[] b = new byte[4 * 65536];
		for (int i = 0; i < modules.length; i++) {
			byte[] fmh = new byte[64];
			System.arraycopy("$MODULE$".getBytes(StandardCharsets.US_ASCII), 0, fmh, 0, 8);
			fmh[14] = 1;
			fmh[18] = (byte) i;
			System.arraycopy(modules[i].getBytes(StandardCharsets.US_ASCII), 0, fmh, 24, modules[i].length());
			System.arraycopy(fmh, 0, b, i * 65536, 64);
		}
		byte[] tag = "FW_VERSION=2.21.00".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(tag, 0, b, 200, tag.length);
		Files.write(Paths.get(name), b);
		return name;
	}

	@Test
	public void amiFlashWritesThroughYafu() throws Exception {
		try (StandInToolRun bmc = new StandInToolRun(board(AMI), false)) {
			expect(0, bmc.oneShot("ipmi", "flashw", yafuImage("ami.ima", "boot", "conf")), "Enter to Flash Mode",
					"Backup boot config", "Restore boot config", "Deactivate flash Mode", "Finished.");
		}
	}

	@Test
	public void x9FlashChecksTheModulesThenUploadsAndVerifies() throws Exception {
		try (StandInToolRun bmc = new StandInToolRun(board(X9), false)) {
			expect(153, bmc.oneShot("ipmi", "flashr", yafuImage("ami.ima", "boot", "conf")),
					"For X9 board, cannot down grade to v2.19.0 or below");
			expect(0, bmc.oneShot("ipmi", "flashr", yafuImage("x9.ima", "boot", "conf", "rainier")),
					"Check firmware file... Done (ver:2.21.00)", "Check BMC status... Done (ver:2.20.0)",
					"Uploading >", "Verifying >", "100%", "Success");
		}
	}

	@Test
	public void x9FlashRefusesABmcBelow2_19() throws Exception {
		File x9 = board(X9);
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode data = (ObjectNode) mapper.readTree(x9);
		((ObjectNode) data.path("device")).put("firmware", "2.18");
		mapper.writeValue(x9, data);
		try (StandInToolRun bmc = new StandInToolRun(x9, false)) {
			expect(153, bmc.oneShot("ipmi", "flashr", yafuImage("x9.ima", "boot", "conf", "rainier")),
					"This BMC version is too old to firmware update (v2.18.0)");
		}
	}

	@Test(timeout = 300000)
	public void armFlashUpdatesThroughRedfish() throws Exception {
		String arm = image("arm.bin", 4096, 100, "version=00.02.01\nBuildId=20261201\n");
		try (StandInToolRun bmc = new StandInToolRun(board(R12), true)) {
			expect(149, bmc.oneShot("ipmi", "flasharm", image("noarm.bin", 4096)), "Check firmware file... Failed");
			expect(0, bmc.oneShot("ipmi", "flasharm", arm), "Done (ver:00.02.01, build:20261201)",
					"Check BMC status... Done (ver:00.01.05", "100%", "Updating       ... Done");
			// The SCP update's task can't be read here (404): polling gives up instead of hanging.
			expect(149, bmc.oneShot("ipmi", "flasharm", arm, "--scp"), "Updating        Failed");
		}
	}

	/** A BIOS image as checkBIOSImage reads it: the ME partition table, and the BIOS id block of board 0964h. */
	static String biosImage() throws IOException {
		int last = 2 * 8192;
		return image("bios.bin", 3 * 8192, 100, "$FPT", 124, new byte[] {12, 0, 1, 0, 2, 0, 3, 0}, last, "_BIOSID_0964",
				last + 38, "0020b", last + 44, new byte[] {(byte) 0xEA, 0x07, 6, 15});
	}

	@Test
	public void biosImageVersionAndUpdateUpToTheLicenceGate() throws Exception {
		expect(0, ToolRun.oneShot("bios", "imagever", biosImage()), "Date     = 06/15/2026", "Size     = 24 KB",
				"Version  = 2.0b");
		expect(155, ToolRun.oneShot("bios", "update", biosImage()), "The node product key needs to be activated");
	}

	@Test
	public void biosRedfishUpdateUploadsTheImage() throws Exception {
		try (StandInToolRun bmc = new StandInToolRun(StandInToolRun.x12Data(), true)) {
			expect(0, bmc.oneShot("bios", "rfupdate", biosImage()), "Version  = 2.0b", "Uploading file", "100%", "Done");
		}
	}

	@Test
	public void everyProductKeyIsRefused() throws Exception {
		try (StandInToolRun bmc = new StandInToolRun(ToolRun.dataFile(), true)) {
			expect(149, bmc.oneShot("bios", "setKey", "4F15-1F39-BEB3-0EA5-2C14-41CF"), "Invalid Node product key");
			expect(149, bmc.oneShot("bios", "setKey", ToolRun.file("key.json", "{\"ProductKey\": \"0\"}")),
					"Invalid Node product key");
			expect(0, bmc.oneShot("nodekey", "list"), "No Node product key activated");
			expect(0, bmc.oneShot("bios", "getMACs", ToolRun.IP, ToolRun.IP, "255.255.255.0", "macs.txt"),
					"3CECEF0A0B0C", "1 device(s) found");
		}
	}

	@Test
	public void mbtUpdatesAFoundBoard() throws Exception {
		new File("eco").mkdir();
		ToolRun.file("eco/cmds.txt", "ipmi power status");
		ToolRun.file("eco/board.eco", "boardID=6409", "script=eco/cmds.txt", "ecoNumber=E1");
		ToolRun.file("mbt.ini", "ecoPath=eco", "ipmiAccount=ADMIN/ADMIN");
		// start leaves its status undefined (144)
		expect(144, ToolRun.oneShot("mbt", "start", ToolRun.IP, ToolRun.IP, "mbt.ini"), "MBT process started");
		try {
			ToolRun.Output status = ToolRun.oneShot("mbt", "status");
			for (int i = 0; i < 90 && !status.text.contains("| END "); i++) {
				Thread.sleep(1000);
				status = ToolRun.oneShot("mbt", "status");
			}
			expect(0, status, "127.0.0.1-3CECEF0A0B0C", "| 6409 ", "| 1.74.00 ", "| E1 ");
		} finally {
			ToolRun.oneShot("mbt", "stop");
		}
	}

	@Test
	public void rotProvisioningChangesItsStatus() throws Exception {
		try (StandInToolRun bmc = new StandInToolRun(ToolRun.dataFile(), false)) {
			expect(0, bmc.oneShot("mbt", "rot", "provision", "status"), "Provision status: Not provisioned");
			expect(0, bmc.oneShot("mbt", "rot", "cpld", "version"), "01.00.0A");
			expect(0, bmc.oneShot("mbt", "rot", "provision", "start"), "Provision start", "Provision procedure exit.");
			expect(0, bmc.oneShot("mbt", "rot", "provision", "status"), "Provision status: Provisioned");
		}
	}

	@Test
	public void rotEraseThatFailsFailsAfterTheReboot() throws Exception {
		// a blade BMC has no Root of Trust, so it refuses the erase; its cold reset works
		try (StandInToolRun bmc = new StandInToolRun(ToolRun.data("cmmblade.json"), false)) {
			expect(149, bmc.oneShot("mbt", "rot", "erase", "-bmc", "-backup", "-reboot"), "Erase failed", "Connection is recovered.");
		}
	}

	@Test
	public void psuCheckAsksEachSupplyFoundOnThePmbus() throws Exception {
		expect(0, ToolRun.oneShot("psu", "check"), "[slaveAddress = B0h] Support firmware update : No",
				"[slaveAddress = B2h] Support firmware update : No");
	}

	@Test
	public void psuUpdateRefusesAShortPackage() throws Exception {
		ToolRun.Output out = ToolRun.oneShot("psu", "update", "b0", ToolRun.file("short.bin", "x"));
		assertTrue(out.toString(), out.text.contains("Update package verification failed"));
	}

	/**
	 * The eBay PSU update's first program pass on a supply at 16h: an 8-byte record merged with the
	 * 16-byte one after it, the last before the 18000h split, goes out as two 16-byte writes (the rest
	 * filled with FFh). The library is driven here: the tool's eBay update command is not among psu's
	 * words, and it wants a package signed with its key.
	 */
	@Test
	public void psuProgramWritesAMergedRecordBeforeTheSplitInTwo() throws Exception {
		BmcStandIn bmc = BmcStandIn.start(ToolRun.IP, 0, 0, ToolRun.dataWith("bmc.json",
				data -> ((ArrayNode) data.path("i2c").path("psus")).addObject().put("address", "16")));
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ToolRun.IP);
		config.setPort(bmc.getPort());
		config.setUserName("ADMIN");
		config.setPassword("ADMIN");
		IPMIGlobalCommand login = new IPMIGlobalCommand(null);
		ISessionController session = SessionControllerFactory.createSessionControllerEx(config, login);
		try {
			File hex = new File(ToolRun.file("psu.hex", ":080000" + "00010000" + "0001020304050607",
					":100000" + "00010008" + "08090A0B0C0D0E0F1011121314151617", ":100000" + "00018000" + "AA".repeat(16)));
			Files.write(hex.toPath(), new byte[1416], StandardOpenOption.APPEND);
			IPMIeBayPSUUpdateCommand psu = new IPMIeBayPSUUpdateCommand(login.getIPMIInterface());
			assertTrue(psu.parseFile(hex.getPath()));
			psu.startToProgram();
			byte[] last = new IPMIMessagingCommand(login.getIPMIInterface())
					.masterWriteReadCommand((byte) 7, (byte) 0x16, (byte) 22, new byte[] {(byte) 0xF4}).data;
			byte[] second = {0, 2, 0, 0x10, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, -1, -1, -1, -1, -1, -1, -1, -1};
			assertArrayEquals(second, Arrays.copyOfRange(last, 1, 21));
		} finally {
			session.closeSession();
			bmc.stop();
		}
	}
}

package com.velvera.ipmi.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Firmware flash, BIOS update, product keys and mbt (cli-jobs 13, 33-35, 77, 78) through
 * SuperBladeTool's entry against the BMC stand-in, each on a copy of stubs/bmc/bmc.json with the
 * GUID of the board family the command is for.
 */
public class FirmwareBiosJobsTest {
	static final String SIM = "32303031-4d53-0000-0000-3cecef0a0b0c", R12 = "36343031-4d53-0000-0000-3cecef0a0b0c";

	/** A copy of bmc.json with this GUID, its Redfish side on redfish.json. */
	static File board(String guid) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode data = (ObjectNode) mapper.readTree(ToolRun.dataFile());
		data.put("guid", guid);
		data.put("redfish", ToolRun.data("redfish.json").getAbsolutePath());
		File copy = File.createTempFile("bmc-board", ".json");
		copy.deleteOnExit();
		mapper.writeValue(copy, data);
		return copy;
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
	public void job13SimFlashUploadsFlashesAndReadsTheNewVersion() throws Exception {
		String sim = image("sim.bin", 5000, 31, "030102", 45, new byte[] {0, 7}, 47, "SIM_NEW", 111, "peppercon");
		try (StandInToolRun bmc = new StandInToolRun(board(SIM), false)) {
			expect(148, bmc.oneShot("ipmi", "flash", image("nosim.bin", 5000)), "File error");
			expect(0, bmc.oneShot("ipmi", "flash", sim), "Firmware Version: 2.5.90  build 1",
					"Firmware Version: 3.1.2  build 7", "Uploading firmware .........Done", "Flash Done");
		}
	}

	@Test
	public void job13WebFlashUploadsOverTheHttpsPort() throws Exception {
		byte[] sign = new byte[32];
		System.arraycopy("SMCIs_FW".getBytes(StandardCharsets.US_ASCII), 0, sign, 0, 8);
		sign[8] = 1;
		sign[9] = (byte) 0x80;
		sign[30] = 0x41;
		sign[31] = 1;
		String ast = image("ast.bin", 65536, 36864, sign);
		try (StandInToolRun bmc = new StandInToolRun(ToolRun.dataFile(), true)) {
			expect(149, bmc.oneShot("ipmi", "flasha", image("noast.bin", 65536), "1", "-ssl"), "Invalid file");
			expect(0, bmc.oneShot("ipmi", "flasha", ast, "1", "-ssl"), "Done (ver:1.80.00)", "Uploading[SSL|TLS]... Done",
					"100%", "Resetting BMC");
		}
	}

	@Test
	public void job13ArmFlashUpdatesThroughRedfish() throws Exception {
		String arm = image("arm.bin", 4096, 100, "version=00.02.01\nBuildId=20261201\n");
		try (StandInToolRun bmc = new StandInToolRun(board(R12), true)) {
			expect(149, bmc.oneShot("ipmi", "flasharm", image("noarm.bin", 4096)), "Check firmware file... Failed");
			expect(0, bmc.oneShot("ipmi", "flasharm", arm), "Done (ver:00.02.01, build:20261201)",
					"Check BMC status... Done (ver:00.01.05", "100%", "Updating       ... Done");
		}
	}
}

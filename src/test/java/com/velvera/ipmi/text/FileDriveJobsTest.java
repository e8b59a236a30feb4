/*
 * Runs backup and restore, MEL, diagnostics, HDD and NVMe jobs through ToolRun. Most tests use the
 * shared board. A test that needs other board contents reads the data file with Jackson, writes an
 * edited temporary copy and runs its own StandInToolRun on it, closed by try-with-resources. Jobs
 * that change the shared board (restorecfg, nvme locate and remove) undo the change in a finally
 * block, so later tests see the original data.
 */
package com.velvera.ipmi.text;

import static com.velvera.ipmi.text.ToolRun.assertHas;
import static com.velvera.ipmi.text.ToolRun.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Config backup and restore, file transfer, MEL download, diagnostics, HDD and NVMe,
 * run through SuperBladeTool's entry against the BMC stand-in (its FileTransfer and Drives plug-ins)
 * and stubs/bmc/bmc.json.
 */
public class FileDriveJobsTest {

	/**
	 * Temporary files are deleted when the JVM exits, not after each test.
	 */
	private static File temp(String suffix) throws Exception {
		File f = File.createTempFile("job", suffix);
		f.deleteOnExit();
		return f;
	}

	private static String read(File f) throws Exception {
		// ISO-8859-1 maps each byte to one char and back, so a binary config can be compared and
		// rewritten byte for byte.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void configBackupRestoreRoundTrip() throws Exception {
		// saved is the original backup, changed is its edited copy, and back is the backup taken
		// after restoring the copy.
		File saved = temp(".bin"), changed = temp(".bin"), back = temp(".bin");
		ok("ipmi", "oem", "backupcfg", saved.getPath());
		String cfg = read(saved);
		assertTrue(cfg, cfg.contains("Hostname=bmc-stand-in"));
		// Only the hostname text changes; writing with the same charset keeps every other byte as
		// it was.
		Files.write(changed.toPath(), cfg.replace("bmc-stand-in", "restored-host").getBytes(StandardCharsets.ISO_8859_1));
		try {
			assertHas(ok("ipmi", "oem", "restorecfg", changed.getPath()), "Upload successfully");
			ok("ipmi", "oem", "backupcfg", back.getPath());
			// Equality shows that the restored configuration is stored and returned unchanged.
			assertEquals(read(changed), read(back));
		} finally {
			// The original is restored even if an assertion fails, so other tests keep the first
			// hostname.
			ok("ipmi", "oem", "restorecfg", saved.getPath());
		}
		// A path with ".none" appended does not exist, and restorecfg on it exits 147.
		ToolRun.Output missing = ToolRun.oneShot("ipmi", "oem", "restorecfg", new File(saved.getPath() + ".none").getPath());
		assertEquals(missing.toString(), 147, missing.exitCode);
	}

	@Test
	public void configBackupPrintsNoTransferBanners() throws Exception {
		ToolRun.Output out = ok("ipmi", "oem", "backupcfg", temp(".bin").getPath());
		assertFalse(out.toString(), out.text.contains("Reservation ID"));
	}

	@Test
	public void x7BackupAndRestore() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode data = (ObjectNode) mapper.readTree(ToolRun.dataFile());
		((ObjectNode) data.path("fileTransfer")).put("x7Config", "[X7 configuration]\nHostname=x7-stand-in\n");
		File x7 = temp(".json"), cfg = temp(".cfg");
		mapper.writeValue(x7, data);
		try (StandInToolRun board = new StandInToolRun(x7, false)) {
			// With x7Config set, the backup output shows that configuration's text. The restore
			// with "1" and "noenc" reports the non-encrypted path.
			ToolRun.Output backup = board.oneShot("ipmi", "oem", "backup", cfg.getPath(), "noenc", "list");
			assertEquals(backup.toString(), 0, backup.exitCode);
			assertHas(backup, "Hostname=x7-stand-in");
			ToolRun.Output restore = board.oneShot("ipmi", "oem", "restore", cfg.getPath(), "1", "noenc");
			assertEquals(restore.toString(), 0, restore.exitCode);
			assertHas(restore, "done (non-encrypt)");
		}
		// On the shared board data, without this edit, the same backup exits 150.
		ToolRun.Output x10 = ToolRun.oneShot("ipmi", "oem", "backup", cfg.getPath());
		assertEquals(x10.toString(), 150, x10.exitCode);
	}

	@Test
	public void melDownloadAndList() throws Exception {
		File mel = temp(".txt");
		assertHas(ok("mel", "download", mel.getPath()), "File download success");
		assertTrue(read(mel), read(mel).contains("2026/12/03 17:44:03 operator:Login failed"));
		// With 2 and 3, event 3 is listed and event 1 is not.
		ToolRun.Output list = ok("mel", "list", "2", "3");
		assertHas(list, "Event:3 Time:2026/12/03 17:44:03 Interface:Web User:operator");
		assertTrue(list.toString(), !list.text.contains("Event:1 "));
	}

	@Test
	public void diagnosticStartAndDownload() throws Exception {
		File image = temp(".iso"), result = temp(".json");
		// An empty temporary file serves as the image. The downloaded result is compact JSON,
		// while display prints it with spaces around each colon.
		assertHas(ok("diag", "start", "iso", image.getPath()), "Diagnostic complete");
		assertHas(ok("diag", "download", result.getPath()), "Diagnostic result saved");
		assertTrue(read(result), read(result).contains("\"Name\":\"FAN1\",\"Value\":4200,\"Result\":\"Pass\""));
		assertHas(ok("diag", "display", result.getPath()), "\"Result\" : \"Pass\"");
	}

	@Test
	public void diagnosticStartWithAMissingImageFails() throws Exception {
		// A relative image name that does not exist makes diag start exit 149.
		try (StandInToolRun board = new StandInToolRun(ToolRun.dataFile(), false)) {
			ToolRun.Output out = board.oneShot("diag", "start", "iso", "no-such-image.iso");
			assertEquals(out.toString(), 149, out.exitCode);
			assertHas(out, "no-such-image.iso does not exist");
		}
	}

	@Test
	public void hddMapAndInfo() throws Exception {
		assertHas(ok("hdd", "map"), "O O - - X - -");
		ToolRun.Output info = ok("hdd", "info");
		assertHas(info, "| ATA      | SIM-HDD-1000     | SN03 | 6.0Gb/s  | 931 GB   | 33C  | ONLINE");
		assertHas(info, "SIM-SSD-480      | D3MU | 6.0Gb/s  | 447 GB   | 41C  | FAILED");
		assertHas(ok("hdd", "infoLogical"), "931 GB |   1 |   0 |   0 |        64K |         2 |         1 | OPTIMAL");
	}

	@Test
	public void logicalDriveOverSixtyFourTiB() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode data = (ObjectNode) mapper.readTree(ToolRun.dataFile());
		((ObjectNode) data.path("hdd").path("logical").get(0)).put("sizeGB", 70000);
		File big = temp(".json");
		mapper.writeValue(big, data);
		try (StandInToolRun board = new StandInToolRun(big, false)) {
			ToolRun.Output out = board.oneShot("hdd", "infoLogical");
			assertHas(out, "68.4 TB |   1 |");
		}
	}

	@Test
	public void hddMapShowsAnEnclosureWithDrivesOnlyInSlots24To31() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode data = (ObjectNode) mapper.readTree(ToolRun.dataFile());
		((ObjectNode) data.path("hdd")).putArray("drives").addObject().put("device", 0).put("slot", 26);
		File high = temp(".json");
		mapper.writeValue(high, data);
		try (StandInToolRun board = new StandInToolRun(high, false)) {
			ToolRun.Output out = board.oneShot("hdd", "map", "0");
			assertEquals(out.toString(), 0, out.exitCode);
			// Slots 0 to 25 print as 26 dashes, slot 26 as O, and slots 27 to 31 as five dashes,
			// 32 slots in all.
			assertHas(out, "Device: 0, Enclosure Set: 1", String.join(" ", Collections.nCopies(26, "-")) + " O - - - - -");
		}
	}

	@Test
	public void hddDiskLogicalPastThe64TargetMapIsNotPresent() throws Exception {
		// Index 70 lies past the 64-entry target map, so the drive is reported as not present.
		assertHas(ToolRun.oneShot("hdd", "diskLogical", "70"), "This HDD is not present");
	}

	@Test
	public void boardWithoutHddInterface() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode data = (ObjectNode) mapper.readTree(ToolRun.dataFile());
		// An empty plugins array leaves the board without the HDD interface, so each hdd
		// subcommand and nvme remove exit 153.
		data.putArray("plugins");
		File plain = temp(".json");
		mapper.writeValue(plain, data);
		try (StandInToolRun board = new StandInToolRun(plain, false)) {
			for (String subcommand : new String[] {"info", "map", "mapLogical", "infoLogical"}) {
				ToolRun.Output out = board.oneShot("hdd", subcommand);
				assertEquals(out.toString(), 153, out.exitCode);
				assertHas(out, "This device does not support HDD interface");
			}
			ToolRun.Output remove = board.oneShot("nvme", "remove", "0", "0", "1");
			assertEquals(remove.toString(), 153, remove.exitCode);
			assertHas(remove, "No NVME info");
		}
	}

	@Test
	public void nvmeLocateReadsBack() throws Exception {
		// The row printed for a located drive; it is absent before locate and after stopLocate.
		String located = "Located                        |                       Yes";
		assertTrue(!ok("nvme", "info").text.contains(located));
		try {
			assertHas(ok("nvme", "locate", "0", "0", "2"), "Done");
			ToolRun.Output info = ok("nvme", "info");
			// The Slot 2 row is followed directly by the Located row, so the flag belongs to the
			// drive in slot 2.
			assertHas(info, "Slot                           |                         2 \n " + located);
			assertHas(info, "SNV0000002");
		} finally {
			// Stopping in finally keeps the shared board from staying located for other tests.
			ok("nvme", "stopLocate", "0", "0", "2");
		}
		assertTrue(!ok("nvme", "info").text.contains(located));
		// Removing 0 0 1 drops SNV0000001 from info; the insert in finally puts it back, which the
		// last check confirms.
		ok("nvme", "remove", "0", "0", "1");
		try {
			assertTrue(!ok("nvme", "info").text.contains("SNV0000001"));
		} finally {
			ok("nvme", "insert", "0", "0", "1");
		}
		assertHas(ok("nvme", "info"), "SNV0000001");
	}
}

package com.velvera.ipmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.velvera.ipmi.text.StandInToolRun;
import com.velvera.ipmi.text.ToolRun;

/**
 * Plain-BMC jobs of the command-line tool against the BMC stand-in: FRU custom fields, FRU restore,
 * the single-user listing and the watchdog timer.
 */
public class FruUserWatchdogJobsTest {

	/** Board and product areas: the custom fields begin after the FRU File ID field, not inside it. */
	@Test
	public void fruCustomFieldsFollowTheFileId() {
		FRUInfo built = new FRUInfo();
		built.fru.isBoardExist = true;
		built.fru.board.boardFruFileID = "BF1".getBytes();
		built.fru.board.customBoardInfo = "ABC".getBytes();
		built.fru.isProductExist = true;
		built.fru.product.fruFileID = "P1".getBytes();
		built.fru.product.customProductInfo = new byte[] {(byte) 0xC2, 'x', 'y'};

		FRUInfo read = FRUInfo.fromRaw(built.fru.toRaw());

		assertArrayEquals("BF1".getBytes(), read.fru.board.boardFruFileID);
		assertArrayEquals("ABC".getBytes(), read.fru.board.customBoardInfo);
		assertArrayEquals(new byte[] {(byte) 0xC2, 'x', 'y'}, read.fru.product.customProductInfo);
	}

	/** A FRU of 172 bytes is read to its last byte: the asset tag that ends past byte 160 is whole. */
	@Test
	public void fruOfOddSizeIsReadToItsEnd() throws Exception {
		try (StandInToolRun bmc = new StandInToolRun(oddSizeFru(), false)) {
			ToolRun.Output fru = bmc.oneShot("ipmi", "fru");
			assertTrue(fru.text, fru.text.contains("Product Asset Tag (PAT)        = ASSET-00000000000000042\n"));
		}
	}

	/** frurestore writes a 172-byte FRU up to its end, the last write holding the last 4 bytes only. */
	@Test
	public void fruOfOddSizeIsRestored() throws Exception {
		File backup = File.createTempFile("fru-odd", ".bin");
		try (StandInToolRun bmc = new StandInToolRun(oddSizeFru(), false)) {
			assertEquals(0, bmc.oneShot("ipmi", "frubackup", backup.getPath()).exitCode);
			ToolRun.Output restore = bmc.oneShot("ipmi", "frurestore", backup.getPath());
			assertTrue(restore.text, restore.text.contains("Restore FRU raw data successfully"));
		} finally {
			backup.delete();
		}
	}

	/** fruw of an asset tag that no longer fits the 172-byte FRU fails with status 149, not 0. */
	@Test
	public void fruWriteThatDoesNotFitFails() throws Exception {
		try (StandInToolRun bmc = new StandInToolRun(oddSizeFru(), false)) {
			ToolRun.Output out = bmc.oneShot("ipmi", "fruw", "PAT", "ASSET-0000000000000000000042");
			assertEquals(out.toString(), 149, out.exitCode);
			assertTrue(out.text, out.text.contains("Write FRU data failed"));
		}
	}

	/** A copy of stubs/bmc/bmc.json whose FRU is 172 bytes, its product area ending at byte 168. */
	private static File oddSizeFru() throws Exception {
		return ToolRun.dataWith("bmc.json", data -> {
			((ObjectNode) data.path("fru")).put("size", 172);
			((ObjectNode) data.path("fru").path("product")).put("assetTag", "ASSET-00000000000000042");
		});
	}

	/** ipmi frubackup, then frurestore of that file (through the FRU write unlock), leaves the FRU as it was. */
	@Test
	public void fruRestoreWritesTheBackupBack() throws Exception {
		File before = File.createTempFile("fru-before", ".bin");
		File after = File.createTempFile("fru-after", ".bin");
		try {
			assertEquals(0, ToolRun.oneShot("ipmi", "frubackup", before.getPath()).exitCode);
			ToolRun.Output restore = ToolRun.oneShot("ipmi", "frurestore", before.getPath());
			assertEquals(restore.toString(), 0, restore.exitCode);
			assertTrue(restore.text, restore.text.contains("Restore FRU raw data successfully"));
			assertEquals(0, ToolRun.oneShot("ipmi", "frubackup", after.getPath()).exitCode);
			assertArrayEquals(Files.readAllBytes(before.toPath()), Files.readAllBytes(after.toPath()));

			ToolRun.Output fru = ToolRun.oneShot("ipmi", "fru");
			assertTrue(fru.text, fru.text.contains("Product Asset Tag (PAT)        = none"));
			assertTrue(fru.text, !fru.text.contains("custom Info"));
		} finally {
			before.delete();
			after.delete();
		}
	}

	/** user list <id> prints the one user and ends with status 0. */
	@Test
	public void userListOfOneUser() throws Exception {
		ToolRun.Output out = ToolRun.oneShot("user", "list", "2");
		assertEquals(out.toString(), 0, out.exitCode);
		assertTrue(out.text, out.text.contains("ADMIN"));
	}

	/** ipmi watchdog set, then reset: the timer runs with the countdown and pre-timeout that were set. */
	@Test
	public void watchdogSetAndReset() throws Exception {
		ToolRun.Output set = ToolRun.oneShot("ipmi", "watchdog", "set", "0", "100", "10");
		assertTrue(set.text, set.text.contains("Set Watchdog Timer Successfully"));
		ToolRun.Output reset = ToolRun.oneShot("ipmi", "watchdog", "reset");
		assertTrue(reset.text, reset.text.contains("Reset Timer Done"));
		// Get Watchdog Timer: SMS/OS use and running, no action, 10 s pre-timeout, 1000 x 100 ms
		ToolRun.Output get = ToolRun.oneShot("ipmi", "raw", "06", "25");
		assertTrue(get.text, get.text.contains("44 00 0A 00 E8 03"));
	}

	/** ipmi watchdog info shows a pre-timeout interval above 127 seconds as set, not as a negative number. */
	@Test
	public void watchdogInfoShowsLongPretimeout() throws Exception {
		ToolRun.Output set = ToolRun.oneShot("ipmi", "watchdog", "set", "0", "300", "200");
		assertTrue(set.text, set.text.contains("Set Watchdog Timer Successfully"));
		ToolRun.Output info = ToolRun.oneShot("ipmi", "watchdog", "info");
		assertTrue(info.text, info.text.contains(String.format(" %-30s | %25s \n", "Pre-timeout interval", "200 seconds")));
	}
}

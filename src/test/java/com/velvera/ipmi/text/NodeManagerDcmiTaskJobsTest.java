package com.velvera.ipmi.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * nm20 and dcmi reads against the stand-in BMC, which has no Intel ME and no DCMI (it answers
 * what it lacks with completion code C1), and a background task run and listed in the shell.
 */
public class NodeManagerDcmiTaskJobsTest {

	@Test
	public void nm20ReportsThatTheBmcHasNoNodeManager() throws Exception {
		ToolRun.Output out = ToolRun.oneShot("nm20", "ver");
		assertEquals(out.toString(), 0x99, out.exitCode);
		assertTrue(out.toString(), out.text.contains("does not support Node Manager"));
	}

	@Test
	public void dcmiCapabilitiesReportTheMissingInterface() throws Exception {
		ToolRun.Output out = ToolRun.oneShot("dcmi", "cap");
		assertEquals(out.toString(), 153, out.exitCode);
		assertTrue(out.toString(), out.text.contains("This device does not support DCMI interface"));
	}

	@Test
	public void taskRunsInTheBackgroundAndIsListed() throws Exception {
		ToolRun.Output out = ToolRun.shell("task run " + ToolRun.IP + " " + ToolRun.USER + " " + ToolRun.PASSWORD
				+ " ipmi power status", "delay 3000", "task status", "task message 1");
		assertTrue(out.toString(), out.text.contains("Task ID = 1"));
		assertTrue(out.toString(), out.text.matches("(?s).*\\n\\s+1 \\|[^\\n]*\\| END\\s+\\|\\s+0 \\| 127\\.0\\.0\\.1 ADMIN \\*\\*\\*\\*\\* ipmi power status.*"));
		assertTrue(out.toString(), out.text.contains("TaskID : 1 [STatus = END]"));
	}
}

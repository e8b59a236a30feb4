/*
 * Runs a power-status task in the background inside one shell session, then checks its ID, its
 * listed row and its message.
 */
package com.velvera.ipmi.text;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A background task run and listed in the shell (Node Manager and DCMI: PlainBmcPlatformJobsTest).
 */
public class NodeManagerDcmiTaskJobsTest {

	@Test
	public void taskRunsInTheBackgroundAndIsListed() throws Exception {
		// delay 3000 gives the task time to end before status and message are read.
		ToolRun.Output out = ToolRun.shell("task run " + ToolRun.IP + " " + ToolRun.USER + " " + ToolRun.PASSWORD
				+ " ipmi power status", "delay 3000", "task status", "task message 1");
		assertTrue(out.toString(), out.text.contains("Task ID = 1"));
		// Row 1 must show END, a 0 column and the command with its password masked.
		assertTrue(out.toString(), out.text.matches("(?s).*\\n\\s+1 \\|[^\\n]*\\| END\\s+\\|\\s+0 \\| 127\\.0\\.0\\.1 ADMIN \\*\\*\\*\\*\\* ipmi power status.*"));
		assertTrue(out.toString(), out.text.contains("TaskID : 1 [STatus = END]"));
	}
}

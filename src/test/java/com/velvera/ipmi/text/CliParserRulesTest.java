/*
 * Checks how words resolve to commands in two ways: by running the tool once and reading its exit
 * code and text, and by calling Parser.parse directly. Tests that reuse one Parser clear its
 * root's value between parses.
 */
package com.velvera.ipmi.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rules of the command tree: how words find a command, where they stop, and what the index
 * placeholders accept.
 */
public class CliParserRulesTest {

	/**
	 * Every direct parse starts at the tree's argumentRoot, so the words must begin with a
	 * top-level word.
	 */
	private static Command parse(Parser parser, String... words) throws Exception {
		return parser.parse(parser.argumentRoot, words);
	}

	@Test
	public void unknownWordEndsWith180() throws Exception {
		ToolRun.Output out = ToolRun.oneShot("ipmi", "nosuchword");
		assertEquals(180, out.exitCode);
		assertTrue(out.text, out.text.contains("Invalid command"));
	}

	@Test
	public void groupWordPrintsItsHelpAndEndsWith0() throws Exception {
		ToolRun.Output out = ToolRun.oneShot("ipmi", "lan");
		assertEquals(0, out.exitCode);
		assertTrue(out.text, out.text.contains("Command:ipmi lan"));
		assertTrue(out.text, out.text.contains("gateway"));
	}

	@Test(expected = CommandIncompleteException.class)
	public void parseStopsAtAGroup() throws Exception {
		// Parsed directly, a group word with nothing after it throws instead of printing its help.
		parse(new Parser(), "sel");
	}

	@Test
	public void leafTakesTheWordsLeftOverAsParameters() throws Exception {
		// The words after the leaf "raw" are not matched against the tree; they are kept, in
		// order, as its parameters.
		Command c = parse(new Parser(), "ipmi", "raw", "06", "01");
		assertEquals(IPMIRawCommand.class, c.getClass());
		assertArrayEquals(new String[] { "06", "01" }, c.getParameters());
	}

	@Test
	public void bladeIndexTakesAListOrAStar() throws Exception {
		Parser parser = new Parser();
		Command list = parse(parser, "superblade", "blade", "1,2", "status");
		assertEquals(BladeStatusMultiCommand.class, list.getClass());
		assertEquals(Arrays.asList("superblade", "blade", "1,2", "status"), list.getPreParameters());

		// In the shell the same tree parses every line: the placeholder is cleared between lines.
		parser.argumentRoot.clearValue();
		// "bl" and "st" reach the same command as "blade" and "status", and "*" is kept as typed
		// at index 2.
		Command star = parse(parser, "superblade", "bl", "*", "st");
		assertEquals(BladeStatusMultiCommand.class, star.getClass());
		assertEquals("*", star.getPreParameters().get(2));
	}

	@Test
	public void integerIndexRefusesAWord() throws Exception {
		Parser parser = new Parser();
		assertEquals(PowerSupplyStatusMultiCommand.class, parse(parser, "superblade", "ps", "1,3", "status").getClass());
		parser.argumentRoot.clearValue();
		// A non-integer index makes parse return null rather than throw.
		assertNull(parse(parser, "superblade", "power", "x", "status"));
	}
}

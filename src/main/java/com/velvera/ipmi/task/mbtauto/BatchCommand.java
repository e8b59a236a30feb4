/*
 * Reads a script file into a list of commands, each a list of space-separated tokens. Callers can
 * then test for the product-key activation command, strip it or a fixed deactivation command, and
 * export the rest as a String[][]. Matching is token by token, ignores case and needs equal
 * length. load appends to the current list, so two calls join two scripts.
 */
package com.velvera.ipmi.task.mbtauto;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class BatchCommand {
	ArrayList<ArrayList<String>> commandArrays;
	/**
	 * "$PRODUCT_KEY" is matched as literal placeholder text in the script line, not as a key
	 * value.
	 */
	public final String[] ACTIVATE_KEY_SET = { "bios", "setKey", "$PRODUCT_KEY" };
	public final String[] DEACTIVATE_KEY_SET = { "ipmi", "raw", "30", "70", "f2" };
	
	public BatchCommand() {
		commandArrays = new ArrayList<ArrayList<String>>();
	}
	
	public void load(String path) throws Exception {
		BufferedReader bufferReader = new BufferedReader(new FileReader(path));
		String strLine;
		ArrayList<String> command;
		while (true) {
			strLine = bufferReader.readLine();
			if (strLine == null) {
				break;
			}
			if (strLine.length() == 0) {
				continue;
			}
			// Lines starting with ';' are skipped as comments. A line of only spaces is not
			// skipped; it yields no tokens and is added as an empty command.
			if (strLine.startsWith(";")) {
				continue;
			}
			command = new ArrayList<String>();
			StringTokenizer stringTokenizer = new StringTokenizer(strLine, " ");
			while (stringTokenizer.hasMoreTokens()) {
				// Space is the only delimiter, so trim strips other surrounding whitespace, e.g.
				// "raw\t" becomes "raw", while "a\tb" stays one token.
				command.add(stringTokenizer.nextToken().trim());
			}
			commandArrays.add(command);
		}
		bufferReader.close();
	}

	/**
	 * Returns true at the first command that matches ACTIVATE_KEY_SET in length and in every
	 * token, ignoring case. result is reset for each same-length command, so a partial match does
	 * not carry over. For example, "bios setKey X" sets true, true, then false on the third token.
	 */
	public boolean isContainsActivateKey() {
		boolean result = false;
		for (ArrayList<String> commandArray : commandArrays) {
			if (commandArray.size() == ACTIVATE_KEY_SET.length) {
				result = false;
				for (int i = 0; i < commandArray.size(); i++) {
					if (commandArray.get(i).equalsIgnoreCase(ACTIVATE_KEY_SET[i]) == false) {
						result = false;
						break;
					} else {
						result = true;
					}
				}
			}
			if (result) {
				break;
			}
		}
		return result;
	}
	
	public boolean discardActivateKey() {
		return discardCommandSet(ACTIVATE_KEY_SET);
	}

	public boolean discardDeactivateKey() {
		return discardCommandSet(DEACTIVATE_KEY_SET);
	}
	
	/**
	 * Collects every exact match first and removes them after the loop, because removing inside
	 * the for-each over commandArrays would break the iteration. Returns true if any command was
	 * removed.
	 */
	private boolean discardCommandSet(String... keys) {
		List<String> d = Arrays.asList(keys);
		ArrayList<ArrayList<String>> removeStuff = new ArrayList<ArrayList<String>>();
		for (ArrayList<String> commandArray : commandArrays) {
			Iterator<String> ite1 = commandArray.iterator();
			Iterator<String> ite2 = d.iterator();
			boolean isMatch = true;
			while (ite1.hasNext() && ite2.hasNext()) {
				if (ite1.next().equalsIgnoreCase(ite2.next()) == false) {
					isMatch = false;
					break;
				}
			}
			// Only discard commands that equal the whole key set
			if (isMatch && ite1.hasNext() == false && ite2.hasNext() == false) {
				removeStuff.add(commandArray);
			}
		}
		return commandArrays.removeAll(removeStuff);
	}
	
	/**
	 * Copies the tokens into a new jagged array; each row keeps the length of its own command.
	 */
	public String[][] toStringArray() {
		String[][] stringCommands = new String[commandArrays.size()][];
		for (int x = 0; x < commandArrays.size(); x++) {
			stringCommands[x] = new String[commandArrays.get(x).size()];
			for (int y = 0; y < commandArrays.get(x).size(); y++) {
				stringCommands[x][y] = commandArrays.get(x).get(y);
			}
		}
		return stringCommands;
	}
	
	public void testPrint() {
		String[][] ss = toStringArray();
		for (int x = 0; x < commandArrays.size(); x++) {
			for (int y = 0; y < commandArrays.get(x).size(); y++) {
				System.out.print(ss[x][y] + " ");
			}
			System.out.println();
		}
	}
	
	/**
	 * Manual check: loads a script, strips both key commands and prints what remains.
	 */
	public static void main(String[] args) throws Exception {
		BatchCommand b = new BatchCommand();
		b.load("C:\\workspace\\resources\\MBT_Config\\Redfish_ActivationTool_Test\\script\\222.cmd");
		if (b.discardActivateKey()) {
			System.out.println("discardActivateKey true");
		}
		if (b.discardDeactivateKey()) {
			System.out.println("discardDeactivateKey true");
		}
		b.testPrint();
	}
}

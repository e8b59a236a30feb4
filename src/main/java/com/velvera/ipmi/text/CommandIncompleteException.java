package com.velvera.ipmi.text;

/**
 * Thrown by Parser.parse when the words stop at a group: the group's help has been printed and
 * there is no command to run.
 */
public class CommandIncompleteException extends Exception {
	public CommandIncompleteException() {
		super();
	}
}

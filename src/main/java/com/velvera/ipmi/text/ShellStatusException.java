package com.velvera.ipmi.text;

/**
 * Ends a command with a message and the status code it carries. SuperBladeCommand.execute takes the
 * code over as the command's statusCode.
 */
public class ShellStatusException extends Exception {
	private int statusCode;

	public ShellStatusException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}

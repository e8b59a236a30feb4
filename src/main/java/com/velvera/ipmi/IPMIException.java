package com.velvera.ipmi;

/**
 * Error of an IPMI exchange; carries the reply (with its completion code) when there was one,
 * getIPMIMessage returns null otherwise.
 */
public class IPMIException extends Exception {
	IPMIMessage ipmiMessage;

	public IPMIException() {
		super();
	}

	public IPMIException(String message) {
		super(message);
	}

	public IPMIException(IPMIMessage message, String s) {
		super(s);
		this.ipmiMessage = message;
	}

	public IPMIMessage getIPMIMessage() {
		return this.ipmiMessage;
	}
}

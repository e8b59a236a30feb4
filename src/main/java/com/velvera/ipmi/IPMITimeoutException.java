/*
 * Checked exception for IPMI timeouts that can carry the IPMIMessage involved, which
 * getIPMIMessage() returns.
 */
package com.velvera.ipmi;

public class IPMITimeoutException extends Exception {
	/**
	 * Null unless the exception was built by one of the two constructors that take an IPMIMessage.
	 */
	IPMIMessage ipmiMessage;
	
	public IPMITimeoutException() {
		super();
	}

	public IPMITimeoutException(IPMIMessage message) {
		super();
		this.ipmiMessage = message;
	}
	
	public IPMITimeoutException(String message) {
		super(message);
	}

	public IPMITimeoutException(IPMIMessage message, String s) {
		super(s);
		this.ipmiMessage = message;
	}
	
	public IPMITimeoutException(String message, Throwable cause) {
		super(message, cause);
	}

	public IPMITimeoutException(Throwable cause) {
		super(cause);
	}

	public IPMIMessage getIPMIMessage(){
		return this.ipmiMessage;
	}
}

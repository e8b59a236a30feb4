package com.velvera.ipmi.trap;

/**
 * A BER element that cannot be decoded: truncated, or with a length or value out of range.
 */
public class AsnDecodingException extends Exception {

	public AsnDecodingException(String message) {
		super(message);
	}
}

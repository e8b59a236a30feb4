/*
 * Hands out a new decoder object for each PMBus status register, typed as Status. Every call
 * builds a fresh instance, so callers never share decoder state.
 */
package com.velvera.ipmi.text.pmbusStatus;

/**
 * Creates the decoder of each PMBus status register.
 */
public class StatusFactory {

	public static Status createStatusByte() {
		return new StatusByte();
	}

	public static Status createStatusWord() {
		return new StatusWord();
	}

	public static Status createStatusCML() {
		return new StatusCML();
	}

	public static Status createStatusIout() {
		return new StatusIout();
	}

	public static Status createStatusVout() {
		return new StatusVout();
	}

	public static Status createStatusInput() {
		return new StatusInput();
	}

	public static Status createStatusFan12() {
		return new StatusFan12();
	}

	public static Status createStatusTemperture() {
		return new StatusTemperture();
	}
}

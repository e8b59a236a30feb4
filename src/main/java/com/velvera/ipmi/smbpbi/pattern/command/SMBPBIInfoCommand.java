/*
 * Base for commands that configure a shared receiver and then hand it a caller's output buffer.
 */
package com.velvera.ipmi.smbpbi.pattern.command;

import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public abstract class SMBPBIInfoCommand {
	/**
	 * Each subclass constructor sets this, and execute uses it.
	 */
	protected SMBPBIInfoReceiver receiver;

	public abstract boolean execute(Vector<String> outputBuffer);
}

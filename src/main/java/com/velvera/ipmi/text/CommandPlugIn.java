/*
 * Abstract command that also describes itself: its name, alternate value, comment and value, and
 * whether it supports CLI mode and shell mode.
 */
package com.velvera.ipmi.text;

public abstract class CommandPlugIn extends Command{
	public abstract String getName();
	public abstract String getAlternateValue();
	public abstract String getComment();
	public abstract String getValue();
	public abstract boolean isSupportCLIMode();
	public abstract boolean isSupportShellMode();
}

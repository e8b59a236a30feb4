/*
 * Sets the watchdog timer from three arguments. preValidate parses and range-checks them into
 * action, countdown and interval. After the lockdown check, runCommand passes those fields to
 * SetTimer, so preValidate must succeed first.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIWatchdogCommand;

public class WatchdogSetCommand extends SuperBladeCommand {

	/**
	 * Timeout action from 0 to 3, as listed by printUsage.
	 */
	int action;
	/**
	 * Stored as ten times the entered count.
	 */
	int countdown;
	int interval;

	/**
	 * Any argument count other than three prints usage, and so does a non-number. An out-of-range
	 * number prints only the range message.
	 */
	@Override
	public boolean preValidate() {
		if (parameters != null && parameters.length == 3) {
			try {
				// Byte.parseByte throws for text outside -128..127, so such input is reported as
				// not valid rather than out of range.
				action = Byte.parseByte(parameters[0], 10);
				if (action < 0 || action > 3) {
					MOut.getForCommand(this).println("Action out of range.");
					return false;
				}
			} catch (NumberFormatException ex) {
				MOut.getForCommand(this).println("Parameter is not valid");
				printUsage();
				return false;
			}
			try {
				countdown = Integer.parseInt(parameters[1], 10);
				if (countdown > 6553 || countdown < 0) {
					MOut.getForCommand(this).println("Countdown out of range.");
					return false;
				}
				// The cap of 6553 keeps the scaled value at most 65530, below 65535, the largest
				// unsigned 16-bit value.
				countdown *= 10;
			} catch (NumberFormatException ex) {
				MOut.getForCommand(this).println("Parameter is not valid");
				printUsage();
				return false;
			}
			try {
				interval = Integer.parseInt(parameters[2], 10);
				if (interval > 255 || interval < 0) {
					MOut.getForCommand(this).println("Interval out of range.");
					return false;
				}
			} catch (NumberFormatException ex) {
				MOut.getForCommand(this).println("Parameter is not valid");
				printUsage();
				return false;
			}
			// Compares the entered numbers rather than the fields, because countdown is already
			// scaled. Countdown 10 with interval 8 differs by 2 and is rejected, while 10 with 7
			// passes. Both strings parsed above, so these calls cannot throw.
			if ((Integer.parseInt(parameters[1]) - Integer.parseInt(parameters[2])) < 3) {
				MOut.getForCommand(this).println("Parameter is not valid");
				printCount();
				return false;
			}
			return true;
		} else {
			printUsage();
			return false;
		}
	}

	@Override
	public void runCommand() throws Exception {
		if (checkIfSystemLockdown())
			return;
		IPMIWatchdogCommand watchdogCommand = new IPMIWatchdogCommand(null);
		watchdogCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		// SetTimer takes the interval before the countdown, unlike the command-line order.
		boolean result = watchdogCommand
				.SetTimer(action, interval, countdown);
		if (result) {
			MOut.getForCommand(this).printf("Set Watchdog Timer Successfully");
		} else {
			MOut.getForCommand(this).printf("Set Watchdog Timer Failure");
		}
		// statusCode is 0 only when SetTimer reports success.
		statusCode = result ? 0 : 149;
	}

	public void printUsage() {
		MOut.getForCommand(this).println("Usage: watchdog set <action> <countdown> <interval>");
		MOut.getForCommand(this).println("action   : Time out action index");
		MOut.getForCommand(this).println("           0: No action");
		MOut.getForCommand(this).println("           1: Hard reset");
		MOut.getForCommand(this).println("           2: Power down");
		MOut.getForCommand(this).println("           3: Power cycle");
		MOut.getForCommand(this).println("countdown: Initial count down value");
		MOut.getForCommand(this).println("interval : Pre-timeout interval in seconds");
	}

	public void printCount() {
		MOut.getForCommand(this).println("Hint: To avoid race condition");
		MOut.getForCommand(this).println("Please set the Interval no closer than 3 counts");
		MOut.getForCommand(this).println("Before the Timeout value is reached.");
	}
}

/*
 * Builds three watchdog timer requests, sends them through the inherited ipmiInterface, and turns
 * the replies into a boolean result or a GetWatchdog snapshot. The *Command methods only build and
 * send a message, then return the raw reply, which may be null. ResetTimer, SetTimer and
 * getAllInfo wrap them and report failures to MessageCenter instead of throwing. getAllInfo fills
 * GetWatchdog one field at a time and sets a matching is* flag for each value it could read.
 * toFormatedString uses those flags to leave unread rows blank.
 */
package com.velvera.ipmi;

public class IPMIWatchdogCommand extends IPMICommand {
	/**
	 * Inner non-static class, so it is created through an IPMIWatchdogCommand instance; each int
	 * holds a masked raw value and each is* flag records whether getAllInfo managed to read it.
	 */
	public class GetWatchdog {
		public int timerUse;
		public boolean isTimerUse;
		public int timerIs;
		public boolean isTimerIs;
		public int timerActions;
		public boolean isTimerActions;
		public int timeoutInterval;
		public boolean isTimeoutInterval;
		public byte expirationFlags;
		public boolean isExpirationFlags;
		public int initialCountdown;
		public boolean isInitialCountdown;
		public int presentCountdown;
		public boolean isPresentCountdown;

		public String TimerUse() {
			switch (timerUse) {
			case 1:
				return "BIOS FRB2 (0x01)";

			case 2:
				return "BIOS/POST (0x02)";

			case 3:
				return "OS Load (0x03)";

			case 4:
				return "SMS/OS (0x04)";

			case 5:
				return "OEM (0x05)";

			}

			return "reserved";
		}

		public String TimerIs() {
			// timerIs holds only bit 6 of the first reply byte, so it is either 0x40 or 0.
			if (timerIs == 0x40) {
				return "Started/Running";
			} else {
				return "Stopped";
			}
		}

		public String getTimerActions() {
			switch (timerActions) {
			case 0:
				return "No Action (0x00)";

			case 1:
				return "Hard Reset (0x01)";

			case 2:
				return "Power Down (0x02)";

			case 3:
				return "Power Cycle (0x03)";
			}

			return "reserved";
		}

		public int getTimeoutInterval() {
			return timeoutInterval;
		}

		public String getExpirationFlags() {
			// Only single-bit values get a name; zero or a combination of bits such as 0x06 falls
			// through to a hex string.
			switch (expirationFlags) {
			case 2:
				return "BIOS FRB2";

			case 4:
				return "BIOS/POST";

			case 8:
				return "OS Load";

			case 0x10:
				return "SMS/OS";
				
			case 0x20:
				return "OEM";
			}

			return "" + ByteUtility.byteToHex(expirationFlags);
		}

		public int getInitialCountdown() {
			// Integer division by 10, so a raw count of 305 shows as 30 sec.
			return initialCountdown / 10;
		}

		public int getPresentCountdown() {
			return presentCountdown / 10;
		}

		public String toFormatedHeader() {
			return (new StringBuffer()).append(String.format(" %-30s | %25s \n", "Item", "Value")).append(String.format(" %-30s | %25s \n", "----", "-----")).toString();
		}

		public String toFormatedString() {
			// Rows whose is* flag is false show an empty value column rather than a default zero.
			return (new StringBuffer()).append(String.format(" %-30s | %25s \n", "Watchdog Timer Use", isTimerUse ? TimerUse() : "")).append(String.format(" %-30s | %25s \n", "Watchdog Timer Is", isTimerIs ? TimerIs() : "")).append(String.format(" %-30s | %25s \n", "Watchdog Timer Actions", isTimerActions ? getTimerActions() : "")).append(String.format(" %-30s | %25s \n", "Pre-timeout interval", isTimeoutInterval ? (getTimeoutInterval() + " seconds") : "")).append(String.format(" %-30s | %25s \n", "Timer Expiration Flags", isExpirationFlags ? getExpirationFlags() : "")).append(String.format(" %-30s | %25s \n", "Initial Countdown", isInitialCountdown ? (getInitialCountdown() + " sec") : "")).append(String.format(" %-30s | %25s \n", "Present Countdown", isPresentCountdown ? (getPresentCountdown() + " sec") : "")).toString();
		}

		public GetWatchdog() {
		}
	}

	public IPMIWatchdogCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	public IPMIMessage ResetTimerCommand() {
		IPMIMessage ipmiMessage = new IPMIMessage();
		ipmiMessage.setCommandAndData((byte) 24, (byte) 34, new byte[0]);
		return ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage SetTimerCommand(byte timerUse, byte timerActions, int initialCountdown) {
		IPMIMessage ipmiMessage = new IPMIMessage();
		// Bytes 0 and 3 are fixed at 4 and 16 for every call; only bytes 1, 2 and 4-5 come from
		// the arguments.
		byte data[] = new byte[6];
		data[0] = 4;
		data[1] = timerUse;
		data[2] = timerActions;
		data[3] = 16;
		ByteUtility.intTo2Bytes(data, 4, initialCountdown);
		ipmiMessage.setCommandAndData((byte) 24, (byte) 36, data);
		return ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage GetTimerCommand() {
		IPMIMessage ipmiMessage = new IPMIMessage();
		ipmiMessage.setCommandAndData((byte) 24, (byte) 37, new byte[0]);
		return ipmiInterface.send(ipmiMessage);
	}

	/**
	 * Returns true only for a reply with completion code 0; a null reply and a nonzero code both
	 * post a message and return false.
	 */
	public boolean ResetTimer() {
		IPMIMessage message = ResetTimerCommand();
		if (message != null) {
			if (message.completionCode == 0) {
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(message.completionCode));
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute reset timer command.");
			return false;
		}
	}

	public boolean SetTimer(int timerUse, int timerActions, int initialCountdown) {
		// The int arguments are narrowed to bytes, so only their low 8 bits are sent.
		IPMIMessage message = SetTimerCommand((byte) timerUse, (byte) timerActions, initialCountdown);
		if (message != null) {
			if (message.completionCode == 0) {
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(message.completionCode));
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute set timer command.");
			return false;
		}
	}

	/**
	 * Does not fail on a null or rejected reply: it posts a message and returns an object whose
	 * flags are all false.
	 */
	public GetWatchdog getAllInfo() throws Exception {
		GetWatchdog watchdog = new GetWatchdog();
		IPMIMessage message = GetTimerCommand();
		if (message != null) {
			if (message.completionCode == 0) {
				// Each field is read in its own try, so a reply too short for later bytes still
				// keeps the earlier ones; the flag is set only after the read succeeds.
				try {
					watchdog.timerUse = message.data[0] & 7;
					watchdog.isTimerUse = true;
				} catch (Exception exception) {
				}
				try {
					watchdog.timerIs = message.data[0] & 0x40;
					watchdog.isTimerIs = true;
				} catch (Exception exception) {
				}
				try {
					watchdog.timerActions = message.data[1] & 7;
					watchdog.isTimerActions = true;
				} catch (Exception exception) {
				}
				try {
					// Masking with 0xFF reads the byte as unsigned, so 0xF0 gives 240 rather than
					// -16.
					watchdog.timeoutInterval = message.data[2] & 0xFF;
					watchdog.isTimeoutInterval = true;
				} catch (Exception exception) {
				}
				try {
					watchdog.expirationFlags = message.data[3];
					watchdog.isExpirationFlags = true;
				} catch (Exception exception) {
				}
				try {
					watchdog.initialCountdown = ByteUtility.twoBytesToIntLSB(new byte[] {
							message.data[4], message.data[5]
					});
					watchdog.isInitialCountdown = true;
				} catch (Exception exception) {
				}
				try {
					watchdog.presentCountdown = ByteUtility.twoBytesToIntLSB(new byte[] {
							message.data[6], message.data[7]
					});
					watchdog.isPresentCountdown = true;
				} catch (Exception exception) {
				}
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(message.completionCode));
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get timer command.");
		}
		return watchdog;
	}
}

/*
 * Builds a health summary for a managed server from IPMI sensor (SDR) and event log (SEL) data.
 * The main healthCheck(Date, boolean) reads every SDR and SEL record and groups sensors into named
 * components (CPU, DIMM, fan, power supply, power state) by matching sensor names against the
 * patterns below. It attaches each log event to the matching components, sets states from the
 * events, then re-reads live sensors to flag bad or absent hardware. The results live in
 * healthServer, which the healthCheck(Date, Date, boolean) variant re-evaluates for a time window,
 * so that variant needs an earlier full check. A ProgressThread drives optional Progress callbacks
 * while the work runs.
 */
package com.velvera.ipmi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class IPMIHealthCheckCommand extends IPMICommand {

	/**
	 * Matches whole names such as "CPU1 Temp" or "CPU Vcore": an optional single digit, then one
	 * of four suffixes.
	 */
	private static final Pattern CPU_PATTERN = Pattern
			.compile("CPU([0-9])? (Temp|Voltage|Vcore|VSA)");

	private static final Pattern VCPU_PATTERN = Pattern
			.compile("Vcpu((?s).*( Temp| Voltage| Vcore| VSA))*");

	private static final Pattern VCPUX_PATTERN = Pattern
			.compile("V(?s).*cpu[0-9]((?s).*( Temp| Voltage| Vcore| VSA)?)*");

	/**
	 * Case-sensitive: because of the leading and trailing (?s).*, any name containing lowercase
	 * "mem" matches, e.g. "P1 memAB Temp".
	 */
	private static final Pattern MEM_PATTERN = Pattern
			.compile("(?s).*mem(?s).*( Temp| Voltage)?");

	// for mem ABCD
	private static final Pattern MEM_XXXX_PATTERN = Pattern
			.compile("(?s).*mem( )?[a-zA-Z][a-zA-Z][a-zA-Z]?[a-zA-Z]?(?s).*( Temp| Voltage)?");

	/**
	 * Matches exactly "CPU" + digit + optional space + "DIMM", e.g. "CPU1 DIMM" or "CPU2DIMM";
	 * nothing may follow.
	 */
	private static final Pattern CPUX_DIMM_PATTERN = Pattern
			.compile("CPU[0-9]( )?DIMM");
	
	/**
	 * Matches e.g. "P1M1 DIMMAB" or "P2M1 DIMMCD Tmp": two letters after DIMM, optional " Tmp" or
	 * " Temp".
	 */
	private static final Pattern PXMX_DIMMXX_PATTERN = Pattern
			.compile("P[0-9]M[0-9] DIMM[a-zA-Z][a-zA-Z]( Tmp| Temp)?");
	
	/**
	 * Matches e.g. "P1M1AB Temp": the two letters follow the P#M# prefix directly and a space is
	 * required before the rest.
	 */
	private static final Pattern PXMXxx_X_PATTERN = Pattern
			.compile("P[0-9]M[0-9][a-zA-Z][a-zA-Z] (?s).*( Tmp| Temp)?");
	
	/**
	 * Matches any name that contains P#M# followed by two letters anywhere, e.g. "x P1M2AB y".
	 */
	private static final Pattern X_PXMXxx_X_PATTERN = Pattern
			.compile("(?s).*P[0-9]M[0-9][a-zA-Z][a-zA-Z](?s).*");
	
	/**
	 * Matches e.g. "P1-DIMMAB" or "P1-DIMMAB TEMP"; the dash is required.
	 */
	private static final Pattern PX_DIMMXX_PATTERN = Pattern
			.compile("P[0-9]-DIMM[a-zA-Z][a-zA-Z]( Temp| TEMP| Voltage)?");
	
	/**
	 * Matches letter-then-digit slots, e.g. "P1-DIMMA1 Temp".
	 */
	private static final Pattern PX_DIMMXx_PATTERN = Pattern
			.compile("P[0-9]-DIMM[a-zA-Z][0-9]( Temp| TEMP| Voltage)?");
	
	/**
	 * Matches digit-then-letter slots; the class [-|_] accepts '-', '|' or '_', so "P1-DIMM1A" and
	 * "P1_DIMM1A_TEMP" both match.
	 */
	private static final Pattern PX_DIMMxX_PATTERN = Pattern
			.compile("P[0-9][-|_]DIMM[0-9][a-zA-Z]( Temp|_TEMP| Voltage)?");
	
	/**
	 * Matches any name ending in "DIMM", "DIMM Temp" or "DIMM Voltage", with any text before it.
	 */
	private static final Pattern DIMM_PATTERN = Pattern
			.compile("(?s).*DIMM( Temp| Voltage)?");

	/**
	 * Matches any name containing "DIMM" directly followed by letter+digit or digit+letter, e.g.
	 * "DIMMA1 Temp" or "P1 DIMM1B".
	 */
	private static final Pattern DIMMX_PATTERN = Pattern
			.compile("(?s).*DIMM([a-zA-Z][0-9]|[0-9][a-zA-Z])(?s).*( Temp| Voltage)?");

	// for DIMM ABCD
	private static final Pattern DIMM_XXXX_PATTERN = Pattern
			.compile("(?s).*DIMM( )?[a-zA-Z][a-zA-Z][a-zA-Z]?[a-zA-Z]?(?s).*( Temp| Voltage)?");

	/**
	 * Matches "FAN" or "Fan", an optional space and up to two letters or digits, e.g. "FAN1", "Fan
	 * A", "FANA1"; nothing may follow.
	 */
	private static final Pattern FAN_PATTERN = Pattern
			.compile("(FAN|Fan)( )?([0-9a-zA-Z]){0,2}");

	/**
	 * Matches "PS", an optional digit, a space and any rest (e.g. "PS1 Status"), or the exact name
	 * "Power Supply".
	 */
	private static final Pattern PS_PATTERN = Pattern
			.compile("PS([0-9])? (?s).*|Power Supply");

	/**
	 * Parses the text from ByteUtility.fourByteToDateFormat2 back into a Date so SEL times can be
	 * compared with checkTime or a window.
	 */
	private SimpleDateFormat selDateFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");

	/**
	 * Events at or before this time are ignored when states are computed; defaults to five hours
	 * before the call.
	 */
	private Date checkTime;

	/**
	 * When true, SEL records whose raw timestamp is below 1 << 29 (536,870,912) are still counted;
	 * when false they are skipped.
	 */
	private boolean checkPreInitTime;

	/**
	 * Holds the components from the last full check; both healthCheck variants and
	 * checkComponentExist read and update it.
	 */
	private HealthServer healthServer = new HealthServer();

	public HealthServer getHealthServer() {
		return healthServer;
	}

	private Progress progress;

	/**
	 * Advances the progress value one step at a time toward toProgress, sleeping speed ms between
	 * steps, so the caller can move the bar by changing the target and pace from its own thread.
	 */
	public class ProgressThread extends Thread {

		/**
		 * Volatile because this thread sets it and the caller polls it from a wait loop.
		 */
		private volatile boolean isDone;

		/**
		 * Target value; steps stop at this value until it is raised. A value above 100 ends the
		 * thread at once.
		 */
		private volatile int toProgress;

		/**
		 * Milliseconds slept per loop pass, also while waiting at the target; 0 makes the thread
		 * run through the remaining steps without pause.
		 */
		private volatile long speed = 100;

		public void setToProgress(int toProgress) {
			this.toProgress = toProgress;
		}

		public void setSpeed(long speed) {
			this.speed = speed;
		}

		public boolean isDone() {
			return isDone;
		}

		@SuppressWarnings("static-access")
		@Override
		public void run() {
			// i is the next value to report; it starts at 0 for each thread.
			int i = 0;
			// The loop ends when i passes 100, i.e. after 100 has been reported, or when the
			// target exceeds 100. Example: target 100, speed 3 gives 101 reports about 3 ms apart,
			// so about 0.3 s.
			while (true) {
				if (toProgress > 100) {
					break;
				}

				if (i > 100) {
					break;
				}

				// When i is past the target the thread only sleeps, holding the bar until the
				// caller sets a higher target.
				if (i <= toProgress) {
					setValue(i);
					i++;
				}

				try {
					Thread.currentThread().sleep(speed);
				} catch (InterruptedException e) {
				}
			}
			// Set only after the loop ends; the healthCheck wait loops block until this is true.
			isDone = true;
		}

	}

	/**
	 * Uses the IPMI interface held by the superclass for every command created below.
	 */
	public IPMIHealthCheckCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	public Progress getProgress() {
		return progress;
	}

	public void setProgress(Progress progress) {
		this.progress = progress;
	}

	/**
	 * Called from the ProgressThread, so Progress.setValue runs on that thread, while message and
	 * left run on the caller's thread.
	 */
	private void setValue(int value) {
		if (progress != null)
			progress.setValue(value);
	}

	private void message(String message) {
		if (progress != null)
			progress.message(message);
	}

	private void setLeft(long count) {
		if (progress != null)
			progress.left(count);
	}

	/**
	 * Runs a full check with checkTime defaulting to five hours ago and with pre-init timestamps
	 * skipped.
	 */
	public void healthCheck() {
		healthCheck(null, false);
	}

	/**
	 * Callback for UI progress: setValue gets 0 to 100, message a status text, left a count the
	 * check lowers from 5000 to 0 across phases.
	 */
	public interface Progress {

		public void setValue(int value);

		public void message(String message);

		public void left(long count);

	}

	public Date getCheckTime() {
		return checkTime;
	}

	public boolean isCheckPreInitTime() {
		return checkPreInitTime;
	}

	/**
	 * Maps an event description to a state: 1 when it starts with "Assertion:", 0 for anything
	 * else, e.g. a deassertion.
	 */
	private int checkHealthState(String eventInfo) {

		int healthState;

		if (eventInfo.startsWith("Assertion:")) {
			healthState = 1;
		} else {
			healthState = 0;
		}

		return healthState;

	}

	/**
	 * Returns 0 when the reading is in range, 1 when out of range, and 2 when there is no usable
	 * reading.
	 */
	private int checkSensorValue(byte value, SDRRecord record) {

		// Type 0xc0 readings are discrete levels: 0, 1 or 2 give 0, 4 gives 1, and any other value
		// gives 2.
		if (record.getSensorType() == (byte) 0xc0) {
			if (value == 0 || value == 1 || value == 2) {
				return 0;
			} else if (value == 4) {
				return 1;
			} else {
				return 2;
			}
		} else {
			// A raw 0 or 0xFF is treated as no reading and gives 2, before any conversion.
			if (value == 0) {
				return 2;
			}

			if (value == (byte) 0xFF) {
				return 2;
			}

			double sensorReading;
			// Type 0x01 passes the signed byte so values above 0x7F convert as negatives; other
			// types pass it unsigned, e.g. 0xC8 becomes 200 rather than -56.
			if (record.getSensorType() == 0x01) {
				sensorReading = record.calSensorReading(value);
			} else {
				sensorReading = record.calSensorReading(((int) value) & 0x000000FF);
			}

			double highLimit = record.getHiLimit();
			double lowLimit = record.getLowLimit();

			// With both limits at 0 there is nothing to compare against, so the sensor counts as
			// in range.
			if (highLimit == 0 && lowLimit == 0) {
				return 0;
			}

			// Both bounds are exclusive: a reading equal to a limit gives 1. Example: limits 10
			// and 90, reading 90 gives 1, reading 89.5 gives 0.
			if (sensorReading < highLimit && sensorReading > lowLimit) {
				return 0;
			} else {
				return 1;
			}

		}

	}

	/**
	 * Reads each component's live sensors and overrides its state: 1 when the first sensor with a
	 * reading is bad, 3 or 4 when no sensor gives a reading. Otherwise the state set earlier from
	 * the SEL is kept. Needs healthServer filled and the power state component already set.
	 */
	private void checkComponentExist() {

		IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(getIPMIInterface());

		// 1 when the system GUID passes any of the listed GUID checks; only then can a component
		// without readings get state 4 instead of 3.
		int isRedfishSupportByGuid;
		byte[] sysGuid = new IPMIMessagingCommand(getIPMIInterface()).getSystemGUID();
		
		if ((IPMIMessagingCommand.isATENGUID(sysGuid))
			|| (IPMIMessagingCommand.isATENAspeedGUID(sysGuid))
			|| (IPMIMessagingCommand.isATENSuperBladeGUID(sysGuid))
			|| (IPMIMessagingCommand.isMicroBladeNodeGUID(sysGuid))
			|| (IPMIMessagingCommand.isSAS3_946E90GUID(sysGuid))
			|| (IPMIMessagingCommand.isAST2400GUID(sysGuid))
			|| (IPMIMessagingCommand.isAST2500GUID(sysGuid))
			|| (IPMIMessagingCommand.isAST2600GUID(sysGuid))
			|| (IPMIMessagingCommand.isAST2600HW1GUID(sysGuid))
			|| (IPMIMessagingCommand.isAST2600NonRoTGUID(sysGuid))
			|| (IPMIMessagingCommand.isP8DTUGUID(sysGuid))
			|| (IPMIMessagingCommand.isPOWER9GUID(sysGuid))
			|| (IPMIMessagingCommand.is8USuperBladeGUID(sysGuid))
			|| (IPMIMessagingCommand.isAST2500HW1GUID(sysGuid))
			|| (IPMIMessagingCommand.isH11GUID(sysGuid))
			|| (IPMIMessagingCommand.isH12GUID(sysGuid))
			|| (IPMIMessagingCommand.isH12RoTGUID(sysGuid))
			|| (IPMIMessagingCommand.isH13ROTMAC12GUID(sysGuid))
			|| (IPMIMessagingCommand.isH13ROTMAC34GUID(sysGuid))
			|| (IPMIMessagingCommand.isNuvotonGUID(sysGuid))
			|| (IPMIMessagingCommand.isX11RotGUID(sysGuid))
			|| (IPMIMessagingCommand.isX12GUID(sysGuid))
			|| (IPMIMessagingCommand.isX12RoTGUID(sysGuid))
			|| (IPMIMessagingCommand.isX12RoTHW1GUID(sysGuid))
			|| (IPMIMessagingCommand.isX12RoTHW2GUID(sysGuid))
			|| (IPMIMessagingCommand.isB12RoTHW1GUID(sysGuid))
			|| (IPMIMessagingCommand.isB12AST2600GUID(sysGuid))
			|| (IPMIMessagingCommand.isB13AST2600RoTGUID(sysGuid))
			|| (IPMIMessagingCommand.isB14AST2600RoT20GUID(sysGuid))
			|| (IPMIMessagingCommand.isX12DGOGUID(sysGuid))
			|| (IPMIMessagingCommand.isH12SSFFGUID(sysGuid))
			|| (IPMIMessagingCommand.isH12SSFRGUID(sysGuid))
			|| (IPMIMessagingCommand.isH12SSGGUID(sysGuid))
			|| (IPMIMessagingCommand.isM12GUID(sysGuid))
			|| (IPMIMessagingCommand.isH13GUID(sysGuid))
			|| (IPMIMessagingCommand.isX12AST2600NonRoT(sysGuid))
			|| (IPMIMessagingCommand.isX12AST2600NonRoTHW1(sysGuid))
			|| (IPMIMessagingCommand.isX12DSCGUID(sysGuid))
			|| (IPMIMessagingCommand.isB3SD1GUID(sysGuid))
			|| (IPMIMessagingCommand.isB3ST1GUID(sysGuid))
			|| (IPMIMessagingCommand.isB4SA1GUID(sysGuid))
			|| (IPMIMessagingCommand.isH12DSGGUID(sysGuid))
			|| (IPMIMessagingCommand.isHGIMEZZGUID(sysGuid))
			|| (IPMIMessagingCommand.isX13ROTGUID(sysGuid))
			|| (IPMIMessagingCommand.isX13ROTMAC1GUID(sysGuid))
			|| (IPMIMessagingCommand.isX13ROTHW1GUID(sysGuid))
			|| (IPMIMessagingCommand.isX13ROT8WAYSGUID(sysGuid))
			|| (IPMIMessagingCommand.isX13AST2600NonRoTGUID(sysGuid))
			|| (IPMIMessagingCommand.isX13AST2600NonRoTHW1GUID(sysGuid))
			|| (IPMIMessagingCommand.isX12SPTGUID(sysGuid))
			|| (IPMIMessagingCommand.isX12DGUGUID(sysGuid))
			|| (IPMIMessagingCommand.isX13DeltaNextGUID(sysGuid))
			|| (IPMIMessagingCommand.isH13DeltaNextGUID(sysGuid)) 
			|| (IPMIMessagingCommand.isH13DeltaNextHW1GUID(sysGuid))
			|| (IPMIMessagingCommand.isH13AST2600HW1Rot20GUID(sysGuid))
			|| (IPMIMessagingCommand.isH13AST2600NonRoTGUID(sysGuid))
			|| (IPMIMessagingCommand.isH14AST2600ROT20HW2GUID(sysGuid))
			|| (IPMIMessagingCommand.isX13AST2600ROT20LegoGUID(sysGuid))
			|| (IPMIMessagingCommand.isX13AST2600RoTSBBGUID(sysGuid))
			|| (IPMIMessagingCommand.isG1AST2600ROT20LegoGUID(sysGuid))
			|| (IPMIMessagingCommand.isJBOF2600GUID(sysGuid))
			|| (IPMIMessagingCommand.isX14AST2600ROT20HW1GUID(sysGuid))
			|| (IPMIMessagingCommand.isX14AST2600RoT20HW2GUID(sysGuid))
			|| (IPMIMessagingCommand.isX14AST2600RoT20GD3GUID(sysGuid))
			|| (IPMIMessagingCommand.isX14AST2600RoT20DCMHSGUID(sysGuid))
			|| (IPMIMessagingCommand.isX14AST2600RoT20MAC1GUID(sysGuid))) {

			isRedfishSupportByGuid = 1;
		} else {
			isRedfishSupportByGuid = 0;
		}

		// Power counts as on only if a HealthPowerState component has state 5, which healthCheck
		// sets when the chassis reports power on.
		boolean isPowerOn = false;
		for (HealthComponent healthComponent : healthServer
				.getHealthComponentList()) {

			if (healthComponent instanceof HealthPowerState) {
				if (healthComponent.getState() == 5) {
					isPowerOn = true;
					break;
				}
			}

		}

		// The power state component is skipped since it has no sensors to read and its state comes
		// from the chassis query.
		for (HealthComponent healthComponent : healthServer
				.getHealthComponentList()) {

			if (healthComponent instanceof HealthPowerState) {
				continue;
			}

			// hasSDRValue: some record gave a reading; haveBadSensor: that reading had state 1;
			// hasPrecheckState: a record without a reading still qualifies for state 4.
			boolean hasSDRValue = false;
			boolean haveBadSensor = false;
			boolean hasPrecheckState = false;

			for (SDRRecord sdrRecord : healthComponent.getSdrRecordList()) {

				String evDir = "";
				String ucLimit = "";
				String lcLimit = "";
				int state = 0;

				// Threshold-style types: a single reading byte is fetched, formatted into evDir
				// and the limit strings, and scored by checkSensorValue.
				if (sdrRecord.getSensorType() == 0x01
						|| sdrRecord.getSensorType() == 0x02
						|| sdrRecord.getSensorType() == 0x04
						|| sdrRecord.getSensorType() == 0x09
						|| sdrRecord.getSensorType() == (byte) 0x0b
						|| sdrRecord.getSensorType() == (byte) 0xc0) {

					// sensor reading
					byte sensorNumber = sdrRecord.getSensorNumber();
					// The sensor type is passed along with the number; the one-argument overload
					// is used for the 0xf0 to 0xf3 types.
					byte ret = ipmiSDRCommand.getSensorReading(sensorNumber,
							sdrRecord.getSensorType());
					byte sensorType = sdrRecord.getSensorType();
					// Type 0xc0 needs the full value; when it cannot be read the record is skipped
					// entirely and counts neither as a reading nor for the precheck.
					if (sensorType == (byte) 0xc0) {
						int state_mask16;

						byte[] fullValue = ipmiSDRCommand
								.getFullSensorValue(sensorNumber);

						if (fullValue == null)
							continue;

						state_mask16 = fullValue[1] & 0x20;

						if (state_mask16 > 0) {
							ret = 0x07;
						}
						if (fullValue != null) {
							// The level scored and shown comes from byte 2 of the full value,
							// named low, medium, high or overhead for 0, 1, 2 and 4, otherwise
							// "N/A".
							ret = fullValue[2];
							switch (ret) {
							case 0x00:
								evDir = "low";
								break;
							case 0x01:
								evDir = "medium";
								break;
							case 0x02:
								evDir = "high";
								break;
							case 0x04:
								evDir = "overhead";
								break;
							default:
								evDir = "N/A";
								break;
							}

						} else {

							evDir = "N/A";

						}
						// A limit of 0 is shown as "N/A"; when both limits show "N/A" the record
						// cannot set hasPrecheckState.
						ucLimit = sdrRecord.getHiLimit() == 0 ? "N/A" : ""
								+ sdrRecord.getHiLimit();
						lcLimit = sdrRecord.getLowLimit() == 0 ? "N/A" : ""
								+ sdrRecord.getLowLimit();
					} else if (sensorType == 0x04) {
						// A raw 0x00 or 0xFF shows "N/A"; the limits always get text with a
						// trailing space, so they are never "N/A".
						evDir = ret != (byte) 0xFF && ret != 0x00 ? ""
								+ sdrRecord.calSensorReading(ret & 0xFF) : "N/A";
						ucLimit = sdrRecord.getHiLimit() + " ";
						lcLimit = sdrRecord.getLowLimit() + " ";
					} else if (sensorType == 0x09 || sensorType == (byte) 0x0b) {
						if (ret == (byte) 0xFF) {
							evDir = "N/A";
						} else {
							// The converted reading is cut to an int and the unit appended, e.g.
							// 45.7 with unit "C" shows "45 C".
							evDir = (int) sdrRecord.calSensorReading(ret & 0xFF)
									+ " " + sdrRecord.getUnit();
						}
						ucLimit = sdrRecord.getHiLimit() == 0 ? "N/A" : ""
								+ sdrRecord.getHiLimit();
						lcLimit = sdrRecord.getLowLimit() == 0 ? "N/A" : ""
								+ sdrRecord.getLowLimit();
					} else if (sensorType == 0x01) {
						// For type 0x01 the raw byte 0x80 alone means no reading; here 0x00 is a
						// valid value.
						if (ret == (byte) 0x80) {
							evDir = "N/A";
						} else {
							evDir = "" + sdrRecord.calSensorReading(ret & 0xFF);
						}
						ucLimit = sdrRecord.getHiLimit() == 0 ? "N/A" : ""
								+ sdrRecord.getHiLimit();
						lcLimit = sdrRecord.getLowLimit() == 0 ? "N/A" : ""
								+ sdrRecord.getLowLimit();
					} else if (sensorType == 0x02) {
						// Readings and limits go through doubleToString; 0x00 and 0xFF show "N/A".
						evDir = ret != (byte) 0xFF && ret != 0x00 ? sdrRecord
								.doubleToString(sdrRecord.calSensorReading(ret & 0xFF))
								: "N/A";
						ucLimit = sdrRecord.doubleToString(sdrRecord.getHiLimit());
						lcLimit = sdrRecord.doubleToString(sdrRecord.getLowLimit());
					}
					// The raw byte is scored, so the no-reading checks in checkSensorValue apply
					// to it, not to the text in evDir.
					state = checkSensorValue(ret, sdrRecord);
				} else if (sdrRecord.getSensorType() == (byte) 0x05
						|| sdrRecord.getSensorType() == (byte) 0x08
						|| sdrRecord.getSensorType() == (byte) 0x15
						|| sdrRecord.getSensorType() == (byte) 0x07) {

					// Discrete types: the full value is fetched, its bytes shown in hex, and byte
					// 2 decides the state, 0 when it is zero and 1 otherwise.
					byte[] ret = ipmiSDRCommand.getFullSensorValue(sdrRecord
							.getSensorNumber());
					if (ret != null) {
						evDir = ByteUtility.bytesToHex(ret);
						state = (ret[2] == 0x00 ? 0 : 1);
						// For type 0x08, byte 2 equal to 1 also counts as healthy.
						if (sdrRecord.getSensorType() == (byte) 0x08
								&& ret[2] == 0x01) {
							state = 0;
						}

						// On systems whose GUID passes isOSAGUID, type 0x08 uses its own mapping:
						// 2 is healthy, 0 is bad, and anything else is unknown (2).
						if (sdrRecord.getSensorType() == (byte) 0x08
								&& sysGuid != null
								&& IPMIMessagingCommand.isOSAGUID(sysGuid)) {
							if (ret[2] == 0x02) {
								state = 0;
							} else if (ret[2] == 0x00) {
								state = 1;
							} else {
								state = 2;
							}
						}
					} else {
						// With no value the "N/A" text makes the record count as no reading; as
						// its limits are "N/A" too, it cannot set hasPrecheckState.
						evDir = "N/A";
						state = 2;
					}
					ucLimit = "N/A";
					lcLimit = "N/A";

				} else if (sdrRecord.getSensorType() == (byte) 0xf0
						|| sdrRecord.getSensorType() == (byte) 0xf1
						|| sdrRecord.getSensorType() == (byte) 0xf2
						|| sdrRecord.getSensorType() == (byte) 0xf3) {

					// sensor state
					byte ret = ipmiSDRCommand.getSensorReading(sdrRecord
							.getSensorNumber());
					// These types use the one-argument reading call and map only values 0 and 1 to
					// named states; any other byte is shown in hex with state 2.
					byte sensorType = sdrRecord.getSensorType();
					// evDir is never "N/A" in this branch, so the first record of these types
					// always ends the component's scan.
					evDir = "OK";
					switch (sensorType) {
					case (byte) 0xF0:
						if (ret == (byte) 0x00) { // OK
							state = 0;
						} else if (ret == 0x01) {
							state = 1;
							evDir = "Error";
						} else {
							evDir = ByteUtility.byteToHex(ret);
							state = 2;
						}
						break;
					case (byte) 0xF1:
						if (ret == (byte) 0x00) { // Not Presence
							evDir = "Not Presence";
							state = 2;
						} else if (ret == (byte) 0x01) { // Presence
							evDir = "Presence";
							state = 0;
						} else {
							evDir = ByteUtility.byteToHex(ret);
							state = 2;
						}
						break;
					case (byte) 0xF2:
						if (ret == (byte) 0x00) { // OK
							evDir = "OK";
							state = 0;
						} else if (ret == (byte) 0x01) { // Over Temp
							evDir = "Over Temp";
							state = 1;
						} else {
							evDir = ByteUtility.byteToHex(ret);
							state = 2;
						}
						break;
					case (byte) 0xF3:
						if (ret == (byte) 0x00) { // OK
							evDir = "OK";
							state = 0;
						} else if (ret == (byte) 0x01) { // Warp around
							// For 0xF3 the value 1 gives state 2, not 1, so it does not mark the
							// component bad.
							evDir = "Warp around";
							state = 2;
						} else {
							evDir = ByteUtility.byteToHex(ret);
							state = 2;
						}
						break;
					default:
						evDir = ByteUtility.byteToHex(ret);
						state = 0;
					}
					ucLimit = "";
					lcLimit = "";

				} else if (sdrRecord.getSensorType() == (byte) 0x0d) {

					// drive slot state
					byte[] ret = ipmiSDRCommand.getFullSensorValue(sdrRecord
							.getSensorNumber());
					// At least four bytes are needed because byte 3 is read when no bit of byte 2
					// is set.
					if (ret != null && ret.length >= 4) {
						byte offset = ret[2];
						// State starts at 1 and changes only for the "Not Present" case; every
						// other drive text keeps 1.
						state = 1;
						// Bits are tested from 0x01 upward and the first set bit picks the text,
						// e.g. byte 2 = 0x06 gives "Drive Fault" because 0x02 is tested before
						// 0x04.
						if ((offset & 0x01) == 0x01) {
							evDir = "Drive Presence";
						} else if ((offset & 0x02) == 0x02) {
							evDir = "Drive Fault";
						} else if ((offset & 0x04) == 0x04) {
							evDir = "Predictive Failure";
						} else if ((offset & 0x08) == 0x08) {
							evDir = "Hot Spare";
						} else if ((offset & 0x10) == 0x10) {
							evDir = "Consistency Check/Parity Check in progress";
						} else if ((offset & 0x20) == 0x20) {
							evDir = "In Critical Array";
						} else if ((offset & 0x40) == 0x40) {
							evDir = "In Failed Array";
						} else if ((offset & 0x80) == 0x80) {
							evDir = "Rebuild/Remap in progress";
						} else {
							// Only bit 0x01 of byte 3 is named; both bytes zero means no drive
							// (state 2), and other values give "Unknown".
							byte offset2 = ret[3];
							if ((offset2 & 0x01) == 0x01) {
								evDir = "Rebuild/Remap Aborted (was not completed normally)";
							} else if (offset == 0 && offset2 == 0) {
								evDir = "Not Present";
								state = 2;
							} else {
								evDir = "Unknown";
							}
						}
					} else {
						evDir = "No reading";
						state = 2;
					}
					ucLimit = "";
					lcLimit = "";

				} else {
					// For any other type evDir is empty, which is not "N/A", so such a record ends
					// the scan with state 0 and counts as a reading.
					evDir = "";
					ucLimit = "";
					lcLimit = "";
				}

				if (!evDir.equalsIgnoreCase("N/A")) {
					// the first sensor with a reading decides the component state
					hasSDRValue = true;
					if (state == 1)
						haveBadSensor = true;
					// Records after the first one with a reading are never read, so the order in
					// the component's SDR list decides which sensor counts.
					break;
				} else if (isRedfishSupportByGuid == 1) { // enable grey icon
															// if SNR is N/A.
					if (isPowerOn) {
						// With power on, a sensor marked as value-available with at least one
						// limit not "N/A" makes the component state 4 instead of 3.
						if (sdrRecord.isIsValueAvailable()
								&& (!ucLimit.equalsIgnoreCase("N/A") || !lcLimit
										.equalsIgnoreCase("N/A"))) {
							hasPrecheckState = true;
						}
					}
				}

			}
			// Only components with no reading at all are changed here: 4 if some record passed the
			// precheck, otherwise 3.
			if (!hasSDRValue) {
				if (hasPrecheckState) {
					healthComponent.setState(4);
				} else {
					healthComponent.setState(3);
				}
			}
			// A bad first reading overrides any state from the SEL with 1.
			if (haveBadSensor) {
				healthComponent.setState(1);
			}
		}
	}

	/**
	 * Re-evaluates the components of the last full check for events strictly between startTime and
	 * endTime, without reading the SDR or SEL again. Live sensors are checked only when endTime is
	 * within the last minute. endTime must be non-null as it is always used.
	 */
	public void healthCheck(Date startTime, Date endTime,
			boolean checkPreInitTime) {

		// A target of 100 at 3 ms per step makes the bar run to the end in about 0.3 s, and the
		// wait at the end keeps this call from returning before it finishes.
		ProgressThread progressThread = new ProgressThread();
		progressThread.setSpeed(3);
		progressThread.setToProgress(100);
		setLeft(1000);
		message("Check components state ...");
		progressThread.start();

		for (HealthComponent healthComponent : healthServer
				.getHealthComponentList()) {
			// Every state is reset first, so states from an earlier run do not carry over; only
			// the power state component gets a chassis query, with 5 for on, 6 for off and 7 when
			// the query fails.
			healthComponent.setState(0);
			if (healthComponent instanceof HealthPowerState) {
				try {
					if (new IPMIChassisCommand(getIPMIInterface()).isPowerOn()) {
						healthComponent.setState(5);
					} else {
						healthComponent.setState(6);
					}
				} catch (IPMIException ipmiException) {
					healthComponent.setState(7);
				}
			}
		}

		// Uses the SEL records attached by the last full check; if no full check ran, the list is
		// empty and nothing is evaluated.
		for (HealthComponent healthComponent : healthServer
				.getHealthComponentList()) {
			for (SELRecord selRecord : healthComponent.getSelRecordList()) {
				long timeStamp = ByteUtility.fourBytesToLongByLSBFirst(selRecord
						.getTimeStamp());
				// Timestamps below 1 << 29 (536,870,912) are skipped unless the flag is set; those
				// records also skip the window test below.
				if ((timeStamp < (1 << 29)) && !checkPreInitTime) {
					continue;
				}
				String eventInfo = GlobalDefine
						.getEventType(
								(byte) (selRecord.getEventDir() | selRecord
										.getEventType()),
								selRecord.getSensorType(),
								selRecord.getEventData1(),
								selRecord.getEventData2(),
								selRecord.getEventData3());

				String dateTime = ByteUtility.fourByteToDateFormat2(selRecord
						.getTimeStamp());
				if (timeStamp >= (1 << 29)) {
					try {
						Date sel_date = selDateFormat.parse(dateTime);
						// Both ends are exclusive: an event exactly at startTime or endTime is
						// skipped, as is any date text that does not parse.
						if (!sel_date.after(startTime)) {
							continue;
						}
						if (!sel_date.before(endTime)) {
							continue;
						}
					} catch (ParseException e) {
						continue;
					}
				}

				// Each passing event overwrites state and message, so the last passing event in
				// list order decides, e.g. an assertion followed by a deassertion leaves state 0.
				healthComponent.setState(checkHealthState(eventInfo));
				healthComponent.setMsg(eventInfo + " (" + dateTime + ")");
			}
		}

		// sensor states are only checked when the end time is within the last minute
		Calendar calendar = Calendar.getInstance();
		// One minute before now; endTime must be later than this for the live sensor check to run.
		calendar.add(Calendar.MINUTE, -1);
		if (endTime.after(calendar.getTime())) {
			checkComponentExist();
		}

		// Polls every 500 ms until the progress thread reports done, so the final progress value
		// has been sent before this returns.
		while (true) {
			if (progressThread.isDone()) {
				break;
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Full check: times a one-record read to pace the progress bar, reads all SDR and SEL records,
	 * groups sensors by name, attaches events, sets states, then stores and sorts the components
	 * in healthServer. On a null repository info or a failed SDR read it returns early and leaves
	 * healthServer as it was.
	 */
	public void healthCheck(Date checkTime, boolean checkPreInitTime) {

		// Stored in fields so getCheckTime and isCheckPreInitTime report the values used by the
		// last run.
		this.checkPreInitTime = checkPreInitTime;

		if (checkTime == null) {
			checkTime = new Date();
			// Default window: 1000 * 60 * 60 * 5 = 18,000,000 ms, i.e. events from the last five
			// hours.
			checkTime.setTime(checkTime.getTime() - 1000 * 60 * 60 * 5);
		}
		this.checkTime = checkTime;

		IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(getIPMIInterface());
		IPMISELCommand ipmiSELCommand = new IPMISELCommand(getIPMIInterface());
		ProgressThread progressThread = new ProgressThread();
		progressThread.setSpeed(100);
		// Target 0 keeps the bar at 0 until the SDR read has been timed below.
		progressThread.setToProgress(0);
		setLeft(5000);
		message("Getting SDR records ...");
		progressThread.start();
		// The finally block at the end sends the progress thread to 100 with no delay, so the
		// thread always ends, including on early returns and on exceptions from the SEL calls.
		try {
		SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
		if (null == sdrInfo) {
			progressThread.setSpeed(0);
			progressThread.setToProgress(100);
			return;
		}

		ArrayList<SDRRecord> sdrRecordList;
		try {
			Date sdrStartTime = new Date();
			// One record is read and timed to estimate the full read. Example: 20 ms per record
			// and 200 records give 20 * 200 / 50 = 80 ms per step, so the bar climbs toward 50
			// over about the time the full read takes.
			ipmiSDRCommand.getSDRsEx(1);
			Date sdrStopTime = new Date();
			progressThread.setSpeed(((sdrStopTime.getTime() - sdrStartTime
					.getTime()) * sdrInfo.getRecordCount()) / 50);
			progressThread.setToProgress(50);
			sdrRecordList = ipmiSDRCommand.getSDRsEx(sdrInfo.getRecordCount());
		} catch (Exception exp) {
			progressThread.setSpeed(0);
			progressThread.setToProgress(100);
			return;
		}

		progressThread.setSpeed(10);
		progressThread.setToProgress(55);
		setLeft(2500);
		message("Getting SEL records ...");

		// A null SEL info also ends the check early, after the SDR work has been done, with
		// healthServer unchanged.
		SELInfo selInfo = ipmiSELCommand.getSELInfoModal();
		if (null == selInfo) {
			progressThread.setSpeed(0);
			progressThread.setToProgress(100);
			return;
		}

		Date sel_startTime = new Date();
		ipmiSELCommand.getSELEntries(1);
		Date sel_stopTime = new Date();
		// Same pacing as for SDR, spread over 25 steps. Example: 10 ms per entry and 100 entries
		// give 10 * 100 / 25 = 40 ms per step toward 80.
		progressThread.setSpeed(((sel_stopTime.getTime() - sel_startTime
				.getTime()) * selInfo.getLogEntries()) / 25);
		progressThread.setToProgress(80);
		ArrayList<SELRecord> selRecordList = ipmiSELCommand
				.getSELEntries(selInfo.getLogEntries());

		progressThread.setSpeed(5);
		progressThread.setToProgress(85);
		setLeft(1500);
		message("Parsing SDR records ...");
		// Keys are the derived component names, so sensors that reduce to the same name share one
		// component; a later setName with the same key keeps the name.
		Map<String, HealthComponent> healthComponentMap = new HashMap<String, HealthComponent>();

		// Created here and put into the map after the first pass; its state is set from the
		// chassis after the components are saved.
		HealthPowerState healthPowerState = new HealthPowerState();

		// First pass: the CPU test, the DIMM chain, the fan test and the power supply test are
		// separate ifs, so one sensor can be added to more than one component.
		for (SDRRecord sdrRecord : sdrRecordList) {
			String snrName = sdrRecord.getSensorName();
			if (CPU_PATTERN.matcher(snrName).matches()) {

				// Derives the key from "CPU" plus the next character. Example: "CPU1 Temp" gives
				// "CPU1"; "CPU Temp" gives "CPU " which trim makes "CPU".
				int comIndex = snrName.toUpperCase().indexOf("CPU");

				// Takes three characters when the name has nothing after "CPU", so substring stays
				// within the string.
				int len = comIndex + 4 >= snrName.length() ? 3 : 4;

				String comName = snrName.substring(comIndex, comIndex + len)
						.toUpperCase().trim();

				HealthCPU healthCPU;
				if (healthComponentMap.get(comName) == null) {
					healthCPU = new HealthCPU();
					healthComponentMap.put(comName, healthCPU);
				} else {
					healthCPU = (HealthCPU) healthComponentMap.get(comName);
				}

				healthCPU.setName(comName);
				healthCPU.addSdrRecord(sdrRecord);
			}
						
			if (PXMX_DIMMXX_PATTERN.matcher(snrName).matches() || PXMXxx_X_PATTERN.matcher(snrName).matches()) {
				String comName = "";
				// Examples: "P1M1 DIMMAB Temp" takes "P1M1" and the two letters after "DIMM",
				// giving "P1M1AB"; "P1M1AB Temp" takes six characters from the first 'P', also
				// "P1M1AB", so both sensors join one component.
				if(PXMX_DIMMXX_PATTERN.matcher(snrName).matches()) {
					int cpuIndex = snrName.toUpperCase().indexOf("P");
					int comIndex = snrName.toUpperCase().indexOf("DIMM");
					comName = snrName.substring(cpuIndex, cpuIndex + 4) + snrName.substring(comIndex + 4, comIndex + 6);
				} else {
					int comIndex = snrName.toUpperCase().indexOf("P");
					comName = snrName.substring(comIndex, comIndex + 6).toUpperCase();
				}

				HealthDIMM healthDimm;
				if (healthComponentMap.get(comName) == null) {
					healthDimm = new HealthDIMM();
					healthComponentMap.put(comName, healthDimm);
				} else {
					healthDimm = (HealthDIMM) healthComponentMap.get(comName);
				}

				healthDimm.setName(comName);
				healthDimm.addSdrRecord(sdrRecord);
			}
			else if(X_PXMXxx_X_PATTERN.matcher(snrName).matches()) {
				//DO NOTHING
			} 
			else if (PX_DIMMXX_PATTERN.matcher(snrName).matches()
					|| PX_DIMMXx_PATTERN.matcher(snrName).matches()
					|| PX_DIMMxX_PATTERN.matcher(snrName).matches()) {
				// Takes nine characters starting three before "DIMM". Example: "P1-DIMMA1 Temp"
				// gives "P1-DIMMA1"; "P1_DIMM1A_TEMP" gives "P1_DIMM1A".
				int comIndex = snrName.toUpperCase().indexOf("DIMM");

				String comName = snrName.substring(comIndex - 3,
						comIndex - 3 + 9).toUpperCase();

				HealthDIMM healthDimm;
				if (healthComponentMap.get(comName) == null) {
					healthDimm = new HealthDIMM();
					healthComponentMap.put(comName, healthDimm);
				} else {
					healthDimm = (HealthDIMM) healthComponentMap.get(comName);
				}

				healthDimm.setName(comName);
				healthDimm.addSdrRecord(sdrRecord);
			}
			else if (DIMMX_PATTERN.matcher(snrName).matches()) {
				// Takes "DIMM" plus its two slot characters. Example: "P1 DIMMA1 Temp" gives
				// "DIMMA1".
				int comIndex = snrName.toUpperCase().indexOf("DIMM");

				String comName = snrName
						.substring(comIndex, comIndex + 4 + 2).toUpperCase();

				HealthDIMM healthDimm;
				if (healthComponentMap.get(comName) == null) {
					healthDimm = new HealthDIMM();
					healthComponentMap.put(comName, healthDimm);
				} else {
					healthDimm = (HealthDIMM) healthComponentMap.get(comName);
				}

				healthDimm.setName(comName);
				healthDimm.addSdrRecord(sdrRecord);
			}

			// Fans and power supplies are keyed by the full sensor name, so each sensor is its own
			// component.
			if (FAN_PATTERN.matcher(snrName).matches()) {

				HealthFan healthFan;
				if (healthComponentMap.get(snrName) == null) {
					healthFan = new HealthFan();
					healthComponentMap.put(snrName, healthFan);
				} else {
					healthFan = (HealthFan) healthComponentMap.get(snrName);
				}

				healthFan.setName(snrName);
				healthFan.addSdrRecord(sdrRecord);
			}
			if (PS_PATTERN.matcher(snrName).matches()) {

				HealthPS healthPS;
				if (healthComponentMap.get(snrName) == null) {
					healthPS = new HealthPS();
					healthComponentMap.put(snrName, healthPS);
				} else {
					healthPS = (HealthPS) healthComponentMap.get(snrName);
				}

				healthPS.setName(snrName);
				healthPS.addSdrRecord(sdrRecord);
			}
		}

		// The power state component is added after the first pass so that name matching never adds
		// sensors to it.
		String name = "Power Supply State";
		healthComponentMap.put(name, healthPowerState);
		healthPowerState.setName(name);

		// Second pass, run after all named DIMM components exist, so generic DIMM and mem sensors
		// can be dropped when slot components already cover them.
		for (SDRRecord sdrRecord : sdrRecordList) {
			String snrName = sdrRecord.getSensorName();

			if (VCPUX_PATTERN.matcher(snrName).matches()) {

			}

			if (VCPU_PATTERN.matcher(snrName).matches()) {

			} 
			// Sensors in P#M# style are left out of the generic DIMM handling here.
			if(PXMX_DIMMXX_PATTERN.matcher(snrName).matches()
					|| X_PXMXxx_X_PATTERN.matcher(snrName).matches()) {
				// nothing to do for these memory sensors
			} else if (DIMM_PATTERN.matcher(snrName).matches()) {
				// The sensor is dropped when any DIMM component already has "DIMM" in its name, or
				// when it matches the CPU#DIMM form and any DIMM component exists.
				boolean find = false;
				for (HealthComponent health : healthComponentMap.values()) {
					if (health instanceof HealthDIMM) {

						if (CPUX_DIMM_PATTERN.matcher(snrName).matches()) {
							find = true;
							continue;
						}
						if(PX_DIMMXx_PATTERN.matcher(health.getName()).matches()
								|| PX_DIMMxX_PATTERN.matcher(health.getName()).matches()) {
							// nothing to do
						}
						if (health.getName().contains("DIMM")) {
							find = true;
						}
					}
				}

				if (find) {
					continue;
				}

				String comName = "DIMM";
				HealthDIMM healthDimm;
				if (healthComponentMap.get(snrName) == null) {
					healthDimm = new HealthDIMM();
					healthComponentMap.put(comName, healthDimm);
				} else {
					healthDimm = (HealthDIMM) healthComponentMap.get(snrName);
				}

				healthDimm.setName(comName);
				healthDimm.addSdrRecord(sdrRecord);
			} else if (DIMM_XXXX_PATTERN.matcher(snrName).matches()) {

			}
			// Every name containing lowercase "mem" goes here, independent of the DIMM branch
			// above.
			if (MEM_PATTERN.matcher(snrName).matches()) {
				int comIndex = snrName.toUpperCase().indexOf("MEM");

				if (MEM_XXXX_PATTERN.matcher(snrName).matches()) {

					// Scans the characters after "mem", at most five. Example: "memAB" (length 5)
					// gives end = 5 - 0 - 3 = 2, so 'A' and 'B' are checked; "P1 memAB Temp" gives
					// end 5 and checks "AB Te".
					int start = comIndex + 3;
					int end;

					if (comIndex + 9 > snrName.length()) {
						end = snrName.length() - comIndex - 3;
					} else {
						end = 5;
					}
					boolean find = false;
					// Each non-space character c is turned into "DIMM" + c; if any DIMM
					// component's name contains it, the mem sensor is dropped, e.g. 'A' finds a
					// component named "DIMMA1".
					for (int i = 0; i < end; i++) {
						// DIMM mix with memory
						String tmp = snrName.substring(start + i, start + i + 1);
						if (tmp.trim().isEmpty()) {
							continue;
						}
						
						tmp = "DIMM" + tmp;
						for (HealthComponent health : healthComponentMap
								.values()) {
							if (health instanceof HealthDIMM) {
								if (health.getName().contains(tmp)) {
									find = true;
								}
							}
						}
					}
					if (find) {
						continue;
					}
				}

				HealthDIMM healthDimm;
				// A mem sensor with no matching slot becomes its own component keyed by its full
				// name.
				if (healthComponentMap.get(snrName) == null) {
					healthDimm = new HealthDIMM();
					healthComponentMap.put(snrName, healthDimm);
				} else {
					healthDimm = (HealthDIMM) healthComponentMap.get(snrName);
				}
				healthDimm.setName(snrName);
				healthDimm.addSdrRecord(sdrRecord);

			}

		}

		progressThread.setSpeed(3);
		progressThread.setToProgress(95);
		setLeft(750);
		message("Parsing SEL records ...");
		// Attaches each event to components: by sensor name via the static sensor-number map, and
		// for memory assertions also by decoded DIMM location.
		for (SELRecord selRecord : selRecordList) {
			// The sensor number is looked up as an unsigned decimal string, e.g. 0x8A becomes
			// "138"; a missing entry gives null, and then only memory assertions can attach the
			// event.
			String snrName = (String) SDRRecord.sensorNumberToSensorName.get(""
					+ (selRecord.getSensorNumber() & 0xFF));
			String eventInfo = GlobalDefine.getEventType(
					(byte) (selRecord.getEventDir() | selRecord.getEventType()),
					selRecord.getSensorType(), selRecord.getEventData1(),
					selRecord.getEventData2(), selRecord.getEventData3());

			if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
				System.out
						.println("    ("
								+ selRecord.getRecordID()
								+ ")("
								+ snrName
								+ ")("
								+ eventInfo
								+ ")("
								+ ByteUtility.fourByteToDateFormat2(selRecord
										.getTimeStamp()) + ")");
			}

			String memoriesLocation = "";
			String p_mX = "";

			// Memory assertions carry the DIMM location in event data 2 and 3; the decoding
			// depends on the chipset type derived from the product ID.
			if (eventInfo.startsWith("Assertion: Memory|")) {
				IPMIOEMCommand ipmiOEMCmd = new IPMIOEMCommand(
						getIPMIInterface());
				byte productId[] = ipmiOEMCmd.getProductID();
				// A null product ID becomes two zero bytes so the chipset check still gets an
				// array.
				if (productId == null) {
					productId = new byte[2];
				}

				if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
					System.out.println(GlobalDefine.memoryECCLocation(
							selRecord.getEventData2(),
							selRecord.getEventData3(), productId));
				}

				// decode the DIMM location from the event data by chipset type
				switch (GlobalDefine.checkChipSetType(productId)) {
				// Example: data 2 = 0x1A and data 3 = 1 give location "1A" and processor text
				// "P2".
				case 0:
					memoriesLocation = String.format("%2X",
							selRecord.getEventData2());
					p_mX = String.format("P%x",
							(selRecord.getEventData3() & 3) + 1);
					snrName = "Memory";
					break;
				// Example: data 2 = 0x2A and data 3 = 0 give characters 64 + 2 = 66 ('B') and 10 +
				// 39 = 49 ('1'), so "B1" with "P1"; data 3 = 1 adds 4 to the first, giving "F1".
				case 1:
					memoriesLocation = String.format(
							"%c%c",
							(byte) (64 + ((selRecord.getEventData2() & 0xFF) >> 4) + ((selRecord
									.getEventData3() & 3) * 4)), (byte) ((selRecord
									.getEventData2() & 0x0F) + 39));
					p_mX = String.format("P%x",
							(selRecord.getEventData3() & 3) + 1);
					snrName = "Memory";
					break;
				// Same as case 1 but the processor bits add 3 per step: data 2 = 0x2A, data 3 = 1
				// give 64 + 2 + 3 = 69 ('E') and '1', so "E1" with "P2".
				case 2:
					memoriesLocation = String.format(
							"%c%c",
							(byte) (64 + ((selRecord.getEventData2() & 0xFF) >> 4) + ((selRecord
									.getEventData3() & 3) * 3)), (byte) ((selRecord
									.getEventData2() & 0x0F) + 39));
					p_mX = String.format("P%x",
							(selRecord.getEventData3() & 3) + 1);
					snrName = "Memory";
					break;
				// Example: data 2 = 0x2B gives start 11 - 9 = 2 and high nibble 2, so 'B' (66) and
				// "B2"; with data 3 = 0 the processor text is "P1M1". A high nibble of 5 gives 'A'
				// (65) and "M2".
				case 3:
					int start = (selRecord.getEventData2() & 0x0F) - 9;
					int xxxx = (selRecord.getEventData2() & 0x00FF) >> 4;
					char xxxxChar = (char) (xxxx > 4 ? xxxx + 60 : xxxx + 64);
					memoriesLocation = String.format("%c%d", (byte) xxxxChar,
							start);
					p_mX = String
							.format("P%dM%d",
									(selRecord.getEventData3() & 0xF) + 1,
									((selRecord.getEventData2() & 0x00FF) >> 4) > 4 ? 2
											: 1);
					snrName = "Memory";
					break;
				// No processor offset: data 2 = 0x2A gives "B1", and data 3 still gives "P" plus
				// its low two bits plus one.
				case 4:
					memoriesLocation = String.format(
							"%c%c",
							(byte) (64 + ((selRecord.getEventData2() & 0xFF) >> 4)),
							(byte) ((selRecord.getEventData2() & 0x0F) + 39));
					p_mX = String.format("P%x",
							(selRecord.getEventData3() & 3) + 1);
					snrName = "Memory";
					break;
				// With location and processor text left empty, the contains checks below are true
				// for every sensor name with "DIMM", so the event attaches to all DIMM sensors.
				default:
					snrName = "Memory";
					break;
				}

			}

			// The loop runs once per SDR record, so a component with several matching records gets
			// the same event several times; only the last passing event sets its state, so repeats
			// do not change it.
			if (snrName != null) {
				for (HealthComponent health : healthComponentMap.values()) {
					for (SDRRecord sdrRecord1 : health.getSdrRecordList()) {
						if (eventInfo.startsWith("Assertion: Memory|")) {
							if (sdrRecord1.getSensorName().contains("DIMM")) {
								if (sdrRecord1.getSensorName()
										.contains(p_mX)) {
									if (sdrRecord1.getSensorName().contains(
											memoriesLocation)) {
										health.addSelRecord(selRecord);
									}
								}
							}
						}
						// Exact name match; memory assertions renamed "Memory" also attach to a
						// sensor of that exact name.
						if (sdrRecord1.getSensorName().equals(snrName)) {
							health.addSelRecord(selRecord);
						}

					}
				}
			}

		}

		// Same rules as the windowed check, except an event only has to be after checkTime; the
		// last passing event sets state and message.
		for (HealthComponent healthComponent : healthComponentMap.values()) {
			healthComponent.setState(0);

			for (SELRecord selRecord2 : healthComponent.getSelRecordList()) {
				long timeStamp = ByteUtility.fourBytesToLongByLSBFirst(selRecord2
						.getTimeStamp());
				if ((timeStamp < (1 << 29)) && !checkPreInitTime) {
					continue;
				}
				String eventInfo = GlobalDefine
						.getEventType(
								(byte) (selRecord2.getEventDir() | selRecord2
										.getEventType()),
								selRecord2.getSensorType(),
								selRecord2.getEventData1(),
								selRecord2.getEventData2(),
								selRecord2.getEventData3());

				String dateTime = ByteUtility.fourByteToDateFormat2(selRecord2
						.getTimeStamp());
				if (timeStamp >= (1 << 29)) {
					try {
						Date sel_date = selDateFormat.parse(dateTime);
						if (!sel_date.after(checkTime)) {
							continue;
						}
					} catch (ParseException e) {
						continue;
					}
				}

				healthComponent.setState(checkHealthState(eventInfo));
				healthComponent.setMsg(eventInfo + " (" + dateTime + ")");
			}

		}

		progressThread.setSpeed(3);
		progressThread.setToProgress(100);
		setLeft(250);
		message("Saving health components ...");
		// The previous components are replaced only now, after all reads succeeded; they are added
		// in HashMap order and sorted by name below.
		healthServer.getHealthComponentList().clear();
		for (HealthComponent healthComponent : healthComponentMap.values()) {
			healthServer.addHealthComponent(healthComponent);
		}

		// The power state must be set before checkComponentExist, which reads state 5 to decide
		// whether components may get state 4.
		IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(
				getIPMIInterface());
		try {
			if (ipmiChassisCommand.isPowerOn()) {
				healthPowerState.setState(5);
			} else {
				healthPowerState.setState(6);
			}
		} catch (IPMIException ipmiException) {
			healthPowerState.setState(7);
		}

		// Runs after the components are saved because it walks healthServer's list, not the local
		// map.
		checkComponentExist();

		// Sorts by component name with String.compareTo, so upper case sorts before lower case,
		// e.g. "FAN1" before "Fan2".
		Collections.sort(healthServer.getHealthComponentList(),
				new Comparator<HealthComponent>() {
					@Override
					public int compare(HealthComponent o1, HealthComponent o2) {
						return o1.getName().compareTo(o2.getName());
					}
				});

		setLeft(0);
		message("Done");

		// With debugging on, prints whether the GUID passes the listed checks, then each
		// component's live readings, limits, events and state.
		if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
			
			IPMIMessagingCommand mGetDeviceIDCommand = new IPMIMessagingCommand(getIPMIInterface());
			byte[] bSysGuid = mGetDeviceIDCommand.getSystemGUID();

			if ((IPMIMessagingCommand.isATENGUID(bSysGuid))
					|| (IPMIMessagingCommand.isATENAspeedGUID(bSysGuid))
					|| (IPMIMessagingCommand.isATENSuperBladeGUID(bSysGuid))
					|| (IPMIMessagingCommand.isSAS3_946E90GUID(bSysGuid))
					|| (IPMIMessagingCommand.isAST2400GUID(bSysGuid))
					|| (IPMIMessagingCommand.isAST2500GUID(bSysGuid)) 
					|| (IPMIMessagingCommand.isAST2600GUID(bSysGuid))
					|| (IPMIMessagingCommand.isAST2600NonRoTGUID(bSysGuid))
					|| (IPMIMessagingCommand.isAST2600HW1GUID(bSysGuid))
					|| (IPMIMessagingCommand.isP8DTUGUID(bSysGuid))
					|| (IPMIMessagingCommand.isPOWER9GUID(bSysGuid))
					|| (IPMIMessagingCommand.is8USuperBladeGUID(bSysGuid))
					|| (IPMIMessagingCommand.isAST2500HW1GUID(bSysGuid))
					|| (IPMIMessagingCommand.isH11GUID(bSysGuid)) 
					|| (IPMIMessagingCommand.isH12GUID(bSysGuid))
					|| (IPMIMessagingCommand.isH12RoTGUID(bSysGuid))
					|| (IPMIMessagingCommand.isH13ROTMAC12GUID(bSysGuid))
					|| (IPMIMessagingCommand.isH13ROTMAC34GUID(bSysGuid))
					|| (IPMIMessagingCommand.isNuvotonGUID(bSysGuid))
					|| (IPMIMessagingCommand.isX11RotGUID(bSysGuid))
					|| (IPMIMessagingCommand.isX12GUID(bSysGuid))
					|| (IPMIMessagingCommand.isX12RoTGUID(bSysGuid))
					|| (IPMIMessagingCommand.isX12RoTHW1GUID(bSysGuid))
					|| (IPMIMessagingCommand.isX12RoTHW2GUID(bSysGuid))
					|| (IPMIMessagingCommand.isB12RoTHW1GUID(bSysGuid))
					|| (IPMIMessagingCommand.isJBOF2500GUID(bSysGuid))
					|| (IPMIMessagingCommand.isJBOF2600GUID(bSysGuid))
					|| (IPMIMessagingCommand.isJBOD2500GUID(bSysGuid))
					|| (IPMIMessagingCommand.isB12AST2600GUID(bSysGuid))
					|| (IPMIMessagingCommand.isX12DGOGUID(bSysGuid))
					|| (IPMIMessagingCommand.isH12SSFFGUID(bSysGuid))
					|| (IPMIMessagingCommand.isH12SSFRGUID(bSysGuid))
					|| (IPMIMessagingCommand.isH12SSGGUID(bSysGuid))
					|| (IPMIMessagingCommand.isB12AST2600MAC1GUID(bSysGuid))
					|| (IPMIMessagingCommand.isAST2600HW1ROT20GUID(bSysGuid))
					|| (IPMIMessagingCommand.isM12GUID(bSysGuid))
					|| (IPMIMessagingCommand.isH13GUID(bSysGuid))
					|| (IPMIMessagingCommand.isX12AST2600NonRoT(bSysGuid))
					|| (IPMIMessagingCommand.isX12AST2600NonRoTHW1(bSysGuid))
					|| (IPMIMessagingCommand.isX12DSCGUID(bSysGuid))
					|| (IPMIMessagingCommand.isB3SD1GUID(bSysGuid))
					|| (IPMIMessagingCommand.isB3ST1GUID(bSysGuid))
					|| (IPMIMessagingCommand.isB4SA1GUID(bSysGuid))
					|| (IPMIMessagingCommand.isX12DGQGUID(bSysGuid))
					|| (IPMIMessagingCommand.isH12DSGGUID(bSysGuid))
					|| (IPMIMessagingCommand.isHGIMEZZGUID(bSysGuid))
					|| (IPMIMessagingCommand.isX13ROTGUID(bSysGuid))
					|| (IPMIMessagingCommand.isX13ROTHW1GUID(bSysGuid))
					|| (IPMIMessagingCommand.isX13ROTMAC1GUID(bSysGuid))
					|| (IPMIMessagingCommand.isX13ROT8WAYSGUID(bSysGuid))
					|| (IPMIMessagingCommand.isX12SPTGUID(bSysGuid))
					|| (IPMIMessagingCommand.isB13AST2600RoTGUID(bSysGuid))
					|| (IPMIMessagingCommand.isB14AST2600RoT20GUID(bSysGuid))
					|| (IPMIMessagingCommand.isX12DGUGUID(bSysGuid)) 
					|| (IPMIMessagingCommand.isX13DeltaNextGUID(bSysGuid)) 
					|| (IPMIMessagingCommand.isH13DeltaNextGUID(bSysGuid)) 
					|| (IPMIMessagingCommand.isH13DeltaNextHW1GUID(bSysGuid))
					|| (IPMIMessagingCommand.isH13AST2600HW1Rot20GUID(bSysGuid))
					|| (IPMIMessagingCommand.isH13AST2600NonRoTGUID(bSysGuid))
					|| (IPMIMessagingCommand.isH14AST2600ROT20HW2GUID(bSysGuid))
					|| (IPMIMessagingCommand.isX13AST2600NonRoTGUID(bSysGuid))
					|| (IPMIMessagingCommand.isX13AST2600NonRoTHW1GUID(bSysGuid))
					|| (IPMIMessagingCommand.isX13AST2600ROT20LegoGUID(bSysGuid))
					|| (IPMIMessagingCommand.isX13AST2600RoTSBBGUID(bSysGuid))
					|| (IPMIMessagingCommand.isG1AST2600ROT20LegoGUID(bSysGuid))
					|| (IPMIMessagingCommand.isX14AST2600ROT20HW1GUID(bSysGuid))
					|| (IPMIMessagingCommand.isX14AST2600RoT20HW2GUID(bSysGuid))
					|| (IPMIMessagingCommand.isX14AST2600RoT20GD3GUID(bSysGuid))
					|| (IPMIMessagingCommand.isX14AST2600RoT20DCMHSGUID(bSysGuid))
					|| (IPMIMessagingCommand.isX14AST2600RoT20MAC1GUID(bSysGuid))) {
				System.out.println("This is Aten");
			} else {
				System.out.println("This is not Aten");
			}
			
			for (HealthComponent healthComponent : healthServer
					.getHealthComponentList()) {
				System.out.println(healthComponent.getName());
				System.out.println("  SDR:");
				for (SDRRecord sdrRecord : healthComponent.getSdrRecordList()) {
					System.out.println("    "
							+ sdrRecord.getSensorName()
							+ " (valueAvailabe:"
							+ sdrRecord.isIsValueAvailable()
							+ ",reading:"
							+ ipmiSDRCommand.getSensorReading(sdrRecord
									.getSensorNumber()) + ",highLimit:"
							+ sdrRecord.getHiLimit() + ",lowLimit:"
							+ sdrRecord.getLowLimit() + ")");
				}

				System.out.println("  SEL:");
				for (SELRecord selRecord : healthComponent.getSelRecordList()) {
					System.out
							.println("    ("
									+ selRecord.getRecordID()
									+ ")("
									+ SDRRecord.sensorNumberToSensorName.get(""
											+ (selRecord.getSensorNumber() & 0xFF))
									+ ")("
									+ GlobalDefine.getEventType(
											(byte) (selRecord.getEventDir() | selRecord
													.getEventType()),
											selRecord.getSensorType(),
											selRecord.getEventData1(),
											selRecord.getEventData2(),
											selRecord.getEventData3())
									+ ")("
									+ ByteUtility.fourByteToDateFormat2(selRecord
											.getTimeStamp()) + ")");
				}

				System.out.println("  State:"
						+ HealthState.getStateString(healthComponent.getState()));

			}
		}

		// Waits for the progress thread to reach 100, polling every 500 ms, so the caller returns
		// only after the final value is sent.
		while (true) {
			if (progressThread.isDone()) {
				break;
			}

			try {
				Thread.currentThread().sleep(500);
			} catch (InterruptedException e) {
			}
		}

		} finally {
			// Runs on every exit: speed 0 and target 100 let the thread finish the remaining steps
			// at once and end, so an early return never leaves it waiting.
			progressThread.setSpeed(0);
			progressThread.setToProgress(100);
		}
	}
}

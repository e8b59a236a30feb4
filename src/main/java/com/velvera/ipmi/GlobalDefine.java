/*
 * Holds process-wide settings as public static fields that any caller may reassign, and turns IPMI
 * codes into text. getCompletionCodeString looks a code up in a map by its hex form and falls back
 * by range, and getSensorType indexes SENSOR_TYPE. offsetText picks GENERIC or SENSOR_SPECIFIC by
 * reading type. getEventType, the Lookup methods and memoryECCLocation build their strings from
 * these. The longer getEventType overloads forward down to the five-argument one, dropping their
 * extra arguments.
 */
package com.velvera.ipmi;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings shared by the whole library (build flags, debug level, RMCP port/timeout/retry
 * overrides) and the IPMI 2.0 text tables: completion codes, sensor types and event offsets.
 */
public class GlobalDefine {

	/** Build flags; the plain tool has them all off. */
	public static boolean OOB_PROJECT = false;
	/**
	 * The remaining flags also start false, and nothing in this class reads any of them.
	 */
	public static boolean OOB_PROJECT_TOOLD = false;
	public static boolean OOB_PROJECT_TWITTER_BYPASS = false;
	public static boolean NUTANIX_PROJECT = false;
	public static boolean THALES_PROJECT = false;
	public static boolean COMPUWARE_PROJECT = false;
	public static boolean SCC_CHECKING_TOOL = false;
	public static boolean INTERNAL_VERSION = false;
	public static boolean THERMAL_TEAM_SCRIPT = false;

	/**
	 * Three more switches, all false by default and not read in this class; because they are
	 * non-final, an assignment anywhere changes them for the whole process.
	 */
	public static boolean OEM_RAKP_FLAG = false;
	public static boolean DEBUG_TRACE = false;
	public static boolean PAUSE_DEBUG = false;
	/** 0 none, 1 human-readable raw data, 2 raw IPMI message, 3 message with field list. */
	public static int SMCIPMITOOL_DEBUG_LEVEL = 0;

	/** -1 = not set, the IPMIInterfaceConfig defaults stay. */
	public static int RMCPPort = -1;
	/**
	 * These start at -1 like RMCPPort, and this class only stores them.
	 */
	public static int timeout = -1;
	public static int retryCount = -1;
	/** 0 or less = the default HTTPS port. */
	public static int HTTPSPort = -1;

	/** Password of the internal FRU1 edit commands; the tree gives none, so they stay closed. */
	public static String FRU1_EDIT_Password = null;

	/**
	 * Sixteen constants with the six UEFI_ ones last; this class declares the enum but never uses
	 * it.
	 */
	public static enum BootDevice {
		NONE, PXE, HD_DEFAULT, CD_DVD, BIOS, FLOPPY_REMOVABLE_MEDIA,
		USB_KEY, USB_HDD, USB_FLOPPY, USB_CD_DVD,
		UEFI_PXE, UEFI_HD, UEFI_CD_DVD, UEFI_USB_KEY, UEFI_USB_HDD, UEFI_USB_CDDVD
	}

	/** Completion code texts (IPMI 2.0 table 5-2), keyed by the two upper-case hex digits. */
	public static Map<String, String> completionCodeString = new HashMap<String, String>();
	static {
		// Rows are {key, text}. Keys must be in the same two-digit upper-case form that
		// ByteUtility.byteToHex yields, or the lookup misses and the range fallback answers
		// instead. Codes left out of the table, such as 01-7E and 80-BE, get their text from that
		// fallback.
		String[][] cc = {
			{"00", "Command Completed Normally"},
			{"C0", "Node Busy"},
			{"C1", "Invalid Command"},
			{"C2", "Command invalid for given LUN"},
			{"C3", "Timeout while processing command"},
			{"C4", "Out of space"},
			{"C5", "Reservation Canceled or Invalid Reservation ID"},
			{"C6", "Request data truncated"},
			{"C7", "Request data length invalid"},
			{"C8", "Request data field length limit exceeded"},
			{"C9", "Parameter out of range"},
			{"CA", "Cannot return number of requested data bytes"},
			{"CB", "Requested Sensor, data, or record not present"},
			{"CC", "Invalid data field in Request"},
			{"CD", "Command illegal for specified sensor or record type"},
			{"CE", "Command response could not be provided"},
			{"CF", "Cannot execute duplicated request"},
			{"D0", "Command response could not be provided. SDR Repository in update mode"},
			{"D1", "Command response could not be provided. Device in firmware update mode"},
			{"D2", "Command response could not be provided. BMC initialization or initialization agent in progress"},
			{"D3", "Destination unavailable"},
			{"D4", "Cannot execute command due to insufficient privilege level or other security-based restriction"},
			{"D5", "Cannot execute command. Command, or request parameter(s), not supported in present state"},
			{"D6", "Cannot execute command. Parameter is illegal because command sub-function has been disabled or is unavailable"},
			{"FF", "Unspecified error"},
		};
		// HashMap.put keeps the last row when a key repeats.
		for (String[] c : cc)
			completionCodeString.put(c[0], c[1]);
	}

	/**
	 * Looks up the hex form of the low byte first, so 0xC1 gives "Invalid Command"; the range
	 * fallback runs only on a miss.
	 */
	public static String getCompletionCodeString(int completionCode) {
		String hex = ByteUtility.byteToHex((byte) completionCode);
		String s = completionCodeString.get(hex);
		if (s != null)
			return s;
		// The mask matches the byte cast above: 0x181 and 0x81 both become 0x81, which lies in
		// 0x80-0xBE and gives "Command specific completion code 81h". Codes 0x7F, 0xBF and
		// 0xD7-0xFE fall through to "Unknown".
		int c = completionCode & 0xFF;
		if (c >= 0x01 && c <= 0x7E)
			return "Device specific (OEM) completion code " + hex + "h";
		if (c >= 0x80 && c <= 0xBE)
			return "Command specific completion code " + hex + "h";
		return "Unknown completion code " + hex + "h";
	}

	/**
	 * True for debug levels 1 to 3 and any higher value; 0 and negative values give false.
	 */
	public static boolean isDisplayRaw() {
		return SMCIPMITOOL_DEBUG_LEVEL > 0;
	}

	/** Sensor type names (IPMI 2.0 table 42-3), indexed by sensor type code. */
	static final String[] SENSOR_TYPE = {
		"Reserved", "Temperature", "Voltage", "Current", "Fan", "Physical Security",
		"Platform Security", "Processor", "Power Supply", "Power Unit", "Cooling Device",
		"Other Units", "Memory", "Drive Slot", "POST Memory Resize", "System Firmware Progress",
		"Event Logging Disabled", "Watchdog 1", "System Event", "Critical Interrupt",
		"Button / Switch", "Module / Board", "Microcontroller", "Add-in Card", "Chassis",
		"Chip Set", "Other FRU", "Cable / Interconnect", "Terminator", "System Boot Initiated",
		"Boot Error", "OS Boot", "OS Critical Stop", "Slot / Connector", "System ACPI Power State",
		"Watchdog 2", "Platform Alert", "Entity Presence", "Monitor ASIC", "LAN",
		"Management Subsystem Health", "Battery", "Session Audit", "Version Change", "FRU State",
	};

	/** Sensor-specific offsets (IPMI 2.0 table 42-3), indexed by sensor type then offset. */
	static final String[][] SENSOR_SPECIFIC = new String[0x2D][];
	static {
		// Indexes not assigned here (0x00-0x04, 0x0A, 0x0B, 0x0E, 0x15-0x18, 0x1A, 0x1C and 0x26)
		// stay null, and offsetText answers with the plain offset text for them.
		SENSOR_SPECIFIC[0x05] = new String[] {"General Chassis Intrusion", "Drive Bay intrusion",
			"I/O Card area intrusion", "Processor area intrusion", "LAN Leash Lost", "Unauthorized dock",
			"FAN area intrusion"};
		SENSOR_SPECIFIC[0x06] = new String[] {"Secure Mode Violation attempt",
			"Pre-boot Password Violation - user password", "Pre-boot Password Violation - setup password",
			"Pre-boot Password Violation - network boot password", "Other pre-boot Password Violation",
			"Out-of-band Access Password Violation"};
		SENSOR_SPECIFIC[0x07] = new String[] {"IERR", "Thermal Trip", "FRB1/BIST failure",
			"FRB2/Hang in POST failure", "FRB3/Processor Startup/Initialization failure", "Configuration Error",
			"SM BIOS Uncorrectable CPU-complex Error", "Processor Presence detected", "Processor disabled",
			"Terminator Presence Detected", "Processor Automatically Throttled",
			"Machine Check Exception (Uncorrectable)", "Correctable Machine Check Error"};
		SENSOR_SPECIFIC[0x08] = new String[] {"Presence detected", "Power Supply Failure detected",
			"Predictive Failure", "Power Supply input lost (AC/DC)", "Power Supply input lost or out-of-range",
			"Power Supply input out-of-range, but present", "Configuration error",
			"Power Supply Inactive (in standby state)"};
		SENSOR_SPECIFIC[0x09] = new String[] {"Power Off / Power Down", "Power Cycle", "240VA Power Down",
			"Interlock Power Down", "AC lost / Power input lost", "Soft Power Control Failure",
			"Power Unit Failure detected", "Predictive Failure"};
		SENSOR_SPECIFIC[0x0C] = new String[] {"Correctable ECC", "Uncorrectable ECC", "Parity",
			"Memory Scrub Failed", "Memory Device Disabled", "Correctable ECC logging limit reached",
			"Presence detected", "Configuration error", "Spare", "Memory Automatically Throttled",
			"Critical Overtemperature"};
		SENSOR_SPECIFIC[0x0D] = new String[] {"Drive Presence", "Drive Fault", "Predictive Failure",
			"Hot Spare", "Consistency Check / Parity Check in progress", "In Critical Array",
			"In Failed Array", "Rebuild/Remap in progress", "Rebuild/Remap Aborted"};
		SENSOR_SPECIFIC[0x0F] = new String[] {"System Firmware Error (POST Error)", "System Firmware Hang",
			"System Firmware Progress"};
		SENSOR_SPECIFIC[0x10] = new String[] {"Correctable Memory Error Logging Disabled",
			"Event Type Logging Disabled", "Log Area Reset/Cleared", "All Event Logging Disabled", "SEL Full",
			"SEL Almost Full", "Correctable Machine Check Error Logging Disabled"};
		SENSOR_SPECIFIC[0x11] = new String[] {"BIOS Watchdog Reset", "OS Watchdog Reset",
			"OS Watchdog Shut Down", "OS Watchdog Power Down", "OS Watchdog Power Cycle",
			"OS Watchdog NMI / Diagnostic Interrupt", "OS Watchdog Expired, status only",
			"OS Watchdog pre-timeout Interrupt, non-NMI"};
		SENSOR_SPECIFIC[0x12] = new String[] {"System Reconfigured", "OEM System Boot Event",
			"Undetermined system hardware failure", "Entry added to Auxiliary Log", "PEF Action",
			"Timestamp Clock Synch"};
		SENSOR_SPECIFIC[0x13] = new String[] {"Front Panel NMI / Diagnostic Interrupt", "Bus Timeout",
			"I/O channel check NMI", "Software NMI", "PCI PERR", "PCI SERR", "EISA Fail Safe Timeout",
			"Bus Correctable Error", "Bus Uncorrectable Error", "Fatal NMI", "Bus Fatal Error", "Bus Degraded"};
		SENSOR_SPECIFIC[0x14] = new String[] {"Power Button pressed", "Sleep Button pressed",
			"Reset Button pressed", "FRU latch open", "FRU service request button"};
		// A short table: offsets past its last entry, e.g. offset 2 for type 0x19, fall back to
		// "Offset 02h".
		SENSOR_SPECIFIC[0x19] = new String[] {"Soft Power Control Failure", "Thermal Trip"};
		SENSOR_SPECIFIC[0x1B] = new String[] {"Cable/Interconnect is connected",
			"Configuration Error - Incorrect cable connected / Incorrect interconnection"};
		SENSOR_SPECIFIC[0x1D] = new String[] {"Initiated by power up", "Initiated by hard reset",
			"Initiated by warm reset", "User requested PXE boot", "Automatic boot to diagnostic",
			"OS / run-time software initiated hard reset", "OS / run-time software initiated warm reset",
			"System Restart"};
		SENSOR_SPECIFIC[0x1E] = new String[] {"No bootable media", "Non-bootable diskette left in drive",
			"PXE Server not found", "Invalid boot sector", "Timeout waiting for user selection of boot source"};
		SENSOR_SPECIFIC[0x1F] = new String[] {"A: boot completed", "C: boot completed", "PXE boot completed",
			"Diagnostic boot completed", "CD-ROM boot completed", "ROM boot completed",
			"boot completed - boot device not specified", "Base OS/Hypervisor Installation started",
			"Base OS/Hypervisor Installation completed", "Base OS/Hypervisor Installation aborted",
			"Base OS/Hypervisor Installation failed"};
		SENSOR_SPECIFIC[0x20] = new String[] {"Critical stop during OS load / initialization",
			"Run-time Critical Stop", "OS Graceful Stop", "OS Graceful Shutdown",
			"Soft Shutdown initiated by PEF", "Agent Not Responding"};
		SENSOR_SPECIFIC[0x21] = new String[] {"Fault Status asserted", "Identify Status asserted",
			"Slot / Connector Device installed/attached", "Slot / Connector Ready for Device Installation",
			"Slot/Connector Ready for Device Removal", "Slot Power is Off",
			"Slot / Connector Device Removal Request", "Interlock asserted", "Slot is Disabled",
			"Slot holds spare device"};
		SENSOR_SPECIFIC[0x22] = new String[] {"S0/G0: working", "S1: sleeping with system h/w & processor context maintained",
			"S2: sleeping, processor context lost", "S3: sleeping, processor & h/w context lost, memory retained",
			"S4: non-volatile sleep / suspend-to-disk", "S5/G2: soft-off",
			"S4/S5: soft-off, particular S4/S5 state cannot be determined", "G3: Mechanical Off",
			"Sleeping in an S1, S2, or S3 states", "G1: sleeping", "S5: entered by override",
			"Legacy ON state", "Legacy OFF state", "Reserved", "Unknown"};
		// Each entry sits at the index of its offset, so the "Reserved" fillers keep "Timer
		// interrupt" at offset 8; removing one would shift every later text.
		SENSOR_SPECIFIC[0x23] = new String[] {"Timer expired, status only", "Hard Reset", "Power Down",
			"Power Cycle", "Reserved", "Reserved", "Reserved", "Reserved", "Timer interrupt"};
		SENSOR_SPECIFIC[0x24] = new String[] {"Platform generated page", "Platform generated LAN alert",
			"Platform Event Trap generated", "Platform generated SNMP trap"};
		SENSOR_SPECIFIC[0x25] = new String[] {"Entity Present", "Entity Absent", "Entity Disabled"};
		SENSOR_SPECIFIC[0x27] = new String[] {"LAN Heartbeat Lost", "LAN Heartbeat"};
		SENSOR_SPECIFIC[0x28] = new String[] {"Sensor access degraded or unavailable",
			"Controller access degraded or unavailable", "Management controller off-line",
			"Management controller unavailable", "Sensor failure", "FRU failure"};
		SENSOR_SPECIFIC[0x29] = new String[] {"Battery low (predictive failure)", "Battery failed",
			"Battery presence detected"};
		SENSOR_SPECIFIC[0x2A] = new String[] {"Session Activated", "Session Deactivated",
			"Invalid Username or Password", "Invalid password disable"};
		SENSOR_SPECIFIC[0x2B] = new String[] {"Hardware change detected", "Firmware or software change detected",
			"Hardware incompatibility detected", "Firmware or software incompatibility detected",
			"Invalid or unsupported hardware version", "Invalid or unsupported firmware or software version",
			"Hardware Change was successful", "Software or F/W Change was successful"};
		SENSOR_SPECIFIC[0x2C] = new String[] {"FRU Not Installed", "FRU Inactive", "FRU Activation Requested",
			"FRU Activation In Progress", "FRU Active", "FRU Deactivation Requested",
			"FRU Deactivation In Progress", "FRU Communication Lost"};
	}

	/** Generic event/reading type offsets (IPMI 2.0 table 42-2), indexed by type code then offset. */
	static final String[][] GENERIC = {
		null,
		{"Lower Non-critical - going low", "Lower Non-critical - going high", "Lower Critical - going low",
			"Lower Critical - going high", "Lower Non-recoverable - going low",
			"Lower Non-recoverable - going high", "Upper Non-critical - going low",
			"Upper Non-critical - going high", "Upper Critical - going low", "Upper Critical - going high",
			"Upper Non-recoverable - going low", "Upper Non-recoverable - going high"},
		{"Transition to Idle", "Transition to Active", "Transition to Busy"},
		{"State Deasserted", "State Asserted"},
		{"Predictive Failure deasserted", "Predictive Failure asserted"},
		{"Limit Not Exceeded", "Limit Exceeded"},
		{"Performance Met", "Performance Lags"},
		{"Transition to OK", "Transition to Non-Critical from OK", "Transition to Critical from less severe",
			"Transition to Non-recoverable from less severe", "Transition to Non-Critical from more severe",
			"Transition to Critical from Non-recoverable", "Transition to Non-recoverable", "Monitor",
			"Informational"},
		{"Device Removed / Device Absent", "Device Inserted / Device Present"},
		{"Device Disabled", "Device Enabled"},
		{"Transition to Running", "Transition to In Test", "Transition to Power Off",
			"Transition to On Line", "Transition to Off Line", "Transition to Off Duty",
			"Transition to Degraded", "Transition to Power Save", "Install Error"},
		{"Fully Redundant", "Redundancy Lost", "Redundancy Degraded",
			"Non-redundant: Sufficient Resources from Redundant",
			"Non-redundant: Sufficient Resources from Insufficient Resources",
			"Non-redundant: Insufficient Resources", "Redundancy Degraded from Fully Redundant",
			"Redundancy Degraded from Non-redundant"},
		{"D0 Power State", "D1 Power State", "D2 Power State", "D3 Power State"},
	};

	/**
	 * Types 0x00-0x2C index SENSOR_TYPE (0x01 gives "Temperature"), 0x2D-0xBF give "Reserved
	 * (..h)" and 0xC0-0xFF give "OEM Reserved (..h)". The mask lets a negative byte value such as
	 * (byte) 0xC0 reach the OEM branch.
	 */
	public static String getSensorType(int sensorType) {
		int t = sensorType & 0xFF;
		if (t < SENSOR_TYPE.length)
			return SENSOR_TYPE[t];
		if (t >= 0xC0)
			return "OEM Reserved (" + ByteUtility.byteToHex((byte) t) + "h)";
		return "Reserved (" + ByteUtility.byteToHex((byte) t) + "h)";
	}

	/** eventData1 tells OEM sensor types apart (0xC0-0xC3 in its top bits); standard types ignore it. */
	public static String getSensorType(int sensorType, byte eventData1) {
		// eventData1 doesn't affect the result; the text depends on the sensor type alone.
		return getSensorType(sensorType);
	}

	/**
	 * Callers pass offsets already masked to 0-15. A null table, or an offset at or past the
	 * table's end, yields "Offset " followed by the hex offset and "h".
	 */
	static String offsetText(String[] table, int offset) {
		if (table != null && offset < table.length)
			return table[offset];
		return "Offset " + ByteUtility.byteToHex((byte) offset) + "h";
	}

	/** Text of one event offset: generic for reading types 0x01-0x0C, sensor-specific for 0x6F. */
	static String offsetText(int readingType, int sensorType, int offset) {
		// Clearing bit 7 drops the deassertion flag, and masking the sensor type undoes the sign
		// extension of byte arguments, e.g. (byte) 0x81 becomes reading type 0x01.
		readingType &= 0x7F;
		sensorType &= 0xFF;
		// Sensor types at or above 0x2D have no table, so their offsets come back as plain offset
		// text.
		if (readingType == 0x6F)
			return offsetText(sensorType < SENSOR_SPECIFIC.length ? SENSOR_SPECIFIC[sensorType] : null, offset);
		// Reading type 0x00 has a null entry and falls to the offset text, while 0x01-0x0C use
		// their generic table.
		if (readingType < GENERIC.length)
			return offsetText(GENERIC[readingType], offset);
		// Reading types 0x0D-0x6E and 0x70-0x7F land here, e.g. 0x70 with offset 3 gives "OEM
		// Event (Type 70h, Offset 03h)".
		return "OEM Event (Type " + ByteUtility.byteToHex((byte) readingType) + "h, "
				+ offsetText(null, offset) + ")";
	}

	/** State text of a discrete sensor reading bit (the highest set bit of its state). */
	public static String getDiscreteSensorReading(byte readingType, byte sensorType, byte position) {
		// Only the low four bits of position count, so 0x13 reads as offset 3.
		return offsetText(readingType, sensorType, position & 0x0F);
	}

	/**
	 * Event text of a SEL record: "Assertion: &lt;sensor type&gt;| Event = &lt;offset text&gt;",
	 * typeAndDir being the event type with the direction bit (0x80 = deassertion) or-ed in.
	 */
	public static String getEventType(byte typeAndDir, byte sensorType, byte eventData1, byte eventData2, byte eventData3) {
		// Trace: typeAndDir 0x81, sensorType 0x01 and eventData1 0x59 give direction Deassertion,
		// offset 9 and the text "Deassertion: Temperature| Event = Upper Critical - going high".
		// eventData2 and eventData3 do not enter the text.
		String dir = (typeAndDir & 0x80) != 0 ? "Deassertion" : "Assertion";
		// The event offset is the low nibble of event data 1; its upper bits are ignored here.
		int offset = eventData1 & 0x0F;
		String text = offsetText(typeAndDir, sensorType, offset);
		return dir + ": " + getSensorType(sensorType & 0xFF, eventData1) + "| Event = " + text;
	}

	/**
	 * Each longer overload drops its last argument and calls the next shorter one, so all four
	 * return the same text for the same first five arguments.
	 */
	public static String getEventType(byte typeAndDir, byte sensorType, byte eventData1, byte eventData2, byte eventData3, byte[] productID) {
		return getEventType(typeAndDir, sensorType, eventData1, eventData2, eventData3);
	}

	public static String getEventType(byte typeAndDir, byte sensorType, byte eventData1, byte eventData2, byte eventData3, byte[] productID, byte sensorNumber) {
		return getEventType(typeAndDir, sensorType, eventData1, eventData2, eventData3, productID);
	}

	public static String getEventType(byte typeAndDir, byte sensorType, byte eventData1, byte eventData2, byte eventData3, byte[] productID, byte sensorNumber, boolean notCpuTempSensor) {
		return getEventType(typeAndDir, sensorType, eventData1, eventData2, eventData3, productID, sensorNumber);
	}

	/** Sensor-specific event text of a trap or reading: "&lt;sensor type&gt;| Event = &lt;text&gt;". */
	public static String LookupSensorType(byte sensorType, byte eventData1, byte eventData2, byte eventData3) {
		// The reading type is fixed at 0x6F, so the sensor-specific table is used, e.g. type 0x05
		// with eventData1 0x00 gives "Physical Security| Event = General Chassis Intrusion".
		return getSensorType(sensorType & 0xFF) + "| Event = " + offsetText(0x6F, sensorType, eventData1 & 0x0F);
	}

	/** Generic event text of a trap: reading type and offset. */
	public static String LookupEventType(byte readingType, byte offset) {
		// Sensor type 0 is passed, so reading type 0x6F finds the null SENSOR_SPECIFIC[0] and
		// yields only the offset text, while 0x01-0x0C use GENERIC.
		return offsetText(readingType, 0, offset & 0x0F);
	}

	/** Name of a management engine sensor of a PET trap (sensor type 0xDC). */
	public static String LookupMESensor(byte sensorNumber) {
		// Shows only the hex form of the sensor number; no name table is consulted.
		return "ME Sensor " + ByteUtility.byteToHex(sensorNumber) + "h";
	}

	/** Event text of a management engine (sensor type 0xDC) trap. */
	public static String LookupMEEventType(byte sensorNumber, byte eventType, byte offset, byte eventData1, byte eventData2, byte eventData3) {
		// Sensor type 0xDC lies beyond SENSOR_SPECIFIC, so event type 0x6F yields only the offset
		// text; the three data bytes are appended in hex.
		return "ME Event = " + offsetText(eventType, 0xDC, offset & 0x0F) + " (data "
				+ ByteUtility.byteToHex(eventData1) + " " + ByteUtility.byteToHex(eventData2)
				+ " " + ByteUtility.byteToHex(eventData3) + ")";
	}

	/**
	 * Layout of the memory location in a memory event, by board family. The tree holds no table
	 * of product ids per chipset, so every board takes layout 0 (data 2 = DIMM, data 3 = CPU).
	 */
	public static int checkChipSetType(byte[] productId) {
		// Returns 0 for any input, null included, so productId never changes the layout.
		return 0;
	}

	public static String memoryECCLocation(byte eventData2, byte eventData3, byte[] productId) {
		// The CPU is the low two bits of data 3 plus one, and the DIMM is the hex of data 2. For
		// example, data2 0x11 with data3 0x05 gives "Memory location: CPU2 DIMM 11 (chipset layout
		// 0)".
		return "Memory location: CPU" + ((eventData3 & 0x03) + 1) + " DIMM "
				+ ByteUtility.byteToHex(eventData2) + " (chipset layout " + checkChipSetType(productId) + ")";
	}
}

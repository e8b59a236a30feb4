/*
 * Gathers the Node Manager constants and lookups. It maps domain bytes to names and Get Device ID
 * product bytes to ME platform names, and builds an ordered table of ME sensor definitions once,
 * at class load. It also turns a failed reply's completion code into an exception, preferring the
 * command's own text over the general table.
 */
package com.velvera.ipmi.nm;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.nm.sensor.SensorDefine;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Definitions shared by the Node Manager and DCMI commands.
 */
public class Common {

	/**
	 * A reference to the same array that IPMINM20Command holds, so both names share one
	 * manufacturer id.
	 */
	public static final byte[] INTEL_MANUFACTURERS_ID = IPMINM20Command.INTEL_MANUFACTURERS_ID;

	/**
	 * Node Manager power domains.
	 */
	public enum Domain {
		ENTIRE((byte) 0x00, "Entire"),
		CPU((byte) 0x01, "CPU"),
		MEMORY((byte) 0x02, "Memory"),
		HPIO((byte) 0x04, "HPIO");

		private final byte value;
		private final String desc;

		Domain(byte value, String desc) {
			this.value = value;
			this.desc = desc;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * The int argument is compared against the byte values 0, 1, 2 and 4. For example,
		 * getDesc(2) gives "Memory", while getDesc(3) gives "Unknown" because no domain uses 3.
		 */
		public static String getDesc(int value) {
			for (Domain d : values()) {
				if (d.value == value)
					return d.desc;
			}
			return "Unknown";
		}
	}

	/**
	 * ME platform name by the minor byte of the Get Device ID product id.
	 */
	public static final Map<Integer, String> PRODUCT_NAME = new HashMap<Integer, String>();
	static {
		PRODUCT_NAME.put(0x00, "Undefined");
		PRODUCT_NAME.put(0x01, "Romley");
		PRODUCT_NAME.put(0x02, "Grantley");
		PRODUCT_NAME.put(0x03, "Purley");
		PRODUCT_NAME.put(0x04, "Whitley");
		PRODUCT_NAME.put(0x05, "Eagle Stream");
	}

	/**
	 * ME sensors by sensor number, in the order they are read.
	 */
	public static final Map<Integer, SensorDefine> SENSOR_DEFINES = new LinkedHashMap<Integer, SensorDefine>();
	static {
		addSensor(new SensorDefine.Builder(0x17, "ME Firmware Health Events").sensorType((byte) 0xDC).eventType((byte) 0x75).eventOnly().build());
		addSensor(new SensorDefine.Builder(0x18, "Node Manager Health").sensorType((byte) 0xDC).eventType((byte) 0x73).eventOnly().build());
		addSensor(new SensorDefine.Builder(0x19, "Node Manager Exception").sensorType((byte) 0xDC).eventType((byte) 0x72).eventOnly().build());
		addSensor(new SensorDefine.Builder(0x1A, "Node Manager Operational Capabilities").sensorType((byte) 0xDC).eventType((byte) 0x74).build());
		// Adds sensor numbers 0x1C through 0x1F, named CPU0 through CPU3.
		for (int cpu = 0; cpu < 4; cpu++) {
			addSensor(new SensorDefine.Builder(0x1C + cpu, "CPU" + cpu + " Thermal Status").sensorType((byte) 0x01).eventType((byte) 0x05).build());
		}
		addSensor(new SensorDefine.Builder(0xBE, "CUPS Core").sensorType((byte) 0x0B).eventType((byte) 0x01).unit("%").build());
		addSensor(new SensorDefine.Builder(0xBF, "CUPS IO").sensorType((byte) 0x0B).eventType((byte) 0x01).unit("%").build());
		addSensor(new SensorDefine.Builder(0xC0, "CUPS Memory").sensorType((byte) 0x0B).eventType((byte) 0x01).unit("%").build());
	}

	private static void addSensor(SensorDefine define) {
		// Keyed by sensor number. A repeated number would replace the earlier definition but keep
		// that entry's original place in the read order.
		SENSOR_DEFINES.put(define.getId(), define);
	}

	/**
	 * The exception for a failed reply: the command's own text for the completion code when it
	 * has one, else the general completion code text.
	 */
	public static IPMIException cCodeToException(Map<String, String> cCodeToString, IPMIMessage message) {
		String code = ByteUtility.byteToHex(message.completionCode);
		// A null map is allowed; the lookup then falls through to the general completion code
		// table.
		String text = cCodeToString == null ? null : cCodeToString.get(code);
		if (text == null && GlobalDefine.completionCodeString != null)
			text = GlobalDefine.completionCodeString.get(code);
		// When neither map knows the code, the message is just the code with an "h" suffix and no
		// trailing text.
		return new IPMIException(message, "Completion Code " + code + "h" + (text == null ? "" : ": " + text));
	}
}

/*
 * Reads every defined sensor over IPMI once, sorts the answers into threshold and discrete lists,
 * and prints them as two tables. execute drives it: for each definition that is not event-only, it
 * fetches the reading and, for threshold-type sensors, the thresholds. It then builds the matching
 * Sensor object, pauses, and finally calls print.
 */
package com.velvera.ipmi.nm.sensor;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.nm.Common;
import com.velvera.ipmi.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GetSensor {

	private IPMINM20Command ipmiCommand;
	private IPMISDRCommand sdrCommand;

	/**
	 * Filled in definition order during execute and read back by the print methods.
	 */
	private List<ThresholdSensor> tsensors = new ArrayList<>();
	private List<DiscreteSensor> dsensors = new ArrayList<>();

	public GetSensor(IPMINM20Command ipmiCommand, IPMISDRCommand sdrCommand) {
		this.ipmiCommand = ipmiCommand;
		this.sdrCommand = sdrCommand;
	}

	public void execute() {
		int i = 1;
		for (SensorDefine define : Common.SENSOR_DEFINES.values()) {
			// The carriage return rewrites the same console line for each step, and the counter
			// includes skipped definitions.
			System.out.print("Get Sensors... (" + (i++) + "/" + Common.SENSOR_DEFINES.size()
					+ ")\r");
			if (define.isEventOnly())
				continue;

			int id = define.getId();
			byte[] readingData = getSensorReading(id);
			// Sensors whose reading command fails or returns a non-zero completion code are left
			// out of both tables.
			if (readingData == null)
				continue;

			// event/reading type 0x01: threshold based
			if ((define.getEventType() & 0xff) == 1) {
				SensorThreshold st = getThreshold(id);
				// CUPS ids get percentage scaling of the reading; other threshold sensors show the
				// raw value.
				if (isCUPSSenor(id)) {
					tsensors.add(new CUPSSensor(define, readingData, st));
				} else {
					tsensors.add(new ThresholdSensor(define, readingData, st));
				}
			}
			else {
				dsensors.add(DiscreteSensorFactory.getSensor(define, readingData));
			}

			// short pause between sensor requests
			try {  
                Thread.sleep(50);  
            } catch (InterruptedException e) {  
                // Restores the interrupt flag; the loop still moves on to the next sensor.
                Thread.currentThread().interrupt();  
            }
		}

		print();
	}

	private byte[] getSensorReading(int id) {
		// Ids up to 0xfa still fit the cast, because the byte keeps the same low eight bits.
		IPMIMessage msg = ipmiCommand.getSensorReadingCommand((byte)id);
		if (msg != null && msg.completionCode == 0)
			return msg.data;
		return null;
	}

	private SensorThreshold getThreshold(int id) {
		IPMIMessage msg = sdrCommand.getSensorThresholdCommand((byte)id);
		if (msg != null && msg.completionCode == 0) {
			return new SensorThreshold(msg.data);
		}
		else {
			// On failure an empty threshold is used, whose limits all read as -1 and print as
			// "N/A".
			return new SensorThreshold();
		}
	}

	private void print() {
		printThresholdSensor();
		printDiscreteSensor();
	}
	
	private void printThresholdSensor() {
		System.out.print(String.format("  %-6s | %-48s | %12s | %10s | %10s | \n",
				"Id", "Sensor", "Reading", "Low Limit", "High Limit"));
		System.out.print(String.format("  %-6s | %-48s | %12s | %10s | %10s | \n",
				"------", "---------", "-------", "---------", "----------"));

		for (ThresholdSensor sensor : tsensors) {
			String reading, lowLimit, highLimit;
			// Unavailable sensors show "N/A" in all three columns instead of values decoded from
			// the bytes.
			if (sensor.getStatus() == Sensor.STATUS.NORMAL) {
				reading = getReadingUnitFormat(sensor.getUnit(), sensor.getReading());
				lowLimit = getReadingUnitFormat(sensor.getUnit(), sensor.getLowLimit());
				highLimit = getReadingUnitFormat(sensor.getUnit(), sensor.getHighLimit());
			} else {
				reading = lowLimit = highLimit = "N/A";
			}
			System.out.print(String.format("  %-6s | %-48s | %12s | %10s | %10s | \n",
					sensor.getId(), sensor.getName(), reading, lowLimit, highLimit));
		}

		System.out.print(String.format("  %-6s | %-48s | %12s | %10s | %10s | \n",
				"------", "---------", "-------", "---------", "----------"));
	}
	
	private void printDiscreteSensor() {
		for (DiscreteSensor sensor : dsensors) {
			// Discrete rows have one centred 38-character state column in place of the reading and
			// limit columns.
			System.out.print(String.format("  %-6s | %-48s | %38s | \n",
				sensor.getId(), sensor.getName(),
				StringUtil.center(sensor.getSensorStateDesc(), 38)));
		}
	}

	@SuppressWarnings("unused")
	private void printReadingRaw() {
		System.out.print(String.format("  %-6s | %-48s | %12s | %10s | %10s | %20s |\n",
			"Id", "Sensor", "Reading", "Low Limit", "High Limit", "Reading Raw"));
		System.out.print(String.format("  %-6s | %-48s | %12s | %10s | %10s | %20s |\n",
			"------", "---------", "-------", "---------", "----------", "----------"));

		for (ThresholdSensor sensor : tsensors) {
			String reading, lowLimit, highLimit;
			if (sensor.getStatus() == Sensor.STATUS.NORMAL) {
				reading = getReadingUnitFormat(sensor.getUnit(), sensor.getReading());
				lowLimit = getReadingUnitFormat(sensor.getUnit(), sensor.getLowLimit());
				highLimit = getReadingUnitFormat(sensor.getUnit(), sensor.getHighLimit());
			} else {
				reading = lowLimit = highLimit = "N/A";
			}
			System.out.print(String.format("  %-6s | %-48s | %12s | %10s | %10s | %20s |\n",
					sensor.getId(), sensor.getName(), reading, lowLimit, highLimit, sensor.getReadingDataString()));
		}

		System.out.print(String.format("  %-6s | %-48s | %12s | %10s | %10s | %20s |\n",
			"------", "---------", "-------", "---------", "----------", "----------"));

		for (DiscreteSensor sensor : dsensors) {
			System.out.print(String.format("  %-6s | %-48s | %38s | %20s |\n",
				sensor.getId(), sensor.getName(),
				sensor.getSensorStateDesc(), sensor.getReadingDataString()));
		}
	}

	/**
	 * Order matters: a "C" value that is not -1 gets the Celsius/Fahrenheit form, -1 means no
	 * value for any unit, and an empty unit prints the bare number. E.g. 50 with "V" gives "50 V".
	 */
	private String getReadingUnitFormat(String unit, int data) {
		// A -1 value on a "C" sensor is left to the no-value test below.
		if ("C".equals(unit) == true && data != -1)
			return showCandF(data);

		if (data == -1)
			return "N/A";

		if (unit == null || unit.isEmpty())
			return Integer.toString(data);

		return data + " " + unit;
	}

	private String showCandF(int reading) {
		// E.g. 45 gives 45 * 1.8 + 32 = 113, so "45C/113F".
		long f = Math.round((reading * 1.8 + 32));
		// When this flag is set, the bare Celsius number is printed without units.
		if (GlobalDefine.THERMAL_TEAM_SCRIPT) {
			return reading + "";
		}
		return reading + "C/" + f + "F";
	}

	private boolean isCUPSSenor(int id) {
		return id == 0xbe || id == 0xbf || id == 0xc0;
	}
}

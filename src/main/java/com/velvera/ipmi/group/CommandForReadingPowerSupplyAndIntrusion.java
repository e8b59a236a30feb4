package com.velvera.ipmi.group;

import com.velvera.ipmi.SDRRecord;

/**
 * Reads only the Power Supply and Chassis Intrusion sensors of the host.
 */
public class CommandForReadingPowerSupplyAndIntrusion extends CommandForReadingSensors {

    public CommandForReadingPowerSupplyAndIntrusion() {
        setOption(Byte.valueOf(SDRRecord.SENSOR_TYPE_POWER_SUPPLY_AND_INTRUSION));
    }

    @Override
    public String toString() {
        return "Get Power Supply and Chassis Intrusion Reading";
    }
}

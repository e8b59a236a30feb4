package com.velvera.ipmi.group;

import com.velvera.ipmi.SDRRecord;

/**
 * Reads only the Voltage sensors of the host.
 */
public class CommandForReadingVoltage extends CommandForReadingSensors {

    public CommandForReadingVoltage() {
        setOption(Byte.valueOf(SDRRecord.SENSOR_TYPE_VOLTAGE));
    }

    @Override
    public String toString() {
        return "Get Voltage Reading";
    }
}

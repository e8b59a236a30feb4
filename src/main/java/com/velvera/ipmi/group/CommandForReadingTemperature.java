package com.velvera.ipmi.group;

import com.velvera.ipmi.SDRRecord;

/**
 * Reads only the Temperature sensors of the host.
 */
public class CommandForReadingTemperature extends CommandForReadingSensors {

    public CommandForReadingTemperature() {
        setOption(Byte.valueOf(SDRRecord.SENSOR_TYPE_TEMPERATURE));
    }

    @Override
    public String toString() {
        return "Get Temperature Reading";
    }
}

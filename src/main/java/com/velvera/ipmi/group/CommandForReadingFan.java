package com.velvera.ipmi.group;

import com.velvera.ipmi.SDRRecord;

/**
 * Reads only the Fan sensors of the host.
 */
public class CommandForReadingFan extends CommandForReadingSensors {

    public CommandForReadingFan() {
        setOption(Byte.valueOf(SDRRecord.SENSOR_TYPE_FAN));
    }

    @Override
    public String toString() {
        return "Get Fan Reading";
    }
}

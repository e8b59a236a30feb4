package com.velvera.ipmi.group;

import com.velvera.ipmi.SDRRecord;

/**
 * Reads only the Power Supply sensors of the host.
 */
public class CommandForReadingPowerSupply extends CommandForReadingSensors {

    public CommandForReadingPowerSupply() {
        setOption(Byte.valueOf(SDRRecord.SENSOR_TYPE_POWER_SUPPLY));
    }

    @Override
    public String toString() {
        return "Get Power Supply Reading";
    }
}

package com.velvera.ipmi.group;

import com.velvera.ipmi.SDRRecord;

/**
 * Reads only the Chassis Intrusion sensors of the host.
 */
public class CommandForReadingIntrusion extends CommandForReadingSensors {

    public CommandForReadingIntrusion() {
        setOption(Byte.valueOf(SDRRecord.SENSOR_TYPE_INTRUSION));
    }

    @Override
    public String toString() {
        return "Get Chassis Intrusion Reading";
    }
}

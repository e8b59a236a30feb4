/*
 * Reads the three CUPS sensors (core, IO and memory) through Get Sensor Reading and returns their
 * values together. Each sensor is tried on its own. A failed one is printed and held as -1. An
 * exception is raised only when all three fail.
 */
package com.velvera.ipmi.text.nm.summary;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.nm.Common;
import com.velvera.ipmi.nm.sensor.CUPSSensor;
import com.velvera.ipmi.nm.sensor.SensorDefine;

/**
 * Get node manager CUPS sensor function.
 *
 */
public class NMCUPSUtil {

    /**
     * CUPS sensor.
     *
     */
    public class CUPS {
        public final int core;
        public final int mem;
        public final int io;

        /**
         * Arguments come in core, memory, IO order, while getCUPS reads core, IO, memory. A value
         * of -1 marks a sensor that could not be read.
         */
        public CUPS(int core, int mem, int io) {
            this.core = core;
            this.mem = mem;
            this.io = io;
        }
    }

    private IPMINM20Command ipmiCommand;

    public NMCUPSUtil(IPMINM20Command cmd) {
        this.ipmiCommand = cmd;
    }

    /**
     * Get latest CUPS sensor value.
     */
    public CUPS getCUPS() throws IPMIException {
        int core, io, mem;

        try {
            // Sensor numbers 0xBE, 0xBF and 0xC0 are read as core, IO and memory, as the error
            // messages name them.
            core = getCUPSSensor(0xBE);
        } catch (IPMIException ie) {
            System.out.println("[Error] Get CUPS Core failed\n");
            core = -1;
        }

        try {
            io = getCUPSSensor(0xBF);
        } catch (IPMIException ie) {
            System.out.println("[Error] Get CUPS IO failed\n");
            io = -1;
        }

        try {
            mem = getCUPSSensor(0xC0);
        } catch (IPMIException ie) {
            System.out.println("[Error] Get CUPS Memory failed\n");
            mem = -1;
        }

        /*
         * All sensors are failed to get reading and throw an exception.
         */
        if (core < 0 && io < 0 && mem < 0) {
            // Reached only when all three are -1. If any one sensor answered, the others are
            // returned as -1 instead.
            throw new IPMIException();
        }

        return new CUPS(core, mem, io);
    }

    /**
     * Get sensor reading.
     *
     * @param sensorNumber
     *            sensor number.
     *
     * @throws IPMIException get sensor data failed.
     */
    private int getCUPSSensor(int sensorNumber) throws IPMIException {
        SensorDefine s = Common.SENSOR_DEFINES.get(sensorNumber);
        // The sensor number is cast to a byte for the request, so 0xBE becomes a negative byte
        // with the same bit pattern.
        IPMIMessage m = this.ipmiCommand.getSensorReadingCommand((byte)sensorNumber);

        // A missing reply and a non-zero completion code both become an exception, which getCUPS
        // catches for each sensor separately.
        if (m == null || m.completionCode != 0) {
            throw new IPMIException();
        }

        // The sensor definition looked up by number is passed with the reply data to CUPSSensor,
        // whose reading becomes the result.
        CUPSSensor cups = new CUPSSensor(s, m.data, null);
        return cups.getReading();
    }
}

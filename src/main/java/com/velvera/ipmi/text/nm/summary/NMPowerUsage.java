package com.velvera.ipmi.text.nm.summary;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;

/**
 * NM power usage query.
 *
 */
public class NMPowerUsage {

    /**
     * NM power usage sensor.
     *
     */
    public class PowerUsage {
        public final int sys;
        public final int mem;
        public final int cpu;

        /**
         * Arguments are in the order sys, cpu, mem, which differs from the field order.
         */
        public PowerUsage(int sys, int cpu, int mem) {
            this.sys = sys;
            this.mem = mem;
            this.cpu = cpu;
        }
    }

    private IPMINM20Command ipmiCommand;

    public NMPowerUsage(IPMINM20Command cmd) {
        this.ipmiCommand = cmd;
    }

    /**
     * Get all power usage statistics reading.
     *
     * @return all power usage
     * @throws IPMIException if commands execution failed
     */
    public PowerUsage getPowerUsage() throws IPMIException {
        // The three reads run in sequence. Any failure throws, so no partial result is returned.
        final int sys, cpu, mem;

        sys = getSystemPower();
        cpu = getCPUPower();
        mem = getMemoryPower();

        return new PowerUsage(sys, cpu, mem);
    }

    /**
     * Get system power usage statistics reading.
     *
     * @return system power usage
     * @throws IPMIException if commands execution failed
     */
    private int getSystemPower() throws IPMIException {
        // The three statistics reads differ only in the second argument: 0 here, 1 for the CPU
        // read and 2 for the memory read.
        return ByteUtility.twoBytesToInt(
                this.ipmiCommand.getNodeManagerStatistics((byte)1, (byte)0, (byte)0).current);
    }

    /**
     * Get CPU power usage statistics reading.
     *
     * @return CPU power usage
     * @throws IPMIException if commands execution failed
     */
    private int getCPUPower() throws IPMIException {
        return ByteUtility.twoBytesToInt(
                this.ipmiCommand.getNodeManagerStatistics((byte)1, (byte)1, (byte)0).current);
    }

    /**
     * Get memory power usage statistics reading.
     *
     * @return memory power usage
     * @throws IPMIException if commands execution failed
     */
    private int getMemoryPower() throws IPMIException {
        return ByteUtility.twoBytesToInt(
                this.ipmiCommand.getNodeManagerStatistics((byte)1, (byte)2, (byte)0).current);
    }

}

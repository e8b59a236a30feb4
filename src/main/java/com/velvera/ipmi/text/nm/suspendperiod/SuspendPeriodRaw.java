/*
 * Edits a policy's raw suspend-period list, where each period is three bytes: start time, stop
 * time and recurrence mask. add and delete return new arrays, but update writes into the array
 * passed to the constructor and returns that same array. getNewPeriodCount reports the count after
 * the last edit and is zero before any edit.
 */
package com.velvera.ipmi.text.nm.suspendperiod;

import com.velvera.ipmi.ByteUtility;

import java.util.Arrays;

public class SuspendPeriodRaw {
    private byte[] current;
    private byte[] update;
    private int count;
    private int newCount;
    private static final int BYTES_PER_PERIOD = 3;

    public SuspendPeriodRaw(byte[] current) {
        this.current = current;
        // A length that is not a multiple of three cannot be split into periods, so it is
        // rejected.
        if ((current.length % BYTES_PER_PERIOD) != 0)
            throw new IllegalArgumentException();

        count = current.length / BYTES_PER_PERIOD;
    }

    public byte[] add(byte startTime, byte stopTime, byte day) {
        // The list is capped at five periods.
        if (count == 5)
            throw new IllegalArgumentException("Invalid parameter");

        byte[] update = Arrays.copyOf(current, current.length + 3);
        update[current.length] = startTime;
        update[current.length + 1] = stopTime;
        update[current.length + 2] = day;

        this.update = update;
        this.newCount = this.update.length / 3;

        return update;
    }

    public byte[] update(int idx, int startTime, int stopTime, byte day) {
        int i = getOffsetByIdx(idx);

        // A time of -1 or a day of 0x80 means "keep the stored value", which is what UpdatePeriod
        // passes for omitted fields. Times arrive in minutes and are divided by 6 here.
        if (startTime != -1)
            current[i] = (byte) (startTime / 6);
        if (stopTime != -1)
            current[i + 1] = (byte) (stopTime / 6);
        if ((day & 0xff) != 0x80)
            current[i + 2] = day;

        newCount = count;
        return current;
    }

    public byte[] delete(int idx) {
        int i = getOffsetByIdx(idx);

        byte[] update = new byte[current.length - BYTES_PER_PERIOD];
        int k = 0;

        for (int j = 0; j < current.length; j++) {
            if ((j >= i) && (j < i + BYTES_PER_PERIOD))
                continue;
            update[k] = current[j];
            k++;
        }

        this.update = update;
        this.newCount = this.update.length / 3;
        return update;
    }

    public int getNewPeriodCount() {
        return newCount;
    }

    /**
     * Maps a 1-based period id to its first byte, so id 1 gives 0 and id 3 gives 6.
     */
    private int getOffsetByIdx(int idx) {
        if (idx > count)
            throw new IllegalArgumentException("Invalid Period ID");

        return (idx - 1) * 3;
    }

    @Override
    public String toString() {
        return "SuspendPeriodRaw [current=" + ByteUtility.bytesToHex(current) + ",  update="
                + ByteUtility.bytesToHex(update) + "]";
    }
}

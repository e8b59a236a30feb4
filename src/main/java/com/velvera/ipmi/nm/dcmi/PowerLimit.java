/*
 * Holds a DCMI power limit's exception action, limit, correction time and sampling period, built
 * either from given values or from a get-power-limit reply, and renders them with units.
 * SetPowerLimit encodes the same four fields back into bytes.
 */
package com.velvera.ipmi.nm.dcmi;

import com.velvera.ipmi.ByteUtility;

import java.util.Arrays;

public class PowerLimit {
    private static final int OFF_EXCEPTION_ACTION = 3;
    private static final int OFF_POWER_LIMIT = 4;
    private static final int OFF_CORRECTION_TIME = 6;
    /**
     * Fields are read from bytes 3, 4..5, 6..9 and 12..13 of the reply data. Bytes 0..2 and 10..11
     * are skipped.
     */
    private static final int OFF_PERIODS = 12;
    public final int exceptionAction;
    public final int powerLimit;
    public final int correctionTime;
    public final int period;

    public PowerLimit(int exceptionAction, int powerLimit, int correctionTime, int period) {
        this.exceptionAction = exceptionAction;
        this.powerLimit = powerLimit;
        this.correctionTime = correctionTime;
        this.period = period;
    }

    public PowerLimit(byte[] response) {
        // Read as a signed byte, so values 0x80 and above become negative and later print as
        // Undefined.
        this.exceptionAction = response[OFF_EXCEPTION_ACTION];
        // Bytes 4..5 hold the limit, which is shown in watts. The end index is exclusive, so the
        // copy is exactly two bytes.
        this.powerLimit = ByteUtility.twoBytesToInt(Arrays.copyOfRange(response, OFF_POWER_LIMIT, OFF_CORRECTION_TIME));
        // Bytes 6..9 are read least significant first. For example, 10 27 00 00 gives 0x2710 =
        // 10000 ms.
        this.correctionTime = ByteUtility.fourBytesToIntByLSBFirst(Arrays.copyOfRange(response, OFF_CORRECTION_TIME, OFF_CORRECTION_TIME+4));
        // Bytes 12..13 hold the sampling period, which is shown in seconds.
        this.period = ByteUtility.twoBytesToInt(Arrays.copyOfRange(response, OFF_PERIODS, OFF_PERIODS+2));
    }

    public String toReadableString() {
        StringBuffer readableOut = new StringBuffer();
        readableOut
                .append("Exception actions     :" + getExceptionActionString(this.exceptionAction) + "\n");
        readableOut
                .append("Power limit requested :" + this.powerLimit + "W\n");
        readableOut
                .append("Correction time limit :" + this.correctionTime + "ms\n");
        readableOut
                .append("Management application statistics sampling period :" + this.period + "s\n");

        return readableOut.toString();
    }

    private String getExceptionActionString(int exceptionAction) {
        String exceptionActionStr = "Undefined";

        // Only 0, 1 and 0x11 (decimal 17) have names; any other value prints as Undefined.
        switch (exceptionAction) {
        case 0:
            exceptionActionStr = "No action";
            break;
        case 1:
            exceptionActionStr = "Hard Power Off system and log event to SEL";
            break;
        case 0x11:
            exceptionActionStr = "Log event to SEL";
            break;
        }
        return exceptionActionStr;
    }
}

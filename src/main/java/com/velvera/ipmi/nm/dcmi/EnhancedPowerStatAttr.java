/*
 * Parses an enhanced power statistics reply into version numbers and a list of period bytes, then
 * formats them as text. Each period byte packs a time unit in its top two bits and a duration in
 * its low six bits, which getTimeUnit and getTimeDuration decode.
 */
package com.velvera.ipmi.nm.dcmi;

import java.util.Arrays;

import com.velvera.ipmi.ByteUtility;

public class EnhancedPowerStatAttr {
    /**
     * Offsets start at 1, so byte 0 of the reply data is never read.
     */
    private static final int OFF_MAJOR_VER = 1;
    private static final int OFF_MINOR_VER = 2;
    private static final int OFF_PARAM_VER = 3;
    private static final int OFF_NUM_OF_SUPPORTED_PERIODS = 4;
    private static final int BIT_MASK_TIME_UNIT = 0xC0;
    private static final int BIT_OFF_TIME_UNIT = 6;
    private static final int BIT_MASK_TIME_DURATION = 0x3F;

    public final int majorVersion ;
    public final int minorVersion ;
    public final int parameterVersion ;
    public final int numOfsuuportedPeriods ;
    public final byte[] periods;

    /**
     * Parses the enhanced power statistics attributes from the raw response.
     *
     * @param rawData
     */
    public EnhancedPowerStatAttr(byte[] rawData) {
            // Bytes are sign-extended into int, so 0x80 reads as -128. The array needs at least
            // five bytes, or indexing offset 4 throws ArrayIndexOutOfBoundsException.
            this.majorVersion = rawData[OFF_MAJOR_VER];
            this.minorVersion = rawData[OFF_MINOR_VER];
            this.parameterVersion = rawData[OFF_PARAM_VER];
            this.numOfsuuportedPeriods = rawData[OFF_NUM_OF_SUPPORTED_PERIODS];

            // Periods are every byte after offset 4, not limited by the count read above. With
            // exactly five bytes the array is empty.
            this.periods = Arrays.copyOfRange(rawData, OFF_NUM_OF_SUPPORTED_PERIODS+1, rawData.length);
    }

    public String toReadableString() {
        StringBuffer readableOut = new StringBuffer();
        readableOut.append("Enhanced Power Statistics attributes\n");
        readableOut.append("DCMI Version      :" + this.majorVersion + "." + this.minorVersion + "\n");
        readableOut.append("Parameter Revision:" + this.parameterVersion + "\n");
        readableOut.append("The number of supported rolling average time periods:" + this.numOfsuuportedPeriods + "\n");

        readableOut.append("Rolling Average Time periods:\n");
        readableOut.append(getPeriodString());
        return readableOut.toString();
    }

    public String getPeriodString() {
        StringBuffer result = new StringBuffer();
        // Each line shows the raw byte as hex, then its duration and unit, so 0x85 gives "85 - 5
        // Hours".
        for (int i = 0; i < periods.length; i++) {
            result.append("\t"
                          + ByteUtility.byteToHex(periods[i])
                          + " - "
                          + getTimeDuration(periods[i])
                          + " "
                          + getTimeUnit(periods[i])
                          + "\n");
        }
        return result.toString();
    }

    public static String getTimeUnit (byte periodVal) {
            String timeUnit = "Undefined unit";
            // Masking before the shift drops sign extension. Example: 0x85 & 0xC0 = 0x80, and
            // shifting right by 6 gives 2, which is Hours.
            int tIdx = (periodVal & BIT_MASK_TIME_UNIT)>>BIT_OFF_TIME_UNIT;
            switch(tIdx) {
            case 0:
            	timeUnit = "Seconds";
            	break;
            case 1:
            	timeUnit = "Minutes";
            	break;
            case 2:
            	timeUnit = "Hours";
            	break;
            case 3:
            	timeUnit = "Days";
            	break;
            }
            return  timeUnit;
    }


    public static int getTimeDuration (byte periodVal) {
    	// Example: 0x85 & 0x3F = 5. The mask also clears sign bits, so the result is 0 to 63.
    	return periodVal & BIT_MASK_TIME_DURATION;
    }
}

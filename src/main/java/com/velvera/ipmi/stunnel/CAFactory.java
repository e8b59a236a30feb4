package com.velvera.ipmi.stunnel;

/**
 * Makes the CA mode object of a mode number (1, 2, 3; any other number is CAModeNone).
 */
public class CAFactory {

    public static CAModeInterface createCA(int mode) {
        switch (mode) {
            case 1:
                return new CAModeOne(mode);
            case 2:
                return new CAModeTwo(mode);
            case 3:
                return new CAModeThree(mode);
            default:
                return new CAModeNone(mode);
        }
    }
}

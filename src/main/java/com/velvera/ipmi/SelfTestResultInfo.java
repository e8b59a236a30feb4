/*
 * Decodes the two-byte reply of a controller self test into readable text. fromRaw stores the
 * result code and the detail byte. getResultInfo maps the code to one message, and
 * getDescriptionInfo adds one line for each set bit of the detail byte, whatever the result code.
 */
package com.velvera.ipmi;

/**
 * Self Test Result
 */
public class SelfTestResultInfo {

    private byte result;
    private byte description;

    public static SelfTestResultInfo fromRaw(byte[] _bs) {

        // Any length other than 2 returns null.
        if (_bs.length != 2) return null;

        SelfTestResultInfo info = new SelfTestResultInfo();
        info.result = _bs[0];
        info.description = _bs[1];

        return info;
    }

    /**
     * GET result information
     */
    public String getResultInfo() {
        String s = "";

        // Bytes are compared as signed values, so 0xFF needs the cast to match. Any code not
        // listed, such as 0x00 or 0x59, falls to the device-specific message.
        if (result == (byte) 0xFF) {
            s = "reserved";
        } else if (result == (byte) 0x55) {
            s = "No error. All Self Tests Passed.";
        } else if (result == (byte) 0x56) {
            s = "Self Test function not implemented in this controller";
        } else if (result == (byte) 0x57) {
            s = "Corrupted or inaccessible data or devices";
        } else if (result == (byte) 0x58) {
            s = "Fatal hardware error (system should consider BMC inoperative). This will indicate that the controller hardware (including associated devices such as sensor hardware or RAM) may need to be repaired or replaced.";
        } else {
            s = "Device-specific 'internal' failure. Refer to the particular device's specification for definition.";
        }

        return s;
    }

    /**
     * Get description information
     */
    public String getDescriptionInfo() {
        StringBuffer buffer = new StringBuffer();

        // Bits are tested from 0 to 7, and each set bit adds one line. Example: 0x09 gives the
        // operational-firmware line and the SDR Repository empty line, while 0 gives an empty
        // string.
        if ((description & 1) > 0) {
            buffer.append("controller operational firmware corrupted\n");
        }
        if ((description & 2) > 0) {
            buffer.append("controller update 'boot block' firmware corrupted\n");
        }
        if ((description & 4) > 0) {
            buffer.append("Internal Use Area of BMC FRU corrupted\n");
        }
        if ((description & 8) > 0) {
            buffer.append("SDR Repository empty\n");
        }
        if ((description & 16) > 0) {
            buffer.append("IPMB signal lines do not respond\n");
        }
        if ((description & 32) > 0) {
            buffer.append("Cannot access BMC FRU device\n");
        }
        if ((description & 64) > 0) {
            buffer.append("Cannot access SDR Repository\n");
        }
        // The byte is sign-extended to int, so 0x80 becomes -128, but masking with 128 still
        // leaves 128 and the test holds.
        if ((description & 128) > 0) {
            buffer.append("Cannot access SEL device\n");
        }

        return buffer.toString();
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public void setDescription(byte description) {
        this.description = description;
    }

    public byte getResult() {
        return result;
    }

    public byte getDescription() {
        return description;
    }
}

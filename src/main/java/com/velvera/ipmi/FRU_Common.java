/*
 * Builds the fixed 8-byte common header. Seven stored bytes come first, and the last byte is a
 * checksum that makes all eight sum to 0 modulo 256.
 */
package com.velvera.ipmi;

public class FRU_Common {

    byte formatVersion = 0x01;
    byte internalUseArea = (byte) 0x0;
    byte chassisInfoArea = (byte) 0x0;
    byte boardInfoArea = (byte) 0x0;
    byte productInfoArea = (byte) 0x0;
    byte multiRecordArea = (byte) 0x0;
    byte pad = (byte) 0;
    byte checkSum;

    public byte[] toRaw() {
        byte[] raw = new byte[8];
        raw[0] = formatVersion;
        raw[1] = internalUseArea;
        raw[2] = chassisInfoArea;
        raw[3] = boardInfoArea;
        raw[4] = productInfoArea;
        raw[5] = multiRecordArea;
        raw[6] = pad;

        int sum = 0;
        // The sum runs over signed bytes in an int. Only its low 8 bits matter after the byte cast
        // below.
        for (int i = 0; i < 7; i++) {
            sum += raw[i];
        }

        raw[7] = checkSum = (byte) ((0xFF - sum) + 1);

        return raw;
    }

}

/*
 * Builds an internal use area: a version byte followed by useData, sized so that the default
 * output is exactly 8 bytes.
 */
package com.velvera.ipmi;

public class FRU_Internal {

    public static int fixedInternalAreaSize = 8;
    public byte formatVersion = 0x01;
    public byte[] useData = new byte[0];

    public FRU_Internal() {
        // The array gets 7 bytes so that, together with the version byte, toRaw returns
        // fixedInternalAreaSize bytes.
        useData = new byte[fixedInternalAreaSize - 1];
    }

    public byte[] toRaw() {
        byte[] raw = new byte[1 + useData.length];
        raw[0] = formatVersion;
        System.arraycopy(useData, 0, raw, 1, useData.length);
        return raw;
    }

    public void testData() {
        // This fills bytes 0 to 6 with their own index. It assumes useData still has at least 7
        // entries, as the constructor sets up.
        for (byte i = 0; i < fixedInternalAreaSize - 1; i++) {
            useData[i] = i;
        }
    }

}

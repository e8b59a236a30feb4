/*
 * Public arrays of four long and four int entries plus an int field, read and written directly.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeColorCache {
    public long[] Color = new long[4];
    public int[] Index = new int[4];
    public int BitMapBits;
}

/*
 * Plain public fields with no behavior; callers fill and read them directly.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeUpdateBlock {
    public int type;
    public float x;
    public float y;
    public int w;
    public int h;
    public int[] rgb;
    public byte[] cursorRgb;
}

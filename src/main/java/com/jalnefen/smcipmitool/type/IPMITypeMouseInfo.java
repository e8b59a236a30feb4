/*
 * Plain int fields, mask, x, y and wheel, set and read directly, with no methods.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeMouseInfo {
    public int mask;
    public int x;
    public int y;
    public int wheel;
}

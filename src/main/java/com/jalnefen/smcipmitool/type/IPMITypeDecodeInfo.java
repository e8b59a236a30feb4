/*
 * Mutable set of int fields that callers read and write directly.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeDecodeInfo {
    public int x;
    public int y;
    public int w;
    public int h;

    public int level;
    public int mode;

    /**
     * Copies only the x, y, w and h fields from the other object; level and mode keep their
     * current values.
     */
    public void setDecodeInfo(IPMITypeDecodeInfo decodeInfo) {
        this.x = decodeInfo.x;
        this.y = decodeInfo.y;
        this.w = decodeInfo.w;
        this.h = decodeInfo.h;
    }

    /**
     * Returns this same instance, so any change made through the result alters this object.
     */
    public IPMITypeDecodeInfo getDecodeInfo() {
        return this;
    }
}

/*
 * Plain holder of short and int fields that callers read and write directly; it has no methods.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeAstDecodeInfo {
    public short x;
    public short y;
    public short w;
    public short h;
    public int y_sel;
    public int uv_sel;
    public int dataLen;
    public int mode;
    public int id;
}

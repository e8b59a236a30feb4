/*
 * Plain int fields that callers set and read directly.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeKeyInfo {
    public int scankey;
    public int vkey;
    public int down;
    public int extended;
    public int CapsLock;
    public int NumbLock;
    public int ScrollLock;
}

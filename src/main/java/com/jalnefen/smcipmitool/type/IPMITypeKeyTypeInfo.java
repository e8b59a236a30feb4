/*
 * Holds the lang and crypt ints and the vaild flag.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeKeyTypeInfo {
    public int lang;
    public int crypt;
    public boolean vaild;
}

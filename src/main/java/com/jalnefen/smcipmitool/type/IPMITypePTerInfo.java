/*
 * Three public fields, read and written directly, with no accessors.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypePTerInfo{
    public boolean vaild;
    public int mode;
    public int crypt;
}

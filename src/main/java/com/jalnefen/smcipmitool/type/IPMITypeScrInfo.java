/*
 * Public level and mode, which the constructor starts at 0 and 422.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeScrInfo{
    public int level;
    public int mode;
    public IPMITypeScrInfo(){
        level = 0;
        mode = 422;
    }
}

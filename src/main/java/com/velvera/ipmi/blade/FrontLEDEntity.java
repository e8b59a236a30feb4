package com.velvera.ipmi.blade;

/**
 * Front panel LED state of the chassis, the 2-byte reply of system info type 0x07.
 */
public class FrontLEDEntity {

    private byte[] raw;

    public boolean fromRaw(byte[] raw) {
        if (raw.length != BladeSystemEntity.FRONT_PANEL_LED_DATA_SIZE) {
            return false;
        }
        this.raw = raw;
        return true;
    }
}

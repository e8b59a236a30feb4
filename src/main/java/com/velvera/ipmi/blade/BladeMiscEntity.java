package com.velvera.ipmi.blade;

/**
 * One blade's record of the blade misc reply (system info type 0x09). The record starts with the
 * length of the blade name, followed by the name bytes padded with zeros, as the blade name reply
 * of the CMM.
 */
public class BladeMiscEntity {

    private boolean isAvailable = false;
    private String bladeName = "";

    /**
     * Returns false and leaves the entity unavailable when the record is empty or shorter than its
     * name length says.
     */
    public boolean fromRaw(byte[] raw) {
        isAvailable = false;
        if (raw == null || raw.length == 0) {
            return false;
        }
        int len = raw[0] & 0xFF;
        if (len > raw.length - 1) {
            return false;
        }
        bladeName = new String(raw, 1, len).trim();
        isAvailable = true;
        return true;
    }

    public boolean isIsAvailable() {
        return isAvailable;
    }

    public String getBladeName() {
        return bladeName;
    }
}

package com.jalnefen.smcipmitool.type;

/**
 * Interface for list item types.
 * 
 */
public interface IPMITypeIpmDeviceItem {
    /**
     * Is this item a section header or an entry?
     * 
     * @return true if this item is a section header, false if it's an entry.
     */
    public boolean isSection();
}

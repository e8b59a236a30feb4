package com.jalnefen.smcipmitool.type;

/**
 * Entry Item Type.
 * 
 * @param <T> type of the title
 */
public class IPMITypeIpmDeviceEntryItem<T> implements IPMITypeIpmDeviceItem {
    public final T title;

    public IPMITypeIpmDeviceEntryItem(T title) {
        this.title = title;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}

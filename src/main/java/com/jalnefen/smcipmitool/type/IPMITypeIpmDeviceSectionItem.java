package com.jalnefen.smcipmitool.type;

/**
 * Section Item Type.
 * 
 * @param <T> type of the title
 */
public class IPMITypeIpmDeviceSectionItem<T> implements IPMITypeIpmDeviceItem {
    private final T title;

    public IPMITypeIpmDeviceSectionItem(T title) {
        this.title = title;
    }

    /**
     * The title is fixed at construction and cannot be replaced.
     */
    public T getTitle() {
        return this.title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}

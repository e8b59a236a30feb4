package com.velvera.ipmi.microblade;

/**
 * Base of the records a MicroCMM returns for one module (node, switch, power supply, CMM, sensor).
 * It keeps the raw reply and the module's index; subclasses decode their own fields.
 */
public abstract class AbstractModuleInfo {

    protected byte[] raw;
    private int index;

    /**
     * Keeps the reply as given. Subclasses call this first and then decode their fields.
     */
    public void fromRaw(byte[] raw) {
        this.raw = raw;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

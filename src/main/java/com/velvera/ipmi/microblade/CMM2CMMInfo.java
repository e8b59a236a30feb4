package com.velvera.ipmi.microblade;

/**
 * What the connected MicroCMM knows of the two CMMs: byte 0 is 1 when it is the master, byte 1 is
 * 1 when the other CMM is present and byte 2 is 1 when the other CMM answers.
 */
public class CMM2CMMInfo extends AbstractModuleInfo {

    public byte master;
    public byte otherCMMPresent;
    public byte otherCMMAlive;

    @Override
    public void fromRaw(byte[] raw) {
        super.fromRaw(raw);
        master = raw[0];
        otherCMMPresent = raw.length > 1 ? raw[1] : 0;
        otherCMMAlive = raw.length > 2 ? raw[2] : 0;
    }

    public boolean isMaster() {
        return master == 1;
    }

    public boolean isOtherCMMPresent() {
        return otherCMMPresent == 1;
    }

    public boolean isOtherCMMAlive() {
        return otherCMMAlive == 1;
    }
}

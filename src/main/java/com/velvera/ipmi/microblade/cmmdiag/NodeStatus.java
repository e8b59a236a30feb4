package com.velvera.ipmi.microblade.cmmdiag;

/**
 * A node's status as CMM diagnostics reads it (object 0x29, the layout of NodeStatusInfo): the
 * first byte carries the present and initialized bits, the flag byte is nonzero while the node is
 * still initializing.
 */
public class NodeStatus {

    private int first;
    private int flag;

    public void fromRaw(byte[] raw) {
        first = raw.length > 0 ? raw[0] : 0;
        flag = raw.length > 1 ? raw[1] : 0;
    }

    public int getFirst() {
        return first;
    }

    public int getFlag() {
        return flag;
    }
}

package com.velvera.ipmi.microblade;

/**
 * One node's status as the MicroCMM reports it (object 0x29). Byte 0 holds bit 0 present and bit
 * 1 initialized (the node's BMC has come up and the CMM reads it); byte 1 is nonzero while the
 * node is still initializing.
 */
public class NodeStatusInfo extends AbstractModuleInfo {

    public byte status;
    public byte initializing;

    @Override
    public void fromRaw(byte[] raw) {
        super.fromRaw(raw);
        status = raw.length > 0 ? raw[0] : 0;
        initializing = raw.length > 1 ? raw[1] : 0;
    }

    public boolean isPresent() {
        return (status & 0x01) == 0x01;
    }

    public boolean initialized() {
        return (status & 0x02) == 0x02;
    }

    public String toFormatedHeader() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(" %-6s | %-7s | %-11s\n", "Node", "Present", "Initialized"));
        sb.append(String.format(" %-6s | %-7s | %-11s\n", "----", "-------", "-----------"));
        return sb.toString();
    }

    /**
     * An absent node gives an empty string, so no row appears for it.
     */
    public String toFormatedString() {
        if (!isPresent()) {
            return "";
        }
        return String.format(" %-6s | %-7s | %-11s\n", "Node " + (getIndex() + 1), "Yes",
                initialized() ? "Yes" : (initializing != 0 ? "Initializing" : "No"));
    }
}

package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * One blade slot of a MicroBlade chassis as the MicroCMM reports it (object 0x26): byte 0 is 1
 * when a blade is present, the low three bits of byte 1 count its nodes, and one
 * NodeRemoteInfo record per node (up to four) follows from byte 2.
 */
public class BladeRemoteInfo extends AbstractModuleInfo {

    public byte present;
    public int nodeCount;
    private NodeRemoteInfo[] nodeRemoteInfos = new NodeRemoteInfo[0];

    @Override
    public void fromRaw(byte[] raw) {
        super.fromRaw(raw);
        present = raw[0];
        // Only the node records the reply really holds are counted, so nodeCount never points
        // past them.
        int records = raw.length > 2 ? (raw.length - 2) / NodeRemoteInfo.RECORD_LENGTH : 0;
        nodeCount = raw.length > 1 ? Math.min(raw[1] & 7, records) : 0;
        nodeRemoteInfos = new NodeRemoteInfo[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            nodeRemoteInfos[i] = new NodeRemoteInfo();
            nodeRemoteInfos[i].setIndex(i + 1);
            nodeRemoteInfos[i].fromRaw(ByteUtility.getBytes(raw, 2 + i * NodeRemoteInfo.RECORD_LENGTH,
                    NodeRemoteInfo.RECORD_LENGTH));
        }
    }

    public boolean isPresent() {
        return present == 1;
    }

    /**
     * nodeIndex is 0-based and must be below nodeCount.
     */
    public NodeRemoteInfo getNodeRemoteInfo(int nodeIndex) {
        return nodeRemoteInfos[nodeIndex];
    }

    public String toFormatedHeader() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(" %-5s | %-5s\n", "Blade", "Nodes"));
        sb.append(String.format(" %-5s | %-5s\n", "-----", "-----"));
        return sb.toString();
    }

    /**
     * An absent blade gives an empty string, so no row appears for it.
     */
    public String toFormatedString() {
        if (!isPresent()) {
            return "";
        }
        return String.format(" %-5s | %-5s\n", NodeSensorInfo.getBladeIndex(getIndex() - 1), nodeCount);
    }
}

package com.velvera.ipmi;

import com.velvera.ipmi.text.MOut;

import java.util.Arrays;

/**
 * Reads up to 255 bytes of the SMBIOS MDR region with command 0x22, at a two-byte offset
 * (low byte first).
 */
public class MDRRegionReadCommand extends IPMICommand {

    byte completionCode;
    int readLength;
    int updateCount;
    byte[] dataByte = new byte[0];

    final byte intelRSDSpec = 0x04;
    final byte smbiosRegion = 0x01;

    boolean isRead;

    public MDRRegionReadCommand(IPMIInterface i) {
        super(i);
        isRead = false;
    }

    /** The bytes read; empty when the read failed. */
    public byte[] getDataByte() {
        return dataByte;
    }

    /**
     * @param length bytes to read, its low 8 bits are sent (-1 asks for 255)
     * @param offset two bytes, low byte first
     */
    public MDRRegionReadCommand getMDRRegionRead(int length, byte[] offset) {
        IPMIMessage m = new IPMIMessage();
        byte[] d = {intelRSDSpec, smbiosRegion, (byte) length, offset[0], offset[1]};
        m.setCommandAndData((byte) 0xB0, (byte) 0x22, d);
        IPMIMessage c = this.getIPMIInterface().send(m);

        MDRRegionReadCommand cmd = new MDRRegionReadCommand(this.getIPMIInterface());

        if (c != null) {
            cmd.completionCode = c.completionCode;

            switch (cmd.completionCode) {
                case (byte) 0xC9:
                    MOut.G().print("Invalid Region Specified (0xC9)");
                    break;
                case (byte) 0xC7:
                    MOut.G().print("Requested data extends beyond length of region (0xC7)");
                    break;
                case (byte) 0x81:
                    MOut.G().print("Region is in use by another user (0x81)");
                    break;
                case 0:
                    // data[0] echoes the defining body, then read length, update count and data
                    if (c.data != null && c.data.length >= 3) {
                        cmd.readLength = c.data[1] & 0xFF;
                        cmd.updateCount = c.data[2] & 0xFF;
                        cmd.dataByte = Arrays.copyOfRange(c.data, 3, c.data.length);
                        cmd.isRead = true;
                    }
                    break;
            }
        }
        return cmd;
    }

    @Override
    public String toFormatedHeader() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(" %-20s | %20s \n", "Item", "Value"));
        sb.append(String.format(" %-20s | %20s \n", "----", "-----"));
        return sb.toString();
    }

    @Override
    public String toFormatedString() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(" %-20s | %20s \n", "Read Length", isRead ? readLength : "N/A"));
        sb.append(String.format(" %-20s | %20s \n", "Update Count", isRead ? updateCount : "N/A"));
        sb.append(String.format(" %-20s | %s \n", "Data", isRead ? ByteUtility.bytesToHex(dataByte) : "N/A"));
        return sb.toString();
    }
}

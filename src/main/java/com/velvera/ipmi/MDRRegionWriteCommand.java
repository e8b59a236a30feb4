/*
 * Writes bytes into the iSCSI MDR region (command bytes 0xB0, 0x23) while holding a session lock,
 * and decodes the region state sent back. setMDRRegionWrite builds the payload and prints a
 * message for known error completion codes. It then fills a new instance whose is* flags mark
 * which reply fields were read, and the String getters and toFormatedString turn those fields into
 * a table. main walks the whole sequence over one session: status, lock, write, read, update with
 * the same lock, and read again.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;
import com.velvera.ipmi.text.MOut;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class MDRRegionWriteCommand extends IPMICommand {

    byte completionCode;
    byte dataRegion;
    byte validData;
    byte lockStatus;
    byte[] maxRegionLength;
    byte[] sizeRegionUsed;

    final byte intelRSDSpec = 0x04;
    final byte smbiosRegion = 0x01;
    final byte iSCSIRegion = 0x04;

    /**
     * Flags start false, so any field not decoded from a successful reply prints as "N/A".
     */
    boolean isDataRegion;
    boolean isValidData;
    boolean isLockStatus;
    boolean isMaxRegionLength;
    boolean isSizeRegionUsed;

    public MDRRegionWriteCommand(IPMIInterface i) {
        super(i);
        isDataRegion = false;
        isValidData = false;
        isLockStatus = false;
        isMaxRegionLength = false;
        isSizeRegionUsed = false;
    }

    /**
     * Uses the same codes as the status command's region ID: 1 and 4 are named, and all others
     * read "Reserved".
     */
    public String getDataRegion() {
        String name = "Reserved";
        switch (dataRegion) {
            case smbiosRegion:
                name = "SMBIOS";
                break;
            case iSCSIRegion:
                name = "iSCSI Boot Options";
                break;
        }

        return name;
    }

    /**
     * Unlike the status command, a value other than 0 or 1 reads as "Reserved" instead of invalid.
     */
    public String getValidData() {
        String name = "Reserved";
        switch (validData) {
            case 0:
                name = "Invalid";
                break;
            case 1:
                name = "Valid";
                break;
        }

        return name;
    }

    /**
     * Codes 0 to 2 are named; anything else reads "Reserved".
     */
    public String getLockStatus() {
        String name = "Reserved";
        switch (lockStatus) {
            case 0:
                name = "Unlocked";
                break;
            case 1:
                name = "Strict Lock";
                break;
            case 2:
                name = "Pre-emptible Lock";
        }

        return name;
    }

    /**
     * Returns the stored array itself, so a caller's edits change what toFormatedString prints;
     * the field is null until a successful reply.
     */
    public byte[] getMaxRegionLength() {
        return maxRegionLength;
    }

    public byte[] getSizeRegionUsed() {
        return sizeRegionUsed;
    }

    /**
     * The payload is the 4-byte header, then regionLength, then data: with offset 0x0A, a 2-byte
     * length and the 7 bytes of "Velvera", 13 bytes go out. ArrayUtils.addAll treats a null array
     * as empty, so a null length or null data simply drops out of the payload.
     */
    public MDRRegionWriteCommand setMDRRegionWrite(byte sessionLock, byte offset, byte[] regionLength, byte[] data) {
        IPMIMessage m = new IPMIMessage();
        byte[] tmp = {intelRSDSpec, sessionLock, iSCSIRegion, offset};
        byte[] tmp2 = ArrayUtils.addAll(tmp, regionLength);
        byte[] tmp3 = ArrayUtils.addAll(tmp2, data);

        m.setCommandAndData((byte) 0xB0, (byte) 0x23, tmp3);
        IPMIMessage c = this.getIPMIInterface().send(m);

        MDRRegionWriteCommand cmd = new MDRRegionWriteCommand(this.getIPMIInterface());

        if (c != null) {
            cmd.completionCode = c.completionCode;

            // Only the listed codes get a message; any other nonzero code returns an instance with
            // every flag false and nothing printed.
            switch (cmd.completionCode) {
                case (byte) 0xC9:
                    MOut.G().print("Invalid Region Specified (0xC9)");
                    break;
                case (byte) 0xC7:
                    MOut.G().print("Requested data extends beyond length of region (0xC7)");
                    break;
                case (byte) 0xD5:
                    MOut.G().print("Data region not locked (0xD5)");
                    break;
                case (byte) 0x81:
                    MOut.G().print("Region is in use by another user (0x81)");
                    break;
                case 0:
                    try {
                        // As in the status command, data[0] is skipped and each field is read in
                        // its own try, so a short reply keeps the fields it does reach.
                        cmd.dataRegion = (byte) c.data[1];
                        cmd.isDataRegion = true;
                    } catch (Exception ex) {
                        cmd.isDataRegion = false;
                    }

                    try {
                        cmd.validData = (byte) c.data[2];
                        cmd.isValidData = true;
                    } catch (Exception ex) {
                        cmd.isValidData = false;
                    }

                    try {
                        cmd.lockStatus = (byte) c.data[3];
                        cmd.isLockStatus = true;
                    } catch (Exception ex) {
                        cmd.isLockStatus = false;
                    }

                    try {
                        // Arrays.copyOfRange throws only when the start index passes the array
                        // end, and it pads with zeros beyond the end. A 5-byte reply therefore
                        // gives {data[4], 0} and a 4-byte reply gives {0, 0}, both with the flag
                        // set.
                        cmd.maxRegionLength = Arrays.copyOfRange(c.data, 4, 6);
                        cmd.isMaxRegionLength = true;
                    } catch (Exception ex) {
                        cmd.isMaxRegionLength = false;
                    }

                    try {
                        cmd.sizeRegionUsed = Arrays.copyOfRange(c.data, 6, 8);
                        cmd.isSizeRegionUsed = true;
                    } catch (Exception ex) {
                        cmd.isSizeRegionUsed = false;
                    }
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

        sb.append(String.format(" %-20s | %20s \n", "Data Region", isDataRegion ? this.getDataRegion() : "N/A"));
        sb.append(String.format(" %-20s | %20s \n", "Valid Data", isValidData ? this.getValidData() : "N/A"));
        sb.append(String.format(" %-20s | %20s \n", "Lock Status", isLockStatus ? this.getLockStatus() : "N/A"));
        // The two length bytes go through ByteUtility.twoBytesToInt, not the twoBytesToIntLSB
        // helper that the status command uses.
        sb.append(String.format(" %-20s | %20s \n", "Max Region Length", isMaxRegionLength ? ByteUtility.twoBytesToInt(this.getMaxRegionLength()) : "N/A"));
        sb.append(String.format(" %-20s | %20s \n", "Size Region Used", isSizeRegionUsed ? ByteUtility.twoBytesToInt(this.getSizeRegionUsed()) : "N/A"));

        return sb.toString();
    }

    /**
     * Demo in which regionLength {0, 0} and the bytes of "Velvera" are written at offset 0x0A, and
     * the same offset and length are used to read them back.
     */
    public static void main(String[] args) {
        byte[] regionLength = {0x00, 0x00};
        byte[] data = "Velvera".getBytes();

        IPMIInterfaceConfig config = new IPMIInterfaceConfig();

        config.setIp("2.2.2.2");
        config.setUserName(StunnelUtility.testADMIN());
        config.setPassword(StunnelUtility.testADMIN());
        config.setPrivilege((byte) 0x04); // "3:USER,4:ADM
        ISessionController sc = IPMIVersion.getSessionController(config);
        IPMINetworkInterface inet = sc.startup(config);

        MDRRegionStatusCommand mdrsCC = new MDRRegionStatusCommand(inet);
        MDRRegionStatusCommand mdrs = mdrsCC.getMDRRegionStatus();
        MOut.G().println("\n ========== MDR Region Status ==========");
        MOut.G().print(mdrs.toFormatedHeader());
        MOut.G().print(mdrs.toFormatedString());
        MOut.G().println();

        MDRRegionLockCommand mdrlcc = new MDRRegionLockCommand(inet);
        MDRRegionLockCommand mdrlc = mdrlcc.getMDRRegionLock();
        MOut.G().println(" ========== MDR Region Lock ==========");
        MOut.G().print(mdrlc.toFormatedHeader());
        MOut.G().print(mdrlc.toFormatedString());
        MOut.G().println();

        MDRRegionWriteCommand mdrwcc = new MDRRegionWriteCommand(inet);
        // The session lock from the lock step is passed to both write and update, so the lock must
        // be taken before either of those steps.
        MDRRegionWriteCommand mdrwc = mdrwcc.setMDRRegionWrite(mdrlc.getSessionLock(), (byte) 0x0A, regionLength, data);
        MOut.G().println(" ========== MDR Region Write ==========");
        MOut.G().print(mdrwc.toFormatedHeader());
        MOut.G().print(mdrwc.toFormatedString());
        MOut.G().println();

        MDRRegionReadCommand mdrrcc = new MDRRegionReadCommand(inet);
        MDRRegionReadCommand mdrrc = mdrrcc.getMDRRegionRead((byte) 0x0A, regionLength);
        MOut.G().println(" ========== MDR Region Read ==========");      
        MOut.G().print(mdrrc.toFormatedHeader());    
        MOut.G().print(mdrrc.toFormatedString());
        MOut.G().println();

        MDRRegionUpdateCommand mdrucc = new MDRRegionUpdateCommand(inet);
        MDRRegionUpdateCommand mdruc = mdrucc.setMDRRegionUpdate(mdrlc.getSessionLock());
        MOut.G().println(" ========== MDR Region Update ==========");
        MOut.G().print(mdruc.toFormatedHeader());
        MOut.G().print(mdruc.toFormatedString());
        MOut.G().println();

        // Reads again after the update, reusing the earlier read result, which carries the same
        // interface, to issue the new request.
        mdrrc = mdrrc.getMDRRegionRead((byte) 0x0A, regionLength);
        MOut.G().println("========== MDR Region Read ==========");
        MOut.G().print(mdrrc.toFormatedHeader());
        MOut.G().print(mdrrc.toFormatedString());

    }
}

/*
 * Requests the status of the SMBIOS MDR region (command bytes 0xB0, 0x20) through the IPMI
 * interface and decodes the reply. getMDRRegionStatus sends the request and fills a brand-new
 * instance, setting each is* flag only when its reply byte could be read. toFormatedString then
 * prints "N/A" for each field whose flag stayed false, while the String getters turn the raw
 * region, validation and lock codes into text. Print the object that getMDRRegionStatus returns,
 * since the instance that issued the request keeps its defaults.
 */
package com.velvera.ipmi;

public class MDRRegionStatusCommand extends IPMICommand {

    byte completionCode;
    byte dataValidation;

    int dataRegionID;
    int lockStatus;
    int mdrVersion;
    int maxRegionSize;
    int regionChecksum;
    int updateCount;
    int usedRegionSize;

    /**
     * These final fields are constant expressions, which lets them act as case labels in
     * getDataRegionID; the first two form the request payload.
     */
    final byte intelRSDSpec = 0x04;
    final byte smbiosRegion = 0x01;
    final byte iSCSIRegion = 0x04;

    /**
     * Flags mark which reply bytes were present; they start false so a missing or failed reply
     * shows as "N/A" instead of a zero.
     */
    boolean isDataRegionID;
    boolean isDataValidation;
    boolean isLockStatus;
    boolean isMaxRegionSize;
    boolean isMDRVersion;
    boolean isRegionChecksum;
    boolean isUpdateCount;
    boolean isUsedRegionSize;

    public MDRRegionStatusCommand(IPMIInterface i) {
        super(i);
        isMDRVersion = false;
        isDataRegionID = false;
        isDataValidation = false;
        isUpdateCount = false;
        isLockStatus = false;
        isMaxRegionSize = false;
        isUsedRegionSize = false;
        isRegionChecksum = false;
    }

    public byte getCompletionCode() {
        return completionCode;
    }

    public byte getValid() {
        return dataValidation;
    }

    public int getMDRVersion() {
        return mdrVersion;
    }

    /**
     * Only 1 and 4 have names; any other value, for example 2, reads as "Reserved".
     */
    public String getDataRegionID() {
        String name = "Reserved";
        switch (dataRegionID) {
            case smbiosRegion:
                name = "SMBIOS table";
                break;
            case iSCSIRegion:
                name = "iSCSI Boot Options";
                break;
        }

        return name;
    }

    /**
     * Only 1 reads as valid; 0 and every other value give "Invalid data".
     */
    public String getDataValidation() {
        String name = "Invalid data";
        switch (dataValidation) {
            case 1:
                name = "Valid data";
                break;
        }

        return name;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    /**
     * Codes 0 to 2 are named; 3 or more, or a negative code, gives "Reserved".
     */
    public String getLockStatus() {
        String name = "Reserved";
        switch (lockStatus) {
            case 0:
                name = "Unlocked";
                break;
            case 1:
                name = "Strict lock";
                break;
            case 2:
                name = "Preemptable Lock";
                break;
        }

        return name;
    }

    public int getMaxRegionSize() {
        return maxRegionSize;
    }

    public int getUsedRegionSize() {
        return usedRegionSize;
    }

    public int getRegionChecksum() {
        return regionChecksum;
    }

    /**
     * Always returns a new instance; when send returns null or the completion code is nonzero,
     * every flag stays false and the table is all "N/A".
     */
    public MDRRegionStatusCommand getMDRRegionStatus() {
        IPMIMessage m = new IPMIMessage();
        byte[] d = {intelRSDSpec, smbiosRegion};
        m.setCommandAndData((byte) 0xB0, (byte) 0x20, d);
        IPMIMessage c = this.getIPMIInterface().send(m);

        MDRRegionStatusCommand cmd = new MDRRegionStatusCommand(this.getIPMIInterface());

        if (c != null) {
            cmd.completionCode = c.completionCode;

            if (cmd.completionCode == 0) {
                try {
                    // Decoding starts at data[1], and data[0] is not read. Each field has its own
                    // try, so a 6-byte reply still fills version through lock status while the
                    // later fields stay unset. The byte-to-int cast sign-extends, so a raw 0x80
                    // becomes -128.
                    cmd.mdrVersion = (int) c.data[1];
                    cmd.isMDRVersion = true;
                } catch (Exception ex) {
                }

                try {
                    cmd.dataRegionID = (int) c.data[2];
                    cmd.isDataRegionID = true;
                } catch (Exception ex) {
                }

                try {
                    cmd.dataValidation = (byte) c.data[3];
                    cmd.isDataValidation = true;
                } catch (Exception ex) {
                }

                try {
                    cmd.updateCount = (int) c.data[4];
                    cmd.isUpdateCount = true;
                } catch (Exception ex) {
                }

                try {
                    cmd.lockStatus = (int) c.data[5];
                    cmd.isLockStatus = true;
                } catch (Exception ex) {
                }

                try {
                    // Bytes 6 and 7 are joined by ByteUtility.twoBytesToIntLSB; if either index is
                    // past the end, the whole field stays unset.
                    cmd.maxRegionSize = (int) ByteUtility.twoBytesToIntLSB(new byte[]{c.data[6], c.data[7]});
                    cmd.isMaxRegionSize = true;
                } catch (Exception ex) {
                }

                try {
                    cmd.usedRegionSize = (int) ByteUtility.twoBytesToIntLSB(new byte[]{c.data[8], c.data[9]});
                    cmd.isUsedRegionSize = true;
                } catch (Exception ex) {
                }

                try {
                    cmd.regionChecksum = (int) c.data[10];
                    cmd.isRegionChecksum = true;
                } catch (Exception ex) {
                }
            }
        }

        return cmd;
    }

    @Override
    public String toFormatedHeader() {
        StringBuffer sb = new StringBuffer();
        // Both rows use the same 24-character columns as toFormatedString, so the header lines up
        // with the data rows.
        sb.append(String.format(" %-24s | %24s \n", "Item", "Value"));
        sb.append(String.format(" %-24s | %24s \n", "----", "-----"));

        return sb.toString();
    }

    @Override
    public String toFormatedString() {
        StringBuffer sb = new StringBuffer();

        // The ternary mixes numbers and Strings, so values are boxed and printed through %s,
        // right-aligned in 24 characters.
        sb.append(String.format(" %-24s | %24s \n", "MDR Version", isMDRVersion ? this.getMDRVersion() : "N/A"));
        sb.append(String.format(" %-24s | %24s \n", "Data Region ID", isDataRegionID ? this.getDataRegionID() : "N/A"));
        sb.append(String.format(" %-24s | %24s \n", "Data Validation", isDataValidation ? this.getDataValidation() : "N/A"));
        sb.append(String.format(" %-24s | %24s \n", "Update Count", isUpdateCount ? this.getUpdateCount() : "N/A"));
        sb.append(String.format(" %-24s | %24s \n", "Lock Status", isLockStatus ? this.getLockStatus() : "N/A"));
        sb.append(String.format(" %-24s | %24s \n", "Max Region Size", isMaxRegionSize ? this.getMaxRegionSize() : "N/A"));
        sb.append(String.format(" %-24s | %24s \n", "Used Region Size", isUsedRegionSize ? this.getUsedRegionSize() : "N/A"));
        sb.append(String.format(" %-24s | %24s \n", "Region Checksum", isRegionChecksum ? this.getRegionChecksum() : "N/A"));

        return sb.toString();
    }
}

/*
 * Asks for an update of the iSCSI MDR region (command bytes 0xB0, 0x21) under a session lock
 * obtained earlier. Known error completion codes are reported through MOut, and on success the
 * first reply byte is kept. As main shows, callers first take a lock with MDRRegionLockCommand and
 * pass its session lock in.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;
import com.velvera.ipmi.text.MOut;

public class MDRRegionUpdateCommand extends IPMICommand {

    byte completionCode;
    byte result;

    final byte intelRSDSpec = 0x04;
    final byte smbiosRegion = 0x01;
    final byte iSCSIRegion = 0x04;

    boolean isResult;

    public MDRRegionUpdateCommand(IPMIInterface i) {
        super(i);
    }

    public byte getResult() {
        return result;
    }

    /**
     * Returns a new instance whether or not the update worked. The three named error codes are
     * only printed, and any other nonzero code leaves isResult false with no message.
     */
    public MDRRegionUpdateCommand setMDRRegionUpdate(byte sessionLock) {
        IPMIMessage m = new IPMIMessage();
        byte[] d = {intelRSDSpec, sessionLock, iSCSIRegion};
        m.setCommandAndData((byte) 0xB0, (byte) 0x21, d);
        IPMIMessage c = this.getIPMIInterface().send(m);

        MDRRegionUpdateCommand cmd = new MDRRegionUpdateCommand(this.getIPMIInterface());

        if (c != null) {
            cmd.completionCode = c.completionCode;

            switch (cmd.completionCode) {
                case (byte) 0xC9:
                    MOut.G().print("Invalid Region Specified (0xC9)");
                    break;
                case (byte) 0xD5:
                    MOut.G().print("Region is not locked (0xD5)");
                    break;
                case (byte) 0x81:
                    MOut.G().print("Region is in use by another user (0x81)");
                    break;
                case 0:
                    try {
                        // Unlike the status and write commands, the result is read from data[0];
                        // an empty or null data array is caught and leaves isResult false.
                        cmd.result = (byte) c.data[0];
                        cmd.isResult = true;
                    } catch (Exception ex) {
                        cmd.isResult = false;
                    }
                    break; //normal
            }
        }
        return cmd;
    }

    @Override
    public String toFormatedHeader() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(" %-20s | %21s \n", "Item", "Value"));
        sb.append(String.format(" %-20s | %21s \n", "----", "-----"));

        return sb.toString();
    }

    @Override
    public String toFormatedString() {
        StringBuffer sb = new StringBuffer();

        // isResult is only set after completion code 0, so this row can only ever show the zero
        // code.
        sb.append(String.format(" %-20s | %21s \n", "Result", isResult ? "Normal (0x" + ByteUtility.byteToHex(completionCode) + ")" : "N/A"));
        sb.append(String.format(" %-20s | %21s \n", "Type", isResult ? "Intel RSD Spec (0x" + ByteUtility.byteToHex((byte) this.getResult()) + ")" : "N/A"));

        return sb.toString();
    }

    /**
     * Demo against a fixed address that opens an admin session, takes the region lock, updates
     * with that lock and prints the outcome.
     */
    public static void main(String[] args) {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();

        config.setIp("2.2.2.2");
        config.setUserName(StunnelUtility.testADMIN());
        config.setPassword(StunnelUtility.testADMIN());
        config.setPrivilege((byte) 0x04); // "3:USER,4:ADM
        ISessionController sc = IPMIVersion.getSessionController(config);
        IPMINetworkInterface inet = sc.startup(config);
        MDRRegionLockCommand mdrlcc = new MDRRegionLockCommand(inet);
        MDRRegionLockCommand mdrlc = mdrlcc.getMDRRegionLock();
        MDRRegionUpdateCommand mdrucc = new MDRRegionUpdateCommand(inet);
        MDRRegionUpdateCommand mdruc = mdrucc.setMDRRegionUpdate(mdrlc.getSessionLock());

        MOut.G().print(mdruc.toFormatedHeader());
        MOut.G().print(mdruc.toFormatedString());
    }
}

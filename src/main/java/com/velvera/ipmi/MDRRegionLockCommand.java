/*
 * Sends the region lock request through the held interface and returns a new command object
 * holding the reply's completion code and, on success, the lock handle. Completion codes C9h and
 * 81h print a message through MOut. Any other failure code, or a missing reply, leaves the handle
 * unset, and toFormatedString then shows N/A.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.text.MOut;

/**
 * Locks the iSCSI MDR region with command 0x24 (strict lock, no timeout); the session lock
 * handle in the reply is what the write and update commands take.
 */
public class MDRRegionLockCommand extends IPMICommand {

    byte completionCode;
    byte sessionLock;

    final byte intelRSDSpec = 0x04;
    final byte iSCSIRegion = 0x04;
    final byte strictLock = 0x01;

    /**
     * Set only after a successful reply of at least two bytes; sessionLock means nothing while
     * this is false.
     */
    boolean isSessionLock;

    public MDRRegionLockCommand(IPMIInterface i) {
        super(i);
        isSessionLock = false;
    }

    public byte getSessionLock() {
        return sessionLock;
    }

    public MDRRegionLockCommand getMDRRegionLock() {
        IPMIMessage m = new IPMIMessage();
        // session lock 0 asks for a new lock; the last two bytes are the timeout
        byte[] d = {intelRSDSpec, 0x00, iSCSIRegion, strictLock, 0x00, 0x00};
        m.setCommandAndData((byte) 0xB0, (byte) 0x24, d);
        IPMIMessage c = this.getIPMIInterface().send(m);

        // The result goes into a fresh object, so the fields of the object this is called on are
        // never filled.
        MDRRegionLockCommand cmd = new MDRRegionLockCommand(this.getIPMIInterface());

        if (c != null) {
            cmd.completionCode = c.completionCode;

            switch (cmd.completionCode) {
                case (byte) 0xC9:
                    MOut.G().print("Invalid Region Specified (0xC9)");
                    break;
                case (byte) 0x81:
                    MOut.G().print("Region is in use by another user (0x81)");
                    break;
                case 0:
                    // A successful reply shorter than two bytes still leaves isSessionLock false,
                    // and the handle is taken from the second byte.
                    if (c.data != null && c.data.length >= 2) {
                        cmd.sessionLock = c.data[1];
                        cmd.isSessionLock = true;
                    }
                    break;
            }
        }
        // A null reply still returns an object, with completion code 0 and no lock, so callers
        // must check isSessionLock rather than the code.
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
        sb.append(String.format(" %-20s | %20s \n", "Session Lock", isSessionLock ? ByteUtility.byteToHex(sessionLock) : "N/A"));
        return sb.toString();
    }
}

/*
 * Queries BIOS information through the inherited IPMI interface as a Runnable. It prints the BMC's
 * report via the shared MOut and leaves the result in biosInfo for the caller to read after the
 * task finishes.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.text.MOut;

class GetBiosInfoTask extends IPMICommand implements Runnable {

    MOut mout = MOut.G();
    IPMIX9BIOSOEMCommand.BIOSInfo biosInfo = null;
    int biosFileSize = 0;

    public GetBiosInfoTask(IPMIInterface ipmii) {
        super(ipmii);
    }

    public void setBIOSInfo(IPMIX9BIOSOEMCommand.BIOSInfo biosInfo) {
        this.biosInfo = biosInfo;
    }

    public void setBiosFileSize(int biosFileSize) {
        this.biosFileSize = biosFileSize;
    }

    @Override
    public void run() {
        IPMIInterface ipmii = this.ipmiInterface;
        IPMIX9BIOSOEMCommand ipmix9 = new IPMIX9BIOSOEMCommand(ipmii);
        try {
            // biosFileSize is 0 unless set first. On any exception biosInfo is left null.
            biosInfo = ipmix9.getBIOSInfo(biosFileSize);
            // A null result would throw here, and the catch below would then reset biosInfo.
            mout.println(biosInfo.toStringFromBMC());
        } catch (Exception e) {
            biosInfo = null;
            e.printStackTrace();
        }
    }
}

package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.SELInfo;

/**
 * Each call builds a fresh IPMISELCommand on the interface owned by the base command.
 */
public class IPMISelInfoCommand extends IPMICommand {

    // ------------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------------
    private final static String TAG = "[IPMISelInfoCommand]";       /** Tag for Logcat */

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

    /**
     * Instantiates a new IPMISelinfo command.
     *
     * @param iContext      the i context
     * @param iIPAddr       the IP address
     * @param iUserName     the user name
     * @param iPassWord     the pass word
     * @param iRAKPChoice   the RAKP choice
     * @param iUnset        the unset
     */
    public IPMISelInfoCommand (Context iContext, String iIPAddr, String iUserName, String iPassWord, String iRAKPChoice, boolean iUnset) {
        super(iContext, iIPAddr, iUserName, iPassWord, iRAKPChoice, iUnset);
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    public SELInfo getSelInfo() {
        IPMILog.LogD(TAG, "[getSelInfo]");

        SELInfo objSelInfo;

        IPMISELCommand ipmiSELCommand = new IPMISELCommand(null);
        ipmiSELCommand.setIPMIInterface(super.mIpmiCMMOEMCommand.getIPMIInterface());
        // The SEL info is returned as is, with no null check.
        objSelInfo = ipmiSELCommand.getSELInfoModal();

        return objSelInfo;
    }

    public boolean clearSelInfo() {
        IPMILog.LogD(TAG, "[clearSelInfo]");

        IPMISELCommand ipmiSELCommand = new IPMISELCommand(null);
        ipmiSELCommand.setIPMIInterface(super.mIpmiCMMOEMCommand.getIPMIInterface());
        // Clears the whole event log on the board, and returns the library's success flag
        // unchanged.
        return ipmiSELCommand.clearSEL();
    }
}

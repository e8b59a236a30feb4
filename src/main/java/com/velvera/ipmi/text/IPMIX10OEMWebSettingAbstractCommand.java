/*
 * Abstract base for commands that decide support from the system GUID looked up for the configured
 * IP and that require a node product key. isX10CFGSupported returns false for a GUID matching any
 * of its listed families and true otherwise, so an unrecognised GUID counts as supported.
 * isBeforeX12 returns true only for a non-null GUID in its longer list.
 * checkIfSWProductKeyNotActivated replaces the inherited check with a license lookup through
 * LicenseManager.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;

public abstract  class IPMIX10OEMWebSettingAbstractCommand extends SuperBladeCommand {
    public boolean isX10CFGSupported() {
        byte[] prevGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        // This list is not the same as the one in isBeforeX12. It includes the MicroBlade CMM
        // AST2600 check and leaves out families such as AST2400 and AST2500. An AST2400 GUID
        // therefore makes both this method and isBeforeX12 return true.
        if ((prevGUID != null && IPMIMessagingCommand.isCMMGUID(prevGUID)) ||
                    IPMIMessagingCommand.isSIMBL(prevGUID) ||
                    IPMIMessagingCommand.isPepperconGUID(prevGUID) ||
                    IPMIMessagingCommand.isPepperconNoneKVMGUID(prevGUID) ||
                    IPMIMessagingCommand.isOSAGUID(prevGUID) ||
                    IPMIMessagingCommand.isAMIGUID(prevGUID) ||
                    IPMIMessagingCommand.isAMISIMBLGUID(prevGUID) ||
                    IPMIMessagingCommand.isAMIX9GUID(prevGUID) ||
                    IPMIMessagingCommand.isAMIAspeedGUID(prevGUID) ||
                    IPMIMessagingCommand.isRenesasATENGUID(prevGUID) ||
                    IPMIMessagingCommand.isATENGUID(prevGUID) ||
                    IPMIMessagingCommand.isSAS3_946E90GUID(prevGUID) ||
                    IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(prevGUID)
            ) {
            return false;
        }
        return true;
    }

    public boolean isBeforeX12() {
        byte[] prevGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        // A null GUID yields false here, so a device whose GUID cannot be found is not reported as
        // before X12.
        if (prevGUID != null &&
                (IPMIMessagingCommand.isCMMGUID(prevGUID) ||
                        IPMIMessagingCommand.isSIMBL(prevGUID) ||
                        IPMIMessagingCommand.isPepperconGUID(prevGUID) ||
                        IPMIMessagingCommand.isPepperconNoneKVMGUID(prevGUID) ||
                        IPMIMessagingCommand.isOSAGUID(prevGUID) ||
                        IPMIMessagingCommand.isAMIGUID(prevGUID) ||
                        IPMIMessagingCommand.isAMISIMBLGUID(prevGUID) ||
                        IPMIMessagingCommand.isAMIX9GUID(prevGUID) ||
                        IPMIMessagingCommand.isAMIAspeedGUID(prevGUID) ||
                        IPMIMessagingCommand.isMicroBladeCMMGUID(prevGUID) ||
                        IPMIMessagingCommand.isRenesasATENGUID(prevGUID) ||
                        IPMIMessagingCommand.isATENGUID(prevGUID) ||
                        IPMIMessagingCommand.isSAS3_946E90GUID(prevGUID) ||
                        IPMIMessagingCommand.isATENAspeedGUID(prevGUID) ||
                        IPMIMessagingCommand.isCB3GUID(prevGUID) ||
                        IPMIMessagingCommand.isMicroBladeNodeGUID(prevGUID) ||
                        IPMIMessagingCommand.isATENSuperBladeGUID(prevGUID) ||
                        IPMIMessagingCommand.isAST2400GUID(prevGUID) ||
                        IPMIMessagingCommand.isAST2500GUID(prevGUID) ||
                        IPMIMessagingCommand.isP8DTUGUID(prevGUID) ||
                        IPMIMessagingCommand.isPOWER9GUID(prevGUID) ||
                        IPMIMessagingCommand.is8USuperBladeGUID(prevGUID) ||
                        IPMIMessagingCommand.isAST2500HW1GUID(prevGUID) ||
                        IPMIMessagingCommand.isH11GUID(prevGUID) ||
                        IPMIMessagingCommand.isH12GUID(prevGUID) ||
                        IPMIMessagingCommand.isNuvotonGUID(prevGUID) ||
                        IPMIMessagingCommand.isX11RotGUID(prevGUID) ||
                        IPMIMessagingCommand.isJBOF2500GUID(prevGUID) ||
                        IPMIMessagingCommand.isMicroBladeCMM64MBGUID(prevGUID)
                )
           )
         {
            return true;
        }
        return false;
    }

    @Override
    public boolean checkIfSWProductKeyNotActivated() {
        // The license check uses the same IPMI interface and config as the command. When no
        // license exists, it sets statusCode 155 and returns true to signal that the key is not
        // activated.
        LicenseManager licManager = new LicenseManager(ipmiCMMOEMCommand.getIPMIInterface(), config);
        if (!licManager.checkIfLicenseExist()) {
            MOut.getForCommand(this).println("The node product key needs to be activated for this device");
            statusCode = 155;
            return true;
        }
        return false;
    }
}

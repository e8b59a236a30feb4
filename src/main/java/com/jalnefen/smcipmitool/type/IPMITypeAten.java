/*
 * Decides whether a GUID belongs to one of a fixed set of board families by running it through the
 * IPMI messaging library's GUID checks.
 */
package com.jalnefen.smcipmitool.type;

import com.velvera.ipmi.IPMIMessagingCommand;

public class IPMITypeAten {
    /**
     * Returns true as soon as any one library check accepts the GUID, and false only when every
     * check rejects it.
     */
    public static boolean isAten(byte[] guid) {
        // The checks are joined with ||, so they run in the order written and stop at the first
        // match. To recognise another family, add its check to this chain; the order changes only
        // how many checks run, not the result.
        return IPMIMessagingCommand.isATENGUID(guid)
                || IPMIMessagingCommand.isATENAspeedGUID(guid)
                || IPMIMessagingCommand.isMicroBladeCMMGUID(guid)
                || IPMIMessagingCommand.isMicroBladeCMM64MBGUID(guid)
                || IPMIMessagingCommand.isMicroBladeNodeGUID(guid)
                || IPMIMessagingCommand.isATENSuperBladeGUID(guid)
                || IPMIMessagingCommand.isSAS3_946E90GUID(guid)
                || IPMIMessagingCommand.isAST2400GUID(guid)
                || IPMIMessagingCommand.isAST2500GUID(guid)
                || IPMIMessagingCommand.isAST2600GUID(guid)
                || IPMIMessagingCommand.isAST2600HW1GUID(guid)
                || IPMIMessagingCommand.isP8DTUGUID(guid)
                || IPMIMessagingCommand.isPOWER9GUID(guid)
                || IPMIMessagingCommand.is8USuperBladeGUID(guid)
                || IPMIMessagingCommand.isAST2500HW1GUID(guid)
                || IPMIMessagingCommand.isH11GUID(guid)
                || IPMIMessagingCommand.isH12GUID(guid)
                || IPMIMessagingCommand.isNuvotonGUID(guid)
                || IPMIMessagingCommand.isX11RotGUID(guid)
                || IPMIMessagingCommand.isX12GUID(guid)
                || IPMIMessagingCommand.isH12RoTGUID(guid)
                || IPMIMessagingCommand.isX12RoTHW1GUID(guid)
                || IPMIMessagingCommand.isX12RoTGUID(guid)
                || IPMIMessagingCommand.isJBOF2500GUID(guid)
                || IPMIMessagingCommand.isJBOD2500GUID(guid);
    }
}

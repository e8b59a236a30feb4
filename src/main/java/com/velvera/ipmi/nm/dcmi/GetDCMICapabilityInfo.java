/*
 * Requests DCMI capability info with the fixed argument 0x05 and parses the reply data into an
 * EnhancedPowerStatAttr. It throws IPMIException on no reply or a nonzero completion code.
 */
package com.velvera.ipmi.nm.dcmi;

import com.velvera.ipmi.IPMIDCMICommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.nm.Common;

import java.util.HashMap;
import java.util.Map;

/**
 * Get DCMI Capability Info<br>
 */
public class GetDCMICapabilityInfo {
    private static final Map<String, String> completionCodeToString;
    static {
        completionCodeToString = new HashMap<String, String>();
        completionCodeToString.put("C1", "Returned if DCMI mode is not present.");
    }

    private IPMIDCMICommand dcmi;

    public GetDCMICapabilityInfo(IPMIDCMICommand dcmi) {
        this.dcmi = dcmi;
    }

    public EnhancedPowerStatAttr execute() throws IPMIException {
        IPMIMessage message = dcmi.getDCMICapInfoCommand((byte) 0x05);
        if (message == null) {
            throw new IPMIException("Call GetDCMICapabilityInfo failed");
        }
        else if (message.completionCode != 0) {
            throw Common.cCodeToException(completionCodeToString, message);
        }

        // Parsing happens only after the code checks, so error replies never reach the parser. A
        // reply shorter than five bytes throws there.
        EnhancedPowerStatAttr eAttr = new EnhancedPowerStatAttr(message.data);
        return eAttr;
    }
}

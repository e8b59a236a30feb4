/*
 * Reads a DCMI power reading for a caller-given domain and target, with the third argument fixed
 * at zero, and fills a DCMIPowerReading from the reply data. No reply or a nonzero completion code
 * throws IPMIException.
 */
package com.velvera.ipmi.nm.dcmi;

import com.velvera.ipmi.IPMIDCMICommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.nm.Common;

import java.util.HashMap;
import java.util.Map;

/**
 * Get Power Reading<br>
 */
public class GetPowerReading {
    private static final Map<String, String> completionCodeToString;
    static {
        completionCodeToString = new HashMap<String, String>();
        completionCodeToString.put("C1", "Returned if DCMI mode is not present.");
    }

    private IPMIDCMICommand dcmi;

    public GetPowerReading(IPMIDCMICommand dcmi) {
        this.dcmi = dcmi;
    }

    /**
     * Domain and target are passed per call rather than stored, so one instance can read several
     * targets.
     */
    public IPMIDCMICommand.DCMIPowerReading execute(byte domain, byte target) throws IPMIException {
        IPMIMessage message = dcmi.getPowerReadingCommand(domain, target, (byte) 0x00);
        if (message == null) {
            throw new IPMIException("Call GetPowerReading failed");
        }
        else if (message.completionCode != 0) {
            throw Common.cCodeToException(completionCodeToString, message);
        }

        // The reading is created empty and filled by fromRaw, and only after both completion
        // checks pass.
        IPMIDCMICommand.DCMIPowerReading pReading = new IPMIDCMICommand.DCMIPowerReading();
        pReading.fromRaw(message.data);
        return pReading;
    }
}

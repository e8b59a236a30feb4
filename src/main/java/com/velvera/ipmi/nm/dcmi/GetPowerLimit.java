/*
 * Reads the current DCMI power limit with both arguments fixed at zero, checks the reply, and
 * decodes its data into a PowerLimit.
 */
package com.velvera.ipmi.nm.dcmi;

import com.velvera.ipmi.IPMIDCMICommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.nm.Common;

import java.util.HashMap;
import java.util.Map;

/**
 * Get Power Limit<br>
 */
public class GetPowerLimit {
    private static final Map<String, String> completionCodeToString;
    static {
        completionCodeToString = new HashMap<String, String>();
        // Like any nonzero code, 80 ends in an exception, so callers never get a PowerLimit when
        // no limit is set.
        completionCodeToString.put("80", "No Set Power Limit.");
        completionCodeToString.put("C1", "Returned if DCMI mode is not present.");
    }

    private IPMIDCMICommand dcmi;

    public GetPowerLimit(IPMIDCMICommand dcmi) {
        this.dcmi = dcmi;
    }

    public PowerLimit execute() throws IPMIException {
        IPMIMessage message = dcmi.getPowerLimitCommand((byte) 0x00, (byte) 0x00);
        if (message == null) {
            throw new IPMIException("Call GetPowerLimit failed");
        }
        else if (message.completionCode != 0) {
            throw Common.cCodeToException(completionCodeToString, message);
        }
        // PowerLimit reads up to offset 13, so the reply data needs at least 14 bytes.
        return new PowerLimit(message.data);
    }
}

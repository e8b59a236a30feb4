/*
 * Sends a DCMI activate-power-limit request with the caller's activation value. It throws
 * IPMIException when there is no reply or a nonzero completion code, mapping codes through the
 * local table.
 */
package com.velvera.ipmi.nm.dcmi;

import com.velvera.ipmi.IPMIDCMICommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.nm.Common;

import java.util.HashMap;
import java.util.Map;

/**
 * Activate Power Limit<br>
 */
public class ActivatePowerLimit {
    private static final Map<String, String> completionCodeToString;
    static {
        completionCodeToString = new HashMap<String, String>();
        completionCodeToString.put("C1", "Returned if DCMI mode is not present.");
    }

    private IPMIDCMICommand dcmi;
    private int activation;

    public ActivatePowerLimit(IPMIDCMICommand dcmi, int activation) {
        this.dcmi = dcmi;
        this.activation = activation;
    }

    public void execute() throws IPMIException {
        // The int is narrowed to a byte, keeping only its low eight bits; 257 is sent as 1.
        IPMIMessage message = dcmi.activatePowerLimitCommand((byte) activation);
        if (message == null) {
            throw new IPMIException("Call ActivatePowerLimit failed");
        }
        else if (message.completionCode != 0) {
            throw Common.cCodeToException(completionCodeToString, message);
        }
    }
}

/*
 * Encodes a PowerLimit into a DCMI set-power-limit request and checks the reply. The limit and
 * period become two-byte arrays and the correction time a four-byte array, packed by ByteUtility.
 * The other arguments are fixed zeros. No reply or a nonzero completion code throws IPMIException.
 */
package com.velvera.ipmi.nm.dcmi;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIDCMICommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.nm.Common;

import java.util.HashMap;
import java.util.Map;

/**
 * Set Power Limit<br>
 */
public class SetPowerLimit {
    private static final Map<String, String> completionCodeToString;
    static {
        completionCodeToString = new HashMap<String, String>();
        completionCodeToString.put("84", "Power Limit out of range.");
        completionCodeToString.put("85", "Correction Time out of range.");
        completionCodeToString.put("89", "Statistics Reporting Period out of range.");
        completionCodeToString.put("C1", "Returned if DCMI mode is not present.");
    }

    private IPMIDCMICommand dcmi;
    private PowerLimit limit;

    public SetPowerLimit(IPMIDCMICommand dcmi, PowerLimit limit) {
        this.dcmi = dcmi;
        this.limit = limit;
    }

    public void execute() throws IPMIException {
        // New zeroed arrays are made on each call, sized to the two-, four- and two-byte fields
        // that PowerLimit decodes from a reply.
        byte[] powerLimit = new byte[2];
        byte[] correctionTime = new byte[4];
        byte[] period = new byte[2];
        ByteUtility.intTo2Bytes(powerLimit, 0, this.limit.powerLimit);
        ByteUtility.intTo4Bytes(correctionTime, 0, this.limit.correctionTime);
        ByteUtility.intTo2Bytes(period, 0, this.limit.period);

        // The fixed zero arguments are the same on every call; only the PowerLimit fields vary
        // between requests.
        IPMIMessage message = dcmi.setPowerLimitCommand(
                (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) this.limit.exceptionAction,
                powerLimit, correctionTime,
                (byte) 0x00, (byte) 0x00, period);
        if (message == null) {
            throw new IPMIException("Call SetPowerLimit failed");
        }
        else if (message.completionCode != 0) {
            throw Common.cCodeToException(completionCodeToString, message);
        }
    }
}

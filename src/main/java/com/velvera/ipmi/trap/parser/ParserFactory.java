package com.velvera.ipmi.trap.parser;

import com.velvera.ipmi.trap.AsnDecodingException;
import com.velvera.ipmi.trap.BerDecoder;

/**
 * Factory for creating trap parser.
 */
public class ParserFactory
{
    /**
     * Creates a parser based on a trap packet.
     * 
     * @param trapData byte array of a trap packet.
     * @return a trap parser.
     */
    public static BaseParser getTrapParser(byte[] trapData)
    {
        // identifyTrap returns -1 when decoding fails or the version is neither 0 nor 3.
        int trapType = identifyTrap(trapData);
        BaseParser parser;
        switch (trapType)
        {
            case 0: // SNMP v1
                parser = new SNMPv1Parser();
                break;
            case 1: // SNMP v3
                parser = new SNMPv3Parser();
                break;
            case 2: // Redfish
                System.out.println("Redfish is not supported yet.");
                parser = null;
                break;
            case 3: // SMTP
                System.out.println("SMTP is not supported yet.");
                parser = null;
                break;
            default:
                System.out.println("Trap is unknonwn. Parser cannot identify it.");
                parser = null;
                break;
        }
        // Null for anything other than SNMP v1 or v3, so callers must check before decode.
        return parser;
    }

    /**
     * Identifies what kind of trap was received.
     * 
     * @param trapData byte array of a trap packet.
     * @return enum of the trap type.
     */
    private static int identifyTrap(byte[] trapData)
    {
        BerDecoder berDecoder;
        int res = -1;

        berDecoder = new BerDecoder();

        Object[] tempResult = null;
        try
        {
            // This is only a guess as a PDU. The decoder doesn't care about
            // the PDU type.
            tempResult = berDecoder.parseHeader(trapData, 0);

            // The 2nd tag contains a version.
            tempResult = berDecoder.parseInteger32(trapData,
                    (Integer) tempResult[0]);
        }
        catch (AsnDecodingException e)
        {
            // Decoding errors are printed, not rethrown.
            e.printStackTrace();
        }

        if (tempResult != null)
        {
            // Index 0 of the header result is used as the offset of the next tag, and index 2 of
            // the integer result is read as the version value.
            int version = (Integer) tempResult[2];

            // In the SNMP message the version field is 0 for v1 and 3 for v3. v2c (1) and any
            // other value give -1.
            if (version == 0)
            {
                res = 0;
            }
            else if (version == 3)
            {
                res = 1;
            }
        }
        return res;
    }
}

/*
 * Reads the CPLD version bytes over the OEM root-of-trust IPMI command and prints them as
 * two-digit uppercase hex joined by dots, so bytes 0x01 and 0x0A print "01.0A".
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMRoTCommand;

public class MBTROTCPLDVersionCommand extends SuperBladeCommand
{
    private final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    @Override
    public void runCommand() throws Exception
    {
        IPMIOEMRoTCommand oemRoTCommand =
                new IPMIOEMRoTCommand(ipmiCMMOEMCommand.getIPMIInterface());
        byte[] res = oemRoTCommand.getCPLDVersion();
        // A null result gives status 149.
        if (res != null)
        {
            for (int i = 0; i < res.length; i++)
            {
                MOut.getForCommand(this).print(byteToHex(res[i]));
                if (i != res.length - 1)
                    MOut.getForCommand(this).print(".");
            }
            MOut.getForCommand(this).println("");
            statusCode = 0;
        }
        else
        {
            MOut.getForCommand(this).println("Failed to get CPLD version.");
            statusCode = 149;
        }
    }

    public String byteToHex(byte b)
    {
        // Masking with 0xFF before the shift stops a negative byte from sign-extending, so byte -1
        // gives "FF".
        char[] hexChars =
        { HEX_ARRAY[(b & 0xFF) >>> 4], HEX_ARRAY[(b & 0x0F)] };
        return new String(hexChars);
    }
}

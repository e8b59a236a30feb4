/*
 * Prints the CUPS policies for domains 1, 2 and 4, first with a second argument of 0 and then with
 * 1, six reads in all. Errors mentioning "C1h" set status 153 and other errors set 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINM20Command;

public class NM30CUPSPolicy extends NM30AbstractCommand {

    public void runNM30Command() throws Exception
    {
        try
        {
            // Each read is printed before the next begins, so when one fails, the earlier policies
            // are already on the output and the later ones are skipped. Status 0 is reached only
            // when all six reads succeed.
            IPMINM20Command.CUPSPolicy cupsPolicy1 = this.ipmiNM20Command.getCUPSPolicy((byte)1, (byte)0);
            MOut.getForCommand(this).println(cupsPolicy1.toString());

            IPMINM20Command.CUPSPolicy cupsPolicy2 = this.ipmiNM20Command.getCUPSPolicy((byte)2, (byte)0);
            MOut.getForCommand(this).println(cupsPolicy2.toString());

            IPMINM20Command.CUPSPolicy cupsPolicy4 = this.ipmiNM20Command.getCUPSPolicy((byte)4, (byte)0);
            MOut.getForCommand(this).println(cupsPolicy4.toString());

            IPMINM20Command.CUPSPolicy cupsPolicyVolatile1 = this.ipmiNM20Command.getCUPSPolicy((byte)1, (byte)1);
            MOut.getForCommand(this).println(cupsPolicyVolatile1.toString());

            IPMINM20Command.CUPSPolicy cupsPolicyVolatile2 = this.ipmiNM20Command.getCUPSPolicy((byte)2, (byte)1);
            MOut.getForCommand(this).println(cupsPolicyVolatile2.toString());

            IPMINM20Command.CUPSPolicy cupsPolicyVolatile4 = this.ipmiNM20Command.getCUPSPolicy((byte)4, (byte)1);
            MOut.getForCommand(this).println(cupsPolicyVolatile4.toString());

        }
        catch (Exception e)
        {
            if (e.getMessage().contains("C1h"))
            {
                MOut.getForCommand(this).println(e.getMessage());
                this.statusCode = 153;
                return;
            }

            MOut.getForCommand(this).println(e.getMessage());
            this.statusCode = 148;
            return;
        }

        this.statusCode = 0;
    }
}

/*
 * Sends enableDisableNodeManagerPolicyControl with first argument 0x02 for the domain ID given on
 * the command line, and prints "Done" with status 0. No arguments prints usage with status 0, a
 * bad number gives 147, and an IPMIException gives 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;

public class NM20DomainDisableMECommand extends NM20AbstractCommand {

    @Override
    public void runNM20Command() throws Exception {
        if (this.parameters == null || this.parameters.length < 1) {
            MOut.getForCommand(this).println("domainDisable <domain ID>");
            MOut.getForCommand(this).println("domain ID:");
            MOut.getForCommand(this).println("0 \u00a1V Entire platform");
            MOut.getForCommand(this).println("1 \u00a1V CPU subsystem");
            MOut.getForCommand(this).println("2 \u00a1V Memory subsystem");
            MOut.getForCommand(this).println("4 \u00a1V High Power I/O subsystem");
            this.statusCode = 0;
            return;
        }
        byte domainId = -1;
        // The domain ID is parsed only when there is exactly one argument; with two or more
        // arguments it stays -1 and is sent as that byte.
        if (this.parameters != null && this.parameters.length == 1) {
            try {
                // Byte.parseByte accepts only -128 to 127, so "200" fails here with status 147
                // instead of wrapping.
                domainId = Byte.parseByte(this.parameters[0]);
            } catch (NumberFormatException e) {
                MOut.getForCommand(this).print(e.getMessage());
                this.statusCode=147;
                return;
            }
        }
        try {
            this.ipmiNM20Command.enableDisableNodeManagerPolicyControl((byte) 0x02, domainId, (byte) 0x00);
        } catch (IPMIException e) {
            MOut.getForCommand(this).println(e.getMessage());
            this.statusCode=148;
            return;
        }
        MOut.getForCommand(this).println("Done");
        statusCode=0;
    }

}

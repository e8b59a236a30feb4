/*
 * Reads the turbo ratio limits for one CPU socket and core selection over the Node Manager
 * interface chosen by the base class, then prints the current, default, maximum and minimum
 * limits. preValidate parses the two numbers and must pass first, because runNM40Command casts the
 * stored fields to bytes.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.nm.GetTurboSynchronizationRatio;
import com.velvera.ipmi.nm.TurboRatio;

public class NM40GetTurboSyncRatioCommand extends NM40AbstractCommand {
    private int socket;
    private int core;

    @Override
    public boolean preValidate() {
        if ((this.parameters == null) || (this.parameters.length != 2)) {
            help();
            return false;
        }
        try {
            this.socket = Integer.parseInt(this.parameters[0]);
            this.core = Integer.parseInt(this.parameters[1]);

            // Both values must fit in an unsigned byte because they are cast to byte later. 255
            // becomes byte -1, which keeps the FFh pattern the usage text describes for all
            // sockets or all active cores.
            if ((this.socket < 0) || (this.socket > 255) || (this.core < 0) || (this.core > 255)) {
                help();
                return false;
            }

            return true;
        } catch (NumberFormatException nfe) {
            // A non-numeric value prints only the parse message, without the usage text.
            MOut.getForCommand(this).println(nfe.getMessage());
        }
        return false;
    }

    public void runNM40Command()
            throws Exception
    {
        try
        {
            // A new command object is built on getNMInterface(), so requests go through the IPMB
            // wrapper whenever the base class set one up.
            IPMINM20Command ipmiNM20Command = new IPMINM20Command(getNMInterface());

            GetTurboSynchronizationRatio turboRatio = new GetTurboSynchronizationRatio(ipmiNM20Command, (byte)this.socket, (byte)this.core);

            TurboRatio param = turboRatio.execute();

            print(param);
            this.statusCode = 0;
        }
        catch (Exception e)
        {
            MOut.getForCommand(this).println(e.getMessage());
            // Status 153 is chosen only when the message contains this exact text; every other
            // failure sets 148.
            if (e.getMessage().contains("Used to indicate an unrecognized or unsupported command")) {
                this.statusCode = 153;
            }
            else
                this.statusCode = 148;
        }
    }

    private void print(TurboRatio turboRatio)
    {
        MOut.getForCommand(this).println("Current Turbo Ratio Limit = " + turboRatio.curTurboRatioLimit);

        MOut.getForCommand(this).println("Default Turbo Ratio Limit = " + turboRatio.defTurboRatioLimit);

        MOut.getForCommand(this).println("Maximum Turbo Ratio Limit = " + turboRatio.maxTurboRatioLimit);

        MOut.getForCommand(this).println("Minimum Turbo Ratio Limit = " + turboRatio.minTurboRatioLimit);
    }

    private void help() {
        MOut.getForCommand(this).println("getTurboSyncRatio <socket> <core>");
        MOut.getForCommand(this).println("socket: CPU socket number");
        MOut.getForCommand(this).println("\t0~7       \u00a1V For which current settings should be read.");
        MOut.getForCommand(this).println("\t255 (FFh) \u00a1V All sockets will return common maximum settings.");
        MOut.getForCommand(this).println("core: Active cores configuration");
        MOut.getForCommand(this).println("\t255 (FFh) \u00a1V Read configuration for all active cores.");
    }
}

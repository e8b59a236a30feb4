/*
 * Resets the BMC and waits until its address answers again, for use by board commands.
 * setColdReset sends an IPMI cold reset and, only on success, marks the session close as ignored.
 * Callers then use isLinkRecovery, which probes the configured IP about once a second.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIGlobalCommand;

import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class MBTLinkService
{
    static public boolean setColdReset(SuperBladeCommand cmd)
    {
        boolean b=false;

        cmd.ignoreSessionClose(false); //clear the ignore on before reset
        IPMIGlobalCommand ipmiGlobalCommand
        = new IPMIGlobalCommand(cmd.ipmiCMMOEMCommand.getIPMIInterface());

        b= ipmiGlobalCommand.coldReset();
        if (!b)
        {
            MOut.getForCommand(cmd).println("Cold reset failed");
            return b;
        }

        cmd.ignoreSessionClose(true); //ignore the session close after reset
        MOut.getForCommand(cmd).println("Cold reset is done. Wait for connection recovery ...");

        return b;
    }

    static public boolean isLinkRecovery(SuperBladeCommand cmd)
    {
        return isLinkRecovery(cmd, 30);
    }

    static public boolean isLinkRecovery(SuperBladeCommand cmd, int recoverSec)
    {
        boolean b=false;
        long t0 = System.currentTimeMillis();
        long t = 0;

        long leastRecoverMSec = recoverSec * 1000L;

        long recoverDuration = 30*60*1000; //30 minutes

        do {
            b=false;
            try
            {
                // An interrupt or lookup error counts as an unreachable probe.
                Thread.sleep(1000);
                b = InetAddress.getByName(cmd.getConfig().getIp()).isReachable(100);
            }
            catch(InterruptedException | IOException e)
            {
                e.printStackTrace();
            }
            long currentT = System.currentTimeMillis();
            if (b)
            {
                // t marks the start of the current reachable run, and any failed probe sets it
                // back to 0, so the time must be continuous. With recoverSec 30 and replies from
                // second 10 on, the wait ends near second 40.
                if (t == 0) {t=currentT;}
                if ((currentT-t) >= leastRecoverMSec)
                {
                    MOut.getForCommand(cmd).println("Recover connection elapsed time: "+getTimeElapsed(t0));
                    break;
                }
            }
            else
            {
                t=0;
            }
            // Checked after every probe, so if no run completes within 30 minutes of t0 the result
            // is failure.
            if ((currentT - t0) > recoverDuration)
            {
            	b = false; //abort wait and set to failure 
            	break;
            }
        }while(true);

        MOut.getForCommand(cmd).println( b? "Connection is recovered.":"Recover connection failed");
        return b;
    }

    private static String getTimeElapsed(long t0)
    {
        // Formatting in UTC adds no local offset, so 95000 ms gives "01:35"; whole hours are not
        // shown.
        long t = System.currentTimeMillis()-t0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( t );
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }
}

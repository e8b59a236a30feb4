/*
 * Stops MBTAutomation only when it reports being started. Either way the status is NoError, so
 * stopping an idle process is not an error.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.task.mbtauto.MBTAutomation;

public class MBTStopCommand extends Command
{
    @Override
    public void execute() throws Exception
    {
        if ( MBTAutomation.getInstance().isStarted() )
        {
            MBTAutomation.getInstance().stop();
            MOut.getForCommand(this).println("MBT process stopped");
        }
        else
        {
            MOut.getForCommand(this).println("MBT process is not started");
        }
        statusCode = IPMIExitCode.NoError;
    }
}

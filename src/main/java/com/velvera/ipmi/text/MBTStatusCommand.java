/*
 * Prints the working-list status display that MBTAutomation builds, then sets NoError.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.task.mbtauto.MBTAutomation;

public class MBTStatusCommand extends Command
{
    @Override
    public void execute() throws Exception
    {
        MOut.getForCommand(this).println(MBTAutomation.getInstance().getWorkingListStatusDisplay());
        statusCode = IPMIExitCode.NoError;
    }
}
